// Stand-in for the Google Mobile Ads SDK's AdListener: an interstitial calls it when it is closed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
