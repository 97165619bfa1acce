/*
 * Builds one row of the search results from a single food entry: picture, name, price with unit,
 * an add button, and a divider line underneath. Picture and name forward taps to the search page's
 * clickHandler. getMaxCount reports 1, and the row only reads items.get(0).
 */
package com.bralarel.selforder.dish;

import android.content.Context;
import android.widget.LinearLayout;

import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.selforder.R;

final class DishItemView extends FoodList
{
	final FoodSearchPage page2;
	FoodItem itemViews;

	public DishItemView(FoodSearchPage page, Context context)
	{
		super(context);
		page2 = page;
	}

	@Override
	public final Integer getMaxCount()
	{
		return 1;
	}

	@Override
	protected final void onLoaded()
	{
		// An empty items list leaves the row without any children.
		if (!items.isEmpty())
		{
			itemViews = (FoodItem)items.get(0);
			itemViews.buildView().setOnClickListener(page2.clickHandler);
			itemViews.getNameText().setOnClickListener(page2.clickHandler);
			// grid is used twice. First it places price and unit side by side in jiagepanel. Later
			// it takes the finished row at CENTER and the divider at SOUTH and is laid out into
			// this view.
			BorderLayout grid = new BorderLayout();
			grid.add(itemViews.getPriceText(), BorderLayout.POSTION.WEST);
			grid.add(itemViews.getUnitText(), BorderLayout.POSTION.CENTER);
			LinearLayout jiagepanel = new LinearLayout(getContext());
			grid.doLayout(jiagepanel);
			db.setAttr(itemViews.getPriceText(), FoodSearchPage.getTextSize(), 0xffff0000, 17);
			db.setAttr(itemViews.getUnitText(), FoodSearchPage.getTextSize(), 0xff000000, 19);
			// The add button sits between two empty cells of the grid.
			GridLayoutEx panel2 = new GridLayoutEx(3, 1);
			LinearLayout blank1 = new LinearLayout(getContext());
			panel2.add(blank1);
			panel2.add(itemViews.getAddButton());
			LinearLayout blank2 = new LinearLayout(getContext());
			panel2.add(blank2);
			LinearLayout addbuttonpanel = new LinearLayout(getContext());
			panel2.doLayout(addbuttonpanel);
			db.setAttr(itemViews.getAddButton(), FoodSearchPage.getTextSize(), 0xffffffff, 17);
			db.setAttr(itemViews.getNameText(), FoodSearchPage.getTextSize(), 0xff000000, 19);
			// Row order is picture, name, price with unit, then the add button, separated by glue
			// spans.
			AbsoluteLayoutEx panel = new AbsoluteLayoutEx();
			panel.setOrientation(0);
			panel.addGlue(5);
			panel.add(itemViews.buildView(), 130);
			panel.addGlue(135);
			panel.add(itemViews.getNameText(), 400);
			panel.add(jiagepanel, 550);
			panel.addGlue(620);
			panel.add(addbuttonpanel, 680);
			panel.addGlue(731);
			LinearLayout blank3 = new LinearLayout(getContext());
			panel.doLayout(blank3);
			LinearLayout linepanel = new LinearLayout(getContext());
			linepanel.setBackgroundResource(R.drawable.bill_mgr_line);
			grid.add(blank3, BorderLayout.POSTION.CENTER);
			grid.add(linepanel, BorderLayout.POSTION.SOUTH);
			grid.doLayout(this);
		}
	}
}
