/*
 * Walks from a grid tile to WallpaperActivity and on to UserActivity. It checks the wallpaper
 * screen's texts and badges, downloading, setting the device wallpaper through a choice dialog,
 * favourites, category and colour chips, the uploader's paged grid, the followings strip and the
 * comment list. Robolectric only records started activities, so the static helpers take each
 * started intent and build the next activity from it. tap, openFromHome and openUploader chain
 * that way. Each test boots the server and drops Glide's process-wide instance first; afterwards
 * the server is started again for tests that stopped it.
 */
package com.lanrafen.studio.anime.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.lanrafen.studio.anime.wallpaper.storage.SavedWallpapers;
import com.lanrafen.studio.anime.wallpaper.ui.CategoryActivity;
import com.lanrafen.studio.anime.wallpaper.ui.ColorActivity;
import com.lanrafen.studio.anime.wallpaper.ui.MainActivity;
import com.lanrafen.studio.anime.wallpaper.ui.UserActivity;
import com.lanrafen.studio.anime.wallpaper.ui.WallpaperActivity;
import com.lanrafen.studio.anime.wallpaper.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Opening a wallpaper from a grid, and what its screen and the uploader's screen do. */
@RunWith(RobolectricTestRunner.class)
public class OpenWallpaperTest {

    @Before
    public void boot() {
        Host.boot();
        // Glide keeps one instance in statics; tearing it down keeps one test's image requests and
        // caches out of the next.
        Glide.tearDown();
    }

    @After
    public void restoreServer() {
        // Brings the server back for a test that stopped it, such as the download with the server
        // down.
        apiserver.ApiServer.start();
    }

    /** MainActivity with Home loaded. */
    static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recycle_view_home_fragment);
        // Home's first page is in once its grid is visible.
        Host.waitFor(() -> grid.getVisibility() == View.VISIBLE);
        return main;
    }

    /** Taps the grid's tile of that title, scrolling down to it, and opens what it starts. */
    static WallpaperActivity tap(Activity host, RecyclerView grid, String title) {
        // Walks positions one at a time, at most 100, so tiles on later pages can be reached.
        // Scrolling toward the end loads the next page, and the wait on the item count holds until
        // it arrives.
        for (int i = 0; i < 100; i++) {
            final int position = i;
            // If the list never grows to this position, this wait fails after 20 seconds, before
            // the no-tile error below is reached.
            Host.waitFor(() -> position < grid.getAdapter().getItemCount());
            grid.scrollToPosition(position);
            Host.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
            // Rows of other types have no title view and give null, so they are skipped.
            TextView text = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_view_wallpaper_item_title);
            if (text != null && title.contentEquals(text.getText())) {
                grid.findViewHolderForAdapterPosition(position).itemView.performClick();
                // The click only records the intent; building WallpaperActivity from it is what
                // opens the screen.
                Intent intent = shadowOf(host).getNextStartedActivity();
                return Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
            }
        }
        throw new AssertionError("no tile " + title);
    }

    static WallpaperActivity openFromHome(String title) {
        MainActivity main = home();
        return tap(main, main.findViewById(R.id.recycle_view_home_fragment), title);
    }

    /** Taps the uploader on the wallpaper screen and opens their screen with its first page. */
    static UserActivity openUploader(WallpaperActivity wallpaper) {
        // The uploader block on the wallpaper screen starts UserActivity with the uploader in its
        // extras.
        wallpaper.findViewById(R.id.linear_layout_wallpaper_activity_user).performClick();
        Intent intent = shadowOf(wallpaper).getNextStartedActivity();
        UserActivity user = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        RecyclerView grid = user.findViewById(R.id.recycle_view_user_activity);
        // The uploader's first page is in once the adapter has any item.
        Host.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        return user;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static List<String> titles(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Goes over attached child views only, in layout order, so it sees the rows currently
            // laid out rather than the whole adapter.
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    static void chooseScreens(int option) {
        // The dialog opens on a click and shows after the looper runs, hence the wait before
        // reading it.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the list item at position option with no view; the tests map 0, 1 and 2 to both
        // screens, the home screen and the lock screen.
        dialog.getListView().performItemClick(null, option, option);
    }

    static File downloadFolder() {
        // The folder name resource is appended as is to the external storage path.
        return new File(Environment.getExternalStorageDirectory()
                + RuntimeEnvironment.getApplication().getString(R.string.DownloadFolder));
    }

    @Test
    public void wallpaperScreenShowsTheTilesWallpaper() {
        WallpaperActivity screen = openFromHome("Golden Fields");
        assertEquals("Golden Fields", text(screen, R.id.text_view_wallpaper_activity_title));
        assertEquals("Ren Kurosawa", text(screen, R.id.text_view_wallpaper_activity_user));
        // Golden Fields carries both the premium and the trusted badges.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.image_view_wallpaper_activity_premium).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.image_view_wallpaper_activity_trusted).getVisibility());
        Bundle extras = screen.getIntent().getExtras();
        // Joining the three shown texts and the three expected values checks all of them at once;
        // the downloads text is the downloads_count format filled with the downloads extra.
        assertEquals(extras.getString("resolution") + extras.getString("size") + screen.getString(R.string.downloads_count, extras.getInt("downloads")),
                text(screen, R.id.text_view_wallpaper_activity_resolution) + text(screen, R.id.text_view_wallpaper_activity_size)
                        + text(screen, R.id.text_view_wallpaper_activity_downloads));
    }

    @Test
    public void downloadSavesTheFullImageWhereTheAutoWallpaperLooks() {
        WallpaperActivity screen = openFromHome("Blossom Blade");
        screen.findViewById(R.id.button_wallpaper_activity_download).performClick();
        // Waits for exactly one file; before the first save the folder may not exist, and then
        // listFiles gives null.
        Host.waitFor(() -> downloadFolder().listFiles() != null && downloadFolder().listFiles().length == 1);
        Bitmap saved = BitmapFactory.decodeFile(downloadFolder().listFiles()[0].getPath());
        // The saved image is the full 180 by 320 picture, and its centre pixel at (90, 160)
        // matches the colour extra the screen was opened with.
        assertEquals(180, saved.getWidth());
        assertEquals(320, saved.getHeight());
        assertEquals(Color.parseColor(screen.getIntent().getStringExtra("color")), saved.getPixel(90, 160));
        // The toast's text confirms the save.
        assertEquals(screen.getString(R.string.download_done), ((TextView) ShadowToast.getLatestToast().getView()).getText());
    }

    @Test
    public void downloadWithTheServerDownSavesNothingAndSaysSo() {
        WallpaperActivity screen = openFromHome("Blossom Blade");
        // Stopped after the screen has opened, so only the download request meets a dead server.
        apiserver.ApiServer.stop();
        screen.findViewById(R.id.button_wallpaper_activity_download).performClick();
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.download_failed), ((TextView) ShadowToast.getLatestToast().getView()).getText());
        // Nothing was written: either no folder at all or an empty one.
        assertTrue(downloadFolder().listFiles() == null || downloadFolder().listFiles().length == 0);
    }

    @Test
    public void setAsWallpaperPutsTheFullImageOnTheChosenScreens() throws Exception {
        WallpaperActivity screen = openFromHome("Blossom Blade");
        int color = Color.parseColor(screen.getIntent().getStringExtra("color"));
        // the options: 0 both screens, 1 home screen, 2 lock screen
        boolean[][] screens = {{true, true}, {true, false}, {false, true}};
        for (int option = 0; option < 3; option++) {
            // both screens start from a marker picture; the chosen ones get the wallpaper
            Bitmap marker = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            // Both screens get the same marker object, so the wait below can tell by identity when
            // either screen's bitmap has been replaced.
            WallpaperManager.getInstance(screen).setBitmap(marker, null, true,
                    WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
            screen.findViewById(R.id.button_wallpaper_activity_set).performClick();
            chooseScreens(option);
            Host.waitFor(() -> Host.wallpaper(WallpaperManager.FLAG_SYSTEM) != marker
                    || Host.wallpaper(WallpaperManager.FLAG_LOCK) != marker);
            Bitmap home = Host.wallpaper(WallpaperManager.FLAG_SYSTEM);
            Bitmap lock = Host.wallpaper(WallpaperManager.FLAG_LOCK);
            // Compares which screens changed with this option's row; option 1, for example,
            // expects home changed and lock still the marker.
            assertArrayEquals("option " + option, screens[option], new boolean[]{home != marker, lock != marker});
            // Whichever screen changed holds the full wallpaper: 320 high, with the wallpaper's
            // colour at its centre.
            Bitmap set = home != marker ? home : lock;
            assertEquals(320, set.getHeight());
            assertEquals(color, set.getPixel(90, 160));
        }
    }

    @Test
    public void favouriteStaysWhenTheWallpaperIsOpenedAgainAndComesOff() {
        WallpaperActivity first = openFromHome("Blossom Blade");
        // A TextView whose label switches between favourite_add and favourite_remove.
        TextView favourite = first.findViewById(R.id.button_wallpaper_activity_favourite);
        assertEquals(first.getString(R.string.favourite_add), favourite.getText());
        favourite.performClick();
        assertEquals(first.getString(R.string.favourite_remove), favourite.getText());
        // Finishing before reopening makes the second screen take the favourite state from storage
        // rather than from the first screen.
        first.finish();

        WallpaperActivity again = openFromHome("Blossom Blade");
        TextView favouriteAgain = again.findViewById(R.id.button_wallpaper_activity_favourite);
        assertEquals(again.getString(R.string.favourite_remove), favouriteAgain.getText());
        SavedWallpapers saved = new SavedWallpapers(again);
        // The stored favourite has the same title and image address as the intent the screen was
        // opened with.
        assertEquals("Blossom Blade", saved.getWallpapers().get(0).getTitle());
        assertEquals(again.getIntent().getStringExtra("wallpaper"), saved.getWallpapers().get(0).getWallpaper());

        favouriteAgain.performClick();
        assertEquals(again.getString(R.string.favourite_add), favouriteAgain.getText());
        // The SavedWallpapers object made before the second click shows the removal, so its list
        // reflects changes made after it was created.
        assertTrue(saved.getWallpapers().isEmpty());
    }

    @Test
    public void categoryAndColourChipsOpenTheirScreens() {
        WallpaperActivity screen = openFromHome("Blossom Blade");
        RecyclerView categories = screen.findViewById(R.id.recycle_view_wallpaper_activity_categories);
        RecyclerView colors = screen.findViewById(R.id.recycle_view_wallpaper_activity_colors);
        // Chips load in the background; the wait runs the looper until both lists have laid out
        // their two items.
        Host.waitFor(() -> categories.getChildCount() == 2 && colors.getChildCount() == 2);
        assertEquals(List.of("Heroes", "Seasons"), titles(categories, R.id.text_view_item_category_item));
        assertEquals(List.of("Pink", "Black"), titles(colors, R.id.text_view_item_color_item));

        // The second category chip is Seasons, id 7, the same category ListAndAdRulesTest opens.
        categories.getChildAt(1).performClick();
        Intent category = shadowOf(screen).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("Seasons", category.getStringExtra("title"));
        assertEquals(7, category.getExtras().getInt("id"));

        // The second colour chip opens the colour screen with its title, id and hex value.
        colors.getChildAt(1).performClick();
        Intent color = shadowOf(screen).getNextStartedActivity();
        assertEquals(ColorActivity.class.getName(), color.getComponent().getClassName());
        assertEquals("Black", color.getStringExtra("title"));
        assertEquals(8, color.getExtras().getInt("id"));
        assertEquals("#212121", color.getStringExtra("color"));
    }

    @Test
    public void uploaderScreenShowsThemAndTheirWallpapersAndLoadsMoreOnScroll() {
        UserActivity user = openUploader(openFromHome("Morning Mist"));
        // Host.texts gathers visible text across the whole window, so the name is found without
        // knowing its view id.
        assertTrue(Host.texts(user.getWindow().getDecorView()).contains("Aiko Tanaka"));
        // The trusted flag reaches the uploader's screen when it is opened from a wallpaper.
        assertEquals(View.VISIBLE, user.findViewById(R.id.image_view_user_activity_trusted).getVisibility());
        RecyclerView grid = user.findViewById(R.id.recycle_view_user_activity);
        // Ten items make the first page, and scrolling to the end loads the last two.
        assertEquals(10, grid.getAdapter().getItemCount());
        grid.scrollBy(0, 100000);
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 12);
        // the last of Aiko's twelve is the oldest
        assertNotNull(tap(user, grid, "Crimson Blade"));
    }

    @Test
    public void followingsStripAvatarOpensTheUploader() {
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        // Stored before MainActivity starts, so the app treats user 3 as signed in from its first
        // load.
        preferences.putString("LOGGED", "TRUE");
        preferences.putString("ID_USER", "3");
        MainActivity main = home();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
        // Index 3 of the view pager shows the follow fragment that owns this list.
        RecyclerView feed = main.findViewById(R.id.recycle_view_follow_fragment);
        // Waits for the first feed row's strip to lay out at least one avatar.
        Host.waitFor(() -> feed.findViewHolderForAdapterPosition(0) != null
                && ((RecyclerView) feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recycle_view_follow_items)).getChildCount() > 0);
        RecyclerView strip = feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recycle_view_follow_items);
        strip.getChildAt(0).findViewById(R.id.image_view_follow_iten).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        UserActivity user = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        RecyclerView grid = user.findViewById(R.id.recycle_view_user_activity);
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 10);
        // The first avatar is user 1, whose screen shows Aiko Tanaka.
        assertEquals(1, intent.getExtras().getInt("id"));
        assertTrue(Host.texts(user.getWindow().getDecorView()).contains("Aiko Tanaka"));
        // the strip hands over no trusted flag
        assertEquals(View.GONE, user.findViewById(R.id.image_view_user_activity_trusted).getVisibility());
    }

    @Test
    public void commentsShowDecodedHiddenInGreyWithBadgesAndOpenTheirWriter() {
        UserActivity aiko = openUploader(openFromHome("Morning Mist"));
        RecyclerView grid = aiko.findViewById(R.id.recycle_view_user_activity);
        grid.scrollBy(0, 100000);
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 12);
        // Crimson Blade is the last of Aiko's twelve, so her second page must be loaded before it
        // can be tapped.
        WallpaperActivity screen = tap(aiko, grid, "Crimson Blade");
        RecyclerView comments = screen.findViewById(R.id.recycle_view_wallpaper_activity_comments);
        // Waits until all three comment rows have been laid out.
        Host.waitFor(() -> comments.getChildCount() == 3);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_layout_wallpaper_activity_comments).getVisibility());
        // The third comment is hidden, so its row shows the comment_hidden text in place of its
        // content.
        assertEquals(List.of("Love the colours on this one!", "Perfect for my lock screen.", screen.getString(R.string.comment_hidden)),
                titles(comments, R.id.text_view_content_item_comment));
        assertEquals(List.of("Mika Sato", "Yuki Mori", "Ren Kurosawa"), titles(comments, R.id.text_view_name_item_comment));
        // Trusted badge per row: hidden for the first writer, shown for the second and third.
        int[] badges = {View.GONE, View.VISIBLE, View.VISIBLE};
        for (int i = 0; i < 3; i++) {
            assertEquals(badges[i], comments.getChildAt(i).findViewById(R.id.image_view_iten_comment_trusted).getVisibility());
        }
        int grey = screen.getColor(R.color.gray_color);
        // The hidden comment's text is drawn in gray_color; a normal comment uses another colour.
        assertEquals(grey, ((TextView) comments.getChildAt(2).findViewById(R.id.text_view_content_item_comment)).getCurrentTextColor());
        assertFalse(grey == ((TextView) comments.getChildAt(0).findViewById(R.id.text_view_content_item_comment)).getCurrentTextColor());

        // Tapping the second comment opens its writer's screen with id 5, the name and the trusted
        // flag in the extras.
        comments.getChildAt(1).performClick();
        Intent writer = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), writer.getComponent().getClassName());
        assertEquals(5, writer.getExtras().getInt("id"));
        assertEquals("Yuki Mori", writer.getStringExtra("name"));
        assertTrue(writer.getExtras().getBoolean("trusted"));
    }

    @Test
    public void wallpaperWithCommentsOffShowsNoCommentList() {
        UserActivity aiko = openUploader(openFromHome("Morning Mist"));
        WallpaperActivity screen = tap(aiko, aiko.findViewById(R.id.recycle_view_user_activity), "Rainy Alley");
        // Rainy Alley is opened with the comment extra false.
        assertFalse(screen.getIntent().getExtras().getBoolean("comment"));
        RecyclerView colors = screen.findViewById(R.id.recycle_view_wallpaper_activity_colors);
        // Waiting for the colour chips gives the screen's background loads time to be handled
        // before checking that no comment section appeared.
        Host.waitFor(() -> colors.getChildCount() > 0);
        assertEquals(View.GONE, screen.findViewById(R.id.linear_layout_wallpaper_activity_comments).getVisibility());
        // No comment row was ever bound.
        assertNull(((RecyclerView) screen.findViewById(R.id.recycle_view_wallpaper_activity_comments)).findViewHolderForAdapterPosition(0));
    }
}
