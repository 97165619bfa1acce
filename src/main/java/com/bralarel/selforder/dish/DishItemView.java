package com.bralarel.selforder.dish;

import android.content.Context;
import android.widget.LinearLayout;

import com.bralarel.lib.layout.BorderPanel;
import com.bralarel.lib.layout.GridPanel;
import com.bralarel.lib.layout.Region;
import com.bralarel.lib.layout.RowLayout;
import com.bralarel.selforder.R;

/**
 * One search result row, holding exactly one dish because getMaxCount returns 1.
 */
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
		// With no loaded dish nothing is built and the row stays empty.
		if (!items.isEmpty())
		{
			itemViews = (FoodItem)items.get(0);
			// The picture and the name both send clicks to page2.clickHandler.
			itemViews.buildView().setOnClickListener(page2.clickHandler);
			itemViews.getNameText().setOnClickListener(page2.clickHandler);
			BorderPanel grid = new BorderPanel();
			grid.addView(itemViews.getPriceText(), Region.WEST);
			grid.addView(itemViews.getUnitText(), Region.CENTER);
			LinearLayout jiagepanel = new LinearLayout(getContext());
			grid.applyTo(jiagepanel);
			db.formatText(itemViews.getPriceText(), page2.itemTextSize(), 0xffff0000, 17);
			db.formatText(itemViews.getUnitText(), page2.itemTextSize(), 0xff000000, 19);
			// The add button sits in the middle of three cells, between two empty layouts.
			GridPanel panel2 = new GridPanel(3, 1);
			LinearLayout blank1 = new LinearLayout(getContext());
			panel2.addView(blank1);
			panel2.addView(itemViews.getAddButton());
			LinearLayout blank2 = new LinearLayout(getContext());
			panel2.addView(blank2);
			LinearLayout addbuttonpanel = new LinearLayout(getContext());
			panel2.applyTo(addbuttonpanel);
			db.formatText(itemViews.getAddButton(), page2.itemTextSize(), 0xffffffff, 17);
			db.formatText(itemViews.getNameText(), page2.itemTextSize(), 0xff000000, 19);
			// The offsets passed below rise from 5 to 731; a new element needs offsets that fit
			// between its neighbours.
			RowLayout panel = new RowLayout();
			panel.setOrientation(0);
			panel.addSpace(5);
			panel.addView(itemViews.buildView(), 130);
			panel.addSpace(135);
			panel.addView(itemViews.getNameText(), 400);
			panel.addView(jiagepanel, 550);
			panel.addSpace(620);
			panel.addView(addbuttonpanel, 680);
			panel.addSpace(731);
			LinearLayout blank3 = new LinearLayout(getContext());
			panel.applyTo(blank3);
			LinearLayout linepanel = new LinearLayout(getContext());
			// Separator line drawn under each row.
			linepanel.setBackgroundResource(R.drawable.bill_mgr_line);
			grid.addView(blank3, Region.CENTER);
			grid.addView(linepanel, Region.SOUTH);
			grid.applyTo(this);
		}
	}
}
