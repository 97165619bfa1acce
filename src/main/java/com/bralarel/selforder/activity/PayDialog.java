/*
 * Confirms payment of the current order. createContentView builds a header, tip and summary text,
 * a warning, a row with two online pay-type buttons plus cash and close, and a card field whose
 * watcher calls onResult. onStart registers the dialog as the activity's current StringCallback
 * and starts SummaryTask; onResult checks the member balance with the server before submitting the
 * order with the card ID. onStop hands the callback back to the order dialog and refreshes it, so
 * setService must be called before the dialog starts.
 */
package com.bralarel.selforder.activity;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.guiUtil.EditTextEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.base.ImageTextButton;
import com.bralarel.selforder.dialog.TimedDialog;
import com.bralarel.selforder.theme.UiScale;

import java.math.BigDecimal;

import org.json.JSONArray;

public final class PayDialog extends BaseDialog implements StringCallback
{
	/**
	 * Extra amount, set through setBalance, that onResult and SummaryTask add to the local cart
	 * sum.
	 */
	BigDecimal balance = BigDecimal.ZERO;
	private TextView tipView;
	EditText cardInput;
	/**
	 * Added to the local item count when SummaryTask builds the summary.
	 */
	int itemCount = 0;
	OrderBillDialog service;
	TextView summaryView;
	
	public PayDialog(Context context)
	{
		super(context);
	}
	
	@Override
	public final View createContentView()
	{
		this.cardInput = new EditTextEx(getContext());
		// Ten characters in this field trigger onResult, after which the watcher clears it.
		this.cardInput.addTextChangedListener(new CardNumberWatcher(this));
		
		AbsoluteLayoutEx verticalStack = new AbsoluteLayoutEx();
		verticalStack.setOrientation(1);
		
		TextView headerLabel = new TextViewEx(getContext());
		this.db.setAttr(headerLabel, UiScale.uiSize3 + 15, -16777216, 17);
		headerLabel.getPaint().setFakeBoldText(true);
		headerLabel.setText("确认付款");
		verticalStack.add(headerLabel, 80);
		
		GridBagLayout textRows = new GridBagLayout();
		textRows.setOrientation(1);
		
		this.tipView = new TextViewEx(getContext());
		// The card hint is left blank when SpringEx.isYunShiDai is true.
		if (!SpringEx.isYunShiDai())
			this.tipView.setText("如需会员卡支付请在感应区刷卡，谢谢！");
		this.db.setAttr(this.tipView, UiScale.uiSize3 + 15, -16777216, 17);
		textRows.add(this.tipView, 1);
		
		this.summaryView = new TextViewEx(getContext());
		this.db.setAttr(this.summaryView, UiScale.uiSize3 + 15, -16777216, 17);
		textRows.add(this.summaryView, 1);
		
		TextView warningLabel = new TextViewEx(getContext());
		warningLabel.setText("菜品一经下单支付，恕不退换，谢谢！");
		this.db.setAttr(warningLabel, UiScale.uiSize3 + 15, -65536, 17);
		textRows.add(warningLabel, 1);
		
		LinearLayout tipLayout = new LinearLayout(getContext());
		textRows.doLayout(tipLayout);
		
		verticalStack.add(tipLayout, 670);
		
		ImageTextButton wxPayButton = new ImageTextButton(this, new PayTypeClickListener(this, PayType.WXZF),
				"微信支付", R.drawable.wxlogo, R.drawable.wxlogo, BorderLayout.POSTION.EAST);
		wxPayButton.getLabel().setTextSize(UiScale.uiSize3 + 10);
		
		ImageTextButton alipayButton = new ImageTextButton(this, new PayTypeClickListener(this, PayType.ZFB),
				"支付宝", R.drawable.zfb, R.drawable.zfb, BorderLayout.POSTION.EAST);
		alipayButton.getLabel().setTextSize(UiScale.uiSize3 + 10);
		
		ImageTextButton cashPayButton = new ImageTextButton(this, new CashPayClickListener(this, (byte)0),
				"现金支付", R.drawable.self_bill_maidan_up, R.drawable.self_bill_maidan_down,
				BorderLayout.POSTION.EAST);
		cashPayButton.getLabel().setTextSize(UiScale.uiSize3 + 10);
		
		ImageButtonEx closeButton = new ImageButtonEx(getContext(), R.drawable.confirm_order_cancel_up,
				R.drawable.confirm_order_cancel_down);
		closeButton.setText("关闭");
		closeButton.setOnClickListener(new CloseClickListener(this, (byte)0));
		closeButton.setTextSize(UiScale.uiSize3 + 10);
		
		GridBagLayout buttonRow = new GridBagLayout();
		buttonRow.addGlue(10);
		buttonRow.add(wxPayButton, 200);
		buttonRow.addGlue(20);
		buttonRow.add(alipayButton, 200);
		buttonRow.addGlue(20);
		buttonRow.add(cashPayButton, 200);
		buttonRow.addGlue(20);
		buttonRow.add(closeButton, 200);
		buttonRow.addGlue(10);
		
		LinearLayout buttonLayout = new LinearLayout(getContext());
		buttonRow.doLayout(buttonLayout);
		
		verticalStack.add(buttonLayout, 740);
		verticalStack.add(this.cardInput, 754);
		
		LinearLayout root = new LinearLayout(getContext());
		root.setBackgroundResource(R.drawable.confirm_order_bg_ex);
		verticalStack.doLayout(root);
		
		return root;
	}
	
	public final void setItemCount(int itemCount)
	{
		this.itemCount = itemCount;
	}
	
	public final void setService(OrderBillDialog service)
	{
		this.service = service;
	}
	
	@Override
	public final void onResult(String cardNo)
	{
		// Sends an AutoOrderMemberPay request for this table and card; a failed connection or a
		// code other than 1 shows a message and leaves the dialog open.
		String tableId = getString("CUR_TBL_ID", "101");
		JSONObjectEx request = createRequest("AutoOrderMemberPay");
		request.put("TblId", tableId);
		request.put("CardID", cardNo);
		
		WSResponse response = sendRequest(request);
		if (response == null || !response.isSuccess())
		{
			showMessage("网络连接失败!");
			return;
		}
		
		BaseResponse result = response.getBaseResponse();
		if (result.getCode() != 1)
		{
			showMessage(result.getDetail());
			return;
		}
		
		// This local shadows the balance field: here it is the card's YuE, while this.balance is
		// the extra amount added to the total.
		BigDecimal balance = BigDecimal.ZERO;
		if (result.has("YuE"))
			balance = BigDecimal.valueOf(result.getDouble("YuE"));
		
		BigDecimal total = BigDecimal.ZERO;
		CursorEx record;
		
		String sql = "";
		sql += "SELECT SUM(xfcp.ShiPinFei + xfcp.JiaGongFei) jinE\n";
		sql += "FROM XiaoFeiCaiPing xfcp\n";
		record = queryRow(sql);
		
		// SUM is NULL when the cart is empty; then only the unpaid lines are due.
		if (record != null && record.getBigDecimal(0) != null)
			total = record.getBigDecimal(0);
		
		// Example: cart sum 30, this.balance 12 and YuE 40 give a total of 42, which exceeds 40,
		// so the timed warning shows and nothing is submitted; with YuE 42, compareTo returns 0
		// and payment goes ahead.
		total = total.add(this.balance);
		if (total.compareTo(balance) == 1)
		{
			TimedDialog dialog = new TimedDialog(getContext(), 2.2);
			dialog.setAutoDismiss(Boolean.valueOf(false));
			dialog.useAlertColor();
			dialog.setTextSize(UiScale.uiSize3);
			dialog.setMessage("余额不足！");
			dialog.show();
			return;
		}
		
		// Card input is detached before dismissing, as in the other pay paths; onStop then hands
		// it to the order dialog.
		this.service.getMainActivity().setCurrentHandler((StringCallback)null);
		dismiss();
		
		String billId = this.getString("CUR_BILL_NAME", "");
		JSONObjectEx orderRequest = buildOrder(billId);
		if (orderRequest == null)
			orderRequest = buildOrderRequest(billId, new JSONArray());
		// Same order request as the other pay buttons, with the card number added under cardId.
		orderRequest.put("cardId", cardNo);
		service.submitRequest(orderRequest);
	}
	
	public final void setBalance(BigDecimal balance)
	{
		this.balance = balance;
	}
	
	@Override
	protected final void onStart()
	{
		super.onStart();
		// Makes this dialog the activity's current StringCallback while it is started, and loads
		// the summary asynchronously.
		this.service.getMainActivity().setCurrentHandler(this);
		new SummaryTask(this).execute("");
	}
	
	@Override
	protected final void onStop()
	{
		// Clears the handler, then, when a service is set, returns the handler to the order dialog
		// and refreshes that dialog.
		this.service.getMainActivity().setCurrentHandler((StringCallback)null);
		super.onStop();
		
		if (this.service != null)
		{
			this.service.getMainActivity().setCurrentHandler(this.service);
			this.service.refresh();
		}
	}
}
