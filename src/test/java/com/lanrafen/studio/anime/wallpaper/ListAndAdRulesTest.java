/*
 * Opens CategoryActivity for category 7 and works it by scrolling, tapping tiles and calling the
 * interstitial's listener directly. Each test reads the static state in AdState and App and the
 * ads switch in AppPreferences. newProcess zeroes the static counters before each test, since
 * statics otherwise carry over between tests in one JVM. openSeasons must run before the other
 * helpers, because it sets the activity, grid and load-more fields they read. open asserts that
 * each tap started WallpaperActivity.
 */
package com.lanrafen.studio.anime.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.lanrafen.studio.anime.wallpaper.config.AdState;
import com.lanrafen.studio.anime.wallpaper.model.Wallpaper;
import com.lanrafen.studio.anime.wallpaper.ui.CategoryActivity;
import com.lanrafen.studio.anime.wallpaper.ui.WallpaperActivity;
import com.lanrafen.studio.anime.wallpaper.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The rules the list screens rest on: paging on scroll, the interstitial every fourth opened
 * wallpaper, the failure count that turns ads off, and no ads for a subscribed user. They are
 * driven through a category grid ("Seasons": eleven wallpapers, two pages).
 */
@RunWith(RobolectricTestRunner.class)
public class ListAndAdRulesTest {

    /**
     * Set by openSeasons; null until it runs.
     */
    private CategoryActivity category;
    private RecyclerView grid;
    /**
     * The load-more indicator, visible while a page request is pending; scrollDownAskedForMore
     * reads it to tell whether a page was asked for.
     */
    private View loadMore;

    @Before
    public void newProcess() {
        Host.boot();
        // a new process starts with the app's static counters at 0
        AdState.clickCount = 0;
        // Zeroed so that the ten-failure rule counts from this test's first failure.
        App.adLoadFailureCount = 0;
    }

    private void openSeasons() {
        // The activity picks its category from the id and title extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("id", 7).putExtra("title", "Seasons");
        category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        grid = category.findViewById(R.id.recycle_view_category_activity);
        loadMore = category.findViewById(R.id.relative_layout_load_more);
        Host.waitFor(() -> grid.getVisibility() == View.VISIBLE);
    }

    private int wallpaperCount() {
        int count = 0;
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Only type 1 counts, so ad rows mixed into the grid leave the wallpaper tally
            // unchanged.
            count += grid.getAdapter().getItemViewType(i) == 1 ? 1 : 0;
        }
        return count;
    }

    /** Scrolls up a little and back down to the end; says whether that asked for a page. */
    private boolean scrollDownAskedForMore() {
        // Moving up first makes the following downward scroll a fresh move to the end, even when
        // the grid already sits at the bottom.
        grid.scrollBy(0, -300);
        grid.scrollBy(0, 100000);
        // Read before any looper run, while a request started by the scroll still shows the
        // indicator. The wait then runs until the answer hides it, and returns at once when
        // nothing was asked.
        boolean asked = loadMore.getVisibility() == View.VISIBLE;
        Host.waitFor(() -> loadMore.getVisibility() == View.GONE);
        return asked;
    }

    /** Taps the wallpaper tile at the position and returns the intent it started. */
    private Intent open(int position) {
        grid.scrollToPosition(position);
        // Binding happens during layout on the main looper, so the holder can be null until the
        // wait runs it.
        Host.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.linear_layout_wallpaper_item_global).performClick();
        // Robolectric records started activities instead of launching them; this takes the latest
        // one.
        Intent intent = shadowOf(category).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static AdListener interstitialListener() {
        // The listener sits in the ad object's private adListener field; calling it lets the test
        // report load results without a real load.
        return ReflectionHelpers.getField(InterstitialAdManager.interstitialAd, "adListener");
    }

    private static boolean adsOn() {
        // The switch that enough failures turn off and a successful load turns back on.
        return new AppPreferences(RuntimeEnvironment.getApplication()).getBoolean(App.ENABLE_ADS_KEY);
    }

    @Test
    public void pagingStopsOnAnEmptyPageAndResumesAfterRefresh() {
        openSeasons();
        // The first page holds ten of the eleven wallpapers; the second page holds the eleventh.
        assertEquals(10, wallpaperCount());
        assertTrue(scrollDownAskedForMore());
        assertEquals(11, wallpaperCount());
        // the third page is empty: it adds nothing, and scrolling asks for nothing more
        assertTrue(scrollDownAskedForMore());
        assertEquals(11, wallpaperCount());
        // After an empty page the grid stops asking, so the indicator never shows.
        assertFalse(scrollDownAskedForMore());

        SwipeRefreshLayout swipe = category.findViewById(R.id.swipe_refreshl_category_activity);
        // The refresh resets paging: ten wallpapers again, and scrolling asks for the second page
        // once more.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        Host.waitFor(() -> grid.getVisibility() == View.VISIBLE);
        assertEquals(10, wallpaperCount());
        assertTrue(scrollDownAskedForMore());
        assertEquals(11, wallpaperCount());
    }

    @Test
    public void adRowsHoldANativeAdAndEveryFourthOpeningShowsTheInterstitial() {
        openSeasons();
        // The resource gives the adapter position of the first ad row in this grid.
        int every = Integer.parseInt(category.getString(R.string.NATIVE_ADS_ITEM_BETWWEN_ADS));
        grid.scrollToPosition(every);
        Host.waitFor(() -> grid.findViewHolderForAdapterPosition(every) != null);
        ViewGroup adRow = (ViewGroup) grid.findViewHolderForAdapterPosition(every).itemView;
        // The ad row gets its single child once the native ad has loaded into it.
        Host.waitFor(() -> adRow.getChildCount() == 1);
        assertEquals("Stand-in ad", ((TextView) adRow.findViewById(R.id.ad_headline)).getText().toString());

        assertTrue(adsOn());
        assertTrue(InterstitialAdManager.interstitialAd.isLoaded());
        // The adapter's own list, read reflectively, gives the expected extras; positions 0 to 2
        // line up with its first three entries.
        List<Wallpaper> rows = ReflectionHelpers.getField(grid.getAdapter(), "wallpapers");
        for (int i = 0; i < 3; i++) {
            Intent intent = open(i);
            assertEquals(rows.get(i).getId().intValue(), intent.getIntExtra("id", 0));
            assertEquals(rows.get(i).getTitle(), intent.getStringExtra("title"));
            assertEquals(rows.get(i).getWallpaper(), intent.getStringExtra("wallpaper"));
            assertTrue(InterstitialAdManager.interstitialAd.isLoaded());
        }
        // Fourth opening since the counter was zeroed: openings 1 to 3 count up, and this one
        // shows the interstitial.
        open(3);
        // shown and closed at once, which uses the ad up and asks for the next one
        assertFalse(InterstitialAdManager.interstitialAd.isLoaded());
        // The counter starts again at 0 after the show, so the fifth opening below brings it to 1.
        assertEquals(0, AdState.clickCount);
        // The next interstitial loads in the background, so the looper is run until it is ready.
        Host.waitFor(() -> InterstitialAdManager.interstitialAd.isLoaded());
        open(4);
        assertEquals(1, AdState.clickCount);
    }

    @Test
    public void everyTenthFailedLoadTurnsAdsOffAndALoadTurnsThemOn() {
        openSeasons();
        assertTrue(adsOn());
        for (int i = 0; i < 9; i++) {
            // Nine failures stay below the limit.
            interstitialListener().onAdFailedToLoad(3);
        }
        assertTrue(adsOn());
        // The tenth failure turns ads off.
        interstitialListener().onAdFailedToLoad(3);
        assertFalse(adsOn());
        // with ads off, openings are not counted and no interstitial shows
        for (int i = 0; i < 4; i++) {
            open(i);
        }
        // With ads off the counter stays 0 and the loaded interstitial is left unused.
        assertEquals(0, AdState.clickCount);
        assertTrue(InterstitialAdManager.interstitialAd.isLoaded());

        // A successful load reaches the same listener, turns ads back on, and openings count again
        // from 1.
        InterstitialAdManager.interstitialAd.loadAd(new AdRequest.Builder().build());
        Host.waitFor(ListAndAdRulesTest::adsOn);
        open(0);
        assertEquals(1, AdState.clickCount);
    }

    @Test
    public void aSubscribedUserGetsNoAdRowsNoBannerAndNoInterstitial() {
        // Set before the activity opens, so the adapter and banner see the subscription from their
        // first load.
        new AppPreferences(RuntimeEnvironment.getApplication()).putString("SUBSCRIBED", "TRUE");
        openSeasons();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // No row of the ad type anywhere in the list.
            assertNotEquals(5, grid.getAdapter().getItemViewType(i));
        }
        assertEquals(View.GONE, category.findViewById(R.id.adView).getVisibility());
        for (int i = 0; i < 4; i++) {
            open(i);
        }
        assertEquals(0, AdState.clickCount);
        // Four openings would show the interstitial for a user without the subscription; here it
        // stays loaded and unused.
        assertTrue(InterstitialAdManager.interstitialAd.isLoaded());
    }
}
