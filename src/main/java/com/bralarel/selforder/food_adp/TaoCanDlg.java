/*
 * Runs a set-meal configuration dialog. It reads every main-to-sub link from MN_CaiAndSubCai and
 * turns each top-level meal into fixed items, optional add-ons and replaceable groups. The left
 * column picks one of these categories, the right top lists that category's items, and the right
 * bottom shows the merged picks with the price line. Every listener edits the shared subCais list
 * and then redraws both right panels. onStart builds the right layout, then an AsyncTask loads the
 * meal row and any saved sub rows before seeding subCais and drawing. Commit checks group counts
 * and sold-out items, writes XiaoFeiCaiPing rows, then ends or opens the cooking-method dialog,
 * while showDialog blocks in a nested message loop until endDialog.
 */
package com.bralarel.selforder.food_adp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.BoxLayout;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.SelfBillDlg;
import com.bralarel.selforder.comDlgs.TipsDlg;
import com.bralarel.selforder.dianCai.TaoCanSubCaiZuoFaSelDlg;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;
import com.bralarel.selforder.view.FoodDlg;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class TaoCanDlg extends DlgBase{

	/**
	 * PID of the meal's own XiaoFeiCaiPing row, or null until Commit inserts it or a caller sets
	 * it; sub rows link to it through MainCai, and onStart loads existing sub rows by it.
	 */
	private Integer mainFoodPid;

	/**
	 * Selected left category; getDetails uses it to decide which item list the right top panel
	 * shows.
	 */
	protected ShowModel showModel;

	/**
	 * Position in curTaoCan.replaces of the selected group; read only while showModel is
	 * KE_TI_HUAN.
	 */
	protected int replaceIdx;
	
	private LinearLayout leftView;

	/**
	 * Category of a sub-item, also stored on each TaoCanDetail: GU_DING for a link with a nonzero
	 * amount, KE_ZENG_JIA for an amount of 0, and KE_TI_HUAN for an option inside a sub-item that
	 * is itself a meal.
	 */
	static enum ShowModel{
		GU_DING, KE_TI_HUAN, KE_ZENG_JIA
	}
	
	private LinearLayout rightTopView;
	private LinearLayout rightBottomView; 
	private LinearLayout rightView;
	
	private SelfBillDlg selfBillDlg;
	/**
	 * onStart queries by taoCanPid when it is set, otherwise by this ID, and then overwrites both
	 * with the values from the row it finds.
	 */
	private String taoCanId;
	private Integer taoCanPid;
	
	/**
	 * Structure of the meal being configured; null until onPostExecute resolves it, and every
	 * panel method dereferences it.
	 */
	protected TaoCan curTaoCan;
	private String taoCaoName;
	private FoodDlg foodDlg;	

	public TaoCanDlg(Context context) {
		super(context);
	}

	/**
	 * Lazily built by getTaoCan on first use and then reused; holds every top-level meal keyed by
	 * its CaiPingID.
	 */
	private Map<String, TaoCan> idToTaoCanInfo;
	
	/**
	 * Right caption label, kept so reflashRightTopPanel can blank it or reset it depending on the
	 * single-view setting.
	 */
	private TextViewEx tv;
	
	/**
	 * The current selection, one entry per picked sub-item; listeners insert new entries at index
	 * 0, and Commit writes each entry to the bill.
	 */
	private List<TaoCanDetail> subCais = new Vector<TaoCanDetail>();
	
	/**
	 * 计算加菜的金额
	 */
	private BigDecimal addPrice = BigDecimal.ZERO;
	
 	public BigDecimal getAddPrice() {
		return addPrice;
	}

	public void setAddPrice(BigDecimal addPrice) {
		this.addPrice = addPrice;
	}

	protected TextView tvTaoCanName;
	
	Comparator<String> strComparator = new Comparator<String>() {
		@Override
		public int compare(String object1, String object2) {
			return object1.compareTo(object2);
		}
	};

	/**
	 * Returns true for any map, so the check in UsableCai never stops an add.
	 */
	private Boolean checkGuQing(Map<String, BigDecimal> slByFoodId) {
		return true;
	}

	/**
	 * Picks the starting category by priority, add-ons first, then replace groups, then fixed, and
	 * starts on the first replace group before drawing everything.
	 */
	private void reflash() {
		if (!curTaoCan.adds.isEmpty()) {
			showModel = ShowModel.KE_ZENG_JIA;
		} else if (!curTaoCan.replaces.isEmpty()) {
			showModel = ShowModel.KE_TI_HUAN;
		} else {
			showModel = ShowModel.GU_DING;
		}
		replaceIdx = 0;
		reflashLeftPanel();
	}
	
	/**
	 * Rebuilds the whole left column in the order add-ons, each replace group, fixed, and
	 * highlights the button matching showModel (and replaceIdx for groups); every category switch
	 * runs this, so the right panels are redrawn too.
	 */
	protected void reflashLeftPanel() {
		GridLayoutScroll gls = new GridLayoutScroll(4, 1);
		gls.setNeedScrollbars(true);
		gls.setFadeScrollbars(false);
		
		if (!curTaoCan.adds.isEmpty()) {
			ImageButtonEx btn = new ImageButtonEx(getContext(), R.drawable.dian_cai_ft_unselect,
					R.drawable.dian_cai_ft_unselect); 
			btn.setOnClickListener(new KeZengCai());
			btn.setText("可增菜品");
			btn.setTextColor(Color.BLACK);
			btn.setTextSize(getComFontSize());
			if (showModel == ShowModel.KE_ZENG_JIA) {
				btn.setImg(R.drawable.dian_cai_ft_selected, 
						R.drawable.dian_cai_ft_selected);
			}
			else {
				btn.setImg(R.drawable.dian_cai_ft_unselect, 
						R.drawable.dian_cai_ft_unselect);
			}
			gls.add(btn);
		}
		
		if (!curTaoCan.replaces.isEmpty()) {
			for (int i = 0; i < curTaoCan.replaces.size(); ++i) {
				KeTiHuanCai ktc = curTaoCan.replaces.get(i);
				ImageButtonEx btn = new ImageButtonEx(getContext(), R.drawable.dian_cai_ft_unselect,
						R.drawable.dian_cai_ft_unselect); 
				btn.setOnClickListener(new TiHuanCai(ktc, i));
				btn.setText(ktc.name);
				btn.setTextColor(Color.BLACK);
				btn.setTextSize(getComFontSize());
				if (showModel == ShowModel.KE_TI_HUAN && replaceIdx == i) {
					btn.setImg(R.drawable.dian_cai_ft_selected, 
							R.drawable.dian_cai_ft_selected);
				} else {
					btn.setImg(R.drawable.dian_cai_ft_unselect, 
							R.drawable.dian_cai_ft_unselect);
				}
				gls.add(btn);
			}
		}
		
		if (!curTaoCan.defaults.isEmpty()) {
			ImageButtonEx btn = new ImageButtonEx(getContext(), R.drawable.dian_cai_ft_unselect,
					R.drawable.dian_cai_ft_unselect); 
			btn.setOnClickListener(new GuDingCai());
			btn.setText("固定菜品");
			btn.setTextColor(Color.BLACK);
			btn.setTextSize(getComFontSize());
			if (showModel == ShowModel.GU_DING) {
				btn.setImg(R.drawable.dian_cai_ft_selected, 
						R.drawable.dian_cai_ft_selected);
			} else {
				btn.setImg(R.drawable.dian_cai_ft_unselect, 
						R.drawable.dian_cai_ft_unselect);
			}
			gls.add(btn);
		}

		gls.doLayout(leftView);		
		
		//调整右边
		reflashRightTopPanel();
		reflashRightBottomPanel();
	}
	
	/**
	 * 当前选择的套餐显示.
	 */
	@SuppressLint("NewApi") protected void reflashRightTopPanel() {
		
		// Rows and columns come from stored settings through getRowCol; the grid scrolls when the
		// list is longer than one page.
		int [] rowCol = getRowCol();
		GridLayoutScroll gls = new GridLayoutScroll(rowCol[0], rowCol[1]);
		gls.setNeedScrollbars(true);
		gls.setFadeScrollbars(false);
		
		// getDetails returns the template list for the current category, so every button reflects
		// a template, not a selection copy.
		for (TaoCanDetail detail : getDetails()) {
			ImageButtonEx btn = 
					new ImageButtonEx(
						getContext(), 
						R.drawable.dian_cai_ft_unselect,
						R.drawable.dian_cai_ft_unselect);
			UsableCai uc = new UsableCai(detail);
			btn.setOnClickListener(uc);
			
			btn.setTextColor(Color.BLACK);
			btn.setTextSize(getComFontSize());
			if (isSelected(detail)) {
				btn.setImg(R.drawable.tbl_mgr_tbl_check, R.drawable.tbl_mgr_tbl_check);
			} else {
				btn.setImg(R.drawable.tbl_mgr_tbl_empty, R.drawable.tbl_mgr_tbl_empty);
			}

			
			// For sl 2, unit "份" and jg 10, the label reads name, a line break, then "2(份)"
			// followed by 10 in the default locale's currency format.
			String s = String.format("%s(%s)", detail.sl.toString(), detail.unit);
			btn.setText(String.format("%s\n%s %s", detail.name, s, cnf.format(detail.jg)));
			// Picked items get a quantity badge through wrapViewSelected, and others get a "点选"
			// overlay; both the button and the overlay use the same UsableCai, so tapping either
			// one adds the item.
			if (isSelected(detail)) {
				btn.setImg(R.drawable.tbl_mgr_tbl_check, R.drawable.tbl_mgr_tbl_check);
				gls.add(wrapViewSelected(detail, btn, uc));
			} else {
				btn.setImg(R.drawable.tbl_mgr_tbl_empty, R.drawable.tbl_mgr_tbl_empty);
				gls.add(wrapView(btn, uc, "点选"));
			}
		}
		// In single-view mode the item grid goes into the outer right container instead of the top
		// half, and the "已选配菜" caption is cleared.
		if (getBooleanInMem(GlobalParams.TaoCanShowSingleKey, false)) {
			gls.doLayout(rightViewContain);
			tv.setText("");
		} else {
			gls.doLayout(rightTopView);
			tv.setText("已选配菜:");
		}
	}
	
	private void reflashRightBottomPanel() {
		
		int [] rowCol = getRowCol();
		GridLayoutScroll gls = new GridLayoutScroll(rowCol[0], rowCol[1]);
		gls.setNeedScrollbars(true);
		gls.setFadeScrollbars(false);
		
		// Entries are merged by ID and unit with summed quantities; this call also recomputes
		// addPrice, which the price line below reads.
		LinkedHashMap<String, Object[]> distinctSubCais = getDistinctSubCais();
		
		BigDecimal totalPrice;
		for (Object [] objs : distinctSubCais.values()) {
			TaoCanDetail detail = (TaoCanDetail)objs[0];
			// The summed quantity across merged entries, which can differ from detail.sl.
			Integer sl = (Integer)objs[1];
			
			ImageButtonEx btn = 
					new ImageButtonEx(
						getContext(), 
						R.drawable.dian_cai_ft_unselect,
						R.drawable.dian_cai_ft_unselect);
			UsedCai usedCai = new UsedCai(detail);
			btn.setOnClickListener(usedCai);
			
			btn.setTextColor(Color.BLACK);
			btn.setTextSize(getComFontSize());
			btn.setImg(R.drawable.tbl_mgr_tbl_uncheck, R.drawable.tbl_mgr_tbl_uncheck);

			
			String s = String.format("%s(%s)", sl.toString(), detail.unit);
			btn.setText(String.format("%s\n%s %s", detail.name, s, cnf.format(detail.jg)));
			// Fixed items get no cancel overlay, but their button still uses UsedCai, so tapping
			// it lowers the quantity down to minsl.
			if (detail.model == ShowModel.GU_DING) {
				gls.add(btn);
			} else {
				final String CANCEL = "取消"; 
				// 自增长菜以及换菜不显示不许用的情况.
				gls.add(wrapView(btn, usedCai, CANCEL));
			}
		}
		gls.doLayout(rightBottomView);
		
		// Both amounts are rounded half-even to two places; with jiaGe 38 and addPrice 6 the line
		// shows 38, "+", 6, "=", 44 in currency format, and with addPrice 0 only 38 is shown.
		totalPrice = curTaoCan.jiaGe.setScale(2, BigDecimal.ROUND_HALF_EVEN);
		addPrice = addPrice.setScale(2, BigDecimal.ROUND_HALF_EVEN);
		
		final String AND_HOWTO_TODO = " + ";
		String s = NumberFormat.getCurrencyInstance().format(totalPrice);
		if (addPrice.compareTo(BigDecimal.ZERO) > 0) {
			s = String.format("%s" + AND_HOWTO_TODO + "%s = %s", 
					s, 
					NumberFormat.getCurrencyInstance().format(addPrice),
					NumberFormat.getCurrencyInstance().format(totalPrice.add(addPrice)));
		}
		tvTaoCanName.setText(String.format("%s\n%s", taoCaoName, s));
	}
	
	/**
	 * Stacks the item button and a small status button carrying str in one FrameLayout; the
	 * overlay sits at the start of a row that is padded by glue, and it fires the same listener o.
	 */
	private FrameLayout wrapView(ImageButtonEx btn, View.OnClickListener o, String str) {
		FrameLayout ret = new FrameLayout(getContext());
		{
			ret.addView(btn);
			{
				BtnWithStatus bws = new BtnWithStatus(o, str,
						R.drawable.bill_mgr_diancai_up, R.drawable.bill_mgr_diancai_down);
				bws.getTv().setTextColor(Color.BLACK);
				
				LinearLayout ll = new LinearLayout(getContext());
				AbsoluteLayoutEx al = new AbsoluteLayoutEx();
				al.add(bws, 70);
				al.addGlue(500);
				al.doLayout(ll);
				ret.addView(ll);
			}
		}
		return ret;
	}

	/**
	 * The badge quantity comes from the merged map key "ID_unit"; with no match, sl stays 0 and
	 * usedCai stays null, so the minus view and the radio-style toggle do nothing.
	 */
	private FrameLayout wrapViewSelected(TaoCanDetail detail, ImageButtonEx btn, View.OnClickListener o) {
		LinkedHashMap<String, Object[]> distinctSubCais = getDistinctSubCais();
		Object[] os = distinctSubCais.get(String.format("%s_%s", detail.ID, detail.unit));
		Integer sl = 0;
		UsedCai usedCai = null;
		if (os != null) {
			TaoCanDetail detail2 = (TaoCanDetail)os[0];
			sl = (Integer)os[1];
			usedCai = new UsedCai(detail2);
		}
		// For an item capped at one that is already picked, tapping the main button removes it,
		// which makes it behave like a radio button.
		if (detail.maxsl ==1 && detail.maxsl== sl) { // 模仿单选框.
			btn.setOnClickListener(usedCai);
		}
		
		TextView imgbtn = new TextViewEx(this.getContext());
		{	
			imgbtn.setGravity(Gravity.CENTER);
			imgbtn.setTextSize(FontSizeMgr.coverCompany-10);
			imgbtn.setTextColor(Color.BLACK);
			imgbtn.setBackgroundResource(R.drawable.checkbox_empty);
			imgbtn.setOnClickListener(usedCai);
			imgbtn.setText("减");
		}

		// Badge text is the summed quantity followed by the unit, for example "2份"; tapping it
		// fires o and adds one more.
		String s = String.valueOf(sl + detail.unit);
		
		FrameLayout ret = new FrameLayout(getContext());
		{
			ret.addView(btn);
			
			{
				BtnWithStatus bws = new BtnWithStatus(o, s, R.drawable.ok, R.drawable.ok);
				bws.getTv().setTextColor(Color.BLACK);
				
				if (detail.maxsl == 1) {
					imgbtn.setVisibility(View.INVISIBLE); //隐藏
				}

				LinearLayout ll = new LinearLayout(getContext());
				AbsoluteLayoutEx al = new AbsoluteLayoutEx();
				al.add(bws, 70);
				al.addGlue(500);
				// The "减" minus control is placed only in single-view mode, and it is hidden above
				// when maxsl is 1.
				if (getBooleanInMem(GlobalParams.TaoCanShowSingleKey, false)) 
				{
					al.add(imgbtn, 600);
				}
				al.doLayout(ll);
				ret.addView(ll);
			}
		}
		return ret;
	}
	
	/**
	 * Removes one unit of a picked item; entries are found through TaoCanDetail.equals, and the
	 * item's saved bill row, if it has one, is deleted as soon as its entry leaves subCais.
	 */
	class UsedCai extends OnClickListenerEx{
		TaoCanDetail detail;
		public UsedCai(TaoCanDetail td) {
			detail = td;
		}
		@Override
		public void onClickEx(View view) {
			if (detail.model == ShowModel.GU_DING) {
				
			}
			// A replace option is dropped whole, whatever its quantity; Vector.remove drops the
			// first entry equal to detail.
			if (detail.model == ShowModel.KE_TI_HUAN) {
				// 去掉点中的换菜,已经添加菜品的时候.
				getSubCais().remove(detail);
				if (detail.xfcpPID != null) {
					spring.delFoods(detail.xfcpPID);
				}
			}
			else {
				// 减少一个菜品
				TaoCanDetail detail2 = null;
				
				for (TaoCanDetail tcd : getSubCais()) {
					if (tcd.equals(detail)) {
						detail2 = tcd;
						break;
					}
				}
				if (detail2 == null) {
					return;
				}
				
				if (detail.model == ShowModel.GU_DING) {
					// A fixed item cannot go below minsl: with minsl 1 and sl 1, the check 0 < 1
					// shows the tip and leaves the quantity unchanged.
					if (detail2.sl-1 < detail2.minsl) {
						String info = 
								String.format("【%s】最少要选【%s】个菜品！谢谢", 
										detail2.name,
										String.valueOf(detail2.minsl));
						TipsDlg tipsDlg = new TipsDlg(getContext());
						tipsDlg.setTxtColor(Color.RED);
						tipsDlg.setAutoClose(false);
						tipsDlg.setTxtSize(FontSizeMgr.coverCompany-10);
						tipsDlg.setTips(info);
						tipsDlg.show();
						return;
					}					
				}

				detail2.sl --;
				// Reaching zero removes the entry, so a later add starts again from a fresh copy
				// with sl 0.
				if (detail2.sl == 0) {
					getSubCais().remove(detail2);
					if (detail2.xfcpPID != null) {
						spring.delFoods(detail2.xfcpPID);
					}
				}
			}
			reflashRightTopPanel();
			reflashRightBottomPanel();
		}
	}

	/**
	 * Adds one unit of the tapped template item, or one more entry for a replace option, within
	 * the item or group limits.
	 */
	class UsableCai extends OnClickListenerEx {
		TaoCanDetail detail;
		public UsableCai(TaoCanDetail td) {
			detail = td;
		}
		@Override
		public void onClickEx(View view) {
			if (detail.model == ShowModel.GU_DING) {
				
			}
			
			if (detail.model == ShowModel.KE_TI_HUAN) {
				Map<String, BigDecimal> sl = new HashMap<String, BigDecimal>();
				sl.put(detail.ID, BigDecimal.ONE);				
				if (!checkGuQing(sl)) {
					return;
				}

				TaoCan tc = curTaoCan;
				KeTiHuanCai ktc = tc.replaces.get(detail.idx);
				List<TaoCanDetail> details = new Vector<TaoCanDetail>();
				// Counts picked entries in the same group (same model and idx); the limit is
				// checked after each match, so with maxsl 2 the tip appears once a second match is
				// seen and nothing is added.
				for (int i = 0; i < getSubCais().size(); ++i) {
					TaoCanDetail tcd = getSubCais().get(i);
					if (tcd.model == detail.model &&
							tcd.idx == detail.idx) {
						details.add(tcd);
					}
					if (details.size() == ktc.maxsl) {
						String info = 
								String.format("【%s】\n" +
										"最多可选【%s】个菜品\n如需更换请去掉已选菜品！谢谢", 
										ktc.name,
										String.valueOf(ktc.maxsl));
						TipsDlg tipsDlg = new TipsDlg(getContext());
						tipsDlg.setTxtColor(Color.RED);
						tipsDlg.setAutoClose(false);
						tipsDlg.setTxtSize(FontSizeMgr.coverCompany-10);
						tipsDlg.setTips(info);
						tipsDlg.show();
						return;
					}
				}
				
				// A replace pick is a new copy carrying the template's sl, and several picks from
				// one group become separate entries.
				getSubCais().add(0, detail.copy());
			}
			else {
				TaoCanDetail detail2 = null;
				// 加一个菜品
				for (TaoCanDetail tcd : getSubCais()) {
					if (tcd.equals(detail)) {
						detail2 = tcd;
						break;
					}
				}
				if (detail2 != null) {
					// With maxsl 3 and sl already 3, 3 + 1 > 3 shows the tip and leaves the entry
					// unchanged.
					if (detail2.sl+1 > detail2.maxsl) {
						String info = 
								String.format("【%s】最多可选【%s】个菜品！谢谢", 
											detail2.name,
											String.valueOf(detail2.maxsl));
						TipsDlg tipsDlg = new TipsDlg(getContext());
						tipsDlg.setTxtColor(Color.RED);
						tipsDlg.setAutoClose(false);
						tipsDlg.setTxtSize(FontSizeMgr.coverCompany-10);
						tipsDlg.setTips(info);
						tipsDlg.show();
						return;
					}
				}
				else {
					// A first pick starts as a copy at 0 so the shared increment below brings it
					// to 1.
					detail2 = detail.copy();
					detail2.sl = 0;
					getSubCais().add(0, detail2);
				}

				Integer sl = detail2.sl;
				detail2.sl ++;
			}
			// 调整已选择+可选择的菜品.
			// 调整已经点菜的区域,以及金额区域.
			reflashRightTopPanel();
			reflashRightBottomPanel();
		}
	}
	
	/**
	 * Each category listener only sets showModel (and replaceIdx for a group) and rebuilds from
	 * the left panel down.
	 */
	private class KeZengCai extends OnClickListenerEx {
		@Override
		public void onClickEx(View view) {
			showModel = ShowModel.KE_ZENG_JIA;
			reflashLeftPanel();
		}
	}
	
	private class TiHuanCai extends OnClickListenerEx {
		KeTiHuanCai keTiHuanCai;
		int idx;
		
		public TiHuanCai(KeTiHuanCai keTiHuanCai, int idx) {
			this.keTiHuanCai = keTiHuanCai;
			this.idx = idx;
		}
		
		@Override
		public void onClickEx(View view) {
			showModel = ShowModel.KE_TI_HUAN;
			replaceIdx = idx;
			reflashLeftPanel();
		}
	}
	
	private class GuDingCai extends OnClickListenerEx {
		@Override
		public void onClickEx(View view) {
			showModel = ShowModel.GU_DING;
			reflashLeftPanel();
		}
	}
	
	/**
	 * Uses CURRENT_TIMESTAMP as the order time.
	 */
	public Integer addFood(
							String taoCanID,
							Integer mainFoodPid, 
							TaoCanDetail detail) {
		return addFood(taoCanID, mainFoodPid, detail, null);
	}
	
	/**
	 * Inserts one XiaoFeiCaiPing row whose ID and name come from the CaiPing row matching
	 * taoCanID, then refreshes it through upgXiaoFeiCaiPing and returns the new PID even when no
	 * CaiPing row matched.
	 */
	public Integer addFood(
			String taoCanID, 
			Integer mainFoodPid, 
			TaoCanDetail detail, 
			String dianCaiSJ) { 
		// The bill PID is fetched once and cached for later inserts.
		if (billPid == null) {
			billPid = getBillPid();
		}
		final String XIAO_FEI_CAI_PING = "XiaoFeiCaiPing"; 
		// The new PID is the current table maximum plus one.
		Integer caiPingPID = getMaxPid(XIAO_FEI_CAI_PING) + 1;
		String sql = "";
		sql += "INSERT INTO " + XIAO_FEI_CAI_PING + "(PID\n";
		sql += "       ,XiaoFeiD\n"; 
		sql += "       ,XiaFeiCaiPingID\n"; 
		sql += "       ,XiaFeiCaiPingName\n";
		sql += "       ,Renamed\n";
		sql += "       ,JiaGe\n";
		sql += "       ,ShouGongGaiJia\n";
		sql += "       ,DanWei\n";
		sql += "       ,DianCaiShiJian\n";
		sql += "       ,MainCai\n";
		sql += "       ,DianCaiShuLiang)\n";
		sql += String.format("SELECT %d\n", caiPingPID);
		sql += String.format("       ,%d\n", billPid);
		sql += "       ,CaiPingID\n"; 
		sql += "       ,CaiPingName\n";
		sql += "       ,0\n";
		// A sub row takes price, unit and quantity from detail, is flagged with ShouGongGaiJia 1
		// and links to the main row; a main row takes CaiPing's price and default unit, has no
		// MainCai, quantity 1, and never reads detail, which is why Commit can pass null.
		if (mainFoodPid != null) {
			sql += String.format("       ,%s\n", detail.jg.toString());
			sql += "       ,1\n";
			sql += String.format("       ,'%s'\n", escapeSql(detail.unit)); 
			// A given time is written as a quoted literal, so new sub rows can share the order
			// time of earlier ones.
			if (dianCaiSJ == null) {
				sql += "       ,CURRENT_TIMESTAMP\n";				
			}
			else {
				sql += String.format("       ,'%s'\n", escapeSql(dianCaiSJ));
			}
			sql += String.format("       ,%d\n", mainFoodPid);
			sql += String.format("       ,%d\n", detail.sl);
		}
		else {
			sql += "       ,JiaGe\n";
			sql += "       ,0\n";
			sql += "       ,MoRenDanWei\n";
			if (dianCaiSJ ==null) {
				sql += "       ,CURRENT_TIMESTAMP\n";				
			}
			else {
				sql += String.format("       ,'%s'\n", escapeSql(dianCaiSJ));
			}
			sql += "       ,NULL\n";
			sql += "       ,1\n";
		}
		sql += "FROM CaiPing\n";
		sql += String.format("WHERE CaiPingID  = '%s'\n", escapeSql(taoCanID));
		executeUpdateSql(sql);
		
		upgXiaoFeiCaiPing(caiPingPID, false);
		return caiPingPID;
	}
	
	/**
	 * Inserts a single plain item with CaiPing's price and default unit, quantity 1, the current
	 * time and no MainCai, using spring's helpers; it does not call upgXiaoFeiCaiPing.
	 */
	public Integer crtXfcp(String caiPingId) {
		Integer billPid = getBillPid();
		int caiPingPID = spring.getMaxPid("XiaoFeiCaiPing") + 1;
		String sql = "";
		sql += "INSERT INTO XiaoFeiCaiPing(PID\n";
		sql += "       ,XiaoFeiD\n";
		sql += "       ,XiaFeiCaiPingID\n";
		sql += "       ,XiaFeiCaiPingName\n";
		sql += "       ,JiaGe\n";
		sql += "       ,Renamed\n";
		sql += "       ,ShouGongGaiJia\n";
		sql += "       ,DanWei\n";
		sql += "       ,DianCaiShiJian\n";
		sql += "       ,DianCaiShuLiang)\n";
		sql += String.format("SELECT %d\n", caiPingPID);
		sql += String.format("       ,%d\n", billPid);
		sql += "       ,CaiPingID\n";
		sql += "       ,CaiPingName\n";
		sql += "       ,JiaGe\n";
		sql += "       ,0\n";
		sql += "       ,0\n";
		sql += "       ,MoRenDanWei\n";
		sql += "       ,CURRENT_TIMESTAMP\n";
		sql += "       ,1\n";
		sql += "FROM CaiPing\n";
		sql += String.format("WHERE CaiPingID  = '%s'\n", escapeSql(caiPingId));
		spring.executeUpdateSql(sql);
		return caiPingPID;
	}
	
	private LinearLayout rightViewContain;
	
	private View crtRightView() {
		rightViewContain = new LinearLayout(getContext());
		return rightViewContain;
	}

	/**
	 * Builds the right area as a 1-by-2 grid, with the selectable panel and a vertical line on its
	 * east side in one cell and the selected panel in the other, matching the two-caption grid in
	 * crtTipsView; onStart runs this before any panel is drawn into these views.
	 */
	private void layoutTopButtom2RightView() {
		rightView = new LinearLayout(getContext());
		rightTopView = new LinearLayout(getContext());
		rightBottomView = new LinearLayout(getContext());
		//分隔线
		LinearLayout ll = new LinearLayout(getContext());
		ll.setBackgroundResource(R.drawable.bill_mgr_line_v);
		{
			BorderLayout cbl = new BorderLayout();
			cbl.add(rightTopView, BorderLayout.POSTION.CENTER);
			cbl.add(ll, BorderLayout.POSTION.EAST);
			LinearLayout ll_g = new LinearLayout(getContext());
			cbl.doLayout(ll_g);
			
			GridLayoutEx gl = new GridLayoutEx(1, 2);
			gl.add(ll_g);
			gl.add(rightBottomView);
			gl.doLayout(rightView);
		}
		{
			BorderLayout br2 = new BorderLayout();
			br2.add(rightView, BorderLayout.POSTION.CENTER);
			br2.doLayout(rightViewContain);
		}
	}
	
	/**
	 * Caption text is white and 5 smaller than the common font size.
	 */
	private TextViewEx crtTipTextView(String str) {
		TextViewEx tv = new TextViewEx(this.getContext());
		tv.setGravity(20);
		tv.setTextSize(getComFontSize()-5);
		tv.setTextColor(Color.WHITE);
		tv.setText(str);
		return tv;
	}
	
	/**
	 * The right caption is kept in tv, and the left caption and the category caption are not.
	 */
	protected View crtTipsView() {
		tv = crtTipTextView("已选配菜:");
		GridLayoutEx gl_xz = new GridLayoutEx(1, 2);
		gl_xz.add(crtTipTextView("可选配菜:"));
		gl_xz.add(tv);
		
		LinearLayout ll = new LinearLayout(getContext());
		gl_xz.doLayout(ll);

		AbsoluteLayoutEx bl_h = new AbsoluteLayoutEx();
		bl_h.add(crtTipTextView(" 可选类别:"), 100);
		bl_h.addGlue(105);
		bl_h.add(ll, 405); 
		
		LinearLayout ll_h = new LinearLayout(getContext());
		bl_h.doLayout(ll_h);
		return ll_h;
	}
	
	/**
	 * tvTaoCanName later receives the meal name and price line from reflashRightBottomPanel.
	 */
	protected View crtTitleView() {
		tvTaoCanName = new TextViewEx(getContext());
		tvTaoCanName.setGravity(Gravity.CENTER);
		tvTaoCanName.setTextSize(getComFontSize());
		tvTaoCanName.setTextColor(Color.WHITE);
		return tvTaoCanName;
	}

	private View crtLeftView() {
		leftView = new LinearLayout(getContext());
		return leftView;
	}

	/**
	 * OK runs Commit and back runs Back, with glue between the two buttons.
	 */
	protected View crtBtnView() {
		BtnWithStatus ok = new BtnWithStatus(
						new Commit(), "确定", R.drawable.bill_mgr_diancai_up, R.drawable.bill_mgr_diancai_down);
		BtnWithStatus cancel = new BtnWithStatus(
				new Back(), "返回", 
						R.drawable.tbl_mgr_back_up, R.drawable.tbl_mgr_back_down);
		BoxLayout bl = new BoxLayout();
		bl.add(ok, 1);
		bl.addGlue(3);
		bl.add(cancel, 1);

		LinearLayout ll = new LinearLayout(getContext());
		bl.doLayout(ll);
		return ll;
	}

	protected View crtCenterView() {
		AbsoluteLayoutEx al = new AbsoluteLayoutEx();
			
		//左侧
		al.add(crtLeftView(), 100);

		//分隔线
		al.addGlue(105);
		
		//右侧
		al.add(crtRightView(), 405);

		LinearLayout ll = new LinearLayout(getContext());
		al.doLayout(ll);
		return ll;
	}

	/**
	 * Stacks title, captions, the center columns and the buttons vertically; tv and tvTaoCanName
	 * are created here and written by the refresh methods, so this must run before the meal is
	 * drawn.
	 */
	@Override
	public View crtContentView() {
		AbsoluteLayoutEx al = new AbsoluteLayoutEx();
		al.setOrientation(1);

		int YTop = 122;
		int YTips = 165;
		//上
		al.add(crtTitleView(), YTop);

		al.add(crtTipsView(),  YTips);

		int YCtr = 720;
		//中
		al.add(crtCenterView(), YCtr);

		al.addGlue(YCtr+3);
		//下
		al.add(crtBtnView(), YCtr+80);
		
		LinearLayout ll = new LinearLayout(getContext());
		al.doLayout(ll);
		ll.setBackgroundResource(R.drawable.func_dlg_bg);
		return ll;
	}
	
	class Back extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			// Back closes with CANCEL and writes nothing to the bill.
			endDialog(DialogResult.CANCEL);
		}
	}
	
	class Commit extends OnClickListenerEx {
		
		/**
		 * Every replace group must have at least ktc.sl picked entries; this counts entries, not
		 * quantities, and fixed or add-on entries have idx -1 so they never count toward a group.
		 */
		private Boolean dataIsCorrect() {
			Map<String, BigDecimal> slByFoodId = new HashMap<String, BigDecimal>();
			
			for (int i = 0 ; i < curTaoCan.replaces.size(); ++i) {
				KeTiHuanCai ktc = curTaoCan.replaces.get(i);
				int selSlCount = 0;
				for (TaoCanDetail detail : getSubCais()) {
					if (detail.idx == i) {
						selSlCount ++;
					}
					BigDecimal sl = BigDecimal.valueOf(detail.sl);
					if (slByFoodId.containsKey(detail.ID)) {
						sl = slByFoodId.get(detail.ID).add(sl);
					}
					slByFoodId.put(detail.ID, sl);
				}
				if (selSlCount < ktc.sl) { 
					// 可选和低于要求的选择数目
					String info;

					String ktcSL = String.valueOf(ktc.sl);
					{
						// With sl 1 and maxsl 2 the message reads "1 到 2"; when the two are equal
						// only the single number is shown.
						if (ktc.maxsl == ktc.sl) {
							
						}
						else {
							ktcSL = String.format("%d 到 %d", ktc.sl, ktc.maxsl);	
						}
					}

					info = String.format("【%s】\n" +
									"可选【%s】个菜品\n" +
									"您当前只选了【%s】项，请继续！", 
									ktc.name, 
									ktcSL, 
									String.valueOf(selSlCount));
					TipsDlg tipsDlg = new TipsDlg(getContext());
					tipsDlg.setTxtColor(Color.RED);
					tipsDlg.setAutoClose(false);
					tipsDlg.setTxtSize(FontSizeMgr.coverCompany-10);
					tipsDlg.setTips(info);
					tipsDlg.show();
					return false;
				}
			}
			return true;
		}

		@Override
		public void onClickEx(View v) {
			// 记录主菜品.
			if (dataIsCorrect() && !checkGuQing()) {
				
				// The main row is created only once, and its PID links every sub row inserted
				// below.
				if (mainFoodPid == null) {
					Integer fPid = addFood(getTaoCanId(), null, null);
					setMainFoodPid(fPid);
				}
				String [] subCaiIds = new String[getSubCais().size()];
				for (int i = 0; i < getSubCais().size(); ++i) {
					TaoCanDetail detail = getSubCais().get(i);
					// Only entries without a row are inserted, so committing again after an edit
					// does not duplicate rows; rows that exist take the quantity as it stands now.
					// New rows take the latest saved DianCaiShiJian.
					if (detail.xfcpPID == null) {
						Integer fPid = addFood(
										detail.ID, 
										mainFoodPid, 
										detail,
										xfcpSubCaiLastDianCaiShiJian);
						detail.xfcpPID= fPid;
					}
					else {
						spring.executeUpdateSql("UPDATE XiaoFeiCaiPing SET DianCaiShuLiang = ? WHERE PID = ?", detail.sl, detail.xfcpPID);
						upgXiaoFeiCaiPing(detail.xfcpPID, false);
					}
					subCaiIds[i] = detail.ID;
				}
				
				// Column 4 of each returned row is the CaiPingID of the item that the cooking
				// method applies to.
				List<CursorEx> subCaiBenleiZuofa = getBenLeiZuoFa(subCaiIds);
				if (subCaiBenleiZuofa!=null && !subCaiBenleiZuofa.isEmpty()) {
					for (CursorEx ce : subCaiBenleiZuofa) {
						String hashZuoFaId = ce.getString(4); 
						for (TaoCanDetail tcd : getSubCais()) {
							// Both IDs are trimmed so values that differ only by surrounding
							// spaces still match.
							final String hashZuoFaIdTrim = hashZuoFaId.trim();
							final String tcdIDTrim = tcd.ID.trim();
							if (hashZuoFaIdTrim.equals(tcdIDTrim)) {
								tcd.isHashZuoFa = true;
								break;
							}
						}
					}
	
					// This dialog stays open here; TaoCanSubCaiZuoFaSelDlg receives this instance,
					// and the title text is set after show.
					TaoCanSubCaiZuoFaSelDlg dlg = new TaoCanSubCaiZuoFaSelDlg(getContext());
					dlg.setTaoCanDlg(TaoCanDlg.this);
					dlg.show();
					dlg.setTipsTitle(tvTaoCanName.getText().toString());
				}
				else {
					endDialog(DialogResult.OK);
				}
			}
		}
	}
	
	public static class DialogResult {
		public static final int CANCEL = 0;
		public static final int OK = 1;
	}
	
	/**
	 * One sub-item, used both as a template inside TaoCan and as a selection copy in subCais; idx
	 * is the replace group position or -1, and xfcpPID is the saved bill row's PID or null.
	 */
	public static class TaoCanDetail {
		public String taoCanID;
		public String subID;
		public String ID;
		public String name;
		public Integer sl;
		public Integer minsl = 0;
		public Integer maxsl;
		public BigDecimal jg;
		public String unit;

		public ShowModel model;
		public int idx = -1;
		
		public Integer xfcpPID;
		
		public boolean isHashZuoFa = false;
		
		/**
		 * xfcpPID and isHashZuoFa are not copied, so a copy always starts unsaved and unmarked,
		 * and it shares the template's String objects.
		 */
		public TaoCanDetail copy() {
			TaoCanDetail ret = new TaoCanDetail();
			ret.taoCanID = taoCanID;
			ret.subID = subID;
			ret.ID = ID;
			ret.name = name;
			ret.sl = sl;
			ret.minsl = minsl;
			ret.maxsl = maxsl;
			ret.jg = jg;
			ret.unit = unit;
			ret.model = model;
			ret.idx = idx;
			return ret;
		}
		
		/**
		 * Matches on model, ID and subID with ==, so two entries are equal only when they share
		 * the same String objects, as copies of the same template do.
		 */
		@Override
		public boolean equals(Object object) {
			boolean ret = false;
			if (object instanceof TaoCanDetail) {
				TaoCanDetail o2 = (TaoCanDetail)object;
				if (o2.model == model &&
							o2.ID == ID &&
							o2.subID == subID) {
					ret = true; 
				}
			}
			return ret;
		}
	}
	
	/**
	 * A replaceable group: at least sl and at most maxsl picks from the options in cais.
	 */
	public static class KeTiHuanCai {
		public String name;
		public int sl;
		public int maxsl;
		public List<TaoCanDetail> cais = new Vector<TaoCanDetail>();
	}
	
	public static class TaoCan {
		public String ID;
		public String name;
		public BigDecimal jiaGe;
		public Integer moRenShuLiang;
		public List<TaoCanDetail> defaults = new Vector<TaoCanDetail>();
		public List<KeTiHuanCai> replaces = new Vector<KeTiHuanCai>();
		public List<TaoCanDetail> adds = new Vector<TaoCanDetail>();
	}
	
	/**
	 * Turns the raw link rows into TaoCan objects and skips any main ID that is also someone's
	 * sub-item, so a nested meal is reachable only as a group inside its parent; for meal A with B
	 * at amount 2 and C at amount 0, B becomes fixed with quantity 2 and C becomes an add-on with
	 * quantity 1.
	 */
	private List<TaoCan> getAllTanCan() {
		Object [] os = getTanCanInfo();
		Map<String, List<Object []>> taoCanInfo = (Map<String, List<Object []>>)os[0];
		Set<String> otherSubCais = (Set<String>)os[1];
		Map<String, Integer []> slInfo = (Map<String, Integer []>)os[2];
		List<TaoCan> ret = new Vector<TaoCan>();
		for (String mainId : taoCanInfo.keySet()) {
			if (otherSubCais.contains(mainId)) {
				continue;
			}
			List<Object []> taoCanDetail = taoCanInfo.get(mainId);
			if (taoCanDetail == null || taoCanDetail.isEmpty()) {
				continue;
			}
			
			TaoCan retL = null;
			
			for (Object [] os2 : taoCanDetail) {
				String mcName = (String)os2[1];
				BigDecimal jiaGe = (BigDecimal)os2[2];

				String scId = (String)os2[3];
				String scName = (String)os2[4];
				Integer scSl = (Integer)os2[5];
				Integer maxscSl = (Integer)os2[6];

				String scdw = (String)os2[7];
				BigDecimal scjg = (BigDecimal)os2[8];

				Integer minscSl = (Integer)os2[9];

				if (retL == null) {
					retL = new TaoCan();
					retL.ID = mainId;
					retL.name = mcName;
					retL.moRenShuLiang = 0;
					retL.jiaGe = jiaGe;
				}
				
				TaoCanDetail tcd = new TaoCanDetail();
				tcd.taoCanID = mainId;
				tcd.subID = "";
				tcd.ID= scId;
				tcd.name=scName;
				tcd.sl = scSl;
				tcd.minsl = minscSl;
				tcd.maxsl = maxscSl;
				tcd.jg = scjg;
				tcd.unit = scdw;
								
				// A sub-item that has its own links becomes a group whose options are its rows;
				// for example, A linking meal D with Amount 1 and MaxAmount 2 yields a group with
				// sl 1 and maxsl 2.
				if (taoCanInfo.containsKey(scId)) {
					// 子菜本身也是套餐, 作为可替换菜组
					KeTiHuanCai ktc = new KeTiHuanCai();
					
					Integer slInfo2 [] = slInfo.get(String.format("%s_%s", mainId, scId));
					
					ktc.sl = slInfo2[0];
					ktc.maxsl= slInfo2[1];

					retL.replaces.add(ktc);
					List<Object[]> taoCanDetail2 = taoCanInfo.get(scId);
					for (int j = 0; j < taoCanDetail2.size(); ++j) {
						Object [] os3 = taoCanDetail2.get(j);
						
						String mcName2 = (String)os3[1];
						BigDecimal jiaGe2 = (BigDecimal)os3[2];
		
						String scId2 = (String)os3[3];
						String scName2 = (String)os3[4];
						Integer scSl2 = (Integer)os3[5];
						Integer maxscSl2 = (Integer)os3[6];

						String scdw2 = (String)os3[7];
						BigDecimal scjg2 = (BigDecimal)os3[8];

						Integer minscSl2 = (Integer)os3[9];
						
						// The group name is the nested meal's name, repeated on each of its rows.
						ktc.name = mcName2;
						
						TaoCanDetail tcd2 = new TaoCanDetail();
						tcd2.taoCanID = mainId;
						tcd2.subID = "";
						tcd2.ID= scId2;
						tcd2.name=scName2;
						tcd2.sl = scSl2;
						tcd2.minsl = minscSl2;
						tcd2.maxsl = maxscSl2;
						tcd2.jg = scjg2;
						tcd2.unit = scdw2;
						tcd2.model = ShowModel.KE_TI_HUAN;
						// idx equals this group's position in replaces, which is what replaceIdx
						// and the group buttons use.
						tcd2.idx = retL.replaces.size()-1;
						ktc.cais.add(tcd2);
					}
				} else {
					// An amount of 0 marks an add-on, which starts at quantity 1 when picked.
					if (scSl==0) {
						tcd.sl = 1;
						retL.adds.add(tcd);
						tcd.model = ShowModel.KE_ZENG_JIA; //可增加

					} else {
						retL.defaults.add(tcd);
						tcd.model = ShowModel.GU_DING; //必选不可少,只能修改份量
					}
				}
			}
			ret.add(retL);
		}
		return ret;
	}	

	/**
	 * Order time of the latest saved sub row, or null when none exists; Commit passes it to
	 * addFood so new sub rows share it, and null falls back to CURRENT_TIMESTAMP.
	 */
	private String xfcpSubCaiLastDianCaiShiJian = null;
	
	/**
	 * Returns null for an ID that is not a top-level meal, including a meal that only appears
	 * nested.
	 */
	private TaoCan getTaoCan(String taoCanId) {
		if (idToTaoCanInfo == null) {
			idToTaoCanInfo = new HashMap<String, TaoCan>();
			List<TaoCan> ret = getAllTanCan();
			for (TaoCan taoCan : ret) {
				idToTaoCanInfo.put(taoCan.ID, taoCan); 
			}
		}			
		return idToTaoCanInfo.get(taoCanId);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		layoutTopButtom2RightView();
		
		// doInBackground does the queries off the UI thread, and onPostExecute builds the model
		// and draws on the UI thread.
		new AsyncTask<String, String, String>() {
			CursorEx taoCanRow;
				
			// Saved sub rows keyed by CaiPingID; rows come in time order, so for a repeated ID the
			// latest row wins.
			Map<String, CursorEx> curXiaoFeiSubCaiInfo = null;			
	
			// Columns are CaiPing PID, CaiPingID, row PID, quantity, unit and order time; the
			// result is empty while no main row exists.
			private List<CursorEx> getXiaoFeiSubCaiInfo(Integer mainCaiPID) {
				List<CursorEx> taoCanRows;
				if (mainCaiPID == null ) {
					taoCanRows = new ArrayList<CursorEx>();
				}
				else {
					String sql = "";
					
					sql += "SELECT cp.PID\n";
					sql += "     , cp.CaiPingID\n";
					sql += "     , xfcp.PID\n";
					sql += "     , xfcp.DianCaiShuLiang\n";
					sql += "     , xfcp.DanWei\n";
					sql += "     , xfcp.DianCaiShiJian\n";
					sql += "FROM XiaoFeiCaiPing xfcp\n";
					sql += "INNER JOIN CaiPing cp ON cp.CaiPingID = xfcp.XiaFeiCaiPingID\n";
					sql += String.format("WHERE xfcp.MainCai = %d\n", mainCaiPID);
					sql += "ORDER BY xfcp.DianCaiShiJian\n";
					taoCanRows = spring.executeSqlRetList(sql);
				}
				
				return taoCanRows;
			}
			
			// Fixed items are always seeded; replace options and add-ons are seeded only when
			// saved rows exist, that is, when an existing meal is being edited.
			private void addSubCai() {
				for (TaoCanDetail defaultCai : curTaoCan.defaults) {
					initSubCai(defaultCai);
				}
				
				if (!curXiaoFeiSubCaiInfo.isEmpty()) {
					// 目前只有修改菜品时会执行到这里.
					for (KeTiHuanCai replaceCai : curTaoCan.replaces) {
						for (TaoCanDetail defaultCai : replaceCai.cais) {
							initSubCai(defaultCai);
						}
					}
					
					for (TaoCanDetail addCai : curTaoCan.adds) {			
						initSubCai(addCai);
					}
				}
			}
	
			// A saved row supplies the entry's row PID and quantity, and an entry is kept when it
			// is fixed or has a saved row, so a new order starts with fixed items at their
			// template quantities.
			private void initSubCai(TaoCanDetail detail1) {
				TaoCanDetail detail = detail1.copy();
				CursorEx c = curXiaoFeiSubCaiInfo.get(detail.ID);
				if (c != null) {
					detail.xfcpPID = c.getInt(2);
					detail.sl = c.getInt(3);
				}
				
				if (detail.model == ShowModel.GU_DING || c != null) {	
					subCais.add(detail);
				}
			}
	
			@Override
			protected String doInBackground(String... params) {
				// Reset on every start so a value from an earlier run does not carry over.
				xfcpSubCaiLastDianCaiShiJian = null;
				String sql = "";
				{
					sql += "SELECT CaiPingID\n";
					sql += "       ,CaiPingName\n";
					sql += "       ,PID\n";
					sql += "FROM CaiPing\n";
					if (taoCanPid != null) {
						sql += String.format("WHERE PID = %d\n", taoCanPid);
					} else {
						sql += String.format("WHERE CaiPingID = '%s'\n", escapeSql(taoCanId));
					}
				}
				// On a failed query taoCanRow stays null, and onPostExecute then returns without
				// drawing anything.
				try {
					taoCanRow = executeSqlRetObj(sql);
				}
				catch(Exception e) {
					LogUtils.e(e.getMessage());
				}
				
				billPid = getBillPid();

				List<CursorEx> xfcpSubCaiInfo = 
						getXiaoFeiSubCaiInfo(getMainFoodPid());
				curXiaoFeiSubCaiInfo = new HashMap<String, CursorEx>();
				for (CursorEx c : xfcpSubCaiInfo) {
					// Overwritten on each row, so it ends as the order time of the last row in
					// time order.
					xfcpSubCaiLastDianCaiShiJian = c.getString(5); 
					curXiaoFeiSubCaiInfo.put(c.getString(1), c);
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				if (taoCanRow == null) {
					return;
				}
				// Takes the ID, name and PID from the row found, whichever of ID or PID was used
				// to find it.
				taoCanId = taoCanRow.getString(0);
				taoCaoName = taoCanRow.getString(1);
				taoCanPid = taoCanRow.getInt(2);
				curTaoCan = getTaoCan(taoCanId);
				
				addSubCai();
				
				reflash();
			}
		}.execute("");
	}
	
	/**
	 * Lists cooking methods that apply to any given item: set on the item itself, on its small
	 * category unless the item opts out, or on its big category unless the item or its small
	 * category opts out; returns null when no IDs are given.
	 */
	public List<CursorEx> getBenLeiZuoFa(String...foodIds) {
		List<CursorEx> ret = null;
						
		if (foodIds != null && foodIds.length != 0) {
			String foodIdsValue;
			if (foodIds.length == 1) {
				foodIdsValue = escapeSql(foodIds[0]);
			}
			else {
				// For ["A", "B"], Arrays.toString gives "[A, B]"; stripping the brackets and
				// escaping gives "A, B", and swapping each separator gives "A', 'B", so the query
				// reads IN('A', 'B').
				String str = Arrays.toString(foodIds);
				str = str.substring(1, str.length()-1);
				str = escapeSql(str);
				str = str.replace(", ", "', '");
				foodIdsValue = str;
			}
			
			String sql = "";
	      
			sql += "SELECT zf.PID\n";
			sql += "       ,zf.CaiPingZuoFaName\n";
			sql += "       ,zf.JiaGe\n";
			sql += "       ,CASE WHEN zf.CaiP IS NOT NULL THEN t.cpNoShowZuoFa\n";
			sql += "             WHEN zf.CaiLei IS NOT NULL THEN t.xlNoShowZuoFa\n";
			sql += "             ELSE t.dlNoShowZuoFa END NoShowZuoFa\n";
			sql += "       ,t.cpID\n";
			sql += "FROM CaiPingZuofa zf\n";
			sql += "INNER JOIN (SELECT cp.PID cpPid\n";
			sql += "                  ,xl.PID xlPid\n";
			sql += "                  ,dl.PID dlPid\n";
			sql += "                  ,cp.CaiPingID cpID\n";
			sql += "                  ,IFNULL(cp.BuJiChengXLZF,0) cpBuJiChengXLZF\n";
			sql += "                  ,IFNULL(cp.BuJiChengDLZF,0) cpBuJiChengDLZF\n";
			sql += "                  ,IFNULL(xl.BuJiChengDLZF,0) xlBuJiChengDLZF\n";
			sql += "                  ,IFNULL(cp.NoShowZuoFa,0) cpNoShowZuoFa\n";
			sql += "                  ,IFNULL(xl.NoShowZuoFa,0) xlNoShowZuoFa\n";
			sql += "                  ,IFNULL(dl.NoShowZuoFa,0) dlNoShowZuoFa\n";
			sql += "           FROM CaiPing cp \n";
			sql += "           INNER JOIN CaiPingXiaoLei xl ON cp.XiaoLei = xl.PID\n";
			sql += "           INNER JOIN CaiPingDaiLei dl ON xl.DaiLei = dl.PID\n";
			sql += String.format("           WHERE cp.CaiPingID IN('%s')) t ON (t.cpPid = zf.CaiP \n", foodIdsValue);
			sql += "                                       OR (t.xlPID = zf.CaiLei AND t.cpBuJiChengXLZF = 0)\n";
			sql += "                                       OR (t.dlPid = zf.CaiDaLei AND t.cpBuJiChengDLZF = 0 \n";
			sql += "                                                                  AND t.xlBuJiChengDLZF = 0))\n";
			// Rows are sorted by item-level, then small-category, then big-category columns in
			// descending order.
			sql += "ORDER BY zf.CaiP DESC\n";
			sql += "         ,zf.CaiLei DESC\n";
			sql += "         ,zf.CaiDaLei DESC\n";
			
			ret = executeSqlRetList(sql);
		}
		
		return ret;
	}

	/**
	 * Runs the same lookup for one item and returns true when no cooking method applies to it.
	 */
	public Boolean notZuoFa(String caiPingId) {
		String sql = "";
		sql += "SELECT zf.PID\n";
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
		sql += "           FROM CaiPing cp \n";
		sql += "           INNER JOIN CaiPingXiaoLei xl ON cp.XiaoLei = xl.PID\n";
		sql += "           INNER JOIN CaiPingDaiLei dl ON xl.DaiLei = dl.PID\n";
		sql += String.format("           WHERE cp.CaiPingID = '%s') t ON (t.cpPid = zf.CaiP \n", escapeSql(caiPingId));
		sql += "                                       OR (t.xlPID = zf.CaiLei AND t.cpBuJiChengXLZF = 0)\n";
		sql += "                                       OR (t.dlPid = zf.CaiDaLei AND t.cpBuJiChengDLZF = 0 \n";
		sql += "                                                                  AND t.xlBuJiChengDLZF = 0))\n";
		sql += "ORDER BY zf.CaiP DESC\n";
		sql += "         ,zf.CaiLei DESC\n";
		sql += "         ,zf.CaiDaLei DESC\n";
		return spring.executeSqlRetList(sql).isEmpty();
	}

	/**
	 * 是套餐主菜, 且本身不是其他套餐的子菜.
	 */
	public Boolean isTaoCan(String caiPingId) {
		String sql = "";
		sql += "SELECT COUNT(1)\n";
		sql += "FROM MN_CaiAndSubCai mn\n";
		sql += "INNER JOIN CaiPing cp ON cp.PID = mn.MainCai\n";
		sql += String.format("WHERE cp.CaiPingID = '%s'\n", escapeSql(caiPingId));
		Boolean ret;
		if (executeSqlRetObj(sql).getInt(0).intValue() == 0) {
			ret = false;
		} else {
			sql = "";
			sql += "SELECT COUNT(1)\n";
			sql += "FROM MN_CaiAndSubCai mn\n";
			sql += "INNER JOIN CaiPing cp ON cp.PID = mn.SubCai\n";
			sql += String.format("WHERE cp.CaiPingID = '%s'\n", escapeSql(caiPingId));
			ret = executeSqlRetObj(sql).getInt(0).intValue() > 0 ? false : true;
		}
		return ret;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each quote, so it's becomes it''s; a null value passes through, and
		// String.format then writes the text null inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * mHandler throws when it handles the message, which ends the nested loop in showDialog;
	 * showDialog must have run first so that mHandler exists.
	 */
	public void endDialog(int dialogResult) {
		dismiss();
		setDialogResult(dialogResult);
		Message msg = mHandler.obtainMessage();
		mHandler.sendMessage(msg);
	}
		
	Handler mHandler;
	
	public void setDialogResult(int dialogResult) {
		this.dialogResult = dialogResult;
	}

	int dialogResult;

	/**
	 * Blocks the calling thread in Looper.loop until a RuntimeException escapes it, normally the
	 * one raised by mHandler after endDialog, and then returns the stored result.
	 */
	public int showDialog() {
		mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						throw new RuntimeException();
					}
        };

		super.show();

        // 在消息循环中等待, 直到endDialog抛出异常退出
        try {
            Looper.getMainLooper();
            Looper.loop();
        }
        catch(RuntimeException e2) {

        }
        return dialogResult;
	}

	public int getDialogResult() {
		return dialogResult;
	}

	public String getTaoCanId() {
		return taoCanId;
	}

	public void setTaoCanId(String taoCanId) {
		this.taoCanId = taoCanId;
	}

	public FoodDlg getFoodDlg() {
		return foodDlg;
	}

	public void setFoodDlg(FoodDlg foodDlg) {
		this.foodDlg = foodDlg;
	}

	private Integer billPid;

	protected NumberFormat cnf = NumberFormat.getCurrencyInstance();

	public void setTaoCanPid(Integer taoCanPid) {
		this.taoCanPid = taoCanPid;
	}

	/**
	 * Returns the live list, so callers that change it change the dialog's selection.
	 */
	public List<TaoCanDetail> getSubCais() {
		return subCais;
	}

	public void setSubCais(List<TaoCanDetail> taoCanCais) {
		this.subCais = taoCanCais;
	}

	public Integer getMainFoodPid() {
		return mainFoodPid;
	}
	
	public void setMainFoodPid(Integer mainFoodPid) {
		this.mainFoodPid = mainFoodPid;
	}
	
	public SelfBillDlg getSelfBillDlg() {
		return selfBillDlg;
	}

	public void setSelfBillDlg(SelfBillDlg selfBillDlg) {
		this.selfBillDlg = selfBillDlg;
	}

	/**
	 * Returns the template list for the current category, or null when showModel is unset.
	 */
	protected List<TaoCanDetail> getDetails() {
		List<TaoCanDetail> ret = null;
		switch (showModel) {
			case GU_DING:
				ret = curTaoCan.defaults;
				break;
			case KE_TI_HUAN:
				ret = curTaoCan.replaces.get(replaceIdx).cais;
				break;
			case KE_ZENG_JIA:
				ret = curTaoCan.adds;
				break;
			default:
				break;
		}
		return ret;
	}

	/**
	 * Both modes read the same stored keys, and only the column default differs: 2 in single-view
	 * mode and 1 otherwise; a stored value of 0 or less is replaced by its default, for example
	 * row 0 becomes 4.
	 */
	protected int[] getRowCol() {
		int row = 4;
		int col = 1;
		if (getBooleanInMem(GlobalParams.TaoCanShowSingleKey, false)) {
			row = getIntInMem(GlobalParams.TaoCanShowSingleRowKey, 4);
			if (row<=0) {
				row = 4;
			}
			col = getIntInMem(GlobalParams.TaoCanShowSingleColKey, 2);
			if (col<=0) {
				col = 2;
			}
		} else {
			row = getIntInMem(GlobalParams.TaoCanShowSingleRowKey, 4);
			if (row <= 0) {
				 row = 4;			
			}
			
			col = getIntInMem(GlobalParams.TaoCanShowSingleColKey, 1);
			if (col<=0) {
				col = 1;
			}
		}
		return new int[] {row,col};
	}
	
	/**
	 * Uses the same reference comparison as TaoCanDetail.equals, checking each entry of subCais in
	 * turn.
	 */
	protected Boolean isSelected(TaoCanDetail detail) {
		for(TaoCanDetail tcd : subCais) {
			if (tcd.model == detail.model &&
					tcd.ID == detail.ID &&
					tcd.subID == detail.subID) {
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * Reads every main-to-sub link in one query, ordered by main ID and then link PID; it returns
	 * main ID to rows, the set of all sub IDs, and "main_sub" to {Amount, MaxAmount}.
	 */
	private Object[] getTanCanInfo() {
		String sql = "";
		{
			sql += "SELECT mc.CaiPingID mcID\n";
			sql += "       ,mc.CaiPingName mcName\n";
			sql += "       ,mc.JiaGe\n";
			sql += "       ,sc.CaiPingID scID\n";
			sql += "       ,sc.CaiPingName scName\n";
			sql += "       ,cai_sub.Amount scSl\n";
			// MaxAmount falls back to Amount, and the minimum is Amount, or 0 when Amount is null.
			sql += "       ,IFNULL(cai_sub.MaxAmount,cai_sub.Amount) maxscSl\n";
			sql += "       ,cai_sub.Unit scdw\n";
			sql += "       ,cai_sub.Price scjg\n";
			sql += "       ,IFNULL(cai_sub.Amount,0) minscSl\n";
			sql += "FROM MN_CaiAndSubCai cai_sub\n";
			sql += "INNER JOIN CaiPing mc ON cai_sub.MainCai = mc.PID\n";
			sql += "INNER JOIN CaiPing sc ON cai_sub.Subcai = sc.PID\n";
			sql += "ORDER BY mc.CaiPingID ASC\n";
			sql += "         ,cai_sub.PID ASC\n";
		}
		List<CursorEx> result = executeSqlRetList(sql);
		
		List<Object[]> taoCanDetail = new Vector<Object []>();
		for (CursorEx c : result) {
			Object [] os2 = new Object[10];
			taoCanDetail.add(os2);
			os2[0] = c.getString(0);
			os2[1] = c.getString(1);
			os2[2] = c.getBigDecimal(2);
			
			os2[3] = c.getString(3);
			os2[4] = c.getString(4);
			os2[5] = c.getInt(5);
			os2[6] = c.getInt(6);

			os2[7] = c.getString(7);
			os2[8] = c.getBigDecimal(8);
			os2[9] = c.getInt(9);
		}
		
		Map<String, List<Object []>> taoCanInfo = 
				new LinkedHashMap<String, List<Object []>>();
		Map<String, Integer []> retInfos = 
				new LinkedHashMap<String, Integer []>();
		Set<String> otherSubCais = new HashSet<String>();
		for (int i = 0; i < taoCanDetail.size(); ++i) {
			Object [] os2 = taoCanDetail.get(i);
			String mcID = (String)os2[0];
			String scID = (String)os2[3];

			List<Object []> list = taoCanInfo.get(mcID);
			if (list == null) {
				list = new Vector<Object []>();
				taoCanInfo.put(mcID, list);
			}
			list.add(os2);
			
			otherSubCais.add(scID);
			
			// If a main links the same sub more than once, the later row's bounds win.
			retInfos.put(String.format("%s_%s", mcID, scID), new Integer [] {(Integer)os2[5], (Integer)os2[6]});
		}
		
		return new Object[] {taoCanInfo, otherSubCais, retInfos};
	}

	/**
	 * Keeps the first entry of each "ID_unit" as the representative and sums quantities; it also
	 * rebuilds addPrice, where fixed items add nothing, each replace entry adds jg once and an
	 * add-on adds jg times sl, so an add-on at 3 with sl 2 plus a replace at 5 gives 11.
	 */
	protected LinkedHashMap<String, Object  []> getDistinctSubCais() {
		addPrice = BigDecimal.ZERO;
		LinkedHashMap<String, Object []> distinctValue = 
				new LinkedHashMap<String, Object []>(subCais.size());
		for (TaoCanDetail tcd : subCais) {
			Object [] os = distinctValue.get(String.format("%s_%s", tcd.ID, tcd.unit));
			if (os == null) {
				distinctValue.put(String.format("%s_%s", tcd.ID, tcd.unit), new Object[] {tcd, tcd.sl});
			}
			else {
				os[1] = (Integer)os[1] + tcd.sl;
			}
			BigDecimal d = tcd.jg;
			if (tcd.model != ShowModel.GU_DING) {
				
				if (tcd.model == ShowModel.KE_ZENG_JIA) {
					d = tcd.jg.multiply(BigDecimal.valueOf(tcd.sl));
				}
				addPrice = addPrice.add(d);
			}
		}
	 	return distinctValue;
	}

	/**
	 * Builds a row with +1, a value label and -1, in that order; tapping the label fires the minus
	 * listener.
	 */
	private View crtNumberView(
			View.OnClickListener minus,
			View.OnClickListener add,
			String initText) {
		{
			ImageButtonEx minusImgBtn = 
					new ImageButtonEx(
								getContext(), 
								R.drawable.confirm_order_cancel_up,
								R.drawable.confirm_order_cancel_down);
			minusImgBtn.setText("-1");
			minusImgBtn.setOnClickListener(minus);
			spring.setAttr(minusImgBtn, FontSizeMgr.coverCompany+15, -1, Gravity.CENTER);

			ImageButtonEx addImgBtn = 
					new ImageButtonEx(
								getContext(), 
								R.drawable.confirm_order_commit_up,
								R.drawable.confirm_order_commit_down);
			addImgBtn.setText("+1");
			addImgBtn.setTextColor(Color.WHITE);
			addImgBtn.setOnClickListener(add);
			spring.setAttr(addImgBtn, FontSizeMgr.coverCompany+15, -1, Gravity.CENTER);
			
			TextView ev = new TextViewEx(getContext());
        	ev.setGravity(Gravity.CENTER);
        	ev.setTextSize(FontSizeMgr.coverCompany+15);
        	ev.setTextColor(Color.BLACK);
        	ev.setBackgroundResource(R.drawable.bian_ma_dian_cai_input);
        	ev.setOnClickListener(minus);
        	ev.setText(initText);
			
			GridBagLayout gl = new GridBagLayout();
			gl.addGlue(2);
			gl.add(addImgBtn,50);
			gl.addGlue(2);
			
			gl.add(ev,50);
			gl.addGlue(2);
			gl.add(minusImgBtn,50);
			gl.addGlue(2);
			
			LinearLayout ll = new LinearLayout(getContext());
			gl.doLayout(ll);
			return ll;
		}
	}

	/**
	 * Fetches sold-out IDs from the server, sorts them for binarySearch, and collects the names of
	 * picked items found among them; it shows one tip and returns true when any match, otherwise
	 * false.
	 */
	public boolean checkGuQing() {
		Set<String> guQinged = spring.getGuQingFoodInServer();
		String [] ids = new String [guQinged.size()];
		guQinged.toArray(ids);
		Arrays.sort(ids);
		
		StringBuilder guQingMsgs = null;
		for (TaoCanDetail tcd : getSubCais()) {
			int idx = Arrays.binarySearch(ids, tcd.ID);
			if (idx >= 0) {
				if (guQingMsgs == null) {
					guQingMsgs = new StringBuilder(tcd.name);
				} else if (guQingMsgs.indexOf(tcd.name)==-1) {
					guQingMsgs.append(", ");
					guQingMsgs.append(tcd.name);
				}
			}
		}
		boolean ret;
		if (guQingMsgs == null) {
			ret = false;
		} else {
			TipsDlg td = new TipsDlg(getContext());
			td.setAutoClose(false);
			td.setTxtSize(FontSizeMgr.coverCompany+10);
			td.setTips(String.format("菜品[%s]已售完！\n请重新选择", guQingMsgs));
			td.show();
			ret = true;
		}
		return ret;
	}
}
