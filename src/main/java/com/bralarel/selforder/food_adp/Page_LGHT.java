/*
 * Lays out dishes in a grid of three columns. layoutFoodAdps builds each column with crtTowView
 * and places the columns side by side with 3-unit gaps. Each column holds two rows, or three when
 * the BoZiDingZhiKey flag is on, matching getFoodNum's 6 or 9. A row is a dish image over a line
 * from crtHtmlView, which sets the adapter's html text beside its add button. Empty slots become
 * glue of the same height, so short columns stay level with full ones.
 */
package com.bralarel.selforder.food_adp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.selforder.util.FontSizeMgr;

public class Page_LGHT extends FoodPageBase {
	public Page_LGHT(Context context) {
		super(context);
	}

	/***********************************************************************
	 * @info 功能描述: 显示html信息
	 * @param adp
	 * @return
	 **********************************************************************/
	private View crtHtmlView(FoodAdp adp) {

		spring.setAttr(adp.getTvHtmlInfo(), FontSizeMgr.page_sgdts_name_size,
				Color.BLACK, Gravity.CENTER_VERTICAL | Gravity.LEFT);

		GridBagLayout mainLayout = new GridBagLayout();

		{
			mainLayout.setOrientation(LinearLayout.HORIZONTAL);

			mainLayout.add(adp.getTvHtmlInfo(), 9);

			mainLayout.add(crtSmallBtnView(adp), 3);
		}

		LinearLayout subView = new LinearLayout(getContext());
		mainLayout.doLayout(subView);

		return subView;
	}

	/**
	 * Returns the adapter's add button itself rather than a wrapper, after restyling it, so the
	 * same view object is placed wherever this result is added.
	 */
	private View crtSmallBtnView(FoodAdp adp) {
		setAttr(adp.getBtnAdd(), FontSizeMgr.page_sgdts_btn_size, Color.WHITE,
				Gravity.CENTER);

		return adp.getBtnAdd();
	}

	private View crtSmallNameView(FoodAdp adp) {
		setAttr(adp.getTvName(), FontSizeMgr.page_sgdts_name_size, Color.BLACK,
				Gravity.CENTER_VERTICAL | Gravity.LEFT);

		return adp.getTvName();
	}

	/***********************************************************************
	 * @info 功能描述: 价格和按钮处在同一个水平线上
	 * @param adp
	 * @return
	 **********************************************************************/
	private View crtSmallPriceAndBtnView(FoodAdp adp) {
		GridBagLayout mainLayout = new GridBagLayout();

		{
			mainLayout.setOrientation(LinearLayout.HORIZONTAL);

			// 显示价格的地方
			mainLayout.add(crtSmallPriceView(adp), 9);
			// 菜单按钮
			mainLayout.add(crtSmallBtnView(adp), 3);
		}

		LinearLayout subView = new LinearLayout(getContext());
		mainLayout.doLayout(subView);

		return subView;
	}

	/**
	 * Joins price and unit with one BorderLayout and the member price label and value with
	 * another, then stacks the two rows with equal weight 1.
	 */
	private View crtSmallPriceView(FoodAdp adp) {
		setAttr(adp.getTvPrice(), FontSizeMgr.page_sgdts_price_size, Color.RED,
				Gravity.CENTER_VERTICAL | Gravity.LEFT);

		setAttr(adp.getTvUnit(), FontSizeMgr.page_sgdts_price_size,
				lightYellow, Gravity.CENTER_VERTICAL | Gravity.LEFT);

		// 显示基本价格
		BorderLayout blTvPrice = new BorderLayout();
		{
			blTvPrice.add(adp.getTvPrice(), BorderLayout.POSTION.WEST);
			blTvPrice.add(adp.getTvUnit(), BorderLayout.POSTION.CENTER);
		}

		LinearLayout tvPrice = new LinearLayout(getContext());
		blTvPrice.doLayout(tvPrice);

		// 显示会员价标签及价格
		{
			setAttr(adp.getTvMemberPriceLab(),
					FontSizeMgr.page_sgdts_price_size, Color.WHITE,
					Gravity.CENTER_VERTICAL | Gravity.LEFT);

			setAttr(adp.getTvMemberPrice(), FontSizeMgr.page_sgdts_price_size,
					lightYellow, 33);
		}

		BorderLayout blSubTvMemberPrice = new BorderLayout();
		{
			blSubTvMemberPrice.add(adp.getTvMemberPriceLab(),
					BorderLayout.POSTION.WEST);
			blSubTvMemberPrice.add(adp.getTvMemberPrice(),
					BorderLayout.POSTION.CENTER);
		}

		LinearLayout subTvMemberPrice = new LinearLayout(getContext());
		blSubTvMemberPrice.doLayout(subTvMemberPrice);
		// 将tvPrice和subTvMemberPrice上下排列
		GridBagLayout tvPriceContainer = new GridBagLayout();
		{
			tvPriceContainer.setOrientation(LinearLayout.VERTICAL);
			tvPriceContainer.add(tvPrice, 1);
			tvPriceContainer.add(subTvMemberPrice, 1);
		}

		LinearLayout result = new LinearLayout(getContext());
		tvPriceContainer.doLayout(result);

		return result;
	}

	/***********************************************************************
	 * @info 功能描述: 一列菜品显示区
	 * @return
	 **********************************************************************/
	private View crtTowView(int beginPos) {
		GridBagLayout mainLayout = new GridBagLayout();
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		int length = 2;

		if (MemoryCache.getInstance().getBooleanOrDefault(
				GlobalParams.BoZiDingZhiKey, false)) {
			length = 3;
		}

		for (int i = 0; i < length; i++) {
			// Example: with i = 1 and beginPos = 2 the index is 1 * 3 + 2 = 5.
			int iCurr = i * 3 + beginPos;

			if (iCurr >= foodAdps.size()) {
				// 305 equals a filled row (210 image plus 85 text line plus 10 glue), which keeps
				// short columns aligned with full ones.
				mainLayout.addGlue(305);
			} else {
				FoodAdp foodAdp = foodAdps.get(iCurr);
				mainLayout.add(foodAdp.getImg(), 210);
				mainLayout.add(crtHtmlView(foodAdp), 75 + 10);
				mainLayout.addGlue(10);
			}
		}

		LinearLayout result = new LinearLayout(getContext());
		mainLayout.doLayout(result);

		return result;
	}

	@Override
	public Integer getFoodNum() {
		if (MemoryCache.getInstance().getBooleanOrDefault(
				GlobalParams.BoZiDingZhiKey, false)) {
			return 9;
		} else {
			return 6;
		}
	}

	@Override
	protected void layoutFoodAdps() {
		//显示3列
		GridBagLayout mainLayout = new GridBagLayout();
		{
			mainLayout.setOrientation(LinearLayout.HORIZONTAL);

			// Each column gets (endX - startX - 3) / 3 with integer division; for a width of 903
			// that is 300, with two gaps of 3 between the columns.
			mainLayout.add(crtTowView(0), (endX - startX - 3) / 3);

			mainLayout.addGlue(3);

			mainLayout.add(crtTowView(1), (endX - startX - 3) / 3);

			mainLayout.addGlue(3);

			mainLayout.add(crtTowView(2), (endX - startX - 3) / 3);

			mainLayout.doLayout(this);
		}

	}

}
