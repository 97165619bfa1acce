package com.bralarel.selforder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.storage.StoragePath;
import com.bralarel.selforder.activity.MainActivity;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The start: MainActivity as its host starts it, and its home-screen jobs. */
public class StartTest extends AppTestBase {

	/** CurrApplication's CrashHandler logs an uncaught exception and shows it in a toast. */
	@Test
	public void crashOnAThreadIsLoggedAndShown() throws Exception {
		startApp();
		Thread t = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		t.start();
		t.join();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("程序出错啦:java.lang.IllegalStateException: boom", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowLog.getLogsForTag("SelfOrder").stream()
				.anyMatch(log -> log.msg.startsWith("java.lang.IllegalStateException: boom")));
	}

	/** BOOT_COMPLETED starts MainActivity unless AutoOrderNoStartWithOS is set or there is no data yet. */
	@Test
	public void bootStartsTheAppUnlessTheSettingSaysNot() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		startApp();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

		prefs.executeUpdateSql("UPDATE QuanJuCanShu SET BoolVal = 1 WHERE Name = 'AutoOrderNoStartWithOS'");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The table from CUR_TBL_ID, its open bill from the server; the bill button opens it. */
	@Test(timeout = 60000)
	public void homeScreenShowsTheTableAndOpensItsBill() {
		prefs.setAppCfgPara("CUR_TBL_ID", "201");
		String billId = ask("KT", "TblID", "201", "Auto", true).getString("BillID");
		startApp();
		List<String> home = texts(home());
		assertEquals("示例餐厅", home.get(0));
		assertEquals("牡丹厅", home.get(1));
		assertEquals("欢迎光临\n请点击下方按钮开始点菜", home.get(2));
		assertEquals("开始点菜", home.get(3));

		tap(home(), "开始点菜");
		assertTrue(latestDialog().isShowing());
		assertEquals(billId, prefs.getAppCfgPara("CUR_BILL_NAME", ""));
	}

	/** With the server out of reach the table still shows, with the open-table button. */
	@Test
	public void homeScreenWithoutTheServerShowsTheTable() {
		prefs.setAppCfgPara("SQL_KEY_SERVERIP", "127.0.0.1:1");
		startApp();
		assertEquals(Arrays.asList("示例餐厅", "101", "欢迎光临\n请在感应区刷卡用餐！", "开台"), texts(home()).subList(0, 4));
	}

	/** With several bills each button shows the bill id from index 10 on and opens its bill. */
	@Test(timeout = 60000)
	public void severalBillsGetOneButtonEach() {
		ask("KT", "TblID", "101", "Auto", true);
		String second = ask("DT", "TblID", "101", "Auto", true).getString("BillID");
		startApp();
		assertTrue(texts(home()).contains(second.substring(10)));
		tap(home(), second.substring(10));
		assertEquals(second, prefs.getAppCfgPara("CUR_BILL_NAME", ""));
	}

	/**
	 * With no MN_Video rows the pager shows the ad pictures in number order (ad_10 after ad_2,
	 * a name without a number first) and advances every adStopTime seconds. The storage path has
	 * capitals, which the pictures' paths keep.
	 */
	@Test
	public void adPagerShowsPicturesInNumberOrderAndAdvances() throws Exception {
		Path sd = Files.createTempDirectory("SD");
		ShadowEnvironment.setExternalStorageDirectory(sd);
		StoragePath.setRootPath(sd + "/lmn_auto");
		StoragePath.setDbPath(StoragePath.getRootPath() + "/lemontree.db");
		prefs.setAppCfgPara("SQL_KEY_SERVERIP", "127.0.0.1:" + server.getPort());
		startApp();
		String pic = StoragePath.getRootPath() + "/autobill/advertisement/pic/";
		Files.copy(Paths.get(pic + "ad_1.png"), Paths.get(pic + "ad_10.png"));
		Files.copy(Paths.get(pic + "ad_1.png"), Paths.get(pic + "ad_new.png"));
		prefs.executeUpdateSql("DELETE FROM MN_Video");
		prefs.executeUpdateSql("UPDATE QuanJuCanShu SET IntVal = 1 WHERE Name = 'adStopTime'");
		controller.pause().stop().destroy();
		startApp();

		ViewPager pager = all(home(), ViewPager.class).get(0);
		assertEquals(4, pager.getAdapter().getCount());
		String[] shown = {"ad_new.png", "ad_1.png", "ad_2.png", "ad_10.png", "ad_new.png"};
		for (int page = 0; page < shown.length; page++) {
			int item = page % 4;
			waitFor(() -> pager.getCurrentItem() == item);
			// lets the pager lay out its new page
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(pic + shown[page], pictureShownBy(pager));
		}
		controller.pause();
		Files.walk(sd).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
	}

	/** With MN_Video rows and Video/ files the video takes the pager's place; a tap opens it full screen. */
	@Test(timeout = 60000)
	public void videoTakesThePagersPlaceAndOpensFullScreen() {
		startApp();
		controller.pause().stop().destroy();
		startApp();
		assertTrue(all(home(), ViewPager.class).isEmpty());
		assertTrue(texts(home()).contains("intro"));

		tapAt(home(), 800, 400);
		assertTrue(latestDialog().isShowing());
		assertTrue(texts(root(latestDialog())).contains("intro"));
		assertFalse(texts(home()).contains("intro"));

		tap(root(latestDialog()), "返回");
		assertFalse(latestDialog().isShowing());
		assertTrue(texts(home()).contains("intro"));
	}

	/**
	 * PollTimerTask's first run (1 s after the start) puts CXGQ's remaining quantities where
	 * the dish tiles read them; a later run with a new meal period (CXDQCD) has the menu rebuilt.
	 */
	@Test(timeout = 60000)
	public void pollTimerResultsReachTheDishTiles() throws Exception {
		ask("KT", "TblID", "101", "Auto", true);
		server.setRemaining("rc01", 3);
		startApp();
		waitFor(() -> MainActivity.getCachedJson().has("rc01") && MemoryCache.getInstance().get("YongCanShiDuanPid") != null);
		tap(home(), "开始点菜");
		View bill = root(latestDialog());
		tap(bill, " 图片点菜  ");
		assertTrue(texts(root(latestDialog())).contains("剩3份"));
		tap(root(latestDialog()), "购物车");
		tap(bill, "返回");

		server.setRemaining("rc01", 0);
		server.setMealPeriod(2);
		((Runnable) task("PollTimerTask")).run();
		tap(home(), "开始点菜");
		tap(bill, " 图片点菜  ");
		View menu = root(latestDialog());
		assertTrue(texts(menu).contains("已售完"));
		tap(menu, "主\n食");
		// 葱油饼 (mf04) is hidden in meal period 2 (NM_HideFoodInCanDuan)
		assertTrue(texts(menu).contains("302 牛肉面\n22.0元 /碗"));
		assertFalse(texts(menu).contains("304 葱油饼\n8.0元 /个"));
	}

	/** The refresh thread reloads the table's bills every 10 ticks. */
	@Test
	public void refreshThreadShowsABillOpenedElsewhere() throws Exception {
		startApp();
		assertTrue(texts(home()).contains("开台"));
		ask("KT", "TblID", "101", "Auto", true);
		waitFor(() -> texts(home()).contains("开始点菜"));
	}

	/** The data version check (UpgTack) is sent only when SQL_KEY_DEBUG is "false". */
	@Test
	public void versionCheckIsSentOnlyWhenDebugIsFalse() throws Exception {
		startApp();
		((AsyncTask<String, String, String>) task("MainActivity$UpgTack")).execute("");
		idle();
		assertFalse(server.received("CXJCSJZXBB"));

		prefs.setAppCfgPara("SQL_KEY_DEBUG", "false");
		// the local data is made current, so the server offers no download
		prefs.executeUpdateSql("UPDATE QuanJuCanShu SET DateVal = '9999' WHERE Name = 'BaseDataVer'");
		((AsyncTask<String, String, String>) task("MainActivity$UpgTack")).execute("");
		idle();
		assertTrue(server.received("CXJCSJZXBB"));
	}

	/** A task of the program's, as MainActivity builds it. */
	private Object task(String name) throws Exception {
		Constructor<?> c = Class.forName("com.bralarel.selforder.activity." + name).getDeclaredConstructor(MainActivity.class);
		c.setAccessible(true);
		return c.newInstance(activity);
	}

	/** Polls, idling the main looper, until the background work the app started shows. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
		}
	}

	/** A finger's tap on the view showing text: the touch goes to whatever view takes it there. */
	private static void tap(View root, String text) {
		View t = find(root, text);
		assertNotNull(text, t);
		int[] xy = new int[2];
		t.getLocationInWindow(xy);
		tapAt(root, xy[0] + t.getWidth() / 2, xy[1] + t.getHeight() / 2);
	}

	private static void tapAt(View root, float x, float y) {
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** The file of the picture on the pager's current page (laid out at item times its width). */
	private static String pictureShownBy(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView page = (ImageView) pager.getChildAt(i);
			if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return shadowOf(((BitmapDrawable) page.getDrawable()).getBitmap()).getCreatedFromPath();
			}
		}
		return null;
	}
}
