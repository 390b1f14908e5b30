/*
 * Binds a leaderboard category row: the title comes from the rank info, and the icon loads
 * asynchronously through AccountManager. The default icon shows until the load returns. bind and
 * reset both destroy any pending icon callback before changing the row, so each row holds at most
 * one.
 */
package com.nd.commplatform.request;

import android.graphics.Bitmap;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdRankInfo;
import com.nd.commplatform.widget.NdCategoryPlusImageItem;

public class LeaderBoardCategoryHolder extends ItemHolder {

    private static final String TAG = "NdLeaderBoardCategoryListItemHolder";

    private NdCallbackListener<NdIcon> iconCallback;
    private NdRankInfo rankInfo;

    private NdCategoryPlusImageItem itemView;

    public LeaderBoardCategoryHolder(NdCategoryPlusImageItem listItem) {
        itemView = listItem;
    }

    private void cancelIconRequest() {
        if (iconCallback != null) {
            iconCallback.destroy();
            iconCallback = null;
        }
    }

    /**
     * The leaderboard id serves as the icon key. A null id sends no request and the default icon
     * stays, while a null checksum is sent as an empty string.
     */
    private void loadIcon() {
        String iconUrl = rankInfo.getLeaderBoardId();
        String checkSum = rankInfo.getCheckSum();
        if (iconUrl == null) {
            return;
        }
        if (checkSum == null) {
            checkSum = "";
        }

        AccountManager accountManager = AccountManager.getInstance();
        iconCallback = new NdCallbackListener<NdIcon>() {
            // A null icon restores the default, and an icon without a bitmap leaves the row as it
            // is. The returned checksum is stored back on rankInfo unless reset has cleared it.
            public void callback(int responseCode, NdIcon icon) {
                if (icon == null) {
                    showDefaultIcon();
                } else {
                    Bitmap img = icon.getImg();
                    if (img != null) {
                        if (rankInfo != null) {
                            rankInfo.setCheckSum(icon.getCheckSum());
                        }
                        itemView.icon.setImageBitmap(img);
                    }
                }
            }
        };
        accountManager.loadLeaderboardIcon(iconUrl, checkSum, 1, itemView.getContext(), iconCallback);
    }

    public void reset() {
        cancelIconRequest();
        rankInfo = null;
        itemView.titleView.setText("");
        showDefaultIcon();
    }

    /**
     * info must be non-null. The default icon covers the row while the new icon loads.
     */
    public void bind(NdRankInfo info) {
        cancelIconRequest();
        rankInfo = info;
        itemView.titleView.setText(rankInfo.getLeaderBoardName());
        showDefaultIcon();
        loadIcon();
    }

    protected void showDefaultIcon() {
        itemView.icon.setImageResource(ResourceIds.DrawableIds.leaderboard_default_icon);
    }

}
