package com.chaychan.redpacketanimdemo;

/**
 * Stand-in for the red-packet dialog demo code (not published): what the dialog shows.
 */
public class RedPacketEntity {

    public String name;
    public String avatar;
    public String remark;

    /**
     * @param name   sender line
     * @param avatar URL of the sender's picture
     * @param remark the wish shown in large type
     */
    public RedPacketEntity(String name, String avatar, String remark) {
        this.name = name;
        this.avatar = avatar;
        this.remark = remark;
    }
}
