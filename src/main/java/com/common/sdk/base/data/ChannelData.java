/*
 * Holds a channel and sub-channel pair as two plain mutable strings with no checks; both stay null
 * until their setters run.
 */
package com.common.sdk.base.data;

/**
 * 服务器返回的渠道信息
 */
public class ChannelData {
    private String channel;
    private String subCh;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSubCh() {
        return subCh;
    }

    public void setSubCh(String subCh) {
        this.subCh = subCh;
    }
}
