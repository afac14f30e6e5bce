// Stand-in for Google Mobile Ads (com.google.android.gms.ads.FullScreenContentCallback). The stand-in
// never shows an ad, so it never calls these.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
