/*
 * Holds one notice's detail with plain accessors, laid out like PcenterActiveDetBean. It is not
 * Serializable, so it cannot be passed as a Serializable Intent extra. Compared with the list
 * item, it adds content and has no is_read field.
 */
package com.ixtalor.paysdk.bean;

/**
 * 消息中心公告详情（content 为页面地址）。
 */
public class PcenterNoticeDetBean {
    private int id;
    private String title;
    private String description;
    private String content;
    /**
     * The type is a bare int, so a missing value reads as 0.
     */
    private int type;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
