/*
 * Click handler bound to one item cursor: a click makes that item active and then refreshes the
 * sub-items with true.
 */
package com.bralarel.selforder.bill2;

import android.view.View;

import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class SelectItemClickListener extends OnClickListenerEx {

	final FoodMenuView activity;
	CursorEx item;

	public SelectItemClickListener(FoodMenuView activity, CursorEx item) {
		this.activity = activity;
        this.item = item;
	}

	@Override
	public final void onClickEx(View view) {
		this.activity.setActiveItem(this.item);
		this.activity.refreshSubItems(true);
	}

}
