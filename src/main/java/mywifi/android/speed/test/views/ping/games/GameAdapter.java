/*
 * Binds two parallel lists, titles and drawable resource ids, into grid cells inflated from the
 * griddesign layout, and reports taps back by position through OnItemClickListener. Entry i of
 * both lists describes one cell, so callers keep them in the same order with icons at least as
 * long as titles.
 */
package mywifi.android.speed.test.views.ping.games;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mywifi.android.speed.test.R;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.ViewHolder> {

    private ArrayList<String> titles;
    private ArrayList<Integer> icons;
    OnItemClickListener itemClickListener;

    GameAdapter(Activity context, ArrayList<String> titles, ArrayList<Integer> icons, OnItemClickListener itemClickListener){
        this.itemClickListener=itemClickListener;
        this.titles=titles;
        this.icons=icons;
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.titleView.setText(titles.get(position));
        holder.iconView.setImageResource(icons.get(position));
        // The listener is set again on every bind, so a recycled cell reports the position it was
        // last bound to, and the callback uses that position to index the same lists.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {itemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the layout's params apply while leaving
        // attachment to the RecyclerView.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.griddesign, parent, false));
    }


    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleView;
        ImageView iconView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView=itemView.findViewById(R.id.gridtitle);
            iconView=itemView.findViewById(R.id.gridicon);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
