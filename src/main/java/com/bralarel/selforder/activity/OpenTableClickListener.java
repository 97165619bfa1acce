/*
 * Handles the open-table button. It reads the current table id from app config and asks the server
 * through isTableBilled whether that table already has a bill. It opens the opening dialog only
 * for a table without one. A failed query shows a network error, and a table that already has a
 * bill gets no dialog. The KaiTaiDialog is created on the first click and reused after that.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.kaitai.KaiTaiDialog;

import org.json.JSONArray;
import org.json.JSONObject;

final class OpenTableClickListener
        extends OnClickListenerEx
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
        // Three outcomes: true when a returned bill has this TblID, false when the reply code is 1
        // but no bill matches, and null for no reply, an unsuccessful reply, any other code or an
        // exception.
        Boolean result = null;
        try
        {
            JSONObjectEx query = activity.prefs.getJsonObject("CXWJZD");
            query.put("TblID", tblId);

            WSResponse oprResult = activity.prefs.sendMsg(query);
            if (oprResult != null && oprResult.isSuccess())
            {
                BaseResponse json = oprResult.getBaseResponse();
                if (json.getCode() == 1)
                {
                    // 查询成功，但是桌台可能未开台
                    result = false;
                    JSONArray billArray = json.getJSONArray("Bills");
                    // An empty Bills array leaves the result false.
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
            LogUtils.e(StackTraceToString.getExceptionTrace(e));
        }
        return result;
    }

    @Override
    public final void onClickEx(View view)
    {
        if (dialog == null)
        {
            dialog = new KaiTaiDialog(activity);
            dialog.setMainActivity(activity);
        }
        // Falls back to a default table id when none is configured.
        String tblId = activity.prefs.getAppCfgPara("CUR_TBL_ID", "101");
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
                dialog.setTitleText("搭台");                
            } else {
                dialog.setTitleText("开台");   
            }
            dialog.show();
        }
    }
}
