/*
 * Presents a full-screen menu that hosts one of four module activities at a time inside a frame,
 * switched by a radio group. Each tab starts its activity through a LocalActivityManager under a
 * fixed id and places that activity's decor view in the frame; the account module is shown first.
 * While the menu exists, XTApiFactory is told that it is showing, and onDestroy clears that flag.
 * The embedded module activities are resumed, paused and destroyed with the menu, as in an ActivityGroup.
 * Activity and permission results received by the menu are passed on to the embedded account module.
 */
package com.ixtalor.paysdk.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixtalor.open.XTApiFactory;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.view.MCenterRadioButton;

public class MenuActivity extends XTBaseActivity {
    private static String TAG = MenuActivity.class.getSimpleName();
    private TextView tvNickname;
    private View viewCloseMenu;
    private RadioGroup radioGroup;
    private MCenterRadioButton rbAccount, rbMessage, rbGame, rbWaiter;
    private FrameLayout frameLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which Android enforces by
        // throwing an exception otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getLayout("xt_activity_menu"));
        overridePendingTransition(getAnim("xt_activity_open"),getAnim("xt_activity_close_right"));
        initView();
        XTApiFactory.getInstance().setShowMenuActivity(true);
        // The manager must receive dispatchCreate before startActivity; the id Module1 matches the
        // one the account tab uses, so later tab switches target the same record.
        localActivityManager.dispatchCreate(savedInstanceState);
        frameLayout.removeAllViews();
        Intent intent = new Intent(this, AccountActivity.class);
        frameLayout.addView(localActivityManager.startActivity("Module1", intent).getDecorView());
    }
    /**
     * Created as a field, so it already exists when onCreate calls dispatchCreate on it.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires the account module to be the current embedded activity, because the current
        // activity is cast to AccountActivity and the result is handed to it.
        AccountActivity accountActivity = (AccountActivity) localActivityManager.getCurrentActivity();
        accountActivity.handleActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The account module asks for permissions on this activity, so the answer is handed back to it.
        localActivityManager.getCurrentActivity().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initView() {
        radioGroup = findViewById(getId("xt_rg_menu"));
        rbAccount = findViewById(getId("xt_rb_account"));
        rbMessage = findViewById(getId("xt_rb_message"));
        rbGame = findViewById(getId("xt_rb_game"));
        rbWaiter = findViewById(getId("xt_rb_waiter"));
        frameLayout = findViewById(getId("xt_fl_activity_menu"));
        tvNickname = findViewById(getId("xt_tv_nick_name"));
        viewCloseMenu = findViewById(getId("view_close_menu"));
        //屏幕方向
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // Only landscape and portrait resize the buttons; any other orientation value keeps the
        // heights from the layout.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            //横向
            setButtonHeightHorizontal(rbAccount);
            setButtonHeightHorizontal(rbMessage);
            setButtonHeightHorizontal(rbGame);
            setButtonHeightHorizontal(rbWaiter);
        }
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //纵向
            setButtonHeightVertical(rbAccount);
            setButtonHeightVertical(rbMessage);
            setButtonHeightVertical(rbGame);
            setButtonHeightVertical(rbWaiter);

        }

        viewCloseMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuActivity.this.finish();
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // Ids are compared with resource ids looked up at runtime rather than
                        // constants, so a chain of ifs is used instead of a switch; each branch
                        // clears the frame before adding the new module so that only one is shown.
                        if (checkedId == getId("xt_rb_account")) {
                            frameLayout.removeAllViews();
                            Intent intent = new Intent(MenuActivity.this, AccountActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            frameLayout.addView(localActivityManager.startActivity("Module1", intent).getDecorView());
                        } else if (checkedId == getId("xt_rb_message")) {
                            frameLayout.removeAllViews();
                            Intent intent = new Intent(MenuActivity.this, MessageActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            frameLayout.addView(localActivityManager.startActivity("Module2", intent).getDecorView());
                        } else if (checkedId == getId("xt_rb_game")) {
                            frameLayout.removeAllViews();
                            Intent intent = new Intent(MenuActivity.this, GameActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            frameLayout.addView(localActivityManager.startActivity("Module3", intent).getDecorView());
                        } else if (checkedId == getId("xt_rb_waiter")) {
                            frameLayout.removeAllViews();
                            Intent intent = new Intent(MenuActivity.this, CustomerActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            frameLayout.addView(localActivityManager.startActivity("Module4", intent).getDecorView());
                        }
                    }
                });
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0,getAnim("xt_activity_close"));
    }

    private void setButtonHeightVertical(MCenterRadioButton radioButton) {
        // Portrait sizing: a window 1080 pixels wide gives each button a height of 270.
        ViewGroup.LayoutParams params = radioButton.getLayoutParams();
        //获取到当前控件的布局对象
        int height = Utils.getWindowWidth(this)/4;//按屏幕宽度的四分之一计算高度
        params.height = height;//设置控件高度
        Log.e("params.heightVertical", Utils.getWindowWidth(this)/4+"");
        radioButton.setLayoutParams(params);//将设置好的布局参数应用到控件中
    }

    /**
     * Landscape sizing: a window 1080 pixels high gives each button a height of 270.
     */
    private void setButtonHeightHorizontal(MCenterRadioButton radioButton) {
        ViewGroup.LayoutParams params = radioButton.getLayoutParams();
        int height = Utils.getWindowHeight(this)/4;//按屏幕高度的四分之一计算高度
        params.height = height;//设置控件高度
        Log.e("params.heightHorizontal", Utils.getWindowWidth(this)/4+"");
        radioButton.setLayoutParams(params);//将设置好的布局参数应用到控件中
    }

    @Override
    protected LocalActivityManager getEmbeddedPages() {
        return localActivityManager;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the showing flag set in onCreate once the menu is destroyed.
        XTApiFactory.getInstance().setShowMenuActivity(false);
    }
}
