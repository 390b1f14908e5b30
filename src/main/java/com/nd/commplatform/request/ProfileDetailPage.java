/*
 * Edits the remark the user keeps for one friend. requestRemarkUpdate parks the friend's uin in
 * bundle 112 and shows view 204. A forced load reads that uin once, fills the single-line input
 * with the stored remark and opens the keyboard when the input is empty. Confirm sends the trimmed
 * text through AccountManager.setFriendRemark, and only when it differs from the last saved
 * remark. A successful save records the new remark and refreshes the views below this one.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.request.ResourceIds.LayoutIds;
import com.nd.commplatform.request.ResourceIds.StringIds;
import com.nd.commplatform.request.ResourceIds.ViewIds;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class ProfileDetailPage extends NdFrameInnerContent {

    private String uin;
    private EditText nameInput;
    private String remark;

    public ProfileDetailPage(Context context) {
        super(context);
    }

    /**
     * requestRemarkUpdate
     * 
     * @param uin String
     */
    public static void requestRemarkUpdate(String uin) {
        // The uin goes into bundle 112, which readParams consumes on this page's next forced load.
        MessageBundle params = new MessageBundle(112);
        params.setAttr("uin", uin);
        ControlCenterManager.showView(204, params);
    }

    private void loadRemark() {

        // With no uin there is no friend to look up, so the input keeps whatever it showed before.
        if (uin != null) {

            ContactInfo friend = AccountManager.getInstance().getFriendInfo(uin);

            if (friend != null) {
                remark = friend.getRemark();
                // A missing remark is stored as "". The confirm check then treats an unchanged
                // empty input as already saved. If the friend is not found, remark is not set by
                // this load.
                remark = remark != null ? remark : "";
                nameInput.setText(remark);
            }
            // The check reads the input rather than the remark, so it also covers a friend who
            // could not be found.
            if (nameInput.getText().toString().equals("")) {
                showKeyboard();
            }
        }

    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) super.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // toggleSoftInput flips the keyboard state rather than forcing it open; focus is then
        // moved to the input.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        nameInput.requestFocus();
    }

    private void readParams() {
        // The bundle is removed right after reading, so each bundle is used by one forced load
        // only.
        MessageBundle params = ControlCenterManager.getCallback(112);
        uin = (String) params.getAttr("uin");
        ControlCenterManager.removeCallback(112);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(LayoutIds.remark_edit, null);
    }

    @Override
    protected void onPrepare() {
        needsRefresh = true;
        needsReload = true;
        titleText = getContext().getString(StringIds.remark_title);
        hasPanel = true;
        text = getContext().getString(StringIds.confirm);
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is trimmed first, so "  a " and "a" count as the same remark.
                String remark = nameInput.getText().toString().trim();
                // When the remark was never loaded it is null, so any text, even an empty one, is
                // sent. Text equal to the loaded remark sends nothing.
                if (!remark.equals(ProfileDetailPage.this.remark)) {

                    // A final copy lets the callback record exactly the text that was sent.
                    final String remarkloc = remark;
                    NdCallbackListener listener = new NdCallbackListener() {

                        @Override
                        public void callback(int error, Object result) {
                            changeVisibleCount(false);
                            if (error == 0) {
                                // The stored remark changes only on success, so after a failure
                                // pressing confirm again with the same text sends it again.
                                ProfileDetailPage.this.remark = remarkloc;
                                ToastHelper.showToast(getContext(), StringIds.remark_saved);

                                // 刷新后退列表
                                ControlCenterManager.refreshView((MessageBundle) null);
                            } else {
                                ToastHelper.showErrorToast(this, getContext(), error);
                            }
                        }
                    };
                    addGlobalListener(listener);
                    // The count is raised just before the request and lowered first thing in the
                    // callback, whatever the error.
                    changeVisibleCount(true);
                    AccountManager.getInstance().setFriendRemark(remark, uin, getContext(), listener);
                }
            }
        };

        showTitle = true;
        useScrollView = true;
    }

    @Override
    protected void onViewCreated(View view) {
        nameInput = (EditText) findViewById(ViewIds.content_input);
        nameInput.setHint(StringIds.remark_hint);
        // The filters run in order: line breaks are replaced first, then the length filter cuts
        // the result to 10 characters.
        nameInput.setFilters(new InputFilter[] { new InputFilter() {
                private char[] breakChars = new char[] { '\n', '\r' };
                private char[] replaceChars = new char[] { ' ', '\uFEFF' };

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    CharSequence result = null;
                    for (int i = start; i < end; i++) {
                        // The chunk is scanned only for '\n' and '\r'. As soon as one is found,
                        // the replacement path below is taken.
                        if (source.charAt(i) == breakChars[0] || source.charAt(i) == breakChars[1]) {
                            result = source.subSequence(start, end);
                            break;
                        }
                    }

                    // Returning null tells the framework to accept the typed text unchanged.
                    if (result == null) {
                        // no illegal word
                    } else {
                        char[] chars = new char[end - start];
                        TextUtils.getChars(source, start, end, chars, 0);
                        for (int i = 0; i < chars.length; i++) {
                            if (chars[i] == breakChars[0]) {
                                chars[i] = replaceChars[0];
                            } else if (chars[i] == breakChars[1]) {
                                chars[i] = replaceChars[1];
                            }
                        }

                        String replaced = new String(chars);
                        // For styled input, the spans of the original chunk are copied onto the
                        // replaced text so formatting is kept.
                        if (source instanceof Spanned) {
                            SpannableString value = new SpannableString(replaced);
                            TextUtils.copySpansFrom((Spanned) source, start, end, null, value, 0);
                            return value;
                        } else {
                            return replaced;
                        }
                    }
                    return result;
                }
            }, // 过滤非法字符
                new InputFilter.LengthFilter(10) // 超出长度范围的输入不接受
        });
        // setSingleLine also stops the Enter key from adding new lines; the filter covers line
        // breaks that are pasted in.
        nameInput.setSingleLine();
    }

    @Override
    protected void onLoad(boolean forceReload, int sourceFrameId) {
        // The uin and remark are read again only on a forced load; other loads keep the current
        // input.
        if (forceReload) {
            readParams();
            loadRemark();
        }
    }

}
