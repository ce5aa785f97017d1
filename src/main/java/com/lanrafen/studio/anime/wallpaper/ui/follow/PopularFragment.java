/*
 * Shows a grid of wallpapers requested with the sort key "downloads", page by page, and can mix
 * full-width native ad rows into it. onCreateView runs setupViews, which decides whether ads are
 * shown and builds the grid and adapter over the shared items and slides lists. It then runs
 * setupListeners, which wires infinite scroll, pull-to-refresh and retry. loadPage fetches the
 * first page and switches between four full-screen states: spinner, grid, empty image and error
 * panel. loadMore appends later pages under a small footer; both methods append into items,
 * advance page and share adCounter, so ad spacing carries across pages.
 */
package com.lanrafen.studio.anime.wallpaper.ui.follow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class PopularFragment extends Fragment {

    private RecyclerView recyclerView;
    private RelativeLayout popularLayout, loadMoreLayout;
    private View rootView;
    private LinearLayout errorLayout;
    private Button retryButton;
    private ImageView emptyView;
    private SwipeRefreshLayout swipeRefresh;
    private GridLayoutManager layoutManager;
    private WallpaperFeedAdapter adapter;

    /**
     * Scratch values read from the layout manager on each downward scroll; only the scroll
     * listener uses them.
     */
    private int visibleItemCount,
            firstVisibleItem,
            totalItemCount;

    /**
     * Index of the next page to request: starts at 0, rises by one only after a page that brought
     * rows is appended, and goes back to 0 on refresh or retry.
     */
    private Integer page = 0;
    /**
     * Set once a first page brought rows. Refresh and retry never clear it, so after that the
     * visibility hook does not load on its own again.
     */
    private Boolean dataLoaded = Boolean.FALSE;

    /**
     * Gate for infinite scroll. It is cleared when a load-more starts and set again when that page
     * brought rows or failed. After an empty reply it stays false, so scrolling requests nothing
     * more until refresh or retry resets it.
     */
    private boolean canLoadMore = true;


    /**
     * Rows shown by the adapter, wallpapers and ad placeholders alike. The adapter holds this same
     * list, so every change here is followed by notifyDataSetChanged.
     */
    private List<Wallpaper> items = new ArrayList<>();

    /**
     * Handed to the adapter; this class only ever clears it.
     */
    private List<Highlight> slides = new ArrayList<>();

    /**
     * Wallpapers counted since the last ad placeholder, kept across pages: with adInterval 8, a
     * first page of 5 leaves it at 5, so the next ad follows the third row of the next page.
     */
    private Integer adCounter = 0;

    /**
     * Wallpapers between ads: 8 unless native ads are enabled by resource, in which case the value
     * is parsed from a string resource.
     */
    private Integer adInterval = 8;
    private Boolean adsEnabled = false;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // setupViews must bind the views and create the adapter and layoutManager before
        // setupListeners attaches handlers to them.
        rootView = layoutInflater.inflate(R.layout.fragment_popular, container, false);
        setupViews();
        setupListeners();
        return rootView;
    }


    private void setupListeners() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll can reach the end of the list, so other movement is
                // ignored.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (canLoadMore) {
                        // True once the last row is on screen: with the first visible at 10, 6
                        // rows showing and 16 in total, 10 + 6 >= 16 starts a load.
                        if ((firstVisibleItem + visibleItemCount >= totalItemCount)) {
                            // Cleared before the request, so further scroll events during the same
                            // fetch start no duplicate load.
                            canLoadMore = false;
                            loadMore();
                        }
                    }
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Resets paging, ad spacing and the scroll gate, then empties the lists and
                // notifies the adapter before loadPage, so old rows are gone when page 0 arrives.
                page = 0;
                adCounter = 0;
                canLoadMore = true;

                slides.clear();
                items.clear();
                adapter.notifyDataSetChanged();

                loadPage();
            }
        });

        // Does the same reset as pull-to-refresh, reached from the error panel that loadPage
        // shows.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                page = 0;
                adCounter = 0;
                canLoadMore = true;

                slides.clear();
                items.clear();
                adapter.notifyDataSetChanged();

                loadPage();
            }
        });

    }

    private void setupViews() {

        // Ads are on only when this resource reads exactly "true". The subscription check after it
        // can turn them off again, so it must stay second.
        if (getResources().getString(R.string.AD_MOB_ADS_ENABLED_NATIVE).equals("true")) {
            adsEnabled = Boolean.TRUE;
            adInterval = Integer.parseInt(getResources().getString(R.string.NATIVE_ADS_ITEM_BETWWEN_ADS));
        }

        AppPreferences mAppPreferences = new AppPreferences(getActivity().getApplicationContext());

        String isUserSubscribed = mAppPreferences.getString("SUBSCRIBED");
        if (isUserSubscribed.equals("TRUE")) {
            adsEnabled = Boolean.FALSE;
        }

        popularLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_popular_fragment);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refreshl_popular_fragment);
        emptyView = (ImageView) rootView.findViewById(R.id.image_view_empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view_popular_fragment);
        loadMoreLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_load_more);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_page_error);
        retryButton = (Button) rootView.findViewById(R.id.button_try_again);
        layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2, RecyclerView.VERTICAL, false);

        // Tablets get four columns, other devices two.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        if (adsEnabled) {
            // every (adInterval + 1)-th position is an ad and spans the whole row
            if (isTablet) {
                layoutManager = new GridLayoutManager(getActivity(), 4, RecyclerView.VERTICAL, false);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // With adInterval 8, positions 8, 17, 26 and so on take the whole row, the
                        // slots where the load loops put an ad after each eighth wallpaper in
                        // items.
                        boolean isAds = (position + 1) % (adInterval + 1) == 0;
                        return isAds ? 4 : 1;
                    }
                });
            } else {
                layoutManager = new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        boolean isAds = (position + 1) % (adInterval + 1) == 0;
                        return isAds ? 2 : 1;
                    }
                });
            }
        } else {
            // Without ads every cell spans one column, so no span lookup is set.
            if (isTablet) {
                layoutManager = new GridLayoutManager(getActivity(), 4, RecyclerView.VERTICAL, false);
            } else {
                layoutManager = new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false);
            }
        }

        adapter = new WallpaperFeedAdapter(items, slides, getActivity());

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void loadMore() {

        // Footer spinner for a later page; both callbacks hide it again.
        loadMoreLayout.setVisibility(View.VISIBLE);
        // A refresh puts page back to 0, so an answer for an older page is then dropped.
        final int requestedPage = page;

        ApiService client = ApiClient.getClient().create(ApiService.class);


        // The call runs asynchronously; page is advanced only inside the callback, after the rows
        // have been appended.
        Call<List<Wallpaper>> call = client.getSortedWallpapers("downloads", page);
        call.enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                // An empty reply leaves page unchanged and canLoadMore false; after an unsuccessful
                // one the next scroll asks for the same page again.
                if (!response.isSuccessful()) {
                    canLoadMore = true;
                } else if (requestedPage == page && response.body().size() != 0) {
                    // Appends each wallpaper. When ads are on, a placeholder follows every
                    // adInterval-th wallpaper, counted across pages by adCounter.
                    for (int i = 0; i < response.body().size(); i++) {
                        items.add(response.body().get(i));
                        if (adsEnabled) {
                            adCounter++;
                            if (adCounter == adInterval) {
                                adCounter = 0;
                                // view type 5 is a native ad slot
                                Wallpaper adItem = new Wallpaper();
                                adItem.setViewType(5);
                                items.add(adItem);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    page++;
                    canLoadMore = true;
                }
                // Hidden for every response, including a dropped stale or empty one.
                loadMoreLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                loadMoreLayout.setVisibility(View.GONE);
                canLoadMore = true;
            }

        });
    }

    private void loadPage() {

        // Hides the grid, empty image and error panel and shows the refresh spinner, so only the
        // spinner is visible until the callback picks one state.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(true);


        ApiService client = ApiClient.getClient().create(ApiService.class);
        Call<List<Wallpaper>> call = client.getSortedWallpapers("downloads", page);
        call.enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                // Every response, successful or not, goes to ApiClient.checkResponse before the
                // body is read.
                ApiClient.checkResponse(getActivity(), response);
                if (response.isSuccessful()) {
                    if (response.body().size() != 0) {
                        for (int i = 0; i < response.body().size(); i++) {
                            items.add(response.body().get(i));
                            // Here the counter advances for each wallpaper whether or not ads are
                            // on; only the insertion depends on adsEnabled.
                            adCounter++;
                            if (adsEnabled) {
                                if (adCounter == adInterval) {
                                    adCounter = 0;
                                    // view type 5 is a native ad slot
                                    Wallpaper adItem = new Wallpaper();
                                    adItem.setViewType(5);
                                    items.add(adItem);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        page++;
                        dataLoaded = Boolean.TRUE;
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        // A successful but empty first page shows the empty image and leaves
                        // dataLoaded false and page at 0.
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    errorLayout.setVisibility(View.GONE);
                } else {
                    // An unsuccessful status shows the error panel with its retry button.
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
                // The spinner stops on both branches, which lets setUserVisibleHint start another
                // load later.
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                // A network failure or an error while handling the response shows the same error
                // panel as an unsuccessful status.
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads the first page the first time the tab becomes visible, and again on later visits
        // while dataLoaded is still false and no load is running.
        if (isVisibleToUser && !dataLoaded && !swipeRefresh.isRefreshing()) {
            loadPage();
        }
    }
}
