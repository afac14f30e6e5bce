/*
 * Connects to the billing library once per process, tracks whether the one-time remove_ads_wifi
 * product is owned, and launches purchases. Its state is static, so the first constructor call
 * creates the client and its purchase listener, and later instances only reload the stored premium
 * flag. After a successful setup, owned purchases are queried and premium is set in memory and in
 * AppPreferences. New purchases arrive through the listener, where they are granted and
 * acknowledged.
 */
package mywifi.android.speed.test.utils;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public final class BillingManager {
    /**
     * Shared by every instance; it is null only until the first constructor call, and that null
     * check is what keeps a second client from being built.
     */
    private static BillingClient billingClient;
    /**
     * Set by the connection callbacks; purchaseProduct reads it to decide between buying and
     * reconnecting.
     */
    private static boolean billingReady;
    /**
     * Loaded from AppPreferences on each construction and otherwise only ever set to true, by a
     * granted or a restored purchase.
     */
    private static boolean premium;
    private static PurchasesUpdatedListener purchaseListener;

    public BillingManager(Context context) {
        premium = AppPreferences.getInstance(context).isPremium();
        AppPreferences.getInstance(context).isSoundsUnlocked();
        if (billingClient == null) {
            purchaseListener = new PurchasesUpdatedListener() {

                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    Timber.i( "getOldPurchases: in Listener");
                    // Code 0 with a list handles each purchase; code 0 with a null list falls
                    // through to the error log.
                    if (billingResult.getResponseCode() == 0 && purchases != null) {
                        for (Purchase purchase : purchases) {
                            handlePurchase(context, purchase);
                        }
                    } else if (billingResult.getResponseCode() == 1) {
                        Timber.i( "getOldPurchases: User Cancelled");
                    } else {
                        Timber.i( "getOldPurchases: Other Error");
                    }
                }
            };
            BillingClient.Builder builder = BillingClient.newBuilder(context);
            builder.setListener(purchaseListener);
            // Pending purchases also reach the listener, but handlePurchase acts only on state 1,
            // so a pending one is neither granted nor acknowledged yet.
            builder.enablePendingPurchases();
            BillingClient client = builder.build();
            billingClient = client;
            startConnection(context);
        }
    }

    /**
     * Grants premium when a state-1 purchase contains remove_ads_wifi, and acknowledges any
     * unacknowledged state-1 purchase whatever its product; other states are ignored.
     */
    private void handlePurchase(Context context, Purchase purchase) {
        AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

            }
        };

        if (purchase.getPurchaseState() == 1) {
            for (String purchaseSku : purchase.getSkus()) {
                if (purchaseSku.equals("remove_ads_wifi")) {
                    premium = true;
                    // This opens the same preferences file as the shared instance, so the shared
                    // instance's later reads see the flag.
                    new AppPreferences(context).setPremium(true);
                    Timber.i("handlePurchase: premium");
                }
            }
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                builder.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams acknowledgeParams= builder.build();
                billingClient.acknowledgePurchase(acknowledgeParams, acknowledgeListener);
            }
        }
    }

    public static final boolean isPremium() {
        return premium;
    }

    public final BillingClient getBillingClient() {
        return billingClient;
    }

    public static final  void setBillingReady(boolean value) {
        billingReady = value;
    }

    private final void startConnection(final Context context) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override

            public void onBillingSetupFinished(BillingResult billingResult) {
                // The BillingClient is ready. You can query purchases here.
                if (billingResult.getResponseCode() == 0) {
                    BillingManager.setBillingReady(true);
                    Timber.i( "onBillingServiceDisconnected: Setup Connection");
                    // Runs after every successful setup, so ownership held by the store is picked
                    // up even when the local flag is false.
                    restorePurchases(context);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                Timber.i( "onBillingServiceDisconnected: Setup Connection Failed");
                BillingManager.setBillingReady(false);
            }
        });
    }

    /**
     * Queries owned in-app purchases and sets premium if any of them contains remove_ads_wifi;
     * unlike handlePurchase, it neither checks the purchase state nor acknowledges.
     */
    public final void restorePurchases(final Context context){
        billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                for(Purchase purchase : purchases) {
                    for (String purchaseSku : purchase.getSkus()) {
                        if (purchaseSku.equals("remove_ads_wifi")) {
                            premium = true;
                            AppPreferences.getInstance(context).setPremium(true);
                            Timber.i( "getOldPurchases: premium");
                        }
                    }
                    Timber.i( "handlePurchase: premium");
                }
            }
        });
    }

    /**
     * key is the single product id to buy. The flow is launched with the first details returned,
     * and its outcome arrives through purchaseListener rather than here.
     */
    public final void purchaseProduct(final Activity activity, String key) {
        if(billingReady) {
            List<String> productIdList = new ArrayList<>();
            productIdList.add(key);
            SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
            paramsBuilder.setSkusList(productIdList);
            paramsBuilder.setType("inapp");
            billingClient.querySkuDetailsAsync(paramsBuilder.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    // A null or empty details list ends the request with no flow and no log.
                    if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                        BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
                        flowBuilder.setSkuDetails(skuDetailsList.get(0));
                        BillingFlowParams flowParams = flowBuilder.build();
                        // A non-zero code means the flow did not start, and only a log records it.
                        int responseCode = getBillingClient().launchBillingFlow(activity, flowParams).getResponseCode();
                        if (responseCode != 0) {
                            Timber.i( "getOldPurchases: Please try Again Later1");
                        }
                    }
                }
            });
        }else{
            Timber.i( "getOldPurchases: Please try Again Later2");
            // Only reconnects; this call does not retry the purchase, so the user must ask again
            // once billingReady is true.
            startConnection(activity);
        }
    }
}
