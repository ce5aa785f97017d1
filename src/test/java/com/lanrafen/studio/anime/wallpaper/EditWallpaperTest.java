/*
 * Follows a wallpaper from Home into EditorActivity and checks the editor's image, tool panels,
 * sliders and GPU filters, crop and result, plus what WallpaperActivity does with that result.
 * device() sets the environment for every test: OpenGL and permissions, a cleared Glide and result
 * buffer, then the open WallpaperActivity and the EditorActivity intent it started. Each test
 * builds the editor from that intent, or from a copy pointing at a local two-tone image, and feeds
 * its result back with done() or receiveResult. The MediaImages shadow makes MediaStore decode
 * real file contents, so blur and crop act on actual pixels.
 */
package com.lanrafen.studio.anime.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lanrafen.studio.anime.wallpaper.OpenWallpaperTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.lanrafen.studio.anime.wallpaper.ui.EditorActivity;
import com.lanrafen.studio.anime.wallpaper.ui.WallpaperActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/** Editing a wallpaper opened from Home: EditorActivity and what WallpaperActivity does with its result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditWallpaperTest.MediaImages.class)
public class EditWallpaperTest {

    /** As on a phone, decodes the picture behind the Uri (Robolectric's own gives a blank 100x100). */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaImages {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * The wallpaper screen opened from Home in device(); edit results are delivered to it.
     */
    private WallpaperActivity screen;
    /**
     * The EditorActivity request WallpaperActivity made; its intent is reused to build editors and
     * to route their results.
     */
    private ShadowActivity.IntentForResult edit;

    @Before
    public void device() {
        Host.boot();
        // Glide outlives a test's app; a fresh one loads each picture anew.
        Glide.tearDown();
        // A static field persists between tests in the same JVM, so it is cleared here; tests
        // check it for null or read the edited picture from it.
        EditorActivity.resultBytes = null;
        // The device has OpenGL ES 2, which GPUImageView needs, and storage is allowed.
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        // The version field holds the major version in its upper 16 bits.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // Granted up front so crop works; one test revokes storage again to check the permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        screen = OpenWallpaperTest.openFromHome("Blossom Blade");
        screen.findViewById(R.id.button_wallpaper_activity_edit).performClick();
        // Takes the EditorActivity request out of the activity's queue of started activities.
        edit = started(screen, EditorActivity.class);
        // The editor must receive the same "wallpaper" extra that WallpaperActivity itself was
        // opened with.
        assertEquals(screen.getIntent().getStringExtra("wallpaper"), edit.intent.getStringExtra("wallpaper"));
    }

    /** The last activity started from there, of that class, or null. */
    private static ShadowActivity.IntentForResult started(Activity from, Class<?> type) {
        ShadowActivity.IntentForResult last = null;
        // Drains every queued started-for-result intent, so a later call sees only activities
        // started after this one. Intents without a component are skipped.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(type.getName())) {
                last = next;
            }
        }
        return last;
    }

    @After
    public void restoreServer() {
        apiserver.ApiServer.start();
    }

    /**
     * The stand-in server's pictures are one plain colour and already 9:16, which neither a blur
     * nor a 9:16 crop changes; so the editor gets a square picture, black left and white right.
     */
    private Intent withTwoTonePicture() throws IOException {
        // A 200 by 200 picture: columns 0 to 99 are black and 100 to 199 white.
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.BLACK);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        canvas.drawRect(100, 0, 200, 200, white);
        // Written as lossless PNG so the pixel values survive exactly. The file path replaces the
        // "wallpaper" extra in a copy of the original intent.
        File file = File.createTempFile("two-tone", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent(edit.intent).putExtra("wallpaper", file.getPath());
    }

    private static EditorActivity open(Intent intent) {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        ImageView photo = editor.findViewById(R.id.photo_view_edit_activity);
        // The picture loads asynchronously; the editor counts as open once the photo view has a
        // drawable.
        Host.waitFor(() -> photo.getDrawable() != null);
        return editor;
    }

    private static Bitmap shown(EditorActivity editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.photo_view_edit_activity)).getDrawable()).getBitmap();
    }

    /** Moves a slider as a user does, one key step at a time. */
    private static void slide(EditorActivity editor, int slider, int steps) {
        SeekBar bar = editor.findViewById(slider);
        // Key presses move the bar in its own key increment steps and call its listeners like a
        // user would, unlike setProgress.
        int key = steps > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
        for (int i = 0; i < Math.abs(steps); i++) {
            bar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
    }

    private void done(EditorActivity editor) {
        editor.findViewById(R.id.linear_layout_editor_activity_done).performClick();
        // After Done, the editor must be finishing and must have set the "ok" result.
        assertTrue(editor.isFinishing());
        assertEquals("ok", shadowOf(editor).getResultIntent().getStringExtra("result"));
        // Hands the editor's result to WallpaperActivity as the answer to its edit request, which
        // is how it would come back on a device.
        shadowOf(screen).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private static int red(Bitmap bitmap, int x) {
        // Reads from the middle row; the picture only varies across its width, so one row is
        // enough.
        return Color.red(bitmap.getPixel(x, bitmap.getHeight() / 2));
    }

    @Test
    public void blurredEditBecomesTheWallpaper() throws Exception {
        EditorActivity editor = open(withTwoTonePicture());
        editor.findViewById(R.id.linear_layout_editor_activity_blur).performClick();
        slide(editor, R.id.seek_bar_editor_activity_blur, 8);
        // The label shows the slider position, so eight steps read "8 %".
        assertEquals("8 %", text(editor, R.id.text_view_progress_editor_activity_blur));
        done(editor);
        // The test expects this choice to set only the home screen, so it waits for the system
        // wallpaper and then checks that the lock-screen one stays unset.
        OpenWallpaperTest.chooseScreens(1);
        Host.waitFor(() -> Host.wallpaper(WallpaperManager.FLAG_SYSTEM) != null);
        assertNull(Host.wallpaper(WallpaperManager.FLAG_LOCK));

        Bitmap set = Host.wallpaper(WallpaperManager.FLAG_SYSTEM);
        int middle = set.getWidth() / 2;
        // black and white far from the edge, blurred into greys beside it
        assertTrue(red(set, 2) < 20 && red(set, set.getWidth() - 3) > 235);
        // Pixels four columns left of the middle must no longer be pure black, and three to the
        // right no longer pure white.
        assertTrue(red(set, middle - 4) > 40 && red(set, middle + 3) < 215);
    }

    @Test
    public void cropCutsTheLargestCentred9By16PictureAndDoneHandsItOver() throws Exception {
        EditorActivity editor = open(withTwoTonePicture());
        // The height of the displayed picture, noted before cropping.
        int height = shown(editor).getHeight();
        editor.findViewById(R.id.linear_layout_editor_activity_crop).performClick();
        ShadowActivity.IntentForResult crop = started(editor, CropImageActivity.class);
        // The cropper runs with the editor's own request, and its result is fed straight back into
        // the editor.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        Bitmap cropped = shown(editor);
        assertEquals(height, cropped.getHeight());
        // The crop keeps the full height and takes a 9:16 width in integer maths. A 200-pixel
        // height gives 1800/16, which is 112.
        assertEquals(height * 9 / 16, cropped.getWidth());
        // centred: the black-white edge stays in the middle
        assertTrue(red(cropped, cropped.getWidth() / 2 - 3) < 40 && red(cropped, cropped.getWidth() / 2 + 3) > 215);

        done(editor);
        // The bytes Done stores must decode to the same size as the cropped picture shown.
        Bitmap result = BitmapFactory.decodeByteArray(EditorActivity.resultBytes, 0, EditorActivity.resultBytes.length);
        assertEquals(cropped.getWidth(), result.getWidth());
        assertEquals(cropped.getHeight(), result.getHeight());
    }

    @Test
    public void imageLoadsFromTheServerWithItsPercentage() {
        EditorActivity editor = open(edit.intent);
        // Reaching 100% and hiding the progress layout show the download finished.
        assertEquals("100%", text(editor, R.id.percentage));
        assertEquals(View.GONE, editor.findViewById(R.id.progressLayout).getVisibility());
        // The server's picture is one plain colour, and it should equal the "color" extra
        // WallpaperActivity received.
        assertEquals(Color.parseColor(screen.getIntent().getStringExtra("color")), shown(editor).getPixel(10, 10));
    }

    @Test
    public void toolButtonsOpenTheirPanelAndCloseHidesThem() {
        EditorActivity editor = open(edit.intent);
        int[] tools = {R.id.linear_layout_editor_activity_blur, R.id.linear_layout_editor_activity_brightness,
                R.id.linear_layout_editor_activity_contrast, R.id.linear_layout_editor_activity_saturation};
        int[] panels = {R.id.relative_layout_editor_activity_blur, R.id.relative_layout_editor_activity_brightness,
                R.id.relative_layout_editor_activity_contrast, R.id.relative_layout_editor_activity_saturation};
        View close = editor.findViewById(R.id.relative_layout_editor_activity_close);
        // Each tool button must show its own panel, hide the other three, and show the close
        // button.
        for (int tool = 0; tool < tools.length; tool++) {
            editor.findViewById(tools[tool]).performClick();
            for (int panel = 0; panel < panels.length; panel++) {
                assertEquals(panel == tool ? View.VISIBLE : View.GONE, editor.findViewById(panels[panel]).getVisibility());
            }
            assertEquals(View.VISIBLE, close.getVisibility());
        }
        // Close hides every panel and also hides itself.
        close.performClick();
        for (int panel : panels) {
            assertEquals(View.GONE, editor.findViewById(panel).getVisibility());
        }
        assertEquals(View.GONE, close.getVisibility());
    }

    @Test
    public void adjustmentSlidersSetTheGpuFilters() {
        EditorActivity editor = open(edit.intent);
        slide(editor, R.id.seek_bar_editor_activity_saturation, 5);
        slide(editor, R.id.seek_bar_editor_activity_contrast, 2);
        slide(editor, R.id.seek_bar_editor_activity_brightness, 25);
        // The labels show slider positions: five saturation steps read 15, two contrast steps read
        // 12, and 25 brightness steps read 25.
        assertEquals("15 °", text(editor, R.id.text_view_progress_editor_activity_saturation));
        assertEquals("12 %", text(editor, R.id.text_view_progress_editor_activity_contrast));
        assertEquals("25 %", text(editor, R.id.text_view_progress_editor_activity_brightness));

        // The filter is expected to be a group holding saturation, contrast and brightness in that
        // order; each value is read from its private field.
        GPUImageFilter filter = ((GPUImageView) editor.findViewById(R.id.gpu_image_view_editor_activity)).getFilter();
        float[] values = new float[3];
        String[] fields = {"saturation", "contrast", "brightness"};
        for (int i = 0; i < 3; i++) {
            values[i] = ReflectionHelpers.getField(((GPUImageFilterGroup) filter).getFilters().get(i), fields[i]);
        }
        // Saturation and contrast take a tenth of their label, 15 to 1.5 and 12 to 1.2, while
        // brightness takes a hundredth, 25 to 0.25.
        assertEquals("[1.5, 1.2, 0.25]", Arrays.toString(values));
    }

    @Test
    public void beforeTheImageLoadsCropAndDoneDoNothing() {
        // With the server stopped the picture never loads, so the test can check both actions in
        // their not-loaded state.
        apiserver.ApiServer.stop();
        // Built directly rather than through open(), which would wait forever for the drawable.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, edit.intent).setup().get();
        editor.findViewById(R.id.linear_layout_editor_activity_crop).performClick();
        assertEquals("Image is Loading", ShadowToast.getTextOfLatestToast());
        assertNull(started(editor, CropImageActivity.class));
        editor.findViewById(R.id.linear_layout_editor_activity_done).performClick();
        // Done must neither finish the editor nor set result bytes while nothing has loaded.
        assertFalse(editor.isFinishing());
        assertNull(EditorActivity.resultBytes);
    }

    @Test
    public void cropWithoutStoragePermissionAsksForIt() {
        EditorActivity editor = open(edit.intent);
        // Storage is revoked after the picture has loaded, so only the permission check stops the
        // crop.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.findViewById(R.id.linear_layout_editor_activity_crop).performClick();
        assertTrue(Arrays.asList(shadowOf(editor).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The crop screen must not start until storage is allowed.
        assertNull(started(editor, CropImageActivity.class));
    }

    @Test
    public void cancelledEditSetsNothing() {
        EditorActivity editor = open(edit.intent);
        // Back sets a cancelled result, which is then passed to WallpaperActivity like a real
        // result.
        editor.onBackPressed();
        shadowOf(screen).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        // After a cancelled edit, WallpaperActivity must show no dialog and must set no wallpaper.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(Host.wallpaper(WallpaperManager.FLAG_SYSTEM));
    }
}
