/*
 * Click handler bound to one category cursor: a click makes that category active in the menu view,
 * then calls GJFLHuaLiang with no sub-category and true.
 */
package com.bralarel.selforder.bill2;

import android.view.View;

import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class ItemActionClickListener extends OnClickListenerEx {

	final FoodMenuView activity;
	CursorEx item;

	public ItemActionClickListener(FoodMenuView activity, CursorEx item) {
		this.activity = activity;
        this.item = item;
	}

	@Override
	public final void onClickEx(View view) {
		this.activity.setActiveCategory(this.item);
		this.activity.GJFLHuaLiang((CursorEx) null, true);
	}

}
