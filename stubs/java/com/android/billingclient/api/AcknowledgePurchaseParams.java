// Stand-in for Google Play Billing (com.android.billingclient.api): no app store can be had here.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    private AcknowledgePurchaseParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        /**
         * The token is dropped here; the real builder keeps it.
         */
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
