package com.bralarel.selforder.bill2;

import android.view.View;

import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.R;

/**
 * Moves the pager forward one page and stays on the last page at the end.
 */
final class NextPageClickListener extends OnClickListenerEx {

	final FoodMenuView activity;

	private NextPageClickListener(FoodMenuView activity) {
		this.activity = activity;
	}

	NextPageClickListener(FoodMenuView activity, byte unused) {
		this(activity);
	}

	@Override
	public final void onClickEx(View view) {
		Integer previousPage = this.activity.currentPage;
		FoodMenuView menu = this.activity;
		int page = menu.currentPage.intValue();
		menu.currentPage = Integer.valueOf(page + 1);
		// If this steps past the last page, go back one and play no page-turn sound.
		if (this.activity.currentPage.intValue() >= this.activity.groups.size()) {
			menu = this.activity;
			page = menu.currentPage.intValue();
			menu.currentPage = Integer.valueOf(page - 1);
		} else {
			this.activity.storeValue(R.raw.fanye, "fanye.mp3");
		}

		this.activity.pager.setCurrentItem(this.activity.currentPage.intValue());
		// itemCounts maps a page index to its sub-category PID. When the page belongs to another
		// sub-category, select that sub-category's parent tab and then the sub-category itself.
		Integer categoryId = (Integer) this.activity.itemCounts.get(this.activity.currentPage);
		CursorEx subCategory = (CursorEx) this.activity.groupsById.get(categoryId);
		if (this.activity.getSelectedItem().getInt(0) != subCategory.getInt(0)) {
            Integer parentId = subCategory.getInt(2);
            CursorEx parentCategory = (CursorEx) this.activity.categoryNames.get(parentId);
			this.activity.setSelectedGroup(parentCategory);
			FoodMenuView.updateSelection(this.activity, subCategory, false);
		}

	}

}
