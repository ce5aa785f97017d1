// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdLoader (native ads). A load
// completes on the main looper with a new placeholder UnifiedNativeAd whose headline and body say
// it is a stand-in ad, then calls the ad listener's onAdLoaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    /** Each call delivers one new ad. */
    public void loadAd(AdRequest request) {
        mainHandler.post(() -> {
            UnifiedNativeAd ad = new UnifiedNativeAd("Stand-in ad",
                    "This is a stand-in ad: no ad service is connected.");
            if (nativeAdListener != null) {
                nativeAdListener.onUnifiedNativeAdLoaded(ad);
            }
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public static class Builder {

        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        /** The placeholder ad is the same for every unit, so the id is not kept. */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        /** The placeholder has no video or image choices to apply the options to. */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
