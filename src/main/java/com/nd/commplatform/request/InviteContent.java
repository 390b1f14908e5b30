/*
 * Shows an invite page with a button that opens the friend-invite list and rows for third-party
 * platforms the user can bind. Other screens open it through startInvite or openInviteApp, which
 * put the invite text and app id in a message bundle under id 116 and target view 104. On the
 * first reload the page reads and removes that bundle, then requests the platform list. It adds
 * one clickable row for each type-1 platform at the head of the list, and each row loads its own
 * icon asynchronously.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.request.ResourceIds.LayoutIds;
import com.nd.commplatform.request.ResourceIds.StringIds;
import com.nd.commplatform.request.ResourceIds.ViewIds;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

public class InviteContent extends NdFrameInnerContent {

    private View inviteButton;
    private String inviteDesc;
    /**
     * Starts as the current app id; readInviteArgs replaces it when the bundle carries an app
     * value.
     */
    private int appId = AccountManager.getInstance().getAppId();
    private LinearLayout platformContainer;

    public InviteContent(Context context) {
        super(context);
    }

    /**
     * Unlike openInviteApp, this also carries the invite description, and it launches the control
     * center with the bundle instead of calling showView.
     */
    public static void startInvite(Context context, String inviteDesc, int appId) {
        MessageBundle data = new MessageBundle(116);
        data.setAttr("inviteDesc", inviteDesc);
        data.setAttr("app", Integer.valueOf(appId));
        ControlCenterManager.launchControlCenter(
                context, -1,
                        104, data);
    }

    /**
     * The count raised here is lowered at the start of onResult, on failure too. Rows are appended
     * to platformContainer without removing earlier ones. Example: platform types 1, 1, 2, 1 give
     * two rows, because the loop ends at the third.
     */
    private void loadPlatforms() {
        NdCallbackListener<List<NdThirdPartyPlatform>> platformListener = new NdCallbackListener<List<NdThirdPartyPlatform>>() {

            public void onResult(int responseCode, List<NdThirdPartyPlatform> list) {

                changeVisibleCount(false);
                if (responseCode == 0 && list != null) {

                    LayoutInflater inflater = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    for (NdThirdPartyPlatform p : list) {

                        // Stop at the first platform that is not of type 1
                        if (!p.getType().equals(String.valueOf(1))) {
                            break;
                        }

                        View view = inflater.inflate(LayoutIds.invitePlatformItem, null);
                        platformContainer.addView(view);

                        final ImageView platformIcon = (ImageView) view.findViewById(ViewIds.platformIcon);
                        TextView name = (TextView) view.findViewById(ViewIds.platformName);
                        name.setText(p.getName());

                        NdCallbackListener<NdIcon> iconListener = new NdCallbackListener<NdIcon>() {

                            public void onResult(int responseCode, NdIcon value) {
                                // A failed or empty icon reply leaves the row's image as the
                                // layout set it.
                                if (responseCode == 0 && value != null && value.getImg() != null) {
                                    platformIcon.setImageBitmap(value.getImg());
                                }
                            }

                            @Override
                            public void callback(int responseCode, NdIcon obj) {
                                onResult(responseCode, obj);
                            }

                        };
                        AccountManager.getInstance().loadThirdPlatformIcon(
                                p.getType(), p.getCheckSum(), getContext(), iconListener);

                        // The platform travels on the view's tag; the click handler reads it back
                        // from the clicked view and does nothing when the tag is null.
                        view.setTag(p);
                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                NdThirdPartyPlatform p =
                                        (NdThirdPartyPlatform) v.getTag();
                                if (p != null) {
                                    ThirdPartyBindContent.startBinding(InviteContent.this, p);
                                }
                            }

                        });
                    }
                }
            }

            @Override
            public void callback(int responseCode, List<NdThirdPartyPlatform> obj) {
                onResult(responseCode, obj);
            }

        };
        // The platform listener goes through addGlobalListener before the request starts; the
        // per-row icon listeners do not.
        addGlobalListener(platformListener);
        changeVisibleCount(true);
        AccountManager.getInstance().getThirdPlatforms(getContext(), platformListener);
    }

    /**
     * Shows view 104 with only an app id in the bundle, with no invite description.
     */
    public static void openInviteApp(int appId) {

        MessageBundle data = new MessageBundle(116);
        data.setAttr("app", Integer.valueOf(appId));
        ControlCenterManager.showView(104, data);
    }

    /**
     * Consumes the bundle: removing it after reading means a later first reload with no new bundle
     * keeps the current values. With no bundle, both fields stay as they are.
     */
    private void readInviteArgs() {
        MessageBundle data = ControlCenterManager.getCallback(116);
        if (data != null) {
            inviteDesc = (String) data.getAttr("inviteDesc");
            Integer tmpInt = (Integer) data.getAttr("app");
            if (tmpInt != null) {
                appId = tmpInt.intValue();
            }

            ControlCenterManager.removeCallback(116);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(LayoutIds.invite, null);
    }

    @Override
    protected void onPrepare() {
        needsRefresh = true;
        needsReload = true;
        titleText = getContext().getString(StringIds.inviteTitle);
        hasPanel = false;
        showTitle = true;
        useScrollView = true;
    }

    @Override
    protected void onViewCreated(View contentView) {
        // The description and app id are read at click time, so values loaded by readInviteArgs
        // after this listener is set still reach the invite list.
        inviteButton = findViewById(ViewIds.inviteButton);
        inviteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InviteFriendListContent.openInviteFriends(inviteDesc, appId);
            }

        });

        platformContainer = (LinearLayout) findViewById(ViewIds.platformContainer);

    }

    @Override
    protected void onLoad(boolean firstReload, int tabIndex) {
        if (firstReload) {
            readInviteArgs();
            loadPlatforms();
        }
    }

}
