/*
 * Maps an NdUserRankInfo onto the ItemBinding fields LeaderBoardUserHolder reads. Identity is the
 * checksum, text is the uin, hint is the shown name and description is the score line. Every
 * getter reads value directly, so a value must be set before they run.
 */
package com.nd.commplatform.request;

import com.nd.commplatform.entry.NdUserRankInfo;

final class UserInfoAdapter extends ItemBinding<NdUserRankInfo> {

    final LeaderBoardUserHolder holder;

    UserInfoAdapter(LeaderBoardUserHolder holder) {
        this.holder = holder;
    }

    public String getIdentity() {
        return value.getCheckSum();
    }

    public void setIdentity(String identity) {
        value.setCheckSum(identity);
    }

    /**
     * When getText() equals the logged-in uin, the localized self name replaces the entry's
     * nickname.
     */
    public String getHint() {
        String text = getText();
        if (text != null && text.equals(AccountManager.getInstance().getLoginUin())) {
            return holder.listItem.getContext().getString(ResourceIds.StringIds.leaderboard_self_name);
        } else {
            return value.getNickName();
        }
    }

    public String getText() {
        return value.getUin();
    }

    /**
     * Non-blank display text wins, trimmed. Otherwise, a score that is null or trims to "0" gives
     * the no-score line, with the self or other subject depending on whether the uin is the
     * logged-in one. Any other score fills the score format untrimmed, so " 150" gives the format
     * with " 150".
     */
    public CharSequence getDescription() {
        String rawString = value.getDisplayText();
        if (rawString == null) {
            rawString = "";
        }
        rawString = rawString.trim();
        if ("".equals(rawString)) {
            String score = value.getScore();
            if (score == null || score.trim().equals("0")) {
                String text = getText();
                if (text != null && text.equals(AccountManager.getInstance().getLoginUin())) {
                    rawString = holder.listItem.getContext().getString(ResourceIds.StringIds.leaderboard_no_score_format, new Object[]{ holder.listItem.getContext().getString(ResourceIds.StringIds.leaderboard_self_subject) });
                } else {
                    rawString = holder.listItem.getContext().getString(ResourceIds.StringIds.leaderboard_no_score_format, new Object[]{ holder.listItem.getContext().getString(ResourceIds.StringIds.leaderboard_other_subject) });
                }
            } else {
                rawString = holder.listItem.getContext().getString(ResourceIds.StringIds.leaderboard_score_format, score);
            }
        }
        return rawString;
    }

}
