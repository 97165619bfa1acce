/*
 * Shows the pickable dishes as a scrolling grid of picture cells, each with a text button, plus
 * and minus buttons and a count label. createContentView stacks the title, the dish area and a
 * back/confirm bar, and createDishView leaves an empty container that refreshDishButtons fills on
 * its first call. Counts come from buildSelectionMap, keyed by food code and remark. dishViews
 * keeps each cell's count label and minus button, so later refreshes rewrite only those two views
 * instead of rebuilding the grid.
 */
package com.bralarel.selforder.dish;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.BoxLayout;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.selforder.R;
import com.bralarel.selforder.base.ImageTextButton;
import com.bralarel.selforder.theme.UiScale;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DishMenuView extends DishPickDialog
{
	private Map dishViews;	// dish => {count label, minus button}
	private LinearLayout dishContainer;
	
	/**
	 * BoZiDingZhiKey switches the dialog to a fixed 1000 by 754 size; otherwise the superclass
	 * width and height stand.
	 */
	public DishMenuView(Context context) {
		super(context);
		dishViews = new HashMap();
		if (MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false))
		{
			width = 1000;
			height = 754;
		}
	}
	
	/**
	 * Both callers replace the checkbox background set here with the add or sub drawable. A null
	 * listener leaves the view with no click handler.
	 */
	private TextView createTextButton(String text, View.OnClickListener listener)
	{
		TextView result;
	
		result = new TextViewEx(getContext());
		result.setGravity(Gravity.CENTER);
		result.setTextSize(UiScale.uiSize3 - 10);
		result.setTextColor(Color.BLACK);
		result.setBackgroundResource(R.drawable.checkbox_empty);
		result.setOnClickListener(listener);
		result.setText(text);
		
		return result;
	}
	
	// Loads the dish image in the background
	static void loadImage(DishMenuView owner, String foodCode, ImageView view, int targetWidth, int targetHeight)
	{
		// A single empty string is passed as the task argument; the task takes its inputs from its
		// constructor.
		new FoodImageTask(owner, targetWidth, targetHeight, view, foodCode).execute(new String[] {""});
	}
	
	@Override
	public final View createContentView()
	{
		AbsoluteLayoutEx layout;
		LinearLayout totalView2;
		GridBagLayout flow;
		LinearLayout wrapper;
		
		// Called only for what the superclass version does; the empty layout it returns is not
		// used.
		createLabelView();
		layout = new AbsoluteLayoutEx();
		layout.setOrientation(1);
		layout.add(createTitleView(), 122);
		layout.add(createDishView(), 720);
		layout.addGlue(723);
		layout.add(createButtonBar(), 800);
		
		totalView2 = new LinearLayout(getContext());
		layout.doLayout(totalView2);
		totalView.setTextSize(UiScale.uiSize4 + 20);
		
		// Centres the content between glue weights 1 and 1 around a weight of 220, then puts the
		// dialog background on the wrapper.
		flow = new GridBagLayout();
		flow.setOrientation(0);
		flow.addGlue(1);
		flow.add(totalView2, 220);
		flow.addGlue(1);
		wrapper = new LinearLayout(getContext());
		flow.doLayout(wrapper);
		wrapper.setBackgroundResource(R.drawable.func_dlg_bg2);
		
		return wrapper;
	}
	
	@Override
	protected final View createDishView()
	{
		// The superclass result is discarded; dishContainer stays empty until refreshDishButtons
		// fills it.
		super.createDishView();
		dishContainer = new LinearLayout(getContext());
		
		return dishContainer;
	}
	
	@Override
	protected final View createLabelView()
	{
		super.createLabelView();
		
		return new LinearLayout(getContext());
	}
	
	@Override
	protected final View createButtonBar()
	{
		ImageTextButton btnOK, btnCancel;
		BoxLayout row;
		LinearLayout wrapper;
		
		// Confirm runs ConfirmOrderListener's checks and writes; back closes the dialog with
		// result 0.
		btnOK = new ImageTextButton(this, new ConfirmOrderListener(this), "确定", R.drawable.bill_mgr_diancai_up, R.drawable.bill_mgr_diancai_down, BorderLayout.POSTION.EAST);
		btnOK.getLabel().setTextSize(UiScale.uiSize4 + 20);
		btnCancel = new ImageTextButton(this, new BackClickListener(this), "返回", R.drawable.tbl_mgr_back_up, R.drawable.tbl_mgr_back_down, BorderLayout.POSTION.EAST);
		btnCancel.getLabel().setTextSize(UiScale.uiSize4 + 20);
		row = new BoxLayout();
		row.addGlue(10.0F);
		row.add(btnCancel, 10.0F);
		row.addGlue(200.0F);
		row.add(btnOK, 10.0F);
		row.addGlue(10.0F);
		wrapper = new LinearLayout(getContext());
		row.doLayout(wrapper);
		
		return wrapper;
	}

	@Override
	protected final void refreshDishButtons()
	{
		// An empty map means the grid was never built. When currentItems is empty nothing is put
		// into the map, so every call takes this branch again.
		if (dishViews.isEmpty())
		{
			GridLayoutScroll container;
			ImageButtonEx button;
			AddDishClickListener handler;
			String unitPrice;
			RemoveDishClickListener handler2;
			Object[] extra;
			CartItem prevItem;
			Integer count;
			String labelText;
			String qty2;
			TextView countLabel;
			FoodImageView image;
			TextView addButton;
			TextView subButton;
			LinearLayout quantityPanel;
			AbsoluteLayoutEx layout;
			AbsoluteLayoutEx innerLayout;
			LinearLayout outerWrapper;
			FrameLayout cell;
			int[] size;

			size = computeGridSize();
			container = new GridLayoutScroll(size[0], size[1]);
			container.setNeedScrollbars(Boolean.valueOf(true));
			container.setFadeScrollbars(false);
			
			for (CartItem item : (List<CartItem>)currentItems())
			{
				button = new ImageButtonEx(getContext(), R.drawable.dian_cai_ft_unselect, R.drawable.dian_cai_ft_unselect);
				handler = new AddDishClickListener(this, item);
				button.setOnClickListener(handler);
				button.setTextColor(Color.BLACK);
				button.setTextSize(UiScale.uiSize4);
				// Example: an item with count 1 and remark L shows its name, then "1(L)" and the
				// price formatted by moneyFormat.
				unitPrice = String.format("%s(%s)", item.count.toString(), item.remark);
				button.setText(String.format("%s\n%s %s", item.foodName, unitPrice, moneyFormat.format(item.price)));
				
				isSelected(item).booleanValue();
				button.setImg(R.drawable.with, R.drawable.with);
				
				// The key joins food code and remark, so one dish with two remarks keeps two
				// separate counts. The entry holds the picked cart item at index 0 and its count
				// at index 1.
				extra = (Object[])buildSelectionMap().get(String.format("%s_%s", item.foodCode, item.remark));
				
				prevItem = null;
				if (extra != null)
				{
					prevItem = (CartItem)extra[0];
					count = (Integer)extra[1];
					// The minus button acts on the cart item stored in the selection, which can be
					// a different object from the menu item.
					handler2 = new RemoveDishClickListener(this, prevItem);
				}
				else
				{
					// With nothing picked, the minus button gets no listener and the count shows
					// 0.
					handler2 = null;
					count = 0;
				}
				
				labelText = String.valueOf(count + item.remark);
				qty2 = String.valueOf(count);
				
				countLabel = new TextViewEx(getContext());
				countLabel.setGravity(Gravity.CENTER);
				countLabel.setTextSize(UiScale.uiSize3 + 15);
				countLabel.setTextColor(Color.BLACK);
				countLabel.setText(qty2);
								
				image = new FoodImageView(this, getContext(), item.foodCode);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				addButton = createTextButton("", handler);
				addButton.setBackgroundResource(R.drawable.add);
				
				subButton = createTextButton("", handler2);
				subButton.setBackgroundResource(R.drawable.sub);
				
				quantityPanel = new LinearLayout(getContext());
				layout = new AbsoluteLayoutEx();
				layout.setOrientation(1);
				layout.add(button, 1);
				layout.add(addButton, 2);
				layout.add(countLabel, 3);
				layout.add(subButton, 4);
				layout.doLayout(quantityPanel);
				outerWrapper = new LinearLayout(getContext());
				
				innerLayout = new AbsoluteLayoutEx();
				innerLayout.add(image, 400);
				innerLayout.add(quantityPanel, 530);
				innerLayout.doLayout(outerWrapper);
				
				cell = new FrameLayout(getContext());
				cell.addView(outerWrapper);
				
				// Count label at index 0 and minus button at index 1; the refresh branch reads
				// them in this order.
				dishViews.put(item, new TextView[] {countLabel, subButton});
				container.add(cell);
			}
			
			// Fills the container created in createDishView, so createContentView must have run
			// first.
			container.doLayout(dishContainer);
		}
		else
		{
			// Only refresh the counts and the minus-button handlers
			for (CartItem item : (Set<CartItem>)dishViews.keySet())
			{
				Object[] extra;
				RemoveDishClickListener handler2;
				CartItem prevItem;
				TextView[] texts;
				Integer count;

				// The lookup is rebuilt for each item, so a dish whose pick was removed falls back
				// to a count of 0 and loses its minus handler.
				extra = (Object[])buildSelectionMap().get(String.format("%s_%s", item.foodCode, item.remark));
				
				count = 0;
				
				handler2 = null;
				if (extra != null)
				{
					prevItem = (CartItem)extra[0];
					count = (Integer)extra[1];

					handler2 = new RemoveDishClickListener(this, prevItem);
				}
				
				String labelText = String.valueOf(count + item.remark);
				String qtyText = String.valueOf(count);
				
				texts = (TextView[])dishViews.get(item);
				texts[0].setText(qtyText);
				
				texts[1].setOnClickListener(handler2);
			}
		}
	}
	
	/**
	 * Builds the list in a fixed order: main dishes, extra dishes, then the dishes of the category
	 * at selectedIndex, which must be a valid index whenever categories is not empty.
	 */
	@Override
	protected final List currentItems()
	{
		List<CartItem> result;
		
		result = new ArrayList<CartItem>();
		result.addAll(cart.dishes);
		result.addAll(cart.extraDishes);
		if (!cart.categories.isEmpty())
		{
			DishCategory category = (DishCategory)cart.categories.get(selectedIndex);
			result.addAll(category.dishes);
		}
		
		return result;
	}
}
