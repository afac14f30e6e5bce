/*
 * Shows either a list of DNS resolvers or a list of game servers, chosen by the "title" intent
 * extra, and keeps pinging them while the screen is in the foreground. onCreate fills one of two
 * lists from the hard-coded loaders, binds it to an adapter and stores the matching loop as
 * pingTask. onResume posts that loop on the main-thread handler and onPause removes it. Each loop
 * tick hands one ping to a worker thread that calls pingHost, so the lists, the adapters, the
 * autoSort flag and the status views are shared between this activity, the loop and the worker.
 */
package mywifi.android.speed.test.views.ping.dns;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import mywifi.android.speed.test.R;
import mywifi.android.speed.test.utils.BillingManager;
import mywifi.android.speed.test.utils.RemoteAds;

/**
 * The loop and update classes in this package read and write the package-private fields below
 * directly, so renaming or retyping a field changes that shared contract.
 */
public class ActivityDnsServers extends AppCompatActivity {

    /**
     * Bound to the main looper in onCreate; the loops repost themselves through it, and onResume
     * and onPause post and remove pingTask on it.
     */
    Handler handler;
    /**
     * Set only when the title extra is exactly "DNS Servers"; onCreate uses it to pick which list,
     * adapter, loop and row-tap behaviour to set up.
     */
    boolean dnsMode = false;
    /**
     * Read by the loops on every tick to decide whether to re-sort; the checkbox listener keeps it
     * in step once the user toggles the box.
     */
    boolean autoSort = true;

    @Override
    public boolean onSupportNavigateUp() {
        // Routing the up arrow through onBackPressed makes it close an open copy menu first and
        // reuse the same exit transition.
        onBackPressed();
        return true;
    }

    /**
     * Only one of the two lists is ever created, depending on dnsMode, and the other stays null.
     * The worker thread reads entries by index and writes their ping values, while the UI thread
     * sorts and draws them.
     */
    ArrayList<DnsServer> dnsServers;
    ArrayList<GameServer> serverItems;

    /**
     * Appends rather than replaces, so a second call would add the same six entries again;
     * onCreate calls it once on a fresh list. Each entry holds a display name plus a primary and a
     * secondary address, and the DNS update pings both.
     */
    public void loadDnsServers() {
        dnsServers.add(new DnsServer("Google", "8.8.8.8", "8.8.4.4"));
        dnsServers.add(new DnsServer("Cloudflare", "1.1.1.1", "1.0.0.1"));
        dnsServers.add(new DnsServer("OpenDNS", "208.67.222.222", "208.67.220.220"));
        dnsServers.add(new DnsServer("Quad9", "9.9.9.9", "149.112.112.112"));
        dnsServers.add(new DnsServer("Comodo DNS", "8.26.56.26", "8.20.247.20"));
        dnsServers.add(new DnsServer("Verisign", "64.6.64.6", "64.6.65.6"));
    }

    /**
     * Each game loader appends (label, host) pairs to serverItems, and onCreate calls at most one
     * of them, chosen by the title. The host string reaches the ping command unchanged, so it must
     * be a value ping accepts.
     */
    public void loadCsGoServers() {
        serverItems.add(new GameServer("Middle East - Dubai", "185.25.183.1"));
        serverItems.add(new GameServer("EU North/Russia - Sweden", "146.66.156.3"));
        serverItems.add(new GameServer("EU East - Vienna", "146.66.155.1"));
        serverItems.add(new GameServer("EU West - Luxembourg", "146.66.152.3"));
        serverItems.add(new GameServer("US East - Virginia", "208.78.164.1"));
        serverItems.add(new GameServer("US West - Washington", "192.69.96.1"));
        serverItems.add(new GameServer("SE Asia - Singapore", "103.28.54.1"));
        serverItems.add(new GameServer("South Africa - Cape town", "197.80.4.37"));
        serverItems.add(new GameServer("Australia - Sydney", "103.10.125.3"));
        serverItems.add(new GameServer("South America - Brazil", "209.197.29.0"));
        serverItems.add(new GameServer("India - New Delhi", "116.202.224.146"));
        serverItems.add(new GameServer("US SouthWest - California", "162.254.194.3"));
        serverItems.add(new GameServer("US SouthEast - Atlanta", "162.254.199.1"));
        serverItems.add(new GameServer("Asia", "45.121.184.4"));
        serverItems.add(new GameServer("Poland", "155.133.243.0"));
        serverItems.add(new GameServer("Japan", "45.121.186.4"));
    }

    public void loadDota2Servers() {
        serverItems.add(new GameServer("US East - Sterling, VA", "208.78.164.2"));
        serverItems.add(new GameServer("US West - Seattle, WA", "192.69.96.1"));
        serverItems.add(new GameServer("Australia - Sydney", "103.10.125.1"));
        serverItems.add(new GameServer("Chile - Santiago", "200.73.67.1"));
        serverItems.add(new GameServer("Dubai - UAE", "185.25.183.1"));
        serverItems.add(new GameServer("Europe East 1 - Vienna, Austria", "146.66.155.1"));
        serverItems.add(new GameServer("Europe East 2 - Vienna, Austria", "185.25.182.1"));
        serverItems.add(new GameServer("Europe West 1 - Luxembourg", "146.66.152.2"));
        serverItems.add(new GameServer("Europe West 2 - Luxembourg", "146.66.158.1"));
        serverItems.add(new GameServer("India - Kolkata", "116.202.224.146"));
        serverItems.add(new GameServer("Peru - Kolkata", "191.98.144.1"));
        serverItems.add(new GameServer("Russia 1 - Sweden", "146.66.156.2"));
        serverItems.add(new GameServer("Russia 2 - Sweden", "185.25.180.1"));
        serverItems.add(new GameServer("SE Asia 1 - Singapore", "103.28.54.16"));
        serverItems.add(new GameServer("SE Asia 2 - Singapore", "103.10.124.1"));
        serverItems.add(new GameServer("South Africa 1 - Cape Town", "197.80.200.1"));
        serverItems.add(new GameServer("South Africa 2 - Cape Town", "197.84.209.1"));
        serverItems.add(new GameServer("South Africa 3 - Johannesburg", "196.38.180.1"));
        serverItems.add(new GameServer("South America 1 - Sao Paulo", "205.185.194.1"));
        serverItems.add(new GameServer("South America 2 - Sao Paulo", "209.197.25.1"));
        serverItems.add(new GameServer("South America 3 - Sao Paulo", "209.197.29.1"));
    }

    public void loadFifaServers() {
        serverItems.add(new GameServer("Frankfurt- Germany", "3.126.60.70"));
        serverItems.add(new GameServer("Stockholm - Sweden", "13.49.40.10"));
        serverItems.add(new GameServer("Paris - France", "15.236.74.1"));
        serverItems.add(new GameServer("Amsterdam - Netherlands", "31.204.138.30"));
        serverItems.add(new GameServer("Doblin - Erland", "3.248.243.100"));
        serverItems.add(new GameServer("Mumbai - india", "13.126.45.82"));
        serverItems.add(new GameServer("Hongkong - China", "180.150.147.80"));
        serverItems.add(new GameServer("Dubai - UAE", "185.179.202.201"));
        serverItems.add(new GameServer("Washington - NA", "159.153.95.95"));
    }

    /**
     * These hosts are DNS names rather than dotted addresses. pingHost passes them as they are,
     * and ping resolves them itself, which adds lookup time to each call.
     */
    public void loadFortniteServers() {
        serverItems.add(new GameServer("Europe", "qosping-aws-eu-west-3.ol.epicgames.com"));
        serverItems.add(new GameServer("NA-West", "qosping-aws-us-west-1.ol.epicgames.com"));
        serverItems.add(new GameServer("NA-East", "qosping-aws-us-east-1.ol.epicgames.com"));
        serverItems.add(new GameServer("Oceania", "qosping-aws-ap-southeast-2.ol.epicgames.com"));
        serverItems.add(new GameServer("Brazil", "qosping-aws-sa-east-1.ol.epicgames.com"));
        serverItems.add(new GameServer("Asia", "qosping-aws-ap-northeast-1.ol.epicgames.com"));
        serverItems.add(new GameServer("Middle East", "qosping-aws-me-south-1.ol.epicgames.com"));
    }

    public void loadLolServers() {
        serverItems.add(new GameServer("EUNE", "162.249.75.148"));
        serverItems.add(new GameServer("EUW", "95.172.65.3"));
        serverItems.add(new GameServer("Brazil", "104.160.152.3"));
        serverItems.add(new GameServer("Latin America North", "104.160.136.3"));
        serverItems.add(new GameServer("NA", "104.160.131.29"));
        serverItems.add(new GameServer("Oceania", "104.160.157.4"));
        serverItems.add(new GameServer("Russia", "162.249.73.2"));
    }

    public void loadOverwatchServers() {
        serverItems.add(new GameServer("US West", "24.105.30.129"));
        serverItems.add(new GameServer("US Central", "24.105.62.129"));
        serverItems.add(new GameServer("Brazil", "54.207.107.12"));
        serverItems.add(new GameServer("Europe 1", "185.60.114.159"));
        serverItems.add(new GameServer("Europe 2", "185.60.112.157"));
        serverItems.add(new GameServer("Korea", "211.234.110.1"));
        serverItems.add(new GameServer("Taiwan", "203.66.81.98"));
    }

    // Returns the round trip time in ms, 999999 when the host is unreachable and 0 on error.
    public Double pingHost(String host) {
        // Runs the system ping binary with a one-second deadline (-w 1), a 16-byte payload (-s 16)
        // and one echo (-c 1), then blocks until it exits. Only the worker-thread updates call
        // this, so the UI thread is not held up by the wait.
        try {
            Process ping = Runtime.getRuntime().exec("/system/bin/ping -w 1 -s 16 -c 1 " + host);
            BufferedReader in = new BufferedReader(new InputStreamReader(ping.getInputStream()));
            StringBuilder builder = new StringBuilder();
            // The process is waited on before any output is read, so the loop below drains
            // whatever ping already wrote to the pipe.
            ping.waitFor();
            // Exit code 1 is ping's no-reply status, and it short-circuits to the unreachable
            // value without parsing. Any other exit code falls through to the parse below.
            if (ping.exitValue() == 1) {
                ping.destroy();
                return 999999.0d;
            }
            String line;
            while ((line = in.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
            in.close();
            ping.destroy();
            // Slices from just after the first "time=" to the first "ms" anywhere in the output.
            // For a reply line ending "time=23.4 ms" the slice is "23.4 ", which parseDouble
            // accepts because it trims surrounding whitespace. Output that lacks these markers can
            // make substring or parseDouble throw, and the catch then returns 0.
            String result = builder.substring(builder.indexOf("time=") + 5, builder.indexOf("ms"));
            return Double.parseDouble(result);
        } catch (Exception e) {
            // Every failure, whether exec, I/O, interruption or parsing, comes back as 0.0. The
            // loops show 0 as "Can't Connect", and the updates stop the status icon's blink on it,
            // so 0 never reads as a fast reply.
            return 0.0d;
        }
    }

    public void loadPubgServers() {
        serverItems.add(new GameServer("EU - Ireland", "52.16.0.2"));
        serverItems.add(new GameServer("EU - Frankfurt", "52.28.63.252"));
        serverItems.add(new GameServer("EU - London", "52.56.34.0"));
        serverItems.add(new GameServer("US EAST - North Virginia", "52.1.255.254"));
        serverItems.add(new GameServer("US EAST - Ohio", "52.14.64.0"));
        serverItems.add(new GameServer("US WEST - North California", "52.8.191.254"));
        serverItems.add(new GameServer("US WEST - Oregon", "52.36.0.2"));
        serverItems.add(new GameServer("US WEST - Central", "52.60.50.0"));
        serverItems.add(new GameServer("SOUTH AMERICA - Sao Paulo", "52.67.255.254"));
        serverItems.add(new GameServer("US EAST - North Virginia", "52.1.255.254"));
        serverItems.add(new GameServer("ASIA PACIFIC - Tokyo", "52.192.63.252"));
        serverItems.add(new GameServer("ASIA PACIFIC - Seoul", "52.78.63.252"));
        serverItems.add(new GameServer("ASIA PACIFIC - Singapore", "52.76.0.2"));
        serverItems.add(new GameServer("ASIA PACIFIC - Sydney", "52.62.63.252"));
        serverItems.add(new GameServer("ASIA PACIFIC - Mumbai", "52.66.66.2"));
    }

    public void loadRainbowSixServers() {
        serverItems.add(new GameServer("East US", "104.44.21.216"));
        serverItems.add(new GameServer("Central US", "104.44.22.194"));
        serverItems.add(new GameServer("South Central US", "104.44.40.2"));
        serverItems.add(new GameServer("West US", "104.44.22.154"));
        serverItems.add(new GameServer("Brazil South", "104.44.22.52"));
        serverItems.add(new GameServer("North Europe", "104.44.11.70"));
        serverItems.add(new GameServer("Central Europe", "104.44.23.239"));
        serverItems.add(new GameServer("West Europe", "104.44.232.167"));
        serverItems.add(new GameServer("South Africa North", "104.44.20.66"));
        serverItems.add(new GameServer("East Asia", "104.44.11.146"));
        serverItems.add(new GameServer("South East Asia", "104.44.11.184"));
        serverItems.add(new GameServer("Australia South East", "104.44.11.172"));
        serverItems.add(new GameServer("Japan West", "104.44.11.24"));
        serverItems.add(new GameServer("UAE North", "104.44.22.108"));
    }

    public void loadRocketLeagueServers() {
        serverItems.add(new GameServer("Europe", "3.125.40.110"));
        serverItems.add(new GameServer("Middle East", "15.185.229.122"));
        serverItems.add(new GameServer("US East", "34.68.214.206"));
        serverItems.add(new GameServer("US West", "35.236.95.71"));
        serverItems.add(new GameServer("South Africa", "185.179.201.75"));
        serverItems.add(new GameServer("South America", "35.199.97.36"));
        serverItems.add(new GameServer("Oceania", "54.206.26.123"));
        serverItems.add(new GameServer("Asia east", "34.84.105.145"));
        serverItems.add(new GameServer("Asia east SE Mainland", "128.1.225.110"));
        serverItems.add(new GameServer("Asia east SE Maritime", "34.87.47.159"));
    }

    public void loadRogueCompanyServers() {
        serverItems.add(new GameServer("Europe", "208.122.30.149"));
        serverItems.add(new GameServer("NA East", "216.52.127.67"));
        serverItems.add(new GameServer("NA West", "66.151.144.7"));
        serverItems.add(new GameServer("Brazil", "89.149.129.214"));
        serverItems.add(new GameServer("Latin America North", "213.200.113.142"));
        serverItems.add(new GameServer("North Asia - Tokyo", "61.200.80.154"));
        serverItems.add(new GameServer("Oceania", "103.200.13.188"));
    }

    public void loadWorldOfTanksServers() {
        serverItems.add(new GameServer("Europe 1", "login.p2.worldoftanks.eu"));
        serverItems.add(new GameServer("Europe 2", "login.p1.worldoftanks.eu"));
    }

    public void loadWowServers() {
        serverItems.add(new GameServer("US West - California", "137.221.105.2"));
        serverItems.add(new GameServer("US Central - Chicago", "24.105.62.129"));
        serverItems.add(new GameServer("Europe 1", "185.60.112.157"));
        serverItems.add(new GameServer("Europe 2", "185.60.112.158"));
        serverItems.add(new GameServer("Europe 3", "185.60.114.159"));
        serverItems.add(new GameServer("Korea", "211.115.104.1"));
        serverItems.add(new GameServer("Taiwan", "210.71.148.11"));
        serverItems.add(new GameServer("Oceania", "103.4.115.248"));
    }

    /**
     * Created only in DNS mode; DnsPingLoop sorts it and treats its first item as the best server.
     */
    DnsPingAdapter dnsAdapter;
    /**
     * Used in both modes; the loops play a zoom animation on it each time they re-sort.
     */
    ListView serverList;

    @Override
    public void onBackPressed() {
        // The first back press only hides an open copy menu; a second press leaves the activity
        // with the reverse transition.
        if (copyMenu.getVisibility() == View.VISIBLE) {
            copyMenu.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.activityback_enter, R.anim.activityback_exit);
        }
    }

    /**
     * Blinks while pings succeed; the worker-side updates clear and restart its animation through
     * runOnUiThread.
     */
    ImageView statusIcon;
    /**
     * The loops write the first list item's name here and colour it by that item's ping.
     */
    TextView titleText, bestServerText;

    /**
     * Floating menu, used only in DNS mode, that is moved to the touch point on each press and
     * hidden by the next touch, a copy, or back.
     */
    LinearLayout copyMenu;

    /**
     * Their click listeners are replaced on every row tap, so each button copies from the row
     * tapped last.
     */
    Button copyPrimaryButton, copySecondaryButton;

    /**
     * Created only in game mode; ServerPingLoop sorts it and treats its first item as the best
     * server.
     */
    ServerListAdapter serverAdapter;

    CheckBox autoSortCheck;

    /**
     * The loop for the current mode. Each tick reposts it 750 ms later, so posting it once starts
     * the chain and removing it stops further ticks; a ping already handed to the worker still
     * finishes.
     */
    Runnable pingTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enter transition; onBackPressed plays the matching reverse pair on exit.
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        setContentView(R.layout.activityping_games_servers);

        // Only non-premium users get a banner; for premium users the container stays empty.
        if (!BillingManager.isPremium()) {
            FrameLayout adContainerView = findViewById(R.id.adView3);

            BaseAdView adView = new AdView(this);
            adView.setAdUnitId(RemoteAds.bannerId);
            adView.setAdSize(createAdSize());
            adContainerView.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            // The banner has its unit id and size set before loadAd, since the request is made
            // with whatever the view holds at that point.
            adView.loadAd(adRequest);
        }

        // Keeps the display awake while this window is showing. Otherwise a screen timeout would
        // pause the activity and stop the ping cycle.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        statusIcon = findViewById(R.id.serversicon);

        titleText = findViewById(R.id.serverstitle);
        bestServerText = findViewById(R.id.bestserver);

        autoSortCheck = findViewById(R.id.serversautosort);

        serverList = findViewById(R.id.serverslist);

        copyMenu = findViewById(R.id.dnscopymenu);
        copyPrimaryButton = findViewById(R.id.copyprimarydns);
        copySecondaryButton = findViewById(R.id.copysecondarydns);

        // Starts hidden; it is shown only after a row tap in DNS mode.
        copyMenu.setVisibility(View.INVISIBLE);

        final Animation animBlink = AnimationUtils.loadAnimation(ActivityDnsServers.this, R.anim.blink);
        // The blink starts straight away. The updates later clear it after a failed ping and start
        // it again when one succeeds.
        statusIcon.startAnimation(animBlink);

        Intent i = getIntent();
        // The title extra is required. It is dereferenced below, and it is the only value that
        // selects both the mode and which server list is loaded.
        String title = i.getStringExtra("title");
        titleText.setText(title);
        // Falls back to the generic server icon when the launching intent gives no icon extra.
        statusIcon.setImageResource(i.getIntExtra("icon", R.drawable.ic_server));

        // An exact, case-sensitive match; any other title runs game mode.
        if (title.equals("DNS Servers")) dnsMode = true;

        // Binding to the main looper makes every loop tick, and therefore every view change the
        // loops make, run on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        if (dnsMode) {
            // The capacity of 1 is only a starting size; the list grows as the loader appends.
            dnsServers = new ArrayList<>(1);
            loadDnsServers();

            dnsAdapter = new DnsPingAdapter(this, dnsServers);
            serverList.setAdapter(dnsAdapter);

            // The loop is only created here; it starts when onResume posts it.
            pingTask = new DnsPingLoop(this);

            serverList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on the list first hides an open menu. A tap on a row then shows it
                    // again through the item click below.
                    if (copyMenu.getVisibility() == View.VISIBLE) copyMenu.setVisibility(View.INVISIBLE);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // With the pivot at its default (the view centre) and a 200-px-tall
                            // menu, a press at raw (500, 800) sets Y to 800 - 100 - 100 = 600. The
                            // menu is then centred horizontally on the finger with its bottom edge
                            // at the finger's height.
                            copyMenu.setX(event.getRawX() - copyMenu.getPivotX());
                            copyMenu.setY(event.getRawY() - copyMenu.getPivotY()
                                    - (copyMenu.getHeight() / 2));
                            break;
                        }
                        default:
                            break;
                    }
                    // Returning false leaves the event to the list, so scrolling and item clicks
                    // still happen after the menu is moved.
                    return false;
                }
            });

            serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, final int position,
                                        long id) {

                    // Shown, with the enter animation, at the spot the preceding ACTION_DOWN moved
                    // it to.
                    copyMenu.setVisibility(View.VISIBLE);
                    copyMenu.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.activity_enter));

                    final ClipboardManager clipboard = (ClipboardManager) ActivityDnsServers.this
                            .getSystemService(CLIPBOARD_SERVICE);
                    // The server is taken at the tap, so a later auto-sort cannot change which
                    // server the buttons copy.
                    final DnsServer server = dnsServers.get(position);

                    // The clip label is the server name plus a fixed suffix, and the clip text is
                    // only the bare primary address, so that is what pastes.
                    copyPrimaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ClipData clip = ClipData.newPlainText(server.getName()
                                    + " Primary dns ip: ", server.getPrimaryIp());
                            clipboard.setPrimaryClip(clip);

                            Toast.makeText(ActivityDnsServers.this,
                                    server.getName() + " Primary DNS copied",
                                    Toast.LENGTH_SHORT).show();

                            copyMenu.setVisibility(View.INVISIBLE);
                        }
                    });

                    // Mirrors the primary button but copies the secondary address with its own
                    // label and message.
                    copySecondaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ClipData clip = ClipData.newPlainText(server.getName()
                                    + " Secondary dns ip: ", server.getSecondaryIp());
                            clipboard.setPrimaryClip(clip);

                            Toast.makeText(ActivityDnsServers.this,
                                    server.getName() + " Secondary DNS copied",
                                    Toast.LENGTH_SHORT).show();

                            copyMenu.setVisibility(View.INVISIBLE);
                        }
                    });

                }
            });

        } else {

            // A title that matches none of the branches below leaves this list empty.
            serverItems = new ArrayList<>(1);

            // Titles are matched exactly and case-sensitively, and only the first matching branch
            // loads.
            if (title.equals("PUBG")) loadPubgServers();
            else if (title.equals("ROCKET LEAGUE")) loadRocketLeagueServers();
            else if (title.equals("LEAGUE OF LEGENDS")) loadLolServers();
            else if (title.equals("DOTA 2")) loadDota2Servers();
            else if (title.equals("CS:GO")) loadCsGoServers();
            else if (title.equals("OVERWATCH")) loadOverwatchServers();
            else if (title.equals("WORLD OF TANKS")) loadWorldOfTanksServers();
            else if (title.equals("FORTNITE")) loadFortniteServers();
            else if (title.equals("WORLD OF WARCRAFT")) loadWowServers();
            else if (title.equals("FIFA UT")) loadFifaServers();
            else if (title.equals("RAINBOW SIX SIEGE")) loadRainbowSixServers();
            else if (title.equals("ROGUE COMPANY")) loadRogueCompanyServers();

            serverAdapter = new ServerListAdapter(this, serverItems, false);
            serverList.setAdapter(serverAdapter);

            // As in DNS mode, the loop is only created here and starts when onResume posts it.
            pingTask = new ServerPingLoop(this);

            // Game rows have no tap action; unlike DNS mode, no copy menu is offered.
            serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position,
                                        long id) {
                }
            });
        }

        autoSortCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new value takes effect on the next loop tick, because the loops read
                // autoSort each time they run.
                autoSort = isChecked;
            }
        });
    }

    private AdSize createAdSize() {
        // Converts the screen width from pixels to dp for the adaptive banner.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The cast drops the fraction: a 1080-px-wide screen at density 2.625 gives (int) 411.43 =
        // 411 dp.
        int adWidth = (int) (widthPixels / density);
        // Adaptive ad size for the screen width in dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes only the pending tick. The worker keeps any queued ping, and the loop's index
        // and counters carry over to the next resume.
        handler.removeCallbacks(pingTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the first tick on the next pass of the main loop, after which each tick reposts
        // itself. This pairs with the removal in onPause, so only one chain of ticks runs at a
        // time.
        handler.post(pingTask);
    }
}
