package com.bralarel.selforder.bill2;

import android.view.View;

import com.bralarel.lib.data.DbRecord;
import com.bralarel.lib.ui.ClickListener;

/**
 * Sets the clicked record as the selected item, then redraws its sub-items.
 */
final class SelectItemClickListener extends ClickListener {

	final FoodMenuView activity;
	DbRecord item;

	public SelectItemClickListener(FoodMenuView activity, DbRecord item) {
		this.activity = activity;
        this.item = item;
	}

	@Override
	public final void onClicked(View view) {
		this.activity.setSelectedItem(this.item);
		this.activity.refreshSubItems(true);
	}

}
