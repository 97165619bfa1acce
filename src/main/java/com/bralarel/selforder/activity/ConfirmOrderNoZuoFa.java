/*
 * Confirms a single ordered dish row, identified by xfcpPid in the XiaoFeiCaiPing table, and lets
 * the diner choose a unit, change the quantity and then commit or cancel. onStart calls reflash,
 * which starts two background tasks. One reads the dish's default and extra units with their
 * prices and ratios by foodID and builds the unit buttons. The other reads the row's name,
 * quantity, unit, price and processing fee and renders the price line. The fields unit, price,
 * dcsl and unitJgf are shared by those tasks, the click listeners and setTvPriceText, and
 * setFoodID and setXfcpPid must be called before the dialog starts.
 */
package com.bralarel.selforder.activity;

import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.image.BitmapDecoder;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.comDlgs.TipsDlg;
import com.bralarel.selforder.common.CurrApplication;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.food_adp.FoodAdp;
import com.bralarel.selforder.util.ClickFilter;
import com.bralarel.selforder.util.FontSizeMgr;
import com.bralarel.selforder.view.FoodDlg;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ConfirmOrderNoZuoFa extends DlgBase {
	/**
	 * Parallel lists filled together in rebulidUnitView's onPostExecute: index i of each holds one
	 * unit's button, name and list price, and reflashUnitView walks them by that shared index.
	 */
	private List<ImageButtonEx> unitBtns = new Vector<ImageButtonEx>();
	private List<String> unitNames = new Vector<String>();
	private List<BigDecimal> unitJiaGes = new Vector<BigDecimal>();
	/**
	 * Per-quantity surcharge for a set-meal child dish; setTvPriceText adds quantity times this
	 * value only when it is non-null and nonzero.
	 */
	private BigDecimal taoSubCaiAddPrice = null;
	/**
	 * Unit name to ratio against the base unit; the CaiPing default unit maps to 1 and any null or
	 * non-positive ratio is stored as 1. It is replaced as a whole when the unit task finishes and
	 * is empty before that, so lookups fall back to 1.
	 */
	private Map<String, BigDecimal> unitsBiLv = new LinkedHashMap<String,BigDecimal>();
	/**
	 * Quantity in the selected unit; it stays null until reflashPriceView's task loads the row,
	 * and the +1, -1, unit and commit handlers all read it.
	 */
	private BigDecimal dcsl;
	private ImageButtonEx btnCancel;
	private ImageButtonEx btnCommit;
	private String foodID;
	protected ImageView img;
	protected LinearLayout unitView;
	/**
	 * PID of the XiaoFeiCaiPing row this dialog edits; reflashPriceView only logs and returns when
	 * it is null.
	 */
	private Integer xfcpPid;
	private TextView tvFoodName;
	protected TextView tvPrice;
	private TextView etNumber;
	private TextView tvTips;
	private String unit;
	private BigDecimal price;
	/**
	 * Processing fee per one unit of quantity, derived from the row's total fee so the shown fee
	 * follows quantity changes.
	 */
	private BigDecimal unitJgf;
	private SelfBillDlg selfBillDlg;
	private FoodDlg foodDlg;
	
	public ConfirmOrderNoZuoFa(Context context) {
		super(context);
	}
	
	/**
	 * Reloads the food image whenever its size changes to a non-zero width, so the bitmap is
	 * decoded at the view's laid-out size.
	 */
	class FoodImgView extends ImageView {
		public FoodImgView(Context context) {
			super(context);
		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (w != oldw || h != oldh) {
				if (w == 0) return;
				upgImg(w, h);
			}
		}
	}
	
	/**
	 * Loads the unit list off the UI thread and rebuilds the unit buttons on it. The CaiPing
	 * default unit is put first with ratio 1, then each CPDanWeiJiaGe row joined through
	 * CaiPing.PID adds a unit; because the maps are LinkedHashMaps, a unit whose name repeats the
	 * default keeps the first position but takes the later price and ratio.
	 */
	private void rebulidUnitView() {
		new AsyncTask<String, String, String>() {
			Map<String, BigDecimal> units = new LinkedHashMap<String,BigDecimal>();
			Map<String, BigDecimal> unitsBiLvTmp = new LinkedHashMap<String,BigDecimal>();
			@Override
			protected String doInBackground(String... params) {
				try {
					String sql = "";
					sql += "SELECT MoRenDanWei\n";
					sql += "       ,JiaGe\n";
					sql += "FROM CaiPing\n";
					sql += String.format("WHERE CaiPingID = %s\n", sqlLiteral(foodID));
					SpringEx.CursorEx cur = executeSqlRetObj(sql);
					// No matching dish means no default unit, though the loop below may still add
					// units from the price table.
					if (cur != null) {
						units.put(cur.getString(0), cur.getBigDecimal(1));
						unitsBiLvTmp.put(cur.getString(0), BigDecimal.ONE);
					}
					
					String sqlBiLv = "SELECT dwjg.DanWeiMing\n";
					sqlBiLv += "       ,dwjg.JiaGe\n";
					sqlBiLv += "       ,dwjg.BiLv\n";
					sqlBiLv += "FROM CPDanWeiJiaGe dwjg\n";
					sqlBiLv += "INNER JOIN CaiPing cp ON dwjg.CaiP = cp.PID\n";
					sqlBiLv += String.format("WHERE cp.CaiPingID = %s\n", sqlLiteral(foodID));
					List<SpringEx.CursorEx> curs = executeSqlRetList(sqlBiLv);
					for (SpringEx.CursorEx curBiLv:curs) {
						units.put(curBiLv.getString(0), curBiLv.getBigDecimal(1));
						BigDecimal bilv = curBiLv.getBigDecimal(2);
						// A stored ratio of 0 or -2 is kept as 1, so the later multiply in
						// getYiDianBaseUnitSL and the divide in Commit never use a zero or
						// negative ratio.
						if (bilv == null || 0 >= bilv.doubleValue()){
							bilv = BigDecimal.ONE;
						}
						unitsBiLvTmp.put(curBiLv.getString(0), bilv);
					}
					
				} catch (Exception e) {
					LogUtils.e(StackTraceToString.getExceptionTrace(e));
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Swapped as a whole on the UI thread, where the click listeners read it.
				unitsBiLv = unitsBiLvTmp;
				GridLayoutScroll scroll = new GridLayoutScroll(1, 3);
				scroll.setOrientation(LinearLayout.HORIZONTAL);
				unitBtns.clear();
				unitNames.clear();
				unitJiaGes.clear(); 
				for (String unitName : units.keySet()) {
					BigDecimal jiaGe = units.get(unitName);
					ImageButtonEx unitBtn = new ImageButtonEx(getContext(), R.drawable.tbl_mgr_tbl_empty, 
							R.drawable.tbl_mgr_tbl_empty);
					unitBtn.setOnClickListener(new Unit(unitName, jiaGe));
					unitBtn.setText(unitName);
					unitBtn.setTextColor(Color.BLACK);
					unitBtn.setTextSize(FontSizeMgr.coverCompany + 15);
					scroll.add(unitBtn);
					unitNames.add(unitName);
					unitBtns.add(unitBtn);
					unitJiaGes.add(jiaGe);
					
					// In that style the button uses a smaller font and another image;
					// reflashUnitView then picks the selected or unselected image of the same
					// style.
					if (getBooleanInMem(GlobalParams.ShuangZiXingDingZhiKey, false)){
						unitBtn.setTextSize(FontSizeMgr.coverCompany);
						unitBtn.setImg(R.drawable.food_type_unsel_up_szx, R.drawable.food_type_unsel_up_szx);

					}
				}
				scroll.doLayout(unitView);
				// Marks the current unit; if the row's unit is not known yet, reflashUnitView
				// falls back to the first unit here.
				reflashUnitView();
			}

		}.execute("");
	}
	
	/**
	 * Click listener for one unit button, holding that unit's name and list price. Selecting it
	 * replaces the shared unit and price, re-marks the buttons, writes the quantity and new unit
	 * to the database at once and redraws the price line with the unchanged quantity and per-unit
	 * fee.
	 */
	private class Unit extends OnClickListenerEx {
		String name;
		BigDecimal jiaGe;
		
		public Unit(String name, BigDecimal jiaGe) {
			this.name = name;
			this.jiaGe = jiaGe;
		}

		@Override
		public void onClickEx(View v) {
			unit = name;
			price = jiaGe;
			reflashUnitView();
			updateShuLiang(dcsl);
			setTvPriceText(dcsl, unit, price, unitJgf);
		}
		
	}
	
	private class Commit extends OnClickListenerEx {
		/**
		 * Sends the order for billName and, on any result other than SUCCESS, shows the failure
		 * and asks whether to try again. Each yes recurses with a fresh attempt; a no passes
		 * xfcpPid to spring.delFoods. The result of the last attempt is returned.
		 */
		public String SongDanOfTry(String billName) {
			String rtnStr = SongDan(billName);
			
			if (rtnStr != SUCCESS) {
				String tips = getTips(rtnStr);
				if (showComfirmDlg(String.format("%s\n是否尝试再下单？", tips))) {
					rtnStr = SongDanOfTry(billName);
				} else {
					spring.delFoods(xfcpPid);
				}
			}
			
			return rtnStr;
		}
		
		/**
		 * Turns a sold-out reply into a short message: a text containing '点菜失败：[' followed later
		 * by ']已经沽清' becomes '菜品已售完！'; any other text, including one with the markers out of
		 * order, is returned as is.
		 */
		private String getTips(String rtnStr) {
			int index = rtnStr.indexOf("点菜失败：[");
			int endIndex = rtnStr.indexOf("]已经沽清");
			if (0 <= index && index < endIndex) {
				return "菜品已售完！";
			}
			
			return rtnStr;
		}

		/**
		 * Persists the current quantity and unit and calls spring.upgXiaoFeiCaiPing before
		 * anything else, so both paths below work on the saved row. With DianCaiTongYiXiaDanKey
		 * on, the dish is checked with the CPGQCX command and added to the cart; otherwise it is
		 * sent straight to the bill named by CUR_BILL_NAME.
		 */
		@Override
		public void onClickEx(View v) {
			String curBillName = getAppCfgPara("CUR_BILL_NAME", "");
			updateShuLiang(dcsl);
			spring.upgXiaoFeiCaiPing(getXfcpPid());
			if (getBooleanInMem(GlobalParams.DianCaiTongYiXiaDanKey, false)){
				BigDecimal preSL = getYiDianBaseUnitSL();
				// Converts the already ordered base-unit total into the selected unit, e.g. 12
				// base units with a unit ratio of 3 gives 4. A unit not loaded into unitsBiLv
				// counts as ratio 1.
				BigDecimal dwBiLv = unitsBiLv.get(unit);
				if (dwBiLv == null) {
					dwBiLv = BigDecimal.ONE;
				}
				preSL = preSL.divide(dwBiLv, 10, BigDecimal.ROUND_HALF_EVEN);
				// The request carries the bill, the dish, the quantity already ordered converted
				// to the chosen unit, the current quantity, and the unit's name and ratio.
				JSONObjectEx jsonObj = getJsonObject("CPGQCX");
				jsonObj.put("BillID", curBillName);
				jsonObj.put("CPID", foodID);
				jsonObj.put("YiDianShuLiang", preSL);
				jsonObj.put("CurShuLiang", dcsl);
				jsonObj.put("DwBiLv", dwBiLv);
				jsonObj.put("DwName", unit);
				WSResponse wsResponse = sendMsg(jsonObj);
				// No reply or a failed reply leaves stock unknown; the diner may still add the
				// dish, and the dialog stays open when they decline.
				if (wsResponse == null || !wsResponse.isSuccess()) {
					if (showComfirmDlg("网络中断，无法确认菜品是否已经售完！\n是否添加至购物车")) {
						addToShoppingCart();	
					}
					return;

				}
				BaseResponse baseRsp = wsResponse.getBaseResponse();

				if (baseRsp.getCode() != 1) {
					// When the detail text says the CPGQCX command does not exist, the dish is
					// added without a check; any other error detail is shown and nothing is added.
					if (baseRsp.getDetail().equals(String.format("不存在名称为[%s]的命令！", "CPGQCX"))) {
						addToShoppingCart();
					} else {
						showMsgDlg(baseRsp.getDetail());
					}
				} else {
					// GuQing YES shows the detail and adds nothing, YES_NO lets the diner confirm
					// adding, and any other value adds the dish.
					String result = baseRsp.getString("GuQing");
					if ("YES".equals(result)) {
						showMsgDlg(baseRsp.getDetail());
					} else if ("YES_NO".equals(result)) {
						if (showComfirmDlg(baseRsp.getDetail())) {
							addToShoppingCart();	
						} else {
							return;
						}
					} else {
						addToShoppingCart();
					}
				}
			}else{
			// ClickFilter drops a fast second tap so the order is not sent twice.
			if (!ClickFilter.isFastDoubleClick()) {
			// A failed order only dismisses, without refreshing the parent dialogs; a successful
			// one shows a red tip that closes after 500 ms and then runs closeDlg.
			if (SongDanOfTry(curBillName) != SUCCESS) {
				dismiss();
			} else {
				String tipsFmt = "【%s】\n点菜成功！";
				String tips = String.format(tipsFmt, tvFoodName.getText().toString());
				if (!getBooleanInMem(GlobalParams.DianCaiTongYiXiaDanKey, false)){
					spring.delFoods(xfcpPid);
				}
				
				TipsDlg tipsDlg = new TipsDlg(getContext(), 2.5, 2.0);
				tipsDlg.setTxtColor(Color.RED);
				tipsDlg.setAutoClose(true);
				tipsDlg.setShowTime(500L);
				
				tipsDlg.setTxtSize(FontSizeMgr.coverCompany + 10);
				tipsDlg.setTips(tips);
				tipsDlg.show();
				
				closeDlg();
			}
			}
			}
		}

		/**
		 * Closes and refreshes the parents without calling delFoods, so the saved row is kept; the
		 * added message is shown only when the cached DianCaiTongYiXiaDan value is false.
		 */
		private void addToShoppingCart() {
			closeDlg();
			if (!(MemoryCache.getInstance().getBooleanOrDefault("DianCaiTongYiXiaDan", false))){
				showMsgDlg(String.format("【%s】\n添加成功！", tvFoodName.getText().toString()));
			}
			
		}

		/**
		 * Besides dismissing, refreshes the food dialog's sum and, when opened from a bill dialog,
		 * hands the main activity's current handler back to that dialog's push and refreshes it;
		 * either parent may be null.
		 */
		private void closeDlg() {
			dismiss();
			if (foodDlg != null)
				foodDlg.reflashSum();
			if (selfBillDlg != null) {
				selfBillDlg.getMainActivity().setCurrentHandler(selfBillDlg::push);
				selfBillDlg.refalsh();
			}
			
		}

		/**
		 * 计算出已点的基本单位数量
		 */
		private BigDecimal getYiDianBaseUnitSL() {
			// Sums the other rows sharing this row's XiaFeiCaiPingID whose SCZhuangTai is null or
			// 'DSD', each quantity times its unit's ratio from unitsBiLv, with a missing or
			// non-positive ratio counting as 1. Example: rows of 2 with ratio 6 and 3 with ratio 1
			// give 15; with no such rows the result is zero.
			String sql = "";
			sql += "SELECT pre_xfcp.DianCaiShuLiang\n";
			sql += "     , pre_xfcp.DanWei\n";
			sql += "FROM XiaoFeiCaiPing xfcp\n";
			sql += "INNER JOIN XiaoFeiCaiPing pre_xfcp ON pre_xfcp.XiaFeiCaiPingID = xfcp.XiaFeiCaiPingID\n";
			// The edited row itself is excluded, since its quantity is sent separately as
			// CurShuLiang.
			sql += String.format("WHERE xfcp.PID = %d AND pre_xfcp.PID <> %d\n", xfcpPid, xfcpPid);
			sql += "AND IFNULL(pre_xfcp.SCZhuangTai, 'DSD') = 'DSD'\n";
			List<SpringEx.CursorEx> curs = executeSqlRetList(sql);
			BigDecimal total = BigDecimal.ZERO;
			for (SpringEx.CursorEx cur : curs) {
				BigDecimal curSL = cur.getBigDecimal(0);
				BigDecimal unitBL = unitsBiLv.get(cur.getString(1));
				if (unitBL == null || 0 >= unitBL.doubleValue()) {
					unitBL = BigDecimal.ONE;
				}
				BigDecimal yiDianSL = curSL.multiply(unitBL);
				total = total.add(yiDianSL);
			}
			return total;
		}
	}
	
	/**
	 * Passes the row to spring.delFoods only when no bill dialog is set; when opened from a bill
	 * dialog the row is left as it is.
	 */
	private class Cancel extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			if (getSelfBillDlg() == null) {
				spring.delFoods(getXfcpPid());
			}
			dismiss();
		}
	}
	
	/**
	 * Lowers the quantity by one only while the result stays above zero: 3 becomes 2, 1 stays 1,
	 * 1.5 becomes 0.5. The change is shown but not written to the database until a unit is picked
	 * or the order is committed.
	 */
	private class SubstractOne extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			BigDecimal num = dcsl.subtract(BigDecimal.ONE);
			if (num.compareTo(BigDecimal.ZERO) == 1){
				dcsl = num;
				setTvPriceText(dcsl, unit, price, unitJgf);
			}
		}
	}
	
	/**
	 * No upper bound; like SubstractOne it changes only the shown quantity until a unit click or
	 * commit persists it.
	 */
	private class AddOne extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			dcsl = dcsl.add(BigDecimal.ONE);
			setTvPriceText(dcsl, unit, price, unitJgf);
		}
	}
	
	/**
	 * Marks the button whose name equals unit as checked and the rest as empty, or uses the other
	 * style's images when ShuangZiXingDingZhiKey is on. If unit is still null, the first unit and
	 * its list price become the selection first. No button is marked when the row's unit is not
	 * among the loaded names.
	 */
	private void reflashUnitView() {
		for (int i=0; i<unitNames.size(); i++) {
			String unitName = unitNames.get(i);
			 ImageButtonEx unitBtn = unitBtns.get(i);
			 if (unit == null) {
				 unit = unitName;
				 price = unitJiaGes.get(i);
			 }
			 if (unitName.equals(unit)) {
				 unitBtn.setImg(R.drawable.tbl_mgr_tbl_check, R.drawable.tbl_mgr_tbl_check);
			 } else {
				 unitBtn.setImg(R.drawable.tbl_mgr_tbl_empty, R.drawable.tbl_mgr_tbl_empty);
			 }
			 
			 if(getBooleanInMem(GlobalParams.ShuangZiXingDingZhiKey, false)){
				 if (unitName.equals(unit)) {
					 unitBtn.setImg(R.drawable.food_type_sel_up_szx, R.drawable.food_type_sel_up_szx);
				 } else {
					 unitBtn.setImg(R.drawable.food_type_unsel_up_szx, R.drawable.food_type_unsel_up_szx);
				 }
			 }
		}
		
	}

	/**
	 * Both tasks started here end on the UI thread and each calls reflashUnitView, so the right
	 * button is marked whichever finishes last. The commit label follows DianCaiTongYiXiaDanKey:
	 * add to cart or a plain confirm.
	 */
	private void reflash(){
		rebulidUnitView();
		reflashPriceView();
		if (getBooleanInMem(GlobalParams.DianCaiTongYiXiaDanKey, false)){
			btnCommit.setText("加入购物车");
		}
		else{
			btnCommit.setText("确定");
		}	
	}
	
	/**
	 * Reads the row's name, quantity, unit, price and total processing fee in the background after
	 * spring.upgXiaoFeiCaiPing has run on it, then sets the shared fields and redraws on the UI
	 * thread. If the row is missing or the query fails, nothing is set.
	 */
	private void reflashPriceView() {
		final Integer pid = getXfcpPid();
		if (pid == null) {
			LogUtils.e("xfcpPID is null");
			return;
		}
		
		new AsyncTask<String, String, String>() {
			private SpringEx.CursorEx xfcpInfo;

			@Override
			protected String doInBackground(String... params) {
				try {
					spring.upgXiaoFeiCaiPing(pid);
					String sql = "";
					sql += "SELECT XiaFeiCaiPingName\n";
					sql += "       ,DianCaiShuLiang\n";
					sql += "       ,DanWei\n";
					sql += "       ,JiaGe\n";
					sql += "       ,JiaGongFei\n";
					sql += "       ,ShiPinFei\n";
					sql += "FROM XiaoFeiCaiPing\n";
					sql += String.format("WHERE PID = %d\n", pid);
					xfcpInfo = executeSqlRetObj(sql);
				} catch (Exception e) {
					LogUtils.e(StackTraceToString.getExceptionTrace(e));
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				
				if (xfcpInfo != null) {
					tvFoodName.setText(xfcpInfo.getString(0));
					dcsl = xfcpInfo.getBigDecimal(1);
					unit = xfcpInfo.getString(2);
					price = xfcpInfo.getBigDecimal(3);
					// The stored fee covers the whole quantity; dividing gives the fee per unit at
					// scale 100. For example, 6 over a quantity of 3 gives 2, so a later quantity
					// of 5 shows a fee of 10. The saved quantity must be non-zero here.
					unitJgf = xfcpInfo.getBigDecimal(4).divide(dcsl, 100, RoundingMode.HALF_EVEN);
					setTvPriceText(dcsl, unit, price, unitJgf);
					reflashUnitView();
				}
				
			}

		}.execute("");
	}

	/**
	 * Renders 'quantity unit X price', then '+ surcharge' and '+ fee' when each is non-zero, then
	 * '= total', and copies the quantity into the number box. The total is quantity times price,
	 * plus quantity times surcharge, plus quantity times per-unit fee, rounded half-even to two
	 * places. Example: 2 at 12.5 with a per-unit fee of 1 gives a fee part of 2 and a total of
	 * 27.00 before ConfirmOrder.subZeroAndDot formats it.
	 */
	private void setTvPriceText(BigDecimal shuLiang, String unit,
			BigDecimal danJia, BigDecimal jiaGongFei) {
		BigDecimal dcJiaGongFei = jiaGongFei.multiply(shuLiang);
		//计算出沽清计算到子菜的附加价格
		BigDecimal caiTaoZiCaiFuJiaPriceSum = BigDecimal.ZERO;
		if (taoSubCaiAddPrice != null && taoSubCaiAddPrice.compareTo(BigDecimal.ZERO) != 0) {
			//只有子菜才使用此值
			caiTaoZiCaiFuJiaPriceSum = shuLiang.multiply(taoSubCaiAddPrice);
		}
		
		String shuLiangStr = ConfirmOrder.subZeroAndDot(spring.cvtDouble(shuLiang.doubleValue()));
		String danJiaStr = ConfirmOrder.subZeroAndDot(danJia.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString());
		String sumStr = shuLiang.multiply(danJia).add(dcJiaGongFei).add(caiTaoZiCaiFuJiaPriceSum)
				.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString();
		String tipStr = String.format("%s%s X %s", shuLiangStr, unit, danJiaStr);
		//显示沽清计算到子菜的附加价格
		if (caiTaoZiCaiFuJiaPriceSum.compareTo(BigDecimal.ZERO) != 0) {
			tipStr += " + " + ConfirmOrder.subZeroAndDot(caiTaoZiCaiFuJiaPriceSum.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString());
		}
		
		if (dcJiaGongFei.compareTo(BigDecimal.ZERO) != 0) {
			tipStr += " + " + ConfirmOrder.subZeroAndDot(dcJiaGongFei.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString());
		}
		
		tipStr += " = " + ConfirmOrder.subZeroAndDot(sumStr);
		tvPrice.setText(tipStr);
		
		//数字框
		etNumber.setText(String.format("%s", spring.cvtDouble(Double.valueOf(shuLiang.doubleValue()))));
	}

	/**
	 * Writes quantity and unit to this row and refreshes DianCaiShiJian on it and on every row
	 * whose MainCai is this row. The CASE branches keep those other rows' own quantity and unit. A
	 * failure in either step is only logged.
	 */
	private void updateShuLiang(BigDecimal shuLiang) {
		String sql = "";
		sql += "UPDATE XiaoFeiCaiPing\n";
		sql += "   SET DianCaiShiJian = datetime('now','localtime')\n";
		// The row itself gets the new quantity. Rows whose MainCai points to it are first scaled by
		// it over the row's saved quantity, e.g. a child row of 2 becomes 6 when the row goes from 1 to 3.
		sql += String.format("   ,DianCaiShuLiang = CASE WHEN PID = %d THEN %s ELSE DianCaiShuLiang END\n", 
				getXfcpPid(), shuLiang.toString());
		sql += String.format("   ,DanWei = CASE WHEN PID = %d THEN %s ELSE DanWei END\n", 
				getXfcpPid(), sqlLiteral(unit));
		sql += String.format("WHERE PID = %d OR IFNULL(MainCai, -1) = %d\n", 
				getXfcpPid(), getXfcpPid());
		try {
			// spring.scaleChildren runs first because it scales by the row's saved quantity, which
			// the UPDATE then overwrites.
			spring.scaleChildren(getXfcpPid(), shuLiang);
			executeUpdateSql(sql);
		} catch (Exception e) {
			LogUtils.e(StackTraceToString.getExceptionTrace(e));
		}
	}

	/**
	 * Quotes a value with DatabaseUtils.sqlEscapeString, which wraps it in single quotes and
	 * doubles any inner quote. Through String.valueOf, a null value becomes the text 'null', not
	 * SQL NULL.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Looks under the app root's foods directory for a file named foodID with each extension of
	 * FoodAdp.imgFmts in turn, and the first existing regular file wins. It decodes that file
	 * sampled to the given size in the background, and shows the default food image when no file
	 * is found or decoding returns null.
	 */
	private void upgImg(final int width, final int height) {
		new AsyncTask<String, String, String>() {
			Bitmap bm;

			private String getImgPath() {
				String dir = String.format("%s/foods", 
						CurrApplication.getRootPath());
				for (String t : FoodAdp.imgFmts) {
					String fmt = String.format("%s/%s.%s", dir, foodID, t);
					File file = new File(fmt);
					if (file.exists() && file.isFile())
						return fmt;
				}
				return null;
			}

			@Override
			protected String doInBackground(String... params) {
				String path = getImgPath();
				if (path == null) {
					return null;
				}

				bm = BitmapDecoder.decodeSampledBitmapFromFile(
						path, width, height);
				if (bm == null) {
				}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (bm == null)
					img.setImageResource(R.drawable.def_food_img);
				else
					img.setImageBitmap(bm);
			}

		}.execute("");
	}

	public String getFoodID() {
		return foodID;
	}

	public void setFoodID(String foodID) {
		this.foodID = foodID;
	}
	
	/**
	 * Builds the ShuangZiXingDingZhiKey variant: smaller fonts on the name, price, tips and
	 * buttons, a yellow name bar, a light background, and the content placed in a horizontal
	 * GridBagLayout after two glue spans.
	 */
	private LinearLayout wrap(LinearLayout layout){
		spring.setAttr(tvFoodName, FontSizeMgr.coverCompany, Color.BLACK, Gravity.CENTER);
		spring.setAttr(tvPrice, FontSizeMgr.coverCompany, Color.BLACK, Gravity.CENTER);
		spring.setAttr(tvTips, FontSizeMgr.coverCompany, Color.RED, Gravity.CENTER);
		spring.setAttr(btnCancel, FontSizeMgr.coverCompany - 12, Color.BLACK, Gravity.CENTER);
		spring.setAttr(btnCommit, FontSizeMgr.coverCompany - 12 , Color.BLACK, Gravity.CENTER);
		tvFoodName.setBackgroundColor(Color.rgb(253, 209 , 0));
		layout.setBackgroundColor(Color.WHITE);
		layout.setBackgroundColor(Color.rgb(237, 235 , 246));
		GridBagLayout bag = new GridBagLayout();
		bag.setOrientation(LinearLayout.HORIZONTAL);
		bag.addGlue(300);
		bag.addGlue(2);
		bag.add(layout,190);
		LinearLayout rtn = new LinearLayout(getContext());
		bag.doLayout(rtn);
		return rtn;
	}

	@Override
	public View crtContentView() {
		AbsoluteLayoutEx layout = new AbsoluteLayoutEx();
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.add(crtFoodNameView(), 80);
		layout.add(crtFoodPriceView(), 230);
		layout.add(crtTipsView(), 430);
		layout.add(crtNumberView(), 520);
		
		layout.addGlue(540);
		layout.add(crtBtnView(), 630);
		layout.addGlue(648);
		
		LinearLayout rtn = new LinearLayout(getContext());
		layout.doLayout(rtn);
		if(!getBooleanInMem(GlobalParams.ShuangZiXingDingZhiKey, false)){
			rtn.setBackgroundResource(R.drawable.confirm_order_nozf_bg);
		}else{
			rtn = wrap(rtn);
		}
		return rtn;
	}


	protected View crtNumberView() {
		// With ZiZhuDianCaiBuNengGaiShuLiang on, the -1, +1 and number views are made INVISIBLE,
		// so they keep their space while the unit buttons stay usable.
		Boolean isBuNengGaiShuLiang = GlobalParams.getInstance(getContext()).getBooleanOrDefault("ZiZhuDianCaiBuNengGaiShuLiang", Boolean.valueOf(false));
		
		ImageButtonEx btnSub = new ImageButtonEx(getContext(),
				R.drawable.confirm_order_cancel_up,
				R.drawable.confirm_order_cancel_down);
		btnSub.setText("-1");
		btnSub.setOnClickListener(new SubstractOne());
		spring.setAttr(btnSub, FontSizeMgr.coverCompany + 15, Color.WHITE, Gravity.CENTER);
		
		ImageButtonEx btnAdd = new ImageButtonEx(getContext(),
				R.drawable.confirm_order_commit_up,
				R.drawable.confirm_order_commit_down);
		btnAdd.setText("+1");
		btnAdd.setTextColor(Color.WHITE);
		btnAdd.setOnClickListener(new AddOne());
		spring.setAttr(btnAdd, FontSizeMgr.coverCompany + 15, Color.WHITE, Gravity.CENTER);
		
		etNumber = new TextViewEx(getContext());
		etNumber.setGravity(Gravity.CENTER);
		etNumber.setTextSize(FontSizeMgr.coverCompany + 15);
		etNumber.setTextColor(Color.BLACK);
		etNumber.setBackgroundResource(R.drawable.bian_ma_dian_cai_input);
		
		if (isBuNengGaiShuLiang) {
			btnSub.setVisibility(View.INVISIBLE);
			btnAdd.setVisibility(View.INVISIBLE);
			etNumber.setVisibility(View.INVISIBLE);
		} else {
			btnSub.setVisibility(View.VISIBLE);
			btnAdd.setVisibility(View.VISIBLE);
			etNumber.setVisibility(View.VISIBLE);
		}
		
		// Empty container that rebulidUnitView fills with unit buttons when its task finishes.
		unitView = new LinearLayout(getContext());
		
		GridBagLayout layout = new GridBagLayout();
		layout.addGlue(10);
		layout.add(unitView, 363);
		layout.addGlue(10);
		layout.add(btnSub, 121);
		layout.addGlue(10);
		layout.add(etNumber, 121);
		layout.addGlue(10);
		layout.add(btnAdd, 121);
		layout.addGlue(10);
		
		LinearLayout rtn = new LinearLayout(getContext());
		layout.doLayout(rtn);
		return rtn;
	}

	/**
	 * Returns just the price text or, when ZiZhuDianCanQueRenMianBanXianShiTuPian is on, a row
	 * with a FoodImgView before it; img is created only then and stays null otherwise. That view
	 * loads its picture through upgImg once it gets a size, and the default style adds trailing
	 * glue.
	 */
	protected View crtFoodPriceView() {
		tvPrice = new TextViewEx(getContext());
		spring.setAttr(tvPrice, FontSizeMgr.coverCompany + 20, Color.BLACK, Gravity.CENTER);
		
		View rtn = tvPrice;
		if (getBooleanInMem("ZiZhuDianCanQueRenMianBanXianShiTuPian", false)) {
			img = new FoodImgView(getContext());
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			GridBagLayout LayoutScroll = new GridBagLayout();
			LayoutScroll.setOrientation(LinearLayout.HORIZONTAL);
			
			LayoutScroll.addGlue(10);
			LayoutScroll.add(img,190);
			LayoutScroll.addGlue(10);
			LayoutScroll.add(tvPrice,380);
			LayoutScroll.addGlue(10);
			if(!getBooleanInMem(GlobalParams.ShuangZiXingDingZhiKey, false)){
				LayoutScroll.addGlue(190);
			}
			LinearLayout layout = new LinearLayout(getContext());
			LayoutScroll.doLayout(layout);
			rtn = layout;	
		}
		return rtn;
	}

	protected View crtFoodNameView() {
		tvFoodName = new TextViewEx(getContext());
		spring.setAttr(tvFoodName, FontSizeMgr.coverCompany + 20, Color.BLACK, Gravity.CENTER);
		tvFoodName.getPaint().setFakeBoldText(true);
		return tvFoodName;
	}

	/**
	 * The commit label set here is replaced by reflash on start.
	 */
	protected View crtBtnView() {
		btnCancel = new ImageButtonEx(getContext(),
				R.drawable.confirm_order_cancel_up,
				R.drawable.confirm_order_cancel_down);
		btnCancel.setText("取消");
		btnCancel.setOnClickListener(new Cancel());
		spring.setAttr(btnCancel, FontSizeMgr.coverCompany + 20, Color.BLACK, Gravity.CENTER);
		
		btnCommit = new ImageButtonEx(getContext(),
				R.drawable.confirm_order_commit_up,
				R.drawable.confirm_order_commit_down);
		btnCommit.setText("确定");
		btnCommit.setOnClickListener(new Commit());
		spring.setAttr(btnCommit, FontSizeMgr.coverCompany + 20 , Color.BLACK, Gravity.CENTER);
		
		GridBagLayout layout = new GridBagLayout();
		layout.addGlue(28);
		layout.add(btnCancel, 148);
		layout.addGlue(78);
		layout.add(btnCommit, 148);
		layout.addGlue(28);
		
		LinearLayout rtn = new LinearLayout(getContext());
		layout.doLayout(rtn);
		return rtn;
	}

	protected View crtTipsView() {
		tvTips = new TextViewEx(getContext());
		tvTips.setText("菜品一经确认，恕不退换，谢谢！");
		spring.setAttr(tvTips, FontSizeMgr.coverCompany + 20, Color.RED, Gravity.CENTER);
		return tvTips;
	}

	public Integer getXfcpPid() {
		return xfcpPid;
	}

	/**
	 * Must be set before the dialog starts, since reflashPriceView, updateShuLiang and the
	 * listeners all use it.
	 */
	public void setXfcpPid(Integer xfcpPid) {
		this.xfcpPid = xfcpPid;
	}

	public SelfBillDlg getSelfBillDlg() {
		return selfBillDlg;
	}

	public void setSelfBillDlg(SelfBillDlg selfBillDlg) {
		this.selfBillDlg = selfBillDlg;
	}

	public FoodDlg getFoodDlg() {
		return foodDlg;
	}

	public void setFoodDlg(FoodDlg foodDlg) {
		this.foodDlg = foodDlg;
	}

	@Override
	protected void onStart() {
		reflash();
	}

	/**
	 * 套餐信息中的子菜信息点击后确认信息对话框中的子菜加价累加值；在子菜信息点击后确认信息对话框中将显示此值与菜品加价累加值
	 */
	public BigDecimal getTaoSubCaiAddPrice() {
		return taoSubCaiAddPrice;
	}

	/**
	 * 套餐信息中的子菜信息点击后确认信息对话框中的子菜加价累加值；只有设置了此值才会在子菜信息点击后确认信息对话框中显示
	 * @param taoSubCaiAddPrice 为空或等于0的值将不加入累加
	 */
	public void setTaoSubCaiAddPrice(BigDecimal taoSubCaiAddPrice) {
		this.taoSubCaiAddPrice = taoSubCaiAddPrice;
	}

}
