/*
 * Submits the current order from the bill dialog and, on success, opens checkout. With no dishes
 * it shows a reminder. Otherwise it sends the bill through db.SongDanWithResMsg and shows the
 * returned Detail text when Code is not 1. On success it removes the order timestamps and opens
 * CheckoutDialog with the returned BillID and JSON, and any exception ends in a generic alert.
 */
package com.bralarel.selforder.bill2;

import android.view.View;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.JsonUtils;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.activity.CheckoutDialog;
import com.bralarel.selforder.dialog.TimedDialog;
import com.bralarel.selforder.theme.UiScale;

import java.util.List;

import org.json.JSONObject;

public final class SubmitOrderListener extends OnClickListenerEx {

    final BillDialog dialog;
    public SubmitOrderListener(BillDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClickEx(View view)
    {
        List cpList = dialog.queryCurrentDishes();
        // A null list and an empty list both count as nothing ordered. Auto-dismiss is off, so the
        // reminder stays until the user closes it.
        if (cpList == null || cpList.isEmpty())
        {
            final TimedDialog theDlg = new TimedDialog(dialog.getContext(), 2.5D);
            theDlg.useAlertColor();
            theDlg.setAutoDismiss(false);
            theDlg.setTextSize(UiScale.uiSize3 + 10);
            theDlg.setMessage("请您先点菜，再提交订单，谢谢！");
            theDlg.show();
        } else {
            try {
                // The table ID is read with an empty default and passed along with the config key
                // names.
                String tableId = dialog.getString("CUR_TBL_ID", "");
                JSONObject jsonData = dialog.db.SongDanWithResMsg("CUR_TBL_ID", "CUR_BILL_NAME", "CUR_BILL_NAME", tableId);
                // The org.json getInt and getString calls throw JSONException if Code or Detail is
                // missing, and the catch below turns that into the generic alert.
                if (jsonData.getInt("Code") != 1)
                {
                    String errMsg = jsonData.getString("Detail");
                    TimedDialog theDlg = new TimedDialog(dialog.getContext());
                    theDlg.useAlertColor();
                    theDlg.setAutoDismiss(false);
                    theDlg.setMessage(errMsg);
                    theDlg.show();
                } else {
                    // 下单成功  清空所有已经点的菜品
                    dialog.db.rmvDCTimestamp("CUR_BILL_NAME");
                    String billId = JsonUtils.getStringOrDefault(jsonData, "BillID", "");
                    // An empty BillID only shows a message, with the empty ID inside the brackets,
                    // and no checkout opens.
                    if (billId == null || billId.equals("")){
                        dialog.showMessage(String.format("【%s】未开单", billId));
                    } else {
                        // 结账对话框
                        final CheckoutDialog checkoutDialog = new CheckoutDialog(dialog.getContext());
                        // The checkout dialog gets the main activity as data host and this bill
                        // dialog as order session. It is shown before the bill is linked and
                        // filled.
                        checkoutDialog.setDataHost(dialog.getMainActivity());
                        checkoutDialog.setOrderSession(dialog);
                        checkoutDialog.show();
                        checkoutDialog.linkBill(billId);
                        checkoutDialog.showBill(jsonData);
                    }
                }
            }
            catch(Exception e)
            {
                // This catch covers the send, the JSON reads and the checkout setup alike, so the
                // alert asks the user to confirm with staff whether the order went through.
                LogUtils.e(StackTraceToString.getExceptionTrace(e));
                TimedDialog theDlg = new TimedDialog(dialog.getContext());
                theDlg.useAlertColor();
                theDlg.setAutoDismiss(false);
                theDlg.setMessage("订单提交异常，请联系服务员确认是否已下单！");
                theDlg.show();
            }
        }
    }
}
