/*
 * Confirms one ordered dish row before it goes to the cart or to the order. The dialog shows the
 * name, a price formula, unit buttons, a quantity stepper and a grid of cooking-method buttons,
 * with an optional photo. onStart calls reflash, which starts background loads of the units, the
 * cooking methods and the XiaoFeiCaiPing row for xfcpPid, then fills the views on the UI thread.
 * Unit, quantity and cooking-method clicks write straight to the local tables and redraw; unit,
 * price, dcsl and unitJgf carry the state shared by those handlers. The loads read foodID and
 * xfcpPid, so both are set through their setters before the dialog starts.
 */
package com.bralarel.selforder.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.comDlgs.GetAmountDlg;
import com.bralarel.selforder.comDlgs.TipsDlg;
import com.bralarel.selforder.common.CurrApplication;
import com.bralarel.selforder.dianCai.ModFoodNameDlg;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.food_adp.FoodAdp;
import com.bralarel.selforder.util.ClickFilter;
import com.bralarel.selforder.util.FontSizeMgr;
import com.bralarel.selforder.view.FoodDlg;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 菜品确认界面
 * **/
public class ConfirmOrder extends DlgBase {
	
	/**
	 * Kept as a field so reflash can switch its label between the cart text and the confirm text.
	 */
	private ImageButtonEx btnCommit;
	/**
	 * Optional owner; when set, closeDlg asks it to recompute its sum after a successful commit.
	 */
	private FoodDlg foodDlg;
	/**
	 * Container that reflashZuoFa lays the cooking-method grid into each time it reloads.
	 */
	private LinearLayout zfView;
	
	/**
	 * Created in crtNumberView and filled later by rebulidUnitView's onPostExecute.
	 */
	private LinearLayout unitView;
	/**
	 * unitBtns, unitNames and unitJiaGes are parallel lists: index i of each refers to the same
	 * unit, and reflashUnitView walks them by the same index, so they are always cleared and
	 * appended together.
	 */
	private List<ImageButtonEx> unitBtns = new Vector<ImageButtonEx>();
	private List<String> unitNames = new Vector<String>();
	private List<BigDecimal> unitJiaGes = new Vector<BigDecimal>();//单位价格列表
	/**
	 * Loaded from XiaoFeiCaiPing.JiaGongFei in reflashPriceView and multiplied by the quantity in
	 * setTvPriceText; it stays null until that task has finished.
	 */
	private BigDecimal unitJgf;//加工费
	/**
	 * Maps each unit name to its ratio against the base unit. The default unit maps to 1 and
	 * non-positive ratios are stored as 1. The whole map is replaced by each unit reload.
	 */
	private Map<String, BigDecimal> unitsBiLv = new LinkedHashMap<String, BigDecimal>(); //单位比率
	/**
	 * Only created when the photo setting is on; otherwise it stays null and no FoodImgView exists
	 * to call upgImg.
	 */
	private ImageView img;

	private TextView tvPrice;
	private TextView tvFoodName;
	private TextView tvTips;
	/**
	 * Shows the quantity between the -1 and +1 buttons; setTvPriceText rewrites it whenever the
	 * quantity changes.
	 */
	private TextView etNumber;
	/**
	 * Selected unit name; updateShuLiang writes it to DanWei, so it must be set before a quantity
	 * save.
	 */
	private String unit;//单位名
	/**
	 * CaiPingID of the dish, used for the unit lookups, the stock request and the image file name.
	 */
	private String foodID;
	/**
	 * Cache for getShiFaPid; once set, later calls return it without touching the database.
	 */
	private Integer csfPid;
	/**
	 * PID of the XiaoFeiCaiPing row being edited; most queries and updates in this dialog filter
	 * on it.
	 */
	private Integer xfcpPid;
	private BigDecimal price;
	/**
	 * Loaded from DianCaiShuLiang in reflashPriceView and then changed only by the stepper
	 * buttons.
	 */
	private BigDecimal dcsl;//点菜数量
	
	/**
	 * Optional owner. When it is null, Cancel deletes the dish row; when it is set, closeDlg
	 * restores its push handler and refreshes it.
	 */
	private SelfBillDlg selfBillDlg;
	
	/**
	 * 套菜填写加价
	 */
	private BigDecimal taoSubCaiAddPrice;

	public ConfirmOrder(Context context) {
		super(context);
	}

	/**
	 * Stacks the sections top to bottom in call order: name, price, notice, unit and quantity row,
	 * cooking methods, buttons. The second argument rises with every add or addGlue call. Building
	 * the number view here also creates unitView and etNumber, which the later loads fill.
	 */
	@Override
	public View crtContentView() {
		AbsoluteLayoutEx layout = new AbsoluteLayoutEx();
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.add(crtFoodNameView(), 80);
		layout.add(crtFoodPriceView(), 150);
		layout.add(crtTipsView(), 250);
		layout.add(crtNumberView(), 320);
		layout.addGlue(330);
		layout.add(crtFuncView(), 660);
		layout.addGlue(670);
		layout.add(crtBtnView(), 740);
		layout.addGlue(754);
		LinearLayout v = new LinearLayout(getContext());
		v.setBackgroundResource(R.drawable.confirm_order_bg);
		layout.doLayout(v);
		return v;
	}

	/**
	 * The text stays empty until reflashPriceView sets it from XiaFeiCaiPingName.
	 */
	private View crtFoodNameView() {
		tvFoodName = new TextViewEx(getContext());
		spring.setAttr(tvFoodName, FontSizeMgr.coverCompany + 15, Color.BLACK, Gravity.CENTER);
		tvFoodName.getPaint().setFakeBoldText(true);
		return tvFoodName;
	}

	private View crtFoodPriceView() {
		tvPrice = new TextViewEx(getContext());
		spring.setAttr(tvPrice, FontSizeMgr.coverCompany + 15, Color.BLACK, Gravity.CENTER);
		return tvPrice;
	}
	
	/**
	 * Image view that loads the dish photo only once it has a size, because the decoder needs a
	 * target width and height.
	 */
	private class FoodImgView extends ImageView {

		public FoodImgView(Context context) {
			super(context);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// Skips calls where the size is unchanged, and also zero widths, which would give the
			// decoder no target.
			if (w != oldw || h != oldh) {
				if (w != 0) {
					upgImg(w, h);
				}
			}
		}

	}

	/**
	 * The ZiZhuDianCanQueRenMianBanXianShiTuPian memory flag decides whether a photo column
	 * precedes the cooking-method area. reflashZuoFa reads the same flag to choose its column
	 * count, so both layouts agree. The local spring hides the field of the same name inside this
	 * method.
	 */
	private View crtFuncView() {
		Boolean zizhuDianCanQueRenMianBanXianShiTuPian = getBooleanInMem("ZiZhuDianCanQueRenMianBanXianShiTuPian", false);
		zfView = new LinearLayout(getContext());
		AbsoluteLayoutEx spring = new AbsoluteLayoutEx();
		spring.setOrientation(LinearLayout.HORIZONTAL);
		if (zizhuDianCanQueRenMianBanXianShiTuPian) { //显示图片
			spring.addGlue(5);
			img = new FoodImgView(getContext());
			img.setScaleType(ScaleType.CENTER_CROP);
			spring.add(img, 225);
			spring.addGlue(230);
			spring.add(zfView, 527);
		} else { //不显示图片
			spring.addGlue(15);
			spring.add(zfView, 527);
		}
		spring.addGlue(542);
		LinearLayout v = new LinearLayout(getContext());
		spring.doLayout(v);
		return v;
	}

	/**
	 * Click handler for one unit button; it carries that unit's name and the price loaded for it.
	 */
	private class Unit extends OnClickListenerEx {

		String name;
		BigDecimal jiaGe;

		public Unit( String name, BigDecimal jiaGe) {
			this.name = name;
			this.jiaGe = jiaGe;
		}

		/**
		 * Sets unit before updateShuLiang because that method writes the unit field to DanWei.
		 * unitJgf is left as loaded, so the fee part of the formula does not change with the unit.
		 */
		@Override
		public void onClickEx(View view) {
			unit = name;
			price = this.jiaGe;
			reflashUnitView();
			updateShuLiang(dcsl);
			setTvPriceText(dcsl, unit, price, unitJgf);
		}
	}

	/**
	 * Loads the dish's default unit at CaiPing.JiaGe with ratio 1, then every CPDanWeiJiaGe row
	 * for the dish. Because the maps keep insertion order, the default unit's button comes first.
	 * An extra row with the same name overwrites its price and ratio but keeps its place. Example:
	 * a default unit at 30 and an extra unit at 18 with ratio 0.5 give two buttons, in that order.
	 */
	private void rebulidUnitView() {
		new AsyncTask<String, String, String>() {

			Map<String, BigDecimal> units = new  LinkedHashMap<String, BigDecimal>();
			Map<String, BigDecimal> _unitsBiLv = new LinkedHashMap<String, BigDecimal>();

			@Override
			protected String doInBackground(String... arg0) {
				try {
					String sql = "";
					sql += "SELECT MoRenDanWei\n";
					sql += "       ,JiaGe\n";
					sql += "FROM CaiPing\n";
					// sqlText doubles single quotes so the id can sit inside the quoted literal.
					sql += String.format("WHERE CaiPingID = '%s'\n", sqlText(foodID));
					CursorEx cur = executeSqlRetObj(sql);
					// With no CaiPing row, only the CPDanWeiJiaGe units appear.
					if (cur != null) {
						units.put(cur.getString(0), cur.getBigDecimal(1));
						_unitsBiLv.put(cur.getString(0), BigDecimal.ONE);
					}
					sql = "";
					sql += "SELECT dwjg.DanWeiMing\n";
					sql += "       ,dwjg.JiaGe\n";
					sql += "       ,dwjg.BiLv\n";
					sql += "FROM CPDanWeiJiaGe dwjg\n";
					sql += "INNER JOIN CaiPing cp ON dwjg.CaiP = cp.PID\n";
					sql += String.format("WHERE cp.CaiPingID = '%s'\n", sqlText(foodID));
					for (CursorEx cursor : executeSqlRetList(sql)) {
						units.put(cursor.getString(0), cursor.getBigDecimal(1));
						BigDecimal biLv = cursor.getBigDecimal(2);
						// Null, zero or negative ratios become 1, so later multiplication and
						// division never use a zero or negative factor.
						if (biLv == null || biLv.doubleValue() <= 0) {
							biLv = BigDecimal.ONE;
						}
						_unitsBiLv.put(cursor.getString(0), biLv);
					}
				} catch (Exception e) {
					LogUtils.e(StackTraceToString.getExceptionTrace(e));
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Assigned on the UI thread, where Commit also reads it, so the background task
				// never touches the shared field.
				unitsBiLv = _unitsBiLv;
				GridLayoutScroll glsDw = new GridLayoutScroll(1, 3);
				glsDw.setOrientation(LinearLayout.HORIZONTAL);
				// The three lists are cleared together so their indices stay aligned with the new
				// buttons.
				unitBtns.clear();
				unitNames.clear();
				unitJiaGes.clear();
				for (String name : units.keySet()) {
	    			BigDecimal jiaGe = units.get(name);
					ImageButtonEx btnDw = new ImageButtonEx(getContext(), R.drawable.tbl_mgr_tbl_empty,
							R.drawable.tbl_mgr_tbl_empty);
					btnDw.setOnClickListener(new Unit(name, jiaGe));
					btnDw.setText(name);
					btnDw.setTextColor(Color.BLACK);
					btnDw.setTextSize(FontSizeMgr.coverCompany + 15);
					glsDw.add(btnDw);
					unitNames.add(name);
					unitBtns.add(btnDw);
					unitJiaGes.add(jiaGe);
				}
				glsDw.doLayout(unitView);
				// Highlights the selected unit, or selects the first one if the row's unit has not
				// arrived yet.
				reflashUnitView();
			}
		}.execute("");
	}

	/**
	 * If unit is still null, the first listed unit and its price become the selection, and that
	 * button is then checked by the equals test below. A unit that names no button leaves every
	 * button unchecked. reflashPriceView also calls this after setting unit, so whichever of the
	 * two tasks finishes last decides the final highlight.
	 */
	private void reflashUnitView() {
		for (int i = 0; i < unitNames.size(); i++) {
			String name = unitNames.get(i);
			ImageButtonEx btnDw = unitBtns.get(i);
			if(null == unit){
				unit = name;
				price = unitJiaGes.get(i);
			}
			if (name.equals(unit)) {
				btnDw.setImg(R.drawable.tbl_mgr_tbl_check,
						R.drawable.tbl_mgr_tbl_check);
			} else {
				btnDw.setImg(R.drawable.tbl_mgr_tbl_empty,
						R.drawable.tbl_mgr_tbl_empty);
			}
		}
	}

	/**
	 * The ZiZhuDianCaiBuNengGaiShuLiang global hides the stepper and the number. INVISIBLE keeps
	 * their space, so the unit buttons keep the same width and position either way.
	 */
	private View crtNumberView() {
		Boolean buNengGaiDianCaiShuLiang = GlobalParams.getInstance(getContext()).getBooleanOrDefault("ZiZhuDianCaiBuNengGaiShuLiang", false);
		
		ImageButtonEx btnReduceOne = new ImageButtonEx(getContext(), R.drawable.confirm_order_cancel_up, R.drawable.confirm_order_cancel_down);
		btnReduceOne.setText("-1");
		btnReduceOne.setOnClickListener(new SubstractOne());
		spring.setAttr(btnReduceOne, FontSizeMgr.coverCompany + 15, Color.WHITE, Gravity.CENTER);

		ImageButtonEx btnAddOne = new ImageButtonEx(getContext(), R.drawable.confirm_order_commit_up, R.drawable.confirm_order_commit_down);
		btnAddOne.setText("+1");
		btnAddOne.setTextColor(Color.WHITE);
		btnAddOne.setOnClickListener(new AddOne());
		spring.setAttr(btnAddOne, FontSizeMgr.coverCompany + 15, Color.WHITE, Gravity.CENTER);

		etNumber = new TextViewEx(getContext());
		etNumber.setGravity(Gravity.CENTER);
		etNumber.setTextSize(FontSizeMgr.coverCompany + 15);
		etNumber.setTextColor(Color.BLACK);
		etNumber.setBackgroundResource(R.drawable.bian_ma_dian_cai_input);
		if (buNengGaiDianCaiShuLiang) {
			btnReduceOne.setVisibility(View.INVISIBLE);
			btnAddOne.setVisibility(View.INVISIBLE);
			etNumber.setVisibility(View.INVISIBLE);
		} else {
			btnReduceOne.setVisibility(View.VISIBLE);
			btnAddOne.setVisibility(View.VISIBLE);
			etNumber.setVisibility(View.VISIBLE);
		}
		// Empty here; the unit buttons are laid into it once rebulidUnitView's task finishes.
		unitView = new LinearLayout(getContext());
		GridBagLayout gbl = new GridBagLayout();
		gbl.addGlue(10);
		gbl.add(unitView, 363);
		gbl.addGlue(10);
		gbl.add(btnReduceOne, 121);
		gbl.addGlue(10);
		gbl.add(etNumber, 121);
		gbl.addGlue(10);
		gbl.add(btnAddOne, 121);
		gbl.addGlue(10);
		LinearLayout v = new LinearLayout(getContext());
		gbl.doLayout(v);
		return v;
	}

	/**
	 * Decrements only while the result stays above zero. From 2 it goes to 1; from 1 the result 0
	 * is rejected and nothing is saved. A quantity of 1.5 would become 0.5.
	 */
	private class SubstractOne extends OnClickListenerEx {

		@Override
		public void onClickEx(View view) {
			BigDecimal sl = dcsl.subtract(BigDecimal.ONE);
			if (sl.compareTo(BigDecimal.ZERO) == 1) {
				dcsl = sl;
				updateShuLiang(dcsl);
				setTvPriceText(sl, unit, price, unitJgf);
			}
		}
	}

	/**
	 * No upper bound. Each click saves the new quantity at once through updateShuLiang before the
	 * price text is redrawn.
	 */
	private class AddOne extends OnClickListenerEx {

		@Override
		public void onClickEx(View view) {
			dcsl = dcsl.add(BigDecimal.ONE);
			updateShuLiang(dcsl);
			setTvPriceText(dcsl, unit, price, unitJgf);
		}
	}

	private View crtTipsView() {
		tvTips = new TextViewEx(getContext());
		tvTips.setText("菜品一经确认，恕不退换，谢谢！");
		spring.setAttr(tvTips, FontSizeMgr.coverCompany + 15, Color.RED, Gravity.CENTER);
		return tvTips;
	}

	/**
	 * Cancel and commit buttons, with their listeners attached here.
	 */
	private View crtBtnView() {
		ImageButtonEx btnCancel = new ImageButtonEx(getContext(), R.drawable.confirm_order_cancel_up, R.drawable.confirm_order_cancel_down);
		btnCancel.setText("取消");
		btnCancel.setOnClickListener(new Cancel());
		btnCancel.setTextSize(FontSizeMgr.coverCompany + 10);

		btnCommit = new ImageButtonEx(getContext(), R.drawable.confirm_order_commit_up, R.drawable.confirm_order_commit_down);
		btnCommit.setText("确定");
		btnCommit.setOnClickListener(new Commit());
		btnCommit.setTextSize(FontSizeMgr.coverCompany + 10);
		GridBagLayout layout = new GridBagLayout();
		layout.addGlue(28);
		layout.add(btnCancel, 148);
		layout.addGlue(78);
		layout.add(btnCommit, 148);
		layout.addGlue(28);
		LinearLayout v = new LinearLayout(getContext());
		layout.doLayout(v);
		return v;
	}

	/**
	 * Returns the CaiShiFa PID for the current dish row, caching it in csfPid. When no row exists,
	 * it inserts one with PID getMaxPid("CaiShiFa") plus one, empty text columns and Cai set to
	 * the dish row; a maximum of 41 gives 42. getCookWaysByTypeSql calls it from a background
	 * task, so that insert may happen off the UI thread.
	 */
	private Integer getShiFaPid() {
		if (csfPid != null) {
			return csfPid;
		}
		String sql = "";
		sql += "SELECT PID\n";
		sql += "FROM CaiShiFa\n";
		sql += String.format("WHERE Cai = %d\n", getXfcpPid());
		CursorEx rst = executeSqlRetObj(sql);
		if (rst != null) {
			csfPid = rst.getInt(0);
			return csfPid;
		}
		// 没有菜食法记录时新建一条
		csfPid = getMaxPid("CaiShiFa").intValue() + 1;
		sql = "";
		sql += "INSERT INTO CaiShiFa(PID\n";
		sql += "       ,CaiShiFaID\n";
		sql += "       ,CaiShiFaName\n";
		sql += "       ,MiaoShu\n";
		sql += "       ,MiaoShuTmp\n";
		sql += "       ,Cai)\n";
		sql += String.format("VALUES (%d\n", csfPid);
		sql += "       ,''\n";
		sql += "       ,''\n";
		sql += "       ,''\n";
		sql += "       ,''\n";
		sql += String.format("       ,%d)\n", getXfcpPid());
		executeUpdateSql(sql);
		return csfPid;
	}

	/**
	 * Without a SelfBillDlg, cancelling deletes the dish row through spring.delFoods. When opened
	 * from a SelfBillDlg, the row stays and only the dialog closes.
	 */
	private class Cancel extends OnClickListenerEx {

		@Override
		public void onClickEx(View view) {
			if(getSelfBillDlg() == null){
				spring.delFoods(getXfcpPid());
			}
			ConfirmOrder.this.dismiss();
		}
	}
	
	private class Commit extends OnClickListenerEx {

		/**
		 * Used only by the shared-order branch. It closes the dialog and refreshes the owners,
		 * then shows a 3-second tip unless the MemoryCache flag DianCaiTongYiXiaDan is on.
		 */
		private void addToShoppingCart() {
			closeDlg();
			if (!MemoryCache.getInstance().getBooleanOrDefault("DianCaiTongYiXiaDan", false)) {
				String tipText = String.format("【%s】\n添加成功！", tvFoodName.getText().toString());
				TipsDlg tipsDlg = new TipsDlg(getContext(), 2.5, 2.0);
				tipsDlg.setTxtColor(Color.RED);
				tipsDlg.setAutoClose(true);
				tipsDlg.setShowTime(3000);
				tipsDlg.setTxtSize(FontSizeMgr.coverCompany + 10);
				tipsDlg.setTips(tipText);
				tipsDlg.show();
			}
		}

		/**
		 * Dismisses first, then refreshes FoodDlg's sum. When a SelfBillDlg is set, its push
		 * becomes the main activity's current handler again before the bill is refreshed.
		 */
		private void closeDlg() {
			ConfirmOrder.this.dismiss();
			if (foodDlg != null) {
				foodDlg.reflashSum();
			}
			if (selfBillDlg != null) {
				selfBillDlg.getMainActivity().setCurrentHandler(selfBillDlg::push);
				selfBillDlg.refalsh();
			}
		}

		/**
		 * Replaces a failure text that holds both markers, the second one after the first, with a
		 * short fixed message. Any other text is returned unchanged for the retry prompt.
		 */
		private String getTips(String txt) {
			int idxStart = txt.indexOf("点菜失败：[");
			int idxEnd = txt.indexOf("]已经沽清");
			if (idxStart > -1 && idxEnd > idxStart) {
				return "菜品已售完！";
			}
			return txt;
		}

		/**
		 * Sums the quantities of the other rows with the same XiaFeiCaiPingID whose SCZhuangTai is
		 * DSD or null, excluding this row. Each quantity is converted to base units by its unit's
		 * ratio, and an unknown or non-positive ratio counts as 1. Example: earlier rows of 2 at
		 * ratio 1 and 3 at ratio 0.5 give 2 + 1.5 = 3.5.
		 */
		private BigDecimal getYiDianBaseUnitSL() {
			String sql = "";
			sql += "SELECT pre_xfcp.DianCaiShuLiang\n";
			sql += "     , pre_xfcp.DanWei\n";
			sql += "FROM XiaoFeiCaiPing xfcp\n";
			sql += "INNER JOIN XiaoFeiCaiPing pre_xfcp ON pre_xfcp.XiaFeiCaiPingID = xfcp.XiaFeiCaiPingID\n";
			sql += String.format("WHERE xfcp.PID = %d AND pre_xfcp.PID <> %d\n", xfcpPid, xfcpPid);
			sql += "AND IFNULL(pre_xfcp.SCZhuangTai, 'DSD') = 'DSD'\n";
			List<CursorEx> items = executeSqlRetList(sql);
			BigDecimal sumDcsl = BigDecimal.ZERO;
			for(CursorEx item :items){
				BigDecimal _dcsl = item.getBigDecimal(0);
				BigDecimal _biLv = unitsBiLv.get(item.getString(1));
				if(_biLv == null || _biLv.doubleValue() <= 0) {
					_biLv = BigDecimal.ONE;
				}
				sumDcsl = sumDcsl.add(_dcsl.multiply(_biLv));
			}
			return sumDcsl;
		}
		
		/**
		 * 点菜，点菜失败时，弹出是否再试一次。
		 * @param zdbh
		 * @return
		 */
		public String SongDanOfTry(String zdbh) {
			String rst = SongDan(zdbh);
			if (rst != SUCCESS) {
				String msg = getTips(rst);
				if (showComfirmDlg(String.format("%s\n是否尝试再下单？", msg))) {
					rst = SongDanOfTry(zdbh);
				} else {
					spring.delFoods(xfcpPid);
				}
			}
			return rst;
		}
		
		/**
		 * Both validations run before anything is saved, so a rejected commit leaves the row as it
		 * was. zdhb comes from the CUR_BILL_NAME app setting and defaults to empty.
		 */
		@Override
		public void onClickEx(View view) {
			String zdhb = getAppCfgPara("CUR_BILL_NAME", "");

			if(!validCaiPingBiXuanZuo()){
				return;
			}
			if(!validateZouFaLastAmount()){
				return;
			}
			
			// Saves dcsl and unit and recomputes the row before either branch, so the stock
			// request and SongDan see the current amounts.
			updateShuLiang(dcsl);
			spring.upgXiaoFeiCaiPing(getXfcpPid());
			
			// In shared-ordering mode the dish only goes to the cart, after a stock check. The
			// already-ordered amount sent is the base-unit total divided by the current unit's
			// ratio at ten decimals, e.g. 3.5 / 0.5 = 7. A unit missing from unitsBiLv counts as
			// 1; rebulidUnitView fills it in the background.
			if (getBooleanInMem(GlobalParams.DianCaiTongYiXiaDanKey, false)) {
				// asks the server whether the dish is sold out
				BigDecimal curBiLv = unitsBiLv.get(unit);
				if (curBiLv == null) {
					curBiLv = BigDecimal.ONE;
				}
				BigDecimal yiDianJiShuLiang = getYiDianBaseUnitSL().divide(curBiLv, 10, BigDecimal.ROUND_HALF_EVEN);
				JSONObjectEx jsonObj = getJsonObject("CPGQCX");
				jsonObj.put("BillID", zdhb);
				jsonObj.put("CPID", foodID);
				jsonObj.put("YiDianShuLiang", yiDianJiShuLiang);
				jsonObj.put("CurShuLiang", dcsl);
				// Sends the ratio as stored, which is null for a unit missing from unitsBiLv,
				// unlike curBiLv above.
				jsonObj.put("DwBiLv", unitsBiLv.get(unit));
				jsonObj.put("DwName", unit);
				
				WSResponse response = sendMsg(jsonObj);
				// On a missing or failed response the user decides; accepting adds to the cart
				// without any stock check.
				if (response == null || !response.isSuccess()) {
					if (!showComfirmDlg("网络中断，无法确认菜品是否已经售完！\n是否添加至购物车")) {
						return;
					}
					addToShoppingCart();
					return;
				}
				
				BaseResponse base = response.getBaseResponse();
				// A non-1 code whose detail is exactly the unknown-command text for CPGQCX is
				// treated as a server without this check, and the dish is added. Any other error
				// is only shown, and the dialog stays open.
				if (base.getCode() != 1) {
					String cmdName = "CPGQCX";
					String msg = String.format("不存在名称为[%s]的命令！", cmdName);
					if (base.getDetail().equals(msg)) {
						addToShoppingCart();
					} else {
						showMsgDlg(base.getDetail());
					}
				} else {
					// YES only shows the detail; YES_NO adds when the user confirms; any other
					// value, including null, adds at once.
					String gongQing = base.getString("GuQing");
					if ("YES".equals(gongQing)) {
						showMsgDlg(base.getDetail());
					} else if ("YES_NO".equals(gongQing)) {
						if (showComfirmDlg(base.getDetail())) {
							addToShoppingCart();
						}
					} else {
						addToShoppingCart();
					}
				}
			} else {
				// Only the direct-order branch drops a fast second click, so one click sends at
				// most one order.
				if (ClickFilter.isFastDoubleClick()) {
					return;
				}
				String xiaDanJieGuo = SongDanOfTry(zdhb);
				// A failed result means the user declined a retry; SongDanOfTry has already
				// deleted the row, so the dialog just closes.
				if(SUCCESS != xiaDanJieGuo){
					ConfirmOrder.this.dismiss();
				}else{
					if (!getBooleanInMem(GlobalParams.DianCaiTongYiXiaDanKey, false)) {
						spring.delFoods(xfcpPid); // 下单成功，清除已点菜品
					}
					// The success tip closes itself after 500 ms, shorter than the cart tip's 3
					// seconds.
					String tipText = String.format("【%s】\n点菜成功！", tvFoodName.getText().toString());
					TipsDlg tipsDlg = new TipsDlg(getContext(), 2.5, 2.0);
					tipsDlg.setTxtColor(Color.RED);
					tipsDlg.setAutoClose(true);
					tipsDlg.setShowTime(500);
					tipsDlg.setTxtSize(FontSizeMgr.coverCompany + 10);
					tipsDlg.setTips(tipText);
					tipsDlg.show();
					closeDlg();
				}
			}
		}
	}
	
	/**
	 * Click handler for one cooking-method button; it keeps the CaiPingZuoFa PID and the name used
	 * to match ZuoFaInShiFa rows.
	 */
	private class ZuoFa extends OnClickListenerEx {
		private Integer pid;
		private String name;
		
		public ZuoFa(Integer pid, String name, BigDecimal jiaGe) {
			this.pid = pid;
			this.name = name;
		}

		/**
		 * 所选做法不可多选时，删除菜食法中与其同一等级的其它已选做法。
		 * @param curPid 当前做法PID
		 * @param shiFaPid 菜食法PID
		 */
		private void delBuKeDuoXuan(Integer curPid, Integer shiFaPid) {
			// 1.现已有做法的所在等级
			String sql = "";
			// Returns the method's four level columns only when the first non-null level, in the
			// order LeiBie, CaiDaLei, CaiLei, CaiP, has BuKeDuoXuan = 1; otherwise nothing is
			// deleted.
			sql += "SELECT   ZF.LeiBie\n";
			sql += "       , ZF.CaiDaLei\n";
			sql += "       , ZF.CaiLei\n";
			sql += "       , ZF.CaiP\n";
			sql += "FROM CaiPingZuoFa ZF\n";
			sql += "LEFT JOIN ZuoFaLeiBie ZFLB ON ZFLB.PID = ZF.LeiBie\n";
			sql += "LEFT JOIN CaiPingDaiLei CPDL ON CPDL.PID = ZF.CaiDaLei\n";
			sql += "LEFT JOIN CaiPingXiaoLei CPXL ON CPXL.PID = ZF.CaiLei\n";
			sql += "LEFT JOIN CaiPing CP ON CP.PID = ZF.CaiP\n";
			sql += String.format("WHERE ZF.PID = %d\n", curPid);
			// 是否不可多选
			sql +=   "  AND CASE WHEN ZF.LeiBie IS NOT NULL THEN ZFLB.BuKeDuoXuan\n";
			sql +=    	        "\t\t\tWHEN ZF.CaiDaLei IS NOT NULL THEN CPDL.BuKeDuoXuan\n";
			sql +=      	      "\t\t\tWHEN ZF.CaiLei IS NOT NULL THEN CPXL.BuKeDuoXuan\n";
			sql +=        	    "\t\t\tWHEN ZF.CaiP IS NOT NULL THEN CP.BuKeDuoXuan\n";
			sql +=          	  "\t\t\tELSE 0\n";
			sql +=               "            END = 1\n";
			CursorEx rst = executeSqlRetObj(sql);
			if (rst != null) {
				// 2. 要删除的已有做法的所在等级 
				sql =  "";
				sql += "SELECT ZFSF.PID\n";
				sql += "FROM ZuoFaInShiFa ZFSF\n";
				sql += "INNER JOIN CaiPingZuoFa ZF ON ZF.CaiPingZuoFaName = ZFSF.Name\n";
				sql += String.format("WHERE ZF.PID <> %d\n", curPid);
				sql += String.format("AND ZFSF.ShiFa = %d\n", shiFaPid);
				// Checks the levels in the same order as the CASE above, so the filter uses the
				// level that decided the rule. Example: a method in single-choice category 7
				// removes the other chosen methods whose LeiBie is 7.
				if(rst.getInt(0) != null){
					sql += String.format("AND ZF.LeiBie = %d\n", rst.getInt(0));
				}else if(rst.getInt(1) != null){
					sql += String.format("AND ZF.CaiDaLei = %d\n", rst.getInt(1));
				}else if(rst.getInt(2) != null){
					sql += String.format("AND ZF.CaiLei = %d\n", rst.getInt(2));
				}else if(rst.getInt(3) != null){
					sql += String.format("AND ZF.CaiP = %d\n", rst.getInt(3));
				}
				List<CursorEx> zfsfs = executeSqlRetList(sql);
				// Builds a comma-separated PID list, such as 12 and then "12,15", matched by name
				// through CaiPingZuoFaName.
				String ids = null;
				for(CursorEx zfsf : zfsfs){
					String id = zfsf.getInt(0).toString();
					if(ids != null){
						id = ids + "," + id;
					}
					ids = id;
				}
				sql = "";
				sql += "DELETE FROM ZuoFaInShiFa\n";
				sql += String.format("WHERE PID IN(%s)\n", ids);
				executeUpdateSql(sql);
			}
		}
		
		/**
		 * 所选做法的类别已达最大可选数量时提示并返回false
		 * @return
		 */
		private boolean invalidZuoFaLeiBieMaxAmount() {
			String sql = "";
			sql += "SELECT IFNULL(mn.MaxAmount, 999999999)\n";
			sql += "     , lx.Name\n";
			sql += "FROM ZuoFaLeiBie lx\n";
			sql += "INNER JOIN CaiPingZuoFa zf ON zf.LeiBie = lx.PID\n";
			sql += "INNER JOIN MN_CaiAndZuoFaLeiBie mn ON mn.ZuoFaLeiBie = lx.PID\n";
			sql += "INNER JOIN CaiPing cp ON cp.PID = mn.CaiP\n";
			sql += "INNER JOIN XiaoFeiCaiPing xfcp ON xfcp.XiaFeiCaiPingID = cp.CaiPingID\n";
			sql += "INNER JOIN CaiShiFa csf ON csf.Cai = xfcp.PID\n";
			sql += "  WHERE (SELECT COUNT(1) \n";
			sql += "         FROM CaiShiFa csf\n";
			sql += "         INNER JOIN ZuoFaInShiFa zfsf ON zfsf.ShiFa = csf.PID\n";
			sql += "         INNER JOIN CaiPingZuoFa zf ON zf.CaiPingZuoFaName = zfsf.Name\n";
			sql += "         INNER JOIN ZuoFaLeiBie sub_lx ON sub_lx.PID = zf.LeiBie\n";
			sql += "         WHERE csf.Cai = xfcp.PID\n";
			sql += "               AND sub_lx.PID = lx.PID) >= IFNULL(mn.MaxAmount, 999999999)\n";
			sql += String.format("      AND zf.PID = %d\n", pid);
			sql += String.format("      AND csf.PID = %d\n", getShiFaPid());
			CursorEx rst = spring.executeSqlRetObj(sql);
			if (rst != null) {
				Integer maxAmount = rst.getInt(0);
				String tipText = String.format("【%s】类别中最多可选【%s】个\n请去除其它再选！谢谢", rst.getString(1), maxAmount);
				TipsDlg tipsDlg = new TipsDlg(getContext(), 2.0, 2.0);
				tipsDlg.setShowTime(3000);
				tipsDlg.setTips(tipText);
				tipsDlg.show();
				return false;
			}
			return true;
		}
		
		@Override
		public void onClickEx(View view) {
			String sql = "\n";
			sql += "SELECT COUNT(1)\n";
			sql += "FROM ZuoFaInShiFa zf\n";
			sql += "INNER JOIN CaiShiFa csf ON zf.Shifa = csf.PID\n";
			sql += String.format("WHERE csf.PID = %d\n", getShiFaPid());
			// A NULL IsHandWrited does not satisfy <> 1 in SQL, so such rows are neither counted
			// here nor deleted below.
			sql += String.format("AND zf.[Name] = '%s' AND IsHandWrited <> 1", sqlText(name));
			CursorEx rst = executeSqlRetObj(sql);
			// Only a count of exactly 1 is treated as already selected.
			if (rst.getInt(0) == 1) {
				sql = "DELETE FROM ZuoFaInShiFa \n";
				sql += String.format("WHERE ShiFa = %d\n", getShiFaPid());
				sql += String.format("AND [Name] = '%s' AND IsHandWrited <> 1", sqlText(name));
				executeUpdateSql(sql);
				reflash();
			} else {
				if (!invalidZuoFaLeiBieMaxAmount()) {
					return;
				}
				BigDecimal amount = BigDecimal.ZERO;
				
				sql =  "SELECT MulSelfAmount\n";
				sql += "FROM CaiPingZuoFa\n";
				sql += String.format("WHERE PID = %d\n", pid);
				CursorEx czzf = executeSqlRetObj(sql);
				// When MulSelfAmount is off, amount stays 0 and is stored that way as SelfAmount.
				if (czzf.getBoolean(0)) {
					GetAmountDlg getAmountDlg = new GetAmountDlg(getContext());
					getAmountDlg.setTitle(name);
					getAmountDlg.setAmountTips("数量：");
					getAmountDlg.setAmount(BigDecimal.ZERO);
					getAmountDlg.show();
					if (!Boolean.TRUE.equals(getAmountDlg.getChanged())) {
						return;
					}
					amount = getAmountDlg.getAmount();
					// A cancelled-to-zero or empty entry is saved as 1, so an asked amount is
					// never 0.
					if (amount == null || amount.compareTo(BigDecimal.ZERO) == 0) {
						amount = BigDecimal.ONE;
					}
				}
				// 不可多选的处理
				delBuKeDuoXuan(pid, getShiFaPid());
				
				// New PID is the table maximum plus one, the same scheme getShiFaPid uses for
				// CaiShiFa.
				Integer newPid = getMaxPid("ZuoFaInShiFa").intValue() + 1;
				sql = "";
				sql += "INSERT INTO ZuoFaInShiFa\n";
				sql += "\t      ([Pid]\n";
				sql += "\t      ,[ID]\n";
				sql += "\t      ,[Name]\n";
				sql += "          ,JiaGe\n";
				sql += "          ,ShiFa\n";
				sql += "          ,SelfAmount\n";
				sql += "          ,Unit\n";
				sql += "          ,IsHandWrited)\n";
				sql += String.format("SELECT %d\n", newPid);
				sql += "       ,CaiPingZuoFaID\n"; 
				sql += "       ,CaiPingZuoFaName\n"; 
				sql += "       ,zf.JiaGe\n"; 
				sql += String.format("       , %d sf\n", getShiFaPid());
				sql += String.format("       , %s selfAmount\n", amount.toString());
				sql += "       ,''\n"; 
				sql += "       ,0 handWrite\n";
				sql += "FROM CaiPingZuoFa zf\n";
				sql += String.format("WHERE zf.PID = %d\n", pid);
				executeUpdateSql(sql);
				upgZuoFaInShiFa(newPid);
				reflash();
			}
		}
	}
	
	/**
	 * Keeps at most one hand-written method per CaiShiFa. If any exist, the click removes them all
	 * and calls upgCaiShiFa. Otherwise it asks for a name and inserts it with IsHandWrited 1,
	 * SelfAmount 0 and the dialog's price, which starts at zero and is not editable.
	 */
	private class WriteZuoFa extends OnClickListenerEx {
		@Override
		public void onClickEx(View view) {
			String sqlHanWrite = "\n";
			sqlHanWrite += "SELECT COUNT(1)\n";
			sqlHanWrite += "FROM ZuoFaInShiFa zf\n";
			sqlHanWrite += String.format("WHERE zf.Shifa = %d AND IsHandWrited = 1\n", getShiFaPid());

			CursorEx hanWritedZF = executeSqlRetObj(sqlHanWrite);
			if (hanWritedZF.getInt(0) != 0) {
				// 删除手写的做法
				String deleteHandWriteZF = "DELETE FROM ZuoFaInShiFa \n";
				deleteHandWriteZF += String.format("WHERE ShiFa = %d AND IsHandWrited = 1\n", getShiFaPid());
				spring.executeUpdateSql(deleteHandWriteZF);
				upgCaiShiFa(getShiFaPid());
				reflash();
			} else {
				ModFoodNameDlg mod = new ModFoodNameDlg(getContext());
				mod.setFoodName("");
				mod.setPrice(BigDecimal.ZERO);
				mod.setTitle("手写做法");
				mod.setPriceTips("做法价格：");
				mod.setFoodNameTips("做法名称：");
				mod.setCanModName(true);
				mod.setCanPrice(false);
				mod.show();
				if (Boolean.TRUE.equals(mod.getChanged())) {
					// 数据库增加条记录
					String zfName = mod.getFoodName();
					BigDecimal jiaGe = mod.getPrice();
					Integer newPid = getMaxPid("ZuoFaInShiFa").intValue() + 1;
					String sql = "";
					sql += "INSERT INTO ZuoFaInShiFa\n";
					sql += "\t      ([Pid]\n";
					sql += "\t      ,[Name]\n";
					sql += "          ,JiaGe\n";
					sql += "          ,ShiFa\n";
					sql += "          ,SelfAmount\n";
					sql += "          ,Unit\n";
					sql += "          ,IsHandWrited)\n";
					sql += String.format("SELECT %d\n", newPid);
					// 手写名称中的单引号需转义
					sql += String.format("       ,'%s'\n", zfName == null ? null : zfName.replace("'", "''"));
					sql += String.format("       ,%s\n", jiaGe.toString());
					sql += String.format("       , %d sf\n", getShiFaPid());
					sql += String.format("       , 0 selfAmount\n");
					sql += "       ,''\n";
					sql += "       ,1 handWrite\n";
					executeUpdateSql(sql);
					upgZuoFaInShiFa(newPid);
					reflash();
				}
			}
		}
	}

	/**
	 * Called from onStart and after every cooking-method change. Each load runs as its own
	 * AsyncTask, while the commit label is set at once from the DianCaiTongYiXiaDanKey memory
	 * flag.
	 */
	private void reflash() {
		rebulidUnitView();
		reflashZuoFa();
		reflashPriceView();
		if (getBooleanInMem(GlobalParams.DianCaiTongYiXiaDanKey, false)) {
			btnCommit.setText("加入购物车");
		} else {
			btnCommit.setText("确定");
		}
	}

	/**
	 * The background part loads the methods offered for this dish and the names already chosen on
	 * it. onPostExecute then builds the grid: the hand-write button first, then one button per
	 * method, with chosen ones marked.
	 */
	private void reflashZuoFa() {
		new AsyncTask<String, String, String>() {
			private List<CursorEx> zfs;
			private Map<String, Boolean> zfUsed = new HashMap<String, Boolean>();
			private Boolean hasWriteHanZF = false;
			private String writeHanZFName = "";

			// Matches each method to the dish row's dish, subcategory and category. Subcategory
			// methods are dropped when cp.BuJiChengXLZF is set, and category methods when either
			// BuJiChengDLZF flag is set. NoShowZuoFa comes from the most specific level. The NULL
			// lxPID and lxID keep the column list equal to the other SELECT, as UNION ALL needs.
			private String getBenLeiZuoFaSql() {
				String sql = "";
				sql += "SELECT zf.PID\n";
				sql += "       ,zf.CaiPingZuoFaName\n";
				sql += "       ,zf.JiaGe\n";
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
				sql += String.format("           WHERE xfcp.pid = %d) t ON (t.cpPid = zf.CaiP \n", getXfcpPid());
				sql += "                                       OR (t.xlPID = zf.CaiLei AND t.cpBuJiChengXLZF = 0)\n";
				sql += "                                       OR (t.dlPid = zf.CaiDaLei AND t.cpBuJiChengDLZF = 0 \n";
				sql += "                                                                  AND t.xlBuJiChengDLZF = 0))\n";
				return sql;
			}

			// 在按钮上叠加选中标记
			private FrameLayout wrapView(ImageButtonEx btn) {
				FrameLayout frame = new FrameLayout(getContext());
				frame.addView(btn);
				ImageView okView = new ImageView(getContext());
				okView.setScaleType(ScaleType.CENTER_INSIDE);
				okView.setImageResource(R.drawable.ok);
				LinearLayout v = new LinearLayout(getContext());
				AbsoluteLayoutEx layout = new AbsoluteLayoutEx();
				// Puts the ok icon at the start of an overlay strip drawn above the button inside
				// the frame.
				layout.add(okView, 50);
				layout.addGlue(500);
				layout.doLayout(v);
				frame.addView(v);
				return frame;
			}

			@Override
			protected String doInBackground(String... arg0) {
				String sql = "";
				sql += getBenLeiZuoFaSql();
				sql += "UNION ALL\n";
				sql += getCookWaysByTypeSql();
				// SQLite sorts NULL first in ascending order, so the dish-level methods, whose
				// lxPID is NULL, come before the category ones. The DESC keys then list dish
				// methods before subcategory ones and those before category ones, because NULL
				// sorts last when descending.
				sql += "ORDER BY lxPID ASC\n";
				sql += "         ,CaiP DESC\n";
				sql += "         ,CaiLei DESC\n";
				sql += "         ,CaiDaLei DESC\n";
				sql += "         ,lxPID DESC\n";
				try {
					zfs = executeSqlRetList(sql);
				} catch (Exception e) {
					LogUtils.e(StackTraceToString.getExceptionTrace(e));
					zfs = new Vector<CursorEx>();
				}
				// 已选做法
				sql = "";
				sql += "SELECT zf.Name\n";
				sql += "       ,IFNULL(zf.IsHandWrited,0) wh\n";
				sql += "FROM ZuoFaInShiFa zf\n";
				sql += "INNER JOIN CaiShiFa csf ON zf.ShiFa = csf.PID\n";
				sql += "INNER JOIN XiaoFeiCaiPing xfcp ON csf.Cai = xfcp.PID\n";
				sql += String.format("WHERE xfcp.PID = %d\n", getXfcpPid());
				List<CursorEx> usedZfs;
				try {
					usedZfs = executeSqlRetList(sql);
				} catch (Exception e) {
					LogUtils.e(StackTraceToString.getExceptionTrace(e));
					usedZfs = new Vector<CursorEx>();
				}
				// zfUsed maps each chosen name to its hand-written flag. With several hand-written
				// rows, the last one read names the hand-write button.
				for (CursorEx usedZf : usedZfs) {
					String zfName = usedZf.getString(0);
					Boolean handWrited = usedZf.getBoolean(1);
					if (handWrited) {
						hasWriteHanZF = true;
						writeHanZFName = zfName;
					}
					zfUsed.put(zfName, handWrited);
				}
				return null;
			}

			// Lists the methods of every category except those flagged Hide for this dish in
			// MN_CaiAndZuoFaLeiBie. Calling getShiFaPid here may insert the CaiShiFa row on the
			// background thread.
			String getCookWaysByTypeSql() {
				String sql = "";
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
				sql += "AND lx.PID NOT IN( \n";
				sql += "SELECT DISTINCT mn.ZuoFaLeiBie\n";
				sql += "FROM MN_CaiAndZuoFaLeiBie mn\n";
				sql += "INNER JOIN CaiPing cp ON cp.PID = mn.CaiP\n";
				sql += "INNER JOIN XiaoFeiCaiPing xfcp ON xfcp.XiaFeiCaiPingID = cp.CaiPingID\n";
				sql += "INNER JOIN CaiShiFa csf ON csf.Cai = xfcp.PID\n";
				sql += "WHERE IFNULL(mn.Hide, 0) = 1\n";
				sql += String.format("  AND csf.PID = %d )\n", getShiFaPid());
				return sql;
			}

			@Override
			protected void onPostExecute(String result) {
				Boolean showImg = getBooleanInMem("ZiZhuDianCanQueRenMianBanXianShiTuPian", false);
				Integer colCount = 2;
				if (showImg) {
					colCount = getIntInMem("ZiZhuDianCanZuoFaLieShu", 2);
					if (colCount.intValue() == 0) {
						colCount = 2;
					}
				} else {
					colCount = getIntInMem("ZiZhuDianCanZuoFaLieShu", 3);
					if (colCount.intValue() == 0) {
						colCount = 3;
					}
				}
				Integer rowCount = getIntInMem("ZiZhuDianCanZuoFaHangShu", 3);
				if (rowCount.intValue() == 0) {
					rowCount = 3;
				}
				Integer zfFontSize = getIntInMem("ZiZhuDianCanZuoFaZiTiDaXiao", FontSizeMgr.coverCompany - 4);
				if (zfFontSize.intValue() == 0) {
					zfFontSize = FontSizeMgr.coverCompany - 4;
				}
				GridLayoutScroll glsZf = new GridLayoutScroll(rowCount, colCount);
				// The hand-write button appears unless BuYunQuShouXieZuoFaKey is set. When a
				// hand-written method exists, the button shows its name as selected.
				if (!GlobalParams.getInstance(getContext()).getBooleanOrDefault(GlobalParams.BuYunQuShouXieZuoFaKey, false)) {
					ImageButtonEx btnWrite = new ImageButtonEx(getContext(), R.drawable.zuofa_unsel_up,
							R.drawable.zuofa_unsel_up);
					btnWrite.setText("手写做法");
					btnWrite.setTextColor(Color.BLACK);
					btnWrite.setTextSize(zfFontSize.intValue());
					btnWrite.setOnClickListener(new WriteZuoFa());
					if (hasWriteHanZF) {
						btnWrite.setImg(R.drawable.zuofa_sel_up, R.drawable.zuofa_sel_up);
						btnWrite.setText(writeHanZFName);
					}
					glsZf.add(btnWrite);
				}
				for (CursorEx zf : zfs) {
					Integer zfPid = zf.getInt(0);
					String zfName = zf.getString(1);
					BigDecimal jiaGe = zf.getBigDecimal(2);
					ImageButtonEx btnZf = new ImageButtonEx(getContext(), R.drawable.zuofa_unsel_up,
							R.drawable.zuofa_unsel_up);
					btnZf.setOnClickListener(new ZuoFa(zfPid, zfName, jiaGe));
					// A zero price shows only the name; otherwise the name is followed by a line
					// with the surcharge, for example "+2".
					if (jiaGe.compareTo(BigDecimal.ZERO) == 0) {
						btnZf.setText(zfName);
					} else {
						btnZf.setText(String.format("%s\n+%s", zfName, cvtDoubleWithPoint(Double.valueOf(jiaGe.doubleValue()))));
					}
					btnZf.setTextColor(Color.BLACK);
					btnZf.setTextSize(zfFontSize.intValue());
					// A method counts as chosen only when its name is recorded with handWrited
					// false, so a hand-written row of the same name does not mark it. Chosen
					// buttons are wrapped with the ok overlay.
					Boolean handWrited = zfUsed.get(zfName);
					if (handWrited != null && !handWrited) {
						btnZf.setImg(R.drawable.zuofa_sel_up, R.drawable.zuofa_sel_up);
						glsZf.add(wrapView(btnZf));
						continue;
					}
					glsZf.add(btnZf);
				}
				glsZf.doLayout(zfView);
			}
		}.execute("");
	}

	/**
	 * The background part recomputes the row through spring.upgXiaoFeiCaiPing and reads it back.
	 * onPostExecute then loads dcsl, unit, price and unitJgf, which the stepper and unit handlers
	 * work from afterwards. unit is set before reflashUnitView so the highlight follows the saved
	 * unit.
	 */
	private void reflashPriceView() {
		final Integer xfcpPID = getXfcpPid();
		// Without a dish row the dialog keeps its empty name and price text.
		if(xfcpPID == null){
			LogUtils.e("xfcpPID is null");
			return;
		}
		new AsyncTask<String, String, String>() {
			private CursorEx xfcpInfo;
			@Override
			protected String doInBackground(String... arg0) {
				try {
					spring.upgXiaoFeiCaiPing(xfcpPID);
					String sql = "";
					sql += "SELECT XiaFeiCaiPingName\n";
					sql += "       ,DianCaiShuLiang\n";
					sql += "       ,DanWei\n";
					sql += "       ,JiaGe\n";
					sql += "       ,JiaGongFei\n";
					sql += "       ,ShiPinFei\n";
					sql += "FROM XiaoFeiCaiPing\n";
					sql += String.format("WHERE PID = %d\n", xfcpPID);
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
					reflashUnitView();
					price = xfcpInfo.getBigDecimal(3);
					unitJgf = xfcpInfo.getBigDecimal(4);
					setTvPriceText(dcsl, unit, price, unitJgf);
				}
			}
		}.execute("");
	}

	/**
	 * Draws "quantity unit X unit price", then an optional set surcharge and an optional fee, then
	 * "= total". Each amount is rounded half-even to two places and its trailing zeros are
	 * trimmed. Example: quantity 2, price 12.50, fee 1 and no surcharge give jgf 2 and a sum of
	 * 27.00, so the price shows as 12.5 and the total as 27. jiaGe and jiaGongFei must not be
	 * null.
	 */
	private void setTvPriceText(BigDecimal sl, String dw, BigDecimal jiaGe, BigDecimal jiaGongFei) {
		//DianCaiShuLiang*JiaGe+DianCaiShuLiang*JiaGongFei（加工费）+套菜加价
		BigDecimal jgf = jiaGongFei.multiply(sl);

		//套菜填写加价
		BigDecimal subCaiAddPrice = BigDecimal.ZERO;
		if (taoSubCaiAddPrice != null && taoSubCaiAddPrice.compareTo(BigDecimal.ZERO) != 0) {
			subCaiAddPrice = sl.multiply(taoSubCaiAddPrice);
		}

		String msg = "";
		String cvtDouble = spring.cvtDouble(sl.doubleValue());
		String dj = jiaGe.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString();
		String sum = sl.multiply(jiaGe).add(jgf).add(subCaiAddPrice).setScale(2, BigDecimal.ROUND_HALF_EVEN).toString();
		msg += String.format("%s%s X %s", subZeroAndDot(cvtDouble), dw, subZeroAndDot(dj));
		if(subCaiAddPrice.compareTo(BigDecimal.ZERO) != 0) {
			msg += " + " + subZeroAndDot(subCaiAddPrice.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString());
		}
		if (jgf.compareTo(BigDecimal.ZERO) != 0) {
			msg += " + " + subZeroAndDot(jgf.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString());
		}
		msg += " = " + subZeroAndDot(sum);
		tvPrice.setText(msg);
		// Shows the quantity as spring.cvtDouble gives it, without the trailing-zero trimming used
		// in the formula.
		etNumber.setText(String.format("%s", spring.cvtDouble(sl.doubleValue())));
	}
	/**
	 * 使用java正则表达式去掉多余的.与0
	 * @param s
	 * @return 
	 */
	public static String subZeroAndDot(String s){
		if(s.indexOf(".") > 0){
			s = s.replaceAll("0+?$", "");//去掉多余的0
			s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
		}
		return s;
	}

	/**
	 * Saves the quantity and unit for this dish and for every row whose MainCai points at it, and
	 * stamps the local order time on all of them. Only the dish's own row takes dcsl as its
	 * quantity and the new unit. Each dependent row is first scaled by dcsl over the dish's saved
	 * quantity, so a dependent row at 2 becomes 6 when the dish goes from 1 to 3. A failed update
	 * is only logged.
	 */
	private void updateShuLiang(BigDecimal dcsl) {
		String sql = "";
		sql += "UPDATE XiaoFeiCaiPing\n";
		//点菜时间
		sql += "   SET DianCaiShiJian = datetime('now','localtime')\n";
		//点菜数量
		sql += String.format("   ,DianCaiShuLiang = CASE WHEN PID = %d THEN %s ELSE DianCaiShuLiang END\n", getXfcpPid(),
				dcsl.toString());
		sql += String.format("   ,DanWei = CASE WHEN PID = %d THEN '%s' ELSE DanWei END\n", getXfcpPid(), sqlText(unit));
		// IFNULL turns a missing MainCai into -1, so rows without one match only through their own
		// PID.
		sql += String.format("WHERE PID = %d OR IFNULL(MainCai, -1) = %d\n", getXfcpPid(), getXfcpPid());
		try {
			// Scaling runs before the update because, per the note above, dependents are scaled
			// against the dish's saved quantity, which the update then overwrites.
			spring.scaleChildren(getXfcpPid(), dcsl);
			executeUpdateSql(sql);
		} catch (Exception e) {
			LogUtils.e(StackTraceToString.getExceptionTrace(e));
		}
	}

	// 字符串常量中的单引号需转义
	private static String sqlText(String s) {
		// Null stays null, and String.format then writes the text null into the quoted literal.
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * Looks for CurrApplication.getRootPath()/foods/foodID plus each extension in FoodAdp.imgFmts,
	 * in that order. The first existing file is decoded, sampled to w by h. A missing file or a
	 * failed decode shows def_food_img instead.
	 */
	private void upgImg(int w, int h) {
		new AsyncTask<String, String, String>() {

			Bitmap bm;

			private String getImgPath() {
				final String dir = String.format("%s/foods", CurrApplication.getRootPath());
				String prePath = null;
				for (String imgFt : FoodAdp.imgFmts) {
					prePath = String.format("%s/%s.%s", dir, foodID, imgFt);
					File pre = new File(prePath);
					if (pre.exists() && pre.isFile()) { // 找到菜品图片 prePath
						return prePath;
					}
				}
				return null;
			}

			@Override
			protected String doInBackground(String... arg0) {
				String preFoodPath = getImgPath();
				if (preFoodPath != null) {
					bm = BitmapDecoder.decodeSampledBitmapFromFile(preFoodPath, w, h);
					if (bm == null) {
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (bm == null) {
					img.setImageResource(R.drawable.def_food_img);
				} else {
					img.setImageBitmap(bm);
				}
			}
		}.execute("");
	}

	/**
	 * 验证菜品必须选中的做法
	 * @return
	 */
	public boolean validCaiPingBiXuanZuo(){
		List<CursorEx> caiPingBiXuanZuo = findCaiPingBiXuanZuoDetail(xfcpPid);
		if(caiPingBiXuanZuo != null && !caiPingBiXuanZuo.isEmpty()){
			String tipText = "";
			for (CursorEx cursor : caiPingBiXuanZuo) {
				String cpName = cursor.getString(0);
				Integer mustZuoFa = cursor.getInt(1);
				Integer selZuoFa = cursor.getInt(2);
				
				String msg = String.format("【%s】需选【%s】个做法，目前只选【%s】个", cpName, mustZuoFa, selZuoFa);
				if(!tipText.equals("")){
					msg = tipText + "，" + msg;
				}
				tipText = msg;
			}
			TipsDlg tipsDlg = new TipsDlg(getContext(), 2.0, 2.0);
			tipsDlg.setShowTime(3000);
			tipsDlg.setTips(tipText);
			tipsDlg.show();
			return false;
		}
		return true;
	}
	
	/**
	 * 查找必须选中的做法
	 * @return
	 */
	public List<CursorEx> findCaiPingBiXuanZuoDetail(Integer xfcpPid){
		String sql = "";
		sql += "SELECT xfcp.XiaFeiCaiPingName\n";
		sql += "     , cp.BiXuanZuoFaGeShu\n";
		sql += "     , COUNT(zfsf.PID) yxzfgs\n";
		sql += "FROM XiaoFeiCaiPing xfcp\n";
		sql += "INNER JOIN CaiPing cp ON cp.CaiPingID = xfcp.XiaFeiCaiPingID\n";
		sql += "LEFT JOIN CaiShiFa csf ON csf.Cai = xfcp.PID\n";
		sql += "LEFT JOIN ZuoFaInShiFa zfsf ON zfsf.ShiFa=csf.PID\n";
		sql += "WHERE IFNULL(cp.BiXuanZuoFaGeShu, 0) > 0\n";
		if(xfcpPid != null) sql += String.format("  AND xfcp.PID = %d\n", xfcpPid);
		sql += "  AND IFNULL(xfcp.SCZhuangTai, 'DSD') = 'DSD'\n";
		sql += "GROUP BY xfcp.XiaFeiCaiPingName\n";
		sql += "       , cp.BiXuanZuoFaGeShu\n";
		sql += "HAVING COUNT(zfsf.PID) < cp.BiXuanZuoFaGeShu\n";
		List<CursorEx> cursors = executeSqlRetList(sql);
		return cursors;
	}
	
	/**
	 * 验证做法的大类或小类至少要选几个.
	 * @return
	 */
	public boolean validateZouFaLastAmount(){
		List<CursorEx> zouFaLastAmount = findCaiPingZouFaLastAmountDetail(xfcpPid);
		if(zouFaLastAmount != null && !zouFaLastAmount.isEmpty()){
			String tipText = "";
			for (CursorEx cursor : zouFaLastAmount) {
				String leiName = cursor.getString(1);
				Integer lastAmount = cursor.getInt(2);
				Integer selectedAmount = cursor.getInt(3);
				
				String msg = String.format("【%s】类型的做法至少需选【%s】个\n目前只选【%s】个\n", leiName, lastAmount, selectedAmount);
				if(!tipText.equals("")){
					msg = tipText + "，" + msg;
				}
				tipText = msg;
			}
			TipsDlg tipsDlg = new TipsDlg(getContext(), 2.0, 2.0);
			tipsDlg.setShowTime(3000);
			tipsDlg.setTips(tipText);
			tipsDlg.show();
			return false;
		}
		return true;
	}
	
	/**
	 * 查找做法的大类或小类至少要选几个.
	 * @param xfcpPid 消费菜品PID
	 * @return
	 */
	public List<CursorEx> findCaiPingZouFaLastAmountDetail(Integer xfcpPid){
		String sql = "";
		sql += "SELECT xfcp.XiaFeiCaiPingName\n";
		sql += "     , lx.Name\n";
		sql += "     , IFNULL(mn.Amount, 0) Amount\n";
		sql += "     ,(SELECT COUNT(1) \n";
		sql += "       FROM CaiShiFa csf\n";
		sql += "       INNER JOIN ZuoFaInShiFa zfsf ON zfsf.ShiFa = csf.PID\n";
		sql += "       INNER JOIN CaiPingZuoFa zf ON zf.CaiPingZuoFaName = zfsf.Name\n";
		sql += "       INNER JOIN ZuoFaLeiBie sub_lx ON sub_lx.PID = zf.LeiBie\n";
		sql += "       WHERE csf.Cai = xfcp.PID\n";
		sql += "             AND sub_lx.PID = lx.PID) selCount\n";
		sql += "     , IFNULL(mn.MaxAmount, 999999999) MaxAmount\n";
		sql += "     , xfcp.PID\n";
		sql += "FROM ZuoFaLeiBie lx\n";
		sql += "INNER JOIN MN_CaiAndZuoFaLeiBie mn ON mn.ZuoFaLeiBie = lx.PID\n";
		sql += "INNER JOIN CaiPing cp ON cp.PID = mn.CaiP\n";
		sql += "INNER JOIN XiaoFeiCaiPing xfcp ON xfcp.XiaFeiCaiPingID = cp.CaiPingID\n";
		sql += "WHERE IFNULL(mn.Hide, 0) <> 1\n";
		sql += "    AND (SELECT COUNT(1) \n";
		sql += "         FROM CaiShiFa csf\n";
		sql += "         INNER JOIN ZuoFaInShiFa zfsf ON zfsf.ShiFa = csf.PID\n";
		sql += "         INNER JOIN CaiPingZuoFa zf ON zf.CaiPingZuoFaName = zfsf.Name\n";
		sql += "         INNER JOIN ZuoFaLeiBie sub_lx ON sub_lx.PID = zf.LeiBie\n";
		sql += "         WHERE csf.Cai = xfcp.PID\n";
		sql += "               AND sub_lx.PID = lx.PID) < Amount\n";
		sql += "    AND IFNULL(xfcp.SCZhuangTai, 'DSD') = 'DSD'\n";
		sql += String.format("  AND xfcp.PID = %d\n", xfcpPid);
		sql += "ORDER BY xfcp.PID, lx.ID DESC\n";
		List<CursorEx> cursors = executeSqlRetList(sql);
		return cursors;
	}
	
	public String getFoodID() {
		return foodID;
	}

	public void setFoodID(String foodID) {
		this.foodID = foodID;
	}

	/**
	 * Reloads on every start, so reopening the dialog reflects changes saved elsewhere.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		reflash();
	}

	public Integer getXfcpPid() {
		return xfcpPid;
	}

	public void setXfcpPid(Integer xfcpPid) {
		this.xfcpPid = xfcpPid;
	}

	public FoodDlg getFoodDlg() {
		return foodDlg;
	}

	public void setFoodDlg(FoodDlg foodDlg) {
		this.foodDlg = foodDlg;
	}

	public SelfBillDlg getSelfBillDlg() {
		return selfBillDlg;
	}

	/**
	 * Also decides Cancel's behaviour: with a SelfBillDlg set, Cancel no longer deletes the dish
	 * row.
	 */
	public void setSelfBillDlg(SelfBillDlg selfBillDlg) {
		this.selfBillDlg = selfBillDlg;
	}

	public BigDecimal getTaoSubCaiAddPrice() {
		return taoSubCaiAddPrice;
	}

	public void setTaoSubCaiAddPrice(BigDecimal taoSubCaiAddPrice) {
		this.taoSubCaiAddPrice = taoSubCaiAddPrice;
	}
}
