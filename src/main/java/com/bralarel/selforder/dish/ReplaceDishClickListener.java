/*
 * Puts a DishPickDialog into KE_TI_HUAN mode, with selectedIndex set to the index given at
 * construction, then rebuilds its mode buttons.
 */
package com.bralarel.selforder.dish;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class ReplaceDishClickListener extends OnClickListenerEx {
	
	final DishPickDialog fragment;
	
	DishCategory category;
	int index;

	public ReplaceDishClickListener(DishPickDialog fragment, DishCategory category, int index) {
		this.fragment = fragment;
		this.category = category;
		this.index = index;
	}

	@Override
	public final void onClickEx(View v) {
		// Mode and index are both set before the rebuild so that it sees them.
		fragment.mode = OrderAction.KE_TI_HUAN;
		fragment.selectedIndex = index;
		fragment.rebuildModeButtons();
	}

}
