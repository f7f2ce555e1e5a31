package com.chaychan.redpacketanimdemo;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspaceb.redlib.R;

/**
 * Stand-in for the red-packet dialog demo code (not published): fills the views of
 * layout/dialog_red_packet and turns the open button while the packet is being opened.
 */
public class RedPacketViewHolder {

    private final Context context;
    private final ImageView ivAvatar;
    private final TextView tvName;
    private final TextView tvRemark;
    private final TextView tvOpen;
    private final ObjectAnimator openAnimator;
    private OnRedPacketDialogClickListener listener;

    public RedPacketViewHolder(Context context, View view) {
        this.context = context;
        ivAvatar = (ImageView) view.findViewById(R.id.iv_red_packet_avatar);
        tvName = (TextView) view.findViewById(R.id.tv_red_packet_name);
        tvRemark = (TextView) view.findViewById(R.id.tv_red_packet_remark);
        tvOpen = (TextView) view.findViewById(R.id.tv_red_packet_open);
        openAnimator = ObjectAnimator.ofFloat(tvOpen, "rotationY", 0f, 360f);
        openAnimator.setDuration(800);
        openAnimator.setRepeatCount(ValueAnimator.INFINITE);
        view.findViewById(R.id.iv_red_packet_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAnim();
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });
        tvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openAnimator.isRunning()) {
                    return;
                }
                openAnimator.start();
                if (listener != null) {
                    listener.onOpenClick();
                }
            }
        });
    }

    public void setData(RedPacketEntity entity) {
        stopAnim();
        Glide.with(context).load(entity.avatar).into(ivAvatar);
        tvName.setText(entity.name);
        tvRemark.setText(entity.remark);
    }

    public void setOnRedPacketDialogClickListener(OnRedPacketDialogClickListener listener) {
        this.listener = listener;
    }

    private void stopAnim() {
        openAnimator.cancel();
        tvOpen.setRotationY(0f);
    }
}
