/*
 * Binds a leaderboard user row: name, score text, rank badge and avatar. Field values come through
 * UserInfoAdapter, which wraps the current NdUserRankInfo. The avatar loads asynchronously, keyed
 * by the uin and its stored checksum. bind and reset destroy any pending icon callback first.
 * reset also clears the wrapped value so the row returns to its default text and images.
 */
package com.nd.commplatform.request;

import android.graphics.Bitmap;
import android.util.Log;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdUserRankInfo;
import com.nd.commplatform.widget.NdLeaderBoardListItem;

public class LeaderBoardUserHolder extends ItemHolder {

    private static final String TAG = "NdLeaderboardListItemHolder";

    private NdCallbackListener<NdIcon> iconCallback;
    private ItemBinding<NdUserRankInfo> infoBinder;

    NdLeaderBoardListItem listItem;

    public LeaderBoardUserHolder(NdLeaderBoardListItem listItem) {
        infoBinder = new UserInfoAdapter(this);
        this.listItem = listItem;
    }

    /**
     * Rank text that does not parse counts as 0 and clears the badge. Ranks 1 to 3 show badge
     * images with no text. Any other number shows the raw text, so "12" shows 12 and "-1" shows
     * -1, with no background.
     */
    private void setRankBadge(String rankInfo) {
        int rank = 0;
        try {
            rank = Integer.parseInt(rankInfo);
        } catch (Exception e) {
            Log.d(TAG, "Error Rank Format:" + rankInfo);
        }
        switch (rank) {
            case 0:
                listItem.rankView.setText("");
                listItem.rankView.setBackgroundResource(0);
                break;

            case 1:
                listItem.rankView.setText("");
                listItem.rankView.setBackgroundResource(ResourceIds.DrawableIds.rank_first);
                break;

            case 2:
                listItem.rankView.setText("");
                listItem.rankView.setBackgroundResource(ResourceIds.DrawableIds.rank_second);
                break;

            case 3:
                listItem.rankView.setText("");
                listItem.rankView.setBackgroundResource(ResourceIds.DrawableIds.rank_third);
                break;

            default:
                listItem.rankView.setText(rankInfo);
                listItem.rankView.setBackgroundResource(0);
                break;
        }
    }

    private void cancelIconRequest() {
        if (iconCallback != null) {
            iconCallback.destroy();
            iconCallback = null;
        }
    }

    /**
     * Resets first, then replaces the default name with the placeholder name.
     */
    public void showPlaceholder() {
        reset();
        listItem.rankNameView.setText(ResourceIds.StringIds.leaderboard_placeholder_name);
    }

    /**
     * info must be non-null because its rank is read directly. The uin from getSafeText is the
     * avatar key, and the checksum from getSafeIdentity is sent with it.
     */
    public void bind(NdUserRankInfo info) {
        cancelIconRequest();
        infoBinder.setValue(info);
        listItem.rankNameView.setText(infoBinder.getSafeHint());
        listItem.scoreView.setText(infoBinder.getSafeDescription());
        setRankBadge(info.getUserRank());
        loadIcon(infoBinder.getSafeText(), infoBinder.getSafeIdentity());
    }

    /**
     * The default avatar shows before any request, so a null url leaves it in place. A loaded
     * bitmap replaces it, and its checksum is written back into the info.
     */
    protected void loadIcon(String iconUrl, String checkSum) {
        showDefaultIcon();
        if (iconUrl == null) {
            return;
        }
        if (checkSum == null) {
            checkSum = "";
        }

        AccountManager accountManager = AccountManager.getInstance();
        iconCallback = new NdCallbackListener<NdIcon>() {
            public void callback(int responseCode, NdIcon icon) {
                if (icon != null) {
                    Bitmap img = icon.getImg();
                    if (img != null) {
                        infoBinder.setSafeIdentity(icon.getCheckSum());
                        listItem.avatarView.setImageBitmap(img);
                    }
                }
            }
        };
        accountManager.loadPortraitIcon(iconUrl, checkSum, ActivityUtils.getScreenLevel(listItem.getContext()), listItem.getContext(), iconCallback);
    }

    public void reset() {
        cancelIconRequest();
        infoBinder.setValue(null);
        listItem.rankNameView.setText(ResourceIds.StringIds.leaderboard_default_name);
        listItem.scoreView.setText("");
        listItem.rankView.setText("");
        listItem.rankView.setBackgroundResource(0);
        showDefaultIcon();
    }

    protected void showDefaultIcon() {
        listItem.avatarView.setImageResource(ResourceIds.DrawableIds.default_avatar);
    }

}
