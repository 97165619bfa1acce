/*
 * Pager adapter that shows one food-list view per page, taking each view from the menu view and
 * counting pages from its page-to-items map.
 */
package com.bralarel.selforder.bill2;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bralarel.selforder.dish.FoodList;

final class MenuPagerAdapter extends PagerAdapter {

	final FoodMenuView activity;

	private MenuPagerAdapter(FoodMenuView activity) {
		this.activity = activity;
	}

	MenuPagerAdapter(FoodMenuView activity, byte unused) {
		this(activity);
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		long time = System.currentTimeMillis();
		container.removeView((FoodList) object);
		time = System.currentTimeMillis();
	}

	@Override
	public final int getCount() {
		// groupMap is the loader's page-to-items map, and a page is only created together with a
		// food, so this equals the number of pages.
		return this.activity.groupMap.size();
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		FoodList foodPage = this.activity.getDetailView(position);
		// Removing the view first keeps an instance that is still attached from being added to the
		// container twice.
		container.removeView(foodPage);
		container.addView(foodPage);
		return foodPage;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
