/*
 * Feeds a RecyclerView with a mixed list in which each Wallpaper entry's view type picks one of
 * five row layouts: wallpaper tile, highlight slider, horizontal followings strip, horizontal
 * categories strip, or native ad. getItemViewType reads the type from the list, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder fills it, building new nested adapters for
 * the slider and strips on every bind. Tapping a tile copies the entry's fields into an Intent for
 * WallpaperActivity. Unless the user is subscribed or ads are turned off in preferences, the tap
 * also advances the shared AdState.clickCount, which paces interstitial ads. Each native ad row
 * owns an AdLoader, and bindNativeAd lays out whatever ad that loader returns.
 */
package com.lanrafen.studio.anime.wallpaper.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.lanrafen.studio.anime.wallpaper.App;
import com.lanrafen.studio.anime.wallpaper.ImageLoader;
import com.lanrafen.studio.anime.wallpaper.InterstitialAdManager;
import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.config.AdState;
import com.lanrafen.studio.anime.wallpaper.model.Category;
import com.lanrafen.studio.anime.wallpaper.model.Highlight;
import com.lanrafen.studio.anime.wallpaper.model.Uploader;
import com.lanrafen.studio.anime.wallpaper.model.Wallpaper;
import com.lanrafen.studio.anime.wallpaper.util.AppPreferences;
import com.lanrafen.studio.anime.wallpaper.storage.SavedWallpapers;
import com.lanrafen.studio.anime.wallpaper.ui.WallpaperActivity;
import com.lanrafen.studio.anime.wallpaper.ui.view.ClickableViewPager;

import java.util.ArrayList;
import java.util.List;

public class WallpaperFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * The backing list: its size is the row count, and each element's getViewType decides that
     * row's layout, so slider, strip and ad rows also take up slots here as Wallpaper entries.
     */
    private List<Wallpaper> wallpapers = new ArrayList<>();
    /**
     * Stays null unless one of the two constructors that take a followings list is used; it is
     * handed as-is to FollowingAdapter when a type-3 row binds.
     */
    private List<Uploader> followings;
    /**
     * Empty unless the five-argument constructor supplies a list; handed to CategoryAdapter when a
     * type-4 row binds.
     */
    private List<Category> categories = new ArrayList<>();
    private List<Highlight> slides = new ArrayList<>();
    /**
     * Used to inflate ad views, start WallpaperActivity, build preferences and create each native
     * AdLoader; the inner NativeAdViewHolder reads it directly.
     */
    public Activity activity;
    /**
     * Checked on each tile tap for the ads-enabled flag.
     */
    AppPreferences preferences;

    /**
     * Replaced with a new instance each time the matching row binds, so these fields point at the
     * adapter of the row bound most recently.
     */
    private CategoryAdapter categoriesAdapter;
    private FollowingAdapter followingsAdapter;
    private HighlightPagerAdapter slidePagerAdapter;

    /**
     * Both are horizontal, non-reversed managers, rebuilt on every bind of their strip row.
     */
    private LinearLayoutManager categoriesLayoutManager;
    private LinearLayoutManager followingsLayoutManager;

    /**
     * Base constructor that every other constructor chains to; the lists are kept by reference, so
     * later changes to them reach the feed once a notify call is made.
     */
    public WallpaperFeedAdapter(List<Wallpaper> wallpapers, List<Highlight> slides , Activity activity) {
        this.wallpapers = wallpapers;
        this.slides = slides;
        this.activity = activity;
        preferences = new AppPreferences(activity);
    }

    /**
     * Behaves like the base constructor: followings stays null and categories stays empty.
     */
    public WallpaperFeedAdapter(List<Wallpaper> wallpapers, List<Highlight> slides, FragmentActivity activity , boolean follow) {
        this(wallpapers, slides, activity);
        preferences = new AppPreferences(activity);
    }

    /**
     * Adds the followings for the type-3 strip; categories stays empty.
     */
    public WallpaperFeedAdapter(List<Wallpaper> wallpapers, List<Highlight> slides, FragmentActivity activity , List<Uploader> followings) {
        this(wallpapers, slides, activity);
        this.followings = followings;
        preferences = new AppPreferences(activity);
    }

    /**
     * Supplies both strip sources, so type-3 and type-4 rows get real data.
     */
    public WallpaperFeedAdapter(List<Wallpaper> wallpapers, List<Highlight> slides, FragmentActivity activity, List<Uploader> followings, List<Category> categories) {
        this(wallpapers, slides, activity);
        this.followings = followings;
        this.categories = categories;
        preferences = new AppPreferences(activity);
    }

    /**
     * A null entry is reported as type 1, the wallpaper tile; otherwise the entry supplies its own
     * type, so an entry returning 4 becomes the categories strip.
     */
    @Override
    public int getItemViewType(int position) {
        if(wallpapers.get(position) == null) {
            return 1;
        }

        return wallpapers.get(position).getViewType();
    }

    /**
     * Maps view types to layouts and holders: 1 tile, 2 slider, 3 followings strip, 4 categories
     * strip, 5 native ad. Inflating with attachToRoot false leaves attaching the view to
     * RecyclerView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch(viewType) {
            case 1:
                View itemView = inflater.inflate(R.layout.item_wallpaper, parent, false);

                holder = new WallpaperViewHolder(itemView);
                break;

            case 5:
                View nativeAdView = inflater.inflate(R.layout.item_admob_native_ads, parent, false);

                holder = new NativeAdViewHolder(nativeAdView);
                break;

            case 2:
                View slideView = inflater.inflate(R.layout.item_slide, parent, false);

                holder = new SlideViewHolder(slideView);
                break;

            case 3:
                View followingsView = inflater.inflate(R.layout.item_followings, parent, false);

                holder = new FollowingsViewHolder(followingsView);
                break;

            case 4:
                View categoriesView = inflater.inflate(R.layout.item_categories, parent, false);

                holder = new CategoriesViewHolder(categoriesView);
                break;

        }

        return holder;
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    /**
     * Switches on the position's current type and casts the holder to the class onCreateViewHolder
     * made for that type; the cast holds only while the entry's type is unchanged since the holder
     * was created.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);

        switch(viewType) {
            case 1:
                final WallpaperViewHolder wallpaperViewHolder = (WallpaperViewHolder) holder;
                wallpaperViewHolder.titleText.setText(wallpapers.get(position).getTitle());
                // The placeholder drawable shows until the thumbnail finishes loading.
                ImageLoader
                        .withContext(activity.getApplicationContext())
                        .load(wallpapers.get(position).getThumbnail())
                        .placeholder(R.drawable.placeholder)
                        .into(wallpaperViewHolder.thumbnailView);

                // Only true or false change the label; a null flag leaves the visibility the
                // recycled view already had.
                if (wallpapers.get(position).getReview() != null) {
                    if (wallpapers.get(position).getReview()) {
                        wallpaperViewHolder.reviewText.setVisibility(View.VISIBLE);
                    } else
                    wallpaperViewHolder.reviewText.setVisibility(View.GONE);
                }


                // Same rule as the review label: a null premium flag leaves the badge as it was.
                if (wallpapers.get(position).getPremium() != null) {
                    if (wallpapers.get(position).getPremium()) {
                        wallpaperViewHolder.premiumBadge.setVisibility(View.VISIBLE);
                    } else
                    wallpaperViewHolder.premiumBadge.setVisibility(View.GONE);
                }

                // The listener captures the bind-time position and reads the list when tapped, so
                // the entry it opens is whatever sits at that index at click time.
                wallpaperViewHolder.globalLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each field of the entry travels as its own extra under a fixed string
                        // key.
                        Intent intent = new Intent(activity, WallpaperActivity.class);

                        intent.putExtra("id", wallpapers.get(position).getId());
                        intent.putExtra("title", wallpapers.get(position).getTitle());
                        intent.putExtra("comment", wallpapers.get(position).getComment());
                        intent.putExtra("thumbnail", wallpapers.get(position).getThumbnail());
                        intent.putExtra("image", wallpapers.get(position).getImage());
                        intent.putExtra("userid", wallpapers.get(position).getUserId());
                        intent.putExtra("wallpaper", wallpapers.get(position).getWallpaper());
                        intent.putExtra("color", wallpapers.get(position).getColor());
                        intent.putExtra("resolution", wallpapers.get(position).getResolution());
                        intent.putExtra("size", wallpapers.get(position).getSize());
                        intent.putExtra("user", wallpapers.get(position).getUser());
                        intent.putExtra("userimage", wallpapers.get(position).getUserImage());
                        intent.putExtra("comments", wallpapers.get(position).getComments());
                        intent.putExtra("type", wallpapers.get(position).getType());
                        intent.putExtra("extension", wallpapers.get(position).getExtension());
                        intent.putExtra("downloads", wallpapers.get(position).getDownloads());
                        intent.putExtra("premium", wallpapers.get(position).getPremium());
                        intent.putExtra("trusted", wallpapers.get(position).getTrusted());



                        activity.startActivity(intent);
                        // Called right after startActivity so the enter and exit animations apply
                        // to this launch.
                        activity.overridePendingTransition(R.anim.enter, R.anim.exit);

                        // Every fourth opened wallpaper shows an interstitial.
                        if (!isSubscribed() && preferences.getBoolean(App.ENABLE_ADS_KEY)) {
                            // clickCount is a static AdState field shared by every adapter
                            // instance. Taps that find it at 0, 1 or 2 increment it; the tap that
                            // finds 3 resets it to 0 and shows the interstitial.
                            if (AdState.clickCount == 3) {
                                AdState.clickCount = 0;
                                InterstitialAdManager.showInterstitialAd();
                            } else {
                                AdState.clickCount = AdState.clickCount + 1;
                            }

                        }


                    }

                });

                // Saved wallpapers are read from storage on every tile bind; a null result is
                // replaced with an empty list so the loop below can run.
                List<Wallpaper> favWallpapers = new SavedWallpapers(activity.getApplicationContext()).getWallpapers();
                if(favWallpapers == null) {
                    favWallpapers = new ArrayList<>();
                }

                for(int i = 0; i < favWallpapers.size(); i++) {
                    favWallpapers.get(i).getId().equals(wallpapers.get(position).getId());
                }
                break;

            case 5:
                NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) holder;
                // Every bind sends a new request on this holder's loader; the ad arrives later in
                // the listener built in NativeAdViewHolder, which swaps it into the container.
                nativeAdViewHolder.adLoader.loadAd(new AdRequest.Builder().build());

                break;

            case 2:
                SlideViewHolder slideViewHolder = (SlideViewHolder) holder;

                // A new pager adapter is built on each bind from the current slides list.
                slidePagerAdapter = new HighlightPagerAdapter(activity, slides);
                slideViewHolder.slidePager.setAdapter(slidePagerAdapter);
                // Keeps one page on each side of the current page alive.
                slideViewHolder.slidePager.setOffscreenPageLimit(1);
                slideViewHolder.slidePager.setClipToPadding(false);
                slideViewHolder.slidePager.setPageMargin(0);

                slideViewHolder.slideIndicator.setupWithViewPager(slideViewHolder.slidePager);

                // Starts the pager in the middle, so the user can swipe either way: 5 slides gives
                // 5 / 2 = 2, the third page; 0 or 1 slide gives 0.
                int halfSlide = slides.size() / 2;
                slideViewHolder.slidePager.setCurrentItem(halfSlide);


                break;

            case 3:
                FollowingsViewHolder followingsViewHolder = (FollowingsViewHolder) holder;

                // The followings strip scrolls sideways and gets a new adapter each time the row
                // binds.
                followingsLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                followingsAdapter = new FollowingAdapter(followings, activity);

                // Fixed size lets the inner list skip re-measuring itself when its items change.
                followingsViewHolder.followingsList.setHasFixedSize(true);
                followingsViewHolder.followingsList.setAdapter(followingsAdapter);
                followingsViewHolder.followingsList.setLayoutManager(followingsLayoutManager);

                followingsAdapter.notifyDataSetChanged();
                break;

            case 4:
                CategoriesViewHolder categoriesViewHolder = (CategoriesViewHolder) holder;

                // Same setup as the followings strip, fed from categories.
                categoriesLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                categoriesAdapter = new CategoryAdapter(categories, activity);

                categoriesViewHolder.categoriesList.setHasFixedSize(true);
                categoriesViewHolder.categoriesList.setAdapter(categoriesAdapter);
                categoriesViewHolder.categoriesList.setLayoutManager(categoriesLayoutManager);

                categoriesAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Builds a new AppPreferences on every call; only the exact string "TRUE" counts, so "true" or
     * any other value means not subscribed.
     */
    public boolean isSubscribed() {

        AppPreferences appPreferences = new AppPreferences(activity);
        String sub = appPreferences.getString("SUBSCRIBED");
        if (sub.equals("TRUE")) {
            return true;
        } else return false;


    }
    /**
     * Static because it only holds view references; the outer adapter reads its private fields
     * directly.
     */
    public static class WallpaperViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout globalLayout;
        private LinearLayout itemLayout;

        private TextView titleText;
        private ImageView thumbnailView;
        private ImageView premiumBadge;
        private TextView reviewText;

        public WallpaperViewHolder(View itemView) {
            super(itemView);

            premiumBadge = itemView.findViewById(R.id.image_view_item_wallpaper_premium);
            reviewText = itemView.findViewById(R.id.text_view_review_wallpaper_item);
            globalLayout = itemView.findViewById(R.id.linear_layout_wallpaper_item_global);
            itemLayout = itemView.findViewById(R.id.linear_layout_wallpaper_item);
            titleText = itemView.findViewById(R.id.text_view_wallpaper_item_title);
            thumbnailView = itemView.findViewById(R.id.image_view_wallpaper_item);
        }
    }

    /**
     * Holds the highlight pager and the dot indicator that onBindViewHolder links to it.
     */
    private class SlideViewHolder extends RecyclerView.ViewHolder {
        private final ViewPagerIndicator slideIndicator;
        private final ClickableViewPager slidePager;
        public SlideViewHolder(View itemView) {
            super(itemView);

            slideIndicator = itemView.findViewById(R.id.view_pager_indicator);
            slidePager = itemView.findViewById(R.id.view_pager_slide);
        }
    }

    /**
     * Non-static so it can reach activity and bindNativeAd. The AdLoader is built once in the
     * constructor and reused for every bind, and nativeAd keeps the last ad shown in this row.
     */
    public class NativeAdViewHolder extends RecyclerView.ViewHolder {

        private final AdLoader adLoader;
        private FrameLayout adContainer;

        private UnifiedNativeAd nativeAd;

        public NativeAdViewHolder(View itemView) {
            super(itemView);

            adContainer = itemView.findViewById(R.id.fl_adplaceholder);
            AdLoader.Builder builder = new AdLoader.Builder(activity,
                    activity.getResources().getString(R.string.ad_unit_id_native));
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                // OnUnifiedNativeAdLoadedListener implementation.
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // The previous ad is destroyed before it is replaced, so a recycled row holds
                    // only one live ad.
                    if (nativeAd != null) {
                        nativeAd.destroy();
                    }
                    nativeAd = unifiedNativeAd;
                    // The ad view is inflated without a parent; clearing the container before
                    // adding keeps exactly one ad view in it.
                    UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView)activity.getLayoutInflater().inflate(R.layout.ad_unified, null);
                    bindNativeAd(unifiedNativeAd, unifiedNativeAdView);
                    adContainer.removeAllViews();
                    adContainer.addView(unifiedNativeAdView);

                }
            });

            // Video ads start muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true).build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);

            // Load failures are reported here; the container keeps whatever it showed before.
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            });

            adLoader = builder.build();
        }
    }

    /**
     * Registers each asset view with the UnifiedNativeAdView, fills it from the ad, hides the
     * assets the ad lacks, then hands the ad to the view. The layout must contain every id looked
     * up here, because each view found is cast and used without a null check.
     */
    private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);

        // Whenever the SDK puts an image into the media view, it is stretched to the full bounds
        // with FIT_XY and its bounds follow the image's aspect ratio.
        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ImageView) {
                    ImageView mediaCover = (ImageView) child;
                    mediaCover.setAdjustViewBounds(true);
                    mediaCover.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });

        // Set the media view.
        adView.setMediaView(mediaView);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Assets that are missing are hidden.
        if (nativeAd.getBody() == null) {
            // INVISIBLE keeps the view's space so the layout doesn't shift; only the icon below
            // uses GONE, which removes its space.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // With no icon the view collapses; otherwise the drawable is set before the view is shown.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        // The star rating is converted from the ad's numeric value to the float RatingBar expects.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        VideoController videoController = nativeAd.getVideoController();

        // Lifecycle callbacks are attached only when the ad carries video content.
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    /**
     * Holds the horizontal list that onBindViewHolder fills with a CategoryAdapter.
     */
    public static class CategoriesViewHolder extends RecyclerView.ViewHolder {

        private final RecyclerView categoriesList;

        public CategoriesViewHolder(View itemView) {
            super(itemView);

            categoriesList = itemView.findViewById(R.id.recycle_view_categories_items);
        }
    }

    /**
     * Holds the horizontal list that onBindViewHolder fills with a FollowingAdapter.
     */
    public static class FollowingsViewHolder extends RecyclerView.ViewHolder {

        private final RecyclerView followingsList;

        public FollowingsViewHolder(View itemView) {
            super(itemView);

            followingsList = itemView.findViewById(R.id.recycle_view_follow_items);
        }
    }
}
