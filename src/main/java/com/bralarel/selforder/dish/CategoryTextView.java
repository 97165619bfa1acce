/*
 * A single-TextView form of the category tab. The same cached DianCaiTongYiXiaDan flag picks
 * between two modes. In one mode the text stays as given, and selection swaps the colour and
 * background. In the other, the text is one character per line, and selection only toggles between
 * two fixed drawables.
 */
package com.bralarel.selforder.dish;

import android.view.Gravity;
import android.content.Context;
import android.widget.TextView;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.selforder.R;
import com.bralarel.selforder.theme.UiScale;

public final class CategoryTextView extends TextView
{

	public CategoryTextView(Context context, String s, Integer integer)
	{
		super(context);
		// Read before setText so that formatVertical sees the mode.
		oneTapOrder = MemoryCache.getInstance().getBooleanOrDefault("DianCaiTongYiXiaDan", Boolean.valueOf(false));
		setText(formatVertical(s));
		setTextSize(UiScale.uiSize4);
		setGravity(Gravity.CENTER);
		text = s;
		categoryId = integer;
	}

	/**
	 * Outside one-tap mode, "ab" becomes "a\nb"; an empty string is returned empty.
	 */
	private String formatVertical(String s)
	{
		if (!oneTapOrder)
		{
			String s1 = "";
			for (int i = 0; i < s.length(); i++)
				if (i == 0)
					s1 = s.substring(i, i + 1);
				else
					s1 = s1 + String.format("\n%s", s.substring(i, i + 1));

			s = s1;
		}
		return s;
	}

	/**
	 * isSelected is unboxed and must not be null. Outside one-tap mode the text colour is left
	 * alone, and every category shows adp_1_small when selected and adp_4_small when not.
	 */
	public final void setSelectedState(Boolean isSelected)
	{
		if (oneTapOrder)
		{
			if (isSelected)
			{
				setBackgroundResource(R.drawable.food_type_sel_up);
				setTextColor(0xffffffff);
				if (MemoryCache.getInstance().getBooleanOrLoad(GlobalParams.ShuangZiXingDingZhiKey, Boolean.valueOf(false), getContext()))
				{
					setBackgroundResource(R.drawable.food_type_sel_up_szx);
				}
			} else
			{
				setBackgroundResource(R.drawable.food_type_unsel_up);
				setTextColor(0xff000000);
				if (MemoryCache.getInstance().getBooleanOrLoad(GlobalParams.ShuangZiXingDingZhiKey, Boolean.valueOf(false), getContext()))
				{
					setBackgroundResource(R.drawable.food_type_unsel_up_szx);
				}
			}
		} else
		if (isSelected)
			setBackgroundResource(R.drawable.food_super_type_adp_1_small);
		else
			setBackgroundResource(R.drawable.food_super_type_adp_4_small);
	}

	private String text;
	private Integer categoryId;
	private Boolean oneTapOrder;
}
