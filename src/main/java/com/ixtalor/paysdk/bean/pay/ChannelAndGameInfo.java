/*
 * Supplies the channel and game identity attached to payment orders. The private constructor loads
 * channel id, channel name, game id, game name and version from FileUtil once. Each of the first
 * four getters fills an empty value from SdkDomain and caches it, while version has no fallback.
 * haveReadGameInfo is the readiness check XTPayModel.pay uses before it accepts an order.
 */
package com.ixtalor.paysdk.bean.pay;

import android.text.TextUtils;

import com.ixtalor.paysdk.bean.SdkDomain;
import com.ixtalor.paysdk.utils.FileUtil;

public class ChannelAndGameInfo {

    private static final String TAG = "ChannelAndGameInfo";
    private static ChannelAndGameInfo instance;
    private String channelId;
    private String channelName;
    private String gameId;
    private String gameName;
    private String version;
    private String gameAppId;

    public static ChannelAndGameInfo getInstance() {
        if (instance == null) {
            instance = new ChannelAndGameInfo();
        }
        return instance;
    }

    private ChannelAndGameInfo() {
        FileUtil fileUtil = new FileUtil();
        channelId = fileUtil.getPromoteId();
        channelName = fileUtil.getPromoteAccount();
        gameId = fileUtil.getGameId();
        gameName = fileUtil.getGameName();
        version = fileUtil.getVersion();
    }

    public String getChannelId() {
        // android.text.TextUtils.isEmpty treats both null and "" as empty. The SdkDomain value is
        // stored, so the lookup repeats only while the value stays empty.
        if (TextUtils.isEmpty(channelId)) {
            channelId = SdkDomain.getInstance().getPromoteId();
        }
        return channelId;
    }

    public void setChannelId(String channelId) {
        // Setting an empty value makes the next get fall back to SdkDomain again; the same holds
        // for the game id and name setters.
        this.channelId = channelId;
    }

    public String getChannelName() {
        if (TextUtils.isEmpty(channelName)) {
            channelName = SdkDomain.getInstance().getPromote_account();
        }
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getGameId() {
        if (TextUtils.isEmpty(gameId)) {
            gameId = SdkDomain.getInstance().getGame_id();
        }
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        if (TextUtils.isEmpty(gameName)) {
            gameName = SdkDomain.getInstance().getGame_name();
        }
        return gameName;
    }

    public String getVersion() {
        return version;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public boolean haveReadGameInfo() {
        // Calling the getters instead of reading the fields means this check also triggers the
        // SdkDomain fallbacks; it fails if any of the four is still empty.
        return !TextUtils.isEmpty(getGameId()) && !TextUtils.isEmpty(getGameName()) &&
                !TextUtils.isEmpty(getChannelId()) && !TextUtils.isEmpty(getChannelName());
    }

    @Override
    public String toString() {
        // Goes through the getters too, so printing can fill fields from SdkDomain; version is not
        // included.
        return "ChannelAndGameInfo{" +
                "channelId='" + getChannelId() + '\'' +
                ", channelName='" + getChannelName() + '\'' +
                ", gameId='" + getGameId() + '\'' +
                ", gameName='" + getGameName() + '\'' +
                '}';
    }

}
