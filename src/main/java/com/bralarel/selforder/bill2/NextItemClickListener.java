/*
 * Click handler that moves to the next category tab: it finds the tab labelled with the active
 * category's name and clicks the one after it.
 */
package com.bralarel.selforder.bill2;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.dish.CategoryTabView;

final class NextItemClickListener extends OnClickListenerEx {

	final FoodMenuView activity;

	private NextItemClickListener(FoodMenuView activity) {
		this.activity = activity;
	}

	NextItemClickListener(FoodMenuView activity, byte unused) {
		this(activity);
	}

	@Override
	public final void onClickEx(View view) {
		int index = 0;
		CategoryTabView tab;

		while (index < this.activity.categoryViews.size()) {
			tab = (CategoryTabView) this.activity.categoryViews.get(index);
			// Labels may contain line breaks, so newlines are stripped before comparing with
			// column 1 of the active category. On the last tab, or when no tab matches, nothing
			// happens.
			if (tab.getLabel().getText().toString().replace("\n", "").equals(this.activity.activeCategory.getString(1))) {
				if (index == this.activity.categoryViews.size() - 1) {
					return;
				}

				tab = (CategoryTabView) this.activity.categoryViews.get(index + 1);
				tab.callOnClick();
				break;
			}

			++index;
		}

	}

}
