/*
 * Shows one XiaoFeiCaiPing food row's applicable CaiPingZuoFa entries and lets the user toggle
 * them into ZuoFaInShiFa, add or remove a hand-written entry, or clear them all. New rows hang off
 * the food's CaiShiFa row, which getShiFaPid finds or creates. Every write is followed by
 * reflashZuoFa and rebulidZuoFaStr, so the button grid and the ZuoFa text are reread from the
 * database. Display queries run in AsyncTasks whose onPostExecute builds the views, while click
 * handlers run their SQL directly on the UI thread. curZfTypePid picks what the right-hand grid
 * lists, and show() blocks in a nested message loop until dismiss().
 */
package com.bralarel.selforder.dianCai;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.bill.BillMgrDlg;
import com.bralarel.selforder.comDlgs.GetAmountDlg;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.food_adp.FoodAdp;
import com.bralarel.selforder.util.FontSizeMgr;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ZuoFaDlg extends DlgBase {
	
	private TextView tvTitle;

	/**
	 * Left-hand column; rebulidZuoFaType lays the category button grid into it.
	 */
	private LinearLayout zfTypeView;
	
	private ImageButtonEx selfZuoFa;
	
	/**
	 * Parallel to zfTypePids: the button at index i belongs to the pid at index i, and
	 * reflashZuoFaType walks both lists together to restyle the buttons.
	 */
	private List<ImageButtonEx> zfTypeBtns = new Vector<ImageButtonEx>();
	
	/**
	 * A null entry stands for the selfZuoFa button, matching curZfTypePid == null.
	 */
	private List<Integer> zfTypePids = new Vector<Integer>();

	/**
	 * null means the grid lists the dish's own entries from getBenLeiZuoFaSql; otherwise it holds
	 * a ZuoFaLeiBie PID for getCookWaysByTypeSql.
	 */
	private Integer curZfTypePid;
	
	private LinearLayout zfView;
	 
	private TextView tvZfStr;
	 
	private Handler mHandler;
	 
	/**
	 * Cached CaiShiFa PID; once getShiFaPid sets it, later calls on this instance skip the
	 * database.
	 */
	private Integer csfPid;
	 
	/**
	 * When set, this row's pid identifies the food and takes priority over foodAdp.
	 */
	private BillMgrDlg.FoodRowInBillMgrDlg foodViewInBillMgr;
	
	private FoodAdp foodAdp;
	
	public ZuoFaDlg(Context context) {
		super(context, 468, 481);
	}

	// Escapes single quotes for use inside a SQL string literal
	private static String sqlStr(String s){
		// Example: a'b becomes a''b, so the quote cannot end the literal early; null is returned
		// unchanged.
		return s == null ? null : s.replace("'", "''");
	}

	private View crtTitleView(){
		tvTitle = new TextViewEx(getContext());
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(FontSizeMgr.foodSuperType_size);
		tvTitle.setTextColor(0xFFFFFFFF);
		return tvTitle;
	}
	
	/**
	 * Builds the row holding the current ZuoFa text and the close button.
	 */
	private View crtZfStrView(){
		ImageButtonEx btnClose = new ImageButtonEx(getContext(), R.drawable.kai_tai_select_up, R.drawable.kai_tai_select_down);
		btnClose.setOnClickListener(new Cancel());
		btnClose.setTextSize(getComFontSize());
		btnClose.setText("\u5173\u95ed");
		
		tvZfStr = new TextViewEx(getContext());
		tvZfStr.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		tvZfStr.setTextSize(getComFontSize());
		tvZfStr.setTextColor(Color.BLACK);
		
		// The values passed to add and addGlue grow along the row, so each appears to give where
		// its cell ends: glue to 20, label to 365 (455 - 20 - 70), button to 455, glue to 470.
		AbsoluteLayoutEx lay = new AbsoluteLayoutEx();
		lay.addGlue(20);
		lay.add(tvZfStr, 455 - 20 - 70);
		lay.add(btnClose, 455);
		lay.addGlue(470);
		LinearLayout layout = new LinearLayout(getContext());
    	lay.doLayout(layout);
    	return layout;
	}
	
	/**
	 * Puts the category column (zfTypeView) beside the entry grid (zfView), with a separator line
	 * above and below.
	 */
	private View crtZuoFaView(){
		zfTypeView = new LinearLayout(getContext());
		zfTypeView.setBackgroundResource(R.drawable.zuo_fa_dlg_zftype_bg);
		
		zfView = new LinearLayout(getContext());
		
		AbsoluteLayoutEx lay = new AbsoluteLayoutEx();
		lay.addGlue(20);
		lay.add(zfTypeView, 130);
		lay.addGlue(135);
		lay.add(zfView, 461);
		lay.addGlue(481);
		LinearLayout layout = new LinearLayout(getContext());
    	lay.doLayout(layout);
		
		// The separator rows reuse the same AbsoluteLayoutEx after its first doLayout call.
		LinearLayout northLine = new LinearLayout(getContext());
		northLine.setBackgroundResource(R.drawable.bill_mgr_line);
		LinearLayout northLayout = new LinearLayout(getContext());
		lay.addGlue(20);
		lay.add(northLine, 461);
		lay.addGlue(481);
    	lay.doLayout(northLayout);

		LinearLayout line = new LinearLayout(getContext());
		line.setBackgroundResource(R.drawable.bill_mgr_line);
		LinearLayout southLayout = new LinearLayout(getContext());
		lay.addGlue(20);
		lay.add(line, 461);
		lay.addGlue(481);
    	lay.doLayout(southLayout);

		LinearLayout layAll = new LinearLayout(getContext());
		BorderLayout l = new BorderLayout();
		l.add(northLayout, BorderLayout.POSTION.NORTH);
		l.add(layout, BorderLayout.POSTION.CENTER);
		l.add(southLayout, BorderLayout.POSTION.SOUTH);
		l.doLayout(layAll);
		
		return layAll;
	}
	
	
	/**
	 * Precondition: setFoodViewInBillMgr or setFoodAdp must be called before the dialog starts,
	 * otherwise foodAdp is dereferenced while null.
	 */
	private Integer getFoodPid(){
		return foodViewInBillMgr != null ? foodViewInBillMgr.pid : foodAdp.getXfcpPid();
	}

	/**
	 * Returns the food's CaiShiFa PID, creating the row on first need. Callers use it as the ShiFa
	 * key for ZuoFaInShiFa inserts and deletes.
	 */
	private Integer getShiFaPid(){
		if (this.csfPid != null) return this.csfPid;
		
		String sql = "";
		sql += "SELECT PID\n";
		sql += "FROM CaiShiFa\n";
		sql += String.format("WHERE Cai = %d\n", getFoodPid());
		SpringEx.CursorEx cr = executeSqlRetObj(sql);
		// A null cursor is taken as no matching row.
		if (cr != null) {
			this.csfPid = cr.getInt(0);
		}
		else {
			// The new PID is the table maximum plus one (max 41 gives 42); the text columns are
			// written as empty strings.
			this.csfPid = this.getMaxPid("CaiShiFa").intValue() + 1;
			
			sql = "";
			sql += "INSERT INTO CaiShiFa(PID\n";
			sql += "       ,CaiShiFaID\n";
			sql += "       ,CaiShiFaName\n";
			sql += "       ,MiaoShu\n";
			sql += "       ,MiaoShuTmp\n";
			sql += "       ,Cai)\n";
			sql += String.format("VALUES (%d\n", this.csfPid);
			sql += "       ,''\n";
			sql += "       ,''\n";
			sql += "       ,''\n";
			sql += "       ,''\n";
			sql += String.format("       ,%d)\n", getFoodPid());

			executeUpdateSql(sql);
		}
		
		return this.csfPid;
	}
	
	/**
	 * Rereads the food name and its ZuoFa column in the background, then shows them in the title
	 * and label on the UI thread.
	 */
	private void rebulidZuoFaStr(){
		new AsyncTask<String, String, String>(){
			String xfcpName;
			String strZf;
			@Override
			protected String doInBackground(String... params) {
				String sql = "";
				sql += "SELECT XiaFeiCaiPingName\n";
				sql += "       ,IFNULL(ZuoFa,'') zf\n";
				sql += "FROM XiaoFeiCaiPing\n";
				sql += String.format("WHERE PID = %d\n", getFoodPid());
				
				try{
					// If no row matches, cr is null and the resulting exception lands in the catch
					// below, leaving both texts empty.
					SpringEx.CursorEx cr = executeSqlRetObj(sql);
					xfcpName = cr.getString(0);
					strZf = cr.getString(1);
				}
				catch(Exception ex){
					LogUtils.e(StackTraceToString.getExceptionTrace(ex));
					
					xfcpName = "";
					strZf = "";
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(String result){
				tvTitle.setText(xfcpName);
				tvZfStr.setText(strZf);
			}
		}.execute("");
	}
	
	/**
	 * Loads the ZuoFaLeiBie categories and builds one button per category, after a fixed first
	 * button for the dish's own list.
	 */
	private void rebulidZuoFaType(){
		new AsyncTask<String, String, String>(){
			List<CursorEx> zfTypes;
			@Override
			protected String doInBackground(String... params) {
				String sql = "";
				sql += "\n";
				sql += "SELECT PID,[Name]\n";
				sql += "FROM ZuoFaLeiBie\n";
				// The cast sorts IDs as numbers, so "10" comes before "9" in this descending
				// order, rather than text order putting "9" first.
				sql += "ORDER BY cast(ID as int) DESC\n";
				
				try{
					zfTypes = executeSqlRetList(sql);
				}
				catch(Exception ex){
					LogUtils.e(StackTraceToString.getExceptionTrace(ex));
					zfTypes = new Vector<CursorEx>();
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(String result){
				GridLayoutScroll gl = new GridLayoutScroll(4, 1);

				// This button is always entry 0 of zfTypeBtns and zfTypePids.
				selfZuoFa = new ImageButtonEx(getContext(), R.drawable.dian_cai_ft_unselect, R.drawable.dian_cai_ft_unselect);
				selfZuoFa.setText("\u672c\u7c7b\u505a\u6cd5");
				selfZuoFa.setTextColor(Color.BLACK);
				selfZuoFa.setTextSize(getComFontSize());
				selfZuoFa.setOnClickListener(new SelfZuoFaType());
				gl.add(selfZuoFa);
				zfTypeBtns.add(selfZuoFa);
				zfTypePids.add(null);
				
				for (CursorEx cr : zfTypes){
					Integer pid = cr.getInt(0);
					String name = cr.getString(1);
					
					ImageButtonEx imgBtn = new ImageButtonEx(getContext(), R.drawable.dian_cai_ft_unselect, R.drawable.dian_cai_ft_unselect);
					imgBtn.setText(name);
					imgBtn.setTextColor(Color.BLACK);
					imgBtn.setTextSize(getComFontSize());
					imgBtn.setOnClickListener(new ZuoFaType(pid));
					gl.add(imgBtn);
					zfTypeBtns.add(imgBtn);
					zfTypePids.add(pid);
				}
				
				gl.doLayout(zfTypeView);
				// Calling this only after the category buttons exist means the first entry list is
				// loaded once they can be highlighted.
				reflashZuoFaType();
			}
		}.execute("");
	}
	
	/**
	 * Only a food opened from the bill manager has a row to redraw; a foodAdp-based dialog does
	 * nothing here.
	 */
	private void refalshFoodView(){
		if (foodViewInBillMgr != null) foodViewInBillMgr.reflash();
	}
	
	/**
	 * Fills zfView with entry buttons for the current type and marks which ones the food already
	 * holds in ZuoFaInShiFa.
	 */
	private void reflashZuoFa(){
		new AsyncTask<String, String, String>(){
			List<CursorEx> zfs;
			// Maps each saved ZuoFaInShiFa name to its IsHandWrited flag; a duplicate name keeps
			// the flag of the last row read.
			private Map<String, Boolean> zfUsed = new HashMap<String, Boolean>();
			private Integer zfTypePid;
			private Boolean hasWriteHanZF = false;

			// Selects CaiPingZuoFa rows tied to the dish's CaiPing, its XiaoLei, or its DaiLei.
			// XiaoLei rows apply unless cp.BuJiChengXLZF is set. DaiLei rows apply only when
			// neither BuJiChengDLZF flag is set. NoShowZuoFa comes from the level the row is
			// attached to.
			private String getBenLeiZuoFaSql(){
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
				sql += "           FROM XiaoFeiCaiPing xfcp\n";
				sql += "           INNER JOIN CaiPing cp ON xfcp.XiaFeiCaiPingID = cp.CaiPingID\n";
				sql += "           INNER JOIN CaiPingXiaoLei xl ON cp.XiaoLei = xl.PID\n";
				sql += "           INNER JOIN CaiPingDaiLei dl ON xl.DaiLei = dl.PID\n";
				sql += String.format("           WHERE xfcp.pid = %d) t ON (t.cpPid = zf.CaiP \n", getFoodPid());
				sql += "                                       OR (t.xlPID = zf.CaiLei AND t.cpBuJiChengXLZF = 0)\n";
				sql += "                                       OR (t.dlPid = zf.CaiDaLei AND t.cpBuJiChengDLZF = 0 \n";
				sql += "                                                                  AND t.xlBuJiChengDLZF = 0))\n";
				// NULLs sort lowest, so DESC lists CaiP-attached rows first, then CaiLei rows,
				// then CaiDaLei rows.
				sql += "ORDER BY zf.CaiP DESC\n";
				sql += "         ,zf.CaiLei DESC\n";
				sql += "         ,zf.CaiDaLei DESC\n";
				
				return sql;
			}
			
			// Lists every entry in the chosen ZuoFaLeiBie regardless of the dish; it returns only
			// three columns.
			private String getCookWaysByTypeSql(Integer pid){
				String sql = "";
				sql += "SELECT zf.PID, zf.CaiPingZuoFaName, zf.JiaGe\n";
				sql += "FROM CaiPingZuoFa zf\n";
				sql += "INNER JOIN ZuoFaLeiBie lb ON lb.PID = zf.LeiBie\n";
				sql += String.format("WHERE lb.PID = %d\n", pid);
				
				return sql;
			}
			
			@Override
			protected String doInBackground(String... params) {
				String sql = zfTypePid == null ? getBenLeiZuoFaSql() : getCookWaysByTypeSql(zfTypePid);
				
				try{
					zfs = executeSqlRetList(sql);
				}
				catch(Exception ex){
					LogUtils.e(StackTraceToString.getExceptionTrace(ex));
					zfs = new Vector<CursorEx>();
				}

				sql = "";
				sql += "SELECT zf.Name\n";
				sql += "       ,IFNULL(zf.IsHandWrited,0) wh\n";
				sql += "FROM ZuoFaInShiFa zf\n";
				sql += "INNER JOIN CaiShiFa csf ON zf.ShiFa = csf.PID\n";
				sql += "INNER JOIN XiaoFeiCaiPing xfcp ON csf.Cai = xfcp.PID\n";
				sql += String.format("WHERE xfcp.PID = %d\n", getFoodPid());
				
				List<CursorEx> crList;
				try{
					crList = executeSqlRetList(sql);
				}
				catch(Exception ex){
					LogUtils.e(StackTraceToString.getExceptionTrace(ex));
					crList = new Vector<CursorEx>();
				}
				
				for (CursorEx cr : crList){
					String name = cr.getString(0);
					Boolean bWH = cr.getBoolean(1);
					if (bWH) hasWriteHanZF = true;
					zfUsed.put(name, bWH);
				}
				return null;
			}
			
			@Override
			protected void onPreExecute(){
				// Copies curZfTypePid on the UI thread before the background work starts, so a
				// click during the query cannot switch which SQL runs.
				zfTypePid = curZfTypePid;
			}
			
			@Override
			protected void onPostExecute(String result){
				GridLayoutScroll gl = new GridLayoutScroll(4, 2);
				
				{
					ImageButtonEx imgBtn = new ImageButtonEx(getContext(), R.drawable.tbl_mgr_tbl_uncheck, R.drawable.tbl_mgr_tbl_uncheck);
					imgBtn.setText("\u6e05\u9664");
					imgBtn.setTextColor(Color.BLACK);
					imgBtn.setTextSize(getComFontSize());
					imgBtn.setOnClickListener(new ClearZuoFa());
					gl.add(imgBtn);
					
					// The clear button shows as checked whenever the food holds any saved entry.
					if (!zfUsed.isEmpty()) 
						imgBtn.setImg(R.drawable.tbl_mgr_tbl_check, R.drawable.tbl_mgr_tbl_check);
				}
				
				// When the global flag is true, the hand-written button is not offered at all.
				boolean bNoShowHZF = GlobalParams.getInstance(getContext()).getBooleanOrDefault(GlobalParams.BuYunQuShouXieZuoFaKey, false);
				if (!bNoShowHZF){
					ImageButtonEx imgBtn = new ImageButtonEx(getContext(), R.drawable.tbl_mgr_tbl_uncheck, R.drawable.tbl_mgr_tbl_uncheck);
					imgBtn.setText("\u624b\u5199\u505a\u6cd5");
					imgBtn.setTextColor(Color.BLACK);
					imgBtn.setTextSize(getComFontSize());
					imgBtn.setOnClickListener(new WriteZuoFa());

					// Checked when at least one saved row has IsHandWrited set.
					if (hasWriteHanZF)
						imgBtn.setImg(R.drawable.tbl_mgr_tbl_check, R.drawable.tbl_mgr_tbl_check);
					gl.add(imgBtn);
				}
				
				for (CursorEx cr : zfs){
					// Only the dish's own query has the NoShowZuoFa column; hidden methods are skipped.
					if (zfTypePid == null && cr.getBoolean(3))
						continue;
					Integer pid = cr.getInt(0);
					String zf = cr.getString(1);
					BigDecimal jiaGe = cr.getBigDecimal(2);
					
					ImageButtonEx imgBtn = new ImageButtonEx(getContext(), R.drawable.dian_cai_food_up, R.drawable.dian_cai_food_up);
					imgBtn.setOnClickListener(new ZuoFa(pid, zf, jiaGe));
					// compareTo ignores scale, so a price of 0.00 still counts as zero and shows
					// the name alone; any other price adds a second "+price" line.
					if (jiaGe.compareTo(BigDecimal.ZERO) == 0)
						imgBtn.setText(zf);
					else {
						imgBtn.setText(String.format("%s\n+%s", zf, cvtDoubleWithPoint(jiaGe.doubleValue())));
					}
					imgBtn.setTextColor(Color.BLACK);
					imgBtn.setTextSize(getComFontSize());
					
					// Checked only when the name is saved as a non-hand-written row; a missing
					// name (null) or a hand-written match leaves it unchecked.
					Boolean b = zfUsed.get(zf);
					if (b != null && !b)
						imgBtn.setImg(R.drawable.tbl_mgr_tbl_check, R.drawable.tbl_mgr_tbl_check);
					
					gl.add(imgBtn);
				}
				
				gl.doLayout(zfView);
			}
			
		}.execute("");
	}
	
	/**
	 * Restyles each category button from the parallel lists against curZfTypePid, then reloads the
	 * entry grid for that type.
	 */
	private void reflashZuoFaType(){
		for (int i = 0; i < zfTypeBtns.size(); i++){
			ImageButtonEx imgBtn = zfTypeBtns.get(i);
			Integer pid = zfTypePids.get(i);
			if(curZfTypePid == pid)
				imgBtn.setImg(R.drawable.dian_cai_ft_selected, R.drawable.dian_cai_ft_selected);
			else
				imgBtn.setImg(R.drawable.dian_cai_ft_unselect, R.drawable.dian_cai_ft_unselect);
		}
		
		reflashZuoFa();
	}
	
	@Override
	public View crtContentView() {
		// Stacks the title, the ZuoFa text row and the two lists vertically, with glue gaps
		// between them.
		AbsoluteLayoutEx lay = new AbsoluteLayoutEx();
		lay.setOrientation(1);
		lay.add(crtTitleView(), 45);
		lay.addGlue(65);
		lay.add(crtZfStrView(), 125);
		lay.addGlue(135);
		lay.add(crtZuoFaView(), 450);
		lay.addGlue(480);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setBackgroundResource(R.drawable.zuo_fa_dlg_bg);
    	lay.doLayout(layout);
    	
        return layout;
	}
	
	public BillMgrDlg.FoodRowInBillMgrDlg getFoodViewInBillMgr(){
		return foodViewInBillMgr;
	}
	
	public void setFoodAdp(FoodAdp foodAdp){
		this.foodAdp = foodAdp;
	}
	
	public void setFoodViewInBillMgr(BillMgrDlg.FoodRowInBillMgrDlg foodViewInBillMgr){
		this.foodViewInBillMgr = foodViewInBillMgr;
	}
	
	// Blocks in a nested message loop until dismiss() posts the message that ends it
	@Override
	public void show() {
		// Handler() binds to the calling thread's Looper, so show must be called on a thread that
		// has one. The RuntimeException thrown here escapes Looper.loop below and is swallowed,
		// which returns control to show's caller.
		mHandler = new Handler() {
			@Override
		    public void handleMessage(Message msg) {
		        throw new RuntimeException();
		      }
		};
		
		super.show();
	    try { Looper.loop(); } 
	    catch(RuntimeException e2) {}
	}
	
	@Override
	protected void onStart(){
		// Resetting curZfTypePid before building the categories makes each opening start on the
		// dish's own list.
		super.onStart();
		
		rebulidZuoFaStr();
		curZfTypePid = null;
		rebulidZuoFaType();
	}
	
	@Override
	public void dismiss(){
		// mHandler is only created in show, so dismiss expects show to have run first; the posted
		// message ends the nested loop.
		super.dismiss();
		
	    Message m = mHandler.obtainMessage();
	    mHandler.sendMessage(m);
	}

	/**
	 * Deletes every saved entry in all CaiShiFa rows of the food; a food with no CaiShiFa row is
	 * left untouched.
	 */
	private class ClearZuoFa extends OnClickListenerEx{
		@Override
		public void onClickEx(View v) {
			String sql = "";
			sql += "\n";
			sql += "SELECT PID\n";
			sql += "FROM CaiShiFa\n";
			sql += String.format("WHERE Cai = %d\n", getFoodPid());
			
			List<CursorEx> crList = executeSqlRetList(sql);
			if (crList.isEmpty()) return;
			
			String strList = "";
			// Joins the PIDs into a comma list, such as rows 3 and 7 giving "3,7", so a single
			// DELETE covers them all.
			for (CursorEx cr : crList){
				strList = strList.equals("") ? String.format("%d", cr.getInt(0)) 
											 : String.format("%s,%d", strList, cr.getInt(0));
			}
			
			sql = "DELETE FROM ZuoFaInShiFa\n";
			sql += String.format("WHERE ShiFa IN (%s)\n", strList);
			executeUpdateSql(sql);

			for(CursorEx cr : crList){
				upgCaiShiFa(cr.getInt(0));
			}
			
			reflashZuoFa();
			rebulidZuoFaStr();
		}
		
	}
	
	private class Cancel extends OnClickListenerEx{
		@Override
		public void onClickEx(View v) {
			ZuoFaDlg.this.dismiss();
			refalshFoodView();
		}
	}
	
	private class ZuoFaType extends OnClickListenerEx{
		
		private Integer pid;
		public ZuoFaType(Integer pid){
			this.pid = pid;
		}
		
		@Override
		public void onClickEx(View v) {
			// Switches the grid to this category; SelfZuoFaType below does the same with null for
			// the dish's own list.
			curZfTypePid = pid;
			reflashZuoFaType();
		}
		
	}
	
	private class SelfZuoFaType extends OnClickListenerEx{
		
		@Override
		public void onClickEx(View v) {
			curZfTypePid = null;
			reflashZuoFaType();
		}
		
	}

	private class WriteZuoFa extends OnClickListenerEx{
		@Override
		public void onClickEx(View v) {
			String sql;
			
			sql = "";
			sql += "\n";
			sql += "SELECT COUNT(1)\n";
			sql += "FROM ZuoFaInShiFa zf\n";
			sql += String.format("WHERE zf.Shifa = %d AND IsHandWrited = 1\n", getShiFaPid());
			// getShiFaPid may insert the CaiShiFa row here on first use.
			int num = executeSqlRetObj(sql).getInt(0);
			if (num != 0){
				sql = "DELETE FROM ZuoFaInShiFa \n";
				sql += String.format("WHERE ShiFa = %d AND IsHandWrited = 1\n", getShiFaPid());
				
				spring.executeUpdateSql(sql);
	 			
	 			upgCaiShiFa(getShiFaPid());
				reflashZuoFa();
				rebulidZuoFaStr();
			}
			else {
				ModFoodNameDlg modFoodNameDlg = new ModFoodNameDlg(getContext());
				modFoodNameDlg.setFoodName("");
				modFoodNameDlg.setPrice(BigDecimal.ZERO);
				modFoodNameDlg.setTitle("\u624b\u5199\u505a\u6cd5");
				modFoodNameDlg.setPriceTips("\u505a\u6cd5\u4ef7\u683c\uff1a");
				modFoodNameDlg.setFoodNameTips("\u505a\u6cd5\u540d\u79f0\uff1a");
				modFoodNameDlg.setCanModName(true);
				modFoodNameDlg.show();
				
				// Boolean.TRUE.equals treats a null result as not changed, so a cancelled entry
				// inserts nothing.
				if (Boolean.TRUE.equals(modFoodNameDlg.getChanged())){
					String name = modFoodNameDlg.getFoodName();
					BigDecimal jiaGe = modFoodNameDlg.getPrice();
					
					Integer pid = ZuoFaDlg.this.getMaxPid("ZuoFaInShiFa").intValue() + 1;

					sql = "";
					sql += "INSERT INTO ZuoFaInShiFa\n";
					sql += "\t      ([Pid]\n";
					sql += "\t      ,[Name]\n";
					sql += "          ,JiaGe\n";
					sql += "          ,ShiFa\n";
					sql += "          ,SelfAmount\n";
					sql += "          ,Unit\n";
					sql += "          ,IsHandWrited)\n";
					sql += String.format("SELECT %d\n", pid);
					sql += String.format("       ,'%s'\n", sqlStr(name));
					// The price goes in as a bare numeric literal from BigDecimal.toString, such
					// as 3.50.
					sql += String.format("       ,%s\n", jiaGe.toString());
					sql += String.format("       , %d sf\n", getShiFaPid());
					sql += String.format("       , %d selfAmount\n", 0);
					sql += String.format("       ,'%s'\n", "");
					sql += String.format("       ,%d handWrite\n", 1);
					
					executeUpdateSql(sql);
		 			
		 			upgZuoFaInShiFa(pid);
					reflashZuoFa();
					rebulidZuoFaStr();
				}
			}
		}
	}

 	private class ZuoFa extends OnClickListenerEx{
 		
 		private Integer pid;
 		private BigDecimal jiaGe;
 		private String name;
 		
 		public ZuoFa(Integer pid, String zf, BigDecimal jiaGe){
 			this.pid = pid;
 			this.jiaGe = jiaGe;
 			this.name = zf;
 		}
 		
 		@Override
 		public void onClickEx(View arg0) {
 			String sql = "";
 			sql += "\n";
 			sql += "SELECT COUNT(1)\n";
 			sql += "FROM ZuoFaInShiFa zf\n";
 			sql += "INNER JOIN CaiShiFa csf ON zf.Shifa = csf.PID\n";
 			sql += String.format("WHERE csf.PID = %d\n", getShiFaPid());
 			sql += String.format("AND zf.[Name] = '%s' AND IsHandWrited <> 1", sqlStr(name));
 			
 			CursorEx cr = executeSqlRetObj(sql);
			int num = cr.getInt(0);
			if (num == 1){
				sql = "DELETE FROM ZuoFaInShiFa \n";
				sql += String.format("WHERE ShiFa = %d\n", getShiFaPid());
				sql += String.format("AND [Name] = '%s' AND IsHandWrited <> 1", sqlStr(name));
				
				executeUpdateSql(sql);
	 			
	 			upgXiaoFeiCaiPing(getFoodPid());
				reflashZuoFa();
				rebulidZuoFaStr();
			}
			else {
				BigDecimal amount = BigDecimal.ZERO;
				sql = "";
				sql += "SELECT MulSelfAmount\n";
				sql += "FROM CaiPingZuoFa\n";
				sql += String.format("WHERE PID = %d\n", pid);
				cr = executeSqlRetObj(sql);
				// When MulSelfAmount is set, a quantity is asked for. Cancelling returns without
				// inserting, and an entered 0 or null is stored as 1; otherwise the amount stays
				// 0.
				if (cr.getBoolean(0)){
					GetAmountDlg getAmtDlg = new GetAmountDlg(getContext());
					getAmtDlg.setTitle(name);
					getAmtDlg.setAmountTips("\u6570\u91cf\uff1a");
					getAmtDlg.setAmount(BigDecimal.ZERO);
					getAmtDlg.show();
					
					if (!Boolean.TRUE.equals(getAmtDlg.getChanged())) return;
					
					amount = getAmtDlg.getAmount();
					if (amount == null || amount.compareTo(BigDecimal.ZERO) == 0){
						amount = BigDecimal.ONE;
					}
				}
				
				// The new PID is the ZuoFaInShiFa maximum plus one.
				int zfId = ZuoFaDlg.this.getMaxPid("ZuoFaInShiFa").intValue() + 1;
				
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
				// INSERT ... SELECT copies the ID, name and price from the CaiPingZuoFa row, so
				// the stored price comes from the table rather than from this button's jiaGe.
				sql += String.format("SELECT %d\n", zfId);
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
	 			
	 			upgZuoFaInShiFa(zfId);
				reflashZuoFa();
				rebulidZuoFaStr();
			}
 		}
 	}
}
