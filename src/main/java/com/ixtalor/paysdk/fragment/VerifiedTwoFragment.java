/*
 * Shows the second verification step using the name and ID number that the first step stored in
 * the hosting VerifiedActivity. The name is shown as stored. The ID is shown only as the string
 * Utils.getEncryptCode returns for it, with arguments 5 and 2.
 */
package com.ixtalor.paysdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.paysdk.activity.VerifiedActivity;
import com.ixtalor.paysdk.base.XTBaseFragment;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.Utils;

/**
 * 实名制第二步的Fragment
 */

public class VerifiedTwoFragment extends XTBaseFragment {

    public static final String TAG = "VerifiedTwoFragment";

    /**
     * Stays "" when the activity holds no ID, so the ID view is left blank.
     */
    private String encryptCode = "";
    private TextView tvRealName;
    private TextView tvIdCard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_verified_two"), container, false);
        tvRealName = view.findViewById(getId("xt_tv_verified_real_name"));
        tvIdCard = view.findViewById(getId("xt_tv_verified_id_card"));

        // Assumes the host activity is a VerifiedActivity.
        VerifiedActivity activity = (VerifiedActivity) getActivity();
        String realName = activity.getRealName();
        String idCard = activity.getIdCard();
        if (!TextUtils.isEmpty(idCard)) {
            encryptCode = Utils.getEncryptCode(idCard, 5, 2);
        }
        tvRealName.setText(realName);
        tvIdCard.setText(encryptCode);
        return view;
    }
}
