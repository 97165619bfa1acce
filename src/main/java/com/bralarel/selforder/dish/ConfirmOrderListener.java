/*
 * Handles the confirm button of the dish pick dialog. It first checks that every sub-category has
 * at least its minimum number of picked items, then writes the picks to the database and either
 * closes the dialog or opens the cooking method dialog. Validation stops at the first short
 * category and shows one alert that stays open until it is dismissed. Each item row is written
 * with the member id returned by insertDish, so that id is created before the item loop. Items
 * that match a returned recipe row are flagged selected before CookingMethodDialog is given the
 * owner.
 */
package com.bralarel.selforder.dish;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.selforder.dialog.TimedDialog;
import com.bralarel.selforder.dialog2.CookingMethodDialog;
import com.bralarel.selforder.theme.UiScale;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ConfirmOrderListener extends OnClickListenerEx
{
	final DishPickDialog owner;

	ConfirmOrderListener(DishPickDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onClickEx(View v)
	{
		Map statCount = new HashMap();
		Boolean canDownOrder = true;
		for (int categoryIndex = 0; categoryIndex < owner.cart.categories.size(); categoryIndex++)
		{
			DishCategory category = (DishCategory)owner.cart.categories.get(categoryIndex);
			int chosenCount = 0;
			for (CartItem item : (List<CartItem>)owner.getSelectedItems())
			{
				if (item.categoryIndex == categoryIndex)
					chosenCount++;
				BigDecimal count = BigDecimal.valueOf(item.count.intValue());
				if (statCount.containsKey(item.foodCode))
					count = ((BigDecimal)statCount.get(item.foodCode)).add(count);
				statCount.put(item.foodCode, count);
			}
			// Only the minimum is checked here; a count above maxCount passes. Example: minCount
			// 2, maxCount 4 and one pick give the range text "2 到 4" and block the order.
			if (chosenCount < category.minCount)
			{
				canDownOrder = false;
				String chooseCount = String.valueOf(category.minCount);
				if (category.maxCount != category.minCount)
					chooseCount = String.format("%d 到 %d", category.minCount, category.maxCount);
				String msg = String.format("【%s】\n可选【%s】个菜品\n您当前只选了【%s】项，请继续！",
					category.name, 
					chooseCount,
					String.valueOf(chosenCount));
				TimedDialog d1 = new TimedDialog(owner.getContext());
				d1.useAlertColor();
				d1.setAutoDismiss(false);
				d1.setTextSize(UiScale.uiSize3 - 10);
				d1.setMessage(msg);
				d1.show();
				break;
			}
		}
		// The sold-out check runs only when every category passed, because && short-circuits on
		// canDownOrder.
		if (canDownOrder && !owner.checkSoldOut())
		{
			// The main dish row is inserted once, and its id is then passed with every item row
			// written below.
			if (owner.memberId == null)
				owner.setMemberId(owner.insertDish(owner.getCategoryName()));
			String[] foodCodes = new String[owner.getSelectedItems().size()];
			for (int i = 0; i < owner.getSelectedItems().size(); i++)
			{
				CartItem item = (CartItem)owner.getSelectedItems().get(i);
				// Only items without an attachedId are inserted, so items loaded from an earlier
				// order are not written again; their rows take the count as it stands now.
				if (item.attachedId == null)
					item.attachedId = owner.insertDishRecord(item.foodCode, owner.getMemberId(), item, owner.note);
				else {
					owner.db.executeUpdateSql("UPDATE XiaoFeiCaiPing SET DianCaiShuLiang = ? WHERE PID = ?", item.count, item.attachedId);
					owner.setFlag(item.attachedId, false);
				}
				foodCodes[i] = item.foodCode;
			}
			List result = owner.queryRecipes(foodCodes);
			if (result == null || result.isEmpty())
				owner.finishWithResult(1);
			else
			{
				// Column 4 of each recipe row is compared with food codes after trimming both
				// sides; only the first matching cart item is flagged.
				for(CursorEx rec : (List<CursorEx>)result)
				{
					String p_saleCode = rec.getString(4);
					for(CartItem item : (List<CartItem>)owner.getSelectedItems())
					{
						if (p_saleCode.trim().equals(item.foodCode.trim()))
						{
							item.selected = true;
							break;
						}
					}
				}

				//弹出做法对话框
				CookingMethodDialog dialog = new CookingMethodDialog(owner.getContext());
				dialog.setDish(owner);
				dialog.show();
				dialog.setTitleText(owner.totalView.getText().toString());
			}
		}
	}
}
