/*
 * Plain holder for one sub-account: game id, nickname, uid and creation time, with getters,
 * setters and a readable toString.
 */
package com.ixtalor.paysdk.bean;

/**
 * 账号下的一个小号（子账号）。
 */
public class SubAccountBean {
    private int game_id;
    private String nickname;
    private String uid;
    private String createtime;

    public int getGame_id() {
        return game_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    /**
     * Joins every field into one line, quoting the strings; a null string prints as the word null
     * inside quotes, e.g. SubAccountBean{game_id=0, nickname='null', uid='null',
     * createtime='null'} for a fresh object.
     */
    @Override
    public String toString() {
        return "SubAccountBean{" +
                "game_id=" + game_id +
                ", nickname='" + nickname + '\'' +
                ", uid='" + uid + '\'' +
                ", createtime='" + createtime + '\'' +
                '}';
    }
}
