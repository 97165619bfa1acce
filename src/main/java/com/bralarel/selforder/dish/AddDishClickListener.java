/*
 * Handles a tap that adds a dish to a DishPickDialog's selection. KE_TI_HUAN items go in as new
 * entries, capped per category; any other action raises the count of the matching entry, capped
 * per item. When a cap blocks the add, a TimedDialog alert with auto-dismiss turned off is shown.
 * The dish buttons and summary are refreshed after every tap except one on a non-editable dialog.
 */
package com.bralarel.selforder.dish;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.dialog.TimedDialog;
import com.bralarel.selforder.theme.UiScale;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

final class AddDishClickListener extends OnClickListenerEx {
	
	final DishPickDialog fragment;
	
	CartItem item;
	
	public AddDishClickListener(DishPickDialog fragment,
			CartItem item) {
		this.fragment = fragment;
		this.item = item;
	}
	
	/**
	 * Looks up the entry equal to item, meaning the same action, food code and food id. For
	 * example, maxCount 3 with count 3 gives 4 > 3, so the alert shows and the count stays. A dish
	 * not yet selected skips this check: a copy is placed first in the list and starts at 1.
	 */
	private void increaseCount(){
		// 增加数量
		CartItem target = null;
		for (CartItem temp : fragment.getSelectedItems()) {
			if(temp.equals(item)){
				target = temp;
				break;
			}
		}
		if(target != null && target.count + 1 > target.maxCount){
			String msg = String.format("【%s】"
					+ "最多可选【%s】个菜品！"
					+ "谢谢", target.foodName, String.valueOf(target.maxCount));
			TimedDialog dialog = new TimedDialog(fragment.getContext());
			dialog.useAlertColor();
			dialog.setAutoDismiss(Boolean.valueOf(false));
			dialog.setTextSize(UiScale.uiSize3 - 10);
			dialog.setMessage(msg);
			dialog.show();
			return;
		}
		if(target == null){
			target = item.copy();
			target.count = 0;
			fragment.getSelectedItems().add(0, target);
		}
		target.count++;
	}
	
	/**
	 * Counts entries that share item's action and category index. As soon as that count equals the
	 * category's maxCount, the alert shows and nothing is added. For example, maxCount 2 with two
	 * matching entries already selected blocks a third. Otherwise a fresh copy goes to the front
	 * of the list.
	 */
	@SuppressWarnings("unchecked")
	private void addItem(){
		DishCategory category = fragment.cart.categories.get(item.categoryIndex);
		List<CartItem> sameCategories = new Vector<CartItem>();
		for(int i=0; i<fragment.getSelectedItems().size(); i++){
			CartItem temp = fragment.getSelectedItems().get(i);
			if(temp.action == item.action
					&& temp.categoryIndex == item.categoryIndex){
				sameCategories.add(temp);
			}
			if(sameCategories.size() == category.maxCount){
				String msg = String.format("【%s】"
						+ "\n最多可选【%s】个菜品"
						+ "\n如需更换请去掉已选菜品！谢谢", category.name, String.valueOf(category.maxCount));
				TimedDialog dialog = new TimedDialog(fragment.getContext());
				dialog.useAlertColor();
				dialog.setAutoDismiss(Boolean.valueOf(false));
				dialog.setTextSize(UiScale.uiSize3 - 10);
				dialog.setMessage(msg);
				dialog.show();
				return;
			}
		}
		fragment.getSelectedItems().add(0, item.copy());
	}

	@Override
	public final void onClickEx(View v) {
		if(item.action == OrderAction.KE_TI_HUAN){
			Map<String, BigDecimal> countMap = new HashMap<String, BigDecimal>();
			countMap.put(item.foodCode, BigDecimal.ONE);
			// A non-editable dialog returns before the refresh calls, so the screen stays as it
			// was.
			if(!DishPickDialog.isEditable()){
				return;
			}
			addItem();
		}else{
			increaseCount();
		}
		fragment.refreshDishButtons();
		fragment.refreshSummary();
	}

}
