/*
 * Demo screen that drives the SDK through XTApiFactory.getInstance(). onCreate binds four buttons,
 * wires their click handlers, then sets channel parameters and initializes the SDK. The login,
 * logout and pay buttons each pass one of the anonymous callback fields, and their results are
 * shown as toasts or logs. A successful login shows the floating button, reports sample role data
 * and registers the anti-addiction callback. That callback's offline results log the user out, and
 * a successful logout starts login again, so the login and logout callbacks form a loop. Lifecycle
 * events and the back key are forwarded to the SDK.
 */
package com.ixtalor.newsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixtalor.open.AnnounceTimeCallBack;
import com.ixtalor.open.OrderInfo;
import com.ixtalor.open.PayCallback;
import com.ixtalor.open.UpdateRoleInfo;
import com.ixtalor.open.XTApiFactory;
import com.ixtalor.open.XTExitObsv;
import com.ixtalor.open.XTExitResult;
import com.ixtalor.open.XTSDKInitObsv;
import com.ixtalor.open.XTSDKInitResult;
import com.ixtalor.open.XTUserObsv;
import com.ixtalor.open.XTUserResult;

public class MainActivity extends Activity {

    private static final String TAG = "MainActivity";
    /**
     * Buttons are found by id in initView and given click handlers in initListener; they are null
     * until onCreate runs.
     */
    private Button to_login;
    private Button to_logout;
    private Button to_pay;
    private Button set_params;

    /**
     * 初始化回调
     */
    private XTSDKInitObsv initObsv = new XTSDKInitObsv() {
        @Override
        public void onInitFinish(XTSDKInitResult initResult) {
            // Only GPInitErrorCodeNone counts as success; every other error code shows the failure
            // toast.
            if (initResult.mInitErrCode == XTSDKInitResult.GPInitErrorCodeNone) {
                Toast.makeText(MainActivity.this, "初始化成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainActivity.this, "初始化失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 登录回调
     */
    private XTUserObsv loginCallback = new XTUserObsv() {
        @Override
        public void onFinish(XTUserResult result) {
            // Only codes -1 and 1 are handled; any other code matches no case and does nothing.
            switch (result.getmErrCode()) {
                case -1:
                    Log.w(TAG, "登录失败");
                    break;
                case 1:
                    // On success the steps run in this order: show the floating button, read the
                    // uid and real name, report role data, then register the anti-addiction
                    // callback, so anti-addiction results are wired up only after a successful
                    // login.
                    Log.w(TAG, "登录成功");
                    //显示浮标(实名认证成功后调用)
                    XTApiFactory.getInstance().startFloating(MainActivity.this);

                    String userid = result.getUid();//用户id
                    String realName = result.getRealName();//真实名
                    Log.w(TAG, "userid = " + userid + "， realName = "+realName);

                    //上报验证 （*必接）
                    UpdateRoleInfo userPlayInfo = new UpdateRoleInfo();
                    // Every role field is a fixed sample string; levels and amounts go in as text
                    // such as "15级" and "10万", not as numbers.
                    userPlayInfo.setServerid ("1"); //服务器id
                    userPlayInfo.setServername("测试服务器");//服务器名
                    userPlayInfo.setRoleid("23");//角色id
                    userPlayInfo.setRolename("测试角色");//角色名称
                    userPlayInfo.setRolelevel("15级");//角色等级
                    userPlayInfo.setRoleviplevel("VIP2");//角色VIP等级
                    userPlayInfo.setRolegold("10万");//角色金币数量
                    userPlayInfo.setRolediamond("6000");//角色钻石数量
                    userPlayInfo.setRoleprofession("战士");//角色职业
                    userPlayInfo.setReincarnationlevel("1转");//角色转生
                    userPlayInfo.setCombat("1402512");//角色战斗力
                    userPlayInfo.setExtend("");//扩展字段
                    XTApiFactory.getInstance().setUserPlayInfo(userPlayInfo,MainActivity.this);

                    // This runs on every successful login and passes the same announceTimeCallBack
                    // instance each time.
                    XTApiFactory.getInstance().initAnnounceTimeCallBack(announceTimeCallBack);
                    break;
            }
        }
    };

    /**
     * 退出活动回调
     */
        private XTExitObsv mCenterLogoutObsv = new XTExitObsv() {
        // Registered with the SDK in initData through initExitFromPersonInfoParams. On logoff
        // success it starts a fresh login with loginCallback; on failure it only logs.
        @Override
        public void onExitFinish(XTExitResult xtExitResult) {
            switch (xtExitResult.mResultCode) {
                case XTExitResult.GPSDKResultCodeOfLogOffFail:
                    Log.i(TAG, "注销回调：执行SDK注销登录失败");
                    break;
                case XTExitResult.GPSDKResultCodeOfLogOffSucc:
                    Log.i(TAG, "注销回调：执行SDK注销登录成功");
                    XTApiFactory.getInstance().startLogin(MainActivity.this, loginCallback);
            }
        }
    };

    /**
     * 登出回调
     */
    private XTExitObsv logoutCallback = new XTExitObsv() {
        // Used by the logout button and by anti-addiction results 2 and 3. It behaves like
        // mCenterLogoutObsv except that startLogin runs before the success log.
        @Override
        public void onExitFinish(XTExitResult xtExitResult) {
            switch (xtExitResult.mResultCode) {
                case XTExitResult.GPSDKResultCodeOfLogOffFail:
                    Log.i(TAG, "注销回调：执行SDK注销登录失败");
                    break;
                case XTExitResult.GPSDKResultCodeOfLogOffSucc:
                    XTApiFactory.getInstance().startLogin(MainActivity.this, loginCallback);
                    Log.i(TAG, "注销回调：执行SDK注销登录成功");
            }
        }
    };

    /**
     * 退出回调
     */
    private XTExitObsv mExitObsv = new XTExitObsv() {
        @Override
        public void onExitFinish(XTExitResult xtExitResult) {
            // Receives the result of the back-key exit dialog; codes other than these two cases
            // are ignored.
            switch (xtExitResult.mResultCode) {
                case XTExitResult.GPSDKExitResultCodeError:
                    Log.e(TAG, "退出回调:调用退出弹框失败");
                    break;
                case XTExitResult.GPSDKExitResultCodeExitGame:
                    Log.e(TAG, "退出回调:退出方法回调");
                    // On the exit-game code it launches the home screen; the activity itself is
                    // not finished here.
                    Intent MyIntent = new Intent(Intent.ACTION_MAIN);
                    MyIntent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(MyIntent);
            }

        }
    };

    /**
     * 支付回调
     */
    private PayCallback payCallback = new PayCallback() {
        @Override
        public void callback(String paycode) {
            // Null and empty codes are only logged. "1" shows success, and any other non-empty
            // code, e.g. "0", shows failure.
            if (!TextUtils.isEmpty(paycode)) {
                if (paycode.equals("1")) {
                    Toast.makeText(MainActivity.this,"支付成功",Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MainActivity.this,"支付失败",Toast.LENGTH_LONG).show();
                }
            } else {
                Log.w(TAG, "paycode: " + paycode);
            }
        }
    };

    /**
     * 防迷沉回调
     */
    private AnnounceTimeCallBack announceTimeCallBack = new AnnounceTimeCallBack() {
        @Override
        public void callback(String result) {
            // Every result is logged first. Null or empty results stop there, and values outside
            // "0" to "3" match no branch.
            Log.i(TAG,"result: " + result);
            if (!TextUtils.isEmpty(result)) {

                if ("0".equals(result)) {
                    Log.i(TAG,"用户满足防沉迷限制不做处理");
                }

                if ("1".equals(result)) {
                    Log.i(TAG,"限制用户游戏收益");
                }

                if ("2".equals(result)) {
                    Log.i(TAG,"超过限定防沉迷时间，用户下线");
                    // Results 2 and 3 both log out with logoutCallback; when that logout succeeds,
                    // logoutCallback starts login again, returning to loginCallback.
                    XTApiFactory.getInstance().loginout(MainActivity.this, logoutCallback);
                }

                if ("3".equals(result)) {
                    Log.e(TAG,"疲劳时间，用户下线！");
                    XTApiFactory.getInstance().loginout(MainActivity.this, logoutCallback);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // initView must run before initListener, because the listeners are set on the buttons it
        // looks up; in the other order setOnClickListener would be called on null fields.
        initView();
        
        initListener();
        
        // initData runs last, and inside it setParams is called before init.
        initData();
    }

    private void initView() {
        to_login = findViewById(R.id.to_login);
        to_logout = findViewById(R.id.to_logout);
        to_pay = findViewById(R.id.to_pay);
        set_params = findViewById(R.id.set_params);
    }

    private void initListener() {
        to_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XTApiFactory.getInstance().startLogin(MainActivity.this, loginCallback);
            }
        });

        to_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //SDK内退出
                XTApiFactory.getInstance().loginout(MainActivity.this,logoutCallback);
            }
        });

        to_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发起游戏支付
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setProductName("LOL皮肤");//商品名称
                orderInfo.setProductDesc("LOL炫酷皮肤");//商品描述
                orderInfo.setProductPrice(0.01);//商品金额
                // The order number is the current time in milliseconds as text, e.g. a clock
                // reading of 12345 gives "12345".
                orderInfo.setCpNumber(System.currentTimeMillis()+"");//订单号,如果是游戏CP则传游戏订单号， 没有默认生成

                orderInfo.setGameServerId("5");//游戏服务器id
                orderInfo.setGameServerName("测试服");//游戏服务器名称

                orderInfo.setGameUserId("1");//用户在游戏中角色id
                orderInfo.setGameUserName("测试角色");//用户在游戏中角色名称

                // The payment result arrives in payCallback.
                XTApiFactory.getInstance().startPay(MainActivity.this,orderInfo,payCallback);
            }
        });

        set_params.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    
    private void initData() {
        // 初始化SDK,公司各渠道提供之参数
        XTApiFactory.getInstance().setParams("0","自然注册","5","测试游戏","CRETGhwXVQUBWEwfEAVYAgZSWgk=","http://dev.api.sdk.example");

        // 是否开启加固
        XTApiFactory.getInstance().init(this, initObsv,true);
        // mCenterLogoutObsv is registered right after init, so its logoff results restart login
        // through loginCallback.
        XTApiFactory.getInstance().initExitFromPersonInfoParams(mCenterLogoutObsv);
    }


    /**
     * Every lifecycle override here follows one pattern: log the event, call super, then forward
     * the same event to the SDK with this activity.
     */
    @Override
    protected void onStart() {
        Log.e(TAG,"onStart");
        super.onStart();
        XTApiFactory.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        Log.e(TAG,"onRestart");
        super.onRestart();
        XTApiFactory.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        Log.e(TAG,"onResume");
        super.onResume();
        XTApiFactory.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        Log.e(TAG,"onPause");
        super.onPause();
        XTApiFactory.getInstance().onPause(this);

    }

    @Override
    protected void onStop() {
        Log.e(TAG,"onStop");
        super.onStop();
        XTApiFactory.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG,"onDestroy");
        super.onDestroy();
        XTApiFactory.getInstance().onDestroy(this);

    }

    //屏蔽按键，调用退出接口
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Only a back-key down event opens the SDK exit dialog, whose result goes to mExitObsv.
        // The method returns false for every key and never calls super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            XTApiFactory.getInstance().exitDialog(this, mExitObsv);
        }
        return false;
    }
    
    
}
