package com.bralarel.selforder.dialog2;

import android.view.View;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.data.DbRecord;
import com.bralarel.lib.widget.ClickListener;
import com.bralarel.selforder.bill2.FoodMenuView;

final class CategoryClickListener extends ClickListener {
  final CategoryDlg dlg;

  DbRecord category;

  public CategoryClickListener(CategoryDlg categoryDlg, DbRecord categ) {
    super();
    dlg = categoryDlg;
    category = categ;
  }

  @Override
  public final void onClickEx(View view) {
    // With ZZDCDianWanXiaoShi on, the dialog closes after a pick. By default it stays open for
    // further picks.
    if (GlobalParams.getSettings(dlg.getContext()).getBooleanOrDefault("ZZDCDianWanXiaoShi", (boolean) false)) {
      dlg.dismiss();
    }

    FoodMenuView menu;
    if (dlg.primary) {
      menu = dlg.activity.getDishSelectDialog();
    } else {
      menu = dlg.activity.getBillListDialog();
    }

    if (MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.ZiZhuDianCanLeiBieJieMianXianShiDaLeiKey, false))
    {
      menu.show();
      // Major mode passes only the major PID, with no sub item.
      menu.selectItemAndSubItem(category.getInt(0), (Integer) null);
    }
    else
    {
      // Rebuilds the row's minor (columns 0, 1) and major (columns 2, 3) parts. The minor PID is
      // passed first and the major PID second.
      Object[] value1 = { category.getInt(0), category.getString(1) };
      DbRecord parent = new DbRecord();
      parent.values = value1;

      Object[] value2 = { category.getInt(2), category.getString(3) };
      DbRecord sub = new DbRecord();
      sub.values = value2;

      menu.show();
      menu.selectItemAndSubItem(sub.getInt(0), parent.getInt(0));
    }
  }
}
