/*
 * Receives the result of the cash-pay order submission; on message code 1 it sends an HJFW request
 * for the same table and bill, carrying a text that names the table.
 */
package com.bralarel.selforder.activity;

import android.os.Handler;
import android.os.Message;

import com.bralarel.lib.common.JSONObjectEx;

final class PayRequestHandler extends Handler
{
	final String billId;
	final CashPayClickListener parent;
	
	PayRequestHandler(CashPayClickListener listener, String billId)
	{
		this.parent = listener;
		this.billId = billId;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		if (msg.what == 1)
		{
			// The table ID falls back to 101, as in the other readers of CUR_TBL_ID.
			String tableId = this.parent.owner.getString("CUR_TBL_ID", "101");
			JSONObjectEx request = parent.owner.service.createRequest("HJFW");
			request.put("TblID", tableId);
			request.put("BillID", billId);
			request.put("Msg", String.format("【%s】请求埋单!", tableId));
			this.parent.owner.service.sendRequest(request);
		}
	}
}
