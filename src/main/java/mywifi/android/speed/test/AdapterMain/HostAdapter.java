/*
 * Shows a list of HostInfo entries in a RecyclerView, followed by one extra blank row after the
 * last host. getItemCount, getItemViewType, onCreateViewHolder and onBindViewHolder must agree:
 * the position equal to hosts.size() is the blank row, every lower position is a host.
 * onCreateViewHolder inflates a host or blank layout by type, and onBindViewHolder fills only host
 * rows. The list is held by reference, so the adapter reads whatever the caller's list holds at
 * bind time.
 */
package mywifi.android.speed.test.AdapterMain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import mywifi.android.speed.test.R;
import mywifi.android.speed.test.network.HostInfo;

public class HostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<HostInfo> hosts;
    /**
     * View type ids returned by getItemViewType and compared in onCreateViewHolder.
     */
    private static int viewTypeHost = 0;
    private static int viewTypeBlank = 1;

    public HostAdapter(Context context, List<HostInfo> hosts) {
        this.hosts = hosts;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items rather than failing; otherwise the hosts and the blank row.
        if (hosts != null) return hosts.size() + 1;
        return 0;
    }

    // The last position always shows the blank item.
    @Override
    public int getItemViewType(int position) {
        // With three hosts, positions 0 to 2 show them and position 3 is blank.
        if (hosts == null) return viewTypeBlank;
        else if (position == hosts.size()) return viewTypeBlank;
        else return viewTypeHost;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Blank rows fail this check and are left unbound, so hosts.get is reached only for
        // positions below hosts.size().
        if (viewHolder instanceof HostViewHolder) {
            HostViewHolder holder = (HostViewHolder) viewHolder;
            HostInfo host = hosts.get(position);
            holder.bind(host);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than viewTypeHost, including viewTypeBlank, gets the blank layout.
        if (viewType == viewTypeHost) {
            // Passing parent with attachToRoot false gives the row correct layout params while
            // leaving it to the RecyclerView to attach it.
            return new HostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_host, parent, false));
        } else {
            return new BlankViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blank, parent, false));
        }
    }

    class HostViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.layout_host)
        ConstraintLayout layoutHost;
        @BindView(R.id.tv_host_name)
        TextView tvHostName;
        @BindView(R.id.tv_host_ip)
        TextView tvHostIp;
        @BindView(R.id.tv_host_vendor)
        TextView tvHostVendor;

        public HostViewHolder(View view) {
            super(view);
            // Fills the @BindView fields below from the inflated row; bind relies on them being
            // set.
            ButterKnife.bind(this, itemView);
        }

        /**
         * Copies the host's name, ip and vendor into the row's text views; called again each time
         * a recycled row shows another host.
         */
        public void bind(HostInfo hostInfo) {
            tvHostName.setText(hostInfo.getName());
            tvHostIp.setText(hostInfo.getIp());
            tvHostVendor.setText(hostInfo.getVendor());
            layoutHost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    class BlankViewHolder extends RecyclerView.ViewHolder {
        public BlankViewHolder(View itemView) {
            super(itemView);
        }
    }
}
