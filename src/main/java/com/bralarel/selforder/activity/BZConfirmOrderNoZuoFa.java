/*
 * Builds a variant of the parent confirm-order panel. It enlarges the dialog when a cached custom
 * flag is on, stacks the food name, price and buttons vertically, and can replace the plain price
 * label with an image beside a column of price, number and unit. crtContentView creates the number
 * view before the price view is built, because the image layout inserts that view.
 */
package com.bralarel.selforder.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.util.FontSizeMgr;

public class BZConfirmOrderNoZuoFa extends ConfirmOrderNoZuoFa
{

	private View numberView;

	public BZConfirmOrderNoZuoFa(Context context)
	{
		super(context);
		// When the cached BoZiDingZhiKey flag is true, the inherited size becomes 1000 by 648.
		// Otherwise the parent's size stands.
		if (MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false))
		{
			this.width = 1000;
			this.height = 648;
		}
	}

	@Override
	public View crtContentView()
	{
		// numberView must exist before crtFoodPriceView runs below, since the image branch places
		// it. The tips view's return value is not added to this layout.
		crtTipsView();
		numberView = crtNumberView();

		AbsoluteLayoutEx contentLayout = new AbsoluteLayoutEx();
		contentLayout.setOrientation(1);
		// The offsets rise from 80 to 648, ending at the 648 height that the constructor can set.
		contentLayout.add(crtFoodNameView(), 80);
		contentLayout.add(crtFoodPriceView(), 520);
		contentLayout.addGlue(540);
		contentLayout.add(crtBtnView(), 630);
		contentLayout.addGlue(648);

		LinearLayout baseLayout = new LinearLayout(this.getContext());

		baseLayout.setBackgroundResource(R.drawable.confirm_order_nozf_bg);
		contentLayout.doLayout(baseLayout);
		return baseLayout;
	}

	@Override
	protected View crtFoodPriceView()
	{
		tvPrice = new TextViewEx(getContext());
		spring.setAttr(tvPrice, FontSizeMgr.coverCompany + 20, Color.BLACK, Gravity.CENTER);
		// When the picture flag is unset (default false), only the price label is returned and
		// numberView stays unplaced.
		if (true != getBooleanInMem("ZiZhuDianCanQueRenMianBanXianShiTuPian", false))
		{
			return tvPrice;
		}
		else
		{
			// A view can belong to only one ViewGroup, so unitView is detached from any current
			// parent before it is added to the column.
			SpringEx.removeViewFormParent(unitView);

			GridBagLayout priceLayout = new GridBagLayout();
			priceLayout.setOrientation(1);
			priceLayout.addGlue(10);
			priceLayout.add(tvPrice, 200);
			priceLayout.addGlue(10);
			priceLayout.add(numberView, 100);
			priceLayout.addGlue(10);
			priceLayout.add(unitView, 100);
			LinearLayout priceBaseLayout = new LinearLayout(this.getContext());
			priceLayout.doLayout(priceBaseLayout);

			// The food image sits left of the price column in a horizontal row, cropped to fill
			// its cell.
			img = new FoodImgView(this.getContext());
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);

			GridBagLayout baseLayout = new GridBagLayout();
			baseLayout.setOrientation(0);
			baseLayout.addGlue(2);
			baseLayout.add(img, 100);
			baseLayout.addGlue(2);
			baseLayout.add(priceBaseLayout, 100);
			baseLayout.addGlue(2);
			LinearLayout baseViewGroup = new LinearLayout(this.getContext());
			baseLayout.doLayout(baseViewGroup);
			return baseViewGroup;
		}
	}

}
