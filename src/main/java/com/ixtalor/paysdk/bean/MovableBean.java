/*
 * Holds one activity-list item with the same fields as AdvisoryBean, but as a separate class, so a
 * change to one does not reach the other. Every field has a plain getter and setter. Being
 * Serializable, an item can travel in an Intent extra.
 */
package com.ixtalor.paysdk.bean;

import java.io.Serializable;

/**
 * 活动列表的一条，getMovableList 的 list 项（字段同 AdvisoryBean）。
 */
public class MovableBean implements Serializable {
    /**
     * The numeric id is separate from the string identification; unset, they stay 0 and null.
     */
    private int id;
    private String identification;
    private int game_id;
    private String title;
    /**
     * Kept as a plain string; nothing here checks or loads it.
     */
    private String cover;
    private String game_name;
    private String introduce;
    /**
     * Free text stored as given.
     */
    private String label;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public int getGame_id() {
        return game_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
