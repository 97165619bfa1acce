package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.common.ErrorReporter;
import com.bralarel.lib.common.ExceptionFormatter;
import com.bralarel.lib.common.RequestParams;
import com.bralarel.lib.net.JsonResult;
import com.bralarel.lib.net.Response;
import com.bralarel.lib.widget.ClickListener;
import com.bralarel.selforder.kaitai.KaiTaiDialog;

import org.json.JSONArray;
import org.json.JSONObject;

final class OpenTableClickListener
        extends ClickListener
{
    final MainActivity activity;
    private KaiTaiDialog dialog;

    OpenTableClickListener(MainActivity mainActivity)
    {
        activity = mainActivity;
    }

    // null 表示查询失败
    private Boolean isTableBilled(String tblId)
    {
        Boolean result = null;
        try
        {
            RequestParams query = activity.prefs.createRequest("CXWJZD");
            query.put("TblID", tblId);

            Response oprResult = activity.prefs.sendRequest(query);
            if (oprResult != null && oprResult.isSuccess())
            {
                JsonResult json = oprResult.getResult();
                if (json.getStatus() == 1)
                {
                    // 查询成功，但是桌台可能未开台
                    result = false;
                    JSONArray billArray = json.getJSONArray("Bills");
                    for (int i = 0; i < billArray.length(); ++i)
                    {
                        JSONObject jsBill = billArray.getJSONObject(i);
                        String billTblId = jsBill.getString("TblID");
                        if (billTblId.equals(tblId))
                        {
                            result = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            ErrorReporter.report(ExceptionFormatter.format(e));
        }
        return result;
    }

    @Override
    public final void onClick(View view)
    {
        if (dialog == null)
        {
            dialog = new KaiTaiDialog(activity);
            dialog.setMainActivity(activity);
        }
        String tblId = activity.prefs.getConfig("CUR_TBL_ID", "101");
        Boolean billState = isTableBilled(tblId);
        if (billState == null)
        {
            activity.showMessageDlg("网络连接失败！");
        } else if (!billState)
        {
            // false表示未开台
            dialog.setDtMode(billState);
            dialog.setTableId(tblId);
            if (billState)
            {
                dialog.onResult("搭台");                
            } else {
                dialog.onResult("开台");   
            }
            dialog.show();
        }
    }
}
