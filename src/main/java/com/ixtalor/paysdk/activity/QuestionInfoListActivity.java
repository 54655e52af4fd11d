/*
 * Shows a paged list of questions for one question type, fetched from the server, and opens a
 * question's detail fragment in an overlay frame when a row is tapped. onCreate reads the type and
 * the calling CustomerActivity from the intent, sets up the views, then loads page 1.
 * Pull-to-refresh and load-more both post to the same endpoint through the shared
 * mNetWorkCallback, which tells them apart by request tag: "getQuestion" replaces the rows and
 * "getQuestionLoadMore" appends to them. The field list must match the adapter's contents because
 * item clicks index into it by position.
 */
package com.ixtalor.paysdk.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.paysdk.adapter.QuestionListAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.QuestionTypeBean;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.bean.pay.QuestionBean;
import com.ixtalor.paysdk.fragment.QuestionInfotFragmentOne;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.view.spring.SimpleFooter;
import com.ixtalor.paysdk.view.spring.SimpleHeader;
import com.ixtalor.paysdk.view.spring.SpringView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class QuestionInfoListActivity extends XTBaseActivity {
    private static final String TAG = "QuestionInfoListActivity";

    /**
     * Caller activity taken from the intent extras; it is used only to hide its own frame layout
     * when the title is clicked.
     */
    private CustomerActivity customerContext;

    private TextView tvTitle;
    private SpringView springView;
    private ListView listView;
    private FrameLayout frameLayout;
    private QuestionListAdapter questionListAdapter;
    private FragmentManager manager;
    /**
     * Question type passed in by the caller; its name becomes the title and its id is sent as
     * type_id on every request, so it must be in the intent before initView runs.
     */
    private QuestionTypeBean typeBean;
    /**
     * Rows currently shown, in adapter order; it stays null until the first non-empty page
     * arrives.
     */
    private List<QuestionBean> list;

    /**
     * Page number of the most recently requested page, starting at 1; loadData resets it and
     * loadMore increments it before sending its request, and takes it back if that request is not
     * sent, fails or is cancelled.
     */
    private int page = 1;

    /**
     * Routes the SpringView's pull-down to a full reload and its pull-up to fetching the next
     * page.
     */
    SpringView.OnFreshListener onFreshListener = new SpringView.OnFreshListener() {
        @Override
        public void onRefresh() {
            loadData();
        }

        @Override
        public void onLoadmore() {
            loadMore();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_question_info"));
        // Both extras are cast from Serializable, so the caller must store objects of exactly
        // these types under these keys or the cast throws.
        customerContext = (CustomerActivity) getIntent().getSerializableExtra("customerContext");
        typeBean = (QuestionTypeBean) getIntent().getSerializableExtra("typeBean");
        // Order matters: initView needs typeBean for the title, and initListener attaches to views
        // that initView looks up.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        frameLayout = findViewById(getId("xt_activity_question_info_frame_layout"));
        tvTitle = findViewById(getId("xt_tv_title"));
        springView = findViewById(getId("xt_question_info_spring_view"));
        listView = findViewById(getId("xt_question_info_list_view"));

        // FOLLOW type with a header and footer enables both pull gestures; each gesture ends only
        // when the callback calls onFinishFreshAndLoad.
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(onFreshListener);
        springView.setHeader(new SimpleHeader(this));
        springView.setFooter(new SimpleFooter(this));

        questionListAdapter = new QuestionListAdapter(this);
        listView.setAdapter(questionListAdapter);

        tvTitle.setText(typeBean.getName());
    }

    private void initListener() {
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the title hides the caller's overlay through closeQuestionInfoActivity rather
                // than finishing this activity.
                closeQuestionInfoActivity();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as an index into list, which is why list keeps the
                // same order and length as the adapter's data.
                QuestionBean questionBean = list.get(position);

                manager = getFragmentManager();
                //开启Fragment事务
                FragmentTransaction transaction = manager.beginTransaction();
                // Each tap adds a new detail fragment into the overlay frame; hideFrameLayout
                // clears the frame's child views when it is closed.
                transaction.add(getId("xt_activity_question_info_frame_layout"), new QuestionInfotFragmentOne(questionBean)); //fragment：要添加的fragment对象。
                transaction.commit();
                // The frame becomes visible and clickable so the detail covers the list and takes
                // the touches meant for the rows underneath.
                showFrameLayout();
            }
        });
    }

    private void initData() {
        loadData();
    }

    private void loadData() {
        // A refresh always restarts from page 1, so the next loadMore asks for page 2.
        page = 1;
        String token = LoginUserModel.getInstance().getToken();
        // Requests need a login token; without one only a toast is shown, nothing is sent and the
        // pull animation is ended here.
        if (TextUtils.isEmpty(token)) {
            springView.onFinishFreshAndLoad();
            ToastUtil.show(this,"请先登录");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("page", page + "");
            map.put("type_id", typeBean.getId() + "");
            // The tag "getQuestion" tells the shared callback to replace the rows, not append to
            // them.
            HttpCom.POST(NetRequestURL.getQuestion, mNetWorkCallback, map, "getQuestion");
        }
    }

    private void loadMore() {
        // The counter advances before the request is built; for example, after a refresh it goes
        // from 1 to 2, and page 2 is requested. It goes back when nothing is sent, or when the
        // request fails or is cancelled, so that page is asked for again.
        page++;
        String token = LoginUserModel.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            page--;
            springView.onFinishFreshAndLoad();
            ToastUtil.show(this,"请先登录");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("page", page + "");
            map.put("type_id", typeBean.getId() + "");
            // Same endpoint and parameters as loadData; only the page value and the tag differ.
            HttpCom.POST(NetRequestURL.getQuestion, mNetWorkCallback, map, "getQuestionLoadMore");
        }
    }

    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            // Stops the header or footer animation first, whatever the tag or the response.
            springView.onFinishFreshAndLoad();
            LogUtils.logerI(TAG, "网络返回数据：" + result);

            if (tag.equals("getQuestion")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // Only code 1 counts as success; any other code leaves the list unchanged with
                    // no message.
                    if (code == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray questionList = data.optJSONArray("questionList");
                        // An empty or absent questionList keeps the current rows and only shows a
                        // toast.
                        if (questionList != null && questionList.length() > 0) {
                            // A fresh list replaces the old one, and setData replaces the
                            // adapter's contents, so both start again from this first page.
                            list = new ArrayList<QuestionBean>();
                            for (int i = 0; i < questionList.length(); i++) {
                                JSONObject object = questionList.optJSONObject(i);
                                // Missing fields fall back to 0 from optInt and an empty string
                                // from optString instead of throwing.
                                int id = object.optInt("id");
                                String title = object.optString("title");
                                String createtime = object.optString("createtime");
                                String content = object.optString("content");
                                String description = object.optString("description");
                                QuestionBean questionBean = new QuestionBean();
                                questionBean.setId(id);
                                questionBean.setTitle(title);
                                questionBean.setCreatetime(createtime);
                                questionBean.setContent(content);
                                questionBean.setDescription(description);
                                list.add(questionBean);
                            }
                            questionListAdapter.setData(list);
                        } else {
                            ToastUtil.show(QuestionInfoListActivity.this,"暂无问题~");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "数据解析异常:" + e.getMessage());
                }
            }

            if (tag.equals("getQuestionLoadMore")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray questionList = data.optJSONArray("questionList");
                        if (questionList != null && questionList.length() > 0) {
                            List<QuestionBean> moreList = new ArrayList<QuestionBean>();
                            for (int i = 0; i < questionList.length(); i++) {
                                JSONObject object = questionList.optJSONObject(i);
                                int id = object.optInt("id");
                                String title = object.optString("title");
                                String createtime = object.optString("createtime");
                                String content = object.optString("content");
                                String description = object.optString("description");
                                QuestionBean questionBean = new QuestionBean();
                                questionBean.setId(id);
                                questionBean.setTitle(title);
                                questionBean.setCreatetime(createtime);
                                questionBean.setContent(content);
                                questionBean.setDescription(description);
                                moreList.add(questionBean);
                            }
                            // New rows go to the end of the adapter, and the same rows are then
                            // appended to list in the same order.
                            questionListAdapter.addData(moreList);
                            // Keep all loaded items so list positions match the adapter
                            List<QuestionBean> allList = new ArrayList<QuestionBean>();
                            // list is null if no non-empty first page has loaded yet; then allList
                            // holds only the new rows, for example 0 old plus 10 new gives
                            // positions 0 to 9.
                            if (list != null) {
                                allList.addAll(list);
                            }
                            allList.addAll(moreList);
                            list = allList;
                        } else {
                            // An empty next page is reported to the user as having no more items.
                            ToastUtil.show(QuestionInfoListActivity.this,"没有更多啦~");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "数据解析异常:" + e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(String ex, String tag) {
            // Failure and cancellation still end the spring animation, so the view does not stay
            // in its refreshing state; the rows already shown are kept.
            springView.onFinishFreshAndLoad();
            if (tag.equals("getQuestionLoadMore")) {
                page--;
            }

            LogUtils.logerI(TAG, tag + "：" + ex);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            springView.onFinishFreshAndLoad();
            if (tag.equals("getQuestionLoadMore")) {
                page--;
            }

            LogUtils.logerI(TAG, tag + "请求取消");
        }
    };

    /**
     * Shows the overlay frame that hosts a question's detail fragment; the null check covers calls
     * made before initView.
     */
    public void showFrameLayout() {
        if (frameLayout != null) {
            frameLayout.setVisibility(View.VISIBLE);
            frameLayout.setClickable(true);
        }
    }

    /**
     * Hides the overlay, stops it from taking clicks, and removes its child views so the next
     * detail starts from an empty frame.
     */
    public void hideFrameLayout() {
        if (frameLayout != null) {
            frameLayout.setVisibility(View.INVISIBLE);
            frameLayout.setClickable(false);
            frameLayout.removeAllViews();
        }
    }

    /**
     * Passes the close request to the caller's hideFrameLayout, and does nothing when no caller
     * was passed in.
     */
    public void closeQuestionInfoActivity() {
        if (customerContext != null) {
            customerContext.hideFrameLayout();
        }
    }
}
