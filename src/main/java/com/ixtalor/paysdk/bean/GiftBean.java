/*
 * Holds one gift pack with plain accessors and no validation. Being Serializable, it can be passed
 * between screens in an Intent extra. Several fields do not share their JSON key names, so the
 * mapping noted on the class has to be kept if those fields are renamed.
 */
package com.ixtalor.paysdk.bean;

import java.io.Serializable;

/**
 * 礼包列表的一条（game_icon 取自 JSON 的 icon，instructions 取自 Instructions）。
 */
public class GiftBean implements Serializable {
    private String name;
    private int game_id;
    private String game_name;
    private String game_icon;
    /**
     * Primitive ints such as num, id and gift_status read as 0 when the source leaves them out,
     * which looks the same as a real zero.
     */
    private int num;
    private int id;
    private int gift_status;
    /**
     * This field is filled from a JSON key with a different capitalisation, so that mapping lives
     * outside this class.
     */
    private String instructions;
    private String content;
    /**
     * The start and end times are plain strings; nothing here parses them or checks that the start
     * comes first.
     */
    private String starttime;
    private String endtime;
    /**
     * Stays null until it is set.
     */
    private String key;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGame_id() {
        return game_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getGame_icon() {
        return game_icon;
    }

    public void setGame_icon(String game_icon) {
        this.game_icon = game_icon;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGift_status() {
        return gift_status;
    }

    public void setGift_status(int gift_status) {
        this.gift_status = gift_status;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
