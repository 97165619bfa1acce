/*
 * Supplies the FoodDialog pager with one DishDetailPanel per row of the dialog's foods. Each panel
 * is built on a single-row list and wired back to the dialog and its FoodMenuView listener.
 */
package com.bralarel.selforder.dish;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Vector;

final class FoodPagerAdapter extends PagerAdapter {

	final FoodDialog owner;

	
	public FoodPagerAdapter(
			FoodDialog owner) {
		this.owner = owner;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		long start = System.currentTimeMillis();
		container.removeView((FoodList) object);
		long end = System.currentTimeMillis();
	}

	@Override
	public int getCount() {
		// Read directly from the dialog's current list on each call.
		return owner.foods.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view;
		List foods;
		// Positions past the end get an empty layout that is not added to the container.
		if (position >= owner.foods.size()) {
			view = new LinearLayout(owner.getContext());
		} else {
			foods = new Vector();
			foods.add(owner.foods.get(position));
			DishDetailPanel detail = new DishDetailPanel(
					owner.getContext());
			view = detail;
			detail.setFoods(foods);
			detail.setPage(owner);
			detail.dialog2 = owner;
			detail.setDialog(owner.listener);
			detail.populateItems();
			container.addView(view);
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself is the key object that instantiateItem returns.
		return view == object;
	}

}
