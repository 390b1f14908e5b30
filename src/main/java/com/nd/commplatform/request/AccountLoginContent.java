/*
 * Builds an account form inside a frame and submits it through AccountManager.registerAccount from
 * the frame's panel button. onViewCreated binds the fields and clears the static pendingAccount.
 * On the first reload, onLoad fills the fields, decides whether the bind button shows, starts a
 * suggested-name fetch when no suggestion is held, and reads a third-party platform handed over
 * under callback 4002. On submit the input is validated and the account lowercased before
 * registering. A success records the platform choice, if any, and resumes the control center.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.request.ResourceIds.LayoutIds;
import com.nd.commplatform.request.ResourceIds.StringIds;
import com.nd.commplatform.request.ResourceIds.ViewIds;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class AccountLoginContent extends NdFrameInnerContent {

    /**
     * Static, so every instance shares one value. It is set to the suggested name when
     * fetchAccountName succeeds, and cleared in onViewCreated and after a successful submit.
     * Submit compares the lowercased account with it to choose registerAccount's fourth argument.
     */
    private static String pendingAccount = null;
    protected EditText accountEdit;
    protected EditText nickNameEdit;
    protected EditText passwordEdit;
    protected CheckBox rememberCheck;
    protected View switchView;
    protected View bindButton;
    /**
     * Taken from callback bundle 4002 on the first reload. When it is null, a successful submit
     * records no platform and error -19043 falls back to the generic error toast.
     */
    private NdThirdPartyPlatform platform;
    /**
     * Keys under which setListener registers the fetch and submit listeners.
     */
    private static final int REQUEST_FETCH_NAME = 1;
    private static final int REQUEST_SUBMIT = 2;

    public AccountLoginContent(Context context) {
        super(context);
    }

    /**
     * Returns true only when isValidUsername and isValidPassword accepts the password.
     * Otherwise it shows a single toast, for the first check that fails.
     */
    private boolean validateInput(String username, String password, String nickName) {
        if (!ActivityUtils.isValidUsername(username)) {
            ToastHelper.showToast(getContext(),
                    StringIds.invalidAccount);
        } else if (!ActivityUtils
                .isValidPassword(password)) {
            ToastHelper.showToast(getContext(),
                    StringIds.invalidPassword);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Asks AccountManager for a suggested account name. The reply is always kept in
     * pendingAccount, but it only fills accountEdit when that field is still empty, so text the
     * user already typed is not overwritten.
     */
    private void fetchAccountName() {
        NdCallbackListener<String> listener = new NdCallbackListener<String>() {
            public void onResult(int responseCode, String obj) {
                changeVisibleCount(false);
                if (responseCode == 0) {
                    pendingAccount = obj;
                    if (accountEdit.getText().toString().length() == 0) {
                        accountEdit.setText(obj);
                    }
                } else {
                    ToastHelper.showErrorToast(this, getContext(), responseCode);
                }
            }

            @Override
            public void callback(int responseCode, String obj) {
                onResult(responseCode, obj);
            }

        };
        // Lowers the count once, registers the listener under REQUEST_FETCH_NAME, then raises the
        // count for this request; onResult lowers it again when the reply arrives, whatever its
        // code.
        changeVisibleCount(false);
        setListener(REQUEST_FETCH_NAME, listener, true);
        changeVisibleCount(true);
        AccountManager.getInstance().fetchSuggestedName(getContext(), listener);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(LayoutIds.accountLogin, null);
        return view;
    }

    /**
     * Re-attaches the email-suffix helper to the account field each time this tab is selected,
     * before the base class handles the selection.
     */
    @Override
    public NdFrameInnerContent selectTab(int keyCode) {
        EmailSuffixHelper.attach(accountEdit);
        return super.selectTab(keyCode);
    }

    /**
     * The panel is on, labelled with the submit text and wired to SubmitClickListener, with no
     * title and no scroll view; the remember checkbox can later switch hasPanel.
     */
    @Override
    protected void onPrepare() {
        needsRefresh = true;
        needsReload = true;
        titleText = getContext().getString(StringIds.accountLoginTitle);
        hasPanel = true;
        text = getContext().getString(StringIds.submitText);
        clickListener = new SubmitClickListener();
        showTitle = false;
        useScrollView = false;
    }

    @Override
    protected void onViewCreated(View contentView) {
        accountEdit = (EditText) (contentView.findViewById(ViewIds.accountEdit));
        EmailSuffixHelper.attach(accountEdit);
        nickNameEdit = (EditText) (contentView.findViewById(ViewIds.passwordEdit));
        nickNameEdit.setText(AccountManager.getInstance().getLoginNickName());
        passwordEdit = (EditText) (contentView.findViewById(ViewIds.confirmEdit));
        rememberCheck = (CheckBox) (contentView.findViewById(ViewIds.rememberCheck));
        rememberCheck.setOnCheckedChangeListener(new RememberCheckListener());
        switchView = (contentView.findViewById(ViewIds.switchView));
        switchView.setOnClickListener(new SwitchClickListener());
        bindButton = (contentView.findViewById(ViewIds.bindButton));
        // Clearing here means a newly built view never shows a suggestion left by an earlier
        // instance, and a first reload with no fetch in between starts a new one.
        pendingAccount = null;
    }

    @Override
    protected void onLoad(boolean firstReload, int tabIndex) {
        if (firstReload) {
            accountEdit.setText(pendingAccount);
            nickNameEdit.setText(AccountManager.getInstance().getLoginNickName());
            // The bind button shows only when the device reports a subscriber id and the current
            // login is not an account login; otherwise GONE removes it from the layout.
            if (ActivityUtils.getSubscriberId(getContext()) != null
                    && !AccountManager.getInstance().isLoginWithAccount()) {
                bindButton.setVisibility(View.VISIBLE);
            } else {
                bindButton.setVisibility(View.GONE);
            }
            // A suggestion already held is reused instead of fetched again.
            if (firstReload && pendingAccount == null) {
                fetchAccountName();
            }
        }

        if (firstReload) {
            MessageBundle bundle = ControlCenterManager.getCallback(4002);
            if (bundle != null) {
                platform = (NdThirdPartyPlatform) bundle.getAttr("platform");
            }
        }
    }

    class SwitchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ControlCenterManager.showView(1007, null);
        }
    }

    /**
     * Checking the box sets hasPanel to true and unchecking sets it to false; notifyOuterShow is
     * called after each change.
     */
    class RememberCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            hasPanel = isChecked;
            notifyOuterShow();
        }
    }

    class SubmitClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final String username = accountEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            String nickName = nickNameEdit.getText().toString();
            if (validateInput(username, password, nickName)) {
                // Lowercasing comes before both the submit and the comparison with pendingAccount,
                // so typing "Foo" over a suggested "foo" still sends the true flag.
                final String lowerAccount = username.toLowerCase();
                // An empty nickname field falls back to the stored login nickname.
                if (nickName == null || nickName.length() == 0) {
                    nickName = AccountManager.getInstance().getLoginNickName();
                }
                NdCallbackListener<Object> listener = new NdCallbackListener<Object>() {
                    @Override
                    public void callback(int responseCode, Object obj) {
                        changeVisibleCount(false);
                        // On success, when platform is set, its type must parse as an int.
                        if (responseCode == 0) {
                            // Clearing the shared suggestion after success keeps it from being
                            // matched by a later submit.
                            pendingAccount = null;
                            if (platform != null) {
                                NdThirdAccountTypeInfo info = new NdThirdAccountTypeInfo(
                                        Integer.parseInt(platform.getType()),
                                        lowerAccount, true);
                                UserManager.getInstance().saveAccountType(info);
                                new ThirdPartyPlatformStore(getContext())
                                        .recordPlatformUsage(getContext(), platform.getType());
                            }
                            ActionReporter.putEntry(1, responseCode);
                            ActionReporter.putEntry(3, responseCode);
                            ControlCenterManager.resumeControlCenter();
                        } else if (-19043 == responseCode) {
                            if (platform != null) {
                                ToastHelper.showToast(getContext(),
                                        getContext().getString(StringIds.accountBoundToPlatform,
                                                accountEdit.getText().toString(),
                                                platform.getName()));
                            } else {
                                ToastHelper.showErrorToast(this, getContext(), responseCode);
                            }
                        } else {
                            ToastHelper.showErrorToast(this, getContext(), responseCode);
                        }
                    }
                };
                changeVisibleCount(false);
                setListener(REQUEST_SUBMIT, listener, true);
                changeVisibleCount(true);
                // The account fetched earlier is submitted with a different flag
                if (pendingAccount != null && pendingAccount.equals(lowerAccount)) {
                    AccountManager.getInstance().registerAccount(
                            lowerAccount, password, nickName, true, true,
                            getContext(), listener);
                } else {
                    AccountManager.getInstance().registerAccount(
                            lowerAccount, password, nickName, false, true,
                            getContext(), listener);
                }
            }
        }
    }

}
