// Stand-in for Google Mobile Ads' AdListener (the SDK is not served here; there is no ad network).
package com.google.android.gms.ads;

/**
 * Only onAdClosed is here; the SDK class has more callbacks.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
