/*
 * Serializable holder for one recommended game; every field is private with a plain getter and
 * setter, and values are stored exactly as set, so unset strings stay null and id stays 0.
 */
package com.ixtalor.paysdk.bean;

import java.io.Serializable;

/**
 * 推荐游戏的一条。
 */
public class RecommendGameBean implements Serializable {
    private int id;
    private String name;
    private String features;
    private String icon;
    private String introduction;
    /**
     * File size is kept as text, so any unit or formatting arrives as given and nothing here
     * parses it.
     */
    private String filesize;
    private String background;
    /**
     * Stored as a plain string; nothing here checks or opens it.
     */
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
