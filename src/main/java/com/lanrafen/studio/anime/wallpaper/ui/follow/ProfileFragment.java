/*
 * Shows the signed-in user's profile screen: name, avatar, follower, following and wallpaper
 * counts, a trusted badge, and a paged grid of that user's wallpapers with optional native ad
 * rows. bindViews reads the stored login and ad settings, picks the grid layout and sets userId.
 * loadUserWallpapers then fetches the first page, and once the server answers, loadStats fills the
 * counters. Scrolling to the end calls loadMore for the next page, while swipe-to-refresh, the
 * retry button and refreshLoginState reset page, adCounter, canLoadMore and the lists before
 * reloading. The loaders append to wallpaperItems, which the adapter was built from, and then call
 * notifyDataSetChanged.
 */
package com.lanrafen.studio.anime.wallpaper.ui.follow;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.lanrafen.studio.anime.wallpaper.ImageLoader;
import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.adapter.UserRowAdapter;
import com.lanrafen.studio.anime.wallpaper.adapter.WallpaperFeedAdapter;
import com.lanrafen.studio.anime.wallpaper.api.ApiClient;
import com.lanrafen.studio.anime.wallpaper.api.ApiService;
import com.lanrafen.studio.anime.wallpaper.util.AppPreferences;
import com.lanrafen.studio.anime.wallpaper.model.ApiResponse;
import com.lanrafen.studio.anime.wallpaper.model.Highlight;
import com.lanrafen.studio.anime.wallpaper.model.Uploader;
import com.lanrafen.studio.anime.wallpaper.model.Wallpaper;
import com.lanrafen.studio.anime.wallpaper.ui.LoginActivity;
import com.lanrafen.studio.anime.wallpaper.ui.MainActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * Holds the view references bound once in bindViews and the paging state shared by the scroll
 * listener and the load paths; Retrofit callbacks change that state after each request returns.
 */
public class ProfileFragment extends Fragment {

    private View rootView;
    /**
     * Set from the stored ID_USER preference only when logged in and null otherwise; it is passed
     * as is to all four API calls here.
     */
    private Integer userId;
    private RelativeLayout userLayout;
    private LinearLayout loginLayout;
    private CircleImageView avatarImage;
    private TextView followersCountText, followingCountText, wallpaperCountText, nameText;
    private ProgressDialog progressDialog;
    private ImageView trustedImage, emptyImage;
    private LinearLayout followersLayout, followingsLayout, errorLayout;
    private SwipeRefreshLayout swipeRefresh;
    private AlertDialog.Builder followersDialog, followingsDialog;
    private RecyclerView recyclerView;
    private WallpaperFeedAdapter adapter;
    private GridLayoutManager layoutManager;
    private RelativeLayout loadMoreLayout;
    /**
     * Grid item count, first visible position and child count, refreshed on each downward scroll
     * to decide when the end of the list is reached.
     */
    private int totalItemCount, firstVisiblePosition, visibleItemCount;
    /**
     * Index of the next page to request; starts at 0, grows by one after each non-empty page and
     * goes back to 0 on every reset.
     */
    private Integer page = 0;
    /**
     * Becomes true only once a first page with items has arrived, so showing the tab again reloads
     * while the grid has never been filled.
     */
    private Boolean dataLoaded = false;
    /**
     * Gate for load-more requests; the scroll listener explains when it is cleared and set again.
     */
    private boolean canLoadMore = true;
    /**
     * Wallpapers mixed with ad placeholder items; both loaders append to it and every reset clears
     * it.
     */
    private List<Wallpaper> wallpaperItems = new ArrayList<>();
    /**
     * Given to the adapter and cleared on every reset; nothing in this class adds to it.
     */
    private List<Highlight> slides = new ArrayList<>();
    private List<Uploader> followersItems = new ArrayList<>();
    private List<Uploader> followerItems = new ArrayList<>();
    private Button retryButton, loginButton;
    /**
     * Wallpapers added since the last ad row; it carries over from page to page so ad spacing
     * stays even across page boundaries, and it resets along with the list.
     */
    private Integer adCounter = 0;
    /**
     * Number of wallpapers between ad rows; replaced from a string resource when native ads are
     * on.
     */
    private Integer adInterval = 8;
    /**
     * Decided in bindViews: turned on when the native ad resource says "true", then forced off
     * again when the SUBSCRIBED preference is "TRUE".
     */
    private Boolean adsEnabled = false;
    /**
     * Maps each power of one thousand to its unit letter; formatCount uses floorEntry to pick the
     * largest unit not above the value.
     */
    private static final NavigableMap<Long, String> SUFFIXES = new TreeMap<Long, String>();
    /**
     * Kept from onAttach and used for preferences, the font, image loading and the first layout
     * manager.
     */
    private Context context;

    static {
        SUFFIXES.put(1_000L, "k");
        SUFFIXES.put(1_000_000L, "M");
        SUFFIXES.put(1_000_000_000L, "G");
        SUFFIXES.put(1_000_000_000_000L, "T");
        SUFFIXES.put(1_000_000_000_000_000L, "P");
        SUFFIXES.put(1_000_000_000_000_000_000L, "E");
    }

    /**
     * Empty public constructor, which the fragment framework needs to recreate the fragment.
     */
    public ProfileFragment() {

    }

    /**
     * Turns a count into a short label with at most one decimal, truncating rather than rounding.
     * For 1234 the floor entry is 1000 "k", divideBy / 10 is 100 and truncated is 12; since 12 is
     * below 100 and 1.2 differs from 1, the result is "1.2k". For 15000 truncated is 150, which is
     * not below 100, so the result is "15k". For 999999 it is 9999, giving "999k". Exactly 1000
     * gives truncated 10, whose decimal 1.0 equals 1, so the result is "1k".
     */
    public static String formatCount (long value) {
        // Negating Long.MIN_VALUE overflows back to itself, so the value is first moved one step
        // toward zero.
        if (value == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);
        // Negative counts are formatted by their magnitude with a leading minus; for example,
        // -1500 becomes "-1.5k".
        if (value < 0) return "-" + formatCount(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        Map.Entry<Long, String> entry = SUFFIXES.floorEntry(value);
        Long divideBy = entry.getKey();
        String suffix = entry.getValue();

        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal is shown only for a one-digit whole part (truncated below 100) whose tenths
        // digit is not zero; two- and three-digit whole parts drop the tenth.
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    /**
     * Fetches the user's counters as a list of name/value pairs, writes the followers, followings
     * and wallpapers values through formatCount, and sets the trusted badge. On a network failure
     * or an error status it shows an indefinite snackbar whose retry action calls loadStats again.
     * It is started only from loadUserWallpapers, after a wallpaper response arrives.
     */
    private void loadStats(){
        ApiClient.getClient().create(ApiService.class).getUserStats(userId,-1).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // An answer that comes after the fragment left its activity has nothing to show.
                if (!isAdded()) return;
                Snackbar snackbar = Snackbar.make(userLayout, getResources().getString(R.string.no_connexion), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadStats();
                    }

                });
                snackbar.setActionTextColor(Color.RED);
                View snackBarView = snackbar.getView();
                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);
                snackbar.show();
            }

            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                if (!isAdded()) return;
                ApiClient.checkResponse(getActivity(), response);
                if(response.isSuccessful()){
                    if(response.body()!=null){
                        // Names other than the four checked ones are ignored, and a name listed
                        // twice leaves its last value on screen. Counts go through
                        // Integer.parseInt, so a value that is not a plain decimal integer throws
                        // here.
                        for(int i=0;i < response.body().getValues().size();i++){
                            if (response.body().getValues().get(i).getName().equals("followers")) {
                                followersCountText.setText(formatCount(Integer.parseInt(response.body().getValues().get(i).getValue())));
                            }
                            if (response.body().getValues().get(i).getName().equals("followings")) {
                                followingCountText.setText(formatCount(Integer.parseInt(response.body().getValues().get(i).getValue())));
                            }
                            if (response.body().getValues().get(i).getName().equals("wallpapers")) {
                                wallpaperCountText.setText(formatCount(Integer.parseInt(response.body().getValues().get(i).getValue())));
                            }
                            if(response.body().getValues().get(i).getName().equals("trusted")){
                                // Only the exact string "true" shows the badge; any other value
                                // hides it.
                                if(response.body().getValues().get(i).getValue().equals("true")){
                                    trustedImage.setVisibility(View.VISIBLE);
                                }else{
                                    trustedImage.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }else{
                    // Same retry snackbar as in onFailure, used here when the server answers with
                    // an error status.
                    Snackbar snackbar = Snackbar.make(userLayout, getResources().getString(R.string.no_connexion), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadStats();
                        }

                    });
                    snackbar.setActionTextColor(Color.RED);
                    View snackBarView = snackbar.getView();
                    TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.YELLOW);
                    snackbar.show();
                }
            }
        });
    }

    /**
     * Wires the grid scroll, refresh, retry, login and counter taps. It runs once from
     * onCreateView, after bindViews has set every view and the layout manager that these listeners
     * read.
     */
    private void setupListeners() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView view, int dx, int dy)
            {
                // Only downward scrolls are checked, so calls with dy of zero or less never start
                // a load.
                if (dy > 0) //check for scroll down
                {
                    totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    visibleItemCount = layoutManager.getChildCount();

                    if (canLoadMore)
                    {
                        // The end is reached when the first visible index plus the visible count
                        // covers all items; for example, with 20 items, first visible 14 and 6
                        // children, 14 + 6 = 20 triggers loadMore.
                        if ( (visibleItemCount + firstVisiblePosition) >= totalItemCount)
                        {
                            // Cleared before the request so further scroll events do not start
                            // duplicate page loads; it is set true again after a non-empty page or
                            // a failure, so only an empty page stops further load-more attempts
                            // until a refresh.
                            canLoadMore = false;
                            loadMore();
                        }
                    }
                }
            }
        });


        // Swipe-to-refresh and the retry button both start again from page 0 with empty lists and
        // a fresh ad count, notify the adapter so the emptied grid is drawn, and then reload the
        // first page.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                adCounter = 0;
                canLoadMore = true;
                slides.clear();
                wallpaperItems.clear();
                adapter.notifyDataSetChanged();
                loadUserWallpapers();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 0;
                adCounter = 0;
                canLoadMore = true;
                slides.clear();
                wallpaperItems.clear();
                adapter.notifyDataSetChanged();
                loadUserWallpapers();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).requestLogin();
                // The cast requires the host to be MainActivity; after notifying it, the login
                // screen is opened on top.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });

        // Tapping either counter block fetches that list of users and shows it in a dialog.
        followersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFollowers();
            }
        });

        followingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFollowings();
            }
        });
    }

    /**
     * Appends the next page to the grid while the small load-more spinner is shown. A network
     * failure or an error status reopens canLoadMore, so the next downward scroll at the end
     * retries the same page; an empty page leaves it closed.
     */
    private void loadMore(){
        loadMoreLayout.setVisibility(View.VISIBLE);
        // A refresh puts page back to 0, so an answer for an older page is then dropped.
        final int requestedPage = page;
        ApiService service = ApiClient.getClient().create(ApiService.class);
        // page is advanced only in the success path, so a retried request asks for the same index
        // again.
        service.getWallpapers(page,userId).enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                loadMoreLayout.setVisibility(View.GONE);
                canLoadMore = true;
            }

            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                if(!response.isSuccessful()) {
                    canLoadMore = true;
                } else if(requestedPage == page) {
                    // Each wallpaper is appended, and when ads are on, an item with view type 5
                    // follows every adInterval wallpapers. For example, with an interval of 8 and
                    // adCounter at 5, a page of 10 puts the ad after its third wallpaper and
                    // leaves adCounter at 7.
                    if (response.body().size() != 0) {
                        for (int i = 0; i < response.body().size(); i++) {
                            wallpaperItems.add(response.body().get(i));
                            if(adsEnabled){
                                adCounter++;
                                if (adCounter == adInterval) {
                                    adCounter = 0;
                                    Wallpaper adItem = new Wallpaper();
                                    adItem.setViewType(5);
                                    wallpaperItems.add(adItem);
                                }
                            }

                        }
                        adapter.notifyDataSetChanged();
                        page++;
                        canLoadMore = true;
                    }
                }
                // The spinner is hidden on every response, including an error status, a dropped
                // stale page or an empty one.
                loadMoreLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requests the page given by page as the grid's first content, hiding the grid, empty image
     * and error layout and showing the refresh spinner while it waits. Callers reset page,
     * adCounter and the lists first. A non-empty answer shows the grid, an empty one shows the
     * empty image, and a failure or error status shows the retry layout.
     */
    private void loadUserWallpapers() {
        recyclerView.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(true);
        ApiService service = ApiClient.getClient().create(ApiService.class);
        service.getWallpapers(page,userId).enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                recyclerView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {

                if(response.isSuccessful()) {
                    if (response.body().size() != 0) {

                        for(int i=0;i < response.body().size();i++){
                            wallpaperItems.add(response.body().get(i));
                            if(adsEnabled){
                                adCounter++;
                                if (adCounter == adInterval) {
                                    adCounter = 0;
                                    Wallpaper adItem = new Wallpaper();
                                    adItem.setViewType(5);
                                    wallpaperItems.add(adItem);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Moving page on makes loadMore ask for the following index, and setting
                        // dataLoaded stops setUserVisibleHint from reloading.
                        page++;
                        dataLoaded = true;
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                    }
                    errorLayout.setVisibility(View.GONE);
                }else{
                    recyclerView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
                swipeRefresh.setRefreshing(false);
                // Counters are refreshed after every server response, successful or not; a network
                // failure in onFailure does not load them.
                loadStats();
            }
        });
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored before onCreateView so bindViews can use it for preferences, the font and image
        // loading.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are bound before listeners are set, since setupListeners attaches to the recycler,
        // refresh layout and buttons that bindViews finds.
        rootView = inflater.inflate(R.layout.fragment_me, container, false);
        bindViews();
        setupListeners();
        return rootView;
    }

    /**
     * Reads the ad and login settings, finds every view, builds the grid and shows either the
     * profile block or the login prompt. The ad decision comes first because the choice of layout
     * manager depends on it.
     */
    public void bindViews()
    {
        // Ad settings come from string resources; the subscription preference is checked
        // afterwards so it overrides them.
        if(getResources().getString(R.string.AD_MOB_ADS_ENABLED_NATIVE).equals("true")){
            adsEnabled = true;
            adInterval = Integer.parseInt(getResources().getString(R.string.NATIVE_ADS_ITEM_BETWWEN_ADS));
        }
        if(new AppPreferences(context).getString("SUBSCRIBED").equals("TRUE")){
            adsEnabled = false;
        }


        PulsatorLayout pulsator = (PulsatorLayout) rootView.findViewById(R.id.pulsator);
        pulsator.start();

        trustedImage = (ImageView) rootView.findViewById(R.id.image_view_me_fragement_trusted);
        followersLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_me_fragment_followers);
        followingsLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_me_fragment_followings);
        followersCountText = (TextView) rootView.findViewById(R.id.text_view_followers_count_fragmenet_me);
        followingCountText = (TextView) rootView.findViewById(R.id.text_view_following_count_fragmenet_me);
        wallpaperCountText = (TextView) rootView.findViewById(R.id.text_view_wallpaper_count_fragmenet_me);
        nameText = (TextView) rootView.findViewById(R.id.text_view_profile_me_fragment);
        avatarImage = (CircleImageView) rootView.findViewById(R.id.image_view_profile_me_fragment);
        userLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_me_fragment);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refreshl_me_fragment);
        emptyImage = (ImageView) rootView.findViewById(R.id.image_view_empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view_me_fragment);
        loadMoreLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_load_more);
        loginLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_me_fragment_me);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_page_error);
        retryButton = (Button) rootView.findViewById(R.id.button_try_again);
        loginButton = (Button) rootView.findViewById(R.id.button_login_nav_me_fragment);
        // Phones use 2 columns and tablets 4. This first manager is replaced in every branch below
        // by one built with the activity.
        layoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        if(getResources().getBoolean(R.bool.isTablet)){
            if(adsEnabled){
                layoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
                    @Override
                    public int getSpanSize(int position){
                        // With ads on, each position whose one-based number is a multiple of
                        // adInterval + 1 spans the whole row. For an interval of 8 that is
                        // positions 8, 17 and 26, the same indices at which the loaders put an ad
                        // in wallpaperItems after every 8 wallpapers.
                        if((position+1) % (adInterval + 1) == 0){
                            return 4;
                        }else{
                            return 1;
                        }
                    }
                });

            }else{
                layoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
            }
        }else{
            if(adsEnabled) {
                layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
                    @Override
                    public int getSpanSize(int position){
                        if((position+1) % (adInterval + 1) == 0){
                            return 2;
                        }else{
                            return 1;
                        }
                    }
                });
            }else{
                layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
            }
        }
        // The adapter is built from wallpaperItems and slides, the lists that the loaders fill
        // before calling notifyDataSetChanged.
        adapter = new WallpaperFeedAdapter(wallpaperItems,slides,getActivity(),false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // The name label uses a font loaded from the app's assets.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Pattaya-Regular.ttf");
        nameText.setTypeface(font);
        AppPreferences preferences = new AppPreferences(context);
        // Only a stored LOGGED value of "TRUE" shows the profile. In that case userId is parsed
        // from ID_USER, and the avatar is loaded at 200 by 200 pixels, cropped to a circle, with
        // the profile drawable as placeholder and error image.
        if(preferences.getString("LOGGED").equals("TRUE")){
            userId = Integer.parseInt(preferences.getString("ID_USER"));
            loginLayout.setVisibility(View.GONE);
            userLayout.setVisibility(View.VISIBLE);
            nameText.setText(preferences.getString("NAME_USER"));
            ImageLoader.withContext(context).load(preferences.getString("IMAGE_USER")).placeholder(R.drawable.profile).error(R.drawable.profile).apply(new RequestOptions().override(200, 200)).circleCrop().into(avatarImage);
        }else{
            // Logged-out users see only the login prompt, and userId stays null.
            loginLayout.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Shows a modal progress dialog, fetches the user's followers and, on a successful answer,
     * opens a dialog with a list built from the response body and a Close button. The progress
     * dialog is dismissed on both success and failure.
     */
    public void showFollowers() {
        progressDialog = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.operation_progress), true);
        ApiService service = ApiClient.getClient().create(ApiService.class);
        service.getFollowers(userId).enqueue(new Callback<List<Uploader>>() {
            @Override
            public void onFailure(Call<List<Uploader>> call, Throwable t) {
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(Call<List<Uploader>> call, Response<List<Uploader>> response) {
                if (response.isSuccessful()) {
                    for (int i = 0; i < followerItems.size(); i++) {
                        followerItems.add(response.body().get(i));
                    }
                    // A new builder and view are made on each call, so each tap opens a fresh
                    // dialog.
                    followersDialog = new AlertDialog.Builder(getActivity());
                    followersDialog.setIcon(R.drawable.ic_follow);
                    followersDialog.setTitle(getResources().getString(R.string.Followers));
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.user_row, null);
                    ListView listView = (ListView) dialogView.findViewById(R.id.user_rows);

                    UserRowAdapter userRowAdapter = new UserRowAdapter(response.body(), getActivity());
                    listView.setAdapter(userRowAdapter);
                    followersDialog.setView(dialogView);
                    followersDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    followersDialog.show();
                }
                progressDialog.dismiss();
            }

        });
    }

    /**
     * Works like showFollowers but for the accounts the user follows, under the Following title.
     */
    public void showFollowings() {
        progressDialog = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.operation_progress), true);
        ApiService service = ApiClient.getClient().create(ApiService.class);
        service.getFollowings(userId).enqueue(new Callback<List<Uploader>>() {
            @Override
            public void onFailure(Call<List<Uploader>> call, Throwable t) {
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(Call<List<Uploader>> call, Response<List<Uploader>> response) {
                if (response.isSuccessful()) {
                    followingsDialog = new AlertDialog.Builder(getActivity());
                    followingsDialog.setIcon(R.drawable.ic_follow);
                    followingsDialog.setTitle(getResources().getString(R.string.Following));
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.user_row, null);
                    ListView listView = (ListView) dialogView.findViewById(R.id.user_rows);
                    UserRowAdapter userRowAdapter = new UserRowAdapter(response.body(), getActivity());
                    listView.setAdapter(userRowAdapter);
                    followingsDialog.setView(dialogView);
                    followingsDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    followingsDialog.show();
                }
                progressDialog.dismiss();
            }

        });
    }

    /**
     * When the tab becomes visible and no non-empty page has been loaded yet, the paging state is
     * reset and the first page is requested again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            if(!dataLoaded){
                page = 0;
                adCounter = 0;
                canLoadMore = true;
                slides.clear();
                wallpaperItems.clear();
                loadUserWallpapers();
            }
        }
    }


    /**
     * Re-reads the stored login. When logged in, it shows the profile block, name and avatar,
     * takes the user id from ID_USER and reloads the wallpapers from page 0. Otherwise it swaps
     * back to the login prompt and leaves the list as it is.
     */
    public void refreshLoginState(){
        AppPreferences preferences = new AppPreferences(getActivity());
        if (preferences.getString("LOGGED").equals("TRUE")){
            userLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            nameText.setText(preferences.getString("NAME_USER"));
            ImageLoader.withContext(context).load(preferences.getString("IMAGE_USER")).placeholder(R.drawable.profile).error(R.drawable.profile).apply(new RequestOptions().override(200, 200)).circleCrop().into(avatarImage);
            // userId must be set before loadUserWallpapers, which sends it with the page request
            // and later with loadStats.
            userId = Integer.parseInt(preferences.getString("ID_USER"));

            adCounter = 0;
            page = 0;
            canLoadMore = true;
            slides.clear();
            wallpaperItems.clear();
            loadUserWallpapers();
        }else{
            userLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        }
    }

}
