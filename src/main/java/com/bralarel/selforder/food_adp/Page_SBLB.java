/*
 * Lists dishes as text rows of name, price and add button. It shows two groups of nine side by
 * side or, when the "DianCaiTongYiXiaDan" flag is on, one group of nine across the full width. For
 * each group, crt9FoodView builds three vertical columns (names, prices and buttons), each by
 * walking the same nine indices, so row k of every column belongs to the same dish. Both layout
 * paths call setFontSize first to style each adapter's views. getFoodNum reads the same flags to
 * report how many dishes a page holds.
 */
package com.bralarel.selforder.food_adp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.selforder.util.FontSizeMgr;

public class Page_SBLB extends FoodPageBase {
	public Page_SBLB(Context context) {
		super(context);
	}

	/***********************************************************************
	 * @info 功能描述: 9个菜品显示区
	 * @param group 第几组(每组9个)
	 * @return
	 **********************************************************************/
	private View crt9FoodView(int group) {
		AbsoluteLayoutEx mainLayout = new AbsoluteLayoutEx();
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);

		mainLayout.add(crtNameView(group), 330 - startX);
		mainLayout.add(crtPriceView(group), 480 - startX);
		mainLayout.addGlue(485 - startX);
		mainLayout.add(crtBtnView(group), 570 - startX);
		mainLayout.addGlue(580 - startX);
		LinearLayout result = new LinearLayout(getContext());
		mainLayout.doLayout(result);
		return result;
	}

	/***********************************************************************
	 * @info 功能描述: 按钮显示区
	 * @param group
	 * @return
	 **********************************************************************/
	private View crtBtnView(int group) {
		GridBagLayout mainLayout = new GridBagLayout();
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		for (int i = group * 9; i < group * 9 + 9; i++) {
			if (i >= foodAdps.size()) {
				mainLayout.addGlue(1);
			} else {
				mainLayout.add(crtBtnView(foodAdps.get(i)), 1);
			}
		}
		LinearLayout subView = new LinearLayout(getContext());
		mainLayout.doLayout(subView);

		return subView;
	}

	/**
	 * Gives the button 4 of 6 weight units, between two glue units of 1 each.
	 */
	private View crtBtnView(FoodAdp adp) {
		GridBagLayout mainLayout = new GridBagLayout();
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		// 改变按钮的显示位置,将其显示到偏下的位置
		mainLayout.addGlue(1);
		mainLayout.add(adp.getBtnAdd(), 4);
		mainLayout.addGlue(1);
		LinearLayout subView = new LinearLayout(getContext());
		mainLayout.doLayout(subView);
		return subView;
	}

	/***********************************************************************
	 * @info 功能描述: 名称显示群
	 * @param group
	 * @return
	 **********************************************************************/
	private View crtNameView(int group) {
		GridBagLayout mainLayout = new GridBagLayout();
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		for (int i = group * 9; i < group * 9 + 9; i++) {
			if (i >= foodAdps.size()) {
				mainLayout.addGlue(1);
			} else {
				mainLayout.add(foodAdps.get(i).getTvName(), 1);
			}
		}

		LinearLayout result = new LinearLayout(getContext());
		mainLayout.doLayout(result);

		return result;
	}

	/***********************************************************************
	 * @info 功能描述: 单价显示群
	 * @param group
	 * @return
	 **********************************************************************/
	private View crtPriceView(int group) {
		GridBagLayout mainLayout = new GridBagLayout();
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		for (int i = group * 9; i < group * 9 + 9; i++) {
			if (i >= foodAdps.size()) {
				mainLayout.addGlue(1);
			} else {
				mainLayout.add(crtPriceView(foodAdps.get(i)), 1);
			}
		}

		LinearLayout result = new LinearLayout(getContext());
		mainLayout.doLayout(result);
		return result;
	}

	/**
	 * Puts the price in CENTER and the unit to the EAST, whereas the other pages put the price
	 * WEST.
	 */
	private View crtPriceView(FoodAdp adp) {
		// 显示基本价格
		BorderLayout blPriceView = new BorderLayout();
		{
			blPriceView.add(adp.getTvPrice(), BorderLayout.POSTION.CENTER);
			blPriceView.add(adp.getTvUnit(), BorderLayout.POSTION.EAST);
		}

		LinearLayout result = new LinearLayout(getContext());
		blPriceView.doLayout(result);

		return result;
	}

	/**
	 * Styles every adapter's views, including member price, current sum and the subtract button,
	 * which the layouts in this class do not place.
	 */
	private void setFontSize() {
		for (FoodAdp adp : foodAdps) {
			setAttr(adp.getTvName(), FontSizeMgr.page_jlb_name_size,
					Color.BLACK, Gravity.CENTER_VERTICAL | Gravity.LEFT);
			setAttr(adp.getTvPrice(), FontSizeMgr.page_jlb_price_size,
					Color.RED, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			setAttr(adp.getTvUnit(), FontSizeMgr.page_jlb_price_size,
					lightYellow, Gravity.CENTER_VERTICAL | Gravity.LEFT);
			setAttr(adp.getTvMemberPriceLab(),
					FontSizeMgr.page_jlb_memberPrice_size, Color.WHITE,
					Gravity.CENTER_VERTICAL | Gravity.LEFT);
			setAttr(adp.getTvMemberPrice(),
					FontSizeMgr.page_jlb_memberPrice_size, Color.RED,
					Gravity.CENTER_VERTICAL | Gravity.LEFT);
			setAttr(adp.getTvCurrSum(), FontSizeMgr.page_jlb_sum_size,
					Color.BLACK, Gravity.CENTER);
			setAttr(adp.getBtnAdd(), FontSizeMgr.page_jlb_btn_size, Color.WHITE,
					Gravity.CENTER);
			setAttr(adp.getBtnSub(), FontSizeMgr.page_jlb_btn_size, Color.WHITE,
					Gravity.CENTER);
		}
	}

	private Boolean pg_DianCaiTongYiXiaDan;

	@Override
	public Integer getFoodNum() {
		if (MemoryCache.getInstance().getBooleanOrDefault(
				GlobalParams.BoZiDingZhiKey, false)) {
			return 18;
		}

		if (MemoryCache.getInstance().getBooleanOrDefault(
				"DianCaiTongYiXiaDan", false)) {
			return 9;
		}

		return 18;
	}

	@Override
	protected void layoutFoodAdps() {
		// 如果是点餐通统一下单,显示9个
		{
			// Returns after the single-group layout so the two-group code below does not also lay
			// out this page.
			if (MemoryCache.getInstance().getBooleanOrDefault(
					"DianCaiTongYiXiaDan", false)) {
				layoutFoodAdpsTYXD();
				return;
			}
		}

		// 显示18个
		{
			setFontSize();

			GridBagLayout mainLayout = new GridBagLayout();
			{
				mainLayout.setOrientation(LinearLayout.HORIZONTAL);

				mainLayout.addGlue(10);
				// Each group gets half the width, (endX - startX) / 2, with 10 units of glue
				// before it.
				mainLayout.add(crt9FoodView(0), (endX - startX) / 2);
				mainLayout.addGlue(10);
				mainLayout.add(crt9FoodView(1), (endX - startX) / 2);
			}
			mainLayout.doLayout(this);
		}
	}

	/***********************************************************************
	 * @info 功能描述: 点餐通统一下单时只显示一组9个菜品.
	 **********************************************************************/
	protected void layoutFoodAdpsTYXD() {

		setFontSize();

		GridBagLayout mainLayout = new GridBagLayout();
		{
			mainLayout.setOrientation(LinearLayout.HORIZONTAL);

			mainLayout.addGlue(10);
			mainLayout.add(crt9FoodView(0), (endX - startX));
			mainLayout.addGlue(10);
		}

		mainLayout.doLayout(this);
	}

}
