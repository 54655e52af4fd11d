/*
 * Keeps the current game option in a lazily created singleton; setOption replaces the whole
 * object, and readers see the latest one.
 */
package com.ixtalor.sdk.ui.data.db;

import com.ixtalor.sdk.open.data.Option;

/**
 * 游戏配置
 */
public class OptionManager {

    private static volatile OptionManager manager;

    /**
     * Starts as a default Option, so getOption returns a value even before setOption is called.
     */
    private volatile Option option = new Option();

    public static OptionManager with() {
        if (manager == null) {
            synchronized (OptionManager.class) {
                if (manager == null) {
                    manager = new OptionManager();
                }
            }
        }
        return manager;
    }

    public void setOption(Option option) {
        this.option = option;
    }

    public Option getOption() {
        return option;
    }

    public String getGameName() {
        return option.getGameName();
    }
}
