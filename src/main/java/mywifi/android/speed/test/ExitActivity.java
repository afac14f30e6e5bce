/*
 * Exit screen with a rating bar, a button to quit the app and a button to return home. It inflates
 * the layout given by getAdLayoutId and points the inherited adContainer at the native-ad
 * container before it wires the listeners.
 */
package mywifi.android.speed.test;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

public class ExitActivity extends BaseNativeAdActivity {
    RatingBar ratingBar;

    public void openStoreListing() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
    }

    @Override
    protected int getAdLayoutId() {
        return R.layout.activity_exit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getAdLayoutId());
        adContainer = findViewById(R.id.linearLayoutAdmobNativeID);

        ratingBar = findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The rating is compared as text. A rating of 3.0 gives "3.0" and shows the
                // thank-you toast, 4.0 or 5.0 opens the store listing, and half-star values such
                // as 2.5 match neither branch.
                String rate = String.valueOf(ratingBar.getRating());
                System.out.println("Rate for Module is" + rate);
                if (rate.contains("1.0") || rate.contains("2.0") || rate.contains("3.0")) {
                    Toast.makeText(ExitActivity.this, "Thanks For Your FeedBack", Toast.LENGTH_SHORT).show();
                } else if (rate.contains("4.0") || rate.contains("5.0")) {
                    openStoreListing();
                }
            }
        });
        findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity closes this activity and every activity below it in the same
                // task.
                finishAffinity();
            }
        });
        findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a fresh ActivityMainHome and finishes this screen, so back does not
                // return here.
                startActivity(new Intent(ExitActivity.this, ActivityMainHome.class));
                finish();
            }
        });
    }
}
