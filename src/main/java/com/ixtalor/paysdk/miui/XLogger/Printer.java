/*
 * Declares a formatting logger. t sets a tag and a method count for what follows, and init and
 * getSettings expose its Settings. The level methods take a message with format arguments, and
 * json, xml, clear and a Throwable-taking e complete the contract.
 */
package com.ixtalor.paysdk.miui.XLogger;

/**
 * For printing logs
 */

public interface Printer {
    /**
     * 日志打印tag
     *
     * @param tag
     * @return 管理器
     */
    Printer t(String tag, int methodCount);

    Settings init(String tag);

    Settings getSettings();

    void v(String message, Object... args);

    void d(String message, Object... args);

    void i(String message, Object... args);

    void w(String message, Object... args);

    void e(String message, Object... args);

    void wtf(String message, Object... args);

    /**
     * 打印Json
     *
     * @param json json
     */
    void json(String json);

    /**
     * 打印Xml
     *
     * @param xml xml
     */
    void xml(String xml);

    void e(Throwable throwable, String message, Object... args);

    void clear();
}
