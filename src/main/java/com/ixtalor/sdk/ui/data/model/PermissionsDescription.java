/*
 * Value object for one permission entry: an int check value, a title and a description. There are
 * no setters, so these are set only through the static factory.
 */
package com.ixtalor.sdk.ui.data.model;

/**
 * 权限说明：图标、名称与用途
 */
public class PermissionsDescription {

    private int check;
    private String title;
    private String description;

    public static PermissionsDescription create(int check, String title, String description) {
        PermissionsDescription permissions = new PermissionsDescription();
        permissions.check = check;
        permissions.title = title;
        permissions.description = description;
        return permissions;
    }

    public int getCheck() {
        return check;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
