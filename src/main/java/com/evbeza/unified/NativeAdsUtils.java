/*
 * Loads native ads and puts them into layouts. Loaded ads are kept in public static fields, so one
 * screen can request an ad and a later one can show it; ShareActivity, for example, checks
 * shareNativeAd before calling showUnifiedNativeAd. Every load uses the same ad unit and
 * test-device request, built by the two private helpers, and results arrive asynchronously through
 * OnUnifiedNativeAdLoadedListener.
 */
package com.evbeza.unified;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evbeza.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;

public class NativeAdsUtils {

    private static final int MULTIPLE_ADS_COUNT = 5;
    private static NativeAdsUtils instance;

    public static NativeAppAd launchNativeAd;
    public static NativeAppAd shareNativeAd;
    public static ArrayList<UnifiedNativeAd> multipleNativeAds = new ArrayList<>();

    /**
     * Created on first use; the instance itself holds no state, since the ad holders are static.
     */
    public static NativeAdsUtils getInstance() {
        if (instance == null) {
            instance = new NativeAdsUtils();
        }
        return instance;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A connection that is still being set up also counts as online.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    private AdLoader.Builder adLoaderBuilder(Context context, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
        return new AdLoader.Builder(context, context.getString(R.string.native_ad_unit_id)).forUnifiedNativeAd(listener);
    }

    private AdRequest adRequest(Context context) {
        return new AdRequest.Builder().addTestDevice(context.getString(R.string.device_id)).build();
    }

    /**
     * Returns the holder at once, still empty; the listener fills it when the ad arrives, so
     * callers must check isUnifiedNativeAppAdLoaded before using it. If no ad arrives, the holder
     * stays empty.
     */
    public NativeAppAd loadSingleNativeAd(Context context) {
        final NativeAppAd nativeAppAd = new NativeAppAd();
        adLoaderBuilder(context, new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                nativeAppAd.unifiedNativeAd = unifiedNativeAd;
            }
        }).build().loadAd(adRequest(context));
        return nativeAppAd;
    }

    /**
     * Requests up to MULTIPLE_ADS_COUNT (5) ads, each appended to the shared list as it arrives.
     * Nothing in this class removes entries, so repeated calls keep adding to the list.
     */
    public void loadMultipleNativeAds(Context context) {
        adLoaderBuilder(context, new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                multipleNativeAds.add(unifiedNativeAd);
            }
        }).build().loadAds(adRequest(context), MULTIPLE_ADS_COUNT);
    }

    /**
     * Shows a fresh ad only once it arrives; if none comes, the frame and loading text are left as
     * they were.
     */
    public void refreshAd(final Context context, final FrameLayout frameLayout, final TextView adLoadText) {
        adLoaderBuilder(context, new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                showUnifiedNativeAd(context, frameLayout, adLoadText, unifiedNativeAd);
            }
        }).build().loadAd(adRequest(context));
    }

    public void showUnifiedNativeAd(Context context, FrameLayout frameLayout, TextView adLoadText, UnifiedNativeAd unifiedNativeAd) {
        // The asset views are registered before setNativeAd, so the ad view knows which views hold
        // the headline, body and call-to-action. Those three views are then filled with the ad's
        // text.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(R.layout.native_ad, null);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        adView.setNativeAd(unifiedNativeAd);

        // Any earlier view is removed first, so the frame holds one ad at a time, and the loading
        // text is hidden once the ad is in place.
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
        adLoadText.setVisibility(View.GONE);
    }

    public static class NativeAppAd {
        private UnifiedNativeAd unifiedNativeAd;

        public boolean isUnifiedNativeAppAdLoaded() {
            return unifiedNativeAd != null;
        }

        public UnifiedNativeAd getUnifiedNativeAppAd() {
            return unifiedNativeAd;
        }
    }
}
