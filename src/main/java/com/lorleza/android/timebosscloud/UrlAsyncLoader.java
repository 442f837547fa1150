/*
 * Runs one ConfigManager network operation on a loader's background thread and returns its String
 * result. The loader id picks the operation, and its input comes from the bundle given to the
 * constructor under the GUID and TEST_CLOUD keys.
 */
package com.lorleza.android.timebosscloud;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import app.cloud.Util;

import com.lorleza.android.timebosscloud.AppData.ConfigManager;

public class UrlAsyncLoader extends AsyncTaskLoader<String>
{
    String testCloud;
    String guid;

    public UrlAsyncLoader(Context context, Bundle bundle)
    {
        super(context);

        // With no bundle, both inputs stay null.
        if (bundle != null)
        {
            guid = bundle.getString("UrlAsyncLoader_GUID");
            testCloud = bundle.getString("UrlAsyncLoader_TEST_CLOUD");
        }
    }

    @Override
    public String loadInBackground()
    {
        // Picks the operation by the int from getId(). Codes 10, 11, 12 and 14 need a non-empty guid,
        // and 13 needs a non-empty testCloud.
        int id = getId();

        // Any id other than 10 to 14, or an id whose input is empty, returns this empty string.
        String result = "";
        if (!Util.isEmpty(guid))
        {
            if (id == 10)
            {
                result = ConfigManager.getInstance().downloadPcData(guid);
            }
            if (id == 11)
            {
                result = ConfigManager.getInstance().uploadCloudData(guid);
            }
            if (id == 12)
            {
                result = ConfigManager.getInstance().downloadScreenshot(guid);
            }
            if (id == 14)
            {
                result = ConfigManager.getInstance().downloadLogData(guid);
            }
        }

        // Runs apart from the guid check; the guid branch has no case for 13, so id 13 always uses
        // testCloud.
        if (!Util.isEmpty(testCloud))
        {
            if (id == 13)
            {
                result = ConfigManager.getInstance().sendRequest(testCloud);
            }
        }
        return result;
    }
}
