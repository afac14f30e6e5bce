// Stand-in for Google Play Billing (com.android.billingclient.api): no app store can be had here.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
