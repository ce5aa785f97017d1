#!/usr/bin/env bash
# Helper-only compile check: aapt + javac over the whole tree into a temp dir (does not touch target/classes).
cd "$(dirname "$0")/.."
tmp=$(mktemp -d /tmp/check.XXXX)
res=""; pk=""
for d in target/aars-unpacked/*; do
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then res="$res -S $d/res"; pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; fi
done
mkdir -p $tmp/r $tmp/out
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $tmp/r -F $tmp/res.ap_ --extra-packages ${pk#:} 2>&1 | sed 's/^/aapt: /'
find src/main/java stubs/java $tmp/r -name '*.java' 2>/dev/null > $tmp/files
aarjars=$(ls target/aars-unpacked/*/classes.jar target/aars-unpacked/*/libs/*.jar 2>/dev/null | tr '\n' ':')
javac -nowarn -Xmaxerrs 10000 -proc:none -d $tmp/out -cp "$(cat /work/notes/cp-jars.txt):$aarjars" @$tmp/files 2>&1
echo "check done (exit $?)"
rm -rf $tmp
