package com.bralarel.selforder.activity;

import android.os.AsyncTask;
import android.widget.LinearLayout;

import com.bralarel.lib.common.ErrorReporter;
import com.bralarel.lib.common.ExceptionFormatter;
import com.bralarel.lib.common.ServiceRequest;
import com.bralarel.lib.data.DbManager;
import com.bralarel.lib.data.DbRecord;
import com.bralarel.lib.layout.GridLayoutBuilder;
import com.bralarel.lib.layout.LinearLayoutBuilder;
import com.bralarel.lib.net.ResponseBody;
import com.bralarel.lib.net.ServiceResponse;
import com.bralarel.lib.widget.StateButton;
import com.bralarel.selforder.R;
import com.bralarel.selforder.theme.UiScale;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the company name, the table name and this table's open bills in the background, then
 * builds the bill buttons on the main screen.
 */
final class MainLoadTask extends AsyncTask
{
	String tblId;
	String zuoTaiName;
	/**
	 * A null list means the bill query failed or was never reached. An empty list means the table
	 * has no open bills. Both lead to the open-table button.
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
	
	private String loadData()
	{
		try
		{
			String sql = "";
			sql += "SELECT StrVal\n";
			sql += "FROM QuanJuCanShu\n";
			sql += "WHERE [Name] = 'CompanyName'\n";
			DbRecord queryResult = this.owner.prefs.queryRow(sql);
			if (queryResult != null)
				this.companyName = queryResult.getString(0);
			
			// Falls back to table "101" when no current table is stored.
			this.tblId = this.owner.prefs.getString("CUR_TBL_ID", "101");
			String temp = "";
			temp += "SELECT ZuoTaiName\n";
			temp += "FROM ZuoTai\n";
			temp += String.format("WHERE ZuoTaiID = '%s'\n", this.tblId);
			DbRecord record = this.owner.prefs.queryRow(temp);
			
			if (record != null)
				this.zuoTaiName = record.getString(0);
			
			this.openingTip = this.owner.getStringSetting("ZiZhuDianCanKaiTaiTiShiYu", "");
			this.closedTip = this.owner.getStringSetting("ZiZhuDianCanWeiKaiTaiTiShiYu", "");
			
			ServiceRequest request = this.owner.prefs.createRequest("CXWJZD");
			request.put("TblID", this.tblId);
			ServiceResponse response = this.owner.prefs.sendRequest(request);
			if (response == null || !response.isSuccess())
				return null;
			
			ResponseBody result = response.getResult();
			if (result.getCode() != 1)
				return null;
			
			JSONArray rowArray = result.getJSONArray("Bills");
			// The two lists are filled in step, so the same index refers to the same bill.
			this.billIds = new Vector();
			this.cardNos = new Vector();
			for (int i = 0; i < rowArray.length(); i++)
			{
				JSONObject row = rowArray.getJSONObject(i);
				
				// The reply can hold bills for other tables, and only the current table's bills
				// are kept.
				if (row.getString("TblID").equals(this.tblId))
				{
					this.billIds.add(row.getString("BillID"));
					this.cardNos.add(row.getString("ShiPingKaHao"));
				}
			}
		}
		catch (Exception e)
		{
			ErrorReporter.report(ExceptionFormatter.format(e));
		}
		
		return null;
	}
	
	private void addOpenButton()
	{
		boolean sw = this.owner.getBooleanSetting("AutoKaiTaiInWireless", Boolean.valueOf(false));
		// The open-table button appears only when AutoKaiTaiInWireless is on.
		if (!sw)
		{
			return;
		}
		else
		{
			LinearLayoutBuilder layout = new LinearLayoutBuilder();
			layout.setOrientation(1);
			GridLayoutBuilder helper = new GridLayoutBuilder(2, 1);
			
			StateButton button = new StateButton(this.owner, R.drawable.main_bill_btn_up, R.drawable.main_bill_btn_down);
			button.setText("开台");
			this.owner.prefs.styleText(button, UiScale.buttonTextSize, -16777216, 17);
			layout.add(button, 10);
			layout.addSpace(3);
			LinearLayout helperView = new LinearLayout(this.owner);
			helperView.setOnClickListener(new OpenTableClickListener(this.owner, (byte)0));
			layout.applyTo(helperView);
			
			helper.add(helperView);
			helper.applyTo(this.owner.billListLayout);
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
		// The table name is preferred. The raw table id is shown only when no name was found.
		if (!DbManager.isEmpty(this.zuoTaiName))
			this.owner.tableNumView.setText(this.zuoTaiName);
		else if (!DbManager.isEmpty(this.tblId))
			this.owner.tableNumView.setText(this.tblId);
		
		this.owner.tableButton.setText(this.companyName);
		if (this.billIds == null)
		{
			addOpenButton();
			return;
		}
		
		// A welcome tip is shown only when both tips are configured. Open bills select openingTip,
		// otherwise closedTip is used. A literal backslash-n in the setting becomes a line break.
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
		
		LinearLayoutBuilder layout = new LinearLayoutBuilder();
		layout.setOrientation(1);
		GridLayoutBuilder helper = new GridLayoutBuilder(2, 1);
		
		int i = 0;
		for (i = 0; i < this.billIds.size(); i++)
		{
			String billId = (String)this.billIds.get(i);
			String cardNo = (String)this.cardNos.get(i);
			StateButton button = new StateButton(this.owner, R.drawable.main_bill_btn_up, R.drawable.main_bill_btn_down);
			
			// A single bill shows "开始点菜". With several bills, each shows its card number, or else
			// billId from index 10 on, so bill ids must be at least 10 characters long.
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
			
			this.owner.prefs.styleText(button, UiScale.buttonTextSize, -16777216, 17);
			layout.add(button, 10);
			layout.addSpace(3);
			LinearLayout helperView = new LinearLayout(this.owner);
			helperView.setOnClickListener(new TableClickListener(this.owner, billId));
			layout.applyTo(helperView);
			
			helper.add(helperView);
		}
		
		helper.applyTo(this.owner.billListLayout);
		
		// With no open bills, the open-table button is added after the empty grid.
		if (this.billIds.isEmpty())
			addOpenButton();
	}
}
