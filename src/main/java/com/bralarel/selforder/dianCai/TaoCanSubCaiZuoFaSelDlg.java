/*
 * Lets the diner pick preparation options for the sub-dishes of a set meal and writes each choice
 * straight to the local database. When the dialog starts, reflashSubCai shows one button per
 * sub-dish that has options and clicks the first, which stores that dish's consumption-row PID in
 * xfcpPid. Then reflashZuoFa loads the options and current picks for that PID on a background task
 * and rebuilds the option grid. Each option click adds or removes a ZuoFaInShiFa row under the
 * dish's CaiShiFa row and refreshes. The cancel button deletes the picks for every sub-dish of the
 * set; confirm only closes.
 */
package com.bralarel.selforder.dianCai;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridBagLayout;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.comDlgs.GetAmountDlg;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.util.FontSizeMgr;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class TaoCanSubCaiZuoFaSelDlg extends DlgBase{
	private String foodID;
	/**
	 * Every option query and insert in the dialog is keyed on this value, and it changes each time
	 * a sub-dish button is clicked.
	 */
	private Integer xfcpPid; // 消费菜品表PID
	private TextView tvPrice;
	private TextView tvFoodName;
	private TextView tvTips;
	private LinearLayout subCaiView;
	private LinearLayout zfView;
	/**
	 * Must be set through setTaoCanDlg before the dialog starts, because onStart, Cancel and
	 * Commit all dereference it.
	 */
	private com.bralarel.selforder.food_adp.TaoCanDlg taoCanDlg = null;

	// 转义SQL字符串中的单引号
	private static String escSql(String s){
		// For example it's becomes it''s, so a name containing a quote still forms one valid SQL
		// literal.
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * Backs the cancel button: picks are stored as soon as they are clicked, so cancelling has to
	 * delete them rather than just close.
	 */
	private class Cancel extends OnClickListenerEx{
		/**
		 * Finds every ZuoFaInShiFa row reached through CaiShiFa and XiaoFeiCaiPing for consumption
		 * rows whose MainCai is the set meal's main PID, so it covers all sub-dishes of the set,
		 * not only the one shown.
		 */
		private void delAllSubCaiZuofa(){
			String sql = "";
			sql += "SELECT zfisf.PID\n";
			sql += "FROM ZuoFaInShiFa  zfisf \n";
			sql += "INNER JOIN CaiShiFa csf ON zfisf.ShiFa = csf.PID\n";
			sql += "INNER JOIN XiaoFeiCaiPing xfcp  ON  csf.Cai = xfcp.PID\n";
			sql += String.format("WHERE xfcp.MainCai = %d\n", taoCanDlg.getMainFoodPid());
			List<CursorEx> lst = spring.executeSqlRetList(sql);
			// When nothing matches, no DELETE is issued. Otherwise the PIDs are joined into one
			// list, e.g. 12,15,20, and removed with a single IN clause.
			if (lst != null && lst.size() != 0){
				StringBuilder pid = new StringBuilder();
				for (CursorEx zfInSf : lst){
					if (pid.length() != 0){
						pid.append(",");
					}
					pid.append(zfInSf.getInt(0));
				}
				
				sql = "DELETE FROM ZuoFaInShiFa \n";
				sql += String.format("WHERE PID IN (%s)\n", pid.toString());
				executeUpdateSql(sql);
			}
		}
		
		@Override
		public void onClickEx(View v) {
			delAllSubCaiZuofa();
			
			// Both buttons close the dialog and report 1 to the set-meal dialog; they differ only
			// in whether the stored picks are deleted first.
			dismiss();
			taoCanDlg.endDialog(1);
		}
	}

	/**
	 * Picks are already in the database by the time this runs, so confirming just closes the
	 * dialog.
	 */
	private class Commit extends OnClickListenerEx{
		@Override
		public void onClickEx(View v) {
			dismiss();
			taoCanDlg.endDialog(1);
		}
	}

	/**
	 * Lays out cancel on the left and confirm on the right, with glue slots around and between
	 * them.
	 */
	private View crtBtnView(){
		ImageButtonEx cbCancel = new ImageButtonEx(getContext(), R.drawable.confirm_order_cancel_up,
				R.drawable.confirm_order_cancel_down);
		cbCancel.setText("取消");
		cbCancel.setOnClickListener(new Cancel());
		spring.setAttr(cbCancel, FontSizeMgr.comSize + 1, Color.BLACK, Gravity.CENTER);

		ImageButtonEx cbCommit = new ImageButtonEx(getContext(), R.drawable.confirm_order_commit_up,
				R.drawable.confirm_order_commit_down);
		cbCommit.setText("确定");
		cbCommit.setOnClickListener(new Commit());
		spring.setAttr(cbCommit, FontSizeMgr.comSize + 1, Color.BLACK, Gravity.CENTER);

		GridBagLayout gbl = new GridBagLayout();
		gbl.addGlue(78);
		gbl.add(cbCancel, 78 + 70);
		gbl.addGlue(78 + 70 + 8);
		gbl.add(cbCommit, 78 + 70);
		gbl.addGlue(78);

		LinearLayout ll = new LinearLayout(getContext());
		gbl.doLayout(ll);

		return ll;
	}

	/**
	 * All sub-dish buttons share one list, so each handler can reset every button before it
	 * highlights its own.
	 */
	private class SubCaiAction extends OnClickListenerEx{
		private com.bralarel.selforder.food_adp.TaoCanDlg.TaoCanDetail subCai = null;
		private List<ImageButtonEx> subCaiBtns;
		
		public SubCaiAction(com.bralarel.selforder.food_adp.TaoCanDlg.TaoCanDetail subCai,
				            List<ImageButtonEx> subCaiBtns){
			this.subCai = subCai;
			this.subCaiBtns = subCaiBtns;
		}
		
		@Override
		public void onClickEx(View v) {
			// Sets every button to the unselected image first, so only the clicked button ends up
			// highlighted.
			for(ImageButtonEx btn : subCaiBtns){
				btn.setImg(R.drawable.zuofa_unsel_up,
				                     R.drawable.zuofa_unsel_up);
			}
			
			ImageButtonEx btn = (ImageButtonEx)v;
			btn.setImg(R.drawable.zuofa_sel_up,
			                                      R.drawable.zuofa_sel_up);
			
			// Switches the dialog to the clicked sub-dish; the refresh that follows reads xfcpPid,
			// so it must be set first.
			TaoCanSubCaiZuoFaSelDlg.this.setXfcpPid(subCai.xfcpPID);
			TaoCanSubCaiZuoFaSelDlg.this.setFoodID(subCai.ID);
			
			reflash();
		}
	}
	
	/**
	 * subCaiView is kept as a field because reflashSubCai later lays its button grid into it.
	 */
	private View crtSubCaiView(){
		subCaiView = new LinearLayout(getContext());
		AbsoluteLayoutEx alex = new AbsoluteLayoutEx();
		alex.setOrientation(LinearLayout.HORIZONTAL);
		alex.addGlue(15);
		alex.add(subCaiView, 527);
		alex.addGlue(527 + 15);
		
		LinearLayout ll = new LinearLayout(getContext());
		alex.doLayout(ll);
		
		return ll;
	}
	
	/**
	 * Returns the CaiShiFa PID for the current consumption row and creates that row if it is
	 * missing. Callers can therefore call it repeatedly: the first call may insert, and later
	 * calls find the same row.
	 */
	private Integer getShiFaPid(){
		Integer ret = null;
		
		String sql = "";
		sql += "SELECT PID\n";
		sql += "FROM CaiShiFa\n";
		sql += String.format("WHERE Cai = %d\n", getXfcpPid());
		CursorEx cursor = executeSqlRetObj(sql);
		// If several rows match, the first one returned is used.
		if (cursor != null){
			ret = cursor.getInt(0);
		} else {
			// The new PID is one above the table's current maximum. All text columns are empty,
			// and Cai links the row to xfcpPid.
			ret = getMaxPid("CaiShiFa") + 1;
			sql = "INSERT INTO CaiShiFa(PID\n";
			sql += "       ,CaiShiFaID\n";
			sql += "       ,CaiShiFaName\n";
			sql += "       ,MiaoShu\n";
			sql += "       ,MiaoShuTmp\n";
			sql += "       ,Cai)\n";
			sql += String.format("VALUES (%d\n", ret);
			sql += "       ,''\n";
			sql += "       ,''\n";
			sql += "       ,''\n";
			sql += "       ,''\n";
			sql += String.format("       ,%d)\n", getXfcpPid());
			executeUpdateSql(sql);
		}
		
		return ret;
	}
	
	/**
	 * Backs one preset option button and toggles that option on or off for the current sub-dish.
	 */
	private class ZuoFa extends OnClickListenerEx{
		private String name;
		private Integer pid;
		
		/**
		 * Enforces single choice within a group. If the option's group forbids multiple picks,
		 * other picked options from the same group under this CaiShiFa row are deleted.
		 */
		private void delBuKeDuoXuan(Integer zfPID, Integer sfPID){
			String sql = "";
			sql += "SELECT   ZF.LeiBie\n";
			sql += "       , ZF.CaiDaLei\n";
			sql += "       , ZF.CaiLei\n";
			sql += "       , ZF.CaiP\n";
			sql += "FROM CaiPingZuoFa ZF\n";
			sql += "LEFT JOIN ZuoFaLeiBie ZFLB ON ZFLB.PID = ZF.LeiBie\n";
			sql += "LEFT JOIN CaiPingDaiLei CPDL ON CPDL.PID = ZF.CaiDaLei\n";
			sql += "LEFT JOIN CaiPingXiaoLei CPXL ON CPXL.PID = ZF.CaiLei\n";
			sql += "LEFT JOIN CaiPing CP ON CP.PID = ZF.CaiP\n";
			sql += String.format("WHERE ZF.PID = %d\n", zfPID);
			// The group is the first non-null of LeiBie, CaiDaLei, CaiLei and CaiP, in that order.
			// Its BuKeDuoXuan flag must be 1 for a row to return; when no level is set the flag
			// defaults to 0.
			sql += "  AND CASE WHEN ZF.LeiBie IS NOT NULL THEN ZFLB.BuKeDuoXuan\n";
			sql += "\t\t\tWHEN ZF.CaiDaLei IS NOT NULL THEN CPDL.BuKeDuoXuan\n";
			sql += "\t\t\tWHEN ZF.CaiLei IS NOT NULL THEN CPXL.BuKeDuoXuan\n";
			sql += "\t\t\tWHEN ZF.CaiP IS NOT NULL THEN CP.BuKeDuoXuan\n";
			sql += "\t\t\tELSE 0\n";
			sql += "            END = 1\n";
			CursorEx csxBuKeDuoXuan = executeSqlRetObj(sql);
			// Proceeds only when the option belongs to an exclusive group.
			if (csxBuKeDuoXuan != null) {
				// 删除不可多选
				sql = "";
				sql += "SELECT ZFSF.PID\n";
				sql += "FROM ZuoFaInShiFa ZFSF\n";
				// Picked rows store only the option name, so they are matched back to CaiPingZuoFa
				// by name. The clicked option's own PID is excluded.
				sql += "INNER JOIN CaiPingZuoFa ZF ON ZF.CaiPingZuoFaName = ZFSF.Name\n";
				sql += String.format("WHERE ZF.PID <> %d\n", zfPID);
				sql += String.format("AND ZFSF.ShiFa = %d\n", sfPID);
				// The group column is tested in the same priority order as the CASE above, so the
				// delete uses the level that made the group exclusive.
				if (csxBuKeDuoXuan.getInt(0) != null) {
					sql += String.format("AND ZF.LeiBie = %d\n", csxBuKeDuoXuan.getInt(0));
				} else if (csxBuKeDuoXuan.getInt(1) != null) {
					sql += String.format("AND ZF.CaiDaLei = %d\n", csxBuKeDuoXuan.getInt(1));
				} else if (csxBuKeDuoXuan.getInt(2) != null) {
					sql += String.format("AND ZF.CaiLei = %d\n", csxBuKeDuoXuan.getInt(2));
				} else if (csxBuKeDuoXuan.getInt(3) != null) {
					sql += String.format("AND ZF.CaiP = %d\n", csxBuKeDuoXuan.getInt(3));
				}

				List<CursorEx> lstBKDX = executeSqlRetList(sql);
				String pidLst = null;
				// Builds a comma-separated PID list, e.g. rows 4 and 9 give "4,9".
				for (CursorEx pd : lstBKDX) {
					String pid = pd.getInt(0).toString();
					if (pidLst != null) {
						pid = pidLst + "," + pid;
					}
					pidLst = pid;
				}

				sql = "";
				sql += "DELETE FROM ZuoFaInShiFa\n";
				sql += String.format("WHERE PID IN(%s)\n", pidLst);
				executeUpdateSql(sql);
			}
		}
		
		public ZuoFa(Integer pid, String name, BigDecimal jiaGe){
			this.pid = pid;
			this.name = name;
		}
		
		@Override
		public void onClickEx(View v) {
			// getShiFaPid here also creates the CaiShiFa row if needed, so both branches below can
			// rely on it existing.
			String sql = "\n";
			sql += "SELECT COUNT(1)\n";
			sql += "FROM ZuoFaInShiFa zf\n";
			sql += "INNER JOIN CaiShiFa csf ON zf.Shifa = csf.PID\n";
			sql += String.format("WHERE csf.PID = %d\n", getShiFaPid());
			sql += String.format("AND zf.[Name] = '%s' AND IsHandWrited <> 1", escSql(name));
			Integer cnt = executeSqlRetObj(sql).getInt(0);
			// Exactly one matching preset row means the option is already picked, so the click
			// removes it. Any other count takes the add branch.
			if (cnt == 1){ // 已经存在，则删除之
				sql = "DELETE FROM ZuoFaInShiFa \n";
				sql += String.format("WHERE ShiFa = %d\n", getShiFaPid());
				sql += String.format("AND [Name] = '%s' AND IsHandWrited <> 1", escSql(name));
				executeUpdateSql(sql);

				upgCaiShiFa(getShiFaPid());
				
				reflash();
			} else { // 不存在，则执行添加	
				// Options not flagged MulSelfAmount are stored with an amount of 0.
				BigDecimal amount = BigDecimal.ZERO;
				sql = "SELECT MulSelfAmount\n";
				sql += "FROM CaiPingZuoFa\n";
				sql += String.format("WHERE PID = %d\n", pid);
				// For a flagged option the user enters a quantity. Closing the amount dialog
				// without a change aborts the click, so nothing is written.
				if (executeSqlRetObj(sql).getBoolean(0)){
					GetAmountDlg dlgAmount = new GetAmountDlg(getContext());
					dlgAmount.setTitle(name);
					dlgAmount.setAmountTips("数量：");
					dlgAmount.setAmount(BigDecimal.ZERO);
					dlgAmount.show();
					if (!Boolean.TRUE.equals(dlgAmount.getChanged())){
						return;
					}
					
					amount = dlgAmount.getAmount();
					// An empty or zero quantity is stored as 1; for example, entering 0 stores 1
					// and entering 2.5 stores 2.5.
					if (amount == null || amount.compareTo(BigDecimal.ZERO) == 0){
						amount = BigDecimal.ONE;
					}
				}
				
				// Clears conflicting picks from the same exclusive group before inserting, so at
				// most one of them survives.
				delBuKeDuoXuan(pid, getShiFaPid());
				
				// New PID is the current maximum plus one, and it is passed to upgZuoFaInShiFa
				// after the insert.
				Integer maxPID = getMaxPid("ZuoFaInShiFa") + 1;
				sql = "INSERT INTO ZuoFaInShiFa\n";
				sql += "\t      ([Pid]\n";
				sql += "\t      ,[ID]\n";
				sql += "\t      ,[Name]\n";
				sql += "          ,JiaGe\n";
				sql += "          ,ShiFa\n";
				sql += "          ,SelfAmount\n";
				sql += "          ,Unit\n";
				sql += "          ,IsHandWrited)\n";

				// Copies ID, name and JiaGe from the chosen CaiPingZuoFa row. It adds the CaiShiFa
				// PID and amount, leaves Unit empty and marks the row as not handwritten.
				sql += String.format("SELECT %d\n", maxPID);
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
				
				upgZuoFaInShiFa(maxPID);
				
				reflash();
			}
		}
	}

	/**
	 * Backs the handwritten-option button: it removes the existing handwritten entry, or adds a
	 * new one from a name the user types.
	 */
	private class WriteZuoFa extends OnClickListenerEx{
		@Override
		public void onClickEx(View v) {
			String sql = "\n";
			sql += "SELECT COUNT(1)\n";
			sql += "FROM ZuoFaInShiFa zf\n";
			sql += String.format("WHERE zf.Shifa = %d AND IsHandWrited = 1\n", getShiFaPid());
			Integer cnt = executeSqlRetObj(sql).getInt(0);
			// Any handwritten row under this CaiShiFa counts as existing, and all of them are
			// removed at once.
			if (cnt != 0){ // 已经存在，则删除之
				sql = "DELETE FROM ZuoFaInShiFa \n";
				sql += String.format("WHERE ShiFa = %d AND IsHandWrited = 1\n", getShiFaPid());
				spring.executeUpdateSql(sql);

				upgCaiShiFa(getShiFaPid());
				
				reflash();
			} else { // 不存在，则执行添加
				// Reuses the name-edit dialog with its price input disabled, so the stored price
				// is the preset zero unless the dialog changes it.
				ModFoodNameDlg dlgModFoodName = new ModFoodNameDlg(getContext());
				dlgModFoodName.setFoodName("");
				dlgModFoodName.setPrice(BigDecimal.ZERO);
				dlgModFoodName.setTitle("手写做法");
				dlgModFoodName.setPriceTips("做法价格：");
				dlgModFoodName.setFoodNameTips("做法名称：");
				dlgModFoodName.setCanModName(true);
				dlgModFoodName.setCanPrice(false);
				dlgModFoodName.show();
				// If getChanged is not TRUE after show() returns, nothing is inserted.
				if (!Boolean.TRUE.equals(dlgModFoodName.getChanged())){
					return;
				}
				String name = dlgModFoodName.getFoodName();
				BigDecimal price = dlgModFoodName.getPrice();
				
				Integer maxPID = getMaxPid("ZuoFaInShiFa") + 1;
				sql = "INSERT INTO ZuoFaInShiFa\n";
				sql += "\t      ([Pid]\n";
				sql += "\t      ,[Name]\n";
				sql += "          ,JiaGe\n";
				sql += "          ,ShiFa\n";
				sql += "          ,SelfAmount\n";
				sql += "          ,Unit\n";
				sql += "          ,IsHandWrited)\n";

				sql += String.format("SELECT %d\n", maxPID);
				// Unlike preset options, the ID column is left out, the typed name is stored, and
				// IsHandWrited is 1, which is how the refresh recognises this row.
				sql += String.format("       ,'%s'\n", escSql(name));
				sql += String.format("       ,%s\n", price.toString());
				sql += String.format("       , %d sf\n", getShiFaPid());
				sql += "       , 0 selfAmount\n";
				sql += "       ,''\n";
				sql += "       ,1 handWrite\n";
				executeUpdateSql(sql);
				
				upgZuoFaInShiFa(maxPID);

				reflash();
			}
		}
	}
	
	/**
	 * zfView is kept as a field so reflashZuoFa can rebuild the option grid inside it on each
	 * refresh.
	 */
	private View crtFuncView(){
		zfView = new LinearLayout(getContext());

		AbsoluteLayoutEx alex = new AbsoluteLayoutEx();
		alex.setOrientation(LinearLayout.HORIZONTAL);
		alex.addGlue(15);
		alex.add(zfView, 527);
		alex.addGlue(527 + 15);

		LinearLayout ll = new LinearLayout(getContext());
		alex.doLayout(ll);
		
		return ll;
	}

	public TaoCanSubCaiZuoFaSelDlg(Context context) {
		super(context, 842, 784);
	}

	private View crtFoodNameView(){
		tvFoodName = new TextViewEx(getContext());
		spring.setAttr(tvFoodName, FontSizeMgr.coverCompany - 10, Color.BLACK, Gravity.CENTER);
		tvFoodName.getPaint().setFakeBoldText(true);
		
		return tvFoodName;
	}
	
	private View crtFoodPriceView(){
		tvPrice = new TextViewEx(getContext());
		spring.setAttr(tvPrice, FontSizeMgr.foodSuperType_size + 1, Color.BLACK, Gravity.CENTER);

		return tvPrice;
	}
	
	private View crtTipsView(){
		tvTips = new TextViewEx(getContext());
		spring.setAttr(tvTips, FontSizeMgr.comSize, Color.BLACK,
				       Gravity.LEFT | Gravity.BOTTOM);
		tvTips.setText("   请选择菜品对应做法：");
		
		return tvTips;
	}
	
	/**
	 * Stacks, top to bottom: the food-name title, the sub-dish buttons, the tip line, the option
	 * grid and the button row, with glue gaps between.
	 */
	@Override
	public View crtContentView() {
		AbsoluteLayoutEx alex = new AbsoluteLayoutEx();
		alex.setOrientation(LinearLayout.VERTICAL);
		alex.add(crtFoodNameView(), 80);
		alex.add(crtSubCaiView(), 230);
		alex.add(crtTipsView(), 280);
		alex.addGlue(280 + 10);
		alex.add(crtFuncView(), 620);
		alex.addGlue(620 + 10);
		alex.add(crtBtnView(), 700);
		alex.addGlue(714);

		LinearLayout ll = new LinearLayout(getContext());
		ll.setBackgroundResource(R.drawable.confirm_order_bg);
		alex.doLayout(ll);
		
		return ll;
	}

	private void reflash(){
		/* 刷新做法列表 */
		reflashZuoFa();
	}
	
	/**
	 * Each call starts a new AsyncTask. The queries run in doInBackground and the buttons are
	 * built in onPostExecute, which replaces the grid in zfView.
	 */
	private void reflashZuoFa(){
		AsyncTask<String, String, String> t = new AsyncTask<String, String, String>(){
			private List<CursorEx> zfs; // 本菜可选做法
			// Maps each picked option name to whether that pick was handwritten; with duplicate
			// names, the last row read wins.
			private Map<String, Boolean> zfUsed = new HashMap<String, Boolean>();
			
			// Collects the options that apply to the current dish. Dish-level options always
			// apply; small-category options apply unless the dish opts out; big-category options
			// apply unless the dish or its small category opts out.
			private String getBenLeiZuoFaSql(){
				String sql = "";
				sql += "SELECT zf.PID\n";
				sql += "       ,zf.CaiPingZuoFaName\n";
				sql += "       ,zf.JiaGe\n";
				
				// The hide flag comes from the level the option is attached to: the dish if CaiP
				// is set, else the small category if CaiLei is set, else the big category.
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
				sql += String.format("           WHERE xfcp.pid = %d) t ON (t.cpPid = zf.CaiP \n", getXfcpPid());
				sql += "                                       OR (t.xlPID = zf.CaiLei AND t.cpBuJiChengXLZF = 0)\n";
				sql += "                                       OR (t.dlPid = zf.CaiDaLei AND t.cpBuJiChengDLZF = 0 \n";
				sql += "                                                                  AND t.xlBuJiChengDLZF = 0))\n";
				// Sorting on CaiP, then CaiLei, then CaiDaLei groups the options by the level they
				// are attached to.
				sql += "ORDER BY zf.CaiP DESC\n";
				sql += "         ,zf.CaiLei DESC\n";
				sql += "         ,zf.CaiDaLei DESC\n";
				
				return sql;
			}
			
			@Override
			protected String doInBackground(String... params) {
				String sql = getBenLeiZuoFaSql();
				try {
					zfs = executeSqlRetList(sql);
				} catch (Exception ex) {
					LogUtils.e(StackTraceToString.getExceptionTrace(ex));
					zfs = new Vector<CursorEx>();
				}
				
				sql = "SELECT zf.Name\n";
				sql += "       ,IFNULL(zf.IsHandWrited,0) wh\n";
				sql += "FROM ZuoFaInShiFa zf\n";
				sql += "INNER JOIN CaiShiFa csf ON zf.ShiFa = csf.PID\n";
				sql += "INNER JOIN XiaoFeiCaiPing xfcp ON csf.Cai = xfcp.PID\n";
				sql += String.format("WHERE xfcp.PID = %d\n", getXfcpPid());
				List<CursorEx> lst = null;
				try {
					lst = executeSqlRetList(sql);
				} catch (Exception ex) {
					LogUtils.e(StackTraceToString.getExceptionTrace(ex));
					lst = new Vector<CursorEx>();
				}
				// Reads every pick stored for the current consumption row, both preset and
				// handwritten.
				for (CursorEx c : lst) {
					String name = c.getString(0);
					Boolean isWH = c.getBoolean(1);
					
					// If there are several handwritten rows, the name from the last one read is
					// the one shown.
					if (isWH){
						hasWriteHandZuoFa = true;
						writeHandZuoFaName = name;
					}
					
					zfUsed.put(name, isWH);
				}

				return null;
			}
			
			// 有没有手写做法
			private Boolean hasWriteHandZuoFa = false;
			private String writeHandZuoFaName = "";
			
			@Override
			protected void onPostExecute(String result) {
				// These fields are filled in doInBackground; AsyncTask makes them visible here on
				// the UI thread.
				GridLayoutScroll gvs3 = new GridLayoutScroll(4, 3);
				
				// 添加手写做法
				if (!GlobalParams.getInstance(getContext()).getBooleanOrDefault(
						GlobalParams.BuYunQuShouXieZuoFaKey, false)){
					ImageButtonEx cbWriteZuoFa = new ImageButtonEx(getContext(), R.drawable.zuofa_unsel_up,
							R.drawable.zuofa_unsel_up);
					cbWriteZuoFa.setText("手写做法");
					cbWriteZuoFa.setTextColor(Color.BLACK);
					cbWriteZuoFa.setTextSize(getComFontSize() - 3);
					cbWriteZuoFa.setOnClickListener(new WriteZuoFa());
					
					// An existing handwritten pick is shown selected, with its own name as the
					// button text.
					if (hasWriteHandZuoFa){
						cbWriteZuoFa.setImg(R.drawable.zuofa_sel_up, R.drawable.zuofa_sel_up);
						cbWriteZuoFa.setText(writeHandZuoFaName);
					}
					
					gvs3.add(cbWriteZuoFa);
				}
				
				// 添加本菜做法
				for(CursorEx c : zfs){
					// Skips options whose level sets NoShowZuoFa.
					if (c.getBoolean(3)){
						continue;
					}
					Integer pid = c.getInt(0);
					String name = c.getString(1);
					BigDecimal jiaGe = c.getBigDecimal(2);

					ImageButtonEx zfBtn = new ImageButtonEx(getContext(), R.drawable.zuofa_unsel_up,
							R.drawable.zuofa_unsel_up);
					zfBtn.setOnClickListener(new ZuoFa(pid, name, jiaGe));
					// 有价格的显示加价
					if (jiaGe.compareTo(BigDecimal.ZERO) == 0){
						zfBtn.setText(name);
					} else {
						// A non-zero price adds a second line with a plus sign and the price
						// formatted by cvtDoubleWithPoint.
						zfBtn.setText(String.format("%s\n+%s", name, cvtDoubleWithPoint(jiaGe.doubleValue())));
					}
					zfBtn.setTextColor(Color.BLACK);
					zfBtn.setTextSize(getComFontSize() - 3);

					// Only a non-handwritten pick of the same name highlights a preset button, so
					// a handwritten entry that happens to share the name leaves it unselected.
					Boolean isWH = zfUsed.get(name);
					if (isWH != null && !isWH){
						zfBtn.setImg(R.drawable.zuofa_sel_up, R.drawable.zuofa_sel_up);
					}

					gvs3.add(zfBtn);
				}

				gvs3.doLayout(zfView);
			}
		};
		
		t.execute("");
	}
	
	/**
	 * callOnClick needs a newer API level than the project minimum checks allow, which is why the
	 * lint warning is suppressed.
	 */
	@SuppressLint("NewApi")
	private void reflashSubCai() {
		final List<com.bralarel.selforder.food_adp.TaoCanDlg.TaoCanDetail> subCais = taoCanDlg.getSubCais();
		final List<ImageButtonEx> subCaiBtns = new ArrayList<ImageButtonEx>();
		GridLayoutScroll gvs3 = new GridLayoutScroll(2, 3);
		for (final com.bralarel.selforder.food_adp.TaoCanDlg.TaoCanDetail subCai : subCais) {
			// 只选择有做法的子菜
			if (subCai.isHashZuoFa) {
				ImageButtonEx b = new ImageButtonEx(getContext(), R.drawable.zuofa_unsel_up,
						R.drawable.zuofa_unsel_up);
				// Each handler gets the shared button list, which is still being filled, and reads
				// it only when clicked.
				b.setOnClickListener(new SubCaiAction(subCai, subCaiBtns));
				b.setTextColor(Color.BLACK);
				b.setTextSize(getComFontSize());
				b.setText(subCai.name);
				
				subCaiBtns.add(b);
				
				gvs3.add(b);
			}
		}
		
		// Clicking the first button sets xfcpPid and starts the option refresh. If no sub-dish has
		// options, nothing is selected and the option grid is not built.
		if (!subCaiBtns.isEmpty()){
			subCaiBtns.get(0).callOnClick();
		}

		gvs3.doLayout(subCaiView);
	}
	
	public String getFoodID() {
		return foodID;
	}

	public com.bralarel.selforder.food_adp.TaoCanDlg getTaoCanDlg() {
		return taoCanDlg;
	}

	public Integer getXfcpPid() {
		return xfcpPid;
	}

	@Override
	protected void onStart() {
		super.onStart();

		/* 刷新子菜 */
		reflashSubCai();
	}

	public void setFoodID(String foodID) {
		this.foodID = foodID;
	}

	public void setTaoCanDlg(com.bralarel.selforder.food_adp.TaoCanDlg taoCanDlg) {
		this.taoCanDlg = taoCanDlg;
	}

	/**
	 * tvFoodName is created in crtFoodNameView, so this works only after the content view has been
	 * built.
	 */
	public void setTipsTitle(String title){
		tvFoodName.setText(title);
	}
	
	public void setXfcpPid(Integer xfcpPid) {
		this.xfcpPid = xfcpPid;
	}
}
