/*
 * Shows a single dish as a large picture with an information bar below it. The bar holds a back
 * button, the name above the price and unit, a status text and the add button. onLoaded builds
 * everything from the first entry of items, and getMaxCount reports 1. Tapping the picture or the
 * back button closes the owning page or, when none is set, the dialog.
 */
package com.bralarel.selforder.dish;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.theme.UiScale;

public final class DishDetailPanel extends FoodList
{

	public DishDetailPanel(Context context)
	{
		super(context);
	}

	/**
	 * Puts a button between two glue spans and renders the result into a fresh LinearLayout,
	 * because doLayout needs a container view to fill.
	 */
	private View wrapInLayout(ImageButtonEx view)
	{
		AbsoluteLayoutEx panel = new AbsoluteLayoutEx();
		panel.setOrientation(1);
		panel.addGlue(30);
		panel.add(view, 100);
		panel.addGlue(130);
		LinearLayout wrapper = new LinearLayout(getContext());
		panel.doLayout(wrapper);
		return wrapper;
	}

	@Override
	public final Integer getMaxCount()
	{
		return Integer.valueOf(1);
	}

	@Override
	protected final void onLoaded()
	{
		// With no items nothing is built and the panel stays empty.
		if (!items.isEmpty())
		{
			itemViews = (FoodItem)items.get(0);
			itemViews.buildView();
			itemViews.setClickListener(new PanelDismissListener(this, (byte)0));
			itemViews.getNameText().setOnClickListener(new DialogDismissListener(this));
			// The vertical picpanel receives the item's picture first and the info bar last, and
			// is then laid out into this panel.
			AbsoluteLayoutEx picpanel = new AbsoluteLayoutEx();
			picpanel.setOrientation(1);
			picpanel.add(itemViews.buildView(), 680);
			ImageButtonEx backbtn = new ImageButtonEx(getContext(), R.drawable.big_pic_btn_up, R.drawable.big_pic_btn_down);
			backbtn.setText("\u8FD4\u56DE");
			backbtn.setOnClickListener(new PanelDismissListener(this, (byte)0));
			styleText(backbtn, UiScale.uiSize17, 0xffffffff, 17);
			// The add button takes the same images as the back button, so the two match in the
			// bar.
			itemViews.getAddButton().setImg(R.drawable.big_pic_btn_up, R.drawable.big_pic_btn_down);
			styleText(itemViews.getAddButton(), UiScale.uiSize17, 0xffffffff, 17);
			AbsoluteLayoutEx maininfopanel = new AbsoluteLayoutEx();
			maininfopanel.setOrientation(0);
			maininfopanel.addGlue(30);
			maininfopanel.add(wrapInLayout(backbtn), 150);
			maininfopanel.addGlue(200);
			styleText(itemViews.getNameText(), UiScale.uiSize14, 0xffffffff, 19);
			styleText(itemViews.getPriceText(), UiScale.uiSize19, 0xffff0000, 21);
			styleText(itemViews.getUnitText(), UiScale.uiSize19, 0xffffffff, 19);
			// Price and unit are placed side by side and rendered into jiagepanel, which then sits
			// under the name in namepanel.
			BorderLayout grid = new BorderLayout();
			grid.add(itemViews.getPriceText(), BorderLayout.POSTION.WEST);
			grid.add(itemViews.getUnitText(), BorderLayout.POSTION.CENTER);
			LinearLayout jiagepanel = new LinearLayout(getContext());
			grid.doLayout(jiagepanel);
			AbsoluteLayoutEx namepanel = new AbsoluteLayoutEx();
			namepanel.setOrientation(1);
			namepanel.add(itemViews.getNameText(), 70);
			namepanel.add(jiagepanel, 125);
			namepanel.addGlue(130);
			LinearLayout addbuttonpanel = new LinearLayout(getContext());
			namepanel.doLayout(addbuttonpanel);
			maininfopanel.add(addbuttonpanel, 490);
			maininfopanel.add(itemViews.getStatusText(), 1040);
			maininfopanel.addGlue(1150);
			maininfopanel.add(wrapInLayout(itemViews.getAddButton()), 1270);
			maininfopanel.addGlue(1280);
			LinearLayout transparentpanel = new LinearLayout(getContext());
			maininfopanel.doLayout(transparentpanel);
			// Under the BoZiDingZhiKey flag only the add button's text is replaced, with a fixed
			// string.
			if (MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, Boolean.valueOf(false)))
				itemViews.getAddButton().setText("\u786E\u5B9A");
			picpanel.add(transparentpanel, 800);
			picpanel.doLayout(this);
		}
	}

	private FoodItem itemViews;
	FoodDialog dialog2;
}
