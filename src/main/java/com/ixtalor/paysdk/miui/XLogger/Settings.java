package com.ixtalor.paysdk.miui.XLogger;

/**
 * 日志打印设置：Printer.init / getSettings 的返回类型。Printer 没有实现类，这里不放任何设置项。
 */
public class Settings {
}
