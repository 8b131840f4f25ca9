// Stand-in for Google Mobile Ads' UnifiedNativeAd (the SDK is not served here; there is no ad network).
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;

    /**
     * The SDK class is abstract, with no public constructor.
     */
    public UnifiedNativeAd(String headline, String body, String callToAction) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
