/*
 * Lets the user set a new password for an account passed in by another screen.
 * launchPasswordChange stores the account in bundle 10004 and updates the control center to view
 * 4006. On the initializing load, restoreSavedAccount reads and unregisters that bundle.
 * submitChange checks the new password and its confirmation, then sends the change with a callback
 * that re-enables the button, hides progress, and either refreshes the view or shows an error.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class PasswordChangeContent extends NdFrameInnerContent {
    private EditText confirmInput;
    private EditText passwordInput;
    private View submitButton;
    /**
     * Account whose password is changed, filled from the 10004 bundle in onLoad.
     */
    private String savedAccount;

    public PasswordChangeContent(Context context) {
        super(context);
    }

    /**
     * Bundle id 10004 is the one restoreSavedAccount reads back when this screen loads.
     */
    public static void launchPasswordChange(String account) {
        MessageBundle msgData = new MessageBundle(10004);
        msgData.setAttr("account", account);
        ControlCenterManager.updateView(4006, false, msgData);
    }

    private void submitChange() {
        String pass = passwordInput.getText().toString();
        // Checks run in order: the password rule first, then an exact match with the confirm
        // field. The first failure shows its toast and nothing is sent.
        if (!ActivityUtils.isValidPassword(pass)) {
            ToastHelper.showToast(getContext(), ResourceIds.StringIds.PASSWORD_INVALID);
        } else if (pass.compareTo(confirmInput.getText().toString()) != 0) {
            ToastHelper.showToast(getContext(), ResourceIds.StringIds.PASSWORD_MISMATCH);
        } else {
            submitButton.setEnabled(false);
            NdCallbackListener callback = new NdCallbackListener() {
                // On status 0 a success toast is shown and refreshView(null) is called. Otherwise
                // the server text is shown if there is any, else the generic status toast.
                public void handleResult(int status, String errorMessage) {
                    submitButton.setEnabled(true);
                    changeVisibleCount(false);
                    switch (status) {
                    case 0:
                        ToastHelper.showToast(getContext(), ResourceIds.StringIds.PASSWORD_CHANGED);
                        ControlCenterManager.refreshView(null);
                        break;
                    default:
                        if (errorMessage != null) {
                            ToastHelper.showToast(getContext(), errorMessage);
                        } else {
                            ToastHelper.showErrorToast(this, getContext(), status);
                        }
                        break;
                    }
                }
                
                @Override
                public void callback(int status, Object data) {
                    // data is taken as the error text, a String or null.
                    handleResult(status, (String) data);
                }
            };
            // Progress is raised before the request and lowered in handleResult, which also
            // re-enables the button for any status.
            addGlobalListener(callback);
            changeVisibleCount(true);
            // savedAccount stays null if onLoad found no 10004 bundle.
            AccountManager.getInstance().changePassword(savedAccount, pass, getContext(), callback);
        }
    }
    
    /**
     * Unregisters the bundle after reading it, so each launch's account is consumed once.
     */
    private void restoreSavedAccount() {
        MessageBundle msgData = ControlCenterManager.getCallback(10004);
        if (msgData != null) {
            savedAccount = (String) msgData.getAttr("account");
            ControlCenterManager.unregisterCallback(msgData);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View content = inflater.inflate(ResourceIds.LayoutIds.LAYOUT_PASSWORD_CHANGE, null);
        return content;
    }

    @Override
    public NdFrameInnerContent selectTab(int index) {
        return super.selectTab(index);
    }

    @Override
    protected void onPrepare() {
        needsRefresh = true;
        needsReload = true;
        titleText = getContext().getString(ResourceIds.StringIds.TITLE_PASSWORD_CHANGE);
        hasPanel = false;
        text = "";
        clickListener = null;
        showTitle = false;
        useScrollView = true;
    }

    @Override
    protected void onViewCreated(View view) {
        passwordInput = (EditText) view.findViewById(ResourceIds.ViewIds.VIEW_PASSWORD_INPUT);
        confirmInput = (EditText) view.findViewById(ResourceIds.ViewIds.VIEW_CONFIRM_INPUT);
        submitButton = view.findViewById(ResourceIds.ViewIds.VIEW_PASSWORD_SUBMIT_BUTTON);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChange();
            }
        });
    }

    @Override
    protected void onLoad(boolean initialized, int selectedIndex) {
        clearFocus();
        // Only the initializing load reads the bundle; the password fields are never prefilled.
        if (initialized) {
            restoreSavedAccount();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
