package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.common.TextKeyResource;
import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.guiUtil.OnClickListenerEx;

/**
 * Click handler for one payment button. The constructor looks up the ZhiFuFangShiID whose Type
 * equals the enum name. A click on OTHER sends a GD request for the current bill, prints the reply
 * and finishes with a front-desk message. Other types settle through CheckoutDialog with the found
 * id, or ask for the method to be added when none was found.
 */
final class PaymentMethodListener extends OnClickListenerEx {
  private PaymentType type;
  private String methodId;
  final CheckoutDialog activity;

  public PaymentMethodListener(CheckoutDialog activity, PaymentType type) {
    this.activity = activity;
    this.type = type;

    String sql = "";
    sql += "SELECT ZhiFuFangShiID\n";
    sql += "FROM ZhiFuFangShi\n";
    // The enum's name is used as the type text, for example WXZF.
    sql += String.format("WHERE Type = '%s'\n", type);
    CursorEx record = activity.queryRow(sql);
    if (record != null)
      methodId = record.getString(0);
  }

  @Override
  public final void onClickEx(View view) {
    if (this.type == PaymentType.OTHER) {
      String billId = activity.queryString("", this.activity.curBillKey);

      // An empty or missing bill id reports that the bill is not open and unlinks it.
      if (billId == null || billId.equals("")) {
        this.activity.showMessage(String.format("【%s】未开单", this.activity.curBillKey));
        this.activity.unlinkBill();
      } else {
        JSONObjectEx request = this.activity.createRequest("GD");
        request.put("BillID", billId);

        WSResponse response = this.activity.sendRequest(request);
        if ((response != null) && (response.isSuccess())) {
          BaseResponse result = response.getBaseResponse();

          // Code 1 means success; any other code shows the server's detail text.
          if (result.getCode() != 1) {
            this.activity.showMessage(result.getDetail());
          } else {
            this.activity.db.print(result);
            CheckoutDialog.finishWithMessage(this.activity, "请您移步到前台付款！");
          }
        }
        else
        {
          // A null or unsuccessful response shows the default netError text.
          this.activity.showMessage(TextKeyResource.keyToDefVal.get("netError"));
        }
      }

    }
    else if (CheckoutDialog.isNullOrBlank(this.methodId))
    {
      this.activity.showMessage("请您在后台添加相关的支付方式");
    }
    else {
      CheckoutDialog.settleWith(this.activity, this.methodId, this.type.toString());
    }
  }
}
