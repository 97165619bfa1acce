package com.bralarel.selforder.bill2;

import android.view.View;

import com.bralarel.lib.data.DbRecord;
import com.bralarel.lib.ui.ClickListener;

/**
 * Handles a click on a parent category: selects it and refreshes without naming a sub-category.
 */
final class ItemActionClickListener extends ClickListener {

	final FoodMenuView activity;
	DbRecord item;

	public ItemActionClickListener(FoodMenuView activity, DbRecord item) {
		this.activity = activity;
        this.item = item;
	}

	@Override
	public final void onClicked(View view) {
		this.activity.setSelectedGroup(this.item);
		FoodMenuView.updateSelection(this.activity, (DbRecord) null, true);
	}

}
