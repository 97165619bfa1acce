/*
 * Downloads a data archive from the configured server, unpacks it into the application root and
 * refreshes the main screen. onPreExecute shows a progress dialog whose handler receives status
 * messages. doInBackground runs download and then unzip, stops at the first failure and returns
 * that message or a success text. onPostExecute sends the text to the handler, shows it in a
 * message dialog, flags changed data in MemoryCache, rebuilds the ad pager and clears the
 * activity's upgrading flag. The mode decides what is cleaned up after unpacking.
 */
package com.bralarel.selforder.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.storage.FileUtils;
import com.bralarel.lib.storage.StoragePath;
import com.bralarel.lib.storage.ZipUtils;
import com.bralarel.lib.net.HttpDownloader;
import com.bralarel.selforder.common.CurrApplication;
import com.bralarel.selforder.dialog.ProgressDialog;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DataDownloadTask
        extends AsyncTask
{
    final MainActivity activity;
    final String path;
    /**
     * Assigned in onPreExecute; download and unzip both send through it.
     */
    Handler handler;
    final Integer mode;
    /**
     * Archive that unzip extracts and deletes; download checks for the same file name in the
     * download folder.
     */
    String zipPath = CurrApplication.getDownloadPath() + "/lemontree_data.zip";

    DataDownloadTask(MainActivity mainActivity, String path, Integer mode)
    {
        this.activity = mainActivity;
        this.path = path;
        this.mode = mode;
    }

    // 返回 null 表示成功，否则为错误信息
    private String download()
    {
        String result = null;
        try
        {
            String ip = activity.prefs.getAppCfgPara("SQL_KEY_SERVERIP", "192.168.1.10");
            // Matches a dotted IPv4 address with each part from 0 to 255; matches() needs the
            // whole string, so a value with a port or a host name is used unchanged.
            Pattern p = Pattern.compile("(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])");
            Matcher m = p.matcher(ip);
            boolean isIP = m.matches();
            // 纯IP地址时附加默认端口
            if (isIP) {
                // Only a bare address gets the default port appended; a host:port value is left as
                // configured.
                ip = String.format("%s:%s", ip, 8888);
            }
            String url = String.format("http://%s/%s", ip, path);
            HttpDownloader.download(activity, url, "lemontree_data.zip", handler);

            File dplFile = new File(String.format("%s/lemontree_data.zip", CurrApplication.getDownloadPath()));
            // A missing archive counts as a failure even when the downloader threw nothing.
            if (!dplFile.exists())
            {
                result = "下载文件失败！";        
            }
        } catch (Exception e)
        {
            LogUtils.e(StackTraceToString.getExceptionTrace(e));
            result = "下载文件失败！";
        }
        return result;
    }

    // 返回 null 表示成功，否则为错误信息
    private String unzip()
    {
        String result = null;
        try
        {   
            // 通知信息框
            Message msg = new Message();
            // Shows the unzip status text in the progress dialog through its handler.
            msg.what = 97;
            msg.obj  = "正在解压文件，请您稍候！";
            handler.sendMessage(msg);

            // 排除文件列表
            List<String> exclude = new LinkedList<>();
            // The configured database file and the database path are excluded from extraction and
            // from the cleanup after it.
            exclude.add(CurrApplication.getRootPath() +
                        "/" + activity.prefs.getDbName());
            exclude.add(StoragePath.getDbPath());

            // 解压文件
            ZipUtils.unzip(zipPath, CurrApplication.getRootPath(), exclude);
            FileUtils.delete(zipPath);
            // Any nonzero mode passes the root and the exclude list to FileUtils.deleteFiles; mode
            // 0 removes duplicate files in foods instead. A null mode throws while unboxing and is
            // reported as an unzip failure.
            if(this.mode != 0){
                FileUtils.deleteFiles(CurrApplication.getRootPath(), exclude);
            }
            else { // mode == 0
                // 遍历并对文件去重
                String foodsPath =
                        String.format("%s/foods", CurrApplication.getRootPath());

                File foodsDir = new File(foodsPath);
                Map<String, List<String>> duplicates =
                        new HashMap<>();

                for (File file : foodsDir.listFiles())
                {
                    if (file.isFile())
                    {
                        String fileName = file.getName();
                        int pos = fileName.lastIndexOf(".");
                        if (pos != -1)
                        {
                            // Groups files by name without extension, e.g. 12.jpg and 12.png both
                            // go under "12".
                            String pureName = fileName.substring(0, pos);
                            List<String> pureDup = duplicates.get(pureName);
                            if (pureDup == null)
                            {
                                pureDup = new Vector<>();
                                duplicates.put(pureName, pureDup);
                            }

                            pureDup.add(file.getAbsolutePath());
                        }
                    }
                }

                // 执行去重操作
                for (String key : duplicates.keySet())
                {
                    List<String> duplications = duplicates.get(key);
                    if (duplications.size() > 1)
                    {
                        // The first path in each group is kept and the rest are deleted; which one
                        // is first follows listFiles order.
                        for (String filePath : duplications.subList(1, duplications.size()))
                        {
                            // 排除
                            if (!exclude.contains(filePath))
                            {
                                File delFile = new File(filePath);
                                delFile.delete();
                            }
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            LogUtils.e(StackTraceToString.getExceptionTrace(e));
            result = "解压文件失败！";
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Unzip runs only after a successful download, and the first error message becomes the
        // result.
        String result = download();
        if (result == null)
        {
            result = unzip();
            if (result == null)
            {
                result = "下载成功！";
            }
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        String opResult = (String)result;

        Message msg = new Message();
        msg.obj  = opResult;
        msg.what = 100;
        handler.sendMessage(msg);

        // This runs on success and on failure, so the ad pager is rebuilt and the upgrading flag
        // cleared either way.
        activity.showMessageDlg(opResult);
        MemoryCache.getInstance().put("PAD_DATA_CHANGE", Boolean.valueOf(true));
        // A new adapter rereads the ad images that the archive may have replaced.
        activity.adPager.setAdapter(new AdPagerAdapter(activity));
        activity.clearAdStopCache();
        MainActivity.setUpgrading(activity, false);
    }

    @Override
    protected final void onPreExecute()
    {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        handler = progressDialog.getHandler();
        progressDialog.show();
    }
}
