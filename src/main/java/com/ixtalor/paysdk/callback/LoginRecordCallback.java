/*
 * A hook handed an ImageView and two EditText views, passed straight to the implementer.
 */
package com.ixtalor.paysdk.callback;

import android.widget.EditText;
import android.widget.ImageView;

/**
 * 登录记录
 */
public interface LoginRecordCallback {
	public void loginRecord(ImageView img, EditText account, EditText password);

}
