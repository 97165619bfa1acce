/*
 * Handles KaiTaiDialog's confirm button. It checks the dialog's three inputs and stops at the
 * first invalid one by showing a prompt and focusing that field. Otherwise it sends one request,
 * then either shows the server's error or closes the dialog and opens the returned bill. It reads
 * all its state from the dialog's package-visible fields.
 */
package com.bralarel.selforder.kaitai;

import android.view.View;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class ConfirmClickListener extends OnClickListenerEx
{
  final KaiTaiDialog dialog;

  private ConfirmClickListener(KaiTaiDialog dialog)
  {
    this.dialog = dialog;
  }

  ConfirmClickListener(KaiTaiDialog dialog, byte ignored)
  {
    this(dialog);
  }

  @Override
  public final void onClickEx(View view)
  {
    if (KaiTaiDialog.isBlank(this.dialog.accountInput))
    {
      this.dialog.showMessage("请您输入账号，谢谢！");
      this.dialog.accountInput.requestFocus();
      return;
    }
    String str1 = this.dialog.accountInput.getText().toString();
    if (KaiTaiDialog.isBlank(this.dialog.passwordInput))
    {
      this.dialog.showMessage("请您输入密码，谢谢！");
      this.dialog.passwordInput.requestFocus();
      return;
    }
    String str2 = this.dialog.passwordInput.getText().toString();
    Integer peopleCount;
    try
    {
      // Empty or non-numeric text throws and is caught here. Any text that Integer.valueOf accepts
      // passes, so the keypad's "00" gives 0.
      peopleCount = Integer.valueOf(this.dialog.peopleInput.getText().toString());
    }
    catch (Exception e)
    {
      this.dialog.showMessage("请您输入正确的数量，谢谢！");
      this.dialog.peopleInput.selectAll();
      this.dialog.peopleInput.requestFocus();
      return;
    }
    JSONObjectEx request;
    if (this.dialog.dtMode.booleanValue())
      request = this.dialog.createRequest("DT");
    else
      request = this.dialog.createRequest("KT");
    request.put("TblID", this.dialog.tableId);
    request.put("FoodCardId", "");
    request.put("PeopleNum", peopleCount);
    // With the auto setting on, the fixed credentials that onStart fills in are never sent, and
    // the flag Auto replaces them.
    if (!this.dialog.getBooleanSetting("AutoKaiTaiInWireless", Boolean.valueOf(false)))
    {
      request.put("Pwd", str2);
      request.put("UsrID", str1);
    }
    else
    {
      request.put("Auto", true);
    }
    WSResponse response = this.dialog.sendRequest(request);
    // sendRequest returns the reply directly, so this handler waits for it. A null or failed reply
    // leaves the dialog open.
    if ((response != null) && (response.isSuccess()))
    {
      BaseResponse result = response.getBaseResponse();
      // Code 1 means success: the dialog closes first, then the main activity opens the bill named
      // by the reply's BillID.
      if (result.getCode() != 1)
      {
        this.dialog.showMessage(result.getDetail());
      }
      else
      {
        this.dialog.dismiss();
        this.dialog.mainActivity.showBillViwe(result.getString("BillID"));
      }
    }
    else
    {
      this.dialog.showMessage("网络连接失败!");
    }
  }
}
