/*
 * Shows a paged grid of wallpapers for one category whose id and title come from the intent
 * extras. onCreate sets up the banner, binds views, wires listeners, then loadCategory fetches the
 * first page; scrolling down to the last row calls loadMore for the next one. Refresh and try
 * again clear the shared items list, page counter and ad counter before loading again. When native
 * ads are on, both loaders append a placeholder item after every adInterval wallpapers, and the
 * grid's span lookup gives those positions a full row. The canLoadMore flag keeps scrolling from
 * starting a second loadMore while one is pending.
 */
package com.lanrafen.studio.anime.wallpaper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.lanrafen.studio.anime.wallpaper.model.Highlight;
import com.lanrafen.studio.anime.wallpaper.model.Wallpaper;
import com.lanrafen.studio.anime.wallpaper.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryActivity extends AppCompatActivity {

    private GridLayoutManager layoutManager;
    /**
     * page is the next page number to ask the server for; it starts at 0 and goes up by one only
     * after a non-empty page has been added.
     */
    private int page = 0, visibleItemCount, totalItemCount, firstVisibleItem, categoryId;
    /**
     * Lets the banner retry a failed load once for the life of this activity, since nothing sets
     * it back to true.
     */
    boolean adRetryPending = true;
    /**
     * source holds the "from" extra; when it is non-null, back and up open MainActivity instead of
     * returning to the previous screen.
     */
    private String title, source;
    private Button tryAgainButton;
    private Boolean hasData;
    private RelativeLayout contentLayout, loadMoreLayout;
    private LinearLayout errorLayout;
    private ImageView emptyView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Cleared just before each loadMore and set again on failure, on an unsuccessful response or
     * after a non-empty page; an empty page leaves it false, so paging stops until refresh or try
     * again resets it.
     */
    private boolean canLoadMore = true;
    /**
     * Shared by the adapter and both loaders; wallpapers and ad placeholders are appended in
     * display order, so an index here is a grid position.
     */
    private List<Wallpaper> items = new ArrayList<>();
    private List<Highlight> slides = new ArrayList<>();
    private WallpaperFeedAdapter adapter;
    /**
     * itemsSinceAd counts wallpapers added since the last ad slot and carries over between pages:
     * with adInterval 8, a first page of 5 and a second of 5 put the ad after the third item of
     * the second page. The default 8 is replaced from a resource when native ads are enabled.
     */
    private Integer itemsSinceAd = 0, adInterval = 8; // set the number of item between ads
    private AdView adView;
    private Boolean adsEnabled = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras, since getExtras returns null when none were set and this
        // call would then throw.
        categoryId = extras.getInt("id");
        title = extras.getString("title");
        source = extras.getString("from");
        extras.getString("image");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setTitle(title);// set category name to toolbar

        //setup admob banner
        setupBannerAd();

        // bind views
        bindViews();

        // set listeners
        setupListeners();


        // load category
        loadCategory();
    }

    /**
     * Must run after bindViews, because it uses recyclerView, swipeRefreshLayout, tryAgainButton
     * and adapter, which bindViews assigns.
     */
    private void setupListeners() {

        // Attach the listener to the RecyclerView.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls are checked, so scrolling up never triggers paging.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (canLoadMore) {
                        // The last row is on screen when the first visible position plus the
                        // visible children reaches the item count: first visible 10 with 8
                        // children and 18 items gives 18 >= 18, so the next page is requested.
                        if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {

                            canLoadMore = false; // block Load More till that one is finished
                            loadMore();
                        }

                    }
                }
            }
        });

        // swipe to refresh action
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // clear all cached data
                itemsSinceAd = 0;
                // Resets paging and ad spacing together so the reloaded list counts ad slots from
                // zero; notifyDataSetChanged right after clear keeps the grid from showing removed
                // items while the new request runs.
                page = 0;
                canLoadMore = true;
                slides.clear();
                items.clear();
                adapter.notifyDataSetChanged();
                loadCategory();

            }
        });

        // try again action
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // clear all cached data
                page = 0;
                // Same reset as swipe to refresh, used from the error layout's button.
                itemsSinceAd = 0;
                canLoadMore = true;
                slides.clear();
                items.clear();
                adapter.notifyDataSetChanged();
                loadCategory();
            }
        });

    }

    private void bindViews() {
        contentLayout = findViewById(R.id.relative_layout_category_activity);
        swipeRefreshLayout = findViewById(R.id.swipe_refreshl_category_activity);
        emptyView = findViewById(R.id.image_view_empty);

        // setup category recycler view
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view_category_activity);

        // load more layout
        loadMoreLayout = findViewById(R.id.relative_layout_load_more);


        // page error layout
        errorLayout = findViewById(R.id.linear_layout_page_error);
        tryAgainButton = findViewById(R.id.button_try_again);
        // layout manager
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // check if ads are enabled or not
        if (getResources().getString(R.string.AD_MOB_ADS_ENABLED_NATIVE).equals("true")) {
            // Native ads turn on only when the resource string is exactly "true"; the interval
            // then comes from another string resource, and a non-numeric value there makes
            // parseInt throw NumberFormatException.
            adsEnabled = true;
            adInterval = Integer.parseInt(getResources().getString(R.string.NATIVE_ADS_ITEM_BETWWEN_ADS));

        }
        AppPreferences appPreferences = new AppPreferences(getApplicationContext());
        String subscribeState = appPreferences.getString("SUBSCRIBED");
        // The SUBSCRIBED preference overrides the resource switch: a value of "TRUE" turns native
        // ads off for this screen.
        if (subscribeState.equals("TRUE")) {
            adsEnabled = false;
        }
        if (adsEnabled) {
            if (isTablet) { // tablet layout
                layoutManager = new GridLayoutManager(getApplicationContext(), 4, RecyclerView.VERTICAL, false);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // With adInterval 8, position 8 gives (8 + 1) % 9 == 0, so it takes all 4
                        // spans; every ninth position becomes a full-width row, which is where the
                        // loaders put the ad slot after each eighth wallpaper.
                        return ((position + 1) % (adInterval + 1) == 0 ? 4 : 1);
                    }
                });
            } else // small mobile layout
            {
                layoutManager = new GridLayoutManager(getApplicationContext(), 2, RecyclerView.VERTICAL, false);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return ((position + 1) % (adInterval + 1) == 0 ? 2 : 1);
                    }
                });
            }


        } else {

            if (isTablet) { // tablet layout
                layoutManager = new GridLayoutManager(getApplicationContext(), 4, RecyclerView.VERTICAL, false);
            } else // small mobile layout
            {
                layoutManager = new GridLayoutManager(getApplicationContext(), 2, RecyclerView.VERTICAL, false);
            }
        }
        // items is handed over here and later changed in place by the loaders, each change
        // followed by notifyDataSetChanged; null is passed as the second argument.
        adapter = new WallpaperFeedAdapter(items, null, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void loadMore() {
        // Shows the footer spinner, which each callback path hides again.
        loadMoreLayout.setVisibility(View.VISIBLE);
        // A refresh puts page back to 0, so an answer for an older page is then dropped.
        final int requestedPage = page;
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Uses the current page, which loadCategory or an earlier loadMore has already moved past
        // the last page added.
        Call<List<Wallpaper>> call = apiService.getWallpapersByCategory(page, categoryId);
        call.enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable throwable) {
                loadMoreLayout.setVisibility(View.GONE);
                canLoadMore = true;
            }

            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {

                // An unsuccessful response re-enables paging without advancing page, so the next
                // scroll to the end asks for the same page again.
                if (!response.isSuccessful()) {
                    canLoadMore = true;
                } else if (requestedPage == page) {
                    if (response.body().size() == 0) {
                        // no more data
                    } else {
                        for (int i = 0; i < response.body().size(); i++) {
                            items.add(response.body().get(i));
                            // add native ad
                            if (adsEnabled) {
                                itemsSinceAd++;
                                if (itemsSinceAd == adInterval) {
                                    itemsSinceAd = 0;
                                    Wallpaper adItem = new Wallpaper();
                                    // A Wallpaper with view type 5 and no other data stands in the
                                    // list for a native ad slot.
                                    adItem.setViewType(5);
                                    items.add(adItem);
                                }
                            }

                        }

                        adapter.notifyDataSetChanged();
                        // page advances only here and in loadCategory, each time after a page with
                        // at least one item has been added.
                        page++;
                        canLoadMore = true;


                    }
                }

                loadMoreLayout.setVisibility(View.GONE);

            }
        });
    }

    private void loadCategory() {
        // init visibility
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);


        errorLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<List<Wallpaper>> call = apiService.getWallpapersByCategory(page, categoryId);
        call.enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable throwable) {
                //hide recycler view
                recyclerView.setVisibility(View.GONE);
                //hide empty view
                emptyView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {

                ApiClient.checkResponse(CategoryActivity.this, response);
                if (response.isSuccessful()) {
                    // An empty first page shows the empty image and does not advance page, so a
                    // refresh asks for the same page.
                    if (response.body().size() == 0) {
                        // no data
                        //hide recycler view
                        recyclerView.setVisibility(View.GONE);
                        //show empty view
                        emptyView.setVisibility(View.VISIBLE);

                    } else {
                        for (int i = 0; i < response.body().size(); i++) {
                            items.add(response.body().get(i));

                            // add native ad
                            if (adsEnabled) {
                                itemsSinceAd++;
                                if (itemsSinceAd == adInterval) {
                                    itemsSinceAd = 0;
                                    Wallpaper adItem = new Wallpaper();
                                    adItem.setViewType(5);
                                    items.add(adItem);
                                }
                            }
                        }

                        adapter.notifyDataSetChanged();
                        page++;
                        hasData = true;

                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                    errorLayout.setVisibility(View.GONE);
                } else {
                    // on response failed
                    //hide recycler view
                    recyclerView.setVisibility(View.GONE);
                    //hide empty view
                    emptyView.setVisibility(View.GONE);

                    errorLayout.setVisibility(View.VISIBLE);
                }

                // The spinner is stopped on every response branch, as it is in onFailure.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setupBannerAd() {
        AppPreferences appPreferences = new AppPreferences(getApplicationContext());
        // The banner loads only when its resource switch is "true" and SUBSCRIBED is exactly
        // "FALSE"; otherwise adView stays null and the lifecycle methods skip it.
        if (getString(R.string.AD_MOB_ENABLED_BANNER).equals("true") && appPreferences.getString("SUBSCRIBED").equals("FALSE")) {
            final AdView bannerAd = findViewById(R.id.adView);
            adView = bannerAd;
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAd.loadAd(adRequest);
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Closing the ad requests a fresh one in the same view.
                    super.onAdClosed();
                    AdRequest adRequest = new AdRequest.Builder().build();
                    bannerAd.loadAd(adRequest);

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // retry once
                    if (adRetryPending) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        bannerAd.loadAd(adRequest);
                        adRetryPending = false;
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The banner view is made visible only after an ad has loaded.
                    bannerAd.setVisibility(View.VISIBLE);
                }
            });

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // With a "from" extra the up arrow starts MainActivity and finishes this screen rather
            // than returning to whatever was below it.
            if (source != null) {
                Intent i = new Intent(CategoryActivity.this, MainActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                finish();
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Same branch as the up arrow; without a source the default back runs and the slide
        // animation is applied to its exit.
        if (source != null) {
            Intent i = new Intent(CategoryActivity.this, MainActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            finish();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            // Resumed after super.onResume, while onPause and onDestroy handle the banner before
            // calling the superclass.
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
