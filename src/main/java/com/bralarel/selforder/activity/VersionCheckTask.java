/*
 * Asks the server whether the local base-data version is current and passes a version the server
 * reports to the activity's upgData. onPreExecute claims the activity's upgrading flag, or skips
 * the check when the flag is already set. doInBackground sends the local version unless the debug
 * setting is on. onPostExecute starts upgData or releases the flag this task claimed.
 */
package com.bralarel.selforder.activity;

import android.os.AsyncTask;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;

final class VersionCheckTask
        extends AsyncTask
{
    final MainActivity activity;
    /**
     * Set in onPreExecute before doInBackground reads it; true only when this task set the
     * upgrading flag itself.
     */
    private Boolean needsCheck = null;
    private String serverVersion = null;
    private Integer upgradeAll = null;

    VersionCheckTask(MainActivity mainActivity)
    {
        activity = mainActivity;
    }

    // 加载本地数据库版本号
    private String queryLocalVersion()
    {
        // Reads the BaseDataVer row of QuanJuCanShu; returns an empty string when the query
        // returns null or throws.
        String sql = "SELECT DateVal" + "\n" +
                           "FROM QuanJuCanShu" + "\n" +
                           "WHERE Name = 'BaseDataVer'"   + "\n";

        try
        {
            CursorEx dbr = activity.prefs.executeSqlRetObj(sql);
            if (dbr != null)
            {
                return dbr.getString(0);
            }
        } catch (Exception e)
        {
            LogUtils.e(StackTraceToString.getExceptionTrace(e));
        }
        return "";
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        if (needsCheck)
        {
            // 需要检查版本
            if (!Boolean.valueOf(activity.prefs.getAppCfgPara("SQL_KEY_DEBUG", "true")))
            {
                // The debug setting defaults to "true", so the server is asked only when the
                // setting is something other than a case-insensitive "true".
                JSONObjectEx request = activity.prefs.getJsonObject("CXJCSJZXBB");
                request.put("CurVer", queryLocalVersion());

                WSResponse response = activity.prefs.sendMsg(request);
                if (response != null && response.isSuccess())
                {
                    BaseResponse json = response.getBaseResponse();
                    // Any nonzero code is read as carrying a server version and its UpgAll value.
                    if (json.getCode() != 0)
                    {
                        serverVersion = json.getString("Ver");
                        upgradeAll = json.getInt("UpgAll");
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // With no server version, the flag is released only if this task set it, so a skipped
        // check leaves another run's flag alone.
        if (serverVersion == null)
        {
            if (needsCheck)
            {
                MainActivity.setUpgrading(activity, false);
            }
        } else {
            // The upgrading flag is not cleared on this path.
            activity.upgData(serverVersion, upgradeAll);
        }
    }

    @Override
    protected final void onPreExecute()
    {
        if (activity.isUpgrading())
        {
            needsCheck = false;
        } else {
            MainActivity.setUpgrading(activity, true);
            needsCheck = true;
        }
    }
}
