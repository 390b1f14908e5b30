/*
 * Opens a page where the user sends a friend request to one uin and writes a validation message
 * for it. requestAddFriend stores the uin in a MessageBundle under id 104 and shows view 201. When
 * the page loads, it reads that bundle back into params. The confirm button then calls
 * AccountManager.addFriend, and the callback shows a toast for each result code. On success it
 * closes the frame that opened this page and updates view 202 with the added uin.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.request.ResourceIds.LayoutIds;
import com.nd.commplatform.request.ResourceIds.StringIds;
import com.nd.commplatform.request.ResourceIds.ViewIds;
import com.nd.commplatform.entry.NdRequestAddFriendResult;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * AddFriendContent
 */
public class AddFriendContent extends NdFrameInnerContent {

    /**
     * 加好友
     * 
     * @param toAddUin 被加好友的 uin
     */
    public static void requestAddFriend(String toAddUin) {
        // The bundle is only parked under id 104; loadParams on this page reads it back with
        // getCallback(104) and does not remove it.
        MessageBundle params = new MessageBundle(104);
        params.setAttr("uin", toAddUin);
        ControlCenterManager.showView(201, params);
    }

    /** params */
    private MessageBundle params;
    private EditText nameInput;
    private int sourceCode = 0;

    public AddFriendContent(Context context) {
        super(context);
    }

    /**
     * loadParams
     */
    private void loadParams() {
        // Runs on every onLoad, not only on a forced reload, so params always reflects the latest
        // bundle posted under 104.
        params = ControlCenterManager.getCallback(104);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(LayoutIds.add_friend, null);
    }

    @Override
    protected void onPrepare() {
        needsRefresh = true;
        needsReload = true;
        titleText = getContext().getString(StringIds.add_friend_title);
        hasPanel = true;
        text = getContext().getString(StringIds.confirm);
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a uin there is nothing to send, so a click does nothing; it does not
                // start the request or raise the visible count.
                if (null != params && params.getAttr("uin") != null) {

                    // Raised before the request and lowered as the first step of the callback, so
                    // each click changes the count by one in each direction.
                    changeVisibleCount(true);

                    // Copied into a final local so the callback uses the uin of this click, even
                    // if a later onLoad replaces the params field.
                    final String uin = (String) params.getAttr("uin");
                    NdCallbackListener listener = new NdCallbackListener() {

                        public void onResult(int error, NdRequestAddFriendResult result) {
                            changeVisibleCount(false);

                            if (error == 0) {
                                // Only codes 1 to 3 get their own toast; any other code falls
                                // through to the error toast below with no message of its own.
                                switch (result.getResultCode()) {
                                // 加好友成功
                                    case 1:
                                        // On success this page is dismissed by the frame id saved
                                        // in onLoad, and view 202 gets a fresh bundle 105 carrying
                                        // the same uin; that local bundle shadows the params
                                        // field.
                                        ToastHelper.showToast(getContext(), StringIds.add_friend_success);
                                        // 关闭本界面
                                        ControlCenterManager.dismissView(sourceCode);

                                        // 更新目标界面
                                        MessageBundle params = new MessageBundle(105);
                                        params.setAttr("uin", uin);
                                        ControlCenterManager.updateView(202, false,
                                                params);
                                        break;

                                    // 加好友失败，已经是好友
                                    case 2:
                                        ToastHelper.showToast(getContext(), StringIds.already_friend);
                                        break;

                                    // 加好友失败，被加方禁止加好友
                                    case 3:
                                        ToastHelper.showToast(getContext(), StringIds.add_friend_denied);
                                        break;

                                    default:
                                        break;
                                }
                            }
                            ToastHelper.showErrorToast(this, getContext(), error);
                        }

                        @Override
                        public void callback(int error, Object result) {
                            // The result is cast without a check, so the caller must deliver an
                            // NdRequestAddFriendResult (or null) for this listener.
                            onResult(error, (NdRequestAddFriendResult) result);
                        }
                    };
                    addGlobalListener(listener);

                    // The text in the input is sent as the validation message; it can be empty,
                    // since no check is made here.
                    String validateText = nameInput.getText().toString();
                    AccountManager.getInstance().addFriend(uin, validateText, getContext(), listener);
                }
            }
        };

        showTitle = true;
        useScrollView = false;
    }

    @Override
    protected void onViewCreated(View view) {
        nameInput = (EditText) findViewById(ViewIds.content_input);
        nameInput.setHint(StringIds.add_friend_hint);
        // Caps the message at 20 characters. The four minimum lines only size the box and do not
        // limit how much can be typed.
        nameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20)});
        nameInput.setMinLines(4);
        // Pre-filled with a random tip, so the user can confirm without typing anything.
        nameInput.setText(ActivityUtils.getRandomTip(getContext()));
    }

    @Override
    protected void onLoad(boolean forceReload, int sourceFrameId) {
        // sourceCode changes only on a forced reload. A plain reload keeps the frame that first
        // opened the page as the one to dismiss on success.
        if (forceReload) {
            sourceCode = sourceFrameId;
        }
        loadParams();

    }
}
