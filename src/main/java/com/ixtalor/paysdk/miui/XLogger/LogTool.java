/*
 * Declares a tag-and-message logging contract with one method per priority, from v through d, i, w
 * and e up to wtf. Every method takes the tag first and the message second, and each
 * implementation decides where the text goes.
 */
package com.ixtalor.paysdk.miui.XLogger;

public interface LogTool {

    /**
     * 优先级：V
     *
     * @param tag     tag
     * @param message message
     */
    void v(String tag, String message);


    /**
     * 优先级：d
     *
     * @param tag     tag
     * @param message message
     */
    void d(String tag, String message);


    /**
     * 优先级：i
     *
     * @param tag     tag
     * @param message message
     */
    void i(String tag, String message);


    /**
     * 优先级：w
     *
     * @param tag     tag
     * @param message message
     */
    void w(String tag, String message);

    /**
     * 优先级：e
     *
     * @param tag     tag
     * @param message message
     */
    void e(String tag, String message);


    /**
     * 优先级：wtf
     *
     * @param tag     tag
     * @param message message
     */
    void wtf(String tag, String message);
}
