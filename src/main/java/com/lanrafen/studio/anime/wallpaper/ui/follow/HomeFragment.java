/*
 * Shows a paged grid of wallpapers. The grid is headed by an optional row of highlights and an
 * optional row of categories, and grows by pages as the user scrolls down. Loading is a chain of
 * async calls: loadFeaturedItems fetches highlights, then calls loadCategories, which then calls
 * loadItems for the first page; scrolling to the end calls loadMoreItems for later pages. Each
 * step appends to the shared items list that the adapter reads, adding placeholder entries whose
 * view types mark the highlight row (2), the category row (4) and ad slots (5). Each step also
 * replaces the grid's span lookup so that those placeholders fill a whole row. Refresh and retry
 * clear every list and counter and restart the chain.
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
import com.lanrafen.studio.anime.wallpaper.util.AppPreferences;
import com.lanrafen.studio.anime.wallpaper.model.Category;
import com.lanrafen.studio.anime.wallpaper.model.Highlight;
import com.lanrafen.studio.anime.wallpaper.model.Wallpaper;
import com.lanrafen.studio.anime.wallpaper.model.WallpaperSpanSizeLookup;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {

    private RelativeLayout homeLayout;
    private RelativeLayout loadMoreLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private WallpaperFeedAdapter adapter;
    private LinearLayout errorLayout;
    private ImageView emptyImageView;
    private Button tryAgainButton;
    private View rootView;
    /**
     * Next page to ask the server for. It starts at 0, goes up by one only after a non-empty page
     * is appended, and goes back to 0 on refresh or retry.
     */
    private Integer pageNumber = 0;
    /**
     * Set true once the category step has finished, whether it succeeded or not. A recreated view
     * checks it to decide whether to start the load chain again; refresh and retry do not clear
     * it.
     */
    private Boolean dataLoaded = false;
    /**
     * Snapshot of the grid taken on each downward scroll, used only for the end-of-list check.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    /**
     * Guards against overlapping page requests: it is set false before a load-more request starts
     * and set true again when that request finishes.
     */
    private boolean canLoadMore = true;
    /**
     * The list the adapter draws, holding real wallpapers mixed with placeholder Wallpaper objects
     * that carry view type 2, 4 or 5. Every loader appends to this same instance, so it must never
     * be replaced, only cleared.
     */
    private List<Wallpaper> items = new ArrayList<>();
    /**
     * Highlights and categories held for the adapter's header rows; their size is also used to
     * pick which span lookup applies.
     */
    private List<Highlight> featuredItems = new ArrayList<>();
    private List<Category> categoryItems = new ArrayList<>();
    /**
     * Counts the wallpapers added since the last ad slot. It is not reset between pages, so ad
     * spacing runs on across page boundaries: with an interval of 8, a first page of 5 leaves it
     * at 5, and the ad then comes after the third wallpaper of the next page.
     */
    private Integer adCounter = 0;
    /**
     * Number of wallpapers between ad slots. The default of 8 is replaced from a string resource
     * when native ads are turned on.
     */
    private Integer adInterval = 8;
    private Boolean adsEnabled = false;
    private boolean isTablet;

    /**
     * Must run after bindViews, because every listener here uses views or the layout manager that
     * bindViews assigns.
     */
    private void setupListeners() {
        //detect when user scrolled to the end of list / recyclerView
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end of the list, so upward or sideways moves
                // are ignored.
                if (dy > 0) {
                    //check for scroll down
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

                    if (canLoadMore) {
                        // The last visible position has reached the end of the list: for example,
                        // 6 children shown starting at position 14 out of 20 items gives 6 + 14 =
                        // 20 >= 20, so the next page is requested.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            // Cleared before the request starts so that the many scroll events
                            // fired while it is in flight do not send the same page again.
                            canLoadMore = false;
                            loadMoreItems();
                        }
                    }
                }
            }
        });

        // implement setOnRefreshListener event on swipe layout
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging and ad spacing so the rebuilt list starts from page 0 with a fresh
                // ad count.
                pageNumber = 0;
                adCounter = 0;
                canLoadMore = true;
                featuredItems.clear();
                categoryItems.clear();
                items.clear();
                // The adapter holds these same list objects, so it must be told they were emptied
                // before the chain starts to fill them again.
                adapter.notifyDataSetChanged();
                // Restarts the whole chain; loadFeaturedItems hides the grid and shows the refresh
                // spinner while it runs.
                loadFeaturedItems();
            }
        });

        // implement on click on tryAgainButton
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does the same reset and reload as pull-to-refresh, started from the error
                // screen's button.
                pageNumber = 0;
                adCounter = 0;
                canLoadMore = true;
                featuredItems.clear();
                categoryItems.clear();
                items.clear();
                adapter.notifyDataSetChanged();
                loadFeaturedItems();
            }
        });
    }

    /**
     * Needs rootView already inflated. It first decides whether ads are shown, because that choice
     * affects the span lookup set further down.
     */
    private void bindViews() {
        // check if ADMOB Ad are enabled
        if (getResources().getString(R.string.AD_MOB_ADS_ENABLED_NATIVE).equals("true")) {
            adsEnabled = true;
            // The resource text must be a whole number, or parseInt throws a NumberFormatException
            // while the view is being built.
            adInterval = Integer.parseInt(getResources().getString(R.string.NATIVE_ADS_ITEM_BETWWEN_ADS));
        }
        // hide Ads if the user is subscribed
        AppPreferences appPreferences = new AppPreferences(getActivity().getApplicationContext());
        // A stored subscription flag turns ads off even when the resource turns them on.
        if (appPreferences.getString("SUBSCRIBED").equals("TRUE")) {
            adsEnabled = false;
        }
        homeLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_home_fragment);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refreshl_home_fragment);
        emptyImageView = (ImageView) rootView.findViewById(R.id.image_view_empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view_home_fragment);
        loadMoreLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_load_more);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_page_error);
        tryAgainButton = (Button) rootView.findViewById(R.id.button_try_again);
        // A boolean resource, so the device configuration decides the column count below.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // set the number of columns on the grid
        // based on the screen size
        if (isTablet) { // for tablet devices
            // Four columns on tablets and two on phones. The full-row span used by the lookups
            // later in this class equals this column count, 4 or 2.
            gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 4, GridLayoutManager.VERTICAL, false);
        } else { // for mobile devices
            gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);
        }
        if (adsEnabled) {
            // The first lookup is set only when ads are on. The load chain later replaces it once
            // it knows whether highlight and category rows exist.
            gridLayoutManager.setSpanSizeLookup(new WallpaperSpanSizeLookup(isTablet, adInterval));
        }
        // create an Object for Adapter
        adapter = new WallpaperFeedAdapter(items, featuredItems, getActivity(), null, categoryItems);
        // attach the adapter and the grid layout manager to recyclerView
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void loadMoreItems() {
        // show loadMoreLayout
        loadMoreLayout.setVisibility(View.VISIBLE);
        // Load-more failures only hide the footer and leave the current list and visibility as
        // they are. A refresh puts pageNumber back to 0, so an answer for an older page is then
        // dropped.
        final int requestedPage = pageNumber;
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Asks for the page at the current pageNumber. That value is copied into requestedPage
        // just above so the response can be checked against it.
        Call<List<Wallpaper>> call = apiService.getSortedWallpapers("created", pageNumber);
        call.enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                loadMoreLayout.setVisibility(View.GONE);
                canLoadMore = true;
            }

            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                if (!response.isSuccessful()) {
                    canLoadMore = true;
                } else if (requestedPage == pageNumber) {
                    if (response.body().size() != 0) {
                        // add loaded data to items and increment adCounter
                        for (int i = 0; i < response.body().size(); ++i) {
                            items.add(response.body().get(i));
                            if (adsEnabled) {
                                adCounter++;
                                // After every adInterval real wallpapers, one empty ad placeholder
                                // is added. With 8, each group of 9 entries ends with an ad, which
                                // matches the modulus used in the span lookups.
                                if (adCounter == adInterval) {
                                    adCounter = 0;
                                    Wallpaper wallpaper = new Wallpaper();
                                    wallpaper.setViewType(5);
                                    items.add(wallpaper);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        pageNumber += 1;
                        // canLoadMore is set back to true after a non-empty page, a failure or an
                        // unsuccessful response. An empty page leaves it false, so scrolling stops
                        // requesting more until a refresh or a retry resets it.
                        canLoadMore = true;
                    }
                }
                // hide loadMoreLayout
                loadMoreLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * First step of the load chain. It hides the grid, the empty image and the error layout, then
     * starts the refresh spinner; loadItems is the step that later shows the grid again and stops
     * the spinner.
     */
    private void loadFeaturedItems() {
        recyclerView.setVisibility(View.GONE);
        emptyImageView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<List<Highlight>> call = apiService.getHighlights();
        call.enqueue(new Callback<List<Highlight>>() {
            @Override
            public void onFailure(Call<List<Highlight>> call, Throwable t) {
                recyclerView.setVisibility(View.GONE);
                emptyImageView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(Call<List<Highlight>> call, Response<List<Highlight>> response) {
                ApiClient.checkResponse(getActivity(), response);

                if (response.isSuccessful()) {
                    // When there are no highlights, no placeholder or lookup is added here, but
                    // the chain still goes on to categories.
                    if (response.body().size() != 0) {
                        // set which positions span the full row
                        if (adsEnabled) {
                            if (isTablet) { // for tablet devices
                                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                    @Override
                                    public int getSpanSize(int position) {
                                        // The highlight row sits at position 0 and every
                                        // (adInterval + 1)th position is an ad. With an interval
                                        // of 8, positions 0, 9 and 18 fill the row, and wallpapers
                                        // take positions 1 to 8, 10 to 17, and so on.
                                        if (position % (adInterval + 1) == 0 || position == 0) {
                                            return 4;
                                        }
                                        return 1;
                                    }
                                });
                            } else { // for mobile devices
                                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                    @Override
                                    public int getSpanSize(int position) {
                                        if (position % (adInterval + 1) == 0 || position == 0) {
                                            return 2;
                                        }
                                        return 1;
                                    }
                                });
                            }
                        } else {
                            if (isTablet) { // for tablet devices
                                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                    @Override
                                    public int getSpanSize(int position) {
                                        // Without ads, only the highlight row at position 0 is
                                        // full width.
                                        return position == 0 ? 4 : 1;
                                    }
                                });
                            } else { // for mobile devices
                                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                    @Override
                                    public int getSpanSize(int position) {
                                        return position == 0 ? 2 : 1;
                                    }
                                });
                            }
                        }
                        // add loaded data to items
                        for (int i = 0; i < response.body().size(); ++i) {
                            featuredItems.add(response.body().get(i));
                        }
                        // add a placeholder item of view type 2 for the featured list
                        Wallpaper wallpaper = new Wallpaper();
                        wallpaper.setViewType(2);
                        // The items list is empty on first load and after refresh or retry, so
                        // this placeholder lands at position 0, as the lookups above expect.
                        items.add(wallpaper);
                    }
                    // update recyclerView data source
                    adapter.notifyDataSetChanged();
                    // The categories step runs only after a successful highlights response. A
                    // failure stops the chain on the error screen.
                    loadCategories();
                } else {
                    // Shows the error screen instead of continuing, so the retry button becomes
                    // the way to restart the chain.
                    recyclerView.setVisibility(View.GONE);
                    emptyImageView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Last step of the chain. It loads the first page, and it alone decides whether the grid, the
     * empty image or the error screen is shown, and stops the spinner.
     */
    private void loadItems() {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<List<Wallpaper>> call = apiService.getSortedWallpapers("created", pageNumber);
        call.enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                recyclerView.setVisibility(View.GONE);
                emptyImageView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);

                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                if (response.isSuccessful()) {
                    // An empty first page shows the empty image even if highlight or category rows
                    // were added, because the grid is hidden in that case.
                    if (response.body().size() != 0) {
                        // add loaded data to items and increment adCounter
                        for (int i = 0; i < response.body().size(); ++i) {
                            items.add(response.body().get(i));
                            if (adsEnabled) {
                                adCounter++;
                                // Uses the same spacing rule as loadMoreItems, so ad positions
                                // stay consistent from page to page.
                                if (adCounter == adInterval) {
                                    adCounter = 0;
                                    Wallpaper wallpaper = new Wallpaper();
                                    wallpaper.setViewType(5);
                                    items.add(wallpaper);
                                }
                            }
                        }
                        // update recyclerView data source
                        adapter.notifyDataSetChanged();
                        // The next scroll-triggered load then asks for page 1, page 2 and so on.
                        pageNumber += 1;
                        // Marks the first page as loaded, which is what onCreateView checks before
                        // loading again.
                        dataLoaded = true;
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyImageView.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyImageView.setVisibility(View.VISIBLE);
                    }
                    errorLayout.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyImageView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
                // Runs on both success and error responses, so the spinner started in
                // loadFeaturedItems is always stopped.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Middle step of the chain. Whatever the outcome, it goes on to loadItems, so categories are
     * optional for the screen.
     */
    private void loadCategories() {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<List<Category>> call = apiService.getCategories();
        call.enqueue(new Callback<List<Category>>() {
            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                // A network failure here is not shown to the user; the grid simply has no category
                // row.
                dataLoaded = true;
                loadItems();
            }

            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                if (response.isSuccessful()) {
                    if (response.body().size() != 0) {
                        // set which positions span the full row
                        if (featuredItems.size() == 0) {
                            if (adsEnabled) {
                                if (isTablet) { // for tablet devices
                                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                        @Override
                                        public int getSpanSize(int position) {
                                            // With only categories, the category row is at
                                            // position 0, so the spacing matches the
                                            // highlights-only case: positions 0, 9 and 18 fill the
                                            // row when the interval is 8.
                                            if (position % (adInterval + 1) == 0 || position == 0) {
                                                return 4;
                                            }
                                            return 1;
                                        }
                                    });
                                } else { // for mobile devices
                                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                        @Override
                                        public int getSpanSize(int position) {
                                            if (position % (adInterval + 1) == 0 || position == 0) {
                                                return 2;
                                            }
                                            return 1;
                                        }
                                    });
                                }
                            } else {
                                if (isTablet) { // for tablet devices
                                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                        @Override
                                        public int getSpanSize(int position) {
                                            return position == 0 ? 4 : 1;
                                        }
                                    });
                                } else { // for mobile devices
                                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                        @Override
                                        public int getSpanSize(int position) {
                                            return position == 0 ? 2 : 1;
                                        }
                                    });
                                }
                            }
                        } else {
                            if (adsEnabled) {
                                if (isTablet) { // for tablet devices
                                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                        @Override
                                        public int getSpanSize(int position) {
                                            // With highlights at 0 and categories at 1, wallpapers
                                            // start at 2 and the first ad lands at 10. Shifting by
                                            // one gives (10 - 1) % 9 == 0, then 19, 28, and so on.
                                            // Position 1 is also tested by itself because (1 - 1)
                                            // % 9 is 0 as well.
                                            if ((position - 1) % (adInterval + 1) == 0 || position == 0 || position == 1) {
                                                return 4;
                                            }
                                            return 1;
                                        }
                                    });
                                } else { // for mobile devices
                                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                        @Override
                                        public int getSpanSize(int position) {
                                            if ((position - 1) % (adInterval + 1) == 0 || position == 0 || position == 1) {
                                                return 2;
                                            }
                                            return 1;
                                        }
                                    });
                                }
                            } else {
                                if (isTablet) { // for tablet devices
                                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                        @Override
                                        public int getSpanSize(int position) {
                                            // Without ads, only the two header rows at positions 0
                                            // and 1 are full width.
                                            return position == 0 || position == 1 ? 4 : 1;
                                        }
                                    });
                                } else { // for mobile devices
                                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                        @Override
                                        public int getSpanSize(int position) {
                                            return position == 0 || position == 1 ? 2 : 1;
                                        }
                                    });
                                }
                            }
                        }
                        // add loaded data to items
                        for (int i = 0; i < response.body().size(); ++i) {
                            Category category = response.body().get(i);
                            // Each category is given view type 2 before it is stored, so the
                            // adapter can tell how to draw it.
                            category.setViewType(2);
                            categoryItems.add(category);
                        }
                        // add a placeholder item of view type 4 for the category list
                        Wallpaper wallpaper = new Wallpaper();
                        wallpaper.setViewType(4);
                        // Added right after the highlight placeholder if there is one, otherwise
                        // at position 0, which matches the lookup picked above.
                        items.add(wallpaper);
                        // update recyclerView data source
                        adapter.notifyDataSetChanged();
                    }
                }
                // Reached on every response, including unsuccessful and empty ones, so the first
                // wallpaper page is always requested next.
                dataLoaded = true;
                loadItems();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        bindViews();
        setupListeners();
        // When the fragment instance outlives its view and data is already loaded, the fetch is
        // skipped and the new adapter shows the lists kept in the fields.
        if (!dataLoaded) {
            loadFeaturedItems();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (dataLoaded) { // data is already loaded
                // do nothing
            }
        }
    }
}
