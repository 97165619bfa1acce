/*
 * Base class for the app's dialogs, whose subclasses supply their layout through crtContentView.
 * It sizes each window from a 1280x800 reference to the real display, and it runs one idle timer
 * shared by all dialogs that take part in auto-close. Those dialogs are registered in show(), and
 * the timer restarts in onStart() and on every touch-down. When the timer fires, every registered
 * dialog is dismissed. It also submits orders built from the local bill tables, and when a send
 * fails it polls the server with the order's TimeSign to learn whether the order arrived anyway.
 * Most other methods pass straight through to SpringEx for SQL, messaging and config.
 */
package com.bralarel.selforder.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.MainActivity;
import com.bralarel.selforder.activity.SelfBillDlg;
import com.bralarel.selforder.comDlgs.ComfirmDlg;
import com.bralarel.selforder.comDlgs.TipsDlg;
import com.bralarel.selforder.util.FontSizeMgr;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 将一些特定查询sql集合到此处统一维护
 */
public abstract class DlgBase extends Dialog {	
	/**
	 * Message code the shared handler acts on; a message with any other what value is ignored.
	 */
	private static final int DLG_CLOSE = 110;
	/**
	 * Static set of dialogs that show() registered for auto-close; it is shared by all instances
	 * and emptied each time the timer fires.
	 */
	private static final Set<DlgBase> allDlg = new HashSet<DlgBase>();
	/**
	 * Reference screen size: widths and heights given in these units are scaled to the display,
	 * e.g. 640 on a 1920-wide screen becomes 1920*640/1280 = 960.
	 */
	public static int standerWinWidth = 1280;
	public static int standerWinHeight= 800;
	/**
	 * Result string that the SongDan overloads and checkQuanXian return on success; callers
	 * compare against it.
	 */
	public static String SUCCESS = "SUCCESS";
	/**
	 * Idle time before auto-close: 2*60*1000 = 120000 ms.
	 */
	private long DELAY_TIME = 2*60*1000;
	/**
	 * One static handler for all dialogs, so a single DLG_CLOSE message dismisses every registered
	 * dialog at once; removeMessages drops any other pending close so it fires only once.
	 */
	private static Handler Handler = new Handler() {
		public void handleMessage(Message msg) {			
			if (msg.what == DLG_CLOSE) {				
				removeMessages(DLG_CLOSE);
				for (Iterator<DlgBase> iter = allDlg.iterator(); iter.hasNext();) {
					DlgBase dlg = iter.next();
					if (dlg != null)  dlg.dismiss();
				}		
				allDlg.clear();
			}
		}
	};	
	
	protected SpringEx spring;//spring对象
	protected int width;
	protected int height;

	protected SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
	protected SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Returns false whenever the BoZiDingZhiKey flag in the memory cache is true. Otherwise it
	 * returns true if SefNoOperCloseToMainViewKey is set, or if this dialog is not a SelfBillDlg,
	 * so a SelfBillDlg auto-closes only when that setting is on.
	 */
	private boolean needAutoCloseOnUnoper() {
		boolean bRet = false;
		if (!MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)) {
			if (this.getBooleanInMem(GlobalParams.SefNoOperCloseToMainViewKey, false)) {
				 bRet = true;
			} else {
				if (!(this instanceof SelfBillDlg)) {
					bRet = true;
				}
			}			
		}
		
		return bRet;
	}
	
	/**验证某份菜是否真的送单成功了
	 * @param timeSign
	 * @return
	 */
	private Boolean checkProRes(String timeSign) {		
		// Polls for about 10 seconds, sleeping 200 ms between queries and swallowing interrupts,
		// and asks the server for the order carrying this TimeSign; a reply with code 1 means the
		// order reached the server even though the send reported failure.
		long bed = System.currentTimeMillis();
		while ((System.currentTimeMillis()-bed) <= 10000) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {				
			}
			JSONObjectEx json = getJsonObject("CHA_XUN_DIAN_CAI_JIE_GOU");
			json.put("TimeSign", timeSign);	
			// Each poll waits at most 1000 ms, so one pass of the loop takes about 1.2 s at most.
			WSResponse resp = sendMsg(json,1000);
			if (resp != null && resp.isSuccess() && resp.getBaseResponse().getCode() == 1) {
				 return true;
			 }
		}
		
		return false;
	}
	 
	/**
	 * Full-screen form: the size starts at the reference 1280x800, and onCreate then scales it to
	 * the display. The soft keyboard starts hidden and pans the window rather than resizing it.
	 */
	public DlgBase(Context ctx) {
		super(ctx,R.style.FullTheme);
		this.width = standerWinWidth;
		this.height= standerWinHeight;
		spring = SpringEx.getInstance(getContext());
		this.getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				| android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * Pop-up form: width and height are given in reference-screen units and are converted to
	 * pixels in onCreate.
	 */
	public DlgBase(Context ctx, int width, int height) {
		super(ctx,R.style.PopDlgTheme);
		this.width = width;
		this.height= height;
		spring = SpringEx.getInstance(getContext());		
		this.getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				| android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * Clears the pending close before posting a new one, so only the latest activity counts;
	 * because the handler is static, a touch in any dialog delays closing for all of them.
	 */
	private void retickTime() {
		Handler.removeMessages(DLG_CLOSE);
		Handler.sendEmptyMessageDelayed(DLG_CLOSE,DELAY_TIME);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only a touch-down resets the timer, and every event is still passed on to the normal
		// dispatch.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (needAutoCloseOnUnoper()) {
				retickTime();
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * Subclasses build their whole layout here; onCreate calls it once and sets the result as the
	 * content view.
	 */
	public abstract View crtContentView();

	/**
	 * Sends a prepared order with a 5 s timeout. Code 1 gives SUCCESS and any other code gives the
	 * server's detail text. With no reply or a failed reply, checkProRes polls by the message's
	 * TimeSign, so a send that timed out but still reached the server reports SUCCESS; otherwise
	 * the network-failure text is returned.
	 */
	public String SongDan(JSONObjectEx dcDto) {
		String sRet = null;
		WSResponse resp = sendMsg(dcDto,5000);
		if (resp != null && resp.isSuccess()) {
			BaseResponse baseResp = resp.getBaseResponse();
			if (baseResp.getCode() == 1) {
				sRet = SUCCESS;
			} else {
				sRet = baseResp.getDetail();
			}
		} else {
			try {
				// TimeSign was stored as a long by crtSongDanMsg; a JSONException here, for
				// example when the key is absent, also ends as the network-failure text.
				if (checkProRes((String)dcDto.getString("TimeSign"))) {
					 sRet = SUCCESS;
				} else {
					sRet = "网络连接失败！";
				}
			} catch (JSONException e) {
				LogUtils.e(StackTraceToString.getExceptionTrace(e));
				sRet = "网络连接失败！";
			}
		}
		
		return sRet;
	}
	
	/**
	 * 对当前点菜信息，进行送单，返回送单结果
	 * @param billPid,账单id
	 * @return,送单结果
	 */
	public String SongDan(String billPid) {
		// A null message means the current bill has no dishes, so the prompt to order first is
		// returned without contacting the server.
		JSONObjectEx dcDto = crtSongDanMsg(billPid);
		if (dcDto == null){
			return "请您先点菜，再下单，谢谢！";
		}		 
		return SongDan(dcDto);
	}

	 
	/**
	 * Follows the same send-then-verify steps as SongDan(JSONObjectEx), with the same 5 s timeout.
	 */
	public String SongDan(String sku, JSONObjectEx dcDto) { 
		 
		String sRet = null;
		WSResponse resp = sendMsg(dcDto,5000);	
		
		if (resp != null && resp.isSuccess()) {
			BaseResponse baseResp = resp.getBaseResponse();
			if (baseResp.getCode() == 1) {
				sRet = SUCCESS;
				
			} else {
				sRet = baseResp.getDetail();
			}
		} else {
			try {
				if (checkProRes((String)dcDto.getString("TimeSign"))) {
					 sRet = SUCCESS;
				} else {
					sRet = "网络连接失败！";
				}
			} catch (JSONException e) {
				LogUtils.e(StackTraceToString.getExceptionTrace(e));
				sRet = "网络连接失败！";
			}
		}
		
		return sRet;
	}
	
	/**
	 * 对当前点菜信息，进行送单，返回送单结果
	 * @param billPid,账单id
	 * @return,送单结果
	 */
	public WSResponse SongDanExt(String billPid) {
		// Returns a WSResponse instead of a string so callers can read the code and detail. Each
		// failure path yields success false with a JSON result of Code 0 and a Detail message.
		WSResponse  resp = null;
		List<CursorEx> list = findCurLocalBillFoodInfo();
		// Empty order: a response is built here with the order-first prompt, and nothing is sent.
		if (list.isEmpty()) {
			resp = new WSResponse();
			JSONObjectEx json = new JSONObjectEx();
			json.put("Code", 0);
			json.put("Detail", "请您先点菜，再下单，谢谢！");
			resp.setResult(json.toString());
			resp.setSuccess(false);			
			return resp;
		}		 
		JSONObjectEx dcDto = crtSongDanMsg(billPid,getCurLocalBillFoodInfo(list));		
		resp = sendMsg(dcDto,5000);
		// No reply at all: a network-failure result is built without polling.
		if (resp == null) {
			resp = new WSResponse();
			JSONObjectEx json = new JSONObjectEx();
			json.put("Code", 0);
			json.put("Detail", "网络连接失败！");
			resp.setResult(json.toString());
			resp.setSuccess(false);
		} else if (!resp.isSuccess()) {
			try {
				if (!checkProRes((String)dcDto.getString("TimeSign"))) {
					JSONObjectEx json = new JSONObjectEx();
					json.put("Code", 0);
					json.put("Detail", "网络连接失败！");
					resp.setResult(json.toString());
					resp.setSuccess(false);
				} else {
					JSONObjectEx json = new JSONObjectEx();
					json.put("Code", 1);
					json.put("Detail", SUCCESS);
					resp.setResult(json.toString());
					resp.setSuccess(true);
				}
			} catch (JSONException e) {
				LogUtils.e(StackTraceToString.getExceptionTrace(e));
				JSONObjectEx json = new JSONObjectEx();
				json.put("Code", 0);
				json.put("Detail", "网络连接失败！");
				resp.setResult(json.toString());
				resp.setSuccess(false);
			}
		}
		
		return resp;
	}
	/**
	 * 对当前点菜信息，生成发送给服务器的json串并返回
	 * 
	 * @param billPid,账单id
	 * @return,点菜报文json串
	 */
	public JSONObjectEx crtSongDanMsg(String billPid) {
		// Returns null rather than an empty message when the bill has no dishes; SongDan(String)
		// relies on this.
		List<CursorEx> list = findCurLocalBillFoodInfo();
		if (list.isEmpty()) {
			return null;
		}
		return crtSongDanMsg(billPid, getCurLocalBillFoodInfo(list));
	}

	/**
	 * Builds the DC service message. TimeSign is the current time in ms and is the key checkProRes
	 * later uses to find this order. TblId comes from config CUR_TBL_ID and defaults to "101".
	 */
	public JSONObjectEx crtSongDanMsg(String billPid,JSONArray foodArray) {		
			JSONObjectEx jsonMsg = getJsonObject("DC");
			 
			jsonMsg.put("BillID", billPid);
			jsonMsg.put("TimeSign", System.currentTimeMillis());
			jsonMsg.put("Auto", true);
			jsonMsg.put("TblId", spring.getAppCfgPara("CUR_TBL_ID","101"));
			jsonMsg.put("Foods", foodArray);			
		return jsonMsg;
	}

	/**
	 * Backspace for an on-screen keypad that acts on the focused EditText. With a selection it
	 * deletes the selection; with only a caret it deletes the character before it. A caret at 0
	 * gives start -1, so nothing changes. Example: caret at 3 in "1234" deletes index 2 and leaves
	 * "124" with the caret at 2.
	 */
	public class BackKey implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			View focus = DlgBase.this.getCurrentFocus();// 获取当前获得焦点的控件
			if (focus instanceof EditText) {
				EditText edit = (EditText) focus;// 将焦点控件转型为EditText
				int start = Math.min(edit.getSelectionStart(), edit.getSelectionEnd());// 获取选中文本的开始位置
				int end = Math.max(edit.getSelectionStart(), edit.getSelectionEnd());// 获取选中文本的结束位置
				if (start == end) {// 判断用户是否选中了文本
					start--;
				}
				if (start != -1) {// 判断选中文本的位置是否正确
					edit.getText().delete(start, end);// 删除选中部分的文本
					edit.setSelection(start);// 设置光标的位置
				}
			}
		}
	}

	/**
	 * Key that types its string into the focused EditText, replacing any selection and leaving the
	 * caret after the inserted text. Example: "12|34" with key "5" becomes "125|34" with the caret
	 * at 3.
	 */
	public class KeyBorad implements View.OnClickListener {
		private String key;

		public KeyBorad(String key) {
			this.key = key;
		}

		@Override
		public void onClick(View v) {
			View focus = DlgBase.this.getCurrentFocus();// 获取当前的焦点控件
			if (focus instanceof EditText) {
				EditText edit = (EditText) focus;// 将焦点控件转型为EditText
				int start = Math.min(edit.getSelectionStart(), edit.getSelectionEnd());// 获取选中文本的开始位置
				int end = Math.max(edit.getSelectionStart(), edit.getSelectionEnd());// 获取选中文本的结束位置
				Editable editable = edit.getText();// 获取可编辑文本
				editable.delete(start, end);// 删除选中部分的文本
				editable.insert(start, key);// 添加输入的文本
				if (!edit.getText().equals("")) {// 判断控件中是否为空
					edit.setSelection(start + key.length());// 将光标移至新的位置
				}
			}
		}
	}
	
	/**
	 * 查找当前账单在本地已选择的菜品信息
	 * 
	 * @return
	 */
	public List<CursorEx> findCurLocalBillFoodInfo() {
		// Lists the dishes of the bill named CUR_BILL_NAME in the order they were chosen.
		// getCurLocalBillFoodInfo reads the columns by position 0 to 10, so the SELECT order must
		// stay in step with it. IFNULL fills in an empty send status, ZengSong 0 and MainCai -1.
		String sql = "";
		sql += "SELECT xfcp.XiaFeiCaiPingID\n";
		sql += "       ,xfcp.DianCaiShuLiang\n";
		sql += "       ,xfcp.ShouGongGaiJia\n";
		sql += "       ,xfcp.JiaGe\n";
		sql += "       ,xfcp.Renamed\n";
		sql += "       ,xfcp.XiaFeiCaiPingName\n";
		sql += "       ,xfcp.DanWei\n";
		sql += "       ,xfcp.Pid\n";
		sql += "       ,IFNULL(xfcp.SCZhuangTai,'') SCZhuangTai\n";
		sql += "       ,IFNULL(xfcp.ZengSong,0) ZengSong\n";
		sql += "       ,IFNULL(xfcp.MainCai,-1) MainCai\n";
		sql += "FROM XiaoFeiCaiPing xfcp\n";
		sql += "INNER JOIN XiaoFeiDan xfd ON xfcp.XiaoFeiD = xfd.PID\n";
		sql += String.format("WHERE xfd.XiaoFeiDanName = '%s'\n","CUR_BILL_NAME");
		sql += "ORDER BY xfcp.DianCaiShiJian ASC\n";
		
		return executeSqlRetList(sql);
	}
	
	/**
	 * 获取当前点菜信息(已送单或未送单的)
	 * 
	 * @param list
	 * @return
	 */
	public JSONArray getCurLocalBillFoodInfo(List<CursorEx> list) {
		// Turns each row into one food object for the DC message. Each object is put into the
		// array before it is filled; org.json keeps the reference, so the later puts still show in
		// the output.
		JSONArray array = new JSONArray();
		for (CursorEx cursor : list) {
			JSONObjectEx json = new JSONObjectEx();
			array.put(json);
			String real_food_id = cursor.getString(0);
			BigDecimal amount   = cursor.getBigDecimal(1);				
			Boolean modPrice    = cursor.getBoolean(2);
			BigDecimal price    = cursor.getBigDecimal(3);
			Boolean modName     = cursor.getBoolean(4);
			String name         = cursor.getString(5);				
			String unit         = cursor.getString(6);
			Integer foodPid     = cursor.getInt(7);				
			String songDanBiaoJi= cursor.getString(8);
			Boolean zengSong	= cursor.getBoolean(9);
			Integer mainCai     = cursor.getInt(10);
			// 设置菜品信息
			json.put("FoodID", real_food_id);
			json.put("FoodPID", foodPid);
			json.put("MainCai", mainCai);
			json.put("Amount", amount);
			json.put("Unit", unit);
			json.put("ComboID", "");//活动编号
			json.put("ComBoGrpID", "");//活动组编号
			json.put("ReplaceSign", "");//替换菜单编号
			json.put("ReplaceFoodSign","");//替换菜品编号
			// Send status "JQ" is sent as WaitSign "01"; every other status is sent as an empty
			// string.
			if ("JQ".equals(songDanBiaoJi)) {
				json.put("WaitSign", "01");// 等叫
			} else {
				json.put("WaitSign", "");
			}
			
			json.put("ZengSong", zengSong);
			json.put("ModPrice", modPrice);
			json.put("Price", price);
			// The stored name is sent only when the dish was renamed; otherwise ModName is empty.
			if (modName) {
				json.put("ModName", name);// 如果修改过名字，那么从数据库中获取出来的名称，就是修改过后的名称
			} else {
				json.put("ModName", "");
			}
			
			// Cooking methods are read with one query per dish, joining the methods to the dish's
			// method group by the dish Pid.
			JSONArray subArray = new JSONArray();
			json.put("CookWays", subArray);
			// 获取做法信息
			
			String sql = "";
			sql += "SELECT zf.ID\n";
			sql += "       ,zf.Name\n";
			sql += "       ,zf.IsHandWrited\n";
			sql += "       ,zf.SelfAmount\n";
			sql += "       ,zf.JiaGe\n";
			sql += "FROM ZuoFaInShiFa zf\n";
			sql += "INNER JOIN CaiShiFa csf ON zf.ShiFa = csf.PID\n";
			sql += String.format("WHERE csf.Cai = %d\n",foodPid);
			List<CursorEx> itlist = executeSqlRetList(sql);
			for (CursorEx ctu : itlist) {
				JSONObjectEx subJson = new JSONObjectEx();
				subArray.put(subJson);
				String cookwayid = ctu.getString(0);
				String cookwayname = ctu.getString(1);
				Boolean isHandwirt = ctu.getBoolean(2);
				BigDecimal selfAmount = ctu.getBigDecimal(3);
				BigDecimal jiaGe	  = ctu.getBigDecimal(4);
				
				// A handwritten method is sent as text with no ID; a predefined method is sent by
				// ID with empty text.
				if (isHandwirt) {// 如果是手写做法
					subJson.put("CookWayID", "");// 菜式
					subJson.put("CookWayTxt", cookwayname);// 手写做法直接传做法名称
				} else {
					subJson.put("CookWayID", cookwayid);// 菜式
					subJson.put("CookWayTxt", "");
				}
				subJson.put("CookWayAmount", selfAmount);// 做法加码数量
				subJson.put("CookWayPrice", jiaGe);// 单价
			}
		}
		return array;
	}
	
	protected String cvtDoubleWithPoint(Double d) {
		return spring.cvtDoubleWithPoint(d);
	}
	
	/**
	 * Scales a reference height to the display, e.g. 400 on a 1080-high screen gives 1080*400/800
	 * = 540; integer division truncates.
	 */
	public int cvtToSrcHeight(int height) {
		return getWindow().getWindowManager().getDefaultDisplay().getHeight()
				* height / standerWinHeight;
	}

	/**
	 * Same as cvtToSrcHeight for width, e.g. 640 on a 1920-wide screen gives 960.
	 */
	public int cvtToSrcWidth(int width) {
		return getWindow().getWindowManager().getDefaultDisplay().getWidth()
				* width / standerWinWidth;
	}

	protected String cvtDouble(Double d) {
		return spring.cvtDouble(d);
	}
	
	/**
	 * 播放指定音乐
	 * @param flag
	 * @param voiceMsg
	 */
	public void playMic(int flag, String voiceMsg) {
		spring.playMic(flag, voiceMsg);
	}

	/**
	 * Checks whether the logged-in user, read from CUR_USER in the memory cache, holds a
	 * permission flag, using the QXCX service with the default timeout. It returns SUCCESS, the
	 * server's detail, a login prompt when no user is cached, or the network-failure text.
	 */
	protected String checkQuanXian(String quanXianFlag) {
		String result = null;
		String userId = MemoryCache.getInstance().getString("CUR_USER");		
		if (userId == null) {
			result = "请您先登录，谢谢！";
		} else {
			// 获取权限信息
			JSONObjectEx json = getJsonObject("QXCX");
			json.put("UsrID", userId);
			json.put("QuanXianFlag", quanXianFlag);
			WSResponse resp = sendMsg(json);
			if (resp != null && resp.isSuccess()) {
				BaseResponse baseResp = resp.getBaseResponse();
				if (baseResp.getCode() == 1) {
					result = SUCCESS;
				} else {
					result = baseResp.getDetail();
				}
			} else {
				result = "网络连接失败！";
			}
		}
		return result;
	}

	/**
	 * 获取最大的pid值
	 * @param tabName
	 * @return
	 */
	protected Integer getMaxPid(String tabName) {
		return spring.getMaxPid(tabName);
	}
	
	public void delFoods(Integer pid) {
		spring.delFoods(pid);
	}
	
	public void clearAllFoods(String tableCode) {
		spring.clearAllFoods(tableCode);
	}
	
	public void upgXiaoFeiCaiPing(Integer pid){
		spring.upgXiaoFeiCaiPing(pid, true);
	}
	public void upgXiaoFeiCaiPing(Integer pid,Boolean guQing){
		spring.upgXiaoFeiCaiPing(pid, guQing);
	}
	public void upgZuoFaInShiFa(Integer pid) {
		spring.upgZuoFaInShiFa(pid);
	}
	public void upgCaiShiFa(Integer pid){
		spring.upgCaiShiFa(pid);
	}
	/**
	 * 升级本地库账单状态
	 * @param pid
	 */
	public void upgXiaoFeiDan(Integer pid) {
		spring.upgXiaoFeiDan(pid);
	}
	
	/** 执行sql(删除，更新，插入操作) */ 
	public java.lang.Boolean executeUpdateSql(java.lang.String sql){
		return spring.executeUpdateSql(sql) ;
	}
	/** 执行查询sql , 返回列表对象 */
	public List<CursorEx> executeSqlRetList(java.lang.String sql){
		return spring.executeSqlRetList(sql) ;
	}
	/** 执行查询sql, 返回单记录 */
	public CursorEx executeSqlRetObj(java.lang.String sql){
		return spring.executeSqlRetObj(sql) ;
	}
	
	public String getUUID() {
		return spring.getUUID();
	}
	public void setAppCfgPara(String name, String value) {
		spring.setAppCfgPara(name, value);
	}
	public String getAppCfgPara(String name, String dfval) {
		return spring.getAppCfgPara(name, dfval);
	}
	public void sleepEx(long time) {
		spring.sleepEx(time);
	}	
	protected Set<String> getGuQingFoodInServer() {
		return spring.getGuQingFoodInServer();
	}
	
	/**
	 * 获取账单pid号，本地没有账单时新建一个
	 * @return
	 */
	public Integer getBillPid() {
		// Selects PID from XiaoFeiDan with no filter and uses the single record executeSqlRetObj
		// returns. If there is none, it inserts a new bill with max PID + 1, the current timestamp
		// and the name CUR_BILL_NAME, the name findCurLocalBillFoodInfo looks up.
		Integer billPid = null;
		/** SQL START */
		 
		String sql = "";
		sql += "SELECT PID\n";
		sql += "FROM XiaoFeiDan\n";
	    
		/** SQL END */
		CursorEx curEx = spring.executeSqlRetObj(sql);
		if(curEx!=null){
			billPid = curEx.getInt(0);
		}else{
			billPid = getMaxPid("XiaoFeiDan") + 1;
			sql = "";
			sql += "INSERT INTO XiaoFeiDan(PID,kaiTaiShiJian,XiaoFeiDanName) \n";
			sql += String.format("            VALUES (%d,CURRENT_TIMESTAMP,'%s')", billPid,"CUR_BILL_NAME");
			 
			executeUpdateSql(sql);
		}
		return billPid;
	}
	
	public WSResponse sendMsg(String serviceName, JSONObjectEx jsonMsg,
			long timeOut) {
		return spring.sendMsg(serviceName, jsonMsg, timeOut);
	}
	
	public WSResponse sendMsg(JSONObjectEx jsonMsg) {
		return spring.sendMsg(jsonMsg);
	}

	public WSResponse sendMsg(JSONObjectEx jsonMsg, long timeOut) {
		return spring.sendMsg(jsonMsg, timeOut);
	}
	
	/**
	 * Reads through the memory cache. On a miss it loads the value from GlobalParams, falling back
	 * to defaultValue, and caches that result, including the default.
	 */
	public String getStrInMem(String key, String defaultValue) {
		String val = MemoryCache.getInstance().getString(key);
		if (val == null) {
			val = GlobalParams.getInstance(this.getContext()).getStringOrDefault(key, defaultValue);
			MemoryCache.getInstance().putString(key, val);
		}
		return val;
	}

	public Integer getIntInMem(String key, Integer defaultValue) {
		Integer val = MemoryCache.getInstance().getInteger(key);
		if (val == null) {
			val = GlobalParams.getInstance(this.getContext()).getIntegerOrDefault(key, defaultValue);
			MemoryCache.getInstance().putInteger(key, val);
		}
		return val;
	}

	public Boolean getBooleanInMem(String key, Boolean defaultValue) {
		// A null default is passed so a cache miss can be told apart from a stored false.
		Boolean val = MemoryCache.getInstance().getBooleanOrDefault(key, null);
		if (val == null) {
			val = GlobalParams.getInstance(this.getContext()).getBooleanOrDefault(key, defaultValue);
			MemoryCache.getInstance().putBoolean(key, val);
		}
		return val;
	}
	
	public JSONObjectEx getJsonObject(String serviceName){
		return spring.getJsonObject(serviceName);
	}
	
	public List<CursorEx> executeSqlRetListApp(java.lang.String sql){
		return spring.executeSqlRetListApp(sql);
	}
	
	public CursorEx executeSqlRetObjApp(java.lang.String sql){
		return spring.executeSqlRetObjApp(sql);
	}
	
	public java.lang.Boolean executeUpdateSqlApp(java.lang.String sql){
		return spring.executeUpdateSqlApp(sql) ;
	}
	 
	
	protected String getBillIDByName(String format,String billName) {
		return spring.getBillIDByName(format, billName);
	}

	/**
	 * 获取通用字体大小
	 * 
	 * @return
	 */
	public int getComFontSize() {
		return FontSizeMgr.comSize;
	}
	
	
	/**
	 * Text made only of whitespace counts as empty.
	 */
	public boolean isEmpty(EditText edit) {
		String s = edit.getText().toString().trim();
		if (s.equals("")) {
			return true;
		}
		return false;
	}
	
	public Boolean isNull(String s) {
		if (s == null || s.trim().equals("")) {
			return true;
		}
		return false;
	}
	
	/**
	 * True only when the confirm dialog's showDialog returns 1.
	 */
	public Boolean showComfirmDlg(String str) {
		ComfirmDlg dlg = new ComfirmDlg(getContext());
		dlg.setTips(str);
		return dlg.showDialog() == 1;	
	}
	
    public void showMsgDlg(String str) {
    	// Default display time of 1000 ms.
    	showMsgDlg(str,1000);
    }
	
	public void showMsgDlg(String str,long showTime) {
		TipsDlg tDlg = new TipsDlg(getContext());
		tDlg.setShowTime(showTime);
		tDlg.setTips(str);
		tDlg.show();
	}
	
	/**
	 * Pads the child with glue on both sides along the default orientation, then wraps that layout
	 * again with glue along the other orientation after setOrientation(1). The child gets
	 * glue+height in each direction.
	 */
	protected View addBorder(View child,Integer glue,Integer height) {
		AbsoluteLayoutEx vLay = new AbsoluteLayoutEx();
		vLay.addGlue(glue);
		vLay.add(child,glue+height);
		vLay.addGlue(glue);
		LinearLayout lay = new LinearLayout(getContext());
		vLay.doLayout(lay);
		vLay = new AbsoluteLayoutEx();
		vLay.setOrientation(1);
		vLay.addGlue(glue);
		vLay.add(lay, glue+height);
		vLay.addGlue(glue);
		lay = new LinearLayout(getContext());
		vLay.doLayout(lay);
		return lay;
	}
	
	/**
	 * 设置文本显示属性,文字居中,颜色为黑色
	 * 
	 * @param btn
	 *            文本对象
	 */
	protected void setDefAttr(TextView btn) {
		setDefAttr(btn,getComFontSize());
	}
	
	/**
	 * Black, centred text at the given size.
	 */
	protected void setDefAttr(TextView btn,int size) {
		btn.setTextColor(Color.BLACK);
		btn.setTextSize(size);
		btn.setGravity(Gravity.CENTER);
	}
	
	protected void setDefAttr(ImageButtonEx btn) {
		btn.setTextColor(Color.BLACK);
		btn.setTextSize(getComFontSize());
		btn.setGravity(Gravity.CENTER);
	}
	
    @Override
    public void show() {
    	// Only dialogs that take part in auto-close are registered, so the others stay open when
    	// the timer fires.
    	if (needAutoCloseOnUnoper()) {
    		allDlg.add(this);
    	}		
    	super.show();
    }
    
    @Override
    protected void onStart() {
    	// Starts, or restarts, the shared idle timer when the dialog comes up.
    	if (needAutoCloseOnUnoper()) {
			this.retickTime();
		}
    	super.onStart();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	// Reapplies the scaled size each time the window gains focus; by then onCreate has
    	// converted width and height to pixels.
    	if (hasFocus)
    		this.getWindow().setLayout(width, height);
    	super.onWindowFocusChanged(hasFocus);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set first, then width and height are converted from reference units
		// to pixels, e.g. a 640x400 pop-up on a 1920x1080 display becomes 960x540. The layout is
		// set only when the result differs from 1280x800. Cancel is disabled, so the back key and
		// outside touches don't close the dialog; only code or the timer do.
		super.onCreate(savedInstanceState);
		this.setContentView(crtContentView());
		Display display = getWindow().getWindowManager().getDefaultDisplay();
	    width  = display.getWidth() * width / standerWinWidth;
	    height = display.getHeight() * height / standerWinHeight;
	    if (width != standerWinWidth || height != standerWinHeight) {
	    	 this.getWindow().setLayout(width, height);
	    }
	    setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
    
    /**
     * Button made of an image and a label. The image switches to onImg while pressed and back to
     * defImg on release or cancel. The label sits at p, SOUTH by default; EAST text is
     * left-aligned and WEST text right-aligned.
     */
    public class BtnWithStatus extends LinearLayout {
    	public ImageView img;
    	private TextView tv;
    	private int upImg;
    	private int downImg;
    	
    	public BtnWithStatus(OnClickListener ocl,String text,int defImg,int onImg) {
    		this(ocl, text, defImg, onImg, BorderLayout.POSTION.SOUTH);
    	}
    	public BtnWithStatus(OnClickListener ocl,String text,int defImg,int onImg,BorderLayout.POSTION p) {
    		super(DlgBase.this.getContext());
    		setOnClickListener(ocl);
    		upImg = defImg;
    		downImg = onImg;
    		setOnTouchListener(new OnTouch());
    		img = new ImageView(getContext());
    		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    		img.setImageResource(defImg);
    		
    		tv  = new TextViewEx(getContext());
    		tv.setText(text);
    		if (p == BorderLayout.POSTION.EAST) {
    			tv.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
    		} else if (p == BorderLayout.POSTION.WEST) {
    			tv.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
    		} else {
    			tv.setGravity(Gravity.CENTER);
    		}
    		tv.setTextSize(getComFontSize());
    		tv.setTextColor(MainActivity.themeColor);
    		BorderLayout lay = new BorderLayout();
    		lay.add(img, BorderLayout.POSTION.CENTER);
    		lay.add(tv, p);
    		lay.doLayout(this);		
    	}
    	public TextView getTv() {
			return tv;
		}
    	
    	public void setText(String text) {
    		tv.setText(text);
    	}

		public void setTv(TextView tv) {
			this.tv = tv;
		}
		
    	/**
    	 * Selected shows the highlight drawable; unselected removes the background.
    	 */
    	public void upgStatus(boolean isSelected) {
    		if (isSelected) {
    			this.setBackgroundResource(R.drawable.tbl_mgr_selected);
    		} else {
    			this.setBackgroundDrawable(null); 			
    		}
    	}
    	
    	private class OnTouch implements OnTouchListener {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			if (event.getAction() == MotionEvent.ACTION_DOWN) {
    				img.setImageResource(downImg);
    			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
    				img.setImageResource(upImg);
    			} 
    			// Returning false lets the click listener still receive the tap.
    			return false;
    		}
    	}  	
    }
}
