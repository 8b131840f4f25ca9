// Stand-in for Google Mobile Ads' AdLoader (the SDK is not served here; there is no ad network):
// each load is filled at once with a plain native ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Calls the listener at once inside loadAds, unlike the SDK, which delivers ads asynchronously.
 */
public class AdLoader {
    private static int adsServed;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;

    private AdLoader(Builder builder) {
        nativeAdListener = builder.nativeAdListener;
    }

    public void loadAd(AdRequest adRequest) {
        loadAds(adRequest, 1);
    }

    public void loadAds(AdRequest adRequest, int count) {
        for (int i = 0; i < count; i++) {
            adsServed++;
            nativeAdListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd("Test ad " + adsServed,
                    "A plain native ad of the stand-in ad network.", "Install"));
        }
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
