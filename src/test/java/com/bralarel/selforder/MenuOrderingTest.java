package com.bralarel.selforder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.selforder.activity.MainActivity;
import com.bralarel.selforder.dish.FoodItem;
import com.bralarel.selforder.dish.FoodList;
import com.bralarel.selforder.theme.ClickThrottle;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Ordering from the menu, reached by clicks from the open bill. */
public class MenuOrderingTest extends AppTestBase {

	/** Swipes a card on the home screen: the demo data has AutoKaiTaiInSelf on, so a bill opens. */
	private View openBill() throws Exception {
		if (activity == null)
			startApp();
		Field f = MainActivity.class.getDeclaredField("searchField");
		f.setAccessible(true);
		((EditText) f.get(activity)).setText("0000000001");
		idle();
		return root(latestDialog());
	}

	/** A setting the screens read through GlobalParams and cache in MemoryCache: both get it. */
	private void setting(String name, boolean on) {
		prefs.executeUpdateSql("UPDATE QuanJuCanShu SET BoolVal = " + (on ? 1 : 0) + " WHERE Name = '" + name + "'");
		MemoryCache.getInstance().putBoolean(name, on);
	}

	/** Clicks the view showing text, line breaks and padding ignored (category tabs write a character a line). */
	private static View tap(View v, String text) {
		close(v, text);
		idle();
		return root(latestDialog());
	}

	/** Clicks without running what it queues: the click that ends a modal, from inside its loop. */
	private static void close(View v, String text) {
		TextView t = findFlat(v, text);
		assertNotNull("no view shows " + text + " in " + texts(v), t);
		View target = t;
		// a label on an icon button passes the touch to the button, as on the device
		while (!target.hasOnClickListeners() && target.getParent() instanceof View)
			target = (View) target.getParent();
		unthrottle();
		target.performClick();
	}

	private static TextView findFlat(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().replace("\n", "").trim()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findFlat(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** The dish tile of the dish code on the menu's shown pages. */
	private static FoodItem tile(View v, String code) throws Exception {
		FoodList page = page(v, code);
		return page == null ? null : (FoodItem) items(page).get(code);
	}

	/** The page (FoodList) showing the dish code. */
	private static FoodList page(View v, String code) throws Exception {
		if (v instanceof FoodList && items((FoodList) v).containsKey(code))
			return (FoodList) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				FoodList page = page(((ViewGroup) v).getChildAt(i), code);
				if (page != null)
					return page;
			}
		return null;
	}

	private static java.util.Map<String, Object> items(FoodList page) throws Exception {
		Field f = FoodList.class.getDeclaredField("items");
		f.setAccessible(true);
		java.util.Map<String, Object> byCode = new java.util.HashMap<String, Object>();
		for (Object item : (List<?>) f.get(page))
			byCode.put(((FoodItem) item).record.getString(1), item);
		return byCode;
	}

	/** Clicks the tile's order button; returns the dialog it opens. */
	private static View order(View menu, String code) throws Exception {
		FoodItem item = tile(menu, code);
		assertNotNull(code, item);
		unthrottle();
		item.getAddButton().performClick();
		idle();
		return root(latestDialog());
	}

	/** Clicks come faster than a guest's: let the next one pass ClickThrottle's 500 ms guard. */
	private static void unthrottle() {
		try {
			Field f = ClickThrottle.class.getDeclaredField("lastClickTime");
			f.setAccessible(true);
			f.set(null, 0L);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Local cart lines: "code qty unit price food+fee methods [part]". */
	private List<String> cart() {
		List<String> out = new ArrayList<String>();
		for (CursorEx r : prefs.executeSqlRetList("SELECT XiaFeiCaiPingID, DianCaiShuLiang, DanWei, JiaGe,"
				+ " ShiPinFei + JiaGongFei, ZuoFa, MainCai FROM XiaoFeiCaiPing ORDER BY PID"))
			out.add(r.getString(0) + " " + r.getBigDecimal(1).stripTrailingZeros().toPlainString() + r.getString(2) + " "
					+ r.getBigDecimal(3).stripTrailingZeros().toPlainString() + " "
					+ r.getBigDecimal(4).stripTrailingZeros().toPlainString() + " " + r.getString(5)
					+ (r.getInt(6) == null ? "" : " part"));
		return out;
	}

	/** What the server holds on the bill: "code qty unit sum methods". */
	private List<String> served() throws Exception {
		JSONArray foods = ask("ZDCX", "BillID", prefs.getAppCfgPara("CUR_BILL_NAME", "")).getJSONArray("Foods");
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < foods.length(); i++) {
			JSONObject f = foods.getJSONObject(i);
			out.add(f.getString("FoodID") + " " + f.getString("Amount").replaceAll("\\.0$", "") + f.getString("Unit") + " "
					+ f.getString("Sum").replaceAll("\\.0$", "") + " " + f.getString("CookWayText"));
		}
		return out;
	}

	@Test
	public void tileOrderSendsTheDishInTheChosenUnit() throws Exception {
		View menu = tap(openBill(), "图片点菜");
		tap(menu, "饮品");
		View confirm = order(menu, "yl01");
		assertTrue(texts(confirm).contains("1罐 X 6 = 6"));
		tap(confirm, "扎");
		tap(confirm, "+1");
		assertTrue(texts(confirm).contains("2扎 X 20 = 40"));
		tap(confirm, "确定");
		assertEquals("[yl01 2扎 40 ]", served().toString());
		assertEquals("[]", cart().toString());
	}

	@Test
	public void unifiedOrderingAddsToTheCartAndCancelDropsTheLine() throws Exception {
		startApp();
		setting("DianCaiTongYiXiaDan", true);
		View bill = openBill();
		View menu = tap(bill, "图片点菜");
		tap(menu, "饮品");
		View confirm = order(menu, "yl01");
		tap(confirm, "扎");
		tap(confirm, "+1");
		tap(confirm, "加入购物车");
		tap(order(menu, "yl02"), "取消");
		assertEquals("[yl01 2扎 20 40 ]", cart().toString());
		assertTrue(texts(menu).contains("共1项，$40.00元"));
		assertEquals("[]", served().toString());
	}

	@Test(timeout = 60000)
	public void methodsWithAmountsArePricedAndSentWithTheDish() throws Exception {
		View menu = tap(openBill(), "图片点菜");
		tap(menu, "主食");
		View dish = order(menu, "mf02");
		tap(dish, "+1");
		inModal("取消", amount -> {
			tap(amount, "2");
			close(amount, "确定");
		});
		tap(dish, "加面+3.00");
		checkModal();
		tap(dish, "加牛肉+8.00");
		assertTrue(texts(dish).contains("2碗 X 22 + 28 = 72"));
		tap(dish, "确定");
		assertEquals("[mf02 2碗 72 加面×2,加牛肉]", served().toString());
		// the idle close two minutes on passes over the amount prompt closed long ago
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertTrue(texts(menu).contains("主食"));
	}

	@Test
	public void codeEntryOpensTheDishAndRefusesAnUnknownCode() throws Exception {
		View bill = openBill();
		View keypad = tap(bill, "编码点菜");
		Dialog codeDialog = latestDialog();
		for (String key : new String[] {"4", "0", "9"})
			tap(keypad, key);
		assertEquals("[请您输入正确的菜品编码，谢谢！]", texts(tap(keypad, "确定")).toString());
		for (String key : new String[] {"4", "0", "2", "退格", "1"})
			tap(keypad, key);
		View confirm = tap(keypad, "确定");
		assertEquals("可乐", texts(confirm).get(0));
		tap(confirm, "确定");
		tap(keypad, "返回");
		assertFalse(codeDialog.isShowing());
		assertEquals("[yl01 1罐 6 ]", served().toString());
	}

	/** Runs the remaining-stock poll the home screen schedules every 60 s (PollTimerTask). */
	private void pollStock() throws Exception {
		java.lang.reflect.Constructor<?> c = Class.forName("com.bralarel.selforder.activity.PollTimerTask")
				.getDeclaredConstructor(MainActivity.class);
		c.setAccessible(true);
		((Runnable) c.newInstance(activity)).run();
	}

	/** Clicks the view whose click listener is of the named class (the category arrows show no text). */
	private static void clickBy(View v, String listener) {
		View found = byListener(v, listener);
		assertNotNull(listener, found);
		found.performClick();
		idle();
	}

	private static View byListener(View v, String listener) {
		View.OnClickListener l = org.robolectric.Shadows.shadowOf(v).getOnClickListener();
		if (l != null && l.getClass().getSimpleName().equals(listener))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = byListener(((ViewGroup) v).getChildAt(i), listener);
				if (r != null)
					return r;
			}
		return null;
	}

	@Test
	public void menuPagesCategoriesStockAndRunningTotal() throws Exception {
		server.setRemaining("rc02", 0);
		server.setRemaining("rc04", 3);
		View bill = openBill();
		pollStock();
		View menu = tap(bill, "图片点菜");
		assertEquals("ThreeColumnDishView", page(menu, "rc01").getClass().getSimpleName());
		assertTrue(texts(menu).containsAll(java.util.Arrays.asList("热菜", "1/5", "剩3份", "已售完", "$0.00")));
		tap(menu, "家常小炒");
		assertTrue(texts(menu).contains("2/5"));
		tap(menu, "下页");
		assertTrue(texts(menu).contains("3/5"));
		tap(menu, "上页");
		clickBy(menu, "NextItemClickListener");
		assertTrue(texts(menu).containsAll(java.util.Arrays.asList("主食", "3/5")));
		tap(menu, "饮品");
		assertEquals("DishGridView", page(menu, "yl01").getClass().getSimpleName());
		tap(order(menu, "yl01"), "确定");
		assertTrue(texts(menu).containsAll(java.util.Arrays.asList("4/5", "$6.00")));
		clickBy(menu, "PrevItemClickListener");
		clickBy(menu, "PrevItemClickListener");
		assertEquals("[该菜品已经售完\n请选择其它菜品！谢谢]", texts(order(menu, "rc02")).toString());
		tap(menu, "购物车");
		View quick = tap(bill, "快速点菜");
		assertEquals("DishGridView", page(quick, "rc01").getClass().getSimpleName());
		assertEquals("[yl01 1罐 6 ]", served().toString());
	}

	interface Steps {
		void run(View dialog) throws Exception;
	}

	private Throwable modalFailure;

	/**
	 * Queues steps for the next modal (once its loading task has run); a failing step ends the
	 * modal with its button escape so the test fails instead of waiting. Rethrown by checkModal().
	 */
	private void inModal(String escape, Steps steps) {
		modalFailure = null;
		answer(() -> {
			idle();
			View dialog = root(latestDialog());
			try {
				steps.run(dialog);
			} catch (Throwable e) {
				modalFailure = e;
				close(dialog, escape);
			}
		});
	}

	private void checkModal() throws Exception {
		if (modalFailure instanceof Exception)
			throw (Exception) modalFailure;
		if (modalFailure != null)
			throw (Error) modalFailure;
	}

	@Test(timeout = 60000)
	public void setMealStoresTheMainLineItsPartsAndTheirMethods() throws Exception {
		startApp();
		setting("DianCaiTongYiXiaDan", true);
		View menu = tap(openBill(), "图片点菜");
		tap(menu, "套餐");
		inModal("返回", pick -> {
			assertEquals("[【饮品任选】\n可选【1】个菜品\n您当前只选了【0】项，请继续！]", texts(tap(pick, "确定")).toString());
			tap(pick, "鲜榨橙汁1(杯) $4.00");
			View methods = tap(pick, "确定");
			assertTrue(texts(methods).contains("酸辣土豆丝"));
			tap(methods, "打包+1");
			close(methods, "确定");
		});
		View confirm = order(menu, "tc02");
		checkModal();
		assertTrue(texts(confirm).contains("1份 X 38 + 4 = 42"));
		tap(confirm, "+1");
		// a unit tap saves the quantity too; the parts still follow the set's quantity once
		tap(confirm, "份");
		tap(confirm, "加入购物车");
		assertEquals("[tc02 2份 38 76 , yl02 2杯 4 8  part, xc02 2份 0 2 打包 part, mf01 2碗 0 0  part]", cart().toString());
		assertTrue(texts(menu).contains("共4项，$86.00元"));
	}

	@Test(timeout = 60000)
	public void setMealLimitsMinimumsReplacementsAndSoldOutParts() throws Exception {
		server.setRemaining("mf03", 0);
		View menu = tap(openBill(), "图片点菜");
		tap(menu, "套餐");
		inModal("返回", pick -> {
			tap(pick, "鲜榨橙汁1(杯) $10.00");
			tap(pick, "鲜榨橙汁1(杯) $10.00");
			assertEquals("[【鲜榨橙汁】最多可选【2】个菜品！谢谢]", texts(tap(pick, "鲜榨橙汁1(杯) $10.00")).toString());
			tap(pick, "主食任选");
			tap(pick, "米饭1(碗) $0.00");
			tap(pick, "扬州炒饭1(份) $6.00");
			assertEquals("[【主食任选】\n最多可选【2】个菜品\n如需更换请去掉已选菜品！谢谢]",
					texts(tap(pick, "葱油饼1(个) $0.00")).toString());
			// a chosen part is tapped off to make room for another
			tap(pick, "米饭1(碗) $0.00");
			tap(pick, "葱油饼1(个) $0.00");
			List<String> shown = texts(pick);
			assertTrue(shown.contains("1个") && !shown.contains("1碗"));
			assertTrue(shown.contains("双人套餐\n$98.00 + $26.00 = $124.00"));
			assertEquals("[【红烧肉】最少要选【1】个菜品！谢谢]", texts(tap(pick, "红烧肉1(份) $0.00")).toString());
			assertEquals("[菜品[扬州炒饭]已售完！\n请重新选择]", texts(tap(pick, "确定")).toString());
			close(pick, "返回");
		});
		order(menu, "tc01");
		checkModal();
		assertEquals("[]", cart().toString());
	}

	@Test(timeout = 60000)
	public void reopenedSetMealStoresAChangedExtra() throws Exception {
		startApp();
		setting("DianCaiTongYiXiaDan", true);
		View bill = openBill();
		View menu = tap(bill, "图片点菜");
		tap(menu, "套餐");
		inModal("返回", pick -> {
			tap(pick, "可乐1(罐) $5.00");
			tap(pick, "主食任选");
			tap(pick, "米饭1(碗) $0.00");
			tap(pick, "葱油饼1(个) $0.00");
			close(tap(pick, "确定"), "确定");
		});
		tap(order(menu, "tc01"), "加入购物车");
		checkModal();
		tap(menu, "返回");
		// the bill's line opens the set again, with the saved extra at 1
		inModal("返回", pick -> {
			tap(pick, "可乐1(罐) $5.00");
			assertTrue(texts(pick).contains("2罐"));
			close(tap(pick, "确定"), "确定");
		});
		tap(bill, "双人套餐");
		checkModal();
		assertTrue(cart().contains("yl01 2罐 5 10  part"));
	}

	@Test(timeout = 60000)
	public void handWrittenMethodIsSentWithTheDish() throws Exception {
		View menu = tap(openBill(), "图片点菜");
		tap(menu, "主食");
		View dish = order(menu, "mf02");
		inModal("取消", written -> {
			assertEquals("[请您输入菜品名称，谢谢！]", texts(tap(written, "确定")).toString());
			tap(written, "选中");
			all(written, EditText.class).get(0).setText("少放葱");
			// the keypad types prices only, and a written method has none
			tap(written, "5");
			close(written, "确定");
		});
		tap(dish, "手写做法");
		checkModal();
		assertTrue(texts(dish).contains("少放葱"));
		tap(dish, "确定");
		assertEquals("[mf02 1碗 22 少放葱]", served().toString());
	}

	@Test
	public void searchFiltersDishesAndOrdersOne() throws Exception {
		View menu = tap(openBill(), "图片点菜");
		clickBy(menu, "ShowDialogClickListener");
		View search = root(latestDialog());
		// code prefix or pinyin: the four dishes of mf, 牛肉面 (nrm) among them
		all(search, EditText.class).get(0).setText("m");
		idle();
		assertEquals("[301 米饭, 302 牛肉面, 303 扬州炒饭, 304 葱油饼]", names(search).toString());
		all(search, EditText.class).get(0).setText("kl");
		idle();
		assertEquals("[401 可乐]", names(search).toString());
		tap(order(search, "yl01"), "确定");
		assertEquals("[yl01 1罐 6 ]", served().toString());
	}

	@Test(timeout = 60000)
	public void unitPriceAndMethodFeesMakeTheCartLineMoney() throws Exception {
		startApp();
		setting("DianCaiTongYiXiaDan", true);
		View menu = tap(openBill(), "图片点菜");
		View dish = order(menu, "rc02");
		// 红烧肉 hides the 辣度 methods
		assertFalse(texts(dish).contains("微辣"));
		tap(dish, "大份");
		tap(dish, "+1");
		tap(dish, "打包+1.00");
		inModal("取消", amount -> {
			tap(amount, "3");
			close(amount, "确定");
		});
		tap(dish, "加蛋+2.00");
		checkModal();
		// a method is charged per portion, and 加蛋 per egg: 2 x (88 + 1 + 3 x 2)
		assertTrue(texts(dish).contains("2大份 X 88 + 14 = 190"));
		tap(dish, "加入购物车");
		assertEquals("[rc02 2大份 88 190 打包，加蛋]", cart().toString());
	}

	@Test
	public void requiredMethodsCategoryLimitsAndSingleChoice() throws Exception {
		View menu = tap(openBill(), "图片点菜");
		View dish = order(menu, "rc03");
		assertEquals("[【宫保鸡丁】需选【1】个做法，目前只选【0】个]", texts(tap(dish, "确定")).toString());
		tap(dish, "取消");
		// 加料 at most one for 水煮鱼 (the demo data limits it for 牛肉面 only)
		prefs.executeUpdateSql("UPDATE MN_CaiAndZuoFaLeiBie SET CaiP = 1, MaxAmount = 1 WHERE PID = 2");
		dish = order(menu, "rc01");
		assertEquals("[【辣度】类型的做法至少需选【1】个\n目前只选【0】个\n]", texts(tap(dish, "确定")).toString());
		tap(dish, "微辣");
		tap(dish, "特辣");
		tap(dish, "加牛肉+8.00");
		assertEquals("[【加料】类别中最多可选【1】个\n请去除其它再选！谢谢]", texts(tap(dish, "加蛋+2.00")).toString());
		tap(dish, "确定");
		assertEquals("[rc01 1份 76 特辣,加牛肉]", served().toString());
	}

	@Test(timeout = 60000)
	public void soldOutAnswersForTheCart() throws Exception {
		server.setRemaining("yl01", 0);
		server.setRemaining("yl02", 1);
		startApp();
		setting("DianCaiTongYiXiaDan", true);
		View menu = tap(openBill(), "图片点菜");
		tap(menu, "饮品");
		View confirm = order(menu, "yl01");
		assertEquals("[【可乐】已经沽清，请选择其它菜品！]", texts(tap(confirm, "加入购物车")).toString());
		tap(confirm, "取消");
		confirm = order(menu, "yl02");
		tap(confirm, "+1");
		inModal("否", question -> {
			assertTrue(texts(question).contains("【鲜榨橙汁】仅剩1杯，是否仍然添加？"));
			close(question, "是");
		});
		tap(confirm, "加入购物车");
		checkModal();
		assertEquals("[yl02 2杯 12 24 ]", cart().toString());
	}

	@Test(timeout = 60000)
	public void soldOutAnswerToADirectOrderDropsTheDish() throws Exception {
		server.setRemaining("yl01", 1);
		View menu = tap(openBill(), "图片点菜");
		tap(menu, "饮品");
		View confirm = order(menu, "yl01");
		tap(confirm, "+1");
		inModal("否", question -> {
			assertTrue(texts(question).contains("菜品已售完！\n是否尝试再下单？"));
			close(question, "否");
		});
		tap(confirm, "确定");
		checkModal();
		assertEquals("[]", cart().toString());
		assertEquals("[]", served().toString());
	}

	/** The shown texts that start with a dish's short code (three digits and a space). */
	private static List<String> names(View v) {
		List<String> out = new ArrayList<String>();
		for (String t : texts(v))
			if (t.matches("\\d{3} .*"))
				out.add(t);
		return out;
	}

	@Test
	public void categoryChooserOpensTheMenuAtThePickedCategory() throws Exception {
		startApp();
		setting("ZiZhuDianCanXuanJinLeiBie", true);
		// major categories, as a restaurant stores it: in QuanJuCanShu alone
		prefs.executeUpdateSql("UPDATE QuanJuCanShu SET BoolVal = 1 WHERE Name = 'ZiZhuDianCanLeiBieJieMianXianShiDaLei'");
		View bill = openBill();
		View chooser = tap(bill, "图片点菜");
		Dialog chooserDialog = latestDialog();
		assertEquals("[请选择菜类, 返回, 热菜, 主食, 饮品, 套餐]", texts(chooser).toString());
		// the first pick comes while the menu still loads its data
		View menu = tap(chooser, "饮品");
		assertTrue(texts(menu).containsAll(java.util.Arrays.asList("饮品", "4/5")));
		assertNotNull(page(menu, "yl01"));
		tap(menu, "购物车");
		tap(chooser, "返回");
		assertFalse(chooserDialog.isShowing());
		setting("ZiZhuDianCanLeiBieJieMianXianShiDaLei", false);
		chooser = tap(bill, "图片点菜");
		assertEquals("[请选择菜类, 返回, 招牌热菜, 家常小炒, 米饭面点, 饮料, 超值套餐]", texts(chooser).toString());
		menu = tap(chooser, "家常小炒");
		assertTrue(texts(menu).containsAll(java.util.Arrays.asList("热菜", "2/5")));
		tap(menu, "购物车");
		tap(chooser, "返回");
		View quick = tap(tap(bill, "快速点菜"), "家常小炒");
		assertTrue(texts(quick).containsAll(java.util.Arrays.asList("热菜", "2/5")));
		assertEquals("DishGridView", page(quick, "xc01").getClass().getSimpleName());
	}

	@Test
	public void pictureOpensTheDishPagerThatOrdersAndLeadsBack() throws Exception {
		View menu = tap(openBill(), "图片点菜");
		Field picture = FoodItem.class.getDeclaredField("imageView");
		picture.setAccessible(true);
		((View) picture.get(tile(menu, "rc04"))).performClick();
		idle();
		View detail = root(latestDialog());
		android.support.v4.view.ViewPager pager = all(detail, android.support.v4.view.ViewPager.class).get(0);
		// the pager holds every dish of the menu, opened at the one whose picture was touched
		assertEquals(17, pager.getAdapter().getCount());
		assertEquals(3, pager.getCurrentItem());
		pager.setCurrentItem(4);
		idle();
		tap(order(detail, "xc01"), "确定");
		tap(detail, "返回");
		// back on the menu at the page of the dish last shown
		assertTrue(texts(menu).containsAll(java.util.Arrays.asList("2/5", "$18.00")));
		assertEquals("[xc01 1份 18 ]", served().toString());
		// the shown dish's name closes the pager as well
		((View) picture.get(tile(menu, "xc01"))).performClick();
		idle();
		Dialog pagerDialog = latestDialog();
		unthrottle();
		tile(root(pagerDialog), "xc01").getNameText().performClick();
		idle();
		assertFalse(pagerDialog.isShowing());
	}
}
