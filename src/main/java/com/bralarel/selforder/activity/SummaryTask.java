/*
 * Queries the local cart's item count and sum in the background, then writes a count-and-total
 * line into the pay dialog's summaryView, adding the dialog's itemCount and balance.
 */
package com.bralarel.selforder.activity;

import android.os.AsyncTask;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.spring.SpringEx.CursorEx;

import java.text.NumberFormat;

final class SummaryTask extends AsyncTask
{
	final PayDialog owner;
	CursorEx queryResult;
	
	SummaryTask(PayDialog dialog)
	{
		this.owner = dialog;
	}
	
	/**
	 * Always returns null; the row is kept in queryResult for onPostExecute, which blanks the
	 * summary when the query failed.
	 */
	private String loadSummary()
	{
		try
		{
			String sql = "";
			sql += "SELECT COUNT(1) count\n";
			sql += "       ,SUM(xfcp.ShiPinFei + xfcp.JiaGongFei) jinE\n";
			sql += "FROM XiaoFeiCaiPing xfcp\n";
			this.queryResult = this.owner.queryRow(sql);
		}
		catch (Exception e)
		{
			LogUtils.e(StackTraceToString.getExceptionTrace(e));
		}
		
		return null;
	}
	
	@Override
	protected final Object doInBackground(Object[] parameters)
	{
		return this.loadSummary();
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		if (this.queryResult == null)
		{
			this.owner.summaryView.setText("");
			return;
		}
		
		Integer count = this.queryResult.getInt(0) + this.owner.itemCount;
		// SUM is NULL when only unpaid server lines are paid and the cart is empty.
		Double local = this.queryResult.getDouble(1);
		Double total = (local == null ? 0 : local) + this.owner.balance.doubleValue();
		String totalStr = NumberFormat.getCurrencyInstance().format(total);
		// Drops a zero fraction, so a formatted 42.00 becomes 42; other fractions are kept.
		totalStr = totalStr.replace(".00", "");
		
		this.owner.summaryView.setText(String.format("%s个菜品，共%s元", count, totalStr));
	}
}
