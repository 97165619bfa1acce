/*
 * Handles the call-waiter button, which both places a call and cancels one. After the defaultFlag
 * guard it shows CallWaiterDialog and sends an "HJFW" request with the table and the chosen
 * option. The "call" field is the opposite of the page's current callingService state. That state
 * flips only when the server answers with code 1; on a network or server failure it is re-set to
 * its old value and a message is shown. On success, a timed dialog confirms either the call or the
 * cancellation.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.dialog.CallWaiterDialog;
import com.bralarel.selforder.dialog.TimedDialog;
import com.bralarel.selforder.theme.UiScale;

final class CallWaiterClickListener extends OnClickListenerEx {

	final OrderBillDialog orderPage;

	private CallWaiterClickListener(OrderBillDialog page) {
		this.orderPage = page;
	}

	CallWaiterClickListener(OrderBillDialog page,
                            byte byte0) {
		this(page);
	}

	@Override
	public final void onClickEx(View view) {
		if (OrderBillDialog.defaultFlag())
			return;
		CallWaiterDialog waiterDialog = new CallWaiterDialog(orderPage.getContext());
		// Only a non-zero result continues; a zero result sends nothing.
		int result = waiterDialog.showAndWait();
		if (result != 0) {
			String option = waiterDialog.getSelectedItem();
			String tableNo = orderPage.getString("CUR_TBL_ID", "101");
			JSONObjectEx msg = orderPage.createRequest("HJFW");
			msg.put("TblID", tableNo);
			msg.put("Msg", String.format("【%s】请求%s服务!", tableNo, option));
			// True while no call is active, which requests one; false cancels the active call.
			msg.put("call", !orderPage.callingService);
			WSResponse data = orderPage.sendRequest(msg);
			if(data == null || !data.isSuccess()) {
				// Failure passes the current value, so the calling state stays as it was.
				OrderBillDialog.setCallingService(orderPage, orderPage.callingService);
				orderPage.showMessage("网络连接失败!");
				return;
			}
			BaseResponse record = data.getBaseResponse();
			if (record.getCode() != 1) {
				OrderBillDialog.setCallingService(orderPage, orderPage.callingService);
				orderPage.showMessage(record.getDetail());
				return;
			}
			// The flip happens before the message is chosen, so true below means a call was just
			// placed and false means one was just cancelled.
			OrderBillDialog.setCallingService(orderPage, !orderPage.callingService);
			TimedDialog inspectMessageDialog = new TimedDialog(orderPage.getContext(), 2.2d);
			inspectMessageDialog.setAutoDismiss(false);
			inspectMessageDialog.useAlertColor();
			inspectMessageDialog.setTextSize(UiScale.uiSize3);
			if(orderPage.callingService)
			{
				String callingText = orderPage.getCachedString("ZiZhuDianCanHuJiaoTiYu", "");
				// A null or empty ZiZhuDianCanHuJiaoTiYu setting falls back to the built-in text;
				// otherwise each literal backslash-n pair becomes a real line break.
				if(SpringEx.isNull(callingText))
				{
					inspectMessageDialog.setMessage("呼叫成功\n工作人员稍后会与您联系，谢谢！");
				}
				else{
					inspectMessageDialog.setMessage(callingText.replace("\\n","\n"));
				}
			}
			else
			{
				inspectMessageDialog.setMessage("取消呼叫成功！");
			}
			inspectMessageDialog.show();
			return;
		}
	}
}
