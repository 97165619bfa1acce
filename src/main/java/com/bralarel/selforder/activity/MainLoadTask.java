/*
 * Loads the main screen's table state in the background and builds the bill buttons on the UI
 * thread. loadData reads the company name and table from local queries and settings, then asks the
 * server for open bills, keeping this table's bill IDs and card numbers in two parallel lists.
 * onPostExecute sets the table label and welcome tip, then adds one button per bill to
 * billListLayout, or an open-table button when no bills came back.
 */
package com.bralarel.selforder.activity;

import android.os.AsyncTask;
import android.widget.LinearLayout;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.theme.UiScale;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

final class MainLoadTask extends AsyncTask
{
	String tblId;
	String zuoTaiName;
	/**
	 * Null until the server answers with code 1; onPostExecute uses null to tell a failed load
	 * from an empty one.
	 */
	List billIds = null;
	List cardNos = null;
	String companyName = "";
	String openingTip = null;
	String closedTip = null;
	final MainActivity owner;
	
	MainLoadTask(MainActivity activity)
	{
		this.owner = activity;
	}
	
	/**
	 * Always returns null; results go into the fields, which onPostExecute reads after the
	 * background work ends. An exception is logged and keeps whatever was set so far.
	 */
	private String loadData()
	{
		try
		{
			String sql = "";
			sql += "SELECT StrVal\n";
			sql += "FROM QuanJuCanShu\n";
			sql += "WHERE [Name] = 'CompanyName'\n";
			CursorEx queryResult = this.owner.prefs.executeSqlRetObj(sql);
			if (queryResult != null)
				this.companyName = queryResult.getString(0);
			
			// Falls back to table 101 when none is configured; the same ID filters the server's
			// bills below.
			this.tblId = this.owner.prefs.getAppCfgPara("CUR_TBL_ID", "101");
			String temp = "";
			temp += "SELECT ZuoTaiName\n";
			temp += "FROM ZuoTai\n";
			temp += String.format("WHERE ZuoTaiID = '%s'\n", this.tblId);
			CursorEx record = this.owner.prefs.executeSqlRetObj(temp);
			
			if (record != null)
				this.zuoTaiName = record.getString(0);
			
			this.openingTip = this.owner.getStringSetting("ZiZhuDianCanKaiTaiTiShiYu", "");
			this.closedTip = this.owner.getStringSetting("ZiZhuDianCanWeiKaiTaiTiShiYu", "");
			
			JSONObjectEx request = this.owner.prefs.getJsonObject("CXWJZD");
			request.put("TblID", this.tblId);
			WSResponse response = this.owner.prefs.sendMsg(request);
			if (response == null || !response.isSuccess())
				return null;
			
			BaseResponse result = response.getBaseResponse();
			if (result.getCode() != 1)
				return null;
			
			JSONArray rowArray = result.getJSONArray("Bills");
			this.billIds = new Vector();
			this.cardNos = new Vector();
			for (int i = 0; i < rowArray.length(); i++)
			{
				JSONObject row = rowArray.getJSONObject(i);
				
				// Rows for other tables are skipped; both lists are appended together so index i
				// in each refers to the same bill.
				if (row.getString("TblID").equals(this.tblId))
				{
					String billId = row.getString("BillID");
					String cardNo = row.getString("ShiPingKaHao");
					this.billIds.add(billId);
					this.cardNos.add(cardNo);
				}
			}
		}
		catch (Exception e)
		{
			LogUtils.e(StackTraceToString.getExceptionTrace(e));
		}
		
		return null;
	}
	
	/**
	 * Adds one open-table button to billListLayout, only when the AutoKaiTaiInWireless flag in
	 * memory is true; otherwise the layout is left untouched.
	 */
	private void addOpenButton()
	{
		boolean sw = this.owner.getBooleanInMem("AutoKaiTaiInWireless", Boolean.valueOf(false));
		if (!sw)
		{
			return;
		}
		else
		{
			GridBagLayout layout = new GridBagLayout();
			layout.setOrientation(1);
			GridLayoutScroll helper = new GridLayoutScroll(2, 1);
			
			ImageButtonEx button = new ImageButtonEx(this.owner, R.drawable.main_bill_btn_up, R.drawable.main_bill_btn_down);
			button.setText("开台");
			this.owner.prefs.setAttr(button, UiScale.uiSize4, -16777216, 17);
			layout.add(button, 10);
			layout.addGlue(3);
			LinearLayout helperView = new LinearLayout(this.owner);
			helperView.setOnClickListener(new OpenTableClickListener(this.owner));
			layout.doLayout(helperView);
			
			helper.add(helperView);
			helper.doLayout(this.owner.billListLayout);
		}
	}
	
	@Override
	protected final Object doInBackground(Object[] parameters)
	{
		return loadData();
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		// Prefers the table's name and falls back to its raw ID when the name is empty.
		if (!SpringEx.isNull(this.zuoTaiName))
			this.owner.tableNumView.setText(this.zuoTaiName);
		else if (!SpringEx.isNull(this.tblId))
			this.owner.tableNumView.setText(this.tblId);
		
		this.owner.tableButton.setText(this.companyName);
		// A failed load can still get the open-table button but skips the welcome text and bill
		// buttons.
		if (this.billIds == null)
		{
			addOpenButton();
			return;
		}
		
		// The tip changes only when both texts are set; a literal backslash-n in the stored
		// setting becomes a real line break.
		if (!MainActivity.isBlank(closedTip) && !MainActivity.isBlank(openingTip))
		{
			if (this.billIds != null && !this.billIds.isEmpty())
			{
				this.openingTip = this.openingTip.replace("\\n", "\n");
				this.owner.welcomeText.setText(this.openingTip);
			}
			else
			{
				this.closedTip = this.closedTip.replace("\\n", "\n");
				this.owner.welcomeText.setText(this.closedTip);
			}
		}
		
		GridBagLayout layout = new GridBagLayout();
		layout.setOrientation(1);
		GridLayoutScroll helper = new GridLayoutScroll(2, 1);
		
		int i = 0;
		for (i = 0; i < this.billIds.size(); i++)
		{
			String billId = (String)this.billIds.get(i);
			String cardNo = (String)this.cardNos.get(i);
			ImageButtonEx button = new ImageButtonEx(this.owner, R.drawable.main_bill_btn_up, R.drawable.main_bill_btn_down);
			
			// A single bill gets a fixed label; with several, each shows its card number or, when
			// that is empty, the bill ID from its eleventh character on, so a 14-character ID
			// keeps its last four.
			if (this.billIds.size() == 1)
			{
				button.setText("开始点菜");
			}
			else
			{
				if (cardNo != null && !cardNo.equals(""))
					button.setText(cardNo);
				else
					button.setText(billId.substring(10));
			}
			
			this.owner.prefs.setAttr(button, UiScale.uiSize4, -16777216, 17);
			layout.add(button, 10);
			layout.addGlue(3);
			LinearLayout helperView = new LinearLayout(this.owner);
			helperView.setOnClickListener(new TableClickListener(this.owner, billId));
			layout.doLayout(helperView);
			
			helper.add(helperView);
		}
		
		helper.doLayout(this.owner.billListLayout);
		
		// A successful but empty load shows the open-table button after the empty bill grid.
		if (this.billIds.isEmpty())
			addOpenButton();
	}
}
