/*
 * Builds one list row for each GameServer, showing its name, optionally its address, and its ping,
 * formatted and coloured by value. The showIp flag is set in the constructor and decides for every
 * row whether the address line is filled in or removed from the layout.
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

public class ServerListAdapter extends ArrayAdapter<GameServer> {

    private final ArrayList<GameServer> items;
    private boolean showIp;
    private final Activity activity;


    ServerListAdapter(Activity context, ArrayList<GameServer> items, boolean showIp) {
        super(context, R.layout.listdesign, items);
        this.activity = context;
        this.items = items;
        this.showIp = showIp;
    }


    @Override
    public @NonNull
    View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("ViewHolder") View rowView = inflater.inflate(R.layout.listdesign, null, true);
        TextView pingValue = rowView.findViewById(R.id.listping);
        TextView serverIp = rowView.findViewById(R.id.listserverip);
        TextView serverName = rowView.findViewById(R.id.listservername);
        serverName.setText(items.get(position).getName());

        if (showIp) {
            serverIp.setText(items.get(position).getIp());
        }else{
            // GONE rather than INVISIBLE, so the hidden address line takes no space in the row.
            serverIp.setVisibility(View.GONE);
        }
        // 999999 gives timeout and 0 gives a dash. Any other value gets ms appended, so 75 gives
        // 75ms.
        pingValue.setText(items.get(position).getPing() == 999999 ? "timeout"
                : (items.get(position).getPing() == 0 ? "-" : items.get(position).getPing() + "ms"));
        // The colour bands match DnsPingAdapter: both special values get lost2, under 101 is good,
        // 101 to 149 is acceptable, and 150 and up is bad. So 75 is good.
        pingValue.setTextColor(
                items.get(position).getPing() == 999999
                        || items.get(position).getPing() == 0 ?
                activity.getResources().getColor(R.color.lost2)
                        : items.get(position).getPing() < 101 ?
                        activity.getResources().getColor(R.color.good)
                        : items.get(position).getPing() < 150 ?
                        activity.getResources().getColor(R.color.acceptable)
                        : activity.getResources().getColor(R.color.bad));
        return rowView;
    }
}
