/*
 * Plain holder for one question: id, title, creation time, content and description, each read and
 * written through a getter and setter with no checks.
 */
package com.ixtalor.paysdk.bean.pay;

/**
 * 某分类下的一个常见问题。
 */
public class QuestionBean {
    private int id;
    private String title;
    /**
     * Creation time is kept as text, not parsed into a date.
     */
    private String createtime;
    /**
     * Separate from description; neither is filled from the other here.
     */
    private String content;
    private String description;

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

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
