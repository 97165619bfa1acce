/*
 * Builds the grid of cooking-method buttons for the dish dialog. doInBackground runs two queries:
 * one for the methods available to the dish, kept in rows, and one for the methods already
 * recorded for it, kept as name-to-handwritten flags plus the last handwritten name. onPostExecute
 * runs on the UI thread after both queries. It reads the column, row and text-size settings, adds
 * the optional handwriting button and then one button per method row, marks chosen ones with a
 * check mark, and lays the grid into the owner's image layout.
 */
package com.bralarel.selforder.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.theme.UiScale;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

final class MethodLoadTask extends AsyncTask<Object, Object, Object> {
    final DishOrderView owner;
    /**
     * Result of the first query; set in the background and read only in onPostExecute, so it is
     * never null by then.
     */
    private List rows;

    MethodLoadTask(DishOrderView owner) {
        this.owner = owner;
    }

    /**
     * Method name to its IsHandWrited flag for methods already recorded on this dish; a name
     * missing here means not chosen.
     */
    private Map flags = new HashMap();
    private Boolean hasDefault = false;
    private String defaultName = "";

    private String loadMethods() {
        // Methods of the dish, its subcategory and category, plus methods of method groups not hidden for it
        String sql = "";
        sql += "SELECT zf.PID\n";
        sql += "       ,zf.CaiPingZuoFaName\n";
        sql += "       ,zf.JiaGe\n";
        // The hide flag is taken from the level the method is attached to: the dish's flag for
        // dish methods, the subcategory's for subcategory methods, else the category's.
        sql += "       ,CASE WHEN zf.CaiP IS NOT NULL THEN t.cpNoShowZuoFa\n";
        sql += "             WHEN zf.CaiLei IS NOT NULL THEN t.xlNoShowZuoFa\n";
        sql += "             ELSE t.dlNoShowZuoFa END NoShowZuoFa\n";
        sql += "       ,NULL lxPID\n";
        sql += "       ,NULL lxID\n";
        sql += "       ,zf.CaiP\n";
        sql += "       ,zf.CaiLei\n";
        sql += "       ,zf.CaiDaLei\n";
        sql += "FROM CaiPingZuofa zf\n";
        sql += "INNER JOIN (SELECT cp.PID cpPid\n";
        sql += "                  ,xl.PID xlPid\n";
        sql += "                  ,dl.PID dlPid\n";
        sql += "                  ,IFNULL(cp.BuJiChengXLZF,0) cpBuJiChengXLZF\n";
        sql += "                  ,IFNULL(cp.BuJiChengDLZF,0) cpBuJiChengDLZF\n";
        sql += "                  ,IFNULL(xl.BuJiChengDLZF,0) xlBuJiChengDLZF\n";
        sql += "                  ,IFNULL(cp.NoShowZuoFa,0) cpNoShowZuoFa\n";
        sql += "                  ,IFNULL(xl.NoShowZuoFa,0) xlNoShowZuoFa\n";
        sql += "                  ,IFNULL(dl.NoShowZuoFa,0) dlNoShowZuoFa\n";
        sql += "           FROM XiaoFeiCaiPing xfcp\n";
        sql += "           INNER JOIN CaiPing cp ON xfcp.XiaFeiCaiPingID = cp.CaiPingID\n";
        sql += "           INNER JOIN CaiPingXiaoLei xl ON cp.XiaoLei = xl.PID\n";
        sql += "           INNER JOIN CaiPingDaiLei dl ON xl.DaiLei = dl.PID\n";
        // The dish id is formatted straight into the SQL. A subcategory method joins only when the
        // dish's BuJiChengXLZF is 0. A category method joins only when both the dish's and the
        // subcategory's BuJiChengDLZF are 0.
        sql += String.format("           WHERE xfcp.pid = %d) t ON (t.cpPid = zf.CaiP \n", owner.getDishId());
        sql += "                                       OR (t.xlPID = zf.CaiLei AND t.cpBuJiChengXLZF = 0)\n";
        sql += "                                       OR (t.dlPid = zf.CaiDaLei AND t.cpBuJiChengDLZF = 0 \n";
        sql += "                                                                  AND t.xlBuJiChengDLZF = 0))\n";
        sql += "UNION ALL\n";
        sql += "SELECT zf.PID\n";
        sql += "       ,zf.CaiPingZuoFaName\n";
        sql += "       ,zf.JiaGe\n";
        sql += "       ,NULL NoShowZuoFa\n";
        sql += "       ,lx.PID lxPID\n";
        sql += "       ,lx.ID lxID\n";
        sql += "       ,zf.CaiP\n";
        sql += "       ,zf.CaiLei\n";
        sql += "       ,zf.CaiDaLei\n";
        sql += "FROM CaiPingZuoFa zf\n";
        sql += "INNER JOIN ZuoFaLeiBie lx ON lx.PID = zf.LeiBie\n";
        sql += "WHERE lx.PID IS NOT NULL\n";
        // Method groups marked Hide = 1 for this dish are excluded; the dish is found through the
        // CaiShiFa record id from the owner.
        sql += "AND lx.PID NOT IN( \n";
        sql += "SELECT DISTINCT mn.ZuoFaLeiBie\n";
        sql += "FROM MN_CaiAndZuoFaLeiBie mn\n";
        sql += "INNER JOIN CaiPing cp ON cp.PID = mn.CaiP\n";
        sql += "INNER JOIN XiaoFeiCaiPing xfcp ON xfcp.XiaFeiCaiPingID = cp.CaiPingID\n";
        sql += "INNER JOIN CaiShiFa csf ON csf.Cai = xfcp.PID\n";
        sql += "WHERE IFNULL(mn.Hide, 0) = 1\n";
        sql += String.format("  AND csf.PID = %d )\n",
                DishOrderView.getOrCreateCaiShiFaId(owner));
        // Ordering by group id keeps group rows together. Within a group, descending CaiP, CaiLei
        // and CaiDaLei put rows that have these ids ahead of rows where they are NULL, since NULL
        // sorts lowest.
        sql += "ORDER BY lxPID ASC\n";
        sql += "         ,CaiP DESC\n";
        sql += "         ,CaiLei DESC\n";
        sql += "         ,CaiDaLei DESC\n";
        sql += "         ,lxPID DESC\n";
        // A failed query leaves an empty list, so onPostExecute still builds the grid with at most
        // the handwriting button.
        try {
            this.rows = owner.queryList(sql);
        } catch (Exception ex) {
            LogUtils.e(StackTraceToString.getExceptionTrace(ex));
            this.rows = new Vector();
        }

        // Methods already chosen for this dish and whether each was handwritten
        sql = "";
        sql += "SELECT zf.Name\n";
        sql += "       ,IFNULL(zf.IsHandWrited,0) wh\n";
        sql += "FROM ZuoFaInShiFa zf\n";
        sql += "INNER JOIN CaiShiFa csf ON zf.ShiFa = csf.PID\n";
        sql += "INNER JOIN XiaoFeiCaiPing xfcp ON csf.Cai = xfcp.PID\n";
        sql += String.format("WHERE xfcp.PID = %d\n", owner.getDishId());

        List shiFaRows;

        try {
            shiFaRows = owner.queryList(sql);
        } catch (Exception ex) {
            LogUtils.e(StackTraceToString.getExceptionTrace(ex));
            shiFaRows = new Vector();
        }

        // With duplicate names the later row's flag wins. hasDefault and defaultName end up
        // holding the last handwritten method seen.
        for (Object rowObject : shiFaRows) {
            CursorEx row = (CursorEx) rowObject;

            String name = row.getString(0);
            Boolean val = row.getBoolean(1);

            if (val) {
                hasDefault = true;
                defaultName = name;
            }

            flags.put(name, val);
        }

        // The results travel through fields, not the return value.
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return this.loadMethods();
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected final void onPostExecute(Object ob) {
        // The column count defaults to 2 when the picture setting is on and 3 when it is off. A
        // stored 0 falls back to that default; for example, picture on with a column setting of 0
        // gives 2 columns.
        int colCount = 2;
        Boolean setting = owner.getBooleanSetting("ZiZhuDianCanQueRenMianBanXianShiTuPian",
                Boolean.valueOf(false));

        if (setting) {
            colCount = 2;
            colCount = owner.getIntegerSetting("ZiZhuDianCanZuoFaLieShu",
                    Integer.valueOf(colCount));

            if (colCount == 0)
                colCount = 2;
        } else {
            colCount = 3;
            colCount = owner.getIntegerSetting("ZiZhuDianCanZuoFaLieShu",
                    Integer.valueOf(colCount));

            if (colCount == 0)
                colCount = 3;
        }

        // A stored row count of 0 means the default of 3.
        int rowCount = 3;
        rowCount = owner.getIntegerSetting("ZiZhuDianCanZuoFaHangShu",
                Integer.valueOf(rowCount));

        if (rowCount == 0)
            rowCount = 3;

        // The text size defaults to four below the third UI size, and a stored 0 also falls back
        // to it.
        int textSize = UiScale.uiSize3 - 4;
        textSize = owner.getIntegerSetting("ZiZhuDianCanZuoFaZiTiDaXiao",
                Integer.valueOf(textSize));

        if (textSize == 0)
            textSize = UiScale.uiSize3 - 4;

        GridLayoutScroll container = new GridLayoutScroll(rowCount, colCount);

        // The handwriting button is added first, and only when the global setting does not forbid
        // handwritten methods.
        if (!GlobalParams.getInstance(owner.getContext()).getBooleanOrDefault(
                GlobalParams.BuYunQuShouXieZuoFaKey, Boolean.valueOf(false))) {
            ImageButtonEx button = new ImageButtonEx(owner.getContext(), R.drawable.zuofa_unsel_up,
                    R.drawable.zuofa_unsel_up);

            button.setText("手写做法");
            button.setTextColor(Color.BLACK);
            button.setTextSize(textSize);
            button.setOnClickListener(new HandWriteClickListener(owner, (byte) 0));

            // When a handwritten method is already recorded, the button shows as selected and
            // carries that method's text instead of the fixed label.
            if (hasDefault) {
                button.setImg(R.drawable.zuofa_sel_up, R.drawable.zuofa_sel_up);
                button.setText(defaultName);
            }

            container.add(button);
        }

        for (Object rowObj : this.rows) {
            CursorEx row = (CursorEx) rowObj;
            // Methods hidden where they are attached are left out; group rows carry no flag.
            if (Boolean.TRUE.equals(row.getBoolean(3)))
                continue;

            // Columns follow the first query: 0 is the method PID, 1 its name and 2 its extra
            // price.
            Integer id = row.getInt(0);
            String methodName = row.getString(1);
            BigDecimal price = row.getBigDecimal(2);

            ImageButtonEx button = new ImageButtonEx(owner.getContext(), R.drawable.zuofa_unsel_up, R.drawable.zuofa_unsel_up);

            button.setOnClickListener(new MethodItemClickListener(owner, id, methodName));

            // A zero price shows just the name; otherwise a second line shows the formatted
            // surcharge, e.g. the name and then "+" with the owner's formatting of 3.
            if (price.compareTo(BigDecimal.ZERO) == 0)
                button.setText(methodName);
            else
                button.setText(String.format("%s\n+%s", methodName, owner.formatPrice(price.doubleValue())));

            button.setTextColor(Color.BLACK);
            button.setTextSize(textSize);

            // Flags are looked up by name, so two methods sharing a name share one state. Unchosen
            // and handwritten methods get a plain button.
            Boolean flag = (Boolean) flags.get(methodName);

            // Chosen methods that were not handwritten are shown selected with a check mark
            if (flag == null || flag) {
                container.add(button);
            } else {
                button.setImg(R.drawable.zuofa_sel_up, R.drawable.zuofa_sel_up);

                // The frame stacks the check-mark layout over the selected button so both occupy
                // the same cell.
                FrameLayout frame = new FrameLayout(owner.getContext());
                frame.addView(button);

                ImageView imageView = new ImageView(owner.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageResource(R.drawable.ok);

                LinearLayout layout = new LinearLayout(owner.getContext());

                AbsoluteLayoutEx rl = new AbsoluteLayoutEx();
                rl.add(imageView, 50);
                rl.addGlue(500);
                rl.doLayout(layout);

                frame.addView(layout);

                container.add(frame);
            }
        }

        // The grid is laid out only once here, after both queries, into the owner's image layout.
        container.doLayout(owner.imageLayout);
    }
}
