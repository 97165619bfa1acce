/*
 * Builds one category tab as a container holding a single centred label. It has two modes, chosen
 * once from the cached DianCaiTongYiXiaDan flag. With the flag set, the text is kept as given, and
 * selection swaps the container background and the text colour. Otherwise, each character goes on
 * its own line, and selection moves a drawable picked by tabIndex between the container (big) and
 * the label (small). setOnClickListener forwards to both views, so a tap on either reaches the
 * same listener.
 */
package com.bralarel.selforder.dish;

import android.view.View;
import android.view.Gravity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.theme.UiScale;

public final class CategoryTabView extends LinearLayout
{

	public CategoryTabView(Context context, String s, Integer integer, int tabIndex)
	{
		super(context);
		this.tabIndex = tabIndex;
		text = s;
		categoryId = integer;
		// The mode is read before formatVertical is called below, because that method branches on
		// it.
		oneTapOrder = MemoryCache.getInstance().getBooleanOrDefault("DianCaiTongYiXiaDan", Boolean.valueOf(false));
		label = new TextViewEx(context);
		label.setGravity(Gravity.CENTER);
		label.setTextSize(UiScale.uiSize4);
		label.setTextColor(0xff000000);
		label.setText(formatVertical(s));
		AbsoluteLayoutEx panel = new AbsoluteLayoutEx();
		// One-tap mode sets orientation 1 and puts glue before the label; the other mode leaves
		// orientation unset and puts the label before the glue.
		if (oneTapOrder)
		{
			panel.setOrientation(1);
			panel.addGlue(10);
			panel.add(label, 60);
		} else
		{
			panel.add(label, 40);
			panel.addGlue(60);
		}
		panel.doLayout(this);
	}

	/**
	 * Outside one-tap mode a line break is put between characters, so "Tea" becomes "T\ne\na". An
	 * empty string stays empty because the loop never runs. In one-tap mode the text is returned
	 * unchanged.
	 */
	private String formatVertical(String s)
	{
		if (!oneTapOrder)
		{
			String s1 = "";
			for (int i = 0; i < s.length(); i++)
			{
				if (i == 0)
					s1 = s.substring(i, i + 1);
				else
					s1 = s1 + String.format("\n%s", s.substring(i, i + 1));
			}
			s = s1;
		}
		return s;
	}

	public final TextView getLabel()
	{
		return label;
	}

	/**
	 * isSelected is unboxed, so it must not be null. In one-tap mode the _szx drawables replace
	 * the plain ones whenever the ShuangZiXingDingZhiKey flag loads as true.
	 */
	public final void setSelectedState(Boolean isSelected)
	{
		if (oneTapOrder)
		{
			if (isSelected)
			{
				setBackgroundResource(R.drawable.food_type_sel_up);
				label.setBackgroundDrawable(null);
				label.setTextColor(0xffffffff);
				if (MemoryCache.getInstance().getBooleanOrLoad(GlobalParams.ShuangZiXingDingZhiKey, Boolean.valueOf(false), getContext()))
					setBackgroundResource(R.drawable.food_type_sel_up_szx);
			} else
			{
				setBackgroundResource(R.drawable.food_type_unsel_up);
				label.setBackgroundDrawable(null);
				label.setTextColor(0xff000000);
				if (MemoryCache.getInstance().getBooleanOrLoad(GlobalParams.ShuangZiXingDingZhiKey, Boolean.valueOf(false), getContext()))
					setBackgroundResource(R.drawable.food_type_unsel_up_szx);
			}
		} else
		if (isSelected)
		{
			// When selected, the tab's big drawable goes on the container and the label background
			// is cleared. Only tabIndex 1 to 5 have a drawable; any other index leaves both
			// backgrounds as they were.
			switch (tabIndex)
			{
			case 1:
				setBackgroundResource(R.drawable.food_super_type_adp_1_big);
				label.setBackgroundDrawable(null);
				break;

			case 2:
				setBackgroundResource(R.drawable.food_super_type_adp_2_big);
				label.setBackgroundDrawable(null);
				break;

			case 3:
				setBackgroundResource(R.drawable.food_super_type_adp_3_big);
				label.setBackgroundDrawable(null);
				break;

			case 4:
				setBackgroundResource(R.drawable.food_super_type_adp_4_big);
				label.setBackgroundDrawable(null);
				break;

			case 5:
				setBackgroundResource(R.drawable.food_super_type_adp_5_big);
				label.setBackgroundDrawable(null);
				break;
			}
		} else
		{
			// When unselected, the matching small drawable moves onto the label and the container
			// is cleared, so for indices 1 to 5 only one of the two views carries a drawable. The
			// text colour is never changed in this mode.
			switch (tabIndex)
			{
			case 1:
				label.setBackgroundResource(R.drawable.food_super_type_adp_1_small);
				setBackgroundDrawable(null);
				break;

			case 2:
				label.setBackgroundResource(R.drawable.food_super_type_adp_2_small);
				setBackgroundDrawable(null);
				break;

			case 3:
				label.setBackgroundResource(R.drawable.food_super_type_adp_3_small);
				setBackgroundDrawable(null);
				break;

			case 4:
				label.setBackgroundResource(R.drawable.food_super_type_adp_4_small);
				setBackgroundDrawable(null);
				break;

			case 5:
				label.setBackgroundResource(R.drawable.food_super_type_adp_5_small);
				setBackgroundDrawable(null);
				break;
			}
		}
	}

	/**
	 * Registering on the label as well means a tap on the label reaches the same listener as a tap
	 * on the tab's bare area.
	 */
	@Override
	public final void setOnClickListener(android.view.View.OnClickListener onclicklistener)
	{
		super.setOnClickListener(onclicklistener);
		label.setOnClickListener(onclicklistener);
	}

	private TextView label;
	private Boolean oneTapOrder;
	private String text;
	private Integer categoryId;
	private int tabIndex;
}
