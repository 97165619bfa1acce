/*
 * Base class for the app's kiosk dialogs: it sizes the window to the display, hides the soft
 * keyboard, reads cached settings and closes idle dialogs. Touching a dialog restarts one shared
 * two-minute timer; when the timer fires, DismissHandler dismisses every dialog that show() put in
 * openDialogs. The order helpers read the current bill's dishes and cooking methods from the local
 * database and turn them into a "DC" request. They send it, and if no good reply comes back they
 * poll by its TimeSign for up to ten seconds. Most other methods are thin wrappers around
 * SpringEx, MemoryCache and GlobalParams.
 */
package com.bralarel.selforder.base;

import android.view.Gravity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.OrderBillDialog;
import com.bralarel.selforder.dialog.ConfirmDialog;
import com.bralarel.selforder.dialog.TimedDialog;
import com.bralarel.selforder.theme.UiScale;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class BaseDialog extends Dialog {
	/**
	 * Dialogs waiting for the idle timeout; the set is shared by all instances and read by
	 * DismissHandler.
	 */
	static final Set openDialogs = new HashSet();

	/**
	 * Reference screen size; onCreate scales the width and height given to a constructor from it
	 * to the real display.
	 */
	public static int defaultWidth = 1280;
	public static int defaultHeight = 800;
	/**
	 * Returned by getResultMessage on success, so callers can compare against it.
	 */
	public static String successText = "SUCCESS";

	/**
	 * Idle time before auto-dismiss: 2 * 60 * 1000 = 120000 ms.
	 */
	private long autoDismissDelay = 2 * 60 * 1000;
	/**
	 * Static, so a single pending message 110 serves all dialogs, and each reset delays the
	 * dismissal of every registered one.
	 */
	private static Handler dismissHandler = new DismissHandler();

	protected int width;
	protected int height;
	public SpringEx db;
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	protected SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Full-screen dialog at the reference size, so onCreate resizes it only when the display
	 * differs.
	 */
	public BaseDialog(Context context) {
		super(context, R.style.FullTheme);
		width = defaultWidth;
		height = defaultHeight;
		db = SpringEx.getInstance(getContext());// 初始化数据库
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);// 不显示软键盘
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏显示窗口，隐藏状态栏
	}

	/**
	 * Popup of the given size in reference pixels; for example, 640x400 becomes half the display
	 * in each direction.
	 */
	public BaseDialog(Context context, int width, int height) {
		super(context, R.style.PopDlgTheme);
		this.width = width;
		this.height = height;
		db = SpringEx.getInstance(getContext());// 初始化数据库
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);// 不显示软键盘
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏显示窗口，隐藏状态栏
	}

	// Polls the order result for up to 10 seconds
	private Boolean pollOrderResult(String timeSign) {
		long start = System.currentTimeMillis();
		// Each pass sleeps 200 ms and then sends with a 1000 ms timeout, so the deadline is
		// checked only between passes and the last pass can end past 10 s.
		while (System.currentTimeMillis() - start <= 10000) {
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
			}
			JSONObjectEx request = db.getJsonObject("CHA_XUN_DIAN_CAI_JIE_GOU");
			request.put("TimeSign", timeSign);
			WSResponse response = db.sendMsg(request, 1000L);
			// Only code 1 counts; any other reply keeps polling until the deadline.
			if ((response != null) && (response.isSuccess() == true)
					&& (response.getBaseResponse().getCode() == 1)) {
				return true;
			}
		}
		return false;
	}

	private void resetDismissTimer() {
		// Removing first keeps at most one dismissal pending, so the two-minute count restarts
		// from now.
		dismissHandler.removeMessages(110);
		dismissHandler.sendEmptyMessageDelayed(110, this.autoDismissDelay);
	}

	/**
	 * False when BoZiDingZhiKey is set. Otherwise true if SefNoOperCloseToMainViewKey is on, or
	 * for any dialog other than OrderBillDialog, so the bill dialog stays open unless that setting
	 * asks otherwise.
	 */
	private boolean needsAutoDismiss() {
		boolean customBuild = MemoryCache.getInstance().getBooleanOrDefault(
				GlobalParams.BoZiDingZhiKey, false);
		if (!customBuild) {
			boolean sefNoOperCloseTo = getBooleanSetting(
					GlobalParams.SefNoOperCloseToMainViewKey, false);
			if (sefNoOperCloseTo)
				return true;
			if (!(this instanceof OrderBillDialog))
				return true;
		}
		return false;
	}

	protected static void applyTextStyle(TextView label, int textSize) {
		label.setTextColor(Color.BLACK);
		label.setTextSize(textSize);
		label.setGravity(Gravity.CENTER);
	}

	protected static void applyDefaultStyle(ImageButtonEx button) {
		button.setTextColor(Color.BLACK);
		button.setTextSize(UiScale.uiSize4);
		button.setGravity(Gravity.CENTER);
	}

	/**
	 * True for empty or whitespace-only text.
	 */
	public static boolean isBlank(EditText editText) {
		return editText.getText().toString().trim().equals("");
	}

	public static Boolean isNullOrBlank(String text) {
		return text == null || text.trim().equals("");
	}

	public static int getTextSize() {
		return UiScale.uiSize4;
	}

	public abstract View createContentView();

	/**
	 * Wraps the food list in a DC template. TimeSign is the send time in ms, and getResultMessage
	 * later polls with it. TblId falls back to "101" when CUR_TBL_ID is unset.
	 */
	public final JSONObjectEx buildOrderRequest(String billID, JSONArray foods){
         JSONObjectEx request;

        request = db.getJsonObject("DC");//点菜
        request.put("BillID", billID);
        request.put("TimeSign", System.currentTimeMillis());  
        request.put("Auto", true);
        request.put("TblId", db.getAppCfgPara("CUR_TBL_ID", "101"));  
        request.put("Foods", foods);
        
        return request;
	}
	
	public final WSResponse sendTimedRequest(String path, JSONObjectEx request) {
		return db.sendMsg(path, request, 2000L);
	}

	/**
	 * Checks MemoryCache first, then GlobalParams with def, and caches what it found, so the first
	 * caller's default sticks for later calls with the same name.
	 */
	public final Boolean getBooleanSetting(String name, Boolean def) {
		Boolean result = MemoryCache.getInstance().getBooleanOrDefault(name, null);
		if (result == null) {
			result = GlobalParams.getInstance(getContext()).getBooleanOrDefault(
					name, def);
			MemoryCache.getInstance().putBoolean(name, result);
		}
		return result;
	}

	/**
	 * Same lookup and caching as getBooleanSetting, for integers.
	 */
	public final Integer getIntegerSetting(String name, Integer def) {
		Integer val = MemoryCache.getInstance().getInteger(name);
		if (val == null) {
			val = GlobalParams.getInstance(getContext()).getIntegerOrDefault(name,
					def);
			MemoryCache.getInstance().putInteger(name, val);
		}
		return val;
	}

	public void storeValue(int key, String v) {
		db.playMic(key, v);
	}

	public void applyDefaultTextStyle(TextView label) {
		applyTextStyle(label, getTextSize());// 设置标签
	}

	public final void setFlag(Integer key, Boolean val) {
		db.upgXiaoFeiCaiPing(key, val);
	}

	public final WSResponse sendRequest(JSONObjectEx request) {
		return db.sendMsg(request);
	}

	public final String formatPrice(Double value) {
		return SpringEx.cvtDoubleWithPoint(value);
	}

	public final String getString(String key, String defaultVal) {
		return db.getAppCfgPara(key, defaultVal);
	}

	public final void setTimestamp(long ts) {
		SpringEx.sleepEx(ts);
	}

	public final void updateMethodItemTotals(Integer v) {
		db.upgZuoFaInShiFa(v);
	}

	/**
	 * Returns successText for code 1 and the server detail for any other code. After a failed or
	 * missing reply it polls with the request's TimeSign, and if that also fails it returns a
	 * network-failure message.
	 */
	public final String getResultMessage(JSONObjectEx request) {
		WSResponse response = db.sendMsg(request, 5000L);

		if (response != null && response.isSuccess()) {
			BaseResponse presult = response.getBaseResponse();
			if (presult.getCode() == 1)
				return successText;
			return presult.getDetail();
		}

		// A JSONException here skips polling and falls through to the failure text.
		try {
			if (pollOrderResult(request.getString("TimeSign")))
				return successText;
		} catch (JSONException e) {
			LogUtils.e(StackTraceToString.getExceptionTrace(e));
		}
		return "网络连接失败！";
	}

	public final String formatQuantity(Double value) {
		return SpringEx.cvtDouble(value);
	}

	public final void updateMethodTotals(Integer v) {
		db.upgCaiShiFa(v);
	}

	public final void saveString(String key, String value) {
		db.setAppCfgPara(key, value);
	}

	/**
	 * Same cache-then-GlobalParams lookup as getBooleanSetting, for strings.
	 */
	public final String getCachedString(String key, String defaultVal) {
		String ret = MemoryCache.getInstance().getString(key);
		if (ret == null) {
			ret = GlobalParams.getInstance(getContext()).getStringOrDefault(key,
					defaultVal);
			MemoryCache.getInstance().putString(key, ret);
		}
		return ret;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Each press restarts the idle timer, so the dialog closes two minutes after the last
		// touch.
		case MotionEvent.ACTION_DOWN: {
			if (needsAutoDismiss()) {
				resetDismissTimer();
			}
			break;
		}
		}
		return super.dispatchTouchEvent(event);
	}

	public final String queryString(String sql, String defaultVal) {
		return db.getBillIDByName(sql, defaultVal);
	}

	public final Boolean confirm(String message) {
		ConfirmDialog dlg = new ConfirmDialog(getContext());
		dlg.setMessage(message);
		// True only when showAndWait returns 1.
		return dlg.showAndWait() == 1;
	}

	public final void showMessage(String message) {
		TimedDialog dialog = new TimedDialog(getContext());
		dialog.setDuration(1000L);
		dialog.setMessage(message);
		dialog.show();
	}

	public final Boolean execSql(String sql) {
		return db.executeUpdateSql(sql);
	}

	public final List queryList(String sql) {
		return db.executeSqlRetList(sql);
	}

	public final CursorEx queryRow(String sql) {
		return db.executeSqlRetObj(sql);
	}

	public final JSONObjectEx createRequest(String key) {
		return db.getJsonObject(key);
	}

	public final String getCurrentTable() {
		return db.getUUID();
	}

	/**
	 * Returns the PID of the XiaoFeiDan row the query yields. With no row, it inserts one named
	 * CUR_BILL_NAME using getMaxPid + 1 (for example, 7 gives 8) and returns that value.
	 */
	public final Integer getOrCreateBillId() {
		String sql = "";
		sql += "SELECT PID";
		sql += "\n";
		sql += "FROM XiaoFeiDan";
		sql += "\n";
		CursorEx record = db.executeSqlRetObj(sql);
		if (record != null) {
			return record.getInt(0);
		} else {
			Integer nextID = db.getMaxPid("XiaoFeiDan") + 1;
			sql = "INSERT INTO XiaoFeiDan(PID,kaiTaiShiJian,XiaoFeiDanName) \n"
					+ "            VALUES (%d,CURRENT_TIMESTAMP,'%s')";
			sql = String.format(sql, nextID, "CUR_BILL_NAME");
			db.executeUpdateSql(sql);
			return nextID;
		}
	}

	public final Integer getNextId(String tableName) {
		// Returns getMaxPid as it is, with no increment.
		Integer nextID = db.getMaxPid(tableName);
		return nextID;
	}

	/**
	 * A null from buildOrder means there are no dishes, reported as a prompt to order first;
	 * otherwise the order is sent and its result text returned.
	 */
	public final String getOrderStatus(String billId) {
		String error = "请您先点菜，再下单，谢谢！";
		JSONObjectEx request = buildOrder(billId);
		if (request == null) {
			return error;
		}
		return getResultMessage(request);
	}

	/**
	 * Columns 0 to 10 must stay in this order because buildOrder reads them by index. IFNULL
	 * supplies '' for no status, 0 for no gift flag and -1 for no main dish. Only dishes of the
	 * bill named CUR_BILL_NAME are returned, oldest first.
	 */
	public final List queryCurrentDishes() {
		String sql = "";
		sql += "SELECT xfcp.XiaFeiCaiPingID";
		sql += "\n"; // 0
		sql += "       ,xfcp.DianCaiShuLiang";
		sql += "\n"; // 1
		sql += "       ,xfcp.ShouGongGaiJia";
		sql += "\n"; // 2
		sql += "       ,xfcp.JiaGe";
		sql += "\n"; // 3
		sql += "       ,xfcp.Renamed";
		sql += "\n"; // 4
		sql += "       ,xfcp.XiaFeiCaiPingName";
		sql += "\n"; // 5
		sql += "       ,xfcp.DanWei";
		sql += "\n"; // 6
		sql += "       ,xfcp.Pid";
		sql += "\n"; // 7
		sql += "       ,IFNULL(xfcp.SCZhuangTai,'') SCZhuangTai";
		sql += "\n"; // 8
		sql += "       ,IFNULL(xfcp.ZengSong,0) ZengSong";
		sql += "\n"; // 9
		sql += "       ,IFNULL(xfcp.MainCai,-1) MainCai";
		sql += "\n"; // 10

		sql += "FROM XiaoFeiCaiPing xfcp";
		sql += "\n";
		sql += "INNER JOIN XiaoFeiDan xfd ON xfcp.XiaoFeiD = xfd.PID";
		sql += "\n";
		sql += String.format("WHERE xfd.XiaoFeiDanName = '%s'",
				"CUR_BILL_NAME");
		sql += "\n";
		sql += "ORDER BY xfcp.DianCaiShiJian ASC";
		sql += "\n";

		List records = db.executeSqlRetList(sql);
		return records;
	}

	/**
	 * Returns null when the current bill has no dishes.
	 */
	public final JSONObjectEx buildOrder(String billId) {

		JSONObjectEx request = null;
		List records = queryCurrentDishes();
		if (records.isEmpty()) {
			return null;
		}

		JSONArray foods = new JSONArray();
		Iterator it = records.iterator();
		while (it.hasNext()) {
			CursorEx record = (CursorEx) it.next();
			JSONObjectEx req = new JSONObjectEx();
			// Added before it is filled; the array holds the reference, so the later puts still
			// appear in it.
			foods.put(req);
			String id = record.getString(0);
			BigDecimal quantity = record.getBigDecimal(1);
			Boolean modPrice = record.getBoolean(2);
			BigDecimal price = record.getBigDecimal(3);
			Boolean modName = record.getBoolean(4);
			String name = record.getString(5);
			String unit = record.getString(6);
			Integer pidFood = record.getInt(7);
			String waitSign = record.getString(8);
			Boolean zengSong = record.getBoolean(9);
			Integer mainCai = record.getInt(10);

			req.put("FoodID", id);
			req.put("FoodPID", pidFood);
			req.put("MainCai", mainCai);
			req.put("Amount", quantity);
			req.put("Unit", unit);
			req.put("ComboID", "");
			req.put("ComBoGrpID", "");
			req.put("ReplaceSign", "");
			req.put("ReplaceFoodSign", "");
			// A status of "JQ" maps to WaitSign "01"; any other value sends an empty string.
			if("JQ".equals(waitSign)){
				req.put("WaitSign", "01");
			}
			else{
				req.put("WaitSign", "");
			}	
						
			req.put("ZengSong", zengSong);

			req.put("ModPrice", modPrice);
			req.put("Price", price);
			// The dish name is sent only when the Renamed flag is set.
			if (modName) {
				req.put("ModName", name);
			} else {
				req.put("ModName", "");
			}

			JSONArray cooks = new JSONArray();
			req.put("CookWays", cooks);

			String sql = "SELECT zf.ID";
			sql += "\n";
			sql += "       ,zf.Name";
			sql += "\n";
			sql += "       ,zf.IsHandWrited";
			sql += "\n";
			sql += "       ,zf.SelfAmount";
			sql += "\n";
			sql += "       ,zf.JiaGe";
			sql += "\n";
			sql += "FROM ZuoFaInShiFa zf";
			sql += "\n";
			sql += "INNER JOIN CaiShiFa csf ON zf.ShiFa = csf.PID";
			sql += "\n";
			// Cooking methods linked through CaiShiFa to this dish's Pid.
			sql += String.format("WHERE csf.Cai = %d", pidFood);
			sql += "\n";

			List recCooks = db.executeSqlRetList(sql);
			Iterator itCooks = recCooks.iterator();
			while (itCooks.hasNext()) {
				CursorEx recCook = (CursorEx) itCooks.next();
				JSONObjectEx reqCook = new JSONObjectEx();
				cooks.put(reqCook);
				String cookId = recCook.getString(0);
				String cookName = recCook.getString(1);
				Boolean handwrited = recCook.getBoolean(2);
				BigDecimal cookQuantity = recCook.getBigDecimal(3);
				BigDecimal cookPrice = recCook.getBigDecimal(4);

				// Handwritten methods send their text with an empty ID; the others send the ID
				// with empty text.
				if (handwrited) {
					reqCook.put("CookWayID", "");
					reqCook.put("CookWayTxt", cookName);
				} else {
					reqCook.put("CookWayID", cookId);
					reqCook.put("CookWayTxt", "");
				}
				reqCook.put("CookWayAmount", cookQuantity);
				reqCook.put("CookWayPrice", cookPrice);
			}
		}

		request = buildOrderRequest(billId, foods);
		return request;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createContentView());

		Display display = getWindow().getWindowManager().getDefaultDisplay();

		// Multiplying before dividing keeps integer precision; for example, 640 on a 1920-wide
		// display gives 1920 * 640 / 1280 = 960.
		width = display.getWidth() * width / defaultWidth;
		height = display.getHeight() * height / defaultHeight;
		// Skipped when the scaled size equals the reference size.
		if ((width != defaultWidth) || (height != defaultHeight)) {
			getWindow().setLayout(width, height);
		}

		// The dialog closes only from code, not by the back key or a touch outside it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onStart() {
		// Starts the idle timer as soon as the dialog appears, before any touch.
		if (needsAutoDismiss()) {
			resetDismissTimer();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Reapplies the scaled size each time the window regains focus.
			getWindow().setLayout(width, height);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void show() {
		// Only dialogs that auto-dismiss are registered for DismissHandler.
		if (needsAutoDismiss()) {
			openDialogs.add(this);
		}

		super.show();
	}
}
