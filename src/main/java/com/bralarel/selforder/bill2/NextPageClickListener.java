/*
 * Click handler that turns the menu pager one page forward and keeps the highlighted category in
 * step with the page shown.
 */
package com.bralarel.selforder.bill2;

import android.view.View;

import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.R;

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
		Integer previousPage = this.activity.activePageIndex;
		FoodMenuView menu = this.activity;
		int page = menu.activePageIndex.intValue();
		menu.activePageIndex = Integer.valueOf(page + 1);
		// A step past the last page is undone. With 5 pages at index 4, the step gives 5, which is
		// set back to 4, and storeValue is skipped; setCurrentItem still runs.
		if (this.activity.activePageIndex.intValue() >= this.activity.menuItems.size()) {
			menu = this.activity;
			page = menu.activePageIndex.intValue();
			menu.activePageIndex = Integer.valueOf(page - 1);
		} else {
			this.activity.storeValue(R.raw.fanye, "fanye.mp3");
		}

		this.activity.mainPager.setCurrentItem(this.activity.activePageIndex.intValue());
		// categoryLookup gives the page's sub-category PID and itemLookup gives its row; every
		// page the loader makes has both. The parent category and GJFLHuaLiang are updated only
		// when the active item's column 0 differs from that PID.
		Integer categoryId = (Integer) this.activity.categoryLookup.get(this.activity.activePageIndex);
		CursorEx subCategory = (CursorEx) this.activity.itemLookup.get(categoryId);
		if (this.activity.getActiveItem().getInt(0).intValue() != subCategory.getInt(0).intValue()) {
            Integer parentId = subCategory.getInt(2);
            CursorEx parentCategory = (CursorEx) this.activity.menuMap.get(parentId);
			this.activity.setActiveCategory(parentCategory);
			this.activity.GJFLHuaLiang(subCategory, false);
		}

	}

}
