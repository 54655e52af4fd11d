/*
 * Holds one feedback entry with plain accessors. Being Serializable, it can travel in an Intent
 * extra.
 */
package com.ixtalor.paysdk.bean;

import java.io.Serializable;

/**
 * 我的反馈列表的一条。
 */
public class FeedBackBean implements Serializable {
    private int id;
    private String message;
    /**
     * Both status and is_read are bare ints, so an unset value reads as 0.
     */
    private int status;
    /**
     * Kept as text; nothing here parses or orders the time.
     */
    private String createtime;
    private int is_read;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }
}
