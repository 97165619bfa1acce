/*
 * Handles a tap on an order row's delete label. It highlights the tapped row within the shared row
 * list. It then works out whether the tap concerns a set meal or a single dish, asks for
 * confirmation with the matching prompt, and on yes deletes by item id and reloads the checkout
 * list.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.R;

import java.util.Iterator;

final class DeleteItemListener2 extends OnClickListenerEx {
  final OrderItemView item;

  DeleteItemListener2(OrderItemView item) {
    this.item = item;
  }

  @Override
  public final void onClickEx(View view) {
    // highlight the tapped row, clear all others
    Iterator itr = this.item.rows.iterator();

    while(true) {
      if (!itr.hasNext())
        break;

      OrderItemView view2 = (OrderItemView) itr.next();
      if (view2.hashCode() == this.item.hashCode()) {
        view2.setBackgroundResource(R.drawable.bill_mgr_food_selected);
      }
      else
      {
        view2.setBackgroundDrawable(null);
      }
    }

    String message;
    OrderItemView targetItem = null;
    // A main row becomes the target only if some row with the same status names it as parent;
    // otherwise targetItem stays null and it is treated as a single dish.
    if (this.item.parentId == null) {
      for (Object row : this.item.rows) {
        OrderItemView view2 = (OrderItemView) row;
        if (this.item.status == view2.status
            && (view2.parentId == null ? this.item.itemId == null : view2.parentId.equals(this.item.itemId))) {
          //有从菜
          targetItem = this.item;
          break;
        }
      }
    } else {
      // A sub-item starts as its own target and is swapped for its parent row when a same-status
      // row has the matching item id, so a sub-item always gets the set-meal prompt.
      targetItem = item;
      for (Object row : this.item.rows) {
        OrderItemView view2 = (OrderItemView) row;
        if (this.item.status == view2.status
            && (view2.itemId == null ? this.item.parentId == null : view2.itemId.equals(this.item.parentId))) {
          targetItem = view2;
          break;
        }
      }
    }

    if (targetItem != null) {
      message = this.item.activity.lookupText("ShiFouCanShuCai", "是否确定删除套餐[%s]");
    } else {
      targetItem = this.item;
      message = this.item.activity.lookupText("ShiFouCanShuCai", "是否确定删除菜品[%s]");
    }

    // For a sub-item with a found parent, the name shown and the id deleted are the parent's.
    message = String.format(message, targetItem.name);
    // Deletes only after confirm accepts the prompt, then reloads the items.
    if (this.item.activity.confirm(message)) {
      this.item.activity.db.delFoods(targetItem.itemId);
      this.item.activity.refresh();
    }
  }
}
