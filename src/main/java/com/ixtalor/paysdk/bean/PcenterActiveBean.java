/*
 * Holds one item of the message-centre activity list with plain accessors. Being Serializable, it
 * can travel in an Intent extra. Unlike the detail bean, it carries is_read but no content.
 */
package com.ixtalor.paysdk.bean;

import java.io.Serializable;

/**
 * 消息中心“活动”列表的一条。
 */
public class PcenterActiveBean implements Serializable {
    private int id;
    private String title;
    private String description;
    /**
     * The type and is_read fields are bare ints, so a missing value reads as 0.
     */
    private int type;
    private int is_read;
    /**
     * Kept as text and not parsed here.
     */
    private String createtime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
