/*
 * Shows one recommended game's icon, name, size and introduction, taken from a RecommendGameBean
 * passed in the launching intent. onCreate reads both extras before initView, initListener and
 * initData run, and the back control hands over to the GameActivity passed in the same intent.
 */
package com.ixtalor.paysdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.RecommendGameBean;
import com.ixtalor.paysdk.utils.Utils;

public class RecommendInfoActivity extends XTBaseActivity {

    private static String TAG = "RecommendInfoActivity";


    private TextView tvBack;
    private ImageView ivGameIcon;
    private TextView tvGameName;
    private TextView tvGameSize;
    private TextView tvGameSynopsis;
    private TextView tvDownload;


    private RecommendGameBean recommendGameBean;

    private GameActivity gameActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_recommend_info"));

        this.gameActivity = (GameActivity) getIntent().getSerializableExtra("gameContext");
        // Both extras are read before initData runs; initData dereferences recommendGameBean
        // without a check, so the launcher must supply it.
        this.recommendGameBean = (RecommendGameBean) getIntent().getSerializableExtra("recommendGameBean");
        initView();

        initListener();

        initData();
    }

    private void initView() {
        tvBack = findViewById(getId("xt_tv_back"));
        ivGameIcon = findViewById(getId("xt_iv_icon"));
        tvGameName = findViewById(getId("xt_tv_game_name"));
        tvGameSize = findViewById(getId("xt_tv_game_size"));
        tvGameSynopsis = findViewById(getId("xt_tv_game_synopsis"));
        tvDownload = findViewById(getId("xt_tv_to_info"));
    }

    private void initListener() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes this page by asking the GameActivity to hide its full-screen frame;
                // finish() is never called here.
                gameActivity.hideFrameLayoutFull();
            }
        });
    }

    private void initData() {
        // The icon string goes through Utils.fillImage, while name, filesize and introduction are
        // set as text exactly as received.
        Utils.fillImage(ivGameIcon,recommendGameBean.getIcon());
        tvGameName.setText(recommendGameBean.getName());
        tvGameSize.setText(recommendGameBean.getFilesize());
        tvGameSynopsis.setText(recommendGameBean.getIntroduction());
    }
}
