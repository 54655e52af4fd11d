/*
 * Runs an overlay button that floats above other apps, can be dragged, and tucks itself against
 * the nearer screen edge two seconds after the last drag or show. onCreate inflates the layout,
 * adds it to the WindowManager with a touch listener, and then styles the button in initView. The
 * touch listener, backgroundRunnable and updateViewPosition all share the x, y and touch-offset
 * fields and one main-thread Handler. A drag restarts the dock timer. A tap opens MenuActivity and
 * toggles a shown state, which hides itself again after two seconds on the same Handler.
 */
package com.ixtalor.paysdk.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtalor.open.XTApiFactory;
import com.ixtalor.paysdk.activity.MenuActivity;
import com.ixtalor.paysdk.utils.DeviceInfo;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

/**
 * Service showing a draggable floating menu button over other windows.
 */

public class XTHFloatService extends Service {
    private final String TAG = "XTHFloatService";
    /**
     * Delay in ms before the button docks to an edge, and before a shown state hides itself; every
     * postDelayed call below uses it.
     */
    private final static int FLOATING_SHOW_TIME = 2000;// ms
    /**
     * Distance in pixels, on raw screen coordinates in either axis, that separates a drag from a
     * tap.
     */
    private final static int FLOATING_MOVE_DISTANCE = 5;// px
    private Context mContext;
    /**
     * Background conent view
     **/
    View view;
    TextView txtChannel;

    private int width;
    private int height;
    /**
     * Touch point inside the button at ACTION_DOWN, subtracted from the screen position so the
     * button keeps its offset under the finger; it is zeroed on ACTION_UP.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    /**
     * Screen point of ACTION_DOWN, compared with the current point to tell a drag from a tap.
     */
    private float StartX;
    private float StartY;
    /**
     * Latest touch point on screen with the status bar height taken off y; backgroundRunnable also
     * rewrites it when docking.
     */
    private float y;
    private float x;
    private int deviceTopBarHeight;
    WindowManager wm = null;

    WindowManager.LayoutParams wmParams = null;

    final int version = Build.VERSION.SDK_INT;
    /**
     * True after a tap puts the button in its shown state and false after hideFloating;
     * contralFloating flips it.
     */
    private boolean floatingIsShow;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        LogUtils.w(TAG, "fun#onCreate--------");
        super.onCreate();
        mContext = this;
        // The view must exist before createView attaches it to the window; initView runs
        // afterwards, still inside onCreate, so txtChannel is set before any touch is dispatched.
        view = LayoutInflater.from(this).inflate(XTInflaterUtils.getLayout(mContext, "xt_floating_menu"), null);
        createView();
        initData();
        initView();
    }

    private void initData() {
        floatingIsShow = false;
    }


    private void initView() {
        if (view == null) {
            LogUtils.w(TAG, "fun#initView view is null");
        } else {
            txtChannel = view.findViewById(XTInflaterUtils.getId(mContext, "xt_float_menu_btn"));
            txtChannel.setBackgroundResource(XTInflaterUtils.getDrawable(mContext, "xt_mch_float_ico"));
            txtChannel.setText("1");
            txtChannel.setTextColor(Color.TRANSPARENT);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        startForeground(0, null);
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        wm.removeView(view);
        super.onDestroy();
    }

    private void createView() {
        if (view == null) {
            LogUtils.w(TAG, "fun#createView view is null");
        } else {
            wm = (WindowManager) getApplicationContext().getSystemService(
                    WINDOW_SERVICE);

            // Screen size is read once here, and backgroundRunnable docks against it, so a later
            // rotation does not update it.
            width = wm.getDefaultDisplay().getWidth();
            height = wm.getDefaultDisplay().getHeight();
            deviceTopBarHeight = DeviceInfo.getStatusBarHeight(this);

            wmParams = new WindowManager.LayoutParams();
            // Window type by SDK: 26 and up get TYPE_APPLICATION_OVERLAY, exactly 25 (above N,
            // below O) gets TYPE_PHONE, and 24 or lower gets TYPE_TOAST.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
            wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 不获取焦点
            wmParams.gravity = Gravity.TOP | Gravity.LEFT; // 调整悬浮窗口至左上角

            // 以屏幕左上角为原点，设置x、y初始值
            wmParams.x = 0;
            wmParams.y = 25;

            wmParams.width = 100; // 设置悬浮窗口长宽数据
            wmParams.height = 100;

            wmParams.format = PixelFormat.RGBA_8888;

            // The view stays attached from here until onDestroy removes it.
            wm.addView(view, wmParams);

            deviceTopBarHeight = DeviceInfo.getStatusBarHeight(this);

            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    x = event.getRawX();
                    y = event.getRawY() - deviceTopBarHeight;
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            // 获取相对View的坐标，即以此View左上角为原点
                            LogUtils.i(TAG, "onTouch:ACTION_DOWN");
                            // Clears any edge offset left by docking, so the button is fully
                            // visible while it is touched.
                            txtChannel.setX(0);
                            txtChannel.setY(0);

                            StartX = x;
                            StartY = y;

                            mTouchStartX = event.getX();
                            mTouchStartY = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            LogUtils.i(TAG, "onTouch:ACTION_MOVE");
                            // A move beyond 5 px on either axis is a drag: the shown state ends,
                            // the normal icon returns and the dock timer restarts, so docking
                            // waits until 2 s after the last move. Example: from x 200, a move to
                            // 206 is a drag, while a move to 204 is not.
                            if (Math.abs(x - StartX) > FLOATING_MOVE_DISTANCE || Math.abs(y - StartY) > FLOATING_MOVE_DISTANCE) {
                                hideFloating();
                                txtChannel.setBackgroundResource(XTInflaterUtils.getDrawable(mContext, "xt_mch_float_ico"));
                                setChannelBackground();
                            }
                            updateViewPosition();
                            break;
                        case MotionEvent.ACTION_UP:
                            LogUtils.i(TAG, "onTouch:ACTION_UP");
                            // Only a release less than 5 px away on both axes is a tap; a net
                            // shift of exactly 5 px counts as neither a drag above nor a tap here.
                            if (Math.abs(x - StartX) < FLOATING_MOVE_DISTANCE && Math.abs(y - StartY) < FLOATING_MOVE_DISTANCE) {
                                contralFloating();
                            }
                            updateViewPosition();
                            // With the offset zeroed, a later backgroundRunnable places the window
                            // at x and y directly.
                            mTouchStartX = mTouchStartY = 0;
                            break;
                    }
                    return false;
                }
            });
        }
    }

    private void goneFloating() {

    }

    private void hideFloating() {
        floatingIsShow = false;

        // Restarting the dock timer makes every hide dock 2 s later, and removing floatRunable
        // cancels a pending auto-hide.
        floatHandler.removeCallbacks(backgroundRunnable);
        floatHandler.postDelayed(backgroundRunnable, FLOATING_SHOW_TIME);
        if (floatHandler != null && floatRunable != null) {
            floatHandler.removeCallbacks(floatRunable);
        }
    }

    private void showFloating() {
        floatingIsShow = true;
        txtChannel.setBackgroundResource(XTInflaterUtils.getDrawable(mContext, "xt_mch_float_ico"));
        setChannelBackground();
        // floatRunable calls hideFloating after 2 s, the same moment the dock timer restarted just
        // above fires.
        if (floatHandler != null && floatRunable != null) {
            floatHandler.postDelayed(floatRunable, FLOATING_SHOW_TIME);
        }
    }

    /**
     * Created together with the service on the main thread, so every runnable posted here changes
     * views on the UI thread.
     */
    Handler floatHandler = new Handler();
    Runnable floatRunable = new Runnable() {

        @Override
        public void run() {
            hideFloating();
        }
    };

    Runnable backgroundRunnable = new Runnable() {
        @Override
        public void run() {
            // Docks to the nearer side. With width 1080, x 300 is below 540, so the button goes
            // left and is pushed out by 3/5 of its width (60 px of a 100 px button). x 800 goes
            // right, to the larger of width and height. Either way y loses the status bar height
            // once more.
            if (Math.abs(x) < width / 2) {
                x = 0;
                y = y - deviceTopBarHeight;
                txtChannel.setX(-txtChannel.getWidth() * 3 / 5);
            } else {
                if (width > height) {
                    x = width;
                } else {
                    x = height;
                }
                y = y - deviceTopBarHeight;
                txtChannel.setX(txtChannel.getWidth() * 3 / 5);
            }
            updateViewPosition();
            // The _h icon marks the docked state until a touch or a show restores the normal icon.
            txtChannel.setBackgroundResource(XTInflaterUtils.getDrawable(mContext, "xt_mch_float_ico_h"));
        }
    };




    private void contralFloating() {
        XTApiFactory.getInstance().getContext();
        Intent intent = new Intent(this, MenuActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        // Each tap toggles between the shown state, which hides itself after 2 s, and the hidden
        // state.
        if (floatingIsShow) {
            hideFloating();
        } else {
            showFloating();
        }

    }



    private void updateViewPosition() {
        // Below API 19 the status bar height that the touch listener took off y is added back
        // before the window moves.
        if (version < Build.VERSION_CODES.KITKAT) {
            // 更新浮动窗口位置参数 API 19 以下不需要减去 状态栏高度
            y = y + deviceTopBarHeight;
        }

        try {
            // Subtracting the touch offset keeps the finger on the same spot of the button; after
            // ACTION_UP the offset is zero, so x and y are used as they are.
            wmParams.x = (int) (x - mTouchStartX);
            wmParams.y = (int) (y - mTouchStartY);

            // An exception from updateViewLayout, such as for a view that is no longer attached,
            // is only logged.
            wm.updateViewLayout(view, wmParams);
        } catch (Exception e) {
            Log.e(TAG, "fun # updateViewPosition " + e);
        }
    }

    private void setChannelBackground() {
        // Removing before posting keeps at most one dock pending, so the 2 s always count from the
        // latest call.
        floatHandler.removeCallbacks(backgroundRunnable);
        floatHandler.postDelayed(backgroundRunnable, FLOATING_SHOW_TIME);
    }
}
