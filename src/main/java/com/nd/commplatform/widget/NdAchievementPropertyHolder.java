/*
 * Property row for achievements: it supplies the achievement icon and label that
 * NdAppPropertyHolder.setActive draws, and on click opens the achievement list for the current app
 * id under the holder's title.
 */
package com.nd.commplatform.widget;

import com.nd.commplatform.request.AccountManager;
import com.nd.commplatform.request.AchievementListContent;
import com.nd.commplatform.request.ResourceIds;

public class NdAchievementPropertyHolder extends NdAppPropertyHolder {
    @Override
    protected int getIconResId() {
        return ResourceIds.DrawableIds.achievementIcon;
    }

    @Override
    protected int getTextResId() {
        return ResourceIds.StringIds.achievementLabel;
    }

    @Override
    protected void onItemClicked() {
        // With no title set, clicks do nothing.
        if (this.title != null) {
            AchievementListContent.openAchievementList(this.title, AccountManager.getInstance().getAppId());
        }
    }
}
