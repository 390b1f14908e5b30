/*
 * Binds a phone number to the signed-in user in two steps: request a code by SMS, then submit it.
 * Both startPhoneBind overloads store the phone in bundle 10006 and bring up view 4001. One
 * launches the control center with a context, the other updates the current one. On the
 * initializing load, restoreSavedPhone reads the phone, clears the bundle and fills the field.
 * sendCode calls verifyPhone and on success runs a 40-second countdown that keeps the send button
 * disabled. submitBind calls verifyCode and, depending on the result, hands the phone to
 * PhoneInputContent, shows a notice dialog, or shows an error.
 */
package com.nd.commplatform.request;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class PhoneDialer extends NdFrameInnerContent {
    private Handler countdownHandler;
    private TextView countdownText;
    /**
     * Runs from 40 down to 0 during the resend wait and is reset to 40 at the end, so the next
     * countdown starts full.
     */
    private int countdownSeconds = 40;
    private EditText codeInput;
    private EditText phoneInput;
    private Button submitButton;
    private Button sendCodeButton;
    /**
     * Phone read from the 10006 bundle and put in the phone field on the initializing load.
     */
    private String savedPhone;
    
    /**
     * Launch phone bind.
     */
    public static void startPhoneBind(Context context, String phone) {
        // restoreSavedPhone reads this bundle back under the same id and key.
        MessageBundle msgData = new MessageBundle(10006);
        msgData.setAttr("phoneNumber", phone);
        ControlCenterManager.launchControlCenter(context, -1, 4001, msgData);
    }

    /**
     * Launch phone bind without a context.
     */
    public static void startPhoneBind(String phone) {
        // Uses the same bundle as the Context overload, but switches the control center to view
        // 4001 with updateView instead of launching it.
        MessageBundle msgData = new MessageBundle(10006);
        msgData.setAttr("phoneNumber", phone);
        ControlCenterManager.updateView(4001, false, msgData);
    }

    public PhoneDialer(Context context) {
        super(context);
    }

    /**
     * closeOnConfirm decides whether OK also calls refreshView(null); error dialogs pass false so
     * the user stays on the screen to retry.
     */
    private void showDialog(final boolean closeOnConfirm, String title, String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setPositiveButton(ResourceIds.StringIds.BUTTON_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (closeOnConfirm) {
                    ControlCenterManager.refreshView(null);
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for the back key stops it from cancelling the dialog.
                boolean processed = false;
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    processed = true;
                    break;
                default:
                    break;
                }
                return processed;
            }
        });
        dialog.show();
    }
    
    public static void dismiss() {
        ControlCenterManager.updateView(4001, true, null);
    }

    /**
     * Accepts exactly 11 ASCII digits after trimming. Blank input shows PHONE_EMPTY and anything
     * else PHONE_INVALID; only submitBind uses it.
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
                ToastHelper.showToast(getContext(), ResourceIds.StringIds.PHONE_INVALID);
                return false;
            }
        } else {
            ToastHelper.showToast(getContext(), ResourceIds.StringIds.PHONE_EMPTY);
            return false;
        }
    }

    private void sendCode() {
        String phone = phoneInput.getText().toString();
        // This check is looser than isValidPhone: it needs at least 11 characters once hyphens are
        // removed. So "138-0013-8000" passes and is sent with its hyphens.
        if (phone == null || phone.trim().equals("".trim())) {
            ToastHelper.showToast(getContext(), ResourceIds.StringIds.PHONE_EMPTY);
        } else if (phone.replace("-", "".trim()).length() < 11) {
            ToastHelper.showToast(getContext(), ResourceIds.StringIds.PHONE_INVALID);
        } else {
            codeInput.requestFocus();
            // Disabled while the request runs. The callback re-enables it, and on success
            // startCountdown disables it again for the 40-second wait.
            sendCodeButton.setEnabled(false);
            NdCallbackListener callback = new NdCallbackListener() {
                @Override
                public void callback(int status, Object data) {
                    sendCodeButton.setEnabled(true);
                    changeVisibleCount(false);
                    switch (status) {
                    case 0:
                        Toast.makeText(getContext(), ResourceIds.StringIds.OPERATION_SUCCESS, Toast.LENGTH_LONG).show();
                        startCountdown();
                        break;
                    default:
                        ToastHelper.showErrorToast(this, getContext(), status);
                        break;
                    }
                }
            };
            addGlobalListener(callback);
            changeVisibleCount(true);
            AccountManager.getInstance().verifyPhone(phone, getContext(), callback);
        }
    }

    /**
     * The first message shows 40 at once. Each tick posts the next one after 1000 ms and
     * decrements. The tick after 1 re-enables sendCodeButton, hides the text and resets the
     * counter to 40.
     */
    private void startCountdown() {
        sendCodeButton.setEnabled(false);
        countdownText.setVisibility(View.VISIBLE);
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) { 
                super.handleMessage(msg);
                if (countdownSeconds > 0) {
                    countdownText.setText(getContext().getString(ResourceIds.StringIds.COUNTDOWN_RESEND_FORMAT, countdownSeconds));
                    countdownHandler.sendMessageDelayed(new Message(), 1000);
                    countdownSeconds--;
                } else {
                    sendCodeButton.setEnabled(true);
                    countdownText.setVisibility(View.INVISIBLE);
                    countdownSeconds = 40;
                }
            }
        };
        countdownHandler.sendMessage(new Message());
    }
    
    /**
     * The phone must pass the strict 11-digit check, then the code must be non-blank; phone is
     * final so the callback can use it.
     */
    private void submitBind() {
        final String phone = phoneInput.getText().toString();
        if (!isValidPhone(phone)) {
            return;
        }
        String code = codeInput.getText().toString();
        if (code == null || code.trim().equals("".trim())) {
            ToastHelper.showToast(getContext(), ResourceIds.StringIds.CODE_EMPTY);
        } else {
            submitButton.setEnabled(false);
            NdCallbackListener callback = new NdCallbackListener() {
                public void handleResult(int status, StatusInfo data) {
                    submitButton.setEnabled(true);
                    changeVisibleCount(false);
                    switch (status) {
                    case 0:
                        // Bind state is refreshed on every status-0 result, before any dialog or
                        // follow-up call.
                        PhoneBindManager.refreshBindState(getContext());
                        // When the result reports success, the phone goes to
                        // PhoneInputContent.sendCode and no dialog is shown here.
                        if (data != null && data.isSuccess()) {
                            PhoneInputContent.sendCode(phone);
                        } else if (data != null && data.isSuccess() && data.getMessage() != null && !data.getMessage().trim().equals("".trim())) {
                            showDialog(true, getContext().getString(ResourceIds.StringIds.TITLE_NOTICE), data.getMessage());
                        } else {
                            // Show success
                            String successMsg = getContext().getString(ResourceIds.StringIds.BIND_SUCCESS_FORMAT, new String[] {AccountManager.getInstance().getUserName(), phone});
                            // The notice dialog uses BIND_SUCCESS_FORMAT filled with the user name
                            // and phone, and its OK button refreshes the view.
                            showDialog(true, getContext().getString(ResourceIds.StringIds.TITLE_NOTICE), successMsg);
                        }
                        break;
                    default:
                        // Show error
                        if (data != null && data.getMessage() != null && !data.getMessage().trim().equals("".trim())) {
                            // A non-blank server message goes into an error dialog that leaves the
                            // screen open after OK; without one the generic status toast is shown.
                            showDialog(false, getContext().getString(ResourceIds.StringIds.TITLE_ERROR), data.getMessage());
                        } else {
                            ToastHelper.showErrorToast(this, getContext(), status);
                        }
                        break;
                    }
                }

                @Override
                public void callback(int status, Object data) {
                    // data is taken as a StatusInfo, or null.
                    handleResult(status, (StatusInfo) data);
                }
            };
            addGlobalListener(callback);
            changeVisibleCount(true);
            AccountManager.getInstance().verifyCode(phone, code, getContext(), callback);
        }
    }

    private void restoreSavedPhone() {
        MessageBundle msgData = ControlCenterManager.getCallback(10006);
        if (msgData != null) {
            savedPhone = (String) msgData.getAttr("phoneNumber");
        }
        // The 10006 callback is removed whether or not a bundle was found.
        ControlCenterManager.removeCallback(10006);
    }
    
    @Override
    protected View createContentView(LayoutInflater inflater) {
        View content = inflater.inflate(ResourceIds.LayoutIds.LAYOUT_PHONE_DIALER, null);
        return content;
    }

    @Override
    protected void onPrepare() {
        // The title is null and both refresh flags are false here, unlike the other screens in
        // this package.
        needsRefresh = false;
        needsReload = false;
        titleText = null;
        hasPanel = false;
        showTitle = false;
        useScrollView = false;
    }
    
    @Override
    protected void onViewCreated(View view) {
        // Views are looked up on this content rather than on the passed view; the welcome line is
        // built from the current user name.
        TextView welcome = (TextView) findViewById(ResourceIds.ViewIds.VIEW_WELCOME_TEXT);
        String accountName = AccountManager.getInstance().getUserName();
        welcome.setText(getContext().getString(ResourceIds.StringIds.WELCOME_FORMAT, accountName));
        findViewById(ResourceIds.ViewIds.VIEW_BACK_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only calls refreshView(null); it does not cancel a running
                // request or countdown.
                ControlCenterManager.refreshView(null);
            }
        });
        submitButton = (Button) findViewById(ResourceIds.ViewIds.VIEW_SUBMIT_BUTTON);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBind();
            }
        });
        sendCodeButton = (Button) findViewById(ResourceIds.ViewIds.VIEW_SEND_CODE_BUTTON);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        countdownText = (TextView) findViewById(ResourceIds.ViewIds.VIEW_COUNTDOWN_TEXT);
        phoneInput = (EditText) findViewById(ResourceIds.ViewIds.VIEW_PHONE_INPUT);
        codeInput = (EditText) findViewById(ResourceIds.ViewIds.VIEW_CODE_INPUT);
    }

    @Override
    protected void onLoad(boolean initialized, int selectedIndex) {
        clearFocus();
        // Only the initializing load fills the phone field; setText(null) leaves it empty when no
        // bundle was found.
        if (initialized) {
            restoreSavedPhone();
            phoneInput.setText(savedPhone);
        }
    }
}
