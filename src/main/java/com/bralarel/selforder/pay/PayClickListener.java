package com.bralarel.selforder.pay;

import android.view.View;

import com.bralarel.lib.common.JsonUtils;
import com.bralarel.lib.common.TextKeyResource;
import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.guiUtil.OnClickListenerEx;

/**
 * Settles the bill with one payment method after a confirmation.
 */
final class PayClickListener extends OnClickListenerEx
{
  final PayTypeDialog dialog;
  private String payId;

  public PayClickListener(PayTypeDialog paramPayTypeDialog, PayType paramPayType)
  {
    this.dialog = paramPayTypeDialog;
    // There are only two fixed WHERE clauses, and any type other than WXZF selects ZFB. Only
    // column 0, the id, is read.
    String localString = new StringBuilder().append("").append("SELECT ZhiFuFangShiID\n").toString() + "FROM ZhiFuFangShi\n";
    CursorEx localDbRecord = paramPayTypeDialog.queryRow(paramPayType == PayType.WXZF ? localString + "WHERE Type = 'WXZF'\n" : localString + "WHERE Type = 'ZFB'\n");
    if (localDbRecord != null)
      this.payId = localDbRecord.getString(0);
  }

  @Override
  public final void onClickEx(View paramView)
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
    String localBillId = this.dialog.activity.getBillId();
    if ((localBillId == null) || 
      (localBillId.equals("")))
    {
      this.dialog.showMessage("未开台");
      return;
    }
    JSONObjectEx localRequestData = this.dialog.createRequest("JZ");
    localRequestData.put("BillID", localBillId);
    localRequestData.put("ZfffID", this.payId);
    localRequestData.put("isNeedPrint", Boolean.valueOf(true));
    localRequestData.put("Auto", Boolean.valueOf(true));
    WSResponse localResponse = this.dialog.sendRequest(localRequestData);
    if ((localResponse == null) || (!localResponse.isSuccess()))
    {
      this.dialog.showMessage(TextKeyResource.keyToDefVal.get("netError"));
      return;
    }
    BaseResponse localResultData = localResponse.getBaseResponse();
    // A reply that arrives but has a code other than 1 shows the server's own message and leaves
    // both dialogs open.
    if (localResultData.getCode() != 1)
    {
      this.dialog.showMessage(localResultData.getDetail());
      return;
    }
    this.dialog.dismiss();
    // If BillClosed is missing, it counts as closed and the owning dialog is dismissed.
    if (JsonUtils.getBooleanOrDefault(localResultData, "BillClosed", true))
      this.dialog.activity.dismiss();
    else
      this.dialog.activity.refresh();
  }
}
