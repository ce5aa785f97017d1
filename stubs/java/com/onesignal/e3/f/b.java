// Stand-in for the OneSignal type that the first commit names com.onesignal.e3.f.b: the influence
// that com.onesignal.f3.k.a holds next to a name. That file only stores and returns it, so it has
// no members.
package com.onesignal.e3.f;

public class b {
}
