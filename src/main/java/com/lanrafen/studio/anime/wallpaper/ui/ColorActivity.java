/*
 * Shows a grid of wallpapers for one color, passed in the launching intent, and loads them page by
 * page from the API. It also tints the action bar, status bar and background with that color.
 * onCreate reads the extras, then sets up the banner, the views and the listeners before the first
 * request, because the listeners and loaders use those views. The first load, the scroll listener
 * and the refresh and retry handlers all share page, hasMore, nativeAdCounter and the items list
 * that the adapter draws from. When native ads are on, a placeholder item follows each run of
 * nativeAdInterval wallpapers, and the grid's span lookup gives each such position a whole row.
 */
package com.lanrafen.studio.anime.wallpaper.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import com.lanrafen.studio.anime.wallpaper.util.AppPreferences;
import com.lanrafen.studio.anime.wallpaper.model.Highlight;
import com.lanrafen.studio.anime.wallpaper.model.Wallpaper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ColorActivity extends AppCompatActivity {

    private String title;
    /**
     * Hex string handed to Color.parseColor; setupViews swaps a white color for light grey before
     * it is used.
     */
    private String colorHex;
    private int colorId;
    private AdView adView;
    private RelativeLayout rootLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button tryAgainButton;
    private GridLayoutManager layoutManager;
    private LinearLayout errorLayout;
    /**
     * Scratch values filled on each downward scroll to tell whether the last item is on screen.
     */
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    private ImageView emptyImageView;
    private RecyclerView recyclerView;
    private RelativeLayout loadMoreLayout;
    private Boolean loaded;
    /**
     * Cleared after the first failed banner load, so a failure triggers at most one retry.
     */
    boolean bannerRetryAllowed = true;
    /**
     * Zero-based number of the next page to request; it goes up by one after each non-empty page
     * is added.
     */
    private Integer page = 0;
    /**
     * Gates the scroll listener: while false, reaching the bottom of the grid starts no request.
     */
    private boolean hasMore = true;
    private WallpaperFeedAdapter adapter;
    private List<Wallpaper> items = new ArrayList<>();
    private List<Highlight> slides = new ArrayList<>();
    /**
     * Counts wallpapers added since the last ad placeholder. It carries across pages, so with
     * interval 8, a page of 5 then a page of 5 puts the ad after the third item of the second
     * page.
     */
    private Integer nativeAdCounter = 0;
    /**
     * Wallpapers between ad placeholders; used only when native ads are on, and then read from a
     * string resource.
     */
    private Integer nativeAdInterval = 8;
    private Boolean nativeAdsEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color);
        Bundle extras = getIntent().getExtras();
        // The extras must hold "id", "title" and "color"; setupViews reads title and color as
        // strings.
        colorId = extras.getInt("id");
        title = extras.getString("title");
        colorHex = extras.getString("color");
        setupBannerAd();
        setupViews();
        setupListeners();
        loadFirstPage();
    }

    private void setupListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    // Example: with 20 items, first visible position 14 and 6 children on screen,
                    // 14 + 6 >= 20, so the next page is requested.
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (hasMore) {
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            // Cleared before the request so later scroll events cannot start a
                            // second load of the same page. It is set true again by a non-empty
                            // or a failed page. After an empty page, paging stops until a refresh
                            // or retry.
                            hasMore = false;
                            loadNextPage();
                        }
                    }
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging and the ad counter so placeholders line up with the span lookup
                // again from position 0, then reloads page 0 into the emptied list.
                page = 0;
                nativeAdCounter = 0;
                hasMore = true;
                slides.clear();
                items.clear();
                adapter.notifyDataSetChanged();
                loadFirstPage();
            }
        });
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as pull-to-refresh, started from the error layout's button.
                page = 0;
                nativeAdCounter = 0;
                hasMore = true;
                slides.clear();
                items.clear();
                adapter.notifyDataSetChanged();
                loadFirstPage();
            }
        });
    }

    private void setupViews() {
        // Native ads need the resource flag "true"; a SUBSCRIBED preference of "TRUE" turns them
        // off again below.
        if (getResources().getString(R.string.AD_MOB_ADS_ENABLED_NATIVE).equals("true")) {
            nativeAdsEnabled = true;
            nativeAdInterval = Integer.parseInt(getResources().getString(R.string.NATIVE_ADS_ITEM_BETWWEN_ADS));
        }
        AppPreferences appPref = new AppPreferences(getApplicationContext());
        if (appPref.getString("SUBSCRIBED").equals("TRUE")) {
            nativeAdsEnabled = false;
        }
        // A white toolbar would hide its contents, so use light grey instead
        if (title.toLowerCase().equals("white") || colorHex.toLowerCase().equals("#ffffff")) {
            colorHex = "#DDDDDD";
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(colorHex)));
        // Status bar and background use the color darkened to 80%
        int alpha = Color.alpha(Color.parseColor(colorHex));
        int red = Color.red(Color.parseColor(colorHex));
        int green = Color.green(Color.parseColor(colorHex));
        int blue = Color.blue(Color.parseColor(colorHex));
        // Each channel is scaled by 0.8 and rounded, e.g. #DDDDDD has channels of 221, giving
        // 176.8, which rounds to 177, or #B1B1B1; alpha is kept.
        red = Math.round(red * 0.8f);
        green = Math.round(green * 0.8f);
        blue = Math.round(blue * 0.8f);
        int darker = Color.argb(alpha, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));
        // Setting the status bar color needs API 21 or later; on older devices only the action bar
        // and background are tinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(darker);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setTitle(title);
        rootLayout = findViewById(R.id.relative_layout_color_activity);
        swipeRefreshLayout = findViewById(R.id.swipe_refreshl_color_activity);
        emptyImageView = findViewById(R.id.image_view_empty);
        recyclerView = findViewById(R.id.recycle_view_color_activity);
        loadMoreLayout = findViewById(R.id.relative_layout_load_more);
        errorLayout = findViewById(R.id.linear_layout_page_error);
        tryAgainButton = findViewById(R.id.button_try_again);
        layoutManager = new GridLayoutManager(getApplicationContext(), 2, RecyclerView.VERTICAL, false);
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // Tablets get four columns and phones two. Without native ads every item spans one column.
        if (nativeAdsEnabled) {
            // Every (interval + 1)-th position is a native ad spanning the full row
            if (isTablet) {
                layoutManager = new GridLayoutManager(getApplicationContext(), 4, RecyclerView.VERTICAL, false);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // With interval 8, positions 8, 17, 26 and so on satisfy (position + 1) %
                        // 9 == 0, which matches where the loaders insert placeholders.
                        return ((position + 1) % (nativeAdInterval + 1)) == 0 ? 4 : 1;
                    }
                });
            }
            else {
                layoutManager = new GridLayoutManager(getApplicationContext(), 2, RecyclerView.VERTICAL, false);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return ((position + 1) % (nativeAdInterval + 1)) == 0 ? 2 : 1;
                    }
                });
            }
        }
        else {
            if (isTablet) {
                layoutManager = new GridLayoutManager(getApplicationContext(), 4, RecyclerView.VERTICAL, false);
            }
            else {
                layoutManager = new GridLayoutManager(getApplicationContext(), 2, RecyclerView.VERTICAL, false);
            }
        }
        // The adapter holds the same items list that the loaders and reset handlers change, so
        // each change is followed by notifyDataSetChanged.
        adapter = new WallpaperFeedAdapter(items, null, ColorActivity.this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        rootLayout.setBackgroundColor(darker);
    }

    private void loadNextPage() {
        // Shows the footer spinner; each outcome of the request hides it again.
        loadMoreLayout.setVisibility(View.VISIBLE);
        // A refresh puts page back to 0, so an answer for an older page is then dropped.
        final int requestedPage = page;
        ApiClient
                .getClient()
                .create(ApiService.class)
                .getWallpapersByColor(page, colorId)
                .enqueue(new Callback<List<Wallpaper>>() {
                    @Override
                    public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                        loadMoreLayout.setVisibility(View.GONE);
                        // A failed request keeps the page number unchanged, so the next scroll to
                        // the bottom asks for the same page.
                        hasMore = true;
                    }

                    @Override
                    public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                        // When the response is unsuccessful, paging is allowed again but no items
                        // are added and the page number stays the same.
                        if (!response.isSuccessful()) {
                            hasMore = true;
                        } else if (requestedPage == page && response.body().size() != 0) {
                            for (int i = 0; i < response.body().size(); i++) {
                                items.add(response.body().get(i));
                                // Adds placeholders with view type 5, which the adapter renders as
                                // native ads, using the same counting as loadFirstPage.
                                if (nativeAdsEnabled) {
                                    nativeAdCounter++;
                                    if (nativeAdCounter == nativeAdInterval) {
                                        nativeAdCounter = 0;
                                        // Placeholder item rendered as a native ad
                                        Wallpaper wallpaper = new Wallpaper();
                                        wallpaper.setViewType(5);
                                        items.add(wallpaper);
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                            page++;
                            hasMore = true;
                        }
                        loadMoreLayout.setVisibility(View.GONE);
                    }
                });
    }

    private void loadFirstPage() {
        // Hides the grid, empty image and error layout, and shows the refresh spinner until the
        // response arrives.
        recyclerView.setVisibility(View.GONE);
        emptyImageView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);
        ApiClient
                .getClient()
                .create(ApiService.class)
                .getWallpapersByColor(page, colorId)
                .enqueue(new Callback<List<Wallpaper>>() {
                    @Override
                    public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                        recyclerView.setVisibility(View.GONE);
                        emptyImageView.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                        // Every response goes to ApiClient.checkResponse before its success is
                        // checked.
                        ApiClient.checkResponse(ColorActivity.this, response);
                        if (response.isSuccessful()) {
                            // A successful page 0 shows the grid when it has items and the empty
                            // image when it has none; page stays at 0 when it is empty.
                            if (response.body().size() != 0) {
                                for (int i = 0; i < response.body().size(); i++) {
                                    items.add(response.body().get(i));
                                    if (nativeAdsEnabled) {
                                        nativeAdCounter++;
                                        if(nativeAdCounter == nativeAdInterval) {
                                            nativeAdCounter = 0;
                                            // Placeholder item rendered as a native ad
                                            Wallpaper wallpaper = new Wallpaper();
                                            wallpaper.setViewType(5);
                                            items.add(wallpaper);
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                page++;
                                loaded = true;
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyImageView.setVisibility(View.GONE);
                            }
                            else {
                                recyclerView.setVisibility(View.GONE);
                                emptyImageView.setVisibility(View.VISIBLE);
                            }
                            errorLayout.setVisibility(View.GONE);
                        }
                        else {
                            // An unsuccessful response or a failure shows the error layout, whose
                            // try-again button resets the state and calls this method again.
                            recyclerView.setVisibility(View.GONE);
                            emptyImageView.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void setupBannerAd() {
        final AppPreferences appPref = new AppPreferences(getApplicationContext());
        // The banner loads only when the resource flag is "true" and the SUBSCRIBED preference is
        // exactly "FALSE"; otherwise adView stays null, which the lifecycle methods check.
        if (getString(R.string.AD_MOB_ENABLED_BANNER).equals("true") && appPref.getString("SUBSCRIBED").equals("FALSE")) {
            adView = (AdView) findViewById(R.id.adView);
            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Requests a new banner after the ad is closed.
                    adView.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Retry loading the banner only once
                    if (bannerRetryAllowed) {
                        adView.loadAd(new AdRequest.Builder().build());
                        bannerRetryAllowed = false;
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The banner is made visible only once an ad has loaded.
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow acts like the back button, with the same slide animation.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide animation when the activity finishes.
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    public void onDestroy() {
        // Frees the banner's resources before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // The banner is paused while the activity is in the background and resumed after
            // super.onResume in onResume.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
