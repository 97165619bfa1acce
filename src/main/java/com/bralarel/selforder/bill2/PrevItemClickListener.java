/*
 * Click handler that moves to the previous category tab, found by matching tab labels against the
 * active category's name.
 */
package com.bralarel.selforder.bill2;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.dish.CategoryTabView;

final class PrevItemClickListener extends OnClickListenerEx {

	final FoodMenuView activity;

	private PrevItemClickListener(FoodMenuView activity) {
		this.activity = activity;
	}

	PrevItemClickListener(FoodMenuView activity, byte unused) {
		this(activity);
	}

	@Override
	public final void onClickEx(View view) {
		int index = 0;
		CategoryTabView tab;

		while (index < this.activity.categoryViews.size()) {
			tab = (CategoryTabView) this.activity.categoryViews.get(index);
			// Newlines in labels are removed before comparing with column 1. On the first tab, or
			// when no tab matches, the click does nothing.
			if (tab.getLabel().getText().toString().replace("\n", "").equals(this.activity.activeCategory.getString(1))) {
				if (index == 0) {
					return;
				}

				tab = (CategoryTabView) this.activity.categoryViews.get(index - 1);

                tab.callOnClick();

				break;
			}

			++index;
		}

	}

}
