/*
 * Drives MainActivity's home grid under Robolectric against apiserver.ApiServer. It checks the
 * first page's row layout, paging on scroll, that a page answer arriving after a refresh is
 * dropped, the error and empty states, and the view type Gson gives parsed items. Each test starts
 * from openHome, which boots the server and waits until the grid shows. restoreServer then puts
 * the server back on its default data, because two tests stop it or point it at an empty data
 * file. pullToRefresh fires the refresh callback directly, with no touch gesture.
 */
package com.lanrafen.studio.anime.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.lanrafen.studio.anime.wallpaper.api.ApiClient;
import com.lanrafen.studio.anime.wallpaper.api.ApiService;
import com.lanrafen.studio.anime.wallpaper.model.Category;
import com.lanrafen.studio.anime.wallpaper.model.Wallpaper;
import com.lanrafen.studio.anime.wallpaper.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    private MainActivity main;
    /**
     * The home fragment's grid; the tests read its adapter's view types and item count rather than
     * the bound views.
     */
    private RecyclerView grid;

    @Before
    public void openHome() {
        Host.boot();
        // setup() takes the activity through create, start and resume, and the first page loads in
        // the background. The wait runs the main looper until the grid becomes visible, which the
        // tests treat as the first load having been handled.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = main.findViewById(R.id.recycle_view_home_fragment);
        Host.waitFor(() -> grid.getVisibility() == View.VISIBLE);
    }

    @After
    public void restoreServer() {
        // Clearing the property before the restart brings the server back on its default data
        // after emptyServerShowsEmptyImage; the restart also revives it after
        // serverDownShowsErrorAndRetryReloads stopped it.
        System.clearProperty("api.data");
        apiserver.ApiServer.stop();
        apiserver.ApiServer.start();
    }

    private void pullToRefresh() {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refreshl_home_fragment);
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling onRefresh
        // on it runs the screen's refresh path the way a swipe would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    @Test
    public void homeShowsSliderCategoriesNewestWallpapersAndAdRowsThenPagesOnScroll() throws Exception {
        RecyclerView.Adapter<?> adapter = grid.getAdapter();
        // Fetches the same newest-first first page (sort key "created", page 0) straight from the
        // API, so the expected count follows whatever data the server holds.
        List<Wallpaper> newest = ApiClient.getClient().create(ApiService.class)
                .getSortedWallpapers("created", 0).execute().body();
        // Positions 0 and 1 are the two full-width rows the test name calls the slider and the
        // categories.
        assertEquals(2, adapter.getItemViewType(0));
        assertEquals(4, adapter.getItemViewType(1));
        // eight wallpapers, then a native ad row, then the rest of the first page
        for (int i = 2; i < 10; i++) {
            assertEquals(1, adapter.getItemViewType(i));
        }
        // The first ad row sits at 10: two header rows plus eight wallpapers at positions 2 to 9
        // fill positions 0 to 9.
        assertEquals(5, adapter.getItemViewType(10));
        // The first page has three rows besides its wallpapers: the two header rows and the one ad
        // row.
        assertEquals(newest.size() + 3, adapter.getItemCount());
        // every full-width item spans the row, every wallpaper one column
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Expected span is 1 for a wallpaper tile (type 1) and 2 for every other row.
            assertEquals("position " + i, adapter.getItemViewType(i) == 1 ? 1 : 2, spans.getSpanSize(i));
        }

        int before = adapter.getItemCount();
        // Scrolling far past the end reaches the last row and makes the screen ask for the next
        // page; the wait runs the looper until its answer grows the list.
        grid.scrollBy(0, 100000);
        Host.waitFor(() -> adapter.getItemCount() > before);
        // The second ad row lands at 19: after the ad at 10, positions 11 to 18 hold the next
        // eight wallpapers, so the eight-tile spacing carries across the page boundary.
        assertEquals(5, adapter.getItemViewType(19));
    }

    @Test
    public void aNextPageAnsweredAfterARefreshIsLeftOut() throws Exception {
        RecyclerView.Adapter<?> adapter = grid.getAdapter();
        // The list must be back to exactly this size once the refresh has settled.
        int firstPage = adapter.getItemCount();
        grid.scrollBy(0, 100000);
        // Checked before any looper run: the load-more indicator is up, so the next-page request
        // has gone out.
        assertEquals(View.VISIBLE, main.findViewById(R.id.relative_layout_load_more).getVisibility());
        // the next page's answer waits on the main looper while the user pulls to refresh
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        // With Host.boot making Retrofit hand results to the main looper, an empty OkHttp running
        // queue means the page answer has arrived. Nothing idles the looper here, so its callback
        // stays queued.
        while (calls.runningCallsCount() > 0) {
            Thread.sleep(10);
        }
        // onRefresh runs now, ahead of the queued page callback, so that callback is handled only
        // after the refresh has begun.
        pullToRefresh();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refreshl_home_fragment);
        Host.waitFor(() -> !swipe.isRefreshing() && grid.getVisibility() == View.VISIBLE);
        // Same count as the first page, and the header row is back at position 0: the late page
        // answer added nothing to the refreshed list.
        assertEquals(firstPage, adapter.getItemCount());
        assertEquals(2, adapter.getItemViewType(0));
    }

    @Test
    public void serverDownShowsErrorAndRetryReloads() {
        // With the server stopped, the refresh request fails.
        apiserver.ApiServer.stop();
        pullToRefresh();
        View error = main.findViewById(R.id.linear_layout_page_error);
        Host.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // The error layout replaces the grid instead of showing over it.
        assertEquals(View.GONE, grid.getVisibility());

        apiserver.ApiServer.start();
        // Retry reloads with the server back up; more than ten items means rows past the two
        // headers and the first eight tiles came back.
        main.findViewById(R.id.button_try_again).performClick();
        Host.waitFor(() -> grid.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(grid.getAdapter().getItemCount() > 10);
    }

    @Test
    public void emptyServerShowsEmptyImage() throws Exception {
        File empty = File.createTempFile("empty", ".json");
        // Every collection the server serves is present but empty, so the home request returns no
        // wallpapers.
        Files.writeString(empty.toPath(), "{\"users\":[],\"follows\":[],\"sections\":[],\"categories\":[],\"colors\":[],\"wallpapers\":[],\"comments\":[],\"highlights\":[]}");
        // The stop and start that follow make the server begin again with this file.
        System.setProperty("api.data", empty.getPath());
        apiserver.ApiServer.stop();
        apiserver.ApiServer.start();
        pullToRefresh();
        View image = main.findViewById(R.id.image_view_empty);
        Host.waitFor(() -> image.getVisibility() == View.VISIBLE);
        // An empty answer hides the grid and shows the empty image in its place.
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void parsedItemsDefaultToTheWallpaperViewType() {
        // A JSON object with no view-type field parses to type 1 for both models, so a parsed item
        // starts out with the single-column wallpaper type.
        assertEquals(1, new Gson().fromJson("{\"id\":3}", Wallpaper.class).getViewType());
        assertEquals(1, new Gson().fromJson("{\"id\":3}", Category.class).getViewType());
    }
}
