/*
 * Shows the customer-service page: a list of question types loaded from the server, a contact
 * dialog and a feedback dialog. initData posts the token to the question-type endpoint, and
 * submitted feedback goes to the opinion endpoint. Both requests share mNetWorkCallback, which
 * tells them apart by their request tag. Tapping a type starts QuestionInfoListActivity inside
 * frameLayoutGroup through a LocalActivityManager, passes this activity as a serializable extra
 * and shows that overlay; other code holding the reference can call the public showFrameLayout and
 * hideFrameLayout.
 */
package com.ixtalor.paysdk.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixtalor.paysdk.adapter.QuestionTypeAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.QuestionTypeBean;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.callback.FeedBackSubmitCallback;
import com.ixtalor.paysdk.dialog.CustomerDialog;
import com.ixtalor.paysdk.dialog.FeedbackDialog;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.view.spring.SpringView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 客服中心页面
 */
public class CustomerActivity extends XTBaseActivity implements Serializable {

    private static String TAG = CustomerActivity.class.getSimpleName();
    /**
     * Single mode (second argument true) keeps at most one embedded activity alive at a time; the
     * manager needs dispatchCreate before its first startActivity, and the embedded activity is
     * resumed, paused and destroyed with this page.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);

    private FrameLayout frameLayoutGroup;
    private SpringView springView;
    private ListView listView;
    private LinearLayout llCustomer;
    private LinearLayout llFeedBack;
    private CustomerDialog customerDialog;
    private FeedbackDialog feedbackDialog;

    private QuestionTypeAdapter typeAdapter;
    /**
     * Null until the first non-empty type list arrives. It is the same list given to the adapter,
     * so a list-view position indexes it directly.
     */
    private List<QuestionTypeBean> typeBeans;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_customer"));
        // Forwards saved state to the embedded-activity manager, which has to happen before an
        // item click starts a child.
        localActivityManager.dispatchCreate(savedInstanceState);
        // Order matters: initView creates the list view and adapter that initListener and the
        // type-list response both use.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        frameLayoutGroup = findViewById(getId("xt_frameLayout_customer_group"));
        springView = findViewById(getId("xt_question_spring_view"));
        listView = findViewById(getId("xt_question_list_view"));
        llCustomer = findViewById(getId("xt_ll_customer"));
        llFeedBack = findViewById(getId("xt_ll_feedback"));

        //listView配置
        typeAdapter = new QuestionTypeAdapter(this);
        listView.setAdapter(typeAdapter);
    }

    private void initListener() {
        llCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customerDialog = new CustomerDialog.Builder()
                        .show(CustomerActivity.this, getFragmentManager());
            }
        });

        llFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //反馈意见
                feedbackDialog = new FeedbackDialog.Builder()
                        .setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (feedbackDialog != null) {
                                    feedbackDialog.dismiss();
                                }
                            }
                        })
                        .setFeedBackSubmitCallback(new FeedBackSubmitCallback() {
                            @Override
                            public void onFeedBackSubmitCallback(String feedbackContent) {
                                //提交反馈
                                if (TextUtils.isEmpty(feedbackContent)) {
                                    ToastUtil.show(CustomerActivity.this, "请输想反馈的问题");
                                } else {
                                    //调用接口提交
                                    String token = LoginUserModel.getInstance().getToken();
                                    if (TextUtils.isEmpty(token)) {
                                        ToastUtil.show(CustomerActivity.this, "请先登录");
                                    } else {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("token", token);
                                        map.put("message", feedbackContent);
                                        HttpCom.POST(
                                                NetRequestURL.subOpinion
                                                , mNetWorkCallback
                                                , map
                                                , "subOpinion");
                                    }
                                }
                            }
                        })
                        .show(CustomerActivity.this, getFragmentManager());
            }
        });

        //列表item点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks before the type list has loaded do nothing.
                if (typeBeans != null) {
                    QuestionTypeBean typeBean = typeBeans.get(position);
                    // Earlier child views are removed first, so only the newly started question
                    // list shows in the container.
                    frameLayoutGroup.removeAllViews();
                    Intent intent = new Intent(CustomerActivity.this, QuestionInfoListActivity.class);
                    // With this flag, the local manager restarts an activity already registered
                    // under the same id instead of reusing it, so the child reads the new typeBean
                    // extra.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Putting this activity into the intent as an extra is why the class
                    // implements Serializable.
                    intent.putExtra("customerContext", CustomerActivity.this);
                    intent.putExtra("typeBean", typeBean);
                    // The child's decor view is added to the container, so the child activity
                    // draws inside this page.
                    frameLayoutGroup.addView(localActivityManager.startActivity("QuestionInfoListActivity", intent).getDecorView());
                    showFrameLayout();
                }
            }
        });

    }

    private void initData() {
        String token = LoginUserModel.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            ToastUtil.show(this, "请先登录");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            HttpCom.POST(
                    NetRequestURL.getQuestionType
                    , mNetWorkCallback
                    , map
                    , "getQuestionType");
        }
    }

    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String TAG_CODE) {
            // Logs every raw response before the tag decides which branch handles it.
            LogUtils.logerI(TAG, "网络返回数据：" + result);
            //提交意见反馈
            if (TAG_CODE.equals("subOpinion")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    if (code == 1) {
                        //反馈成功,消除对话框
                        if (feedbackDialog != null) {
                            feedbackDialog.dismiss();
                        }
                        ToastUtil.show(CustomerActivity.this, "反馈成功");
                    } else {
                        ToastUtil.show(CustomerActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "数据解析异常:" + e.getMessage());
                }
            }

            //获取问题类型
            if (TAG_CODE.equals("getQuestionType")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        //更新问题数据
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray typeList = data.optJSONArray("typeList");
                        // An absent or empty typeList leaves typeBeans and the adapter unchanged.
                        // A non-empty one replaces the whole list: two entries give a two-item
                        // list, with typename stored as the name along with id and icon.
                        if (typeList != null) {
                            if (typeList.length() > 0) {
                                typeBeans = new ArrayList<>();
                                for (int i = 0; i < typeList.length(); i++) {
                                    JSONObject object = typeList.optJSONObject(i);
                                    int id = object.optInt("id");
                                    String typename = object.optString("typename");
                                    String icon = object.optString("icon");
                                    QuestionTypeBean typeBean = new QuestionTypeBean();
                                    typeBean.setId(id);
                                    typeBean.setName(typename);
                                    typeBean.setIcon(icon);
                                    typeBeans.add(typeBean);
                                }
                                typeAdapter.setData(typeBeans);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure leaves any earlier list on screen and is only logged.
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "数据解析异常:" + e.getMessage());
                }
            }
        }

        // Shared by both tagged requests, so the same feedback-failed toast appears whichever
        // request failed.
        @Override
        public void onFailure(String ex, String TAG_CODE) {
            //反馈意见失败
            LogUtils.logerI(TAG, TAG_CODE + "：" + ex);
            ToastUtil.show(CustomerActivity.this, "反馈失败，请重试");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String TAG_CODE) {
            //反馈意见取消
            LogUtils.logerI(TAG, TAG_CODE + "请求取消");
            // The cancellation toast is likewise shown for either request tag.
            ToastUtil.show(CustomerActivity.this, "反馈已取消");
        }
    };


    @Override
    protected LocalActivityManager getEmbeddedPages() {
        return localActivityManager;
    }

    public void showFrameLayout() {
        if (frameLayoutGroup != null) {
            frameLayoutGroup.setVisibility(View.VISIBLE);
            // A clickable overlay takes touches itself, so they do not reach the question list
            // beneath it; hideFrameLayout undoes both steps.
            frameLayoutGroup.setClickable(true);
        }
    }

    public void hideFrameLayout() {
        if (frameLayoutGroup != null) {
            // INVISIBLE keeps the container's layout space and its embedded child view; the child
            // is only removed by removeAllViews on the next item click.
            frameLayoutGroup.setVisibility(View.INVISIBLE);
            frameLayoutGroup.setClickable(false);
        }
    }
}
