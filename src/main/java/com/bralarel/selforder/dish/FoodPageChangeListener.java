/*
 * On each selected page, stores that row's column 9 as the dialog's currentFoodId and calls
 * storeValue with R.raw.fanye.
 */
package com.bralarel.selforder.dish;

import android.support.v4.view.ViewPager;

import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.selforder.R;

final class FoodPageChangeListener implements ViewPager.OnPageChangeListener {

	final FoodDialog owner;
	
	
	public FoodPageChangeListener( FoodDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
				CursorEx foodTemp = ((CursorEx)owner.foods.get(position));
				// In rows from FoodLoadTask's query, column 9 is pagePid.
				owner.currentFoodId = foodTemp.getInt(9);
		owner.storeValue(R.raw.fanye, "fanye.mp3");
	}

}
