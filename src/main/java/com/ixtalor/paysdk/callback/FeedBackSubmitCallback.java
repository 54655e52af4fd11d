/*
 * A single-method hook that is handed one content string.
 */
package com.ixtalor.paysdk.callback;

/**
 * 意见反馈
 */
public interface FeedBackSubmitCallback {
	public void onFeedBackSubmitCallback(String content);

}
