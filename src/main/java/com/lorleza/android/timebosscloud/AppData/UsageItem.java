/*
 * Adds a display form to UsageLimit data. toString shows the real name, the localized active or
 * not-active label and the formatted minutes, plus the grant-used text and last use date for a
 * disabled item that has been used.
 */
package com.lorleza.android.timebosscloud.AppData;

import app.cloud.UsageLimit;
import app.cloud.Util;

public class UsageItem extends UsageLimit {

    public UsageItem() {
        super();
    }

    public UsageItem(final String id) {
        super(id);
    }

    @Override
    public String toString() {
        String used = "";
        if(!enabled && hasBeenUsed()) {
            used = ", "+ ConfigManager.grantWasUsed +" "+Util.formatDateTime(lastUseDate);
        }
        return getRealName() + "\t ("+
                ConfigManager.getInstance().getBwListLabel(enabled)+", "+
                ConfigManager.getInstance().formatMinutes(count)+used+
                ")";

    }
}
