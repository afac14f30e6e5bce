/*
 * Screen offering the one-off purchase that removes ads. The purchase button passes a fixed
 * product id to a BillingManager bound to this activity, and the back button behaves like the
 * system back key.
 */
package mywifi.android.speed.test;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import mywifi.android.speed.test.utils.BillingManager;

public class AdsRemovedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ads_removed);
        findViewById(R.id.pruchase_dailog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new BillingManager is created on every tap instead of being kept in a field.
                BillingManager billingManager = new BillingManager(AdsRemovedActivity.this);
                String productId = "remove_ads_wifi";
                billingManager.purchaseProduct(AdsRemovedActivity.this,productId);

            }
        });

        findViewById(R.id.back_dailog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }


}
