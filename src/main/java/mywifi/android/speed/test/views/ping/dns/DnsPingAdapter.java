/*
 * Turns a list of DnsServer entries into list rows that show each provider's name, its primary and
 * secondary addresses, and the measured time for each address. The same list backs both the
 * ArrayAdapter superclass, which reports the row count, and getView, which reads the entry at each
 * position. Each time is formatted and coloured by its value: 999999 is shown as timeout, 0 as a
 * dash, and any other value in milliseconds.
 */
package mywifi.android.speed.test.views.ping.dns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import mywifi.android.speed.test.R;

public class DnsPingAdapter extends ArrayAdapter<DnsServer> {

    /**
     * This is the same list handed to the superclass, so items added or removed through the
     * adapter are seen here too.
     */
    private final ArrayList<DnsServer> items;
    private final Activity activity;

    DnsPingAdapter(Activity activity, ArrayList<DnsServer> items) {
        super(activity, R.layout.dnslistdesign, items);
        this.activity = activity;
        this.items = items;
    }


    @Override
    public @NonNull
    View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on each call with no parent attached, and the view argument is not
        // read.
        @SuppressLint("ViewHolder") View rowView = inflater.inflate(R.layout.dnslistdesign, null, true);
        TextView primaryping = rowView.findViewById(R.id.dnsprimaryping);
        TextView secondaryping = rowView.findViewById(R.id.dnssecondaryping);
        TextView nameView = rowView.findViewById(R.id.dnsname);
        TextView primaryip = rowView.findViewById(R.id.dnsprimaryip);
        TextView secondaryip = rowView.findViewById(R.id.dnssecondaryip);
        nameView.setText(items.get(position).getName());
        primaryip.setText(items.get(position).getPrimaryIp());
        secondaryip.setText(items.get(position).getSecondaryIp());
        // Text for the primary time: 999999 becomes timeout, and 0 (also DnsServer's starting
        // value) becomes a dash. Any other value becomes the number plus ms, so 42 gives 42ms.
        if(items.get(position).getPrimaryPing()==999999){
            primaryping.setText("timeout");
        }else{
            if(items.get(position).getPrimaryPing()==0){
                primaryping.setText("-");
            }else {
                primaryping.setText(items.get(position).getPrimaryPing() + "ms");
            }
        }
        // The secondary address goes through the same three cases as the primary.
        if(items.get(position).getSecondaryPing()==999999){
            secondaryping.setText("timeout");
        }else{
            if(items.get(position).getSecondaryPing()==0){
                secondaryping.setText("-");
            }else {
                secondaryping.setText(items.get(position).getSecondaryPing() + "ms");
            }
        }
            // Colour bands: sentinels get lost2, 1-100 good, 101-149 acceptable, 150 and up bad;
            // PingService still counts 150 as acceptable.
            primaryping.setTextColor(
                    items.get(position).getPrimaryPing() == 999999                  ||
                items.get(position).getPrimaryPing() == 0                           ?
                activity.getResources().getColor(R.color.lost2)                     :
                items.get(position).getPrimaryPing() < 101                          ?
                activity.getResources().getColor(R.color.good)                      :
                items.get(position).getPrimaryPing() < 150                          ?
                activity.getResources().getColor(R.color.acceptable)                :
                activity.getResources().getColor(R.color.bad));

                // The secondary time uses the same bands. For example, 120 fails the under-101
                // test and lands in acceptable, while 150 fails both tests and is bad.
                secondaryping.setTextColor(
                        items.get(position).getSecondaryPing() == 999999                ||
                        items.get(position).getSecondaryPing() == 0                     ?
                        activity.getResources().getColor(R.color.lost2)                 :
                        items.get(position).getSecondaryPing() <101                     ?
                        activity.getResources().getColor(R.color.good)                  :
                        items.get(position).getSecondaryPing() < 150                    ?
                        activity.getResources().getColor(R.color.acceptable)            :
                        activity.getResources().getColor(R.color.bad));
        return rowView;
    }

}
