package com.bralarel.selforder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralarel.lib.common.MemoryCache;
import com.bralarel.selforder.activity.OrderBillDialog;
import com.bralarel.selforder.kaitai.KaiTaiDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Open a table, card swipe and view the bill, from the home screen. */
public class OpenTableCardBillTest extends AppTestBase {
	static final String CARD = "0012345678", CARD2 = "0087654321";

	private JSONArray bills() throws Exception {
		return ask("CXWJZD", "TblID", "101").getJSONArray("Bills");
	}

	private String openBill(String cmd, String card) {
		return ask(cmd, "TblID", "101", "Auto", true, "CardId", card).getString("BillID");
	}

	private void order(String billId, String dish) throws Exception {
		ask("DC", "BillID", billId, "Foods",
				new JSONArray().put(new JSONObject().put("FoodID", dish).put("FoodPID", 1).put("Amount", 1)));
	}

	/**
	 * A not-yet-sent cart line (2 x rc02), inserted by SQL with the columns the app's own
	 * BaseDialog.getOrCreateBillId and DishPickDialog.insertSimpleRecord write, plus its food cost.
	 */
	private void localLine() {
		prefs.executeUpdateSql("INSERT INTO XiaoFeiDan(PID,kaiTaiShiJian,XiaoFeiDanName) VALUES (1,CURRENT_TIMESTAMP,'CUR_BILL_NAME')");
		prefs.executeUpdateSql("INSERT INTO XiaoFeiCaiPing(PID,XiaoFeiD,XiaFeiCaiPingID,XiaFeiCaiPingName,JiaGe,DanWei,"
				+ "DianCaiShiJian,DianCaiShuLiang,ShiPinFei) VALUES (1,1,'rc02','红烧肉',48,'份',CURRENT_TIMESTAMP,2,96)");
	}

	private int localLines() {
		return prefs.executeSqlRetObj("SELECT COUNT(1) FROM XiaoFeiCaiPing").getInt(0);
	}

	private static List<EditText> fields(View v) {
		return all(v, EditText.class);
	}

	private OrderBillDialog shownBill() {
		Dialog d = latestDialog();
		assertTrue(d instanceof OrderBillDialog && d.isShowing());
		return (OrderBillDialog) d;
	}

	// open a table
	@Test(timeout = 60000)
	public void openButtonOpensTableAndShowsNewBill() throws Exception {
		startApp();
		touch(home(), "开台");
		Dialog kt = latestDialog();
		assertTrue(kt instanceof KaiTaiDialog);
		assertTrue(texts(root(kt)).contains("开台"));
		click(root(kt), "4");
		click(root(kt), "确\n定");
		assertFalse(kt.isShowing());
		JSONObject bill = bills().getJSONObject(0);
		assertEquals(4, bill.getInt("RenShu"));
		assertEquals(bill.getString("BillID"), shownBill().getBillId());
	}

	@Test(timeout = 60000)
	public void tableNumberOnBusyTableOrDeadServerOpensNoDialog() throws Exception {
		openBill("KT", "");
		startApp();
		click(home(), "101");
		assertNull(latestDialog());
		prefs.setAppCfgPara("SQL_KEY_SERVERIP", "127.0.0.1:1");
		click(home(), "101");
		assertTrue(texts(root(latestDialog())).contains("网络连接失败！"));
	}

	@Test(timeout = 60000)
	public void kaiTaiDialogChecksCountAndCancelSendsNothing() throws Exception {
		startApp();
		click(home(), "101");
		Dialog kt = latestDialog();
		click(root(kt), "确\n定");
		assertTrue(texts(root(latestDialog())).contains("请您输入正确的数量，谢谢！"));
		assertTrue(kt.isShowing());
		click(root(kt), "1");
		click(root(kt), "2");
		EditText people = fields(root(kt)).get(2);
		assertEquals("12", people.getText().toString());
		// the third 选中 selects the count, so the next key replaces it
		List<View> selects = new ArrayList<View>();
		for (View v : all(root(kt), View.class))
			if (v instanceof TextView && "选中".equals(((TextView) v).getText().toString()))
				selects.add(v);
		selects.get(2).performClick();
		click(root(kt), "3");
		assertEquals("3", people.getText().toString());
		// 取消 closes the dialog, sends nothing and lets the home screen refresh again
		click(root(kt), "取\n消");
		assertFalse(kt.isShowing());
		assertEquals(0, bills().length());
		assertTrue(activity.getNeedReflash());
	}

	@Test(timeout = 60000)
	public void manualOpeningSendsStaffLoginAndKeepsDialogOnRefusal() throws Exception {
		// AutoKaiTaiInWireless off, put where the app caches it on first read
		MemoryCache.getInstance().putBoolean("AutoKaiTaiInWireless", false);
		startApp();
		assertNull(find(home(), "开台"));
		click(home(), "101");
		Dialog kt = latestDialog();
		List<EditText> f = fields(root(kt));
		click(root(kt), "确\n定");
		assertTrue(texts(root(latestDialog())).contains("请您输入账号，谢谢！"));
		for (String key : new String[] {"1", "0", "0", "9"})
			click(root(kt), key);
		f.get(1).requestFocus();
		click(root(kt), "9");
		f.get(2).requestFocus();
		click(root(kt), "2");
		click(root(kt), "确\n定");
		assertTrue(texts(root(latestDialog())).contains("用户[1009]不存在"));
		assertTrue(kt.isShowing());
		f.get(0).setText("1000");
		click(root(kt), "确\n定");
		assertEquals(2, bills().getJSONObject(0).getInt("RenShu"));
		shownBill();
	}

	// card swipe
	@Test(timeout = 60000)
	public void typedCardOpensTableForItAndShowsMember() throws Exception {
		startApp();
		typeCard(CARD);
		JSONObject bill = bills().getJSONObject(0);
		assertEquals(CARD, bill.getString("CardId"));
		OrderBillDialog shown = shownBill();
		assertEquals(bill.getString("BillID"), shown.getBillId());
		List<String> texts = texts(root(shown));
		assertTrue(texts.contains("尊敬的：演示会员"));
		assertTrue(texts.contains("卡内余额：$500.00"));
		assertEquals("", fields(home()).get(0).getText().toString());
	}

	@Test(timeout = 60000)
	public void nfcCardFindsItsBillElseAnUnorderedLastBillElseOpensAnew() throws Exception {
		String own = openBill("KT", CARD);
		String last = openBill("DT", "");
		startApp();
		nfc(CARD);
		assertEquals(own, shownBill().getBillId());
		click(root(shownBill()), "返回");
		// a card with no bill of its own gets the last bill while nothing is ordered on it
		nfc(CARD2);
		assertEquals(last, shownBill().getBillId());
		click(root(shownBill()), "返回");
		order(last, "rc01");
		nfc(CARD2);
		JSONArray bills = bills();
		// CleanFirst dropped the empty bill of the first card
		assertEquals(2, bills.length());
		assertEquals(last, bills.getJSONObject(0).getString("BillID"));
		assertEquals(CARD2, bills.getJSONObject(1).getString("CardId"));
		assertEquals(bills.getJSONObject(1).getString("BillID"), shownBill().getBillId());
	}

	@Test(timeout = 60000)
	public void blankCardOrCardWithoutAutoOpeningDoesNothing() throws Exception {
		startApp();
		typeCard("          ");
		// the app caches AutoKaiTaiInSelf in MemoryCache on first read; this puts the value off there
		MemoryCache.getInstance().putBoolean("AutoKaiTaiInSelf", false);
		typeCard(CARD);
		assertEquals(0, bills().length());
		assertNull(latestDialog());
	}

	// view the bill
	@Test(timeout = 60000)
	public void billShowsServerAndLocalLinesRefreshesAndBackCloses() throws Exception {
		String id = openBill("KT", "");
		order(id, "rc01");
		startApp();
		localLine();
		touch(home(), "开始点菜");
		OrderBillDialog bill = shownBill();
		List<String> texts = texts(root(bill));
		assertTrue(texts.containsAll(Arrays.asList("红烧肉 ", "删除", "水煮鱼 ", "已送", "已送合计：$68 | 待送合计：$96")));
		// the polling thread's job: a line the server got meanwhile shows on the next load
		order(id, "rc03");
		bill.refresh();
		idle();
		assertTrue(texts(root(bill)).containsAll(Arrays.asList("宫保鸡丁 ", "已送合计：$100 | 待送合计：$96")));
		click(root(bill), "返回");
		assertFalse(bill.isShowing());
		assertTrue(activity.getNeedReflash());
	}

	@Test(timeout = 60000)
	public void deletingLocalLineAsksFirst() throws Exception {
		openBill("KT", "");
		startApp();
		localLine();
		touch(home(), "开始点菜");
		final View bill = root(shownBill());
		final String[] asked = new String[1];
		answer(new Runnable() {
			public void run() {
				asked[0] = texts(root(latestDialog())).toString();
				click(root(latestDialog()), "否");
			}
		});
		click(bill, "删除");
		assertTrue(asked[0].contains("是否确定删除菜品[红烧肉]"));
		assertEquals(1, localLines());
		answer(() -> click(root(latestDialog()), "是"));
		click(bill, "删除");
		assertEquals(0, localLines());
		assertNull(find(bill, "红烧肉 "));
	}

	@Test(timeout = 60000)
	public void tappingLocalLineReopensItInUnifiedOrdering() throws Exception {
		openBill("KT", "");
		startApp();
		// local lines stay in the cart only with unified ordering; without it adding a dish first
		// empties the cart. The setting is cached in MemoryCache as the app's own code does.
		MemoryCache.getInstance().putBoolean("DianCaiTongYiXiaDan", true);
		localLine();
		touch(home(), "开始点菜");
		touch(root(shownBill()), "红烧肉 ");
		Dialog edit = latestDialog();
		assertTrue(edit.isShowing());
		assertTrue(texts(root(edit)).containsAll(Arrays.asList("红烧肉", "2份 X 48 = 96", "加入购物车")));
		assertEquals(1, localLines());
	}

	@Test(timeout = 60000)
	public void buttonsHiddenBySettingsStayHidden() throws Exception {
		openBill("KT", "");
		startApp();
		prefs.executeUpdateSql("UPDATE QuanJuCanShu SET BoolVal = 1 WHERE Name IN ('ZZDCYinCanBianMa','ZZDCYinCanFuWu')");
		touch(home(), "开始点菜");
		OrderBillDialog bill = shownBill();
		bill.refresh();
		idle();
		assertFalse(find(root(bill), " 编码点菜  ").isShown());
		TextView call = find(root(bill), "呼叫服务");
		assertTrue(call == null || !call.isShown());
		assertTrue(find(root(bill), " 图片点菜  ").isShown());
	}

	@Test(timeout = 60000)
	public void billSettledElsewhereClosesOnNextLoad() throws Exception {
		String id = openBill("KT", "");
		startApp();
		touch(home(), "开始点菜");
		OrderBillDialog bill = shownBill();
		ask("JZ", "BillID", id, "ZfffID", "01");
		bill.refresh();
		idle();
		assertFalse(bill.isShowing());
	}
}
