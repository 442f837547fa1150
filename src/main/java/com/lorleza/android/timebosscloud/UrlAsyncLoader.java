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

        // Without a bundle both fields stay null.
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
        int i = getId();

        String loginRes = "";
        if (!Util.isEmpty(guid))
        {
            if (i == 10)
            {
                loginRes = ConfigManager.getInstance().downloadPcData(guid);
            }
            if (i == 11)
            {
                loginRes = ConfigManager.getInstance().uploadCloudData(guid);
            }
            if (i == 12)
            {
                loginRes = ConfigManager.getInstance().downloadScreenshot(guid);
            }
            if (i == 14)
            {
                loginRes = ConfigManager.getInstance().downloadLogData(guid);
            }
        }

        if (!Util.isEmpty(testCloud))
        {
            if (i == 13)
            {
                loginRes = ConfigManager.getInstance().sendRequest(testCloud);
            }
        }
        // An unknown code or empty input returns "".
        return loginRes;
    }
}
