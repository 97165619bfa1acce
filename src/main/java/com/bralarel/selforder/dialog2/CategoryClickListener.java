/*
 * Handles a tap on one category button by showing a food menu and selecting that category in it.
 * The ZZDCDianWanXiaoShi setting decides whether the category dialog closes first, and dlg.primary
 * picks the dish-select menu or the bill-list menu. The columns read from category follow the
 * layout chosen by the same flag LoadCategoryTask used to build its query.
 */
package com.bralarel.selforder.dialog2;

import android.view.View;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.bill2.FoodMenuView;

final class CategoryClickListener extends OnClickListenerEx {
  final CategoryDlg dlg;

  CursorEx category;

  public CategoryClickListener(CategoryDlg categoryDlg, CursorEx categ) {
    super();
    dlg = categoryDlg;
    category = categ;
  }

  @Override
  public final void onClickEx(View view) {
    if (GlobalParams.getInstance(dlg.getContext()).getBooleanOrDefault("ZZDCDianWanXiaoShi", (boolean) false)) {
      dlg.dismiss();
    }

    FoodMenuView menu;
    if (dlg.primary) {
      menu = dlg.activity.getDishSelectDialog();
    } else {
      menu = dlg.activity.getBillListDialog();
    }

    // With the flag on, column 0 is the top-level ID and no sub item is passed. With it off,
    // columns 0 and 1 hold the sub-category and columns 2 and 3 its parent, and the sub ID is
    // passed first.
    if (MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.ZiZhuDianCanLeiBieJieMianXianShiDaLeiKey, false))
    {
      menu.show();
      menu.selectItemAndSubItem(category.getInt(0), (Integer) null);
    }
    else
    {
      Object[] value1 = { category.getInt(0), category.getString(1) };
      CursorEx parent = new CursorEx();
      parent.vals = value1;

      Object[] value2 = { category.getInt(2), category.getString(3) };
      CursorEx sub = new CursorEx();
      sub.vals = value2;

      menu.show();
      menu.selectItemAndSubItem(sub.getInt(0), parent.getInt(0));
    }
  }
}
