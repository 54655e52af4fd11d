/*
 * Shows a frameless dialog where the user enters a nickname and either submits it to a
 * ChangeNicknameCallback or closes it with the cancel button or back key. Builder.show builds the
 * dialog with a context and callback and adds it through a fragment transaction. onCreate picks
 * the style, and onCreateView inflates the layout by name, keeps a live length label and wires the
 * buttons and back key. onStart sizes the window from the shorter screen side before the dialog
 * appears.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.callback.ChangeNicknameCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

@SuppressLint("ValidFragment")
public class ChangeNickNameDialog extends XTBaseDialog {
	private static final String TAG = "ChangeNickNameDialog";

	private EditText etNickname;
	private TextView tvCount;
	private TextView tvCancel;
	private TextView tvSubmit;

	/**
	 * Used only for the empty-name toast; only the context constructor sets it, so it stays null
	 * on an instance built with the empty constructor.
	 */
	private Context mContext;
	/**
	 * Receives the submitted nickname; set through setChangeNicknameCallback, normally from
	 * Builder.create.
	 */
	private ChangeNicknameCallback mChangeNicknameCallback;

	public ChangeNickNameDialog() {
	}

	@SuppressLint("ValidFragment")
	public ChangeNickNameDialog(Context context) {
		mContext = context;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayout("xt_dialog_change_nickname"), container, false);
		etNickname = rootView.findViewById(getId("xt_et_nickname"));
		tvCount = rootView.findViewById(getId("xt_tv_count"));
		tvCancel = rootView.findViewById(getId("xt_tv_cancel"));
		tvSubmit = rootView.findViewById(getId("xt_tv_submit"));
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Trimmed, so a whitespace-only entry counts as empty and shows a toast.
				// Submitting does not dismiss the dialog; the cancel button and back key do.
				String name = etNickname.getText().toString().trim();
				if(name!=null&&!name.equals("")){
					mChangeNicknameCallback.addChangeNicknameCallback(name);
				}else{
					ToastUtil.show(mContext,"请输入昵称");
				}
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		etNickname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the trimmed length against 8, e.g. " abc " reads 3/8; the label only
				// reports the length and does not cap it.
				String account = s.toString().trim();
				tvCount.setText(account.length() + "/8");
			}
		});
        // Outside taps do not dismiss the dialog. The key listener below still lets the back key
        // close it.
        setCancelable(false);
        // Every back-key event dismisses the dialog and is consumed, which overrides
        // setCancelable(false) for that key; other keys return false and go on to default
        // handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
								 KeyEvent arg2) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					arg0.dismiss();
					return true;
				} else {
					return false; // 默认返回 false
				}
			}
		});
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle has to run before the dialog is built, which is why it is called in onCreate;
		// the theme is resolved from its name.
		setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
	}

	@Override
	public void onStart() {
		Window window = getDialog().getWindow();

		// 获取屏幕尺寸，按横竖屏设置对话框大小
		WindowManager wm = window.getWindowManager();
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		float size_x = 0;
		float size_y = 0;
		// Both branches use 0.7 and 0.5 of the shorter side. On a 1920x1080 landscape screen that
		// gives (int)(1080*0.7*1.1)=831 by 540. On a 1080x1920 portrait screen it gives 756 by
		// 540.
		if (size.x >= size.y) {
			size_x = 0.7f;
			size_y = 0.5f;
			window.getAttributes().width = (int)((size.y)*size_x*1.1);
			window.getAttributes().height = (int) ((size.y)*size_y);
		} else {

			size_x = 0.7f;
			size_y = 0.5f;
			window.getAttributes().width = (int) ((size.x )*size_x);
			window.getAttributes().height = (int) ((size.x ) *size_y);
		}


		window.setGravity(Gravity.CENTER);

		// The attributes are changed in place before super.onStart() shows the dialog, so the size
		// and centring take effect when it appears.
		super.onStart();
	}

	public void setChangeNicknameCallback(ChangeNicknameCallback changeNicknameCallback) {
		mChangeNicknameCallback = changeNicknameCallback;
	}

	/**
	 * Holds the callback until show creates the dialog, hands the callback over and attaches the
	 * dialog in one step.
	 */
	public static class Builder {
		private ChangeNicknameCallback mmChangeNicknameCallback;
		private Bundle mmBundle = new Bundle();

		public Builder setChangeNicknameCallback(ChangeNicknameCallback changeNicknameCallback) {
			this.mmChangeNicknameCallback = changeNicknameCallback;
			return this;
		}

		private ChangeNickNameDialog create(Context context) {
			ChangeNickNameDialog mChangeNickNameDialog = new ChangeNickNameDialog(context);
			mChangeNickNameDialog.setChangeNicknameCallback(mmChangeNicknameCallback);
			return mChangeNickNameDialog;
		}

		/**
		 * When fm is null this only logs and returns null. Otherwise it adds the dialog under the
		 * TAG tag and commits allowing state loss, so it can be shown after the activity has saved
		 * its state, but the add may not survive a restore.
		 */
		public ChangeNickNameDialog show(Context context, FragmentManager fm) {
			ChangeNickNameDialog mChangeNickNameDialog = null;
			if (fm == null) {
				LogUtils.e(TAG, "show error : fragment manager is null.");
			} else {
				mChangeNickNameDialog = create(context);
				LogUtils.d(TAG, "show ChangeNickNameDialog");
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(mChangeNickNameDialog, TAG);
				ft.show(mChangeNickNameDialog);
				ft.commitAllowingStateLoss();
			}
			return mChangeNickNameDialog;
		}
	}
}
