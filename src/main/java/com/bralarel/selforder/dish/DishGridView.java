/*
 * Lays out dishes as one or two blocks of nine slots, each block made of three side-by-side
 * columns: names, price with unit, and add buttons. Slot i of block b shows item b*9+i in every
 * column, and an empty slot gets glue of the same weight so the columns stay aligned. onLoaded
 * styles the texts first, then chooses one full-width block or two half-width blocks from the
 * DianCaiTongYiXiaDan cache flag. getMaxCount reports how many items the view takes.
 */
package com.bralarel.selforder.dish;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.selforder.theme.UiScale;

import java.util.List;

public final class DishGridView extends FoodList
{
	public DishGridView(Context context) {
		super(context);
	}
	
	/**
	 * Combines the name, price and add-button columns of block rowIndex into one absolute layout.
	 * Example: block 1 covers items 9 to 17; with only 12 items, slots 12 to 17 become glue.
	 */
	private View buildRow(int rowIndex)
	{
		AbsoluteLayoutEx row;
		GridBagLayout nameFlow;
		LinearLayout nameRow, priceRow;
		row = new AbsoluteLayoutEx();
		row.setOrientation(0);
		nameFlow = new GridBagLayout();
		nameFlow.setOrientation(1);
		for (int i = rowIndex * 9; i < rowIndex * 9 + 9; i++)
			if (i >= items.size())
				nameFlow.addGlue(1);
			else
				nameFlow.add(((FoodItem)items.get(i)).getNameText(), 1);
		nameRow = new LinearLayout(getContext());
		nameFlow.doLayout(nameRow);
		row.add(nameRow, 330 - gap);
		row.add(buildNameRow(rowIndex), 480 - gap);
		row.addGlue(485 - gap);
		row.add(buildPriceRow(rowIndex), 570 - gap);
		row.addGlue(580 - gap);
		// The view returned is this container, which holds all three columns despite its name.
		priceRow = new LinearLayout(getContext());
		row.doLayout(priceRow);
		
		return priceRow;
	}

	/**
	 * Despite its name, this builds the price column: each slot centres the price text with the
	 * unit text placed east of it.
	 */
	private View buildNameRow(int rowIndex) {
		GridBagLayout priceFlow = new GridBagLayout();
		priceFlow.setOrientation(1);
		for (int i = rowIndex * 9; i < rowIndex * 9 + 9; i++)
			if (i >= items.size())
				priceFlow.addGlue(1);
			else
			{
				FoodItem item = (FoodItem)items.get(i);

				//Unit price
				BorderLayout priceLayout = new BorderLayout();
				priceLayout.add(item.getPriceText(), BorderLayout.POSTION.CENTER);
				priceLayout.add(item.getUnitText(), BorderLayout.POSTION.EAST);
				LinearLayout pricePanel = new LinearLayout(getContext());
				priceLayout.doLayout(pricePanel);
				priceFlow.add(pricePanel, 1);
			}
			LinearLayout nameRow = new LinearLayout(getContext());
			priceFlow.doLayout(nameRow);

			return nameRow;
	}

	
	/**
	 * Builds the add-button column; each button sits in a glue, button, glue split of 1:4:1 within
	 * its slot.
	 */
	private View buildPriceRow(int rowIndex)
	{
		GridBagLayout subTotal = new GridBagLayout();
		subTotal.setOrientation(1);
		for (int i = rowIndex * 9; i < rowIndex * 9 + 9; i++)
			if (i >= items.size())
				subTotal.addGlue(1);
			else
			{
				FoodItem item = (FoodItem)items.get(i);
				GridBagLayout flow = new GridBagLayout();
				flow.setOrientation(1);
				flow.addGlue(1);
				flow.add(item.getAddButton(), 4);
				flow.addGlue(1);
				LinearLayout flowPanel = new LinearLayout(getContext());
				flow.doLayout(flowPanel);
				subTotal.add(flowPanel, 1);
			}
		LinearLayout subTotalRow = new LinearLayout(getContext());
		subTotal.doLayout(subTotalRow);

		return subTotalRow;
	}
	
	/**
	 * Sets font size, colour and gravity on every text and button of each item; onLoaded calls it
	 * before any layout is built.
	 */
	private void styleDishTexts() {
		for (FoodItem item : (List<FoodItem>)items)
		{
			styleText(item.getNameText(), UiScale.uiSize70, Color.BLACK, Gravity.LEFT | Gravity.CENTER_VERTICAL);
			styleText(item.getPriceText(), UiScale.uiSize75, Color.RED, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			styleText(item.getUnitText(), UiScale.uiSize75, themeColor, Gravity.LEFT | Gravity.CENTER_VERTICAL);
			styleText(item.getMemberLabel(), UiScale.uiSize76, Color.WHITE, Gravity.LEFT | Gravity.CENTER_VERTICAL);
			styleText(item.getMemberPriceText(), UiScale.uiSize76, Color.RED, Gravity.LEFT | Gravity.CENTER_VERTICAL);
			styleText(item.getSubtotalText(), UiScale.uiSize74, Color.BLACK, Gravity.CENTER);
			styleText(item.getAddButton(), UiScale.uiSize73, Color.WHITE, Gravity.CENTER);
			styleText(item.getSubButton(), UiScale.uiSize73, Color.WHITE, Gravity.CENTER);
		}
	}

	@Override
	protected final void onLoaded()
	{
		boolean yiXiaFuWu = MemoryCache.getInstance().getBooleanOrDefault("DianCaiTongYiXiaDan", false);
		if (yiXiaFuWu)
		{
			styleDishTexts();
			GridBagLayout layout = new GridBagLayout();
			layout.setOrientation(0);
			layout.addGlue(10);
			layout.add(buildRow(0), listWidth - gap);
			layout.addGlue(10);
			layout.doLayout(this);
		}
		else
		{
			styleDishTexts();
			GridBagLayout layout = new GridBagLayout();
			layout.setOrientation(0);
			layout.addGlue(10);
			layout.add(buildRow(0), (listWidth - gap) / 2);
			layout.addGlue(10);
			layout.add(buildRow(1), (listWidth - gap) / 2);
			layout.doLayout(this);
		}
	}

	/**
	 * Nine when only the single-block layout is used, 18 otherwise; BoZiDingZhiKey forces 18
	 * whatever DianCaiTongYiXiaDan holds.
	 */
	@Override
	public final Integer getMaxCount()
	{
		return MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)
			? 18 :	MemoryCache.getInstance().getBooleanOrDefault("DianCaiTongYiXiaDan", false)
			? 9 : 18;
	}
}
