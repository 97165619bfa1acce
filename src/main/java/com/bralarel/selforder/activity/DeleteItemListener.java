/*
 * Runs when a status-0 row's flag is tapped. It highlights that row and decides whether the delete
 * targets a set meal or a single dish. It then asks for confirmation with the target's name
 * inserted, and on yes deletes by itemId through the page's db and reloads the bill.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.R;

import java.util.Iterator;
import java.util.List;

final class DeleteItemListener extends OnClickListenerEx {

	final BillItemView item;

	private DeleteItemListener(BillItemView item) {
		this.item = item;
	}

	DeleteItemListener(BillItemView item,
                       byte byte0) {
		this(item);
	}

	@Override
	public final void onClickEx(View view) {
		for (BillItemView item : (List<BillItemView>) this.item.items) {
			// Rows are matched by hashCode: the tapped row gets the selected background and all
			// others are cleared.
			if (item.hashCode() == this.item.hashCode()) {
				item.setBackgroundResource(R.drawable.bill_mgr_food_selected);
			} else {
				item.setBackgroundDrawable(null);
			}
		}

		// A top-level item with children is a set meal; a child resolves to its set meal.
		BillItemView view2 = null;
		String format;
		// A top-level row counts as a set meal only if some row in the list has a parentId equal
		// to its itemId and a matching status; otherwise view2 stays null and the dish prompt is
		// used.
		if (this.item.parentId == null) {
			Iterator iterator = this.item.items.iterator();
			do {
				if (!iterator.hasNext())
					break;
				BillItemView billItemView = (BillItemView) iterator.next();
				if (item.status != billItemView.status
						|| !BillItemView.sameValue(billItemView.parentId, item.itemId))
					continue;
				view2 = this.item;
				break;
			} while (true);
		} else {
			// findParentItem never returns null, so a child always gets the set-meal prompt; when
			// no parent matches, the child itself is named and deleted.
			view2 = this.item.findParentItem(this.item);
		}

		if (view2 != null) {
			// Both branches read the same setting key and differ only in their default; the format
			// must hold one %s for the name.
			format = this.item.orderPage.getStringSetting(
					"ShiFouCanShuCai", "是否确定删除套餐[%s]");
		} else {
			view2 = this.item;
			format = this.item.orderPage.getStringSetting(
					"ShiFouCanShuCai", "是否确定删除菜品[%s]");
		}

		String s = String.format(format, view2.name);
		// The delete runs, and the bill is reloaded, only when confirm returns true.
		boolean f = item.orderPage.confirm(s);
		if (f) {
			// The chosen row's itemId is used, which for a child is its parent's, so the whole set
			// meal is removed.
			item.orderPage.db.delFoods(view2.itemId);
			item.orderPage.refresh();
		}
	}
}
