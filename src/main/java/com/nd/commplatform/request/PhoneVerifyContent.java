/*
 * Confirms a phone binding by SMS code and shows the user's current binding hint. Every load
 * raises progress, clears PhoneBindManager's in-progress flag and runs bindPhoneOnce, whose
 * completion fills and reveals the hint. sendCode calls verifyPhone and on success runs a
 * 40-second countdown that keeps the send button disabled. submitVerify calls verifyCode; on
 * success it runs bindPhoneOnce again, then resets the bind state, shows a toast and refreshes the
 * view.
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

public class PhoneVerifyContent extends NdFrameInnerContent {
    private EditText codeInput;
    private EditText phoneInput;
    private View submitButton;
    private View sendCodeButton;
    private TextView hintText;
    private TextView countdownText;
    /**
     * Countdown state: the handler is replaced on each startCountdown, and countdownSeconds runs
     * from 40 down to 0, then resets to 40.
     */
    private Handler countdownHandler;
    private int countdownSeconds = 40;

    public PhoneVerifyContent(Context context) {
        super(context);
    }

    /**
     * Trims only to test for blank input, which shows VERIFY_CODE_EMPTY; submitVerify still sends
     * the untrimmed code.
     */
    private boolean checkNotEmpty(String input) {
        boolean present = false;
        input = input.trim();
        if (TextUtils.isEmpty(input)) {
            ToastHelper.showToast(getContext(), ResourceIds.StringIds.VERIFY_CODE_EMPTY);
        } else {
            present = true;
        }
        return present;
    }
    
    /**
     * Shows view 4003 with no bundle; this screen reads nothing from the control center on load.
     */
    public static void launchPhoneVerify() {
        ControlCenterManager.showView(4003, null);
    }
    
    /**
     * Requires exactly 11 ASCII digits after trimming, e.g. "13800138000". sendCode and
     * submitVerify both use it, so the phone is checked strictly before either request.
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
                ToastHelper.showToast(getContext(), ResourceIds.StringIds.PHONE_INVALID_VERIFY);
                return false;
            }
        } else {
            ToastHelper.showToast(getContext(), ResourceIds.StringIds.PHONE_EMPTY_VERIFY);
            return false;
        }
    }

    private void sendCode() {
        String phone = phoneInput.getText().toString();
        if (!isValidPhone(phone)) {
            return;
        }
        codeInput.requestFocus();
        // Disabled during the request. The callback re-enables it, and a successful send disables
        // it again through startCountdown.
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

    /**
     * The first message shows 40 at once. Each tick posts the next one 1000 ms later and
     * decrements. The tick after 1 re-enables sendCodeButton, hides the text and resets to 40.
     */
    private void startCountdown() {
        sendCodeButton.setEnabled(false);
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
                    sendCodeButton.setEnabled(true);
                    countdownText.setVisibility(View.INVISIBLE);
                    countdownSeconds = 40;
                }
            }
        };
        countdownHandler.sendMessage(new Message());
    }

    /**
     * The phone and then the code are checked; the first failing check shows its toast and stops
     * the submit.
     */
    private void submitVerify() {
        String phone = phoneInput.getText().toString();
        if (!isValidPhone(phone)) {
            return;
        }
        String code = codeInput.getText().toString();
        if (!checkNotEmpty(code)) {
            return;
        }
        submitButton.setEnabled(false);
        NdCallbackListener callback = new NdCallbackListener() {
            @Override
            public void callback(int status, Object data) {
                submitButton.setEnabled(true);
                changeVisibleCount(false);
                switch (status) {
                case 0:
                    // Progress is raised again right after being lowered, so it stays up while
                    // bindPhoneOnce runs; onComplete lowers it.
                    changeVisibleCount(true);
                    // The in-progress flag is cleared right before each bindPhoneOnce call, here
                    // and in onLoad.
                    PhoneBindManager.setInProgress(false);
                    PhoneBindManager.bindPhoneOnce(getContext(), new PhoneBindManager.PhoneBindDoneCallback() {
                        @Override
                        public void onComplete() {
                            changeVisibleCount(false);
                            // The bind state is reset only after binding completes, then the
                            // PHONE_BOUND toast is shown and the view refreshed.
                            PhoneBindManager.resetBindState(getContext());
                            ToastHelper.showToast(getContext(), ResourceIds.StringIds.PHONE_BOUND);
                            ControlCenterManager.refreshView(null);
                        }
                    });
                    break;
                default:
                    ToastHelper.showErrorToast(this, getContext(), status);
                    break;
                }
            }
        };
        addGlobalListener(callback);
        changeVisibleCount(true);
        AccountManager.getInstance().verifyCode(phone, code, getContext(), callback);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View content = inflater.inflate(ResourceIds.LayoutIds.LAYOUT_PHONE_VERIFY, null);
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
        titleText = getContext().getString(ResourceIds.StringIds.TITLE_PHONE_VERIFY);
        hasPanel = false;
        text = "";
        clickListener = null;
        showTitle = false;
        useScrollView = true;
    }

    @Override
    protected void onViewCreated(View view) {
        // The hint starts hidden and is shown only when onLoad's bindPhoneOnce completes.
        hintText = (TextView) view.findViewById(ResourceIds.ViewIds.VIEW_HINT_TEXT);
        hintText.setVisibility(View.GONE);
        phoneInput = (EditText) view.findViewById(ResourceIds.ViewIds.VIEW_VERIFY_PHONE_INPUT);
        codeInput = (EditText) view.findViewById(ResourceIds.ViewIds.VIEW_VERIFY_CODE_INPUT);
        sendCodeButton = view.findViewById(ResourceIds.ViewIds.VIEW_VERIFY_SEND_CODE_BUTTON);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        countdownText = (TextView) view.findViewById(ResourceIds.ViewIds.VIEW_VERIFY_COUNTDOWN_TEXT);
        submitButton = view.findViewById(ResourceIds.ViewIds.VIEW_VERIFY_SUBMIT_BUTTON);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVerify();
            }
        });
    }

    @Override
    protected void onLoad(boolean initialized, int selectedIndex) {
        clearFocus();
        // Runs on every load, not only the initializing one; progress stays visible until
        // onComplete lowers it.
        changeVisibleCount(true);
        PhoneBindManager.setInProgress(false);
        PhoneBindManager.bindPhoneOnce(getContext(), new PhoneBindManager.PhoneBindDoneCallback() {
            @Override
            public void onComplete() {
                changeVisibleCount(false);
                hintText.setVisibility(View.VISIBLE);
                // The hint format is filled with the user name and PhoneBindManager.getToken(), in
                // that order.
                hintText.setText(getContext().getString(ResourceIds.StringIds.PHONE_BOUND_HINT_FORMAT, 
                                 new String[] { AccountManager.getInstance().getUserName(),
                                                PhoneBindManager.getToken()
                                              })
                         );
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
