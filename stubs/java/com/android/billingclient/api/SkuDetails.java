// Stand-in for Google Play Billing (com.android.billingclient.api): no app store can be had here.
// The stand-in store sells nothing, so it never hands out a SkuDetails.
package com.android.billingclient.api;

public final class SkuDetails {
    private SkuDetails() {
    }
}
