package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.common.RequestParams;
import com.bralarel.lib.net.ResultRecord;
import com.bralarel.lib.net.ServerResponse;
import com.bralarel.lib.util.DbManager;
import com.bralarel.lib.widget.ClickListener;

import java.text.NumberFormat;

final class CheckoutClickListener extends ClickListener {

	final OrderBillDialog orderPage;

	private CheckoutClickListener(OrderBillDialog page) {
		this.orderPage = page;
	}

	CheckoutClickListener(OrderBillDialog page,
                          byte byte0) {
		this(page);
	}

	@Override
	public final void handleClick(View view) {
		// Ignored while clicks are locked, and does nothing unless the user confirms.
		if (OrderBillDialog.isClickLocked())
			return;
		boolean option = orderPage.verifyCode("您确定要埋单吗？");
		if (!option)
			return;
		String tableNo = orderPage.getString("CUR_TBL_ID","101");
		RequestParams msg = orderPage.createRequest("HJFW");
		msg.put("TblID", tableNo);
		msg.put("BillID", orderPage.billId);
		msg.put("Msg", String.format("【%s】请求埋单!", tableNo));
		// The checkout request must succeed with code 1 before the total is fetched. Failures are
		// shown to the user.
		ServerResponse data = orderPage.sendRequest(msg);
		if(data == null || !data.isSuccess()) {
			orderPage.showMessage("网络连接失败!");
			return;
		}
		ResultRecord record = data.getRecord();
		if (record.getCode() != 1) {
			orderPage.showMessageWithLargeFont(record.getMessage());
			return;
		}

		// Second request fetches the bill total. Any failure here returns without a message,
		// because the checkout request has already succeeded.
		RequestParams getSum = orderPage.createRequest("ZDCX");
		getSum.put("BillID", orderPage.billId);
		ServerResponse response2 = orderPage.sendRequest(getSum);
		ServerResponse data2 = response2;
		if(data2 == null || !data2.isSuccess()) {
			return;
		}
		ResultRecord record2 = data2.getRecord();
		if (record2.getCode() != 1) {
			return;
		}
		double sum = record2.getDouble("SumOfComsume");

		String text = orderPage.getCachedString("ZiZhuDianCanJieZhangTiShiYu","");
		if(!DbManager.isEmpty(text))
		{
			text = text.replace("\\n","\n");
			// The configured text is formatted only when it contains "%s", with the
			// currency-formatted total put in its place.
			if (text.contains("%s")) {
				text = String.format(text, NumberFormat.getCurrencyInstance().format(sum));
			}
		}
		else {
			text = String.format("呼叫成功，请您准备%s元\n拿食品卡到收银台埋单，谢谢！",NumberFormat.getCurrencyInstance().format(sum));
		}

		orderPage.showMessageWithLargeFont(text);
	}
}
