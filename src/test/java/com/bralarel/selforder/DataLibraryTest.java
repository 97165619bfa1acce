package com.bralarel.selforder;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.storage.StoragePath;
import com.bralarel.selforder.dish.DishGridView;
import com.bralarel.selforder.dish.FoodItem;
import com.bralarel.selforder.dish.FoodList;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** The data library's rules (com.bralarel.lib.spring/net/common/storage) as the program uses them. */
public class DataLibraryTest extends AppTestBase {
	private HttpServer fake;
	private final List<String> requests = new ArrayList<String>();

	@After
	public void stopFake() {
		if (fake != null) {
			fake.stop(0);
		}
	}

	/** Points the app at a server that answers every request with status and body and keeps the requests. */
	private void serve(final int status, String body) throws Exception {
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		fake.createContext("/", ex -> {
			synchronized (requests) {
				requests.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			}
			ex.sendResponseHeaders(status, bytes.length);
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		});
		fake.start();
		prefs.setAppCfgPara("SQL_KEY_SERVERIP", "127.0.0.1:" + fake.getAddress().getPort());
	}

	/** Taps the main screen's open-table button (its row takes the tap) and returns the new dialog. */
	private Dialog openTable() {
		Dialog before = latestDialog();
		((View) find(home(), "开台").getParent()).performClick();
		idle();
		assertNotSame(before, latestDialog());
		return latestDialog();
	}

	@Test
	public void storedSettingValuesAreReadAsTypedAndNullGivesTheDefault() {
		startApp();
		// BoolVal 1/0 are flags whatever the default; keys the start does not cache
		assertTrue(activity.getBooleanInMem("AutoKaiTaiInSelf", false));
		assertFalse(activity.getBooleanInMem("ZZDCYinCanBianMa", true));
		assertEquals("示例餐厅", activity.getStringSetting("CompanyName", ""));
		assertEquals(10, (int) activity.getTimerForAdImg());
		// a NULL column gives the caller's default
		assertTrue(activity.getBooleanInMem("ZiZhuDianCanZuoFaHangShu", true));
		assertEquals("无", activity.getStringSetting("ZiZhuDianCanZuoFaLieShu", "无"));
		prefs.executeUpdateSql("UPDATE QuanJuCanShu SET IntVal = NULL WHERE Name = 'adStopTime'");
		activity.clearAdStopCache();
		assertEquals(60, (int) activity.getTimerForAdImg());
	}

	@Test
	public void aMissingSettingRowReadsAsThePlaceholderNotTheDefault() {
		startApp();
		assertFalse(activity.getBooleanInMem("NoSuchSetting", true));
		assertEquals("", activity.getStringSetting("NoSuchText", "无"));
		prefs.executeUpdateSql("DELETE FROM QuanJuCanShu WHERE Name = 'adStopTime'");
		activity.clearAdStopCache();
		assertEquals(0, (int) activity.getTimerForAdImg());
	}

	@Test
	public void aQueryWithoutRowsGivesNullAndTheScreenShowsTheRawId() {
		// no ZuoTai row for this table, so no name: the main screen shows the table id
		prefs.setAppCfgPara("CUR_TBL_ID", "301");
		startApp();
		assertNotNull(find(home(), "301"));
	}

	@Test
	public void aRequestCarriesTheEnvelopeAndItsReplyIsReadByTheCaller() throws Exception {
		startApp();
		// only another table has a bill, so table 101 is free and the open-table dialog comes up
		serve(200, "{\"Code\":1,\"Detail\":\"成功\",\"Bills\":[{\"BillID\":\"25010112000001\",\"TblID\":\"102\"}]}");
		assertEquals("开台", texts(root(openTable())).get(0));
		JSONObject req = new JSONObject(requests.get(0));
		assertEquals("CXWJZD", req.getString("Cmd"));
		assertEquals("CXWJZD", req.getString("Lid"));
		assertEquals(prefs.getUUID(), req.getString("Pid"));
		assertEquals("1", req.getString("Lan"));
		assertEquals("101", req.getString("TblID"));
	}

	@Test
	public void aFailedExchangeBecomesTheCallersNetworkMessage() throws Exception {
		startApp();
		// an HTTP error, even with a good body
		serve(500, "{\"Code\":1,\"Detail\":\"成功\",\"Bills\":[]}");
		assertEquals("[网络连接失败！]", texts(root(openTable())).toString());
		fake.stop(0);
		// a body that is no JSON object
		serve(200, "<html>busy</html>");
		assertEquals("[网络连接失败！]", texts(root(openTable())).toString());
		// no server at all
		fake.stop(0);
		assertEquals("[网络连接失败！]", texts(root(openTable())).toString());
	}

	@Test(timeout = 60000)
	public void theFirstStartUnpacksTheDataAndDemoModeKeepsDatabaseAndSettings() {
		File db = new File(StoragePath.getDbPath());
		assertFalse(db.exists());
		startApp();
		assertTrue(db.isFile());
		prefs.setAppCfgPara("CUR_TBL_ID", "102");
		prefs.executeUpdateSql("UPDATE CaiPing SET CaiPingName = '本店水煮鱼' WHERE CaiPingID = 'rc01'");
		File ad = new File(StoragePath.getRootPath(), "autobill/advertisement/pic/ad_1.png");
		assertTrue(ad.delete());

		click(home(), "示例餐厅");
		Dialog login = latestDialog();
		for (String key : new String[] {"1", "0", "0", "0", "确定"}) {
			click(root(login), key);
		}
		Dialog settings = latestDialog();
		answer(() -> click(root(latestDialog()), "是"));
		click(root(settings), "演示模式");

		assertTrue(ad.isFile());
		assertEquals("本店水煮鱼", prefs.executeSqlRetObj("SELECT CaiPingName FROM CaiPing WHERE CaiPingID = 'rc01'").getString(0));
		// the reloaded settings screen still shows this device's server and table
		List<String> shown = texts(root(settings));
		assertTrue(shown.toString(), shown.contains("127.0.0.1:" + server.getPort()) && shown.contains("102"));
	}

	@Test
	public void reducingALineRecomputesItsPartsAndTheBill() throws Exception {
		ask("KT", "TblID", "101", "Auto", true, "PeopleNum", 2);
		startApp();
		((View) find(home(), "开始点菜").getParent()).performClick();
		idle();
		click(root(latestDialog()), " 图片点菜  ");
		View menu = root(latestDialog());
		click(menu, "饮\n品");
		// 2 drinks with parts (4 given free, 2 paid) and two methods, the second counted 3 times
		for (String sql : new String[] {
				"INSERT OR IGNORE INTO XiaoFeiDan (PID, XiaoFeiDanName) VALUES (1, 'CUR_BILL_NAME')",
				"INSERT INTO XiaoFeiCaiPing (PID, XiaoFeiD, XiaFeiCaiPingID, JiaGe, DianCaiShuLiang, MainCai, ZengSong)"
						+ " VALUES (1, 1, 'yl01', 6, 2, NULL, 0), (2, 1, 'yl03', 10, 4, 1, 1), (3, 1, 'yl04', 3, 2, 1, 0)",
				"INSERT INTO CaiShiFa (PID, Cai) VALUES (1, 1)",
				"INSERT INTO ZuoFaInShiFa (PID, Name, JiaGe, ShiFa, SelfAmount) VALUES (1, '加冰', 1, 1, 0), (2, '加柠檬', 2, 1, 3)"}) {
			assertTrue(sql, prefs.executeUpdateSql(sql));
		}
		FoodItem cola = item(menu, "401 可乐");
		cola.getSubButton().performClick();
		// one drink: 6, methods 1 + 2 x 3; parts halved: free 0, paid 3; bill 16
		assertEquals("[[1, 6, 7, 加冰，加柠檬], [2, 0, 0, ], [3, 3, 0, ]]",
				rows("SELECT PID, ShiPinFei, JiaGongFei, ZuoFa FROM XiaoFeiCaiPing ORDER BY PID"));
		assertEquals("[[16]]", rows("SELECT YingShouJinE FROM XiaoFeiDan"));
		// the last one goes with its parts and methods
		cola.getSubButton().performClick();
		assertEquals("[]", rows("SELECT PID FROM XiaoFeiCaiPing UNION ALL SELECT PID FROM ZuoFaInShiFa"));
		assertEquals("[[0]]", rows("SELECT YingShouJinE FROM XiaoFeiDan"));
	}

	private String rows(String sql) {
		List<List<Object>> out = new ArrayList<List<Object>>();
		for (CursorEx r : prefs.executeSqlRetList(sql)) {
			out.add(Arrays.asList(r.vals));
		}
		return out.toString();
	}

	/**
	 * The drinks list page's item whose name shows text. The page makes each item's "-1" button
	 * (ReduceClickListener) but does not place it, so the test taps it as made.
	 */
	private static FoodItem item(View v, String text) throws Exception {
		if (v instanceof DishGridView) {
			Field f = FoodList.class.getDeclaredField("items");
			f.setAccessible(true);
			for (Object o : (List<?>) f.get(v)) {
				if (((FoodItem) o).getNameText().getText().toString().equals(text)) {
					return (FoodItem) o;
				}
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				FoodItem r = item(((ViewGroup) v).getChildAt(i), text);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}
}
