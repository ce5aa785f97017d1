/*
 * Shows a grid of wallpapers fetched page by page through getRandomWallpapers, and can mix
 * full-width native ad rows into it. onCreateView calls setupViews, which settles whether ads
 * appear and builds the grid and adapter over the shared items and slides lists. It then calls
 * setupListeners, which attaches infinite scroll, pull-to-refresh and retry. loadPage loads the
 * first page and switches between spinner, grid, empty image and error panel. loadMore appends
 * further pages under a footer; both methods append into items, advance page and share adCounter,
 * so ads stay evenly spaced across pages.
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

public class RandomFragment extends Fragment {

    private RecyclerView recyclerView;
    private RelativeLayout randomLayout, loadMoreLayout;
    private View rootView;
    private LinearLayout errorLayout;
    private Button retryButton;
    private ImageView emptyView;
    private SwipeRefreshLayout swipeRefresh;
    private GridLayoutManager layoutManager;
    private WallpaperFeedAdapter adapter;

    /**
     * Next page index to request: 0 at start and after refresh or retry, incremented only when a
     * page with rows has been appended.
     */
    private Integer page = 0;
    /**
     * Turns true after the first page brought rows and is never reset here, so later tab visits do
     * not refetch.
     */
    private Boolean dataLoaded = Boolean.FALSE;

    /**
     * Cleared as soon as a load-more starts and restored when that page added rows or failed. An
     * empty reply leaves it false, so no further page is requested by scrolling until refresh or
     * retry.
     */
    private boolean canLoadMore = true;
    /**
     * The adapter's own list of wallpapers and ad placeholders; any change must be followed by
     * notifyDataSetChanged.
     */
    private List<Wallpaper> items = new ArrayList<>();

    /**
     * Passed to the adapter and only cleared by this class.
     */
    private List<Highlight> slides = new ArrayList<>();

    /**
     * Wallpapers since the last ad, not reset per page: with adInterval 4, a first page of 10 gets
     * ads after rows 4 and 8 and leaves it at 2, so the next ad follows the second row of the next
     * page.
     */
    private Integer adCounter = 0;

    /**
     * Wallpapers per ad; 8 by default, replaced by the parsed resource value when native ads are
     * enabled.
     */
    private Integer adInterval = 8;
    private Boolean adsEnabled = false;

    /**
     * Scroll-listener scratch values taken from the layout manager.
     */
    private int visibleItemCount,
            firstVisibleItem,
            totalItemCount;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views, adapter and layoutManager must exist before listeners are
        // attached to them.
        rootView = layoutInflater.inflate(R.layout.fragment_random, container, false);
        setupViews();
        setupListeners();
        return rootView;
    }


    private void setupListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward and sideways scrolls cannot reach the list end, so only positive dy is
                // checked.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (canLoadMore) {
                        // Fires when the last row is visible: first visible 20, 8 on screen, 28 in
                        // total gives 20 + 8 >= 28.
                        if ((firstVisibleItem + visibleItemCount >= totalItemCount)) {
                            // Cleared before the fetch so repeated scroll events during it start
                            // no second request.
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

                // Resets page, scroll gate and ad spacing, then clears the lists and notifies the
                // adapter so loadPage starts from an empty grid.
                page = 0;
                canLoadMore = true;
                adCounter = 0;

                slides.clear();
                items.clear();
                adapter.notifyDataSetChanged();

                loadPage();
            }
        });

        // Same reset as pull-to-refresh, triggered from the error panel loadPage shows on failure.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                page = 0;
                canLoadMore = true;
                adCounter = 0;

                slides.clear();
                items.clear();
                adapter.notifyDataSetChanged();

                loadPage();
            }
        });

    }

    private void setupViews() {

        // Ads need this resource to read exactly "true"; a stored SUBSCRIBED value of "TRUE" then
        // switches them off, so that check must come after.
        if (getResources().getString(R.string.AD_MOB_ADS_ENABLED_NATIVE).equals("true")) {
            adsEnabled = Boolean.TRUE;
            adInterval = Integer.parseInt(getResources().getString(R.string.NATIVE_ADS_ITEM_BETWWEN_ADS));
        }

        AppPreferences mAppPreferences = new AppPreferences(getActivity().getApplicationContext());

        String isUserSubscribed = mAppPreferences.getString("SUBSCRIBED");
        if (isUserSubscribed.equals("TRUE")) {
            adsEnabled = Boolean.FALSE;
        }

        randomLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_random_fragment);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refreshl_random_fragment);
        emptyView = (ImageView) rootView.findViewById(R.id.image_view_empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view_random_fragment);
        loadMoreLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_load_more);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_page_error);
        retryButton = (Button) rootView.findViewById(R.id.button_try_again);

        layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2, RecyclerView.VERTICAL, false);

        // Four columns on tablets, two elsewhere.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        if (adsEnabled) {
            // every (adInterval + 1)-th position is an ad and spans the whole row
            if (isTablet) {
                layoutManager = new GridLayoutManager(getActivity(), 4, RecyclerView.VERTICAL, false);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // With adInterval 4, positions 4, 9, 14 and so on span the full row,
                        // matching where the loops place an ad after every fourth wallpaper in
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
            // Without ads all cells are one column wide, so no span lookup is needed.
            if (isTablet) {
                layoutManager = new GridLayoutManager(getActivity(), 4, RecyclerView.VERTICAL, false);
            } else {
                layoutManager = new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false);
            }
        }

        // The adapter reads items and slides directly; this fragment mutates them and then
        // notifies it.
        adapter = new WallpaperFeedAdapter(items, slides, getActivity());

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void loadMore() {

        // Footer spinner for a further page, hidden again in both callbacks.
        loadMoreLayout.setVisibility(View.VISIBLE);
        // A refresh puts page back to 0, so an answer for an older page is then dropped.
        final int requestedPage = page;

        ApiService client = ApiClient.getClient().create(ApiService.class);
        // The request is asynchronous, and page moves forward only in the callback once the rows
        // are in items.
        Call<List<Wallpaper>> call = client.getRandomWallpapers(page);
        call.enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                // An empty reply keeps page as it is and leaves canLoadMore false; after an
                // unsuccessful one the next scroll asks for the same page again.
                if (!response.isSuccessful()) {
                    canLoadMore = true;
                } else if (requestedPage == page && response.body().size() != 0) {
                    // Adds each wallpaper and, when ads are on, a placeholder after every
                    // adInterval-th one, counted across pages.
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
                // The footer is hidden on every response, even a dropped stale or empty one.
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

        // Clears the grid, empty image and error panel and shows the refresh spinner until the
        // callback chooses what to display.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(true);


        ApiService client = ApiClient.getClient().create(ApiService.class);
        Call<List<Wallpaper>> call = client.getRandomWallpapers(page);
        call.enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                // Each response, whether successful or not, goes through ApiClient.checkResponse
                // first.
                ApiClient.checkResponse(getActivity(), response);
                if (response.isSuccessful()) {
                    if (response.body().size() != 0) {
                        for (int i = 0; i < response.body().size(); i++) {
                            items.add(response.body().get(i));
                            // In this loop the counter moves for every wallpaper even with ads
                            // off; only adding the placeholder depends on adsEnabled.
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
                        // An empty successful first page shows the empty image, keeping page at 0
                        // and dataLoaded false.
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    errorLayout.setVisibility(View.GONE);
                } else {
                    // A non-successful status shows the error panel and its retry button.
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
                // Stopping the spinner on both branches lets setUserVisibleHint trigger a later
                // load.
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                // A network failure or a failure while handling the response ends in the same
                // error panel.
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
        // First visible appearance loads page 0. Later appearances reload only while dataLoaded is
        // still false and no load is running.
        if (isVisibleToUser && !dataLoaded && !swipeRefresh.isRefreshing()) {
            loadPage();
        }
    }
}
