/*
 * Drives sign-in, the Follow and Profile tabs and the upload end to end on Robolectric, against
 * the apiserver.ApiServer that the tests stop and start. Each test opens a MainActivity in
 * openMain, and signIn plays a LoginActivity in front of the paused MainActivity, then resumes it.
 * Fragments are reached by the FOLLOW and PROFILE indices. Server faults come from stopping the
 * server or restarting it on an empty data file named by the api.data property. restoreServer
 * clears that property and restarts the server after every test, so no test sees another's
 * accounts or uploads. openTab, signIn and pullToRefresh are also called from other test classes.
 */
package com.lanrafen.studio.anime.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.lanrafen.studio.anime.wallpaper.api.ApiClient;
import com.lanrafen.studio.anime.wallpaper.api.ApiService;
import com.lanrafen.studio.anime.wallpaper.model.Category;
import com.lanrafen.studio.anime.wallpaper.model.Tag;
import com.lanrafen.studio.anime.wallpaper.model.Uploader;
import com.lanrafen.studio.anime.wallpaper.model.Wallpaper;
import com.lanrafen.studio.anime.wallpaper.ui.LoginActivity;
import com.lanrafen.studio.anime.wallpaper.ui.MainActivity;
import com.lanrafen.studio.anime.wallpaper.ui.UploadActivity;
import com.lanrafen.studio.anime.wallpaper.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Sign-in, the Follow and Profile tabs and the upload, driven from MainActivity against the API
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Indices of the Follow and Profile tabs, used both for TabLayout.getTabAt and for the
     * fragment manager's list, so the two orders must agree.
     */
    static final int FOLLOW = 3, PROFILE = 4;

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openMain() {
        Host.boot();
        // setup takes the activity through create, start and resume, so the tab fragments exist
        // before any test touches them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void restoreServer() {
        // Clearing api.data before the restart undoes refreshWithoutServerData, and the restart
        // drops any account or upload a test created.
        System.clearProperty("api.data");
        apiserver.ApiServer.stop();
        apiserver.ApiServer.start();
    }

    static void openTab(MainActivity main, int tab) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // The always-true condition returns after one Host.waitFor call, before the caller reads
        // the newly selected tab.
        Host.waitFor(() -> true);
    }

    /** Fills in and sends the sign-in screen that the intent opens, then returns to MainActivity. */
    static LoginActivity signIn(ActivityController<MainActivity> controller, Intent intent, String name, String email) {
        // Fails early if the click opened anything but the sign-in screen.
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity is paused while LoginActivity is in front, as on a device, and resumed
        // after it finishes, so the tabs are checked after a resume that follows the sign-in.
        controller.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.edit_text_login_name)).setText(name);
        ((EditText) login.findViewById(R.id.edit_text_login_email)).setText(email);
        login.findViewById(R.id.button_login).performClick();
        // Sign-in is asynchronous; the screen finishes only after it succeeds, as the empty-name
        // case shows by staying open.
        Host.waitFor(login::isFinishing);
        controller.resume();
        return login;
    }

    private void signInFrom(int tab, int button, String name, String email) {
        openTab(main, tab);
        main.findViewById(button).performClick();
        // The click's intent is taken from the shadow rather than launched, then replayed by
        // signIn.
        signIn(controller, shadowOf(main).getNextStartedActivity(), name, email);
    }

    private View tab(int position) {
        // Returns the root view of the fragment at that index, which is null while the fragment
        // has no view.
        return main.getSupportFragmentManager().getFragments().get(position).getView();
    }

    /** What a pull does: the spinner turns, then the listener runs. */
    static void pullToRefresh(SwipeRefreshLayout swipe) {
        // setRefreshing(true) only shows the spinner and does not notify the listener, so the
        // private mListener field is read by reflection and called, as a user's pull would; the
        // helper depends on that field name inside SwipeRefreshLayout.
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Reads the text of the most recent toast, whose view must be a TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void signInRefusesAnEmptyNameStoresTheAnswerAndSwitchesBothTabs() {
        openTab(main, FOLLOW);
        View follow = tab(FOLLOW), profile = tab(PROFILE);
        // Signed out, both tabs show their sign-in blocks.
        assertEquals(View.VISIBLE, follow.findViewById(R.id.linear_layout_follow_fragment_me).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.linear_layout_me_fragment_me).getVisibility());
        follow.findViewById(R.id.button_login_nav_follow_fragment).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();

        LoginActivity empty = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        EditText name = empty.findViewById(R.id.edit_text_login_name);
        // A name made only of spaces counts as empty.
        name.setText("  ");
        empty.findViewById(R.id.button_login).performClick();
        Host.waitFor(() -> true);
        assertEquals(main.getString(R.string.name_required), name.getError().toString());
        assertFalse(empty.isFinishing());
        // The session key is still absent, which AppPreferences reads as an empty string.
        assertEquals("", new AppPreferences(main).getString("LOGGED"));

        // The same intent is replayed on a second LoginActivity, now with a new e-mail, which the
        // server answers with id 7.
        signIn(controller, intent, "Nao Kimura", "nao@example.com");
        AppPreferences preferences = new AppPreferences(main);
        assertEquals("TRUE", preferences.getString("LOGGED"));
        assertEquals("7", preferences.getString("ID_USER"));
        assertEquals("Nao Kimura", preferences.getString("NAME_USER"));
        assertEquals("http://localhost:18089/image/user/7.png", preferences.getString("IMAGE_USER"));

        // One sign-in switches both tabs, the Profile tab included although it was never opened.
        assertEquals(View.GONE, follow.findViewById(R.id.linear_layout_follow_fragment_me).getVisibility());
        assertEquals(View.VISIBLE, follow.findViewById(R.id.relative_layout_follow_fragment).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.linear_layout_me_fragment_me).getVisibility());
        assertEquals("Nao Kimura", text(profile, R.id.text_view_profile_me_fragment));
        // a new user follows nobody: the feed shows its empty view
        View emptyView = follow.findViewById(R.id.imageView_empty_follow);
        Host.waitFor(() -> emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, follow.findViewById(R.id.recycle_view_follow_fragment).getVisibility());
    }

    @Test
    public void followFeedShowsFollowedUploadersAndTheirWallpapersPagesRefreshesAndRetries() throws Exception {
        signInFrom(FOLLOW, R.id.button_login_nav_follow_fragment, "Mika", "mika@example.com");
        View follow = tab(FOLLOW);
        RecyclerView feed = follow.findViewById(R.id.recycle_view_follow_fragment);
        SwipeRefreshLayout swipe = follow.findViewById(R.id.swipe_refreshl_follow_fragment);
        // Waits for the feed to show and for position 1, the first wallpaper row, to be bound.
        Host.waitFor(() -> feed.getVisibility() == View.VISIBLE && feed.findViewHolderForAdapterPosition(1) != null);
        // The same first page is fetched straight from the API, to know what the feed must hold.
        List<Wallpaper> first = ApiClient.getClient().create(ApiService.class).getFollowingWallpapers(0, 3).execute().body();
        RecyclerView.Adapter<?> adapter = feed.getAdapter();
        // the strip of followed uploaders, eight wallpapers, an ad row, the rest of the page
        assertEquals(3, adapter.getItemViewType(0));
        // Positions 1 to 8 are the first eight wallpapers, so the ad row lands at 9; the total is
        // the page plus two extra rows, the strip and the ad row.
        assertEquals(5, adapter.getItemViewType(9));
        assertEquals(first.size() + 2, adapter.getItemCount());
        // Position 1 holds the page's first wallpaper, right after the strip.
        assertEquals(first.get(0).getTitle(), text(feed.findViewHolderForAdapterPosition(1).itemView, R.id.text_view_wallpaper_item_title));
        RecyclerView strip = feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recycle_view_follow_items);
        // The strip fills on its own after the feed, so its three rows are awaited.
        Host.waitFor(() -> strip.getChildCount() == 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(text(strip.getChildAt(i), R.id.text_view_follow_itme_label));
        }
        assertEquals(List.of("Aiko Tanaka", "Ren Kurosawa", "Yuki Mori"), names);
        assertFalse(swipe.isRefreshing());

        // Runs the failed-page check that BrowseListsTest provides, against this tab's views.
        BrowseListsTest.failedPageIsAskedAgain(follow, feed);

        pullToRefresh(swipe);
        Host.waitFor(() -> !swipe.isRefreshing());
        // A refresh replaces the list rather than appending to it, so the count is unchanged.
        assertEquals(first.size() + 2, adapter.getItemCount());

        // With the server down the refresh fails: the error block shows, the feed hides and the
        // spinner stops.
        apiserver.ApiServer.stop();
        pullToRefresh(swipe);
        View error = follow.findViewById(R.id.linear_layout_page_error);
        Host.waitFor(() -> error.getVisibility() == View.VISIBLE && !swipe.isRefreshing());
        assertEquals(View.GONE, feed.getVisibility());
        apiserver.ApiServer.start();
        // Try again, once the server is back, restores the feed with the same count.
        follow.findViewById(R.id.button_try_again).performClick();
        Host.waitFor(() -> feed.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(first.size() + 2, adapter.getItemCount());
    }

    @Test
    public void profileShowsNameCountsOwnWallpapersFollowerDialogsAndRetriesStats() throws Exception {
        signInFrom(PROFILE, R.id.button_login_nav_me_fragment, "Mika", "mika@example.com");
        View profile = tab(PROFILE);
        RecyclerView grid = profile.findViewById(R.id.recycle_view_me_fragment);
        // the counts show "0" until the stats call answers
        Host.waitFor(() -> text(profile, R.id.text_view_wallpaper_count_fragmenet_me).equals("5")
                && grid.findViewHolderForAdapterPosition(1) != null);
        // The name shown is the server's full name for this e-mail, not the shorter one typed.
        assertEquals("Mika Sato", text(profile, R.id.text_view_profile_me_fragment));
        // All three counts come from the stats answer; this account is not trusted, so the badge
        // stays gone.
        assertEquals("1", text(profile, R.id.text_view_followers_count_fragmenet_me));
        assertEquals("3", text(profile, R.id.text_view_following_count_fragmenet_me));
        assertEquals("5", text(profile, R.id.text_view_wallpaper_count_fragmenet_me));
        assertEquals(View.GONE, profile.findViewById(R.id.image_view_me_fragement_trusted).getVisibility());
        // all five own wallpapers, the newest (under review) first and marked
        assertEquals(5, grid.getAdapter().getItemCount());
        View newest = grid.findViewHolderForAdapterPosition(0).itemView;
        // Only the newest tile shows its badge view; the second keeps it hidden.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.text_view_review_wallpaper_item).getVisibility());
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.text_view_review_wallpaper_item).getVisibility());

        // Each list opens in its own dialog; dialogNames returns the uploader names in the dialog
        // adapter's order.
        assertEquals(List.of("Sora Fujii"), dialogNames(profile, R.id.linear_layout_me_fragment_followers));
        assertEquals(List.of("Aiko Tanaka", "Ren Kurosawa", "Yuki Mori"), dialogNames(profile, R.id.linear_layout_me_fragment_followings));

        // With every collection empty the stats call fails, and a Snackbar shows no_connexion with
        // a retry action.
        View decor = refreshWithoutServerData(profile);
        assertEquals(main.getString(R.string.no_connexion), text(decor, R.id.snackbar_text));
        assertEquals(main.getString(R.string.retry), text(decor, R.id.snackbar_action));
        ((TextView) profile.findViewById(R.id.text_view_followers_count_fragmenet_me)).setText("");
        // The server returns to its data from before the empty file, and only then is retry
        // clicked.
        System.clearProperty("api.data");
        apiserver.ApiServer.stop();
        apiserver.ApiServer.start();
        decor.findViewById(R.id.snackbar_action).performClick();
        Host.waitFor(() -> text(profile, R.id.text_view_followers_count_fragmenet_me).equals("1"));
    }

    @Test
    public void statsAnsweredAfterTheAppClosedAreLeftAlone() throws Exception {
        signInFrom(PROFILE, R.id.button_login_nav_me_fragment, "Mika", "mika@example.com");
        View profile = tab(PROFILE);
        Host.waitFor(() -> text(profile, R.id.text_view_wallpaper_count_fragmenet_me).equals("5"));
        View decor = refreshWithoutServerData(profile);
        // its retry asks again, and the answer comes after MainActivity is gone
        decor.findViewById(R.id.snackbar_action).performClick();
        // The activity is destroyed while the retried call is still running.
        controller.pause().stop().destroy();
        // the late answer is handled on the main looper without throwing
        Host.waitFor(() -> ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher().runningCallsCount() == 0);
    }

    /**
     * The server comes back without any data and the profile is refreshed: its stats call is
     * answered 404, which shows the Snackbar. Returns the window's decor view that holds it.
     */
    private View refreshWithoutServerData(View profile) throws Exception {
        // A temporary file holds every collection the data set has, each one empty.
        File empty = File.createTempFile("empty", ".json");
        Files.writeString(empty.toPath(), "{\"users\":[],\"follows\":[],\"sections\":[],\"categories\":[],\"colors\":[],\"wallpapers\":[],\"comments\":[],\"highlights\":[]}");
        // The restart below loads the server from the file named by api.data; restoreServer clears
        // the property again.
        System.setProperty("api.data", empty.getPath());
        apiserver.ApiServer.stop();
        apiserver.ApiServer.start();
        // The pull asks for the stats again, now from a server that does not know the user.
        pullToRefresh(profile.findViewById(R.id.swipe_refreshl_me_fragment));
        View decor = main.getWindow().getDecorView();
        // The Snackbar sits in the window's decor view, not in the fragment's view, so it is
        // looked up there.
        Host.waitFor(() -> decor.findViewById(R.id.snackbar_action) != null);
        return decor;
    }

    private List<String> dialogNames(View profile, int opener) {
        // The dialog shown before the click is remembered, so the wait can tell a new one from it.
        Dialog before = ShadowDialog.getLatestDialog();
        profile.findViewById(opener).performClick();
        // A ProgressDialog can show first; the wait ends only on a newer dialog of another kind.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView rows = dialog.findViewById(R.id.user_rows);
        List<String> names = new ArrayList<>();
        // Names are read from the ListView's adapter, not from drawn rows, so the rows need not be
        // laid out.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            names.add(((Uploader) rows.getAdapter().getItem(i)).getName());
        }
        // Dismissing leaves no list dialog open for the next call.
        dialog.dismiss();
        return names;
    }

    @Test
    public void uploadFromTheMenuSignsInFirstThenSendsTheChoicesAndShowsOnTheProfileInReview() throws Exception {
        // Signed out, the upload menu item opens sign-in; only the second click, after signing in,
        // leads to UploadActivity.
        shadowOf(main).clickMenuItem(R.id.action_upload);
        signIn(controller, shadowOf(main).getNextStartedActivity(), "Nao Kimura", "nao@example.com");
        shadowOf(main).clickMenuItem(R.id.action_upload);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), intent.getComponent().getClassName());
        controller.pause();
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
        RecyclerView categories = upload.findViewById(R.id.recycle_view_upload_categories);
        RecyclerView colors = upload.findViewById(R.id.recycle_view_upload_colors);
        // Both lists load from the server, so the wait is for eight rows in each.
        Host.waitFor(() -> categories.getChildCount() == 8 && colors.getChildCount() == 8);
        // Categories 0 and 4 and colors 2 and 6 are chosen; the last assertion expects their
        // titles back in that order.
        categories.getChildAt(0).performClick();
        categories.getChildAt(4).performClick();
        colors.getChildAt(2).performClick();
        colors.getChildAt(6).performClick();

        upload.findViewById(R.id.image_view_upload).performClick();
        // The image view asks for a picture through ACTION_GET_CONTENT, captured here as a request
        // for a result.
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = File.createTempFile("picked", ".png");
        // A 90 by 160 bitmap is written as PNG, so the sent resolution must read 90x160, width
        // first.
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked file comes back as the result's data Uri.
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((EditText) upload.findViewById(R.id.edit_text_upload_title)).setText("Night Harbor");

        Spinner type = upload.findViewById(R.id.spinner_upload_type);
        // Position 0 of the type spinner is the nothing-selected row, which shows choose_type.
        assertEquals(main.getString(R.string.choose_type), ((TextView) type.getSelectedView()).getText().toString());
        upload.findViewById(R.id.button_upload).performClick();
        Host.waitFor(() -> true);
        // Sending without a type is refused with that same text as a toast, and the screen stays
        // open.
        assertEquals(main.getString(R.string.choose_type), toast());
        assertFalse(upload.isFinishing());
        // Position 1 is the first real type, image, because the wrapped adapter shifts entries by
        // one.
        type.setSelection(1);
        upload.findViewById(R.id.button_upload).performClick();
        // The activity finishes once the upload succeeds, leaving the upload_done toast.
        Host.waitFor(upload::isFinishing);
        assertEquals(main.getString(R.string.upload_done), toast());
        controller.resume();

        openTab(main, PROFILE);
        View profile = tab(PROFILE);
        RecyclerView grid = profile.findViewById(R.id.recycle_view_me_fragment);
        // A pull refreshes the grid, which then starts with the new title and its badge view
        // shown.
        pullToRefresh(profile.findViewById(R.id.swipe_refreshl_me_fragment));
        Host.waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.findViewHolderForAdapterPosition(0) != null);
        View tile = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Night Harbor", text(tile, R.id.text_view_wallpaper_item_title));
        assertEquals(View.VISIBLE, tile.findViewById(R.id.text_view_review_wallpaper_item).getVisibility());

        ApiService api = ApiClient.getClient().create(ApiService.class);
        // The new upload is expected first in getWallpapers(0, 7); its stored type and resolution
        // must match what was sent.
        Wallpaper sent = api.getWallpapers(0, 7).execute().body().get(0);
        assertEquals("image", sent.getType());
        assertEquals("90x160", sent.getResolution());
        List<String> chosen = new ArrayList<>();
        for (Category category : api.getWallpaperCategories(sent.getId()).execute().body()) {
            chosen.add(category.getTitle());
        }
        for (Tag color : api.getWallpaperColors(sent.getId()).execute().body()) {
            chosen.add(color.getTitle());
        }
        // Categories come before colors because they are collected first.
        assertEquals(List.of("Heroes", "Cityscapes", "Yellow", "Pink"), chosen);
    }

    @Test
    public void aFailedAnswerForTheFollowedUploadersStillEndsTheRefresh() {
        // The new account exists only in the running server, not in its data file.
        signInFrom(FOLLOW, R.id.button_login_nav_follow_fragment, "Nao Kimura", "nao@example.com");
        View follow = tab(FOLLOW);
        Host.waitFor(() -> follow.findViewById(R.id.imageView_empty_follow).getVisibility() == View.VISIBLE);
        // the server comes back from its data file without the new account: user 7 is unknown (404)
        apiserver.ApiServer.stop();
        apiserver.ApiServer.start();
        SwipeRefreshLayout swipe = follow.findViewById(R.id.swipe_refreshl_follow_fragment);
        pullToRefresh(swipe);
        // The spinner turns at once, before the failing answer arrives.
        assertTrue(swipe.isRefreshing());
        View error = follow.findViewById(R.id.linear_layout_page_error);
        // Though the followed-uploaders call fails, the spinner stops and the error block shows,
        // so the refresh does not hang.
        Host.waitFor(() -> !swipe.isRefreshing());
        assertEquals(View.VISIBLE, error.getVisibility());
    }
}
