/*
 * Dialog for changing the nickname. A text watcher shows the trimmed length out of 8. Submit
 * rejects an empty name and otherwise posts the nickname with the token. On success the nickname
 * returned by the server is stored through AccountManager and passed to the optional completion
 * callback. The dialog closes on both success and failure.
 */
package com.ixtalor.sdk.ui.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import org.json.JSONObject;
import org.xutils.common.util.KeyValue;

import java.util.HashMap;

/**
 * 修改昵称
 */
public class ModifyNickNameDialog extends BaseDialogFragment {

    private EditText etNickname;
    /**
     * Optional listener for the final nickname; when null, no one is told.
     */
    private Callback.Callable<String> onCompletedCallback;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_change_nickname";
    }

    @Override
    protected void initView(View view) {
        etNickname = findViewById(view, "xt_et_nickname");
        final TextView tvCount = findViewById(view, "xt_tv_count");
        etNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts trimmed characters, for example "  abc " shows "3/8"; the 8 is only
                // displayed, and nothing in this class rejects a longer nickname.
                tvCount.setText(s.toString().trim().length() + "/8");
            }
        });
        findViewById(view, "xt_tv_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        findViewById(view, "xt_tv_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before the check, so a name made only of spaces counts as empty.
                String nickname = TextHelper.getEditText(etNickname).trim();
                if (TextHelper.isEmpty(nickname)) {
                    ToastHelper.show("请输入昵称");
                    return;
                }
                modifyNickname(nickname);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The size is set in onStart, once the dialog window exists; 300 by 200 dp are converted
        // to pixels for the screen density.
        setDialogWidthAndHeight(DisplayHelper.dp2px(getActivity(), 300), DisplayHelper.dp2px(getActivity(), 200));
    }

    public void setOnCompletedCallback(Callback.Callable<String> callback) {
        this.onCompletedCallback = callback;
    }

    private void modifyNickname(String nickname) {
        HashMap<String, String> params = new HashMap<>();
        params.put("nickname", nickname);
        params.put("token", AccountManager.with().getToken());
        ClientRequest.with().post(HostConstants.changeNickName, params, new AccountCallback(getActivity()) {
            @Override
            protected void onResult(Object data) {
                dismissAllowingStateLoss();
                // Takes the nickname from data.userInfo rather than the typed text, so whatever
                // the server returns is what gets stored and reported; this needs data to be a
                // JSONObject holding a userInfo object.
                String nickname = ((JSONObject) data).optJSONObject("userInfo").optString("nickname");
                AccountManager.with().modifyAccount(new KeyValue("nickname", nickname));
                ToastHelper.show("昵称修改成功");
                // The callback runs after modifyAccount is called and receives the server's
                // nickname.
                if (onCompletedCallback != null) onCompletedCallback.call(nickname);
            }

            @Override
            protected void onFailure(String msg) {
                // The dialog closes on failure too, so the typed text is lost and the user has to
                // reopen it to retry.
                dismissAllowingStateLoss();
                ToastHelper.show("昵称修改失败:" + msg);
            }
        });
    }
}
