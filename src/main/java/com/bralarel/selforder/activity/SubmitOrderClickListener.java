/*
 * Click handler for submitting the order. It needs either selected dishes or a non-zero amount in
 * payInfo[1]; otherwise it shows a reminder.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.selforder.bill2.BillDialog;
import com.bralarel.selforder.dialog.TimedDialog;
import com.bralarel.selforder.theme.UiScale;

import java.math.BigDecimal;
import java.util.List;

public final class SubmitOrderClickListener extends OnClickListenerEx
{
	final OrderBillDialog owner;
	private BillDialog popup;
	
	public SubmitOrderClickListener(final OrderBillDialog parent)
	{
		this.owner = parent;
	}
	
	@Override
	public final void onClickEx(final View view)
	{
		final List selectedDishes = owner.queryCurrentDishes();
		Object[] payInfo = owner.getPayInfo();
		// Proceeds when dishes are selected or the amount is not zero, e.g. no dishes but an
		// amount of 12 still submits.
		boolean zeroAmount = (((BigDecimal) payInfo[1]).compareTo(BigDecimal.ZERO) == 0);
		if ((selectedDishes != null && !selectedDishes.isEmpty()) || !zeroAmount)
		{
			// With SongDanXuFuKuan off, the order is built for owner.billId and submitted
			// directly. With it on, a PayDialog opens with the item count and balance. Either way,
			// an open popup is dismissed.
			if (!owner.getBooleanSetting(GlobalParams.SongDanXuFuKuanKey, false))
			{
				owner.submitRequest(owner.buildOrder(owner.billId));
				if (popup != null)
				{
					popup.dismiss();
				}
			}
			else
			{
				if (popup != null)
				{
					popup.dismiss();
				}
				PayDialog payDialog = new PayDialog(owner.getContext());

				payDialog.setService(owner);
				if (payInfo != null)
				{
					payDialog.setBalance((BigDecimal) payInfo[1]);
					payDialog.setItemCount((Integer) payInfo[0]);
				}
				payDialog.show();
			}
		}
		else
		{
			TimedDialog dlg = new TimedDialog(owner.getContext(), 2.5);
			
			dlg.useAlertColor();
			dlg.setAutoDismiss(false);
			dlg.setTextSize(UiScale.uiSize3 + 10);
			dlg.setMessage("请您先点菜，再提交订单，谢谢！");
			dlg.show();
		}
	}
	
	/**
	 * Optional popup that is dismissed once the order is submitted or the pay dialog opens.
	 */
	public final void setPopup(final BillDialog popup)
	{
		this.popup = popup;
	}
}
