package com.ixtalor.paysdk.view.spring;

/**
 * SpringView 头部的基类：子类实现 SpringView.DragHander 的各个回调（见 SimpleHeader）。
 */
public abstract class BaseHeader implements SpringView.DragHander {
}
