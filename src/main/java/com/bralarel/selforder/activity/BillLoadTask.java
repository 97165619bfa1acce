/*
 * Loads the current bill on a background thread and then shows it in the owning OrderBillDialog.
 * doInBackground reads the company name from the local database and several display flags from
 * GlobalParams. It then collects rows into itemRows: first from the local XiaoFeiCaiPing table,
 * then from the server's "ZDCX" reply, adding up the totals as it goes. onPostExecute runs on the
 * UI thread and turns every row into a BillItemView. It also writes the totals, member name and
 * balance, toggles the buttons and may open the pay dialog. The two phases share state only
 * through the instance fields.
 */
package com.bralarel.selforder.activity;

import android.os.AsyncTask;
import android.view.View;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.JsonUtils;
import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.net.BaseResponse;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Vector;

final class BillLoadTask extends AsyncTask
{
	final OrderBillDialog owner;
	/**
	 * Set to true when the server call returns nothing, is not successful, or has a result code
	 * other than 1; onPostExecute then leaves the dialog untouched.
	 */
	Boolean loadFailed;
	BaseResponse billResult;
	List itemViews;
	/**
	 * Each entry is an Object[] row: 0 sequence number, 1 name, 2 status, 3 cook way, 4 amount, 5
	 * unit, 6 sum, 7 PID, 8 item id, 9 price, 10 MainCai, 11 time text, 12 FuZhuID; onPostExecute
	 * reads it by these indexes.
	 */
	List itemRows;
	/**
	 * Sum of server items whose Distribute value is 0; it is rebuilt on each successful server
	 * load.
	 */
	BigDecimal zeroPriceTotal;
	/**
	 * Consumed total taken from the server's SumOfComsume.
	 */
	Double payedTotal;
	/**
	 * Sum of the jinE column of local rows; onPostExecute may add zeroPriceTotal to it.
	 */
	BigDecimal payingTotal;
	String companyName;
	Boolean printEncoding;
	Boolean printImage;
	Boolean printFast;
	Boolean printService;
	Boolean printMainMenu;
	Boolean unifiedOrder;
	int callWaiterCount;
	String memberName;
	BigDecimal accountBalance;
	
	BillLoadTask(final OrderBillDialog parent) {				
		this.itemViews = new Vector();
		this.itemRows = new Vector();
		this.zeroPriceTotal = BigDecimal.ZERO;
		this.payedTotal = 0.0;
		this.payingTotal = BigDecimal.ZERO;
		this.companyName = "";
		this.loadFailed = false;
		this.printEncoding = false;
		this.printImage = false;
		this.printFast = false;
		this.printService = false;
		this.printMainMenu = false;
		this.unifiedOrder = false;
		this.memberName = "";
		this.payQrCode = "";
		this.payAmount = 0.0;
		this.tempDcpcId = "";
		this.accountBalance = BigDecimal.ZERO;
		this.owner = parent;
	}
	
	/**
	 * Reads every row of the local XiaoFeiCaiPing table in order-time order, appends one row array
	 * per dish to itemRows, and adds each dish's food plus processing fee (jinE) to payingTotal.
	 */
	private void loadOrderedItems()
	{
		String sql = "";
		sql += "SELECT xfcp.XiaFeiCaiPingName\n";
		sql += "       ,xfcp.ZuoFa\n";
		sql += "       ,xfcp.DianCaiShuLiang\n";
		sql += "       ,xfcp.DanWei\n";
		sql += "       ,(xfcp.ShiPinFei + xfcp.JiaGongFei) jinE\n";
		sql += "       ,xfcp.PID\n";
		sql += "       ,xfcp.XiaFeiCaiPingID\n";
		sql += "       ,xfcp.JiaGe\n";
		sql += "       ,xfcp.MainCai\n";
		// IFNULL keeps jq and zs from being null, so the "JQ" check and the getBoolean call below
		// always get a value.
		sql += "       ,IFNULL(xfcp.SCZhuangTai,'') jq\n";
		sql += "       ,IFNULL(xfcp.ZengSong,0) zs\n";
		sql += "       ,xfcp.XiaFeiCaiPingName2 name2\n";
		sql += "       ,xfcp.XiaFeiCaiPingName3 name3\n";
		sql += "       ,xfcp.DanWei dw2\n";
		sql += "       ,xfcp.DanWei dw3\n";
		sql += "       ,strftime('%H:%M:%S', xfcp.DianCaiShiJian) DianCaiShiJian\n";
		sql += "FROM XiaoFeiCaiPing xfcp\n";
		sql += "ORDER BY xfcp.DianCaiShiJian\n";
		List result = owner.queryList(sql);
		for(int i=0;i<result.size();i++)
		{
			CursorEx dr = (CursorEx)result.get(i);
			String mealName = dr.getString(0);
			String cookWay = dr.getString(1);
			BigDecimal orderCount = dr.getBigDecimal(2);
			String unit = dr.getString(3);
			BigDecimal payMoney = dr.getBigDecimal(4);
			Integer PID = dr.getInt(5);
			String XiaFeiCaiPingID = dr.getString(6);
			BigDecimal price = dr.getBigDecimal(7);
			Integer MainCai = dr.getInt(8);
			String jq = dr.getString(9);
			
			// For a gift (zs true), the marker text from the BillMgrDlg.z setting is appended to
			// the name; "(赠)" is the default.
			if( dr.getBoolean(10) ) {
				mealName += owner.getStringSetting("BillMgrDlg.z", "(赠)");
			}
			// Rows in state "JQ" get the BillMgrDlg.jq marker appended, with "(叫起)" as the
			// default.
			if( "JQ".equals(jq) ) {
				mealName += owner.getStringSetting("BillMgrDlg.jq", "(叫起)");
			}
			
			String XiaFeiCaiPingName2 = dr.getString(11);
			String XiaFeiCaiPingName3 = dr.getString(12);
			String DanWei2 = dr.getString(13);
			String DanWei3 = dr.getString(14);
			
			String dianCaiShiJian = dr.getString(15);
			
			// Local rows always have status 0 and FuZhuID "" and carry four extra entries (second
			// and third names and units) after index 12; onPostExecute reads only up to index 12.
			Object[] oa = new Object[]{
				i + 1,mealName,0,cookWay,orderCount
				,unit,payMoney,PID,XiaFeiCaiPingID
				,price,MainCai,dianCaiShiJian,""
				,XiaFeiCaiPingName2,XiaFeiCaiPingName3
				,DanWei2,DanWei3
			};
			itemRows.add(oa);
			
			this.payingTotal = this.payingTotal.add(payMoney);
		}
	}
	
	/**
	 * Sends a "ZDCX" request for owner.billId. With result code 1 it stores the pay,
	 * consumed-total, call-count and member fields and appends one row per entry of Foods. With
	 * any other code it dismisses the dialog and sets loadFailed. A missing or unsuccessful
	 * response sets only loadFailed.
	 */
	private void loadBillFromServer() {
		com.bralarel.lib.common.JSONObjectEx req = owner.createRequest("ZDCX");
		req.put("BillID", owner.billId);
		WSResponse resp = owner.sendRequest(req);
		if( resp != null && resp.isSuccess() ) {
			final BaseResponse r = resp.getBaseResponse();
			final int resultCode = r.getCode();
			if( resultCode == 1 ) {
				this.billResult = r;
				this.payQrCode = JsonUtils.getStringOrDefault(billResult, "PayQRCode", "");
				this.payAmount = JsonUtils.getDoubleOrDefault(billResult, "PayAmount");
				this.tempDcpcId = JsonUtils.getStringOrDefault(billResult, "dcpcIDTmp", "");
				this.payedTotal = billResult.getDouble("SumOfComsume");
				// When CallFuWuCount is absent the count is 0; onPostExecute turns on the
				// calling-service state only when the count is above 0.
				if( billResult.has("CallFuWuCount") ) {
					this.callWaiterCount = billResult.getInt("CallFuWuCount");
				} else {
					this.callWaiterCount = 0;
				}
				
				// The cache entry is set to [MemberID, MemberName, HuiYuanCaHao], or replaced with
				// null, so a bill without a member does not keep the previous bill's member.
				if( billResult.has("MemberID") ) {
					String[] member = new String[3];
					member[0] = billResult.getString("MemberID");
					member[1] = billResult.getString("MemberName");
					member[2] = billResult.getString("HuiYuanCaHao");
					MemoryCache.getInstance().put("CUR_BILL_MEMBER_INFO", member);
				} else {
					MemoryCache.getInstance().put("CUR_BILL_MEMBER_INFO", (Object) null);
				}
				if( billResult.has("MemberName") ) {
					this.memberName = billResult.getString("MemberName");
				}
				if( billResult.has("AccountBalance") ) {
					// AccountBalance is read as a string and parsed through Double; onPostExecute
					// hides the balance while it stays zero.
					this.accountBalance = BigDecimal.valueOf(Double.valueOf(billResult.getString("AccountBalance")));
				}
				org.json.JSONArray foodsArr = billResult.getJSONArray("Foods");
				this.zeroPriceTotal = BigDecimal.ZERO;
				for( int i=0;i<foodsArr.length();i++ ) {
					// Each food is parsed inside its own try, so a malformed entry is logged and
					// skipped while the others still load.
					try {
						org.json.JSONObject foodObj = foodsArr.getJSONObject(i);
						Integer foodPID = foodObj.getInt("FoodPID");
						String foodName = foodObj.getString("FoodName");
						String cookWayText = foodObj.getString("CookWayText");
						Integer status = foodObj.getInt("Status");
						String unit = foodObj.getString("Unit");
						Double amount = foodObj.getDouble("Amount");
						Double sum = foodObj.getDouble("Sum");
						String foodID = foodObj.getString("FoodID");
						Double price = foodObj.getDouble("Price");
						// Distribute defaults to 1 and is read from the reply only when the
						// SongDanXuFuKuan setting is on, so with that setting off no item counts
						// as undistributed.
						Integer distribute = 1;
						if(	foodObj.has("Distribute") && owner.getBooleanSetting(GlobalParams.SongDanXuFuKuanKey, false) ) {
							distribute = foodObj.getInt("Distribute");
						}
						// MainCai stays null when the key is missing; a null MainCai is what gives
						// a row a number in onPostExecute.
						Integer mainCai = null;
						try {
							mainCai = foodObj.getInt("MainCai");
						} catch(Exception e) {
						}
						String orderTime = foodObj.getString("OrderTime");
						// Unless the hide-timeout setting is on, the wait time is appended as a
						// second line in mm:ss, e.g. 125 s gives "02:05". With Zzdccpscsj at 0,
						// negative waits become 0; otherwise -125 s gives "-2:05".
						if( !owner.getBooleanSetting(GlobalParams.AutoOrderHideTimeoutKey, false) && foodObj.has("ShangCaiShiJian") ) {
							if( !owner.getBooleanSetting(GlobalParams.AutoOrderHideTimeoutKey, false) ) {
								int waitSeconds = foodObj.getInt("ShangCaiShiJian");
								int dctzsjSetting = owner.getIntegerSetting(GlobalParams.ZzdccpscsjKey, 0);
								
								if( dctzsjSetting == 0 ) {
									if( waitSeconds < 0 ) {
										waitSeconds = 0;
									}
									int waitMins = waitSeconds / 60;
									int waitSecs = waitSeconds % 60;
									orderTime = String.format("%s\n%02d:%02d", orderTime, waitMins, waitSecs);
								} else {
									int waitMins = waitSeconds / 60;
									int waitSecs = Math.abs(waitSeconds % 60);
									orderTime = String.format("%s\n%02d:%02d", orderTime, waitMins, waitSecs);
								}
							}
						}
						// FuZhuID falls back to "" when the key is missing.
						String fuZhuID = "";
						try {
							fuZhuID = foodObj.getString("FuZhuID");
						} catch(Exception e) {
						}

						Object[] oa = new Object[]{i+1,foodName,status,cookWayText,BigDecimal.valueOf(amount),unit,BigDecimal.valueOf(sum),foodPID,foodID,BigDecimal.valueOf(price),mainCai,orderTime,fuZhuID};
						// undistributed items are shown with status 99
						if( 0 == distribute ) {
							// The item's sum is also added to zeroPriceTotal, which onPostExecute
							// may move from the consumed total into the unpaid total.
							oa[2] = Integer.valueOf(99);
							this.zeroPriceTotal = this.zeroPriceTotal.add(BigDecimal.valueOf(sum));
						}
						itemRows.add(oa);
					} catch(Exception ex) {
						LogUtils.e(StackTraceToString.getExceptionTrace(ex));
					}
				}
			} else {
				// The dialog is closed before loadFailed is set, so onPostExecute returns early
				// and does not fill the dismissed dialog.
				owner.dismiss();
				LogUtils.e(r.getDetail());
				this.loadFailed = true;
			}
		} else {
			this.loadFailed = true;
		}
	}
	
	@Override
	protected final Object doInBackground(Object[] params)
	{
		String sql = "";
		sql += "SELECT StrVal\n";
		sql += "FROM QuanJuCanShu\n";
		sql += "WHERE [Name] = 'CompanyName'\n";
		// When the query returns no cursor, companyName stays "".
		CursorEx result = owner.db.executeSqlRetObj(sql);
		if( null != result ) {
			this.companyName = result.getString(0);
		}
		this.printEncoding = GlobalParams.getInstance(owner.getContext()).getBooleanOrDefault("ZZDCYinCanBianMa", false);
		this.printImage = GlobalParams.getInstance(owner.getContext()).getBooleanOrDefault("ZZDCYinCanTuPian", false);
		this.printFast = GlobalParams.getInstance(owner.getContext()).getBooleanOrDefault("ZZDCYinCanKuaiSu", false);
		this.printService = GlobalParams.getInstance(owner.getContext()).getBooleanOrDefault("ZZDCYinCanFuWu", false);
		this.printMainMenu = GlobalParams.getInstance(owner.getContext()).getBooleanOrDefault("ZZDCYinCanMainDan", false);
		this.unifiedOrder = GlobalParams.getInstance(owner.getContext()).getBooleanOrDefault("DianCaiTongYiXiaDan", false);
		this.loadOrderedItems();
		this.loadBillFromServer();
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		if( !owner.isReady() ) {
			return;
		}
		if( this.loadFailed ) {
			return;
		}
		// With unified ordering on, undistributed sums move from consumed to unpaid: consumed 100,
		// unpaid 20 and zeroPriceTotal 30 give consumed 70 and unpaid 50.
		if( owner.getBooleanSetting(GlobalParams.DianCaiTongYiXiaDanKey, false) ) {
			this.payingTotal = this.payingTotal.add(zeroPriceTotal);
			this.payedTotal -= zeroPriceTotal.doubleValue();
		}
		// Both totals are formatted as default-locale currency and then passed through
		// DishOrderView.trimZeros.
		String strPayedTotal = NumberFormat.getCurrencyInstance().format(this.payedTotal);
		String strPayingTotal = NumberFormat.getCurrencyInstance().format(this.payingTotal);
		strPayedTotal = DishOrderView.trimZeros(strPayedTotal);
		strPayingTotal = DishOrderView.trimZeros(strPayingTotal);
		if( owner.getBooleanSetting(GlobalParams.DianCaiTongYiXiaDanKey, false) ) {
			owner.statusText.setText(String.format("未付款订单:%s | 已消费订单:%s", 
				strPayingTotal, strPayedTotal));
		} else {
			owner.statusText.setText(String.format("已送合计：%s | 待送合计：%s", 
				strPayedTotal, strPayingTotal));
		}
		if (owner.getBooleanSetting(GlobalParams.AutoMainHideJeKey, false)) {
            owner.statusText.setVisibility(View.INVISIBLE);
        }
		OrderBillDialog.setCallingService(owner, callWaiterCount > 0);
		// Clearing first keeps views from an earlier run out of the list that is rebuilt below.
		itemViews.clear();
		com.bralarel.lib.layoutEx.GridLayoutScroll ll = new com.bralarel.lib.layoutEx.GridLayoutScroll(7, 1);
		ll.setNeedScrollbars(true);
		ll.setFadeScrollbars(false);
		ll.setOrientation(1);
		// Only rows with a null MainCai are numbered, e.g. MainCai values null, 5, null give
		// numbers 1, none, 2.
		Integer rowId = 0;
		for(int i=0;i<itemRows.size();i++)
		{
			Object[] oa = (Object[])itemRows.get(i);
			Integer mainCai = (Integer)oa[10];
			// only main dishes get a row number
			Integer roundId = null;
			if( null == mainCai ) {
				roundId = rowId + 1;
				rowId++;
			}
			BillItemView itemView = new BillItemView(owner
				, owner.getContext()
				,roundId
				,(String)oa[1]
				,(Integer)oa[2]
				,(String)oa[3]
				,(BigDecimal)oa[4]
				,(String)oa[5]
				,(BigDecimal)oa[6]
				,(Integer)oa[7]
				,(String)oa[8]
				,(BigDecimal)oa[9]
				,(Integer)oa[10]
				,(String)oa[11]
				,(String)oa[12]
			);
			
			// Each view is given the same itemViews list, which the loop keeps filling.
			itemView.setItems(itemViews);
			ll.add(itemView);
			itemViews.add(itemView);
		}
		ll.doLayout(owner.itemListLayout);
		
		owner.headerText.setText(companyName);
		// For each of these flags, true hides the matching button; unifiedOrder works the other
		// way, showing submit only when it is true.
		if( printEncoding ) owner.encodeDishButton.setVisibility(View.INVISIBLE);
		else owner.encodeDishButton.setVisibility(View.VISIBLE);
		if( printImage ) owner.picDishButton.setVisibility(View.INVISIBLE);
		else owner.picDishButton.setVisibility(View.VISIBLE);
		if( printFast ) owner.quickDishButton.setVisibility(View.INVISIBLE);
		else owner.quickDishButton.setVisibility(View.VISIBLE);
		if( printService ) owner.callServiceButton.setVisibility(View.INVISIBLE);
		else owner.callServiceButton.setVisibility(View.VISIBLE);
		if( printMainMenu ) owner.checkoutButton.setVisibility(View.INVISIBLE);
		else owner.checkoutButton.setVisibility(View.VISIBLE);
		if( !unifiedOrder ) {
			owner.submitButton.setVisibility(View.INVISIBLE);
		} else {
			owner.submitButton.setVisibility(View.VISIBLE);
		}
		
		// The greeting is blank when there is no member name or SpringEx.isYunShiDai() is true.
		if( OrderBillDialog.isNullOrBlank(memberName) || SpringEx.isYunShiDai() ) {
			owner.amountText.setText("");
		} else {
			owner.amountText.setText(String.format("尊敬的：%s", memberName));
		}
		// compareTo ignores scale, so a balance of 0.00 also counts as zero and is hidden.
		if( BigDecimal.ZERO.compareTo(accountBalance) == 0 || SpringEx.isYunShiDai() ) {
			owner.countText.setText("");
		} else {
			owner.countText.setText(String.format("卡内余额：%s", NumberFormat.getCurrencyInstance().format(accountBalance)));
		}
		// Pay URL, amount and note are always copied to the owner; the pay dialog opens only when
		// SpringEx.isNull rejects payQrCode.
		owner.payUrl = payQrCode;
		owner.payAmount = payAmount;
		owner.payNote = tempDcpcId;
		if( !SpringEx.isNull(payQrCode) ) {
			OrderBillDialog.showPayDialog(owner, owner.billId);
		}
	}
	
	/**
	 * Filled from the reply's PayQRCode, PayAmount and dcpcIDTmp keys; they default to "", 0.0 and
	 * "".
	 */
	String payQrCode;
	Double payAmount;
	String tempDcpcId;
}
