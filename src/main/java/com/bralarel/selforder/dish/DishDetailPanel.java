package com.bralarel.selforder.dish;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.ParamKeys;
import com.bralarel.lib.layout.BorderPanel;
import com.bralarel.lib.layout.Region;
import com.bralarel.lib.layout.RowLayout;
import com.bralarel.lib.widget.StateButton;
import com.bralarel.selforder.R;
import com.bralarel.selforder.theme.UiScale;

/**
 * Large view of one dish: picture on top, with an info bar below holding a back button, name and
 * price, status and the add button.
 */
public final class DishDetailPanel extends FoodList
{

	public DishDetailPanel(Context context)
	{
		super(context);
	}

	/**
	 * Pads a button vertically with space up to 30, the button to 100 and space to 130.
	 */
	private View wrapInLayout(StateButton view)
	{
		RowLayout panel = new RowLayout();
		panel.setOrientation(1);
		panel.addSpace(30);
		panel.addView(view, 100);
		panel.addSpace(130);
		LinearLayout wrapper = new LinearLayout(getContext());
		panel.applyTo(wrapper);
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
		if (!items.isEmpty())
		{
			itemViews = (FoodItem)items.get(0);
			itemViews.buildView();
			// Clicking the picture closes the page, or the dialog when there is no page. Clicking
			// the name uses DialogDismissListener instead.
			itemViews.setClickListener(new PanelDismissListener(this, (byte)0));
			itemViews.getNameText().setOnClickListener(new DialogDismissListener(this, (byte)0));
			RowLayout picpanel = new RowLayout();
			picpanel.setOrientation(1);
			picpanel.addView(itemViews.buildView(), 680);
			StateButton backbtn = new StateButton(getContext(), R.drawable.big_pic_btn_up, R.drawable.big_pic_btn_down);
			backbtn.setText("\u8FD4\u56DE");
			backbtn.setOnClickListener(new PanelDismissListener(this, (byte)0));
			styleText(backbtn, UiScale.uiSize17, 0xffffffff, 17);
			// The add button takes the same images as the back button so both look alike.
			itemViews.getAddButton().setDrawables(R.drawable.big_pic_btn_up, R.drawable.big_pic_btn_down);
			styleText(itemViews.getAddButton(), UiScale.uiSize17, 0xffffffff, 17);
			RowLayout maininfopanel = new RowLayout();
			maininfopanel.setOrientation(0);
			maininfopanel.addSpace(30);
			maininfopanel.addView(wrapInLayout(backbtn), 150);
			maininfopanel.addSpace(200);
			styleText(itemViews.getNameText(), UiScale.uiSize14, 0xffffffff, 19);
			styleText(itemViews.getPriceText(), UiScale.uiSize19, 0xffff0000, 21);
			styleText(itemViews.getUnitText(), UiScale.uiSize19, 0xffffffff, 19);
			BorderPanel grid = new BorderPanel();
			grid.addView(itemViews.getPriceText(), Region.WEST);
			grid.addView(itemViews.getUnitText(), Region.CENTER);
			LinearLayout jiagepanel = new LinearLayout(getContext());
			grid.applyTo(jiagepanel);
			RowLayout namepanel = new RowLayout();
			namepanel.setOrientation(1);
			namepanel.addView(itemViews.getNameText(), 70);
			namepanel.addView(jiagepanel, 125);
			namepanel.addSpace(130);
			LinearLayout addbuttonpanel = new LinearLayout(getContext());
			namepanel.applyTo(addbuttonpanel);
			maininfopanel.addView(addbuttonpanel, 490);
			maininfopanel.addView(itemViews.getStatusText(), 1040);
			maininfopanel.addSpace(1150);
			maininfopanel.addView(wrapInLayout(itemViews.getAddButton()), 1270);
			maininfopanel.addSpace(1280);
			LinearLayout transparentpanel = new LinearLayout(getContext());
			maininfopanel.applyTo(transparentpanel);
			// With ADD_BUTTON_AS_OK set, the add button's text is replaced after its styling has
			// been applied.
			if (GlobalParams.cache().getOrDefault(ParamKeys.ADD_BUTTON_AS_OK, Boolean.valueOf(false)))
				itemViews.getAddButton().setText("\u786E\u5B9A");
			// The picture takes the column up to 680 and the info bar the rest up to 800.
			picpanel.addView(transparentpanel, 800);
			picpanel.applyTo(this);
		}
	}

	private FoodItem itemViews;
	FoodDialog dialog2;
}
