/*
 * Handles a tap that removes a dish from a DishPickDialog's selection. KE_TI_HUAN items are
 * removed outright. Other items lose one from their matching entry's count, with GU_DING items
 * held at or above minCount, and an entry reaching zero is dropped. A dropped entry with an
 * attachedId also triggers db.delFoods with that id.
 */
package com.bralarel.selforder.dish;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.dialog.TimedDialog;
import com.bralarel.selforder.theme.UiScale;

final class RemoveDishClickListener extends OnClickListenerEx {
	
	final DishPickDialog fragment;
	
	CartItem item;
	
	public RemoveDishClickListener(DishPickDialog fragment,
			CartItem item) {
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public final void onClickEx(View v) {
		if(item.action != OrderAction.KE_TI_HUAN){
			CartItem target = null;
			for (CartItem temp : fragment.getSelectedItems()) {
				if(temp.equals(item)){
					target = temp;
					break;
				}
			}
			// With no matching entry, the tap does nothing, not even a refresh.
			if(target == null){
				return;
			}else{
					// For example, minCount 1 with count 1 gives 0 < 1, so the alert shows and the
					// count stays.
					if(item.action == OrderAction.GU_DING
							&& target.count-1 < target.minCount){
						String msg = String.format("【%s】"
								+ "最少要选【%s】个菜品！"
								+ "谢谢", target.foodName, String.valueOf(target.minCount));
						TimedDialog dialog = new TimedDialog(fragment.getContext());
						dialog.useAlertColor();
						dialog.setAutoDismiss(Boolean.valueOf(false));
						dialog.setTextSize(UiScale.uiSize3 - 10);
						dialog.setMessage(msg);
						dialog.show();
						return;
					}
					target.count--;
					if(target.count == 0){
						fragment.getSelectedItems().remove(target);
						if(target.attachedId != null){
							fragment.db.delFoods(target.attachedId);
						}
					}
			}
		}else{
			// 移除
			fragment.getSelectedItems().remove(item);
			// List.remove drops the first entry equal to item. The attachedId used here is the
			// tapped item's, not the removed entry's.
			if(item.attachedId != null){
				fragment.db.delFoods(item.attachedId);
			}
		}
		fragment.refreshDishButtons();
		fragment.refreshSummary();
	}

}
