/*
 * Lists phone prefixes with their location names; row i shows prefixes[i] and locations[i], so the
 * two arrays are parallel and the row count follows prefixes. A tap on a row reports the tapped
 * view and the row position to the listener set through setItemClickListener. That listener is
 * read at click time, so it can be set or replaced at any point.
 */
package com.tortatix.easdk_lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.easdk_base.common.ResourceUtils;

public class PhonePrefixAdapter extends RecyclerView.Adapter<PhonePrefixAdapter.PrefixViewHolder> {
    private Context context;
    private String[] prefixes;
    private String[] locations;
    private OnItemClickListener itemClickListener;

    public PhonePrefixAdapter(Context context, String[] prefixes, String[] locations) {
        this.context = context;
        this.prefixes = prefixes;
        this.locations = locations;
    }

    @Override
    public PrefixViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with the adapter's context rather than the parent's; attachToRoot is false
        // because RecyclerView attaches the row.
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "ea_lib_phone_prefix_item"), viewGroup, false);
        return new PrefixViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PrefixViewHolder holder, final int position) {
        holder.prefixView.setText(prefixes[position]);
        holder.locationView.setText(locations[position]);
        // A new click listener replaces the old one on every bind and carries the position from
        // that bind; taps before any listener is set do nothing.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // locations must be at least as long as prefixes, or binding a later row throws
        // ArrayIndexOutOfBoundsException.
        return prefixes.length;
    }


    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class PrefixViewHolder extends RecyclerView.ViewHolder {
        TextView locationView;
        TextView prefixView;
        View rootView;

        PrefixViewHolder(View itemView) {
            super(itemView);
            // The whole row is the click target, so a tap anywhere on it counts.
            rootView = itemView;
            locationView = itemView.findViewById(ResourceUtils.getId(context, "ea_phone_location_item"));
            prefixView = itemView.findViewById(ResourceUtils.getId(context, "ea_phone_prefix_item"));

        }
    }
}
