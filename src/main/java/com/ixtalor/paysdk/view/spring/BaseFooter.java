package com.ixtalor.paysdk.view.spring;

/**
 * SpringView 底部的基类：子类实现 SpringView.DragHander 的各个回调（见 SimpleFooter）。
 */
public abstract class BaseFooter implements SpringView.DragHander {
}
