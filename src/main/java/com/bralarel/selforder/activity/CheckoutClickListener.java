/*
 * Handles the checkout button. After the guard and a confirmation, it sends an "HJFW" request with
 * the table, billId and a message. Only on success code 1 does it send a "ZDCX" query for the same
 * bill, read SumOfComsume and show the amount to prepare. The order matters: the amount is fetched
 * only after the checkout call has been accepted.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;

import java.text.NumberFormat;

final class CheckoutClickListener extends OnClickListenerEx {

	final OrderBillDialog orderPage;

	private CheckoutClickListener(OrderBillDialog page) {
		this.orderPage = page;
	}

	CheckoutClickListener(OrderBillDialog page,
                          byte byte0) {
		this(page);
	}

	@Override
	public final void onClickEx(View view) {
		if (OrderBillDialog.defaultFlag())
			return;
		// Declining stops before any request is sent.
		boolean option = orderPage.confirm("您确定要埋单吗？");
		if (!option)
			return;
		String tableNo = orderPage.getString("CUR_TBL_ID","101");
		JSONObjectEx msg = orderPage.createRequest("HJFW");
		msg.put("TblID", tableNo);
		msg.put("BillID", orderPage.billId);
		msg.put("Msg", String.format("【%s】请求埋单!", tableNo));
		WSResponse data = orderPage.sendRequest(msg);
		if(data == null || !data.isSuccess()) {
			orderPage.showMessage("网络连接失败!");
			return;
		}
		BaseResponse record = data.getBaseResponse();
		if (record.getCode() != 1) {
			OrderBillDialog.showMessage(orderPage, record.getDetail());
			return;
		}

		JSONObjectEx getSum = orderPage.createRequest("ZDCX");
		getSum.put("BillID", orderPage.billId);
		WSResponse response2 = orderPage.sendRequest(getSum);
		// The checkout call has already gone through at this point, so a failed total lookup ends
		// silently with no message.
		if(response2 == null || !response2.isSuccess()) {
			return;
		}
		BaseResponse record2 = response2.getBaseResponse();
		if (record2.getCode() != 1) {
			return;
		}
		double sum = record2.getDouble("SumOfComsume");

		String text = orderPage.getCachedString("ZiZhuDianCanJieZhangTiShiYu","");
		// A custom ZiZhuDianCanJieZhangTiShiYu text turns backslash-n pairs into line breaks and
		// replaces every "%s" with the currency-formatted sum. It uses replace rather than format,
		// so other percent signs stay as they are.
		if(!SpringEx.isNull(text))
		{
			text = text.replace("\\n","\n");
			if (text.contains("%s")) {
				text = text.replace("%s", NumberFormat.getCurrencyInstance().format(sum));
			}
		}
		else {
			text = String.format("呼叫成功，请您准备%s元\n拿食品卡到收银台埋单，谢谢！",NumberFormat.getCurrencyInstance().format(sum));
		}

		OrderBillDialog.showMessage(orderPage, text);
	}
}
