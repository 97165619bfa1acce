/*
 * Click handler for one online pay button: the constructor looks up that payment method's ID, and
 * a click, after a confirm prompt and a bill check, submits the order tagged with the pay type.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;

import org.json.JSONArray;

final class PayTypeClickListener extends OnClickListenerEx
{
	final PayDialog owner;
	private PayType payType;
	private String payAccount;
	
	public PayTypeClickListener(PayDialog dialog, PayType type)
	{
		this.owner = dialog;
		
		String sql = "";
		sql += "SELECT ZhiFuFangShiID\n";
		sql += "FROM ZhiFuFangShi\n";
		if (type == PayType.WXZF)
		{
			sql += "WHERE Type = 'WXZF'\n";
		}
		else
		{
			sql += "WHERE Type = 'ZFB'\n";
		}
		
		CursorEx record = dialog.queryRow(sql);
		// With no matching row, both payType and payAccount stay null, so every click only shows
		// the add-payment-method message.
		if (record == null)
			return;
		
		this.payType = type;
		this.payAccount = record.getString(0);
	}
	
	@Override
	public final void onClickEx(View view)
	{
		if (PayDialog.isNullOrBlank(this.payAccount))
		{
			this.owner.showMessage("请您在后台添加相关的支付方式");
			return;
		}
		
		boolean confirmed = this.owner.confirm("您确定要结账吗？");
		if (!confirmed)
			return;
		
		String billId = this.owner.getString("CUR_BILL_NAME", "");
		if (billId == null || billId.equals(""))
		{
			this.owner.showMessage("未开台");
			return;
		}
		
		this.owner.service.getMainActivity().setCurrentHandler((StringCallback)null);
		this.owner.dismiss();
		
		// Falls back to an empty item array when buildOrder yields null, as the cash path does.
		JSONObjectEx request = this.owner.buildOrder(billId);
		if (request == null)
			request = this.owner.buildOrderRequest(billId, new JSONArray());
		// Sent as the enum name, WXZF or ZFB.
		request.put("PayType", this.payType.toString());
		this.owner.service.submitRequest(request);
	}
}
