/*
 * Shows wallpaper search results for the query passed in the "query" extra as a paged grid, with
 * an optional banner ad and optional native-ad placeholders mixed into the list. onCreate sets up
 * the banner, then the views, then the listeners, and last calls loadFirstPage, which fetches page
 * 0 into the items list that the adapter displays. Scrolling near the end calls loadMore for the
 * next page. Swipe-to-refresh and the retry button reset the paging state and start over from
 * loadFirstPage. The page, adCounter and canLoadMore fields are shared by all these paths and are
 * reset together.
 */
package com.lanrafen.studio.anime.wallpaper.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.adapter.WallpaperFeedAdapter;
import com.lanrafen.studio.anime.wallpaper.api.ApiClient;
import com.lanrafen.studio.anime.wallpaper.api.ApiService;
import com.lanrafen.studio.anime.wallpaper.util.AppPreferences;
import com.lanrafen.studio.anime.wallpaper.model.Highlight;
import com.lanrafen.studio.anime.wallpaper.model.Wallpaper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends AppCompatActivity {

    private RelativeLayout
            searchLayout,
            loadMoreLayout;

    private SwipeRefreshLayout swipeRefreshLayout;

    private LinearLayout
            emptyView,
            errorLayout;

    private GridLayoutManager layoutManager;

    private RecyclerView recyclerView;
    private Button retryButton;

    private WallpaperFeedAdapter wallpaperAdapter;

    private AdView adView;

    /**
     * Set once from the intent extras and sent unchanged with every page request; it is also the
     * action bar title.
     */
    private String searchQuery;

    private List<Wallpaper> items = new ArrayList<>();
    private List<Highlight> slides = new ArrayList<>();

    private Boolean hasLoadedResults;
    /**
     * Index of the next page to request: it starts at 0, goes up by one only after a non-empty
     * page is added, and refresh or retry put it back to 0.
     */
    private Integer page = 0;

    private int
            visibleItemCount,
            totalItemCount,
            firstVisibleItem;

    /**
     * Guards against overlapping loadMore calls; cleared before a request and set again after a
     * non-empty or failed page.
     */
    private boolean canLoadMore = true;

    /**
     * Lets a failed banner load be retried only once for the life of this activity, since nothing
     * sets it back to true.
     */
    boolean bannerRetryAllowed = true;

    /**
     * adCounter counts real wallpapers added since the last ad placeholder and carries over from
     * page to page; adInterval is how many real items come between placeholders, 8 unless the
     * native-ad resource sets another value.
     */
    private Integer
            adCounter = 0,
            adInterval = 8;

    /**
     * Decided in initViews from the native-ad resource flag and the subscription preference; the
     * span lookup and both page handlers read it.
     */
    private Boolean adsEnabled = Boolean.FALSE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Bundle bundle = getIntent().getExtras();

        searchQuery = bundle.getString("query");

        if( getSupportActionBar() != null ) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        getSupportActionBar().setTitle(searchQuery);

        setupBannerAd();
        initViews();
        setupListeners();
        loadFirstPage();

    }

    private void setupBannerAd() {

        AppPreferences appPreferences = new AppPreferences(getApplicationContext());

        // A banner is requested only when the resource flag is "true" and the stored subscription
        // value is exactly "FALSE"; otherwise adView stays null, which is why the lifecycle
        // methods check it.
        if( getString(R.string.AD_MOB_ENABLED_BANNER).equals("true") && appPreferences.getString("SUBSCRIBED").equals("FALSE") ) {

            final AdView bannerView = (AdView) findViewById(R.id.adView);
            adView = bannerView;

            AdRequest adRequest = new AdRequest.Builder().build();
            bannerView.loadAd(adRequest);

            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Requests a fresh banner after an ad is closed, so the slot keeps serving
                    // ads.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    bannerView.loadAd(adRequest);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Only the first failure triggers a reload; later failures leave the banner as
                    // it is.
                    if( bannerRetryAllowed ) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        bannerView.loadAd(adRequest);
                        bannerRetryAllowed = false;
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The banner view is made visible only once an ad has actually loaded.
                    bannerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void initViews() {

        if( getResources().getString(R.string.AD_MOB_ADS_ENABLED_NATIVE).equals("true") ) {
            adsEnabled = true;
            // The resource string must parse as an integer, or parseInt throws while the activity
            // is being created.
            adInterval = Integer.parseInt(getResources().getString(R.string.NATIVE_ADS_ITEM_BETWWEN_ADS));
        }

        // This check runs after the resource check, so a subscribed user gets no native ads even
        // when the resource enables them.
        if( new AppPreferences(getApplicationContext()).getString("SUBSCRIBED").equals("TRUE") )
            adsEnabled = false;

        searchLayout = (RelativeLayout) findViewById(R.id.relative_layout_search_activity);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refreshl_search_activity);
        emptyView = (LinearLayout) findViewById(R.id.image_view_empty);

        recyclerView = (RecyclerView) findViewById(R.id.recycle_view_search_activity);
        loadMoreLayout = (RelativeLayout) findViewById(R.id.relative_layout_load_more);

        errorLayout = (LinearLayout) findViewById(R.id.linear_layout_page_error);
        retryButton = (Button) findViewById(R.id.button_try_again);

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        if( adsEnabled ) {

            // every (adInterval + 1)th item is a native ad that spans the whole row
            if( isTablet ) {

                // Tablets use four columns and phones two, and a placeholder spans all of them;
                // with adInterval 8, position 8 gives (8 + 1) % 9 == 0 and takes the full row, and
                // the next such position is 17.
                layoutManager = new GridLayoutManager(getApplicationContext(), 4, GridLayoutManager.VERTICAL, false);

                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return ((position + 1) % (adInterval + 1) == 0 ? 4 : 1);
                    }
                });

            } else {

                layoutManager = new GridLayoutManager(getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);

                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return ((position + 1) % (adInterval + 1) == 0 ? 2 : 1);
                    }
                });
            }

        } else {

            if( isTablet ) {
                layoutManager = new GridLayoutManager(getApplicationContext(), 4, GridLayoutManager.VERTICAL, false);
            } else {
                layoutManager = new GridLayoutManager(getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);
            }
        }

        // The adapter holds the same items list this activity appends to, so each change needs a
        // notify call before the grid updates.
        wallpaperAdapter = new WallpaperFeedAdapter(items, null, this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(wallpaperAdapter);
        recyclerView.setLayoutManager(layoutManager);

    }

    private void setupListeners() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked, so scrolling up never starts a page load.
                if (dy > 0) {

                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (canLoadMore) {

                        // Loads when the visible count plus the first visible position reaches the
                        // item count; with 20 items, 14 shown from position 6 it triggers.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            canLoadMore = false; // set loading variable to stop loading more at the same time

                            loadMore();
                        }
                    }
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Paging state is reset before the list is cleared and redrawn, so loadFirstPage
                // asks for page 0 and the ad spacing starts again on an empty grid.
                adCounter = 0;
                page = 0;

                canLoadMore = true;

                slides.clear();
                items.clear();

                wallpaperAdapter.notifyDataSetChanged();

                loadFirstPage();

            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same reset as swipe-to-refresh; loadFirstPage then hides the error layout again.
                adCounter = 0;
                page = 0;

                canLoadMore = true;

                slides.clear();
                items.clear();

                wallpaperAdapter.notifyDataSetChanged();

                loadFirstPage();
            }
        });
    }

    private void loadMore() {

        // The footer spinner stays on until either callback hides it.
        loadMoreLayout.setVisibility(View.VISIBLE);
        // A refresh puts page back to 0, so an answer for an older page is then dropped.
        final int requestedPage = page;

        ApiService service = ApiClient.getClient().create(ApiService.class);
        service.searchWallpapers(
                page,
                searchQuery
        ).enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                // A network failure turns paging back on, so the next downward scroll asks for the
                // same page again.
                loadMoreLayout.setVisibility(View.GONE);
                canLoadMore = true;
            }

            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {

                // An empty page leaves canLoadMore false, so paging stops until a refresh or
                // retry; a failed page is asked for again on the next scroll.
                if( !response.isSuccessful() ) {
                    canLoadMore = true;
                } else if( requestedPage == page && response.body().size() != 0 ) {

                    // Each real wallpaper is added, and after every adInterval of them an empty
                    // Wallpaper with view type 5 follows as the ad placeholder. With adInterval 8
                    // and adCounter 0, a 20-item page gets placeholders after items 8 and 16 and
                    // leaves adCounter at 4, so the fourth item of the next page brings the next
                    // one.
                    for (int i = 0; i < response.body().size(); i++) {

                        items.add(response.body().get(i));

                        if( adsEnabled ) {

                            adCounter++;

                            if( adCounter == adInterval ) {
                                adCounter = 0;

                                final Wallpaper wallpaper = new Wallpaper();
                                wallpaper.setViewType(5);

                                items.add(wallpaper);
                            }
                        }
                    }

                    wallpaperAdapter.notifyDataSetChanged();
                    // The page number advances only after the items are in, so the next scroll
                    // asks for the following page.
                    page++;

                    canLoadMore = true;
                }

                loadMoreLayout.setVisibility(View.GONE);

            }
        });
    }

    private void loadFirstPage() {

        // Everything is hidden and the refresh spinner is shown while the first page loads.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);

        ApiService service = ApiClient.getClient().create(ApiService.class);
        service.searchWallpapers(
                page,
                searchQuery
        ).enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t) {

                // A network failure shows only the error layout with its retry button.
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {

                ApiClient.checkResponse(SearchActivity.this,response);

                if( response.isSuccessful() ) {

                    if (response.body().size() != 0) {

                        // Same placeholder insertion as loadMore, so the first page and later
                        // pages share one adCounter sequence.
                        for (int i = 0; i < response.body().size(); i++) {

                            items.add(response.body().get(i));

                            if( adsEnabled ) {

                                adCounter++;

                                if( adCounter == adInterval ) {
                                    adCounter = 0;

                                    final Wallpaper wallpaper = new Wallpaper();
                                    wallpaper.setViewType(5);

                                    items.add(wallpaper);
                                }
                            }
                        }

                        wallpaperAdapter.notifyDataSetChanged();
                        page++;

                        hasLoadedResults = true;

                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);

                    } else {
                        // A successful but empty first page shows the empty view instead of the
                        // grid, and page stays 0.
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    errorLayout.setVisibility(View.GONE);

                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }

                // The spinner is stopped in every response case.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up in the action bar acts like Back, with the same slide animation as
                // onBackPressed.
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    public void onResume() {
        super.onResume();
        // adView is null whenever setupBannerAd skipped the banner, so each lifecycle call checks
        // it first.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
