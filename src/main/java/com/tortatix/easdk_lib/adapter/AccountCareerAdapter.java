/*
 * Shows a list of player accounts in a RecyclerView, each row with avatar, player id, name and an
 * online marker. Layout, view ids, drawables and colors are looked up by name at run time through
 * ResourceUtils with the stored context. Binding compares each row's player id with the session's
 * current player login result to choose the marked or the plain look. Because the session is read
 * on every bind, a rebind reflects a changed login. The list is held by reference, so the caller's
 * changes show only after the adapter is notified.
 */
package com.tortatix.easdk_lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.ColorUtils;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.bean.PlayerBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;

import java.util.ArrayList;
import java.util.List;

public class AccountCareerAdapter extends RecyclerView.Adapter<AccountCareerAdapter.AccountCareerViewHolder> {
    private Context context;
    /**
     * The empty list from the initializer is replaced in the constructor, so row count and content
     * come from the caller's list.
     */
    private List<PlayerBean> players = new ArrayList<>();

    public AccountCareerAdapter(Context context, List<PlayerBean> players) {
        this.context = context;
        this.players = players;
    }

    @Override
    public AccountCareerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the item root's layout params apply.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(ResourceUtils.getLayoutId(context, "item_account_career"), viewGroup, false);

        return new AccountCareerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AccountCareerViewHolder holder, int position) {
        // The same named drawable serves as placeholder while loading and as the error image when
        // the load fails, and the result is cropped to a circle. Loading into the holder's view
        // replaces any earlier request on that recycled view.
        Glide.with(context).load(players.get(position).getAvatar()).apply(RequestOptions.errorOf(ResourceUtils.getDrawableId(context, "ea_account_career")).placeholder(ResourceUtils.getDrawableId(context, "ea_account_career")).circleCrop()).into(holder.avatarView);
        holder.playerIdView.setText(players.get(position).getPlayerId());
        holder.nameView.setText(players.get(position).getUsername());
        // With no player login result no row is marked. Other rows get the layout's offline look
        // back, as a recycled holder may have shown the logged-in player.
        PlayerLoginResultBean current = UserSession.getInstance().getPlayerLoginResult();
        if (current != null && current.getPlayerId().equals(players.get(position).getPlayerId())) {
            holder.onlineIcon.setImageResource(ResourceUtils.getDrawableId(context, "ea_account_big_online"));
            holder.nameView.setTextColor(ColorUtils.getColor(context, ResourceUtils.getColorId(context, "ea_lib_sdk_text_color_black")));
        } else {
            holder.onlineIcon.setImageDrawable(null);
            holder.nameView.setTextColor(ColorUtils.getColor(context, ResourceUtils.getColorId(context, "ea_lib_light_gray_color")));
        }
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    /**
     * Inner, not static, so its constructor can use the adapter's context for id lookups.
     */
    class AccountCareerViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView playerIdView;
        ImageView avatarView;
        ImageView onlineIcon;

        AccountCareerViewHolder(View itemView) {
            super(itemView);
            // Views are resolved by name once per holder, not on every bind.
            avatarView=itemView.findViewById(ResourceUtils.getId(context, "ea_third_avatar"));
            onlineIcon=itemView.findViewById(ResourceUtils.getId(context, "ea_third_line"));
            playerIdView=itemView.findViewById(ResourceUtils.getId(context, "ea_third_player_id"));
            nameView=itemView.findViewById(ResourceUtils.getId(context, "ea_third_player_name"));

        }
    }
}
