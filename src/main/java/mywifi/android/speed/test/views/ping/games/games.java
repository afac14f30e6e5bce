/*
 * Shows a two-column grid of twelve game entries and, on a tap, opens the DNS server screen with
 * that entry's title and icon. onCreate sets the layout, adds an adaptive banner for non-premium
 * users, fills parallel title and icon lists, and hands them to GameAdapter with a listener that
 * indexes the same lists. Entering and leaving play custom animations through
 * overridePendingTransition.
 */
package mywifi.android.speed.test.views.ping.games;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

import java.util.ArrayList;

import mywifi.android.speed.test.R;
import mywifi.android.speed.test.utils.BillingManager;
import mywifi.android.speed.test.utils.RemoteAds;
import mywifi.android.speed.test.views.ping.dns.ActivityDnsServers;

public class games extends AppCompatActivity  {

    RecyclerView gamesList;

    @Override
    public boolean onSupportNavigateUp() {
        // Toolbar up navigation reuses the back path, so both play the same exit animation.
        onBackPressed();
        return true;
    }

    public void onBackPressed()
    {
        super.onBackPressed();
        // Called after super so the back transition replaces the default one for this finish.
        overridePendingTransition(R.anim.activityback_enter, R.anim.activityback_exit);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Dividing pixels by density gives the width in dp, which the adaptive banner size
        // expects; for example 1080 px at density 2.75 gives 392.7, truncated to 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive AdSize object.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        setContentView(R.layout.activity_games);

        if (!BillingManager.isPremium())
        {
            if(!BillingManager.isPremium())
            {
                // The banner is created in code and placed in the adView3 container, so premium
                // users get an empty container and no ad request.
                FrameLayout container = findViewById(R.id.adView3);

                BaseAdView adView = new AdView(this);
                adView.setAdUnitId(RemoteAds.bannerId);
                AdSize adSize = getAdSize();
                adView.setAdSize(adSize);
                container.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }

        }

        gamesList = findViewById(R.id.gamesgrid);

        // Each add to titles is paired with an add to icons so index i in both lists is the same
        // game; the capacity of 5 only sizes the first allocation and both lists grow to 12.
        ArrayList<String> titles = new ArrayList<>(5);
        ArrayList<Integer> icons = new ArrayList<>(5);
        titles.add("PUBG");
        icons.add(R.drawable.pubg);
        titles.add("ROCKET LEAGUE");
        icons.add(R.drawable.rocketleague);
        titles.add("LEAGUE OF LEGENDS");
        icons.add(R.drawable.lol);
        titles.add("DOTA 2");
        icons.add(R.drawable.dota);
        titles.add("RAINBOW SIX SIEGE");
        icons.add(R.drawable.r6s);
        titles.add("CS:GO");
        icons.add(R.drawable.csgo);
        titles.add("OVERWATCH");
        icons.add(R.drawable.overwatch);
        titles.add("ROGUE COMPANY");
        icons.add(R.drawable.roguecompany);
        titles.add("FIFA UT");
        icons.add(R.drawable.fifa);
        titles.add("WORLD OF WARCRAFT");
        icons.add(R.drawable.worldofwarcraft);
        titles.add("FORTNITE");
        icons.add(R.drawable.fortnite);
        titles.add("WORLD OF TANKS");
        icons.add(R.drawable.worldoftanks);

        gamesList.setLayoutManager(new GridLayoutManager(this, 2));
        gamesList.setAdapter(new GameAdapter(this, titles, icons, new GameAdapter.OnItemClickListener() {

            @Override
            public void onItemClick( int position) {
                // The icon extra is an Integer drawable resource id, not an image, passed under
                // the key icon next to the title.
                startActivity(new Intent(getApplicationContext(), ActivityDnsServers.class).putExtra("title", titles.get(position)).putExtra("icon", icons.get(position)));
            }
        }));
    }
}
