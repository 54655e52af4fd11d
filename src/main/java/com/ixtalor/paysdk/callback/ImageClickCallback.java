/*
 * A single-method hook that is handed one integer index.
 */
package com.ixtalor.paysdk.callback;

/**
 * 图片点击事件
 */
public interface ImageClickCallback {
	public void imageClick(int index);

}
