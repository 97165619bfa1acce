/*
 * Handles a tap on a bill row. It highlights the tapped row, matched by hashCode, and clears the
 * others. For a status-0 row it calls addDish, using the parent row's itemId and defaultName when
 * the row is a set-meal child.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.R;

import java.util.List;

final class OrderItemClickListener extends OnClickListenerEx {

	final BillItemView item;

	private OrderItemClickListener(BillItemView item) {
		this.item = item;
	}

	OrderItemClickListener(BillItemView item,
						   byte byte0) {
		this(item);
	}

	@Override
	public final void onClickEx(View view) {
		for (BillItemView view2 : (List<BillItemView>) item.items) {
			if (view2.hashCode() == item.hashCode()) {
				view2.setBackgroundResource(R.drawable.bill_mgr_food_selected);
			} else {
				view2.setBackgroundDrawable(null);
			}
		}
		// Rows with any other status are only highlighted.
		if (item.status == 0)
		{
			BillItemView target = item.findParentItem(item);
			item.orderPage.addDish(target.itemId,target.defaultName,item.orderPage);
		}
	}
}
