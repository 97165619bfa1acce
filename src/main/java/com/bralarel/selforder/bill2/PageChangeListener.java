/*
 * Listens for pager page changes: it updates the page counter label and the active index, and
 * moves the category selection to the sub-category of the page shown.
 */
package com.bralarel.selforder.bill2;

import android.support.v4.view.ViewPager;

import com.bralarel.lib.spring.SpringEx.CursorEx;

final class PageChangeListener implements ViewPager.OnPageChangeListener {

	final FoodMenuView activity;

	private PageChangeListener(FoodMenuView activity) {
		this.activity = activity;
	}

	PageChangeListener(FoodMenuView activity, byte unused) {
		this(activity);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public final void onPageSelected(int position) {
		// position is zero-based, so position 2 of 10 pages shows as 3/10.
		this.activity.pageLabel.setText(String.format("%d/%d", Integer.valueOf(position + 1), Integer.valueOf(this.activity.menuItems.size())));
		this.activity.activePageIndex = position;
		Integer categoryId = (Integer) this.activity.categoryLookup.get(this.activity.activePageIndex);
		CursorEx subCategory = (CursorEx) this.activity.itemLookup.get(categoryId);
		// Same sync as the page buttons: the parent category and GJFLHuaLiang change only when the
		// page belongs to a sub-category other than the active item's column 0.
		if (this.activity.getActiveItem().getInt(0).intValue() != subCategory.getInt(0).intValue()) {
            Integer parentId = subCategory.getInt(2);
            CursorEx parentCategory = (CursorEx) this.activity.menuMap.get(parentId);
			this.activity.setActiveCategory(parentCategory);
			this.activity.GJFLHuaLiang(subCategory, false);
		}

	}

}
