/*
 * Shows one user's profile as read-only text: nickname, true name, sex, birthday and location.
 * requestUserInfo parks the uin in bundle 107 and shows view 203. On a forced load, the page
 * consumes that uin, switches to the friend title when opened from frame 202, and asks
 * AccountManager for the user's info. The callback fills the text views through showUserInfo.
 * Errors only produce a toast, and the fields keep their earlier text.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.request.ResourceIds.LayoutIds;
import com.nd.commplatform.request.ResourceIds.StringIds;
import com.nd.commplatform.request.ResourceIds.ViewIds;
import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class RemarkPage extends NdFrameInnerContent {

    public RemarkPage(Context context) {
        super(context);
    }

    /** TextView */
    private TextView nicknameView;
    /** TextView */
    private TextView trueNameView;
    /** TextView */
    private TextView sexView;
    /** TextView */
    private TextView signatureView;
    /** TextView */
    private TextView locationView;

    /** UIN_KEY */
    private static final String UIN_KEY = "Uin";

    /** uin */
    private String uin;

    /**
     * Must run after onViewCreated has found the views. The callback calls it only with a non-null
     * userInfo.
     */
    private void showUserInfo(NdUserInfo userInfo) {
        // 设置页面上各个字段值
        nicknameView.setText(userInfo.getNickName());
        trueNameView.setText(userInfo.getTrueName());
        // Sex text is set only for Male or Female; any other value leaves the view's previous
        // text.
        if (userInfo.getSex() == NdSex.Male) {
            sexView.setText(this.getContext().getResources().getString(StringIds.male));
        } else if (userInfo.getSex() == NdSex.Female) {
            sexView.setText(this.getContext().getString(StringIds.female));
        }
        // signatureView is bound to the birthday view and gets the birthday text.
        signatureView.setText(ActivityUtils.getBirthdayText(userInfo));

        StringBuilder location = new StringBuilder();
        String province = userInfo.getProvinceName(this.getContext());
        String city = userInfo.getCityName(this.getContext());

        // Province and city are joined with no separator: "P" and "C" give "PC", while a city
        // equal to the province, "P" and "P", gives "P". City alone is used when there is no
        // province, and "" when both are empty.
        if (province != null && !province.equals("")) {
            if (location.length() > 0) {
                location.append(",");
            }
            if (province.equals(city)) {
                location.append(province);
            } else {
                location.append(province);
                location.append(city);
            }
        } else if (city != null && !city.equals("")) {
            if (location.length() > 0) {
                location.append(",");
            }
            location.append(city);
        } else {
            location.append("");
        }
        locationView.setText(location.toString());
    }

    /**
     * 请求显示用户资料
     * 
     * @param uin
     *            uin
     */
    public static void requestUserInfo(String uin) {
        // create params

        MessageBundle params = new MessageBundle(107);
        // The key is "Uin", not the "uin" key used by the add-friend and remark pages.
        params.setAttr(UIN_KEY, uin);
        ControlCenterManager.showView(203, params);
    }

    /**
     * loadUin
     */
    private void loadUin() {
        // params
        MessageBundle params = ControlCenterManager.getCallback(107);
        // The uin is read and the bundle removed at once, so each request is shown by one forced
        // load.
        uin = (String) params.getAttr(UIN_KEY);

        // removeCallback
        ControlCenterManager.removeCallback(107);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(LayoutIds.user_info, null);
    }

    @Override
    protected void onPrepare() {
        needsRefresh = true;
        needsReload = true;
        titleText = getContext().getString(StringIds.user_info_title);
        hasPanel = false;

        showTitle = true;
        useScrollView = true;

    }

    @Override
    protected void onViewCreated(View view) {
        nicknameView = (TextView) findViewById(ViewIds.nickname);
        trueNameView = (TextView) findViewById(ViewIds.true_name);
        sexView = (TextView) findViewById(ViewIds.sex);
        signatureView = (TextView) findViewById(ViewIds.birthday);
        locationView = (TextView) findViewById(ViewIds.location);
    }

    @Override
    protected void onLoad(boolean forceReload, int sourceFrameId) {
        if (forceReload) {
            // Opened from frame 202, the page uses the friend title instead and calls
            // notifyOuterShow.
            if (sourceFrameId == 202) {
                titleText = getContext().getString(StringIds.friend_info_title);
                notifyOuterShow();
            }

            loadUin();

            if (uin != null) {
                NdCallbackListener listener = new NdCallbackListener() {

                    // On an error only the toast is shown, and the fields keep their previous
                    // values.
                    public void onResult(int error, NdUserInfo userInfo) {
                        if (error != 0) {
                            ToastHelper.showErrorToast(this, getContext(), error);
                            return;
                        }
                        if (userInfo != null) {
                            RemarkPage.this.showUserInfo(userInfo);
                        }
                    }

                    @Override
                    public void callback(int error, Object result) {
                        onResult(error, (NdUserInfo) result);
                    }

                };

                addGlobalListener(listener);

                // Sent only when a uin was found; it is the single request made per forced load.
                AccountManager.getInstance().getUserInfo(uin, 1, getContext(), listener);

            }

        }
    }

}
