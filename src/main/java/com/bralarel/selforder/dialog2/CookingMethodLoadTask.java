/*
 * Background loader for CookingMethodDialog's method grid. doInBackground runs two queries and
 * stores the results in fields: the methods that apply to the dialog's dish, and the methods
 * already recorded for it. onPostExecute then builds, on the UI thread, an optional handwriting
 * button plus one button per visible method. The fields are written only in the background step
 * and read only after it, an order AsyncTask guarantees.
 */
package com.bralarel.selforder.dialog2;

import android.graphics.Color;
import android.os.AsyncTask;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.selforder.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

final class CookingMethodLoadTask extends AsyncTask<Object, Object, String> {

	final CookingMethodDialog dialog;

	/**
	 * Rows of PID, name, price and the NoShowZuoFa flag, in that column order.
	 */
	private List<CursorEx> methods;
	
	/**
	 * Maps each recorded method name to its IsHandWrited flag; a name repeated in the results
	 * keeps its last flag.
	 */
	private Map<String, Boolean> checkedStates = new HashMap<String, Boolean>();
	
	/**
	 * Set when any recorded method is handwritten; checkedName then holds the last such name.
	 */
	private Boolean hasChecked = false;
	
	private String checkedName = "";

	CookingMethodLoadTask(final CookingMethodDialog dialog) {
		super();
		this.dialog = dialog;
	}

	/**
	 * A method applies when it is linked to the dish itself, to its small category unless the dish
	 * opts out of inheriting it, or to its large category unless the dish or its small category
	 * opts out. NoShowZuoFa takes the flag of the level the method is attached to.
	 */
	private String loadMethods() {
		String sql = "SELECT zf.PID\n";
		sql += "       ,zf.CaiPingZuoFaName\n";
		sql += "       ,zf.JiaGe\n";
		sql += "       ,CASE WHEN zf.CaiP IS NOT NULL THEN t.cpNoShowZuoFa\n";
		sql += "             WHEN zf.CaiLei IS NOT NULL THEN t.xlNoShowZuoFa\n";
		sql += "             ELSE t.dlNoShowZuoFa END NoShowZuoFa\n";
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
		sql += String.format("           WHERE xfcp.pid = %d) t ON (t.cpPid = zf.CaiP \n", dialog.getDishId());
		sql += "                                       OR (t.xlPID = zf.CaiLei AND t.cpBuJiChengXLZF = 0)\n";
		sql += "                                       OR (t.dlPid = zf.CaiDaLei AND t.cpBuJiChengDLZF = 0 \n";
		sql += "                                                                  AND t.xlBuJiChengDLZF = 0))\n";
		// With DESC, rows whose CaiP is set come ahead of NULLs, so dish-level methods list first,
		// then small-category ones, then large-category ones.
		sql += "ORDER BY zf.CaiP DESC\n";
		sql += "         ,zf.CaiLei DESC\n";
		sql += "         ,zf.CaiDaLei DESC\n";
		try {
			methods = dialog.queryList(sql);
		} catch (Exception e) {
			LogUtils.e(StackTraceToString.getExceptionTrace(e));
			methods = new Vector<CursorEx>();
		}
		
		sql = "SELECT zf.Name\n";
		sql += "       ,IFNULL(zf.IsHandWrited,0) wh\n";
		sql += "FROM ZuoFaInShiFa zf\n";
		sql += "INNER JOIN CaiShiFa csf ON zf.ShiFa = csf.PID\n";
		sql += "INNER JOIN XiaoFeiCaiPing xfcp ON csf.Cai = xfcp.PID\n";
		sql += String.format("WHERE xfcp.PID = %d\n", dialog.getDishId());
		
		List<CursorEx> records = null;
		try {
			records = dialog.queryList(sql);
		} catch (Exception e) {
			LogUtils.e(StackTraceToString.getExceptionTrace(e));
			records = new Vector<CursorEx>();
		}
		// Only this query's rows feed checkedStates, hasChecked and checkedName.
		for(CursorEx r : records) {
			String k = r.getString(0);
			Boolean v = r.getBoolean(1);
			if(v) {
				hasChecked = true;
				checkedName = k;
			}
			checkedStates.put(k, v);
		}

		// Always returns null; onPostExecute ignores its argument.
		return null;
	}

	@Override
	protected final String doInBackground(Object... arg0) {
		return loadMethods();
	}

	@Override
	protected final void onPostExecute(final String arg0) {
		GridLayoutScroll panel = new GridLayoutScroll(4, 3);
		GlobalParams params = GlobalParams.getInstance(dialog.getContext());
		// When the setting is absent it defaults to false, which shows the handwriting button.
		Boolean noShowHandwritingMethod = params.getBooleanOrDefault(GlobalParams.BuYunQuShouXieZuoFaKey, false);
		if(!noShowHandwritingMethod) {
			ImageButtonEx handWriteButton = new ImageButtonEx(dialog.getContext(), R.drawable.zuofa_unsel_up, R.drawable.zuofa_unsel_up);
			handWriteButton.setText("手写做法");
			handWriteButton.setTextColor(Color.BLACK);
			handWriteButton.setTextSize(dialog.getTextSize() - 3);
			handWriteButton.setOnClickListener(new HandWriteListener(dialog));
			// A recorded handwritten method marks the button as selected and replaces its label
			// with that method's name.
			if(hasChecked) {
				handWriteButton.setImg(R.drawable.zuofa_sel_up, R.drawable.zuofa_sel_up);
				handWriteButton.setText(checkedName);
			}
			panel.add(handWriteButton);
		}
		for (CursorEx m : methods) {
			// Column 3 is NoShowZuoFa; flagged methods get no button.
			if (m.getBoolean(3)) {
				continue;
			}
			Integer pId = m.getInt(0);
			String name = m.getString(1);
			BigDecimal jiaGe = m.getBigDecimal(2);
			ImageButtonEx button = new ImageButtonEx(dialog.getContext(),
					R.drawable.zuofa_unsel_up, R.drawable.zuofa_unsel_up);
			button.setOnClickListener(new AddMethodListener(dialog, pId, name));
			// compareTo is used rather than equals so that both 0 and 0.00 count as free. Priced
			// methods get a second line made of "+" and the formatted JiaGe.
			if(jiaGe.compareTo(BigDecimal.ZERO) == 0) {
				button.setText(name);
			} else {
				button.setText(String.format("%s\n+%s", name, dialog.formatQuantity(jiaGe.doubleValue())));
			}
			button.setTextColor(Color.BLACK);
			button.setTextSize(dialog.getTextSize() - 3);
			Boolean noShow = checkedStates.get(name);
			// Only names recorded as not handwritten get the selected image; names absent from the
			// map stay unselected.
			if(noShow != null && !noShow) {
				button.setImg(R.drawable.zuofa_sel_up, R.drawable.zuofa_sel_up);
			}
			panel.add(button);
		}
		panel.doLayout(dialog.extraMethodsLayout);
	}
}
