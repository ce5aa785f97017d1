/*
 * Shows a paged grid of wallpapers from the accounts the logged-in user follows, with an optional
 * header row of followed uploaders and optional ad placeholder items. onCreateView inflates the
 * layout, initViews binds the views and picks the grid and ad settings, and setupListeners wires
 * scrolling, refresh, retry and login. Every fresh load resets the paging state, clears feedItems
 * and followings, and calls loadFollowings, which may add the header and then calls loadPosts for
 * the first page. Later pages come from loadMore as the user scrolls. The paging state is
 * pageNumber, adsCounter and canLoadMore, and these are shared by all three loaders.
 */
package com.lanrafen.studio.anime.wallpaper.ui.follow;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.lanrafen.studio.anime.wallpaper.model.Uploader;
import com.lanrafen.studio.anime.wallpaper.model.Wallpaper;
import com.lanrafen.studio.anime.wallpaper.ui.LoginActivity;
import com.lanrafen.studio.anime.wallpaper.ui.MainActivity;
import com.lanrafen.studio.anime.wallpaper.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowFragment extends Fragment {



    /**
     * Set from the stored ID_USER preference in initViews or refreshLoginState, and only when
     * LOGGED is TRUE. Otherwise it stays null.
     */
    private Integer userId;

    /**
     * Page index sent with the next request. It goes up by one after each non-empty successful
     * page and is reset to 0 by refresh, retry, first visibility and login.
     */
    private Integer pageNumber = 0;
    /**
     * Set true only after loadPosts receives a non-empty first page. Until then, each time the tab
     * becomes visible a new load is started.
     */
    private Boolean dataLoaded = false;
    /**
     * Guards paging so only one loadMore request runs at a time. It is cleared before a request
     * and set again after a non-empty page or a failure, so only an empty page stops further paging.
     */
    private boolean canLoadMore = true;

    private GridLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private WallpaperFeedAdapter feedAdapter;
    private boolean tablet;

    private Button tryAgainButton;
    private Button loginButton;
    private RelativeLayout loggedInLayout;
    private RelativeLayout loadMoreLayout;
    private LinearLayout errorLayout;
    private LinearLayout loginPromptLayout;
    private LinearLayout emptyLayout;

    private List<Wallpaper> feedItems = new ArrayList<>();
    private List<Highlight> slides = new ArrayList<>();
    private List<Uploader> followings = new ArrayList<>();

    /**
     * Scroll metrics, recomputed by the scroll listener on each downward scroll.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;

    private View rootView;

    /**
     * Counts wallpapers added since the last ad placeholder. Resets on a fresh load but carries
     * over between pages, so ads stay evenly spaced across page boundaries.
     */
    private Integer adsCounter = 0;
    /**
     * Number of wallpapers between ad placeholders. It is replaced by the resource value when
     * native ads are enabled.
     */
    private Integer adsInterval = 8;
    /**
     * True only when the native-ads resource is "true" and the SUBSCRIBED preference is not
     * "TRUE".
     */
    private Boolean adsEnabled = false;


    public FollowFragment() {

    }


    private void setupListeners() {
        // Starts loadMore when the last item comes into view while scrolling down.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls and layout passes with dy of 0 never trigger paging.
                if (dy > 0) {

                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();


                    if(canLoadMore) {
                        // Example: 6 visible children, first visible position 14 and 20 items in
                        // total gives 20 >= 20, so the next page is requested.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            // Cleared before the call so that further scroll events during the
                            // request cannot start a second one.
                            canLoadMore = false;
                            loadMore();
                        }

                    }
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // A pull-to-refresh resets the paging and ad state so the feed is rebuilt
                        // from page 0.
                        pageNumber = 0;
                        adsCounter  = 0;
                        canLoadMore = true;
                        feedItems.clear();
                        followings.clear();
                        // Tells the adapter the lists are empty before the asynchronous reload
                        // fills them again.
                        feedAdapter.notifyDataSetChanged();
                        // Reloading starts with the followings so the header can be added at
                        // position 0 before any wallpapers.
                        loadFollowings();

                    }
                }
        );

        // Retry from the error view repeats the refresh steps. loadPosts hides the error view when
        // it starts.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNumber = 0;
                adsCounter  = 0;
                canLoadMore = true;
                feedItems.clear();
                followings.clear();
                feedAdapter.notifyDataSetChanged();
                loadFollowings();
            }
        });

        // Casts the host to MainActivity, so this only works when the fragment sits in
        // MainActivity. It then opens LoginActivity.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).requestLogin();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Appends the next page at the end of feedItems while the bottom spinner is shown.
     */
    private void loadMore() {

        loadMoreLayout.setVisibility(View.VISIBLE);
        // A refresh puts pageNumber back to 0, so an answer for an older page is then dropped.
        final int requestedPage = pageNumber;
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.getFollowingWallpapers(pageNumber, userId).enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                // A failed response re-enables paging without advancing pageNumber, so the next
                // scroll asks for the same page again.
                if(!response.isSuccessful()) {
                    canLoadMore = true;
                } else if(requestedPage == pageNumber) {
                    // An empty page leaves canLoadMore false, so paging stops until a refresh,
                    // retry or login resets it.
                    if(response.body().size() != 0) {
                        for(int i = 0; i < response.body().size(); i++) {
                            feedItems.add(response.body().get(i));
                            if(adsEnabled) {
                                adsCounter++;
                                if(adsCounter == adsInterval) {
                                    adsCounter = 0;
                                    // placeholder item for a native ad
                                    Wallpaper adsWallpaper = new Wallpaper();
                                    adsWallpaper.setViewType(5);
                                    feedItems.add(adsWallpaper);
                                }
                            }
                        }
                        feedAdapter.notifyDataSetChanged();
                        // Advances only after a page was appended, so the next request asks for
                        // the following page.
                        pageNumber++;
                        canLoadMore = true;
                    }
                }
                // The spinner is hidden in every response case, including stale or empty pages.
                loadMoreLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                loadMoreLayout.setVisibility(View.GONE);
                canLoadMore = true;
            }
        });
    }


    /**
     * Fetches the first page and chooses between the grid, the empty view and the error view.
     * Callers clear feedItems and reset pageNumber to 0 first.
     */
    private void loadPosts() {
        errorLayout.setVisibility(View.GONE);
        // Shows the refresh spinner for the initial load. Every callback path turns it off.
        swipeRefreshLayout.setRefreshing(true);
        feedAdapter.notifyDataSetChanged();
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.getFollowingWallpapers(pageNumber, userId).enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                if(response.isSuccessful()) {
                    // An empty first page hides the grid even if a followings header was already
                    // added.
                    if(response.body().size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        for (int i = 0; i < response.body().size(); i++) {
                            feedItems.add(response.body().get(i));
                            if (adsEnabled) {
                                adsCounter++;
                                if (adsCounter == adsInterval) {
                                    adsCounter = 0;
                                    // placeholder item for a native ad
                                    Wallpaper adsWallpaper = new Wallpaper();
                                    adsWallpaper.setViewType(5);
                                    feedItems.add(adsWallpaper);
                                }
                            }
                        }
                        feedAdapter.notifyDataSetChanged();
                        // Moves to page 1 so that loadMore continues after this page. dataLoaded
                        // is set only here.
                        pageNumber++;
                        dataLoaded = true;
                        recyclerView.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                } else {
                    // An unsuccessful response shows the error view, whose button retries the
                    // whole load.
                    recyclerView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                recyclerView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    public void initViews() {

        // Native ads are on only when this string resource equals "true" exactly.
        boolean nativeAdsEnabled = getResources().getString(R.string.AD_MOB_ADS_ENABLED_NATIVE)
                .equals("true");

        String nativeAdsInterval = getResources().getString(R.string.NATIVE_ADS_ITEM_BETWWEN_ADS);

        if(nativeAdsEnabled) {
            adsEnabled = true;
            adsInterval = Integer.parseInt(nativeAdsInterval);
        }

        AppPreferences mPreference = new AppPreferences(getActivity().getApplicationContext());
        String isSubscribed = mPreference
                .getString("SUBSCRIBED");

        // A subscribed user gets no ads, whatever the resource says.
        if(isSubscribed.equals("TRUE")) {
            adsEnabled = false;
        }

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.imageView_empty_follow);
        loggedInLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_follow_fragment);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refreshl_follow_fragment);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view_follow_fragment);
        loadMoreLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_load_more);
        loginPromptLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_follow_fragment_me);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_page_error);
        tryAgainButton = (Button) rootView.findViewById(R.id.button_try_again);
        loginButton = (Button) rootView.findViewById(R.id.button_login_nav_follow_fragment);
        layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);

        // Tablets use 4 columns and phones 2. Full-width rows must span the same number of
        // columns.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        tablet = isTablet;

        if(adsEnabled) {
            if (isTablet) {
                layoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Makes every (adsInterval + 1)th item full width, matching the ad
                        // placeholders when there is no header. With an interval of 8, wallpapers
                        // fill positions 0 to 7 and an ad lands at 8, then wallpapers at 9 to 16
                        // and an ad at 17. So positions 8, 17, 26 span all 4 columns.
                        return (position + 1) % (adsInterval + 1) == 0 ? 4 : 1;
                    }
                });
            } else {
                layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Same rule for the 2-column phone grid.
                        return (position + 1) % (adsInterval + 1) == 0 ? 2 : 1;
                    }
                });
            }
        } else {
            if(isTablet) {
                layoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
            } else {
                layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
            }
        }

        swipeRefreshLayout.setProgressViewOffset(false, 0, 300);
        // feedItems and followings are handed to the adapter. The fragment later changes them and
        // calls notifyDataSetChanged instead of creating new lists.
        feedAdapter = new WallpaperFeedAdapter(feedItems, slides, getActivity(), followings);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(feedAdapter);
        recyclerView.setLayoutManager(layoutManager);
        // Chooses between the feed and the login prompt. userId is read here, so loads started
        // before login have no user id.
        if(mPreference.getString("LOGGED").equals("TRUE")) {
            userId = Integer.parseInt(mPreference.getString("ID_USER"));
            loginPromptLayout.setVisibility(View.GONE);
            loggedInLayout.setVisibility(View.VISIBLE);
        } else {
            loginPromptLayout.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Fetches the uploaders the user follows. loadPosts is called in every outcome, so the feed
     * loads even when this request fails.
     */
    public void loadFollowings() {

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.getFollowings(userId).enqueue(new Callback<List<Uploader>>() {
            @Override
            public void onResponse(Call<List<Uploader>> call, Response<List<Uploader>> response) {
                if(response.isSuccessful()) {
                    // The header and the shifted span lookup are used only when the user follows
                    // someone. Otherwise the headerless lookup from initViews stays in
                    // place.
                    if(response.body().size() > 0) {
                        if(adsEnabled) {
                            if(tablet) {
                                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                    @Override
                                    public int getSpanSize(int position) {
                                        // The header at position 0 shifts every ad down by one.
                                        // With an interval of 8: header at 0, wallpapers at 1 to
                                        // 8, ad at 9, so positions 0, 9, 18 span the full width.
                                        return (position % (adsInterval+1) == 0 || position == 0) ? 4 : 1;
                                    }
                                });
                            } else {
                                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                    @Override
                                    public int getSpanSize(int position) {
                                        return (position % (adsInterval+1) == 0 || position == 0) ? 2 : 1;
                                    }
                                });
                            }
                        } else {
                            if(tablet) {
                                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                    @Override
                                    public int getSpanSize(int position) {
                                        // Without ads only the header row spans the full width.
                                        return position == 0 ? 4 : 1;
                                    }
                                });
                            } else {
                                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                    @Override
                                    public int getSpanSize(int position) {
                                        return position == 0 ? 2 : 1;
                                    }
                                });
                            }
                        }
                        // header row that shows the followed users
                        Wallpaper followingsHeader = new Wallpaper();
                        // View type 3 marks the header. It becomes position 0 because every caller
                        // cleared feedItems before this request.
                        followingsHeader.setViewType(3);
                        feedItems.add(followingsHeader);

                        for(int i = 0; i < response.body().size(); i++) {
                            followings.add(response.body().get(i));
                        }

                        feedAdapter.notifyDataSetChanged();
                    }
                }
                // Also reached for a successful but empty followings list and for an unsuccessful
                // response; then the posts load without a header.
                loadPosts();

            }

            @Override
            public void onFailure(Call<List<Uploader>> call, Throwable t) {
                loadPosts();
            }
        });
    }



    /**
     * initViews must run after inflation because it looks up views under rootView. setupListeners
     * must run after initViews because it uses the views and adapter that initViews creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_follow, container, false);
        AppPreferences mPreference = new AppPreferences(getActivity().getApplicationContext());
        initViews();
        setupListeners();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Starts the first load when the tab becomes visible. A failed or empty load leaves
        // dataLoaded false, so the next visit tries again.
        if(isVisibleToUser && !dataLoaded) {
            pageNumber = 0;
            adsCounter  = 0;
            canLoadMore = true;
            feedItems.clear();
            followings.clear();
            loadFollowings();
        }
    }


    /**
     * Re-reads the login preference and either reloads the feed for the stored user or shows the
     * login prompt.
     */
    public void refreshLoginState() {
        try{
            AppPreferences pref = new AppPreferences(getActivity().getApplicationContext());
            if(pref.getString("LOGGED").equals("TRUE")) {
                loggedInLayout.setVisibility(View.VISIBLE);
                loginPromptLayout.setVisibility(View.GONE);
                // userId is updated before loadFollowings so the new requests use the newly
                // logged-in account.
                userId = Integer.parseInt(pref.getString("ID_USER"));
                pageNumber = 0;
                adsCounter  = 0;
                canLoadMore = true;
                // Both lists are cleared before reloading the followings.
                feedItems.clear();
                followings.clear();
                loadFollowings();
            } else {
                loggedInLayout.setVisibility(View.GONE);
                loginPromptLayout.setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException e) {
            Intent restartApp = new Intent(getContext(), MainActivity.class);
            startActivity(restartApp);
            getActivity().finish();
        }
    }

}
