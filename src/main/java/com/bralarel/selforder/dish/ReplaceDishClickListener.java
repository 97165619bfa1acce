package com.bralarel.selforder.dish;

import android.view.View;

import com.bralarel.lib.listener.ViewClickListener;

final class ReplaceDishClickListener extends ViewClickListener {
	
	final DishPickDialog fragment;
	
	DishCategory category;
	int index;

	public ReplaceDishClickListener(DishPickDialog fragment, DishCategory category, int index) {
		this.fragment = fragment;
		this.category = category;
		this.index = index;
	}

	@Override
	public final void onViewClick(View v) {
		fragment.mode = OrderAction.KE_TI_HUAN;
		fragment.selectedIndex = index;
		fragment.rebuildModeButtons();
	}

}
