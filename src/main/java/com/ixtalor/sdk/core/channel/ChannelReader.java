/*
 * Lazily created singleton whose getChannel reads the promote id from the game option each time it
 * is called.
 */
package com.ixtalor.sdk.core.channel;

import com.ixtalor.sdk.ui.data.db.OptionManager;

/**
 * 读取分发渠道：游戏配置中的推广渠道
 */
public class ChannelReader {

    private static volatile ChannelReader reader;

    /**
     * Double-checked locking on a volatile field creates a single instance even when first called
     * from several threads at once.
     */
    public static ChannelReader with() {
        if (reader == null) {
            synchronized (ChannelReader.class) {
                if (reader == null) {
                    reader = new ChannelReader();
                }
            }
        }
        return reader;
    }

    /**
     * Builds a new Channel on every call, so a changed option shows up on the next call.
     */
    public Channel getChannel() {
        return new Channel(OptionManager.with().getOption().getPromoteId());
    }

    public static class Channel {

        private final String channelId;

        private Channel(String channelId) {
            this.channelId = channelId;
        }

        public String getChannelId() {
            return channelId;
        }
    }
}
