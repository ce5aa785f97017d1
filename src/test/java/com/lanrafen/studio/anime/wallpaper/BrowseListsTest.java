/*
 * Drives each wallpaper and category list screen that MainActivity leads to, using the live
 * ApiService to fetch the expected pages. Every test opens MainActivity with Host.boot() first,
 * reaches a screen by tab, tap, search or intent, and waits for its grid with shownGrid. Then most
 * run the shared checks: pagesOnScroll, whose failedPageIsAskedAgain stops and restarts the
 * server, and recoversWithRetry, which does the same. Because those checks stop the server, the
 * @After method restarts it so a failing test cannot leave the next one without a server.
 */
package com.lanrafen.studio.anime.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanrafen.studio.anime.wallpaper.api.ApiClient;
import com.lanrafen.studio.anime.wallpaper.api.ApiService;
import com.lanrafen.studio.anime.wallpaper.model.Category;
import com.lanrafen.studio.anime.wallpaper.model.Wallpaper;
import com.lanrafen.studio.anime.wallpaper.ui.CategoryActivity;
import com.lanrafen.studio.anime.wallpaper.ui.ColorActivity;
import com.lanrafen.studio.anime.wallpaper.ui.MainActivity;
import com.lanrafen.studio.anime.wallpaper.ui.SearchActivity;
import com.lanrafen.studio.anime.wallpaper.ui.SectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The list screens as a user reaches them from MainActivity: what each shows, and that each pages
 * on scroll, refreshes, and recovers from a server failure with its retry button.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseListsTest {

    /**
     * The activity built fresh for each test; tests read its tabs, toolbar and started intents.
     */
    private MainActivity main;

    @Before
    public void openMain() {
        Host.boot();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void restoreServer() {
        // Runs after every test, including one that failed while the server was stopped.
        apiserver.ApiServer.start();
    }

    private static ApiService server() {
        // A Retrofit client for the same API the app uses; tests call it directly to get the rows
        // a screen should show.
        return ApiClient.getClient().create(ApiService.class);
    }

    /** The wallpaper ids the grid holds, in order, ad rows and other rows left out. */
    private static List<Integer> shownIds(RecyclerView grid) {
        // Reads the adapter's private list by reflection because the adapter exposes no getter;
        // view type 1 marks a wallpaper row, and other types such as the ad rows are skipped.
        List<Wallpaper> rows = ReflectionHelpers.getField(grid.getAdapter(), "wallpapers");
        List<Integer> ids = new ArrayList<>();
        for (Wallpaper row : rows) {
            if (row.getViewType() == 1) {
                ids.add(row.getId());
            }
        }
        return ids;
    }

    private static List<Integer> ids(List<Wallpaper> page) {
        List<Integer> ids = new ArrayList<>();
        for (Wallpaper w : page) {
            ids.add(w.getId());
        }
        return ids;
    }

    /**
     * Lists load asynchronously, so the grid is only returned once it is visible and holds at
     * least one row; any row counts, ad rows included.
     */
    private static RecyclerView shownGrid(View root, int id) {
        RecyclerView grid = root.findViewById(id);
        Host.waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() > 0);
        return grid;
    }

    private static void pullToRefresh(View root, int swipeId) {
        SwipeRefreshLayout swipe = root.findViewById(swipeId);
        // Calls the private listener field of SwipeRefreshLayout directly, which triggers the
        // screen's refresh without simulating the pull gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    /**
     * Scrolling to the end loads the next page; the first page has a native ad row after every
     * NATIVE_ADS_ITEM_BETWWEN_ADS wallpapers. Returns the number of rows of the first page.
     */
    private static int pagesOnScroll(View root, RecyclerView grid) {
        // The ad spacing comes from a string resource, so it has to be parsed. With a value of 4,
        // positions 0 to 3 must be wallpapers (type 1) and position 4 a native ad (type 5).
        int every = Integer.parseInt(grid.getContext().getString(R.string.NATIVE_ADS_ITEM_BETWWEN_ADS));
        for (int i = 0; i <= every; i++) {
            assertEquals("position " + i, i == every ? 5 : 1, grid.getAdapter().getItemViewType(i));
        }
        // Counts wallpaper rows only, so ad rows added with the next page cannot make the later
        // comparison pass by themselves.
        int shown = shownIds(grid).size();
        // The adapter count, ad rows included, is what recoversWithRetry later compares against
        // after a reload.
        int before = grid.getAdapter().getItemCount();
        failedPageIsAskedAgain(root, grid);
        assertTrue(shownIds(grid).size() > shown);
        return before;
    }

    /** With the server down the next page fails; once it is back, the next scroll asks for it again. */
    static void failedPageIsAskedAgain(View root, RecyclerView grid) {
        int before = grid.getAdapter().getItemCount();
        View footer = root.findViewById(R.id.relative_layout_load_more);
        // Stopping the server before scrolling makes the next-page request fail.
        apiserver.ApiServer.stop();
        // A large offset reaches the end of the list whatever its height, which triggers the load
        // of the next page.
        grid.scrollBy(0, 100000);
        // The footer is already shown once scrolling reaches the end, before the request has
        // answered.
        assertEquals(View.VISIBLE, footer.getVisibility());
        Host.waitFor(() -> footer.getVisibility() == View.GONE);
        // A failed page must add no rows, not even empty or ad rows.
        assertEquals(before, grid.getAdapter().getItemCount());
        apiserver.ApiServer.start();
        // At the end of the list a further downward scroll would not move it and so would not
        // re-trigger loading. Moving up one pixel first lets the second scroll count as reaching
        // the end again.
        grid.scrollBy(0, -1);
        grid.scrollBy(0, 100000);
        Host.waitFor(() -> grid.getAdapter().getItemCount() > before);
    }

    /**
     * With the server down a refresh shows the error layout in place of the list; once it is
     * back, the retry button shows the first page again.
     */
    private static void recoversWithRetry(View root, RecyclerView grid, int swipeId, int firstPageCount) {
        // Stopping the server before the refresh makes the reload fail, so the error layout
        // replaces the list.
        apiserver.ApiServer.stop();
        pullToRefresh(root, swipeId);
        View error = root.findViewById(R.id.linear_layout_page_error);
        Host.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, grid.getVisibility());

        apiserver.ApiServer.start();
        // Clicked only after the server is back, so the retry's request can succeed.
        root.findViewById(R.id.button_try_again).performClick();
        // SectionActivity shows its emptied list before the request: wait for the rows too
        Host.waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, error.getVisibility());
        // The reloaded list must match the first page exactly, including its ad rows. Rows from
        // the second page must not survive a retry.
        assertEquals(firstPageCount, grid.getAdapter().getItemCount());
    }

    /** A finger down and up at the middle of the view. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events share one point at the centre, so the view sees a click rather than a drag.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // The condition holds at once, so the wait ends at its first check.
        Host.waitFor(() -> true);
    }

    /**
     * Returns the index of the first selected indicator child, or -1 if none is selected.
     */
    private static int selectedDot(ViewGroup indicator) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            if (indicator.getChildAt(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    private RecyclerView homeGrid() {
        // Waiting on the home grid makes sure MainActivity's first tab has loaded before a test
        // goes on.
        return shownGrid(main.findViewById(R.id.relative_layout_home_fragment), R.id.recycle_view_home_fragment);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails early if the intent targets a different screen than the one about to be built from
        // it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void popularTabLoadsWhenShownSortedByDownloads() throws Exception {
        RecyclerView grid = main.findViewById(R.id.recycle_view_popular_fragment);
        // Once the home tab has loaded, the popular grid is still empty, which shows it only loads
        // when its tab is selected.
        homeGrid();
        assertEquals(0, grid.getAdapter().getItemCount());

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        View tab = main.findViewById(R.id.relative_layout_popular_fragment);
        shownGrid(tab, R.id.recycle_view_popular_fragment);
        // The expected ids are page 0 of the downloads sort, fetched straight from the server.
        assertEquals(ids(server().getSortedWallpapers("downloads", 0).execute().body()), shownIds(grid));
        int firstPage = pagesOnScroll(tab, grid);
        recoversWithRetry(tab, grid, R.id.swipe_refreshl_popular_fragment, firstPage);
    }

    @Test
    public void randomTabLoadsWhenShownInADrawnOrder() throws Exception {
        RecyclerView grid = main.findViewById(R.id.recycle_view_random_fragment);
        homeGrid();
        assertEquals(0, grid.getAdapter().getItemCount());

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        View tab = main.findViewById(R.id.relative_layout_random_fragment);
        shownGrid(tab, R.id.recycle_view_random_fragment);
        // A first page of ten wallpapers; the 20 checked after paging is two such pages.
        assertEquals(10, shownIds(grid).size());
        // The random tab must not simply repeat the creation-order list.
        assertNotEquals(ids(server().getSortedWallpapers("created", 0).execute().body()), shownIds(grid));
        int firstPage = pagesOnScroll(tab, grid);
        // the second page follows the order the first page drew: twenty different wallpapers
        assertEquals(20, new HashSet<>(shownIds(grid)).size());
        recoversWithRetry(tab, grid, R.id.swipe_refreshl_random_fragment, firstPage);
    }

    @Test
    public void homeCategoryCardOpensItsCategoryWithBanner() throws Exception {
        // Adapter position 1 of the home grid holds the horizontal category strip.
        RecyclerView strip = homeGrid().findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.recycle_view_categories_items);
        strip.scrollToPosition(6);
        // Scrolling is asynchronous, so the test waits until position 6 has been bound before
        // clicking it.
        Host.waitFor(() -> strip.findViewHolderForAdapterPosition(6) != null);
        strip.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.card_view_item_category).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The card at position 6 carries category id 7.
        assertEquals(7, intent.getIntExtra("id", 0));
        assertEquals("Seasons", intent.getStringExtra("title"));

        ActivityController<CategoryActivity> screen = Robolectric.buildActivity(CategoryActivity.class, intent);
        // Only create() has run here, so the banner's state can be read before the ad has had a
        // chance to load.
        CategoryActivity category = screen.create().get();
        // the banner shows only once its ad has loaded
        assertEquals(View.GONE, category.findViewById(R.id.adView).getVisibility());
        // The remaining lifecycle steps let the ad load and the list request start.
        screen.start().postCreate(null).resume().visible();
        View root = category.findViewById(R.id.relative_layout_category_activity);
        RecyclerView grid = shownGrid(root, R.id.recycle_view_category_activity);
        assertEquals("Seasons", category.getSupportActionBar().getTitle());
        assertEquals(ids(server().getWallpapersByCategory(0, 7).execute().body()), shownIds(grid));
        assertEquals(View.VISIBLE, category.findViewById(R.id.adView).getVisibility());
        int firstPage = pagesOnScroll(root, grid);
        recoversWithRetry(root, grid, R.id.swipe_refreshl_category_activity, firstPage);
    }

    @Test
    public void homeHighlightOpensItsCategoryWithTheDotsFollowingThePager() throws Exception {
        View row = homeGrid().findViewHolderForAdapterPosition(0).itemView;
        ViewPager pager = row.findViewById(R.id.view_pager_slide);
        ViewGroup dots = row.findViewById(R.id.view_pager_indicator);
        // Three highlight pages, with the pager starting on the middle one, index 1.
        assertEquals(3, dots.getChildCount());
        assertEquals(1, selectedDot(dots));

        // Moving without animation updates the dots at once, and the next assertion checks that
        // they follow.
        pager.setCurrentItem(0, false);
        assertEquals(0, selectedDot(dots));
        // A tap on the first highlight opens category 1.
        tap(pager);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("id", 0));
        assertEquals("Heroes of the Week", intent.getStringExtra("title"));
        CategoryActivity heroes = open(CategoryActivity.class, intent);
        // The decor view is used as the root because this test has no need of the screen's own
        // layout id.
        RecyclerView grid = shownGrid(heroes.getWindow().getDecorView(), R.id.recycle_view_category_activity);
        assertEquals(ids(server().getWallpapersByCategory(0, 1).execute().body()), shownIds(grid));
    }

    @Test
    public void sectionHighlightListsTheSectionsCategoriesWhichOpenTheirGrid() throws Exception {
        ViewPager pager = homeGrid().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_pager_slide);
        // The middle highlight, item 1, is a section rather than a category; its intent carries id
        // 2 and opens SectionActivity.
        assertEquals(1, pager.getCurrentItem());
        tap(pager);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("id", 0));
        SectionActivity section = open(SectionActivity.class, intent);
        assertEquals("Scenery Collection", section.getSupportActionBar().getTitle());
        View root = section.getWindow().getDecorView();
        RecyclerView list = shownGrid(root, R.id.recycle_view_section_activity);
        List<String> titles = new ArrayList<>();
        for (Category c : server().getCategoriesBySection(2).execute().body()) {
            titles.add(c.getTitle());
        }
        // One row per category of section 2, with no ad rows among them.
        assertEquals(titles.size(), list.getAdapter().getItemCount());
        // Only the first two titles are checked, presumably because later rows may not be bound on
        // screen.
        assertTrue(Host.texts(list).containsAll(titles.subList(0, 2)));
        // The section list has no ad rows, so the category count is also the expected row count
        // after a retry.
        recoversWithRetry(root, list, R.id.swipe_refreshl_section_activity, titles.size());

        // The second category row opens CategoryActivity with that category's title.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_view_item_category).performClick();
        Intent category = shadowOf(section).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(titles.get(1), category.getStringExtra("title"));
    }

    @Test
    public void colorScreenIsTintedAndListsThatColour() throws Exception {
        // The intent is built by hand with id, title and colour, rather than reached from
        // MainActivity.
        Intent intent = new Intent(main, ColorActivity.class).putExtra("id", 5).putExtra("title", "Blue")
                .putExtra("color", "#1E88E5");
        ColorActivity color = open(ColorActivity.class, intent);
        View root = color.findViewById(R.id.relative_layout_color_activity);
        RecyclerView grid = shownGrid(root, R.id.recycle_view_color_activity);
        // The background expected is 80 percent of each channel, rounded. For #1E88E5 that is 30,
        // 136 and 229 becoming 24, 109 and 183.
        int darker = android.graphics.Color.rgb(Math.round(0x1E * 0.8f), Math.round(0x88 * 0.8f), Math.round(0xE5 * 0.8f));
        assertEquals(darker, ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(darker, color.getWindow().getStatusBarColor());
        View bar = color.findViewById(androidx.appcompat.R.id.action_bar_container);
        // Drawing the action bar into a bitmap is how the test reads its actual colour, since the
        // bar's own background is not inspected directly.
        Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        // The toolbar keeps the colour exactly as it was passed in, not darkened.
        assertEquals(0xFF1E88E5, drawn.getPixel(1, 1));
        assertEquals(ids(server().getWallpapersByColor(0, 5).execute().body()), shownIds(grid));
        assertEquals(View.VISIBLE, color.findViewById(R.id.adView).getVisibility());
        int firstPage = pagesOnScroll(root, grid);
        recoversWithRetry(root, grid, R.id.swipe_refreshl_color_activity, firstPage);
    }

    private SearchActivity search(String query) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query, which makes MainActivity start SearchActivity.
        searchView.setQuery(query, true);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The started intent must carry the typed text as its "query" extra.
        assertEquals(query, intent.getStringExtra("query"));
        return open(SearchActivity.class, intent);
    }

    @Test
    public void searchFromMainShowsTheMatchesAndPages() throws Exception {
        // The query "st" is used because it returns more than one page, which the paging check
        // needs.
        SearchActivity results = search("st");
        View root = results.findViewById(R.id.relative_layout_search_activity);
        RecyclerView grid = shownGrid(root, R.id.recycle_view_search_activity);
        assertEquals(ids(server().searchWallpapers(0, "st").execute().body()), shownIds(grid));
        assertEquals(View.VISIBLE, results.findViewById(R.id.adView).getVisibility());
        int firstPage = pagesOnScroll(root, grid);
        recoversWithRetry(root, grid, R.id.swipe_refreshl_search_activity, firstPage);
    }

    @Test
    public void searchWithoutMatchesShowsTheEmptyView() {
        // A query expected to match no wallpaper.
        SearchActivity results = search("zzz");
        View empty = results.findViewById(R.id.image_view_empty);
        Host.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // The grid is hidden while the empty view is shown.
        assertEquals(View.GONE, results.findViewById(R.id.recycle_view_search_activity).getVisibility());
    }
}
