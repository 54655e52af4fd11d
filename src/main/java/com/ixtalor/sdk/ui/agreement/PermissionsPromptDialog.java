/*
 * Shows a dialog asking the user to accept the privacy policy and grant permissions before
 * continuing. It can be dismissed by back press or an outside touch only in debug builds. initView
 * wires the views and clicks. initData fills in the app icon, the app name and a list of notes;
 * that list's footer holds a second list of the permissions not yet granted, which is rebuilt in
 * onStart and onResume so it shrinks as permissions are granted. Confirm requests
 * Constant.PERMISSION through PermissionHelper, whose results arrive in onPermissionsGranted or
 * onPermissionsDenied; the confirm listener runs once every permission is granted. The
 * isCheckPrivacyPolicy flag decides whether confirm is clickable.
 */
package com.ixtalor.sdk.ui.agreement;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdk.BuildConfig;
import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.permissions.PermissionCallbacks;
import com.ixtalor.sdk.core.permissions.PermissionHelper;
import com.ixtalor.sdk.core.permissions.RationaleDialogFragment;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.db.OptionManager;
import com.ixtalor.sdk.ui.data.model.PermissionsDescription;

import java.util.ArrayList;
import java.util.List;

public class PermissionsPromptDialog extends BaseDialogFragment implements PermissionCallbacks {

    /**
     * This code is passed with each permission request; the grant and deny callbacks here do not
     * compare it.
     */
    private static final int REQUEST_PERMISSION_CODE = 2000;
    /**
     * The adapter is created with the fragment, so refreshes that run before the footer exists
     * still store their data; createFooterView attaches it to its list later.
     */
    private final PermissionsDescriptionListAdapter descriptionListAdapter =
            new PermissionsDescriptionListAdapter();
    private ImageView applicationIcon;
    private TextView applicationName;
    private ListView contentListView;
    private ListView permissionsListView;
    private ImageView privacyPolicyCheckIcon;
    private TextView confirm;

    private View.OnClickListener onConfirmListener;
    private View.OnClickListener onCancelListener;

    /**
     * The box starts checked, so confirm starts out in its selected look.
     */
    private boolean isCheckPrivacyPolicy = true;

    public void setOnConfirmListener(View.OnClickListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public void setOnCancelListener(View.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_permissions_prompt";
    }

    @Override
    protected void initView(View view) {
        // Outside debug builds, back press and outside touches are ignored, leaving cancel or
        // confirm as the only ways out.
        setCancelable(BuildConfig.DEBUG);

        applicationIcon = findViewById(view, "xt_permissions_prompt_logo");
        applicationName = findViewById(view, "xt_permissions_prompt_title");
        contentListView = findViewById(view, "xt_permissions_description_list");

        TextView privacyPolicy = findViewById(view, "xt_privacy_policy");
        // setFlags replaces every paint flag with underline alone, so antialias and dither are
        // turned back on afterwards.
        privacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicy.getPaint().setAntiAlias(true);
        privacyPolicy.getPaint().setDither(true);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyPolicy();
            }
        });

        LinearLayout privacyPolicyCheck = findViewById(view, "xt_privacy_policy_check");
        privacyPolicyCheckIcon = findViewById(view, "xt_privacy_policy_check_icon");
        privacyPolicyCheckIcon.setSelected(isCheckPrivacyPolicy);
        privacyPolicyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle updates the icon, confirm's selected look and confirm's clickability
                // together; while unchecked, taps on confirm are ignored.
                isCheckPrivacyPolicy = !isCheckPrivacyPolicy;
                privacyPolicyCheckIcon.setSelected(isCheckPrivacyPolicy);
                confirm.setSelected(isCheckPrivacyPolicy);
                confirm.setClickable(isCheckPrivacyPolicy);
            }
        });

        // 取消按钮
        View cancel = findViewById(view, "xt_permissions_prompt_cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.d("点击授权与隐私协议\"不同意\"按钮");
                if (onCancelListener != null){
                    onCancelListener.onClick(v);
                }
                // The cancel listener runs first. The state-loss variant keeps a dismissal that
                // comes after state was saved from throwing.
                dismissAllowingStateLoss();
            }
        });

        // 确认按钮
        confirm = findViewById(view, "xt_permissions_prompt_confirm");
        confirm.setSelected(isCheckPrivacyPolicy);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.d("点击同意授权与隐私协议\"同意\"按钮");
                requestPermissions(v);
            }
        });
    }

    @Override
    protected void initData() {
        // setDialogWindowSize does nothing while getDialog() is null, which is why onStart and
        // onResume size the window again.
        setDialogWindowSize(getResources().getConfiguration());

        ApplicationInfo applicationInfo = getActivity().getApplicationInfo();
        applicationIcon.setImageResource(applicationInfo.icon);
        applicationName.setText(getApplicationName());

        DescriptionListAdapter adapter = new DescriptionListAdapter(getActivity());
        // Creating the footer also binds permissionsListView and fills it with the current missing
        // permissions.
        contentListView.addFooterView(createFooterView(getActivity()));
        contentListView.setAdapter(adapter);
    }

    /**
     * Get Application Name
     */
    private String getApplicationName() {
        ApplicationInfo applicationInfo = getActivity().getApplicationInfo();
        if (applicationInfo != null && applicationInfo.labelRes != 0) {
            return getString(applicationInfo.labelRes);
        }
        return TextHelper.isNotEmpty(OptionManager.with().getGameName())
                ? OptionManager.with().getGameName() : "";
    }

    /**
     * Create footer View
     */
    private View createFooterView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResHelper.getLayout(context, "xt_dialog_permissions_prompt_footer"), null);
        permissionsListView = findViewById(view, "permissions_description_list");
        permissionsListView.setAdapter(descriptionListAdapter);
        refreshPermissionsApplyList();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Permission state may have changed while the app was away (for example in system
        // settings), so the missing-permission list is rebuilt on every start and resume.
        refreshPermissionsApplyList();
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPermissionsApplyList();
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    /**
     * Width is 70% of the screen width in portrait and 40% otherwise; for example, screenWidthDp
     * 360 in portrait gives 252 dp, which is then converted to pixels. Height wraps content. The
     * transparent background leaves only the layout's own drawing visible.
     */
    private void setDialogWindowSize(Configuration newConfig) {
        if (getDialog() == null) {
            return;
        }

        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            Number windowSize = newConfig.screenWidthDp * (isPortrait ? 0.7f : 0.4f);
            window.setLayout(DisplayHelper.dp2px(getActivity(), windowSize.intValue()),
                    WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * The adapter gets its data first. The height fix is posted so it runs after the inner list
     * has taken the new rows, because that list sits inside another list's footer.
     */
    private void refreshPermissionsApplyList() {
        descriptionListAdapter.setDataChanged(getPermissionsApplyList());
        if (permissionsListView != null) {
            permissionsListView.post(new Runnable() {
                @Override
                public void run() {
                    ViewHelper.autoCalculateListViewHeight(permissionsListView);
                }
            });
        }
    }

    /**
     * Adds one row for phone state, then one for storage (which needs both read and write), each
     * only if not yet granted. When everything is granted the list is empty.
     */
    private List<PermissionsDescription> getPermissionsApplyList() {
        boolean checkReadPhoneStatePermission =
                PermissionHelper.hasPermissions(getActivity(), Manifest.permission.READ_PHONE_STATE);

        List<PermissionsDescription> descriptionList = new ArrayList<>();
        if (!checkReadPhoneStatePermission) {
            int checkRes = getDrawableId("xt_small_default_select");
            String title = getString("xt_permissions_device_info");
            String description = getString("xt_permissions_device_description");
            descriptionList.add(PermissionsDescription.create(checkRes, title, description));
        }

        boolean checkExternalStoragePermission = PermissionHelper.hasPermissions(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!checkExternalStoragePermission) {
            int checkRes = getDrawableId("xt_small_default_select");
            String title = getString("xt_permissions_storage_info");
            String description = getString("xt_permissions_storage_description");
            descriptionList.add(PermissionsDescription.create(checkRes, title, description));
        }
        return descriptionList;
    }

    /**
     * Only the policy dialog's confirm re-checks the box and enables confirm; closing it any other
     * way leaves the current state.
     */
    public void showPrivacyPolicy() {
        PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog();
        privacyPolicyDialog.showDialog(getChildFragmentManager(), "privacy_policy");
        privacyPolicyDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCheckPrivacyPolicy = true;
                privacyPolicyCheckIcon.setSelected(true);
                confirm.setSelected(isCheckPrivacyPolicy);
                confirm.setClickable(isCheckPrivacyPolicy);
            }
        });
    }

    /**
     * && binds before ||, so permissions are requested when running on M or later with something
     * missing, or whenever no confirm listener is set. Below M, with a listener set, the dialog
     * closes at once, then the listener receives the clicked view.
     */
    private void requestPermissions(View v) {
        boolean hasPermissions = PermissionHelper.hasPermissions(getActivity(), Constant.PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions || onConfirmListener == null) {
            PermissionHelper.requestPermissions(this, REQUEST_PERMISSION_CODE, Constant.PERMISSION);
            return;
        }
        dismissAllowingStateLoss();
        onConfirmListener.onClick(v);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // PermissionHelper sorts the results and calls back into onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The granted list must match Constant.PERMISSION in size, so a partial grant leaves the
        // dialog open. The listener gets a null view because no click triggered it.
        if (onConfirmListener != null && (perms.size() == Constant.PERMISSION.size())) {
            // 全部权限同意了
            dismissAllowingStateLoss();
            onConfirmListener.onClick(null);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial brings up the rationale dialog, whose confirm opens this app's
        // settings page; an ordinary denial leaves this dialog up so confirm can be tried again.
        if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
            String permissionSettingTips = getString("xt_permissions_setting_tips");
            String permissionToSetting = getString("xt_permissions_to_setting");

            String tag = RationaleDialogFragment.class.getSimpleName();
            Bundle bundle = RationaleDialogFragment.toBundle(permissionSettingTips, permissionToSetting);
            RationaleDialogFragment dialogFragment = new RationaleDialogFragment();
            dialogFragment.setArguments(bundle);
            dialogFragment.show(getChildFragmentManager(), tag);
            dialogFragment.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceHelper.startCurrentApplicationSettingActivity(getActivity());
                }
            });
        }
    }

    private static class PermissionsDescriptionListAdapter extends BaseAdapter {

        /**
         * The adapter owns this list. setDataChanged replaces its contents with the given rows and
         * redraws.
         */
        private final List<PermissionsDescription> currentList = new ArrayList<>();

        public void setDataChanged(List<PermissionsDescription> data) {
            currentList.clear();
            currentList.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return currentList.size();
        }

        @Override
        public Object getItem(int position) {
            return currentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The first inflation caches the three child views in the row's tag, and recycled rows
         * reuse them; each call then rebinds the icon, title and text from the item at this
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(ResHelper.getLayout(parent.getContext(),
                                "xt_item_permissions_description"), null);
                viewHolder.check = ResHelper.findViewById(convertView, "xt_permissions_description_check");
                viewHolder.title = ResHelper.findViewById(convertView, "xt_permissions_description_title");
                viewHolder.description = ResHelper.findViewById(convertView, "xt_permissions_description_content");
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PermissionsDescription item = currentList.get(position);
            viewHolder.check.setImageResource(item.getCheck());
            viewHolder.title.setText(item.getTitle());
            viewHolder.description.setText(item.getDescription());
            return convertView;
        }

        public static class ViewHolder {
            private ImageView check;
            private TextView title;
            private TextView description;
        }
    }

    /**
     * The note strings are read once from a string-array resource; a null array yields an empty
     * list, and getItem then returns "".
     */
    private static class DescriptionListAdapter extends BaseAdapter {

        private final String[] currentList;

        public DescriptionListAdapter(Context context) {
            currentList = ResHelper.getStringArray(context, "xt_permissions_description_note");
        }

        @Override
        public int getCount() {
            return currentList != null ? currentList.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return currentList != null ? currentList[position] : "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(ResHelper.getLayout(parent.getContext(),
                        "xt_item_permissions_description_note"), null);
                holder = new ViewHolder();
                holder.noteText = ResHelper.findViewById(convertView, "permissions_description_note");
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The null check mirrors getCount; with a null array no rows are requested, so the
            // fallback only guards against an empty note.
            holder.noteText.setText(currentList != null ? currentList[position] : "");

            return convertView;
        }

        private static class ViewHolder {

            private TextView noteText;
        }
    }
}
