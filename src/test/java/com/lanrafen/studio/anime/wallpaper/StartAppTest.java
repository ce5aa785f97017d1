/*
 * One test that walks the whole first-run path, feeding each started intent into the next activity
 * and finishing on Home, whose loaded list must contain more than three items.
 */
package com.lanrafen.studio.anime.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrafen.studio.anime.wallpaper.ui.MainActivity;
import com.lanrafen.studio.anime.wallpaper.ui.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The README's start command: opens the launcher as a new user, allows the permissions, reaches
 * MainActivity, lets Home load from the API server stand-in, prints the screen's texts and saves a
 * screenshot as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void startsOnHomeFilledFromTheServer() throws Exception {
        Host.boot();
        PermissionActivity launcher = Robolectric.setupActivity(PermissionActivity.class);
        launcher.findViewById(R.id.card_view_allow_permission).performClick();
        // The permissions asked for are read back from the shadow and granted to the application
        // before the result callback runs, so any permission check made inside it sees them as
        // granted.
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        shadowOf(launcher.getApplication()).grantPermissions(asked);
        // The results array has two entries, so the request is expected to ask for exactly two
        // permissions.
        launcher.onRequestPermissionsResult(786, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView home = main.findViewById(R.id.recycle_view_home_fragment);
        // Home counts as loaded once the RecyclerView has an adapter holding more than three
        // items.
        Host.waitFor(() -> home.getAdapter() != null && home.getAdapter().getItemCount() > 3);

        View screen = main.getWindow().getDecorView();
        List<String> texts = Host.texts(screen);
        System.out.println("Screen texts: " + texts);
        System.out.println("Screenshot: " + Host.screenshot(screen, "start").getAbsolutePath());
        // Only the Home tab title is asserted; the printed texts and screenshot path are there for
        // reading the test output.
        assertTrue(texts.contains(main.getString(R.string.tab_home)));
    }
}
