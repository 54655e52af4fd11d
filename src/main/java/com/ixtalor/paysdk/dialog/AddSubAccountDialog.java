/*
 * Shows a frameless, non-cancelable dialog where the user types a nickname and either submits it
 * to an AddSubAccountCallback or closes it with the cancel button. Builder.show is the entry
 * point: it builds the dialog with a context and callback and adds it through a fragment
 * transaction. onCreate picks the style, and onCreateView inflates the layout by name, blocks
 * typed spaces, keeps a live length label and wires both buttons. onStart sizes the window from
 * the shorter screen side before the dialog appears.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.callback.AddSubAccountCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

@SuppressLint("ValidFragment")
public class AddSubAccountDialog extends XTBaseDialog {
	private static final String TAG = "AddSubAccountDialog";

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
	 * Receives the submitted nickname; set through setAddSubAccountCallback, normally from
	 * Builder.create.
	 */
	private AddSubAccountCallback mAddSubAccountCallback;

	public AddSubAccountDialog() {
	}

	@SuppressLint("ValidFragment")
	public AddSubAccountDialog(Context context) {
		mContext = context;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayout("xt_dialog_add_sub_account"), container, false);
		etNickname = rootView.findViewById(getId("xt_et_nickname"));
		tvCount = rootView.findViewById(getId("xt_tv_count"));
		tvCancel = rootView.findViewById(getId("xt_tv_cancel"));
		tvSubmit = rootView.findViewById(getId("xt_tv_submit"));
		setEditTextInhibitInputSpace(etNickname);
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Trimmed, so leading and trailing spaces are ignored and a whitespace-only entry
				// counts as empty and shows a toast. Submitting does not dismiss the dialog; in
				// this class only cancel does.
				String name = etNickname.getText().toString().trim();
				if(name!=null&&!name.equals("")){
					mAddSubAccountCallback.addSubAccountCallback(name);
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
				// Shows the trimmed length against 12, e.g. "ab " reads 2/12; the label only
				// reports the length and does not cap it.
				String account = s.toString().trim();
				tvCount.setText(account.length() + "/12");
			}
		});
        // The back key and outside taps do not dismiss the dialog, so the cancel button is the way
        // to close it here.
        setCancelable(false);
		return rootView;
	}

	/**
	 * The filter drops an insertion only when its source equals the single-space string, as when
	 * one space is typed; a pasted "a b" is not equal to " " and passes unchanged. Returning null
	 * keeps the input as it is. setFilters replaces the whole filter array, so any filter already
	 * on the field, such as a maximum length, is removed.
	 */
	public static void setEditTextInhibitInputSpace(EditText editText){
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (source.equals(" ")) {
					return "";
				} else {
					return null;
				}
			}
		};
		editText.setFilters(new InputFilter[]{filter});
	}
	
	public void setAddSubAccountCallback(AddSubAccountCallback addSubAccountCallback) {
		mAddSubAccountCallback = addSubAccountCallback;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle has to run before the dialog is built, which is why it is called in onCreate;
		// the theme is resolved from its name.
		setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtCustomDialog"));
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
		// Both branches scale from the shorter side. On a 1920x1080 landscape screen the window is
		// (int)(1080*0.82*1.1)=974 wide and (int)(1080*0.694)=749 high. On a 1080x1920 portrait
		// screen it is (int)(1080*0.888)=959 by (int)(1080*0.698)=753.
		if (size.x >= size.y) {
			size_x = 0.82f;
			size_y = 0.694f;
			window.getAttributes().width = (int)((size.y)*size_x*1.1);
			window.getAttributes().height = (int) ((size.y)*size_y);
		} else {

			size_x = 0.888f;
			size_y = 0.698f;
			window.getAttributes().width = (int) ((size.x )*size_x);
			window.getAttributes().height = (int) ((size.x ) *size_y);
		}


		window.setGravity(Gravity.CENTER);

		// The attributes are changed in place before super.onStart() shows the dialog, so the size
		// and centring take effect when it appears.
		super.onStart();
	}

	/**
	 * Holds the callback until show creates the dialog, hands the callback over and attaches the
	 * dialog in one step.
	 */
	public static class Builder {
		private AddSubAccountCallback mmAddSubAccountCallback;
		private Bundle mmBundle = new Bundle();

		public Builder setAddSubAccountCallback(AddSubAccountCallback addSubAccountCallback) {
			this.mmAddSubAccountCallback = addSubAccountCallback;
			return this;
		}

		private AddSubAccountDialog create(Context context) {
			AddSubAccountDialog mAddSubAccountDialog = new AddSubAccountDialog(context);
			mAddSubAccountDialog.setAddSubAccountCallback(mmAddSubAccountCallback);
			return mAddSubAccountDialog;
		}

		/**
		 * When fm is null this only logs and returns null. Otherwise it adds the dialog under the
		 * TAG tag and commits allowing state loss, so it can be shown after the activity has saved
		 * its state, but the add may not survive a restore.
		 */
		public AddSubAccountDialog show(Context context, FragmentManager fm) {
			AddSubAccountDialog mAddSubAccountDialog = null;
			if (fm == null) {
				LogUtils.e(TAG, "show error : fragment manager is null.");
			} else {
				mAddSubAccountDialog = create(context);
				LogUtils.d(TAG, "show AddSubAccountDialog");
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(mAddSubAccountDialog, TAG);
				ft.show(mAddSubAccountDialog);
				ft.commitAllowingStateLoss();
			}
			return mAddSubAccountDialog;
		}
	}
}
