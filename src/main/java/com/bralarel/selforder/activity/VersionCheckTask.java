package com.bralarel.selforder.activity;

import android.os.AsyncTask;

import com.bralarel.lib.common.ErrorReporter;
import com.bralarel.lib.common.ExceptionFormatter;
import com.bralarel.lib.common.RequestParams;
import com.bralarel.lib.db.DbRecord;
import com.bralarel.lib.net.JsonResult;
import com.bralarel.lib.net.Response;

final class VersionCheckTask
        extends AsyncTask
{
    final MainActivity activity;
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
        String sql = "SELECT DateVal" + "\n" +
                           "FROM QuanJuCanShu" + "\n" +
                           "WHERE Name = 'BaseDataVer'"   + "\n";

        try
        {
            DbRecord dbr = activity.prefs.query(sql);
            if (dbr != null)
            {
                return dbr.getString(0);
            }
        } catch (Exception e)
        {
            ErrorReporter.report(ExceptionFormatter.format(e));
        }
        return "";
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        if (needsCheck)
        {
            // 需要检查版本
            if (!Boolean.valueOf(activity.prefs.getConfig("SQL_KEY_DEBUG", "true")))
            {
                RequestParams request = activity.prefs.createRequest("CXJCSJZXBB");
                request.put("CurVer", queryLocalVersion());

                Response response = activity.prefs.sendRequest(request);
                if (response != null && response.isSuccess())
                {
                    JsonResult json = response.getResult();
                    if (json.getStatus() != 0)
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
        if (serverVersion == null)
        {
            if (needsCheck)
            {
                activity.setReflashFlag(false);
            }
        } else {
            activity.startBackgroundTask(serverVersion, upgradeAll);
        }
    }

    @Override
    protected final void onPreExecute()
    {
        if (activity.getReflashFlag())
        {
            needsCheck = false;
        } else {
            activity.setReflashFlag(true);
            needsCheck = true;
        }
    }
}
