/*
 * Cash-pay button: submits the current bill's order, and PayRequestHandler sends a follow-up
 * request for that bill.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;

import org.json.JSONArray;

final class CashPayClickListener extends OnClickListenerEx
{
	final PayDialog owner;
	
	private CashPayClickListener(PayDialog dialog)
	{
		this.owner = dialog;
	}
	
	CashPayClickListener(PayDialog dialog, byte unused)
	{
		this(dialog);
	}
	
	@Override
	public final void onClickEx(View v)
	{
		String billId = this.owner.getString("CUR_BILL_NAME", "");
		if (billId == null || billId.equals(""))
		{
			this.owner.showMessage("未开台");
			return;
		}
		
		// Card input is detached before dismissing so it no longer reaches this dialog.
		this.owner.service.getMainActivity().setCurrentHandler((StringCallback)null);
		this.owner.dismiss();
		
		JSONObjectEx orderRequest = this.owner.buildOrder(billId);
		// When buildOrder yields null, an empty item array is sent so the bill is still submitted.
		if (orderRequest == null)
			orderRequest = this.owner.buildOrderRequest(billId, new JSONArray());
		
		this.owner.service.submitRequest(orderRequest, new PayRequestHandler(this, billId));
	}
}
