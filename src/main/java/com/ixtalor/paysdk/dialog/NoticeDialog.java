/*
 * Shows a notice as a titled web page loaded from a URL, in a centered dialog with confirm and
 * cancel controls. Builder puts title, content and the herf URL into the argument Bundle and keeps
 * both click listeners, then adds the dialog through a FragmentTransaction. onCreateView reads the
 * arguments, configures the WebView, loads the page and forwards the controls' clicks to the
 * listeners, and onStart sizes the window. This class calls dismiss() only from the back-key
 * handler.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.utils.LogUtils;

@SuppressLint("ValidFragment")
public class NoticeDialog extends XTBaseDialog {
    /**
     * Used for logging and as the tag under which Builder.show adds the fragment.
     */
    private static final String TAG = "NoticeDialog";
    private TextView tvTitle, tvSubmit;
    private ImageView  ivCancel;
    private WebView wvContent;
    /**
     * Stored by the two setters. A null listener leaves its control inert, and neither control
     * closes the dialog by itself.
     */
    private View.OnClickListener mConfirmClick,mCancleClick;
    private Context mContext;
    /**
     * Filled from the arguments in onCreateView; herf holds the address passed to loadUrl.
     */
    private String title,content,herf;

    public NoticeDialog() {
    }

    @SuppressLint("ValidFragment")
    public NoticeDialog(Context context) {
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e(TAG, "onCreateView");
        View view = inflater.inflate(getLayout("xt_dialog_notice"), container, false);

        tvTitle = view.findViewById(getId("xt_tv_title"));
        wvContent = view.findViewById(getId("xt_tv_content"));
        ivCancel = view.findViewById(getId("xt_tv_confirm_cancel"));
        tvSubmit = view.findViewById(getId("xt_tv_confirm_submit"));
        Bundle bundle = getArguments();
        // Without arguments nothing is loaded, and both the title and the WebView keep their
        // layout state.
        if (bundle != null) {
            title = bundle.getString("title");
            content = bundle.getString("content");
            herf = bundle.getString("herf");
            tvTitle.setText(title);
            //加载网络html
            WebSettings webSettings = wvContent.getSettings();
            // Scripts in the loaded page run. With setJavaScriptCanOpenWindowsAutomatically set
            // below, they may also request new windows.
            webSettings.setJavaScriptEnabled(true);
            //缩放至屏幕的大小
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            //设置缓存
            webSettings.setAppCacheEnabled(true);
            // LOAD_NO_CACHE sends every load to the network rather than using cached copies, so
            // the notice is fetched again each time this view is created.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSupportZoom(false);//禁止缩放
            webSettings.setBuiltInZoomControls(false);//禁止内置缩放按钮
            webSettings.setDisplayZoomControls(false);
            wvContent.setHorizontalScrollBarEnabled(false);
            wvContent.setVerticalScrollBarEnabled(false);
            wvContent.setScrollbarFadingEnabled(false);
            // The installed client returns the default result from shouldOverrideUrlLoading, which
            // keeps link navigation inside this WebView instead of passing URLs to another app.
            wvContent.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return super.shouldOverrideUrlLoading(view, request);
                }

            });
            // Runs only inside the arguments branch; the URL is exactly what Builder.setHerf
            // stored under the "herf" key.
            wvContent.loadUrl(herf);
        }

        // The tapped view is forwarded as the listener's argument, so one listener can tell the
        // two controls apart.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmClick != null) {
                    mConfirmClick.onClick(v);
                }
            }
        });
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancleClick != null) {
                    mCancleClick.onClick(v);
                }
            }
        });
        // Turns off cancel by back key or outside touch; the key listener below gives the back key
        // its own behavior.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean ret = false;

                // The back key dismisses the dialog and returns true to consume the key; every
                // other key passes through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {//表示按返回键 时的操作

                    dialog.dismiss();
                    ret = true;
                }

                return ret;
            }
        });
        return view;
    }

    public void setmOnCancleListener(View.OnClickListener listener) {
        mCancleClick = listener;
    }

    public void setmOnConfirmListener(View.OnClickListener listener) {
        mConfirmClick = listener;
    }

    //dialog基础样式
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }

    //dialog基础样式
    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        Point windowSize=new Point();
        wm.getDefaultDisplay().getSize(windowSize);
        int width = windowSize.x;
        int height = windowSize.y;
        //根据手机的分辨率动态设置弹出界面的大小
        float size_x = 0.9f;
        float size_y = 0.7f;
        // Both branches size from the shorter side. For landscape 1920x1080: 0.9*1080 = 972 wide
        // and 0.7*1080 = 756 tall. For portrait 1080x1920, the factors swap to give 756 wide by
        // 972 tall.
        if (width >= height) {
            window.getAttributes().width = (int) (size_x * windowSize.y );
            window.getAttributes().height = (int) (size_y * windowSize.y );
        } else {
            size_x = 0.7f;
            size_y = 0.9f;
            window.getAttributes().width = (int) (size_x * windowSize.x );
            window.getAttributes().height = (int) (size_y * windowSize.x );
        }
        window.setGravity(Gravity.CENTER);
        super.onStart();
    }

    public static class Builder {

        private Bundle mmBundle = new Bundle();
        private View.OnClickListener mmConfirmClick,mmCancleClick;

        public Builder() {
        }

        /**
         * Each setter stores its value under the fixed key that onCreateView reads back; the keys
         * "title", "content" and "herf" must match on both sides.
         */
        public Builder setTtile(CharSequence ttile) {
            mmBundle.putCharSequence("title", ttile);
            return this;
        }



        public Builder setHerf(CharSequence message) {
            mmBundle.putCharSequence("herf", message);
            return this;
        }

        public Builder setContent(CharSequence content) {
            mmBundle.putCharSequence("content", content);
            return this;
        }

        public Builder setOnCancleListener(View.OnClickListener listener) {
            mmCancleClick = listener;
            return this;
        }

        public Builder setOnConfirmListener(View.OnClickListener listener) {
            mmConfirmClick = listener;
            return this;
        }

        /**
         * Attaches the shared argument Bundle and both listeners before the fragment is added, so
         * they are in place when onCreateView runs.
         */
        private NoticeDialog create(Context context) {

            NoticeDialog noticeDialog = new NoticeDialog(context);
            noticeDialog.setArguments(mmBundle);
            noticeDialog.setmOnConfirmListener(mmConfirmClick);
            noticeDialog.setmOnCancleListener(mmCancleClick);
            return noticeDialog;
        }


        /**
         * When fm is null, it logs and returns null, and no dialog is created.
         */
        public NoticeDialog show(Context context, FragmentManager fm) {
            NoticeDialog noticeDialog = null;
            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
            } else {
                noticeDialog = create(context);
                LogUtils.d(TAG, "show ConfirmDialog");
                FragmentTransaction fts = fm.beginTransaction();
                fts.add(noticeDialog, TAG);
                fts.show(noticeDialog);
                fts.commitAllowingStateLoss();
            }
            return noticeDialog;
        }
    }
}
