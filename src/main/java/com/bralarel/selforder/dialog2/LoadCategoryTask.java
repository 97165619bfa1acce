/*
 * Loads visible food categories off the UI thread and turns them into buttons in CategoryDlg's
 * container. doInBackground reads the display flag, builds and runs the SQL, and stores the rows
 * in categories. onPostExecute then runs on the UI thread, adds a back button followed by one
 * button per row, and lays out the grid. The flag decides whether the rows are top-level
 * categories or sub-categories paired with their parent.
 */
package com.bralarel.selforder.dialog2;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.theme.UiScale;

import java.util.List;

final class LoadCategoryTask extends AsyncTask {
  private List categories;

  final CategoryDlg dlg;

  LoadCategoryTask(CategoryDlg categoryDlg) {
    super();
    dlg = categoryDlg;
  }

  /**
   * Alternates two button styles by index, so 0, 2 and 4 get the first pair and 1, 3 and 5 the
   * second; each pair holds the up image first and the pressed image second.
   */
  private static int[] getCategoryIcons(int i) {
    int[] icons = new int[2];
    if (i % 2 == 0) {
      icons[0] = R.drawable.zj_cailei_1_up;
      icons[1] = R.drawable.zj_cailei_1_down;
    } else {
      icons[0] = R.drawable.zj_cailei_2_up;
      icons[1] = R.drawable.zj_cailei_2_down;
    }
    return icons;
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    Boolean showCookbookType = MemoryCache.getInstance().getBooleanOrLoad(GlobalParams.ZiZhuDianCanLeiBieJieMianXianShiDaLeiKey, false, dlg.getContext());

    String sql = "";
    if (showCookbookType)
    {
      sql += "SELECT dl.PID\n";
      sql += "       ,dl.CaiPingDaiLeiName\n";
    }
    else
    {
      sql += "SELECT xl.PID xlPID\n";
      sql += "       ,xl.CaiPingXiaoLeiName\n";
      sql += "       ,dl.PID dlPID\n";
      sql += "       ,dl.CaiPingDaiLeiName\n";
    }
    sql += "FROM CaiPingDaiLei dl\n";
    // The inner joins keep only categories that reach at least one dish. GROUP BY then folds the
    // one row per dish back into one row per category, so a sub-category with three dishes yields
    // one row.
    sql += "INNER JOIN CaiPingXiaoLei xl ON xl.DaiLei = dl.PID\n";
    sql += "INNER JOIN CaiPing cp ON cp.XiaoLei = xl.PID\n";
    // IFNULL treats a missing Hide or HideInPad value as 0, so only rows with a nonzero flag are
    // hidden.
    if (showCookbookType)
      sql += "WHERE IFNULL(dl.Hide,0) = 0 AND IFNULL(dl.HideInPad,0) = 0\n";
    else
      sql += "WHERE IFNULL(xl.Hide,0) = 0 AND IFNULL(xl.HideInPad,0) = 0\n";
    if (showCookbookType)
    {
      sql += "GROUP BY dl.PID\n";
      sql += "         ,dl.CaiPingDaiLeiName\n";
      sql += "         ,dl.ShowOrder\n";
      sql += "         ,dl.CaiPingDaiLeiID\n";
      // Higher ShowOrder values come first, with ties broken by ascending ID. In the sub-category
      // form, the parent's order groups siblings together before their own order applies.
      sql += "ORDER BY dl.ShowOrder DESC\n";
      sql += "          ,dl.CaiPingDaiLeiID ASC\n";
    }
    else
    {
      sql += "GROUP BY xl.PID\n";
      sql += "         ,xl.CaiPingXiaoLeiName\n";
      sql += "         ,xl.ShowOrder\n";
      sql += "         ,xl.CaiPingXiaoLeiID\n";
      sql += "         ,dl.ShowOrder\n";
      sql += "         ,dl.CaiPingDaiLeiID\n";
      sql += "ORDER BY dl.ShowOrder DESC\n";
      sql += "          ,dl.CaiPingDaiLeiID ASC\n";
      sql += "          ,xl.ShowOrder DESC\n";
      sql += "          ,xl.CaiPingXiaoLeiID ASC\n";
    }

    categories = dlg.db.executeSqlRetList(sql);
    return null;
  }

  @Override
  protected final void onPostExecute(Object o) {
    GridLayoutScroll flowLayout = new GridLayoutScroll(6, 5);
    ImageButtonEx stateButton = new ImageButtonEx(dlg.getContext(), R.drawable.zj_cailei_3_up, R.drawable.zj_cailei_3_down);
    stateButton.setOnClickListener(new DismissClickListener(dlg));
    stateButton.setText("返回");
    SpringEx db = dlg.db;
    SpringEx.setAttr(stateButton, UiScale.uiSize1, Color.WHITE, Gravity.CENTER);
    flowLayout.add(stateButton);

    for (int i = 0; i < categories.size(); i++) {
      CursorEx c = (CursorEx) categories.get(i);
      // The icon pattern uses the row index, so the back button does not shift it. Column 1 holds
      // the name in both query forms.
      stateButton = new ImageButtonEx(dlg.getContext(), getCategoryIcons(i)[0], getCategoryIcons(i)[1]);
      stateButton.setOnClickListener(new CategoryClickListener(dlg, c));
      stateButton.setText(c.getString(1));
      db = dlg.db;
      SpringEx.setAttr(stateButton, UiScale.uiSize1, Color.WHITE, Gravity.CENTER);
      flowLayout.add(stateButton);
    }
    flowLayout.doLayout(dlg.categoryContainer);
  }
}
