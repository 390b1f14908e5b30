/*
 * Lets the user ask for an account to be registered with a phone number, or submit account, phone
 * and password for a binding check. launchAccountBind leaves the account in a bundle. On the
 * initializing load, restoreSavedAccount consumes that bundle and fills the account field. Both
 * submit paths follow the same order: validate the inputs, disable the button, register the
 * callback as a global listener, raise the progress count, then call AccountManager. Each callback
 * lowers the count again. A successful register starts a 40-second countdown that holds the
 * register button disabled, and a successful bind passes the account on to PasswordChangeContent.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class AccountBindContent extends NdFrameInnerContent{
    /**
     * Countdown state shared by startCountdown and its handler: countdownSeconds runs from 40 down
     * to 0 and is reset to 40 at the end, so a later countdown starts full again.
     */
    private Handler countdownHandler;
    private TextView countdownText;
    private int countdownSeconds = 40;
    /**
     * Bound to the bind-password field; submitBind checks it with isPasswordPresent and sends it
     * as the password, while submitRegister only moves focus to it.
     */
    private EditText confirmInput;
    private EditText accountInput;
    /**
     * Bound to the phone field (VIEW_ACCOUNT_BIND_PHONE_INPUT); both submit paths read it as the
     * phone number.
     */
    private EditText passwordInput;
    private View bindButton;
    private View registerButton;
    /**
     * Account read from the 10005 bundle; it stays null when no bundle was found.
     */
    private String savedAccount;

    public static void launchAccountBind(String account) {
        // The account travels under id 10005 and is handed to view 4005 through showView.
        MessageBundle msgData = new MessageBundle(10005);
        msgData.setAttr("account", account);
        ControlCenterManager.showView(4005, msgData);
    }
    
    public AccountBindContent(Context context) {
        super(context);
    }

    /**
     * Checks the account and then the phone, and stops at the first failure, whose check has
     * already shown its toast. After that it moves focus to the password field and disables the
     * register button while registerAccount runs.
     */
    private void submitRegister() {
        String account = accountInput.getText().toString();
        if (!isAccountPresent(account)) {
            return;
        }
        String phone = passwordInput.getText().toString();
        if (!isValidPhone(phone)) {
            return;
        }
        confirmInput.requestFocus();
        registerButton.setEnabled(false);
        NdCallbackListener callback = new NdCallbackListener() {
            @Override
            public void callback(int status, Object data) {
                // The button is re-enabled for every result, and on status 0 startCountdown
                // disables it again for the wait, so only failures leave it usable at once.
                registerButton.setEnabled(true);
                changeVisibleCount(false);
                switch (status) {
                case 0:
                    Toast.makeText(getContext(), ResourceIds.StringIds.OPERATION_SUCCESS, Toast.LENGTH_LONG).show();
                    startCountdown();
                    break;
                // Status -25004 gets the ACCOUNT_EXISTS message; any other non-zero status goes to
                // the generic error toast with this listener.
                case -25004:
                    ToastHelper.showToast(getContext(), ResourceIds.StringIds.ACCOUNT_EXISTS);
                    break;
                default:
                    ToastHelper.showErrorToast(this, getContext(), status);
                    break;
                }
            }
        };
        // The listener is registered and the progress count raised before the request starts; the
        // callback lowers it, so each request leaves the count balanced.
        addGlobalListener(callback);
        changeVisibleCount(true);
        AccountManager.getInstance().registerAccount(account, phone, getContext(), callback);
    }
    
    /**
     * Trims only to test for blank input, so whitespace-only text shows PASSWORD_EMPTY; the caller
     * still sends the untrimmed text.
     */
    private boolean isPasswordPresent(String password) {
        boolean hasPasswd = false;
        password = password.trim();
        if (TextUtils.isEmpty(password)) {
            ToastHelper.showToast(getContext(), ResourceIds.StringIds.PASSWORD_EMPTY);
        } else {
            hasPasswd = true;
        }
        return hasPasswd;
    }
    
    /**
     * Each message shows the remaining seconds, posts the next message 1000 ms later, then
     * decrements. Starting at 40 it shows 40, 39 … 1 one second apart. The message after 1
     * re-enables the register button, hides the text and resets the counter, about 40 seconds in
     * all.
     */
    private void startCountdown() {
        registerButton.setEnabled(false);
        countdownText.setVisibility(View.VISIBLE);
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) { 
                super.handleMessage(msg);
                if (countdownSeconds > 0) {
                    countdownText.setText(getContext().getString(ResourceIds.StringIds.COUNTDOWN_FORMAT, countdownSeconds));
                    countdownHandler.sendMessageDelayed(new Message(), 1000);
                    countdownSeconds--;
                } else {
                    registerButton.setEnabled(true);
                    countdownText.setVisibility(View.INVISIBLE);
                    countdownSeconds = 40;
                }
            }
        };
        countdownHandler.sendMessage(new Message());
    }
    
    /**
     * Same trim-and-blank test as isPasswordPresent, with the ACCOUNT_EMPTY toast.
     */
    private boolean isAccountPresent(String account) {
        boolean hasAccount = false;
        account = account.trim();
        if (TextUtils.isEmpty(account)) {
            ToastHelper.showToast(getContext(), ResourceIds.StringIds.ACCOUNT_EMPTY);
        } else {
            hasAccount = true;
        }
        return hasAccount;
    }

    /**
     * Accepts exactly 11 ASCII digits after trimming: "13800138000" passes. "1380013800" (10
     * digits) and "138-0013-8000" fail with PHONE_FORMAT_INVALID, and blank input fails with
     * PHONE_NUMBER_EMPTY.
     */
    private boolean isValidPhone(String phone) {
        boolean valid = false;
        phone = phone.trim();
        if (!TextUtils.isEmpty(phone)) {
            valid = phone.length() == 11;
            for (int i = 0; i < phone.length(); i++) {
                if (phone.charAt(i) < '0' || phone.charAt(i) > '9') {
                    valid = false;
                    break;
                }
            }
            if (valid) {
                return true;
            } else {
                ToastHelper.showToast(getContext(), ResourceIds.StringIds.PHONE_FORMAT_INVALID);
                return false;
            }
        } else {
            ToastHelper.showToast(getContext(), ResourceIds.StringIds.PHONE_NUMBER_EMPTY);
            return false;
        }
    }

    /**
     * Requires account, an 11-digit phone and a non-blank password, checked in that order; the
     * first failure stops the call.
     */
    private void submitBind() {
        // Final so the callback can hand it to the password-change screen.
        final String account = accountInput.getText().toString();
        if (!isAccountPresent(account)) {
            return;
        }
        String phone = passwordInput.getText().toString();
        if (!isValidPhone(phone)) {
            return;
        }
        String confirm = confirmInput.getText().toString();
        if (!isPasswordPresent(confirm)) {
            return;
        }
        bindButton.setEnabled(false);
        NdCallbackListener callback = new NdCallbackListener() {
            @Override
            public void callback(int status, Object data) {
                bindButton.setEnabled(true);
                changeVisibleCount(false);
                switch (status) {
                case 0:
                    // On success the account is passed to PasswordChangeContent, which stores it
                    // under bundle 10004 and switches to its view.
                    PasswordChangeContent.launchPasswordChange(account);
                    break;
                case -25004:
                    ToastHelper.showToast(getContext(), ResourceIds.StringIds.ACCOUNT_EXISTS);
                    break;
                default:
                    ToastHelper.showErrorToast(this, getContext(), status);
                    break;
                }
            }
        };
        addGlobalListener(callback);
        changeVisibleCount(true);
        // The password (confirm) goes before the phone in this call; both boolean flags are passed
        // as false.
        AccountManager.getInstance().checkAccountBinding(account, confirm, phone, false, false, getContext(), callback);
    }
    
    /**
     * Reads the account left by launchAccountBind and unregisters the bundle, so it is used once;
     * with no bundle, savedAccount keeps its current value.
     */
    private void restoreSavedAccount() {
        MessageBundle msgData = ControlCenterManager.getCallback(10005);
        if (msgData != null) {
            savedAccount = (String) msgData.getAttr("account");
            ControlCenterManager.unregisterCallback(msgData);
        }
    }
    
    @Override
    protected View createContentView(LayoutInflater inflater) {
        View content = inflater.inflate(ResourceIds.LayoutIds.LAYOUT_ACCOUNT_BIND, null);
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
        titleText = getContext().getString(ResourceIds.StringIds.TITLE_ACCOUNT_BIND);
        hasPanel = false;
        text = "";
        clickListener = null;
        showTitle = false;
        useScrollView = true;
    }

    @Override
    protected void onViewCreated(View view) {
        accountInput = (EditText) view.findViewById(ResourceIds.ViewIds.VIEW_ACCOUNT_INPUT);
        passwordInput = (EditText) view.findViewById(ResourceIds.ViewIds.VIEW_ACCOUNT_BIND_PHONE_INPUT);
        confirmInput = (EditText) view.findViewById(ResourceIds.ViewIds.VIEW_ACCOUNT_BIND_PASSWORD_INPUT);
        registerButton = view.findViewById(ResourceIds.ViewIds.VIEW_REGISTER_BUTTON);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegister();
            }
        });
        countdownText = (TextView) view.findViewById(ResourceIds.ViewIds.VIEW_ACCOUNT_BIND_COUNTDOWN_TEXT);
        bindButton = view.findViewById(ResourceIds.ViewIds.VIEW_BIND_BUTTON);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBind();
            }
        });
    }

    @Override
    protected void onLoad(boolean initialized, int selectedIndex) {
        clearFocus();
        // Only the initializing load restores the account; later loads leave the field as the user
        // left it.
        if (initialized) {
            restoreSavedAccount();
            accountInput.setText(savedAccount);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
