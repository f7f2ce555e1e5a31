package com.chaychan.redpacketanimdemo;

/**
 * Stand-in for the red-packet dialog demo code (not published).
 */
public interface OnRedPacketDialogClickListener {
    void onCloseClick();

    void onOpenClick();
}
