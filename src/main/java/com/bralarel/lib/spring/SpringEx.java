package com.bralarel.lib.spring;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.storage.StoragePath;
import com.bralarel.lib.webservice.WebServiceBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's gateway, one per process: the local SQLite data (StoragePath.getDbPath()), the device
 * settings and the JSON requests to the restaurant server.
 *
 * The data DB is opened by path for each call and closed after it, and never created: MainActivity
 * unpacks the bundled data only while the file is missing. The device settings live in their own
 * small SQLite file, <root>/<getDbName()>, with one key/value table created when missing; the
 * first-start and download unpacks list that file as protected, and no data package has such an
 * entry, so it survives demo mode too.
 *
 * Money of a cart line (XiaoFeiCaiPing), as upgXiaoFeiCaiPing keeps it:
 * ShiPinFei = DianCaiShuLiang x JiaGe, 0 for a gift (ZengSong = 1);
 * JiaGongFei = DianCaiShuLiang x sum of the line's cooking methods (ZuoFaInShiFa through CaiShiFa)
 * of JiaGe, times SelfAmount where SelfAmount > 0;
 * ZuoFa = the methods' names in the order they were added, joined with "，".
 * Amounts are rounded to 2 decimals. A set meal's children are lines of their own (MainCai = the
 * main line), so a bill's YingShouJinE is the sum of ShiPinFei + JiaGongFei over all its lines,
 * which is also how every screen adds them up. Callers recompute the children with flag false and
 * the main line last with flag true, which also brings the bill total up to date.
 */
public class SpringEx extends WebServiceBase {
	private static final String TAG = "SpringEx";
	/** Wait of sendMsg(json) for the connection and again for the reply, in ms. */
	private static final long DEFAULT_TIMEOUT = 5000L;
	/** DC wait, as the other DC senders use. */
	private static final long DC_TIMEOUT = 5000L;
	private static final String CFG_DB_NAME = "appcfg.db";
	private static final String NET_ERROR = "网络连接失败！";

	private static SpringEx instance = null;

	/** Set to 4 (the standard build) by FontSizeMgr and UiScale; no edition is chosen by it. */
	public static int curApkType = 0;

	/** getUID may run a shell command, so it is tried once only. */
	private boolean uidRead = false;

	/** TimeSign of a snack DC not yet answered with Code 1, by local bill name. */
	private final Map<String, Long> dcTimestamps = new HashMap<String, Long>();

	private SpringEx() {
		lanId = "1";
	}

	/**
	 * Works with a null context (GlobalParams builds it in a field initializer); a later call with a
	 * context supplies it when none is set yet. The context is needed by getUUID and playMic only.
	 */
	public static synchronized SpringEx getInstance(Context context) {
		if (instance == null) {
			instance = new SpringEx();
		}
		if (context != null && instance.mContext == null) {
			Context app = context.getApplicationContext();
			instance.mContext = app != null ? app : context;
		}
		return instance;
	}

	/* ---------------------------- local database ---------------------------- */

	/** Null when the file is missing or can't be opened. */
	private static SQLiteDatabase openDataDb() {
		String path = StoragePath.getDbPath();
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			return SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			LogUtils.e(StackTraceToString.getExceptionTrace(e));
			return null;
		}
	}

	/** The settings file, created with its table when missing; null before the root is set. */
	private SQLiteDatabase openCfgDb() {
		String root = StoragePath.getRootPath();
		if (root == null) {
			return null;
		}
		File file = new File(root, getDbName());
		file.getParentFile().mkdirs();
		try {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null,
					SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			db.execSQL("CREATE TABLE IF NOT EXISTS AppCfg (Name TEXT PRIMARY KEY, Val TEXT)");
			return db;
		} catch (SQLiteException e) {
			LogUtils.e(StackTraceToString.getExceptionTrace(e));
			return null;
		}
	}

	/** Runs the query and closes db; an empty list when db is null or the query fails. */
	private static List<CursorEx> select(SQLiteDatabase db, String sql, String[] args, boolean firstOnly) {
		List<CursorEx> rows = new ArrayList<CursorEx>();
		if (db == null) {
			return rows;
		}
		Cursor c = null;
		try {
			c = db.rawQuery(sql, args);
			while (c.moveToNext()) {
				rows.add(readRow(c));
				if (firstOnly) {
					break;
				}
			}
		} catch (RuntimeException e) {
			LogUtils.e(sql + "\n" + StackTraceToString.getExceptionTrace(e));
			rows.clear();
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
		return rows;
	}

	private static CursorEx first(List<CursorEx> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Runs the statements in one transaction, each with the same bound args, and closes db. */
	private static boolean exec(SQLiteDatabase db, Object[] args, String... sqls) {
		if (db == null) {
			return false;
		}
		String cur = null;
		try {
			db.beginTransaction();
			try {
				for (String sql : sqls) {
					cur = sql;
					if (args == null) {
						db.execSQL(sql);
					} else {
						db.execSQL(sql, args);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return true;
		} catch (RuntimeException e) {
			LogUtils.e(cur + "\n" + StackTraceToString.getExceptionTrace(e));
			return false;
		} finally {
			db.close();
		}
	}

	private static CursorEx readRow(Cursor c) {
		CursorEx row = new CursorEx();
		row.vals = new Object[c.getColumnCount()];
		for (int i = 0; i < row.vals.length; i++) {
			switch (c.getType(i)) {
			case Cursor.FIELD_TYPE_INTEGER:
				long v = c.getLong(i);
				if (v == (int) v) {
					row.vals[i] = Integer.valueOf((int) v);
				} else {
					row.vals[i] = Long.valueOf(v);
				}
				break;
			case Cursor.FIELD_TYPE_FLOAT:
				row.vals[i] = Double.valueOf(c.getDouble(i));
				break;
			case Cursor.FIELD_TYPE_STRING:
				row.vals[i] = c.getString(i);
				break;
			case Cursor.FIELD_TYPE_BLOB:
				row.vals[i] = c.getBlob(i);
				break;
			default:
				row.vals[i] = null;
			}
		}
		return row;
	}

	/** The first row, or null when there is none. */
	public CursorEx executeSqlRetObj(String sql) {
		return first(select(openDataDb(), sql, null, true));
	}

	/**
	 * Values are bound to the ? placeholders (as text; SQLite applies the columns' affinity). Never
	 * null: an empty list when the query fails or the database is missing.
	 */
	public List<CursorEx> executeSqlRetList(String sql, Object... args) {
		return select(openDataDb(), sql, texts(args), false);
	}

	/** Values are bound to the ? placeholders, as in executeSqlRetList. */
	public Boolean executeUpdateSql(String sql, Object... args) {
		return exec(openDataDb(), texts(args), sql);
	}

	private static String[] texts(Object[] args) {
		String[] t = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			t[i] = args[i] == null ? null : String.valueOf(args[i]);
		}
		return t;
	}

	/** executeSqlRetList on the settings database. */
	public List<CursorEx> executeSqlRetListApp(String sql) {
		return select(openCfgDb(), sql, null, false);
	}

	public CursorEx executeSqlRetObjApp(String sql) {
		return first(select(openCfgDb(), sql, null, true));
	}

	public Boolean executeUpdateSqlApp(String sql) {
		return exec(openCfgDb(), null, sql);
	}

	/** The largest PID of the table, 0 when it is empty or can't be read. */
	public Integer getMaxPid(String table) {
		CursorEx row = executeSqlRetObj("SELECT IFNULL(MAX(PID), 0) FROM " + table);
		Integer max = row == null ? null : row.getInt(0);
		return max == null ? 0 : max;
	}

	/** True when the database file is missing or can't be opened. */
	public static boolean isUnavailable() {
		SQLiteDatabase db = openDataDb();
		if (db == null) {
			return true;
		}
		db.close();
		return false;
	}

	/* ---------------------------- device settings ---------------------------- */

	/** Name of the settings file under the data root. */
	public String getDbName() {
		return CFG_DB_NAME;
	}

	public String getAppCfgPara(String key, String def) {
		CursorEx row = first(select(openCfgDb(), "SELECT Val FROM AppCfg WHERE Name = ?", new String[] { key }, true));
		String val = row == null ? null : row.getString(0);
		return val == null ? def : val;
	}

	public void setAppCfgPara(String key, String val) {
		exec(openCfgDb(), new Object[] { key, val }, "INSERT OR REPLACE INTO AppCfg (Name, Val) VALUES (?, ?)");
	}

	public void removeAppCfgPara(String key) {
		exec(openCfgDb(), new Object[] { key }, "DELETE FROM AppCfg WHERE Name = ?");
	}

	/** The device id (WebServiceBase.getUID), read once a context is known; "" when it fails. */
	public synchronized String getUUID() {
		if (!uidRead && mContext != null) {
			uidRead = true;
			try {
				padId = getUID();
			} catch (RuntimeException e) {
				LogUtils.e(StackTraceToString.getExceptionTrace(e));
			}
		}
		return padId == null ? "" : padId;
	}

	/* ---------------------------- server requests ---------------------------- */

	/** A request with the envelope Cmd, Lid (the command again), Pid (device id) and Lan. */
	@Override
	public JSONObjectEx getJsonObject(String cmd) {
		JSONObjectEx json = new JSONObjectEx();
		json.put("Cmd", cmd);
		json.put("Lid", cmd);
		json.put("Pid", getUUID());
		json.put("Lan", lanId);
		return json;
	}

	public WSResponse sendMsg(JSONObjectEx json) {
		return sendMsg(json, DEFAULT_TIMEOUT);
	}

	/** Sends to the address in the setting SQL_KEY_SERVERIP, read on every call. */
	public WSResponse sendMsg(JSONObjectEx json, long timeOut) {
		return sendMsg(getAppCfgPara("SQL_KEY_SERVERIP", "192.168.1.10"), json, timeOut);
	}

	/**
	 * POSTs the JSON as UTF-8 text to getURL() on serverAddr (ip or ip:port). HTTP 200 gives a
	 * successful response holding the body; anything else a failed one whose body is Code 0.
	 */
	public WSResponse sendMsg(String serverAddr, JSONObjectEx json, long timeOut) {
		String url;
		synchronized (this) {
			serverIp = serverAddr;
			url = getURL();
		}
		HttpURLConnection conn = null;
		try {
			byte[] body = json.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout((int) timeOut);
			conn.setReadTimeout((int) timeOut);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				return createErrRequest("HTTP " + status);
			}
			WSResponse resp = new WSResponse();
			resp.setResult(readText(conn.getInputStream()));
			resp.setSuccess(true);
			return resp;
		} catch (IOException e) {
			LogUtils.e(url + "\n" + StackTraceToString.getExceptionTrace(e));
			return createErrRequest(NET_ERROR);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buf.write(chunk, 0, n);
			}
			return buf.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** The BillID of the open bill named billName on table tblId ("" = all tables), or null. */
	public String getBillIDByName(String tblId, String billName) {
		JSONObjectEx req = getJsonObject("CXWJZD");
		req.put("TblID", tblId);
		WSResponse resp = sendMsg(req);
		if (resp == null || !resp.isSuccess()) {
			return null;
		}
		BaseResponse base = resp.getBaseResponse();
		JSONArray bills = base.optJSONArray("Bills");
		if (base.getCode() != 1 || bills == null) {
			return null;
		}
		for (int i = 0; i < bills.length(); i++) {
			JSONObject bill = bills.optJSONObject(i);
			if (bill != null && bill.optString("BillName").equals(billName)) {
				return bill.optString("BillID", null);
			}
		}
		return null;
	}

	/** CaiPingIDs the server reports with nothing left (CXGQ); empty when it can't be asked. */
	public Set<String> getGuQingFoodInServer() {
		Set<String> ids = new HashSet<String>();
		WSResponse resp = sendMsg(getJsonObject("CXGQ"));
		if (resp == null || !resp.isSuccess()) {
			return ids;
		}
		BaseResponse base = resp.getBaseResponse();
		JSONObject left = base.optJSONObject("idMapShuLiang");
		if (base.getCode() != 1 || left == null) {
			return ids;
		}
		for (Iterator<String> it = left.keys(); it.hasNext();) {
			String id = it.next();
			if (left.optDouble(id, 1) <= 0) {
				ids.add(id);
			}
		}
		return ids;
	}

	/**
	 * Sends the dishes of the local bill billName as one DC and returns the reply (Code, Detail,
	 * BillID, amounts), or {"Code":0,"Detail":...} when there is nothing to send or no reply.
	 * BillID is the setting billKey, TblId is tblId or else the setting tblKey. The TimeSign is
	 * kept until rmvDCTimestamp(billName), so sending again after a failed or lost reply repeats the
	 * same order, which the server applies once.
	 */
	public JSONObject SongDanWithResMsg(String tblKey, String billKey, String billName, String tblId) {
		JSONArray foods = localFoods(billName);
		if (foods.length() == 0) {
			return failure("请您先点菜，再下单，谢谢！");
		}
		Long timeSign;
		synchronized (dcTimestamps) {
			timeSign = dcTimestamps.get(billName);
			if (timeSign == null) {
				timeSign = System.currentTimeMillis();
				dcTimestamps.put(billName, timeSign);
			}
		}
		JSONObjectEx req = getJsonObject("DC");
		req.put("BillID", getAppCfgPara(billKey, ""));
		req.put("TimeSign", timeSign.longValue());
		req.put("Auto", true);
		req.put("TblId", isNull(tblId) ? getAppCfgPara(tblKey, "101") : tblId);
		req.put("Foods", foods);
		WSResponse resp = sendMsg(req, DC_TIMEOUT);
		if (resp == null || !resp.isSuccess()) {
			return failure(NET_ERROR);
		}
		return resp.getBaseResponse();
	}

	/** Forgets the DC TimeSign kept for billName, after the server took the order. */
	public void rmvDCTimestamp(String billName) {
		synchronized (dcTimestamps) {
			dcTimestamps.remove(billName);
		}
	}

	private static JSONObjectEx failure(String detail) {
		JSONObjectEx json = new JSONObjectEx();
		json.put("Code", 0);
		json.put("Detail", detail);
		return json;
	}

	/** Foods[] of a DC for the local bill billName, built as DlgBase.getCurLocalBillFoodInfo does. */
	private JSONArray localFoods(String billName) {
		String sql = "SELECT xfcp.XiaFeiCaiPingID, xfcp.DianCaiShuLiang, xfcp.ShouGongGaiJia, xfcp.JiaGe,"
				+ " xfcp.Renamed, xfcp.XiaFeiCaiPingName, xfcp.DanWei, xfcp.PID,"
				+ " IFNULL(xfcp.SCZhuangTai, ''), IFNULL(xfcp.ZengSong, 0), IFNULL(xfcp.MainCai, -1)"
				+ " FROM XiaoFeiCaiPing xfcp INNER JOIN XiaoFeiDan xfd ON xfcp.XiaoFeiD = xfd.PID"
				+ " WHERE xfd.XiaoFeiDanName = ? ORDER BY xfcp.DianCaiShiJian ASC";
		JSONArray foods = new JSONArray();
		for (CursorEx line : select(openDataDb(), sql, new String[] { billName }, false)) {
			JSONObjectEx food = new JSONObjectEx();
			food.put("FoodID", line.getString(0));
			food.put("FoodPID", line.getInt(7));
			food.put("MainCai", line.getInt(10));
			food.put("Amount", line.getBigDecimal(1));
			food.put("Unit", line.getString(6));
			food.put("ComboID", "");
			food.put("ComBoGrpID", "");
			food.put("ReplaceSign", "");
			food.put("ReplaceFoodSign", "");
			food.put("WaitSign", "JQ".equals(line.getString(8)) ? "01" : "");
			food.put("ZengSong", Boolean.TRUE.equals(line.getBoolean(9)));
			food.put("ModPrice", Boolean.TRUE.equals(line.getBoolean(2)));
			food.put("Price", line.getBigDecimal(3));
			food.put("ModName", Boolean.TRUE.equals(line.getBoolean(4)) ? line.getString(5) : "");
			JSONArray cookWays = new JSONArray();
			String zfSql = "SELECT zf.ID, zf.Name, zf.IsHandWrited, zf.SelfAmount, zf.JiaGe"
					+ " FROM ZuoFaInShiFa zf INNER JOIN CaiShiFa csf ON zf.ShiFa = csf.PID WHERE csf.Cai = ?";
			for (CursorEx zf : select(openDataDb(), zfSql, new String[] { line.getString(7) }, false)) {
				boolean handWritten = Boolean.TRUE.equals(zf.getBoolean(2));
				JSONObjectEx cookWay = new JSONObjectEx();
				cookWay.put("CookWayID", handWritten ? "" : zf.getString(0));
				cookWay.put("CookWayTxt", handWritten ? zf.getString(1) : "");
				cookWay.put("CookWayAmount", zf.getBigDecimal(3));
				cookWay.put("CookWayPrice", zf.getBigDecimal(4));
				cookWays.put(cookWay);
			}
			food.put("CookWays", cookWays);
			foods.put(food);
		}
		return foods;
	}

	/** There is no receipt printer on the tablet: the reply to print is logged. */
	public void print(BaseResponse resp) {
		Log.i(TAG, "print: " + resp);
	}

	/** Plays the raw sound; nothing without a context or when the player can't be made. */
	public void playMic(int rawResId, String name) {
		MediaPlayer player = mContext == null ? null : MediaPlayer.create(mContext, rawResId);
		if (player == null) {
			LogUtils.e("can't play " + name);
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}

	/* ---------------------------- local cart ---------------------------- */

	/** Lines of XiaoFeiCaiPing the line pid heads: itself and its set-meal children. */
	private static final String LINE_AND_CHILDREN = "SELECT PID FROM XiaoFeiCaiPing WHERE PID = ? OR MainCai = ?";

	/**
	 * Scales the set-meal children of line pid by newQuantity over the line's stored quantity, so
	 * a child at 2 becomes 6 when the line goes from 1 to 3. Run before the line takes newQuantity.
	 */
	public Boolean scaleChildren(Integer pid, BigDecimal newQuantity) {
		return executeUpdateSql("UPDATE XiaoFeiCaiPing SET DianCaiShuLiang = DianCaiShuLiang * ? / (SELECT CAST(DianCaiShuLiang AS REAL) FROM XiaoFeiCaiPing WHERE PID = ?) WHERE MainCai = ? AND PID <> ?",
				newQuantity, pid, pid, pid);
	}

	/** Deletes the line, its set-meal children and their cooking methods, then updates the bill total. */
	public void delFoods(Integer xfcpPid) {
		CursorEx line = first(select(openDataDb(), "SELECT XiaoFeiD FROM XiaoFeiCaiPing WHERE PID = ?",
				new String[] { String.valueOf(xfcpPid) }, true));
		exec(openDataDb(), new Object[] { xfcpPid, xfcpPid },
				"DELETE FROM ZuoFaInShiFa WHERE ShiFa IN (SELECT PID FROM CaiShiFa WHERE Cai IN ("
						+ LINE_AND_CHILDREN + "))",
				"DELETE FROM CaiShiFa WHERE Cai IN (" + LINE_AND_CHILDREN + ")",
				"DELETE FROM XiaoFeiCaiPing WHERE PID = ? OR MainCai = ?");
		if (line != null) {
			upgXiaoFeiDan(line.getInt(0));
		}
	}

	/** Empties the local bill(s) named billName: lines, children and cooking methods; total 0. */
	public void clearAllFoods(String billName) {
		clearFoods("XiaoFeiDanName = ?", new Object[] { billName }, "YingShouJinE = 0");
	}

	/**
	 * The snack-checkout variant, called after payment with the server BillID as the name
	 * (SnackJieZhangDlg/CheckoutDialog take it from the DC reply and have written it to the local
	 * bill's XiaoFeiDanID): empties the local bill named billName or linked to that BillID, and
	 * unlinks it so the next snack order starts a new server bill.
	 */
	public void clearAllFoods_KC(String billName) {
		clearFoods("XiaoFeiDanName = ? OR XiaoFeiDanID = ?", new Object[] { billName, billName },
				"YingShouJinE = 0, XiaoFeiDanID = NULL");
	}

	private void clearFoods(String billWhere, Object[] args, String billSet) {
		String bills = "SELECT PID FROM XiaoFeiDan WHERE " + billWhere;
		String lines = "SELECT PID FROM XiaoFeiCaiPing WHERE XiaoFeiD IN (" + bills + ")";
		exec(openDataDb(), args,
				"DELETE FROM ZuoFaInShiFa WHERE ShiFa IN (SELECT PID FROM CaiShiFa WHERE Cai IN (" + lines + "))",
				"DELETE FROM CaiShiFa WHERE Cai IN (" + lines + ")",
				"DELETE FROM XiaoFeiCaiPing WHERE XiaoFeiD IN (" + bills + ")",
				"UPDATE XiaoFeiDan SET " + billSet + " WHERE " + billWhere);
	}

	public void upgXiaoFeiCaiPing(Integer pid) {
		upgXiaoFeiCaiPing(pid, true);
	}

	/**
	 * Recomputes ShiPinFei, JiaGongFei and ZuoFa of the line pid (rules in the class comment).
	 * flag true also recomputes its bill's YingShouJinE; callers pass false for set-meal children
	 * and for rows they go on to edit.
	 */
	public void upgXiaoFeiCaiPing(Integer pid, Boolean flag) {
		String[] key = { String.valueOf(pid) };
		CursorEx line = first(select(openDataDb(),
				"SELECT DianCaiShuLiang, JiaGe, IFNULL(ZengSong, 0), XiaoFeiD FROM XiaoFeiCaiPing WHERE PID = ?",
				key, true));
		if (line == null) {
			return;
		}
		BigDecimal qty = orZero(line.getBigDecimal(0));
		BigDecimal shiPinFei = Boolean.TRUE.equals(line.getBoolean(2)) ? BigDecimal.ZERO
				: qty.multiply(orZero(line.getBigDecimal(1)));
		BigDecimal methods = BigDecimal.ZERO;
		StringBuilder names = new StringBuilder();
		for (CursorEx zf : select(openDataDb(), "SELECT zf.Name, zf.JiaGe, zf.SelfAmount FROM ZuoFaInShiFa zf"
				+ " INNER JOIN CaiShiFa csf ON zf.ShiFa = csf.PID WHERE csf.Cai = ? ORDER BY zf.PID", key, false)) {
			BigDecimal price = orZero(zf.getBigDecimal(1));
			BigDecimal selfAmount = orZero(zf.getBigDecimal(2));
			methods = methods.add(selfAmount.signum() > 0 ? price.multiply(selfAmount) : price);
			if (zf.getString(0) != null) {
				if (names.length() > 0) {
					names.append("，");
				}
				names.append(zf.getString(0));
			}
		}
		exec(openDataDb(), new Object[] { money(shiPinFei), money(methods.multiply(qty)), names.toString(), pid },
				"UPDATE XiaoFeiCaiPing SET ShiPinFei = ?, JiaGongFei = ?, ZuoFa = ? WHERE PID = ?");
		if (Boolean.TRUE.equals(flag)) {
			upgXiaoFeiDan(line.getInt(3));
		}
	}

	/** YingShouJinE of the local bill = sum of ShiPinFei + JiaGongFei of its lines. */
	public void upgXiaoFeiDan(Integer billPid) {
		if (billPid == null) {
			return;
		}
		exec(openDataDb(), new Object[] { billPid, billPid },
				"UPDATE XiaoFeiDan SET YingShouJinE = IFNULL((SELECT ROUND(SUM(ShiPinFei + JiaGongFei), 2)"
						+ " FROM XiaoFeiCaiPing WHERE XiaoFeiD = ?), 0) WHERE PID = ?");
	}

	/** Brings the line owning the cooking method zfPid (ZuoFaInShiFa.PID) up to date. */
	public void upgZuoFaInShiFa(Integer zfPid) {
		CursorEx row = first(select(openDataDb(), "SELECT csf.Cai FROM ZuoFaInShiFa zf"
				+ " INNER JOIN CaiShiFa csf ON zf.ShiFa = csf.PID WHERE zf.PID = ?",
				new String[] { String.valueOf(zfPid) }, true));
		if (row != null && row.getInt(0) != null) {
			upgXiaoFeiCaiPing(row.getInt(0));
		}
	}

	/** Brings the line owning the method holder shiFaPid (CaiShiFa.PID) up to date. */
	public void upgCaiShiFa(Integer shiFaPid) {
		CursorEx row = first(select(openDataDb(), "SELECT Cai FROM CaiShiFa WHERE PID = ?",
				new String[] { String.valueOf(shiFaPid) }, true));
		if (row != null && row.getInt(0) != null) {
			upgXiaoFeiCaiPing(row.getInt(0));
		}
	}

	private static BigDecimal orZero(BigDecimal d) {
		return d == null ? BigDecimal.ZERO : d;
	}

	private static double money(BigDecimal d) {
		return d.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/* ---------------------------- static helpers ---------------------------- */

	/** The special "ysd" edition; this tree builds only the standard one (curApkType 4). */
	public static boolean isYunShiDai() {
		return false;
	}

	/** Null or blank. */
	public static boolean isNull(String s) {
		return s == null || s.trim().equals("");
	}

	/** Text size (sp), colour and gravity of a TextView-like view (buttons included). */
	public static void setAttr(View view, float textSize, int color, int gravity) {
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			tv.setTextSize(textSize);
			tv.setTextColor(color);
			tv.setGravity(gravity);
		}
	}

	/** Quantity text: at most 2 decimals, no trailing zeros (2.0 gives "2", 1.5 gives "1.5"). */
	public static String cvtDouble(Double d) {
		if (d == null) {
			return "";
		}
		return BigDecimal.valueOf(d).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** Money text with 2 decimals (12.5 gives "12.50"). */
	public static String cvtDoubleWithPoint(Double d) {
		if (d == null) {
			return "";
		}
		return BigDecimal.valueOf(d).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** Thread.sleep that returns early, without an exception, when interrupted. */
	public static void sleepEx(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void removeViewFormParent(View view) {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/**
	 * One result row; values by column index in SELECT order. vals holds Integer, Long, Double,
	 * String, byte[], Date or null, and every getter converts from any of them (null stays null).
	 */
	public static class CursorEx {
		public Object[] vals;

		public CursorEx() {
		}

		/** A Date gives "yyyy-MM-dd HH:mm:ss". */
		public String getString(int idx) {
			Object v = vals[idx];
			if (v == null || v instanceof String) {
				return (String) v;
			}
			if (v instanceof Date) {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
			}
			if (v instanceof byte[]) {
				return new String((byte[]) v);
			}
			return String.valueOf(v);
		}

		public Integer getInt(int idx) {
			BigDecimal d = getBigDecimal(idx);
			return d == null ? null : Integer.valueOf(d.intValue());
		}

		public Double getDouble(int idx) {
			BigDecimal d = getBigDecimal(idx);
			return d == null ? null : Double.valueOf(d.doubleValue());
		}

		/** A blank string gives null; other text must be a number. A Date gives its milliseconds. */
		public BigDecimal getBigDecimal(int idx) {
			Object v = vals[idx];
			if (v == null) {
				return null;
			}
			if (v instanceof BigDecimal) {
				return (BigDecimal) v;
			}
			if (v instanceof Double || v instanceof Float) {
				return BigDecimal.valueOf(((Number) v).doubleValue());
			}
			if (v instanceof Number) {
				return BigDecimal.valueOf(((Number) v).longValue());
			}
			if (v instanceof Boolean) {
				return ((Boolean) v).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
			}
			if (v instanceof Date) {
				return BigDecimal.valueOf(((Date) v).getTime());
			}
			String s = getString(idx).trim();
			return s.equals("") ? null : new BigDecimal(s);
		}

		/** Numbers: non-zero is true (0/1 flags); text "true"/"false" is read as such. */
		public Boolean getBoolean(int idx) {
			Object v = vals[idx];
			if (v == null || v instanceof Boolean) {
				return (Boolean) v;
			}
			if (v instanceof String) {
				String s = ((String) v).trim();
				if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
					return Boolean.valueOf(s);
				}
			}
			BigDecimal d = getBigDecimal(idx);
			return d == null ? null : Boolean.valueOf(d.signum() != 0);
		}
	}
}
