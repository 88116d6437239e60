/*
 * A LinearLayout that inflates item_account_career into itself and shows one player. setData fills
 * in the name and player id, loads the avatar with Glide and stores the position. A tap anywhere
 * on the view hands that position to the listener. The same view can be refilled for another
 * player by calling setData again.
 */
package com.tortatix.easdk_lib.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_lib.bean.PlayerBean;

/**
 * One player card (avatar, name, player id) built from the account career item; a tap reports the
 * position given to setData.
 */
public class LoginCareerView extends LinearLayout {

    public interface OnClickItemListener {
        void onItemClick(int position);
    }

    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView playerIdView;
    private OnClickItemListener listener;
    private int position;

    public LoginCareerView(Context context) {
        super(context);
        // With attachToRoot set to true, the layout's views become children of this view, which is
        // why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "item_account_career"), this, true);
        avatarView = findViewById(ResourceUtils.getId(context, "ea_third_avatar"));
        nameView = findViewById(ResourceUtils.getId(context, "ea_third_player_name"));
        playerIdView = findViewById(ResourceUtils.getId(context, "ea_third_player_id"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before a listener is set does nothing, and a tap before setData reports
                // position 0.
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    public void setOnClickItemListener(OnClickItemListener l) {
        this.listener = l;
    }

    public void setData(PlayerBean player, int position) {
        this.position = position;
        nameView.setText(player.getUsername());
        playerIdView.setText(player.getPlayerId());
        // One drawable serves both as the placeholder while loading and as the fallback when the
        // load fails, for example when the avatar URL is null or unreachable; circleCrop crops the
        // image to a circle.
        int defaultAvatarId = ResourceUtils.getDrawableId(getContext(), "ea_account_career");
        Glide.with(getContext()).load(player.getAvatar())
                .apply(RequestOptions.errorOf(defaultAvatarId).placeholder(defaultAvatarId).circleCrop())
                .into(avatarView);
    }
}
