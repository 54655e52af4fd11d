/*
 * Serializable holder for one question category: an int id, a name and an icon string, each set
 * and read through a plain getter and setter with no checks.
 */
package com.ixtalor.paysdk.bean;

import java.io.Serializable;

/**
 * 常见问题的分类（name 取自 JSON 的 typename）。
 */
public class QuestionTypeBean implements Serializable {
    private int id;
    private String name;
    private String icon;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
