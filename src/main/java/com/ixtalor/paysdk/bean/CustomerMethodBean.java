/*
 * Holds one contact entry as four strings with plain accessors. It does not implement
 * Serializable, so it cannot be put into an Intent as a Serializable extra.
 */
package com.ixtalor.paysdk.bean;

/**
 * 客服联系方式的一条（QQ、微信、电话等），由 CustomerDialog 组装。
 */
public class CustomerMethodBean {
    private String name;
    private String title;
    private String type;
    /**
     * The value is stored as given; its form depends on type and is not checked here.
     */
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
