/*
 * Click handler that turns the menu pager one page back and keeps the highlighted category in step
 * with the page shown.
 */
package com.bralarel.selforder.bill2;

import android.view.View;

import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.R;

final class PrevPageClickListener extends OnClickListenerEx {

	final FoodMenuView activity;

	private PrevPageClickListener(FoodMenuView activity) {
		this.activity = activity;
	}

	PrevPageClickListener(FoodMenuView activity, byte unused) {
		this(activity);
	}

	@Override
	public final void onClickEx(View view) {
		Integer previousPage = this.activity.activePageIndex;
		FoodMenuView menu = this.activity;
		int page = menu.activePageIndex.intValue();
		menu.activePageIndex = Integer.valueOf(page - 1);
		// A step below page 0 is clamped. At index 0 the step gives -1, which is reset to 0, and
		// storeValue is skipped, though setCurrentItem still runs.
		if (this.activity.activePageIndex.intValue() < 0) {
			this.activity.activePageIndex = Integer.valueOf(0);
		} else {
			this.activity.storeValue(R.raw.fanye, "fanye.mp3");
		}

		this.activity.mainPager.setCurrentItem(this.activity.activePageIndex.intValue());
		// The page index maps to its sub-category PID through categoryLookup and to its row
		// through itemLookup. The parent category and GJFLHuaLiang change only if that PID differs
		// from the active item's column 0.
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
