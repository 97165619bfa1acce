/*
 * Handles a tap on one payment-type button. At construction it looks up the matching
 * payment-method ID once. On click it checks that ID, asks for confirmation, checks that a bill is
 * open, then sends a "JZ" request to settle the bill. Network or server failures are shown as
 * messages and leave the dialog open. Success closes the pay-type dialog and then either closes or
 * refreshes the owning bill dialog.
 */
package com.bralarel.selforder.pay;

import android.view.View;

import com.bralarel.lib.common.JsonUtils;
import com.bralarel.lib.common.TextKeyResource;
import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class PayClickListener extends OnClickListenerEx
{
  final PayTypeDialog dialog;
  private String payId;

  public PayClickListener(PayTypeDialog dialog, PayType payType)
  {
    this.dialog = dialog;
    // Both types share this query text and differ only in the WHERE clause; WXZF selects Type
    // 'WXZF' and any other value, including ZFB, selects 'ZFB'.
    String sql = new StringBuilder().append("").append("SELECT ZhiFuFangShiID\n").toString() + "FROM ZhiFuFangShi\n";
    CursorEx row = dialog.queryRow(payType == PayType.WXZF ? sql + "WHERE Type = 'WXZF'\n" : sql + "WHERE Type = 'ZFB'\n");
    // With no matching row payId stays null, and onClickEx reports that instead of sending a
    // request.
    if (row != null)
      this.payId = row.getString(0);
  }

  @Override
  public final void onClickEx(View view)
  {
    // This runs before confirm, so the user is not asked to confirm when no matching payment
    // row exists.
    if (PayTypeDialog.isNullOrBlank(this.payId))
    {
      this.dialog.showMessage("请您在后台添加相关的支付方式");
      return;
    }
    if (!this.dialog.confirm("您确定要结账吗？"))
      return;
    String billId = this.dialog.activity.getBillId();
    if ((billId == null) || 
      (billId.equals("")))
    {
      this.dialog.showMessage("未开台");
      return;
    }
    JSONObjectEx request = this.dialog.createRequest("JZ");
    request.put("BillID", billId);
    request.put("ZfffID", this.payId);
    request.put("isNeedPrint", Boolean.valueOf(true));
    request.put("Auto", Boolean.valueOf(true));
    WSResponse response = this.dialog.sendRequest(request);
    if ((response == null) || (!response.isSuccess()))
    {
      this.dialog.showMessage(TextKeyResource.keyToDefVal.get("netError"));
      return;
    }
    BaseResponse result = response.getBaseResponse();
    if (result.getCode() != 1)
    {
      this.dialog.showMessage(result.getDetail());
      return;
    }
    this.dialog.dismiss();
    // When the reply has no BillClosed value the default true applies, so the bill dialog is
    // closed; only an explicit false keeps it open and refreshes it.
    if (JsonUtils.getBooleanOrDefault(result, "BillClosed", true))
      this.dialog.activity.dismiss();
    else
      this.dialog.activity.refresh();
  }
}
