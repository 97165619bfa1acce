/*
 * Lays out dish cards in three columns, filling across before down: item row*3+colIndex goes to
 * column colIndex. Each filled slot stacks the card, a description line with an add button beside
 * it, and a spacer. A column has two rows, or three when BoZiDingZhiKey is set, which matches
 * getMaxCount's 6 or 9.
 */
package com.bralarel.selforder.dish;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.selforder.theme.UiScale;

public final class ThreeColumnDishView extends FoodList
{
	public ThreeColumnDishView(Context context) {
		super(context);
	}
	
	private View buildColumn(int colIndex) {
		int row;
		GridBagLayout column;
		GridBagLayout vf;
		LinearLayout container;
		column = new GridBagLayout();
		column.setOrientation(1);

		int rowsPerColumn = MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)
			? 3 : 2;
		for (row = 0; row < rowsPerColumn; row++)
		{
			int index = row * 3 + colIndex;
			// An empty slot gets glue 305, the sum 210 + 85 + 10 of a filled slot, so the columns
			// stay aligned.
			if (index >= items.size())
				column.addGlue(305);
			else
			{
				FoodItem item = (FoodItem)items.get(index);
				column.add(item.buildView(), 210);
				db.setAttr(item.getDescText(), UiScale.uiSize38, Color.BLACK, Gravity.LEFT | Gravity.CENTER_VERTICAL);				
				vf = new GridBagLayout();
				vf.setOrientation(0);
				// Description and add button share the line in a 9 to 3 split.
				vf.add(item.getDescText(), 9);
				styleText(item.getAddButton(), UiScale.uiSize41, Color.WHITE, Gravity.CENTER);
				vf.add(item.getAddButton(), 3);				
				container = new LinearLayout(getContext());
				vf.doLayout(container);
				column.add(container, 85);
				column.addGlue(10);
			}
		}
		
		container = new LinearLayout(getContext());
		column.doLayout(container);
		
		return container;
	}

	@Override
	protected final void onLoaded()
	{
		GridBagLayout layout;

		layout = new GridBagLayout();
		layout.setOrientation(0);
		// Each column gets (listWidth - gap - 3) / 3; for example, 903 gives 300 per column, and
		// integer division drops any remainder.
		layout.add(buildColumn(0), (listWidth - gap - 3) / 3);
		layout.addGlue(3);
		layout.add(buildColumn(1), (listWidth - gap - 3) / 3);
		layout.addGlue(3);
		layout.add(buildColumn(2), (listWidth - gap - 3) / 3);
		layout.doLayout(this);
	}

	@Override
	public final Integer getMaxCount()
	{
		return MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)
			? 9 : 6;
	}
}
