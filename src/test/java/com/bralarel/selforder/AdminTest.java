/*
 * Drives the self-order app's admin features on Robolectric through the home screen: each test
 * starts the app, taps texts and keypad digits, and checks the shown dialogs, the saved
 * configuration values and the files under the storage root. Dialog texts are read through
 * message(), which takes the newest shown dialog, so each assertion reflects whatever the last
 * click opened. Tests that need the stub restaurant server use its port, and freePort() supplies
 * an address where nothing listens. The version check is built by reflection and run on demand
 * with idle(), rather than waiting for the activity's own timer.
 */
package com.bralarel.selforder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.bralarel.lib.storage.StoragePath;
import com.bralarel.selforder.activity.MainActivity;
import com.bralarel.stub.RestaurantServer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.security.Permission;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Admin login, settings and demo/normal mode, test connection, admin password, exit and the data
 * upgrade, from the home screen.
 */
public class AdminTest extends AppTestBase {
	/**
	 * A fixed 15-digit device id; settingsShowAndSaveServerAndTable expects the settings dialog to
	 * show it after the device-number label.
	 */
	static final String DEVICE = "860000000000012";

	@Before
	public void device() {
		// The settings show the device id, the IMEI, which the host grants and reports.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Set before every test so the id is in place before startApp() builds the activity.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId(DEVICE);
	}

	@Test(timeout = 60000)
	public void adminLoginOpensTheSettings() {
		startApp();
		Dialog settings = login("1000");
		assertTrue(settings.isShowing());
		assertTrue(texts(root(settings)).contains("系统设置"));
	}

	@Test(timeout = 60000)
	public void adminLoginRefusesAnEmptyOrWrongPasswordAndCancels() {
		startApp();
		click(home(), "示例餐厅");
		Dialog login = latestDialog();
		assertTrue(texts(root(login)).contains("管理员登录"));
		click(root(login), "确定");
		assertEquals("请您输入密码！", message());
		type(login, "1234");
		click(root(login), "确定");
		assertEquals("密码不正确，请您重新输入，谢谢！", message());
		assertEquals("", text(login.getCurrentFocus()));
		assertTrue(login.isShowing());
		click(root(login), "取消");
		assertFalse(login.isShowing());
	}

	@Test(timeout = 60000)
	public void settingsShowAndSaveServerAndTable() throws Exception {
		// old points at a port that was free a moment ago, so it stands for a server address that
		// does not answer; addr is the running stub server.
		String old = "127.0.0.1:" + freePort(), addr = "127.0.0.1:" + server.getPort();
		prefs.setAppCfgPara("SQL_KEY_SERVERIP", old); // a device set up with a wrong server
		startApp();
		Dialog settings = login("1000");
		assertTrue(texts(root(settings)).contains("设备号：" + DEVICE));
		// Both inputs are located by their current text: the saved wrong address and the table id
		// the test expects by default when CUR_TBL_ID is unset.
		EditText ip = (EditText) find(root(settings), old), table = (EditText) find(root(settings), "101");
		// demo mode, the default: the inputs are locked until normal mode
		assertFalse(table.isEnabled());
		click(root(settings), "正常模式");
		assertEquals("false", prefs.getAppCfgPara("SQL_KEY_DEBUG", null));
		assertTrue(table.isEnabled() && ip.isEnabled());
		ip.setText(addr);
		table.setText("201");
		click(root(settings), "确定");
		assertFalse(settings.isShowing());
		assertTrue(texts(home()).contains("牡丹厅"));
		assertEquals("201", prefs.getAppCfgPara("CUR_TBL_ID", null));
		assertEquals(addr, prefs.getAppCfgPara("SQL_KEY_SERVERIP", null));
	}

	@Test(timeout = 60000)
	public void demoModeUnpacksTheBundledDataAgainKeepingDeviceSettings() {
		prefs.setAppCfgPara("SQL_KEY_DEBUG", "false");
		prefs.setAppCfgPara("CUR_TBL_ID", "201");
		startApp();
		File picture = new File(StoragePath.getRootPath(), "foods/rc01.png");
		// The delete must succeed, which shows the first start unpacked the bundled pictures; demo
		// mode must then bring the file back.
		assertTrue(picture.delete());
		Dialog settings = login("1000");
		// Registered before the mode click, since switching to demo mode asks for confirmation and
		// the lambda accepts it with the "是" button.
		answer(() -> click(root(latestDialog()), "是"));
		click(root(settings), "演示模式");
		assertTrue(picture.isFile());
		assertEquals("true", prefs.getAppCfgPara("SQL_KEY_DEBUG", null));
		assertEquals("201", prefs.getAppCfgPara("CUR_TBL_ID", null));
		assertEquals("127.0.0.1:" + server.getPort(), prefs.getAppCfgPara("SQL_KEY_SERVERIP", null));
		// The database file still exists after the unpack, along with the table id and server
		// address checked above, so device data survives.
		assertTrue(new File(StoragePath.getDbPath()).isFile());
		assertFalse(find(root(settings), "201").isEnabled());
		assertFalse(find(root(settings), "测试连接").isEnabled());
	}

	@Test(timeout = 60000)
	public void testConnectionTriesTheTypedAddress() throws Exception {
		prefs.setAppCfgPara("SQL_KEY_DEBUG", "false");
		startApp();
		Dialog settings = login("1000");
		EditText addr = (EditText) find(root(settings), "127.0.0.1:" + server.getPort());
		click(root(settings), "测试连接");
		assertEquals("连接成功！", message());
		addr.setText("127.0.0.1:" + freePort());
		click(root(settings), "测试连接");
		assertEquals("连接失败！", message());
		// The last octet 256 is outside 0 to 255, so the address fails the format check rather
		// than the connection.
		addr.setText("127.0.0.256:80");
		click(root(settings), "测试连接");
		assertEquals("服务器IP不正确，请您重新输入，谢谢！", message());
		// A blank address is expected to count as no address at all.
		addr.setText(" ");
		click(root(settings), "测试连接");
		assertEquals("请您输入服务器IP，谢谢！", message());
		// only typed, not saved
		assertEquals("127.0.0.1:" + server.getPort(), prefs.getAppCfgPara("SQL_KEY_SERVERIP", null));
	}

	@Test(timeout = 60000)
	public void changedAdminPasswordIsTheOneLoginTakes() {
		startApp();
		Dialog settings = login("1000");
		click(root(settings), "修改密码");
		Dialog pwd = latestDialog();
		type(pwd, "2468");
		// The first type() went into the initially focused field; the confirmation field has to be
		// focused explicitly.
		type(pwd, fields(pwd).get(1), "2468");
		click(root(pwd), "确定");
		assertEquals("密码修改成功！", message());
		assertFalse(pwd.isShowing());
		click(root(settings), "取消");

		click(home(), "示例餐厅");
		Dialog login = latestDialog();
		type(login, "1000");
		click(root(login), "确定");
		assertEquals("密码不正确，请您重新输入，谢谢！", message());
		type(login, "2468");
		click(root(login), "确定");
		assertTrue(texts(root(latestDialog())).contains("系统设置"));
	}

	@Test(timeout = 60000)
	public void passwordChangeRefusesEmptyOrUnequalEntriesAndCancels() {
		startApp();
		click(root(login("1000")), "修改密码");
		Dialog pwd = latestDialog();
		click(root(pwd), "确定");
		assertEquals("请您输入新的密码！", message());
		type(pwd, "2468");
		click(root(pwd), "确定");
		assertEquals("请您输入确认密码！", message());
		type(pwd, fields(pwd).get(1), "2460");
		click(root(pwd), "确定");
		assertEquals("【新的密码】与【确认密码】不一致，请您重新输入，谢谢！", message());
		// After a mismatch both fields are expected to be cleared.
		assertEquals("", text(fields(pwd).get(0)) + text(fields(pwd).get(1)));
		type(pwd, "2468");
		click(root(pwd), "取消");
		assertFalse(pwd.isShowing());
		// Cancelling must leave the stored admin password unset, so the default 1000 still
		// applies.
		assertEquals(null, prefs.getAppCfgPara("SQL_KEY_ADMINPASS", null));
	}

	@Test(timeout = 60000)
	public void exitWithTheAdminPasswordEndsTheProcess() {
		startApp();
		// Tapping the table-status banner is the other way into the exit dialog, besides the back
		// key.
		click(home(), "本桌尚未开台\n请点击开台或刷卡用餐");
		Dialog exit = latestDialog();
		assertTrue(texts(root(exit)).contains("退出程序"));
		type(exit, "1000");
		// ExitClickListener ends the process with System.exit(0). A security manager (still
		// allowed on JDK 17) turns that call into an exception here, so the test JVM lives on.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			find(root(exit), "确定").performClick();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so later tests run without the exit-blocking manager.
			System.setSecurityManager(before);
		}
	}

	@Test(timeout = 60000)
	public void backOpensTheExitLoginWhichRefusesAWrongPassword() {
		startApp();
		// idle() lets the queued key handling run so the dialog is shown before it is looked up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		Dialog exit = latestDialog();
		assertTrue(texts(root(exit)).contains("退出程序"));
		type(exit, "1234");
		click(root(exit), "确定");
		assertEquals("密码不正确，请您重新输入，谢谢！", message());
		assertTrue(exit.isShowing());
		click(root(exit), "取消");
		assertFalse(exit.isShowing());
	}

	@Test(timeout = 60000)
	public void upgradeFetchesANewerVersionOnceAndOnlyInNormalMode() throws Exception {
		startApp();
		// RefTime starts the same check on its own thread every 10 ticks; the test drives it.
		activity.setNeedReflash(false);
		ViewPager ads = all(home(), ViewPager.class).get(0);
		// the default ad only: the first start unpacks the data after the pager is built
		assertEquals(1, ads.getAdapter().getCount());
		File newAd = new File(StoragePath.getRootPath(), "autobill/advertisement/pic/ad_3.png");

		checkVersion(); // demo mode: nothing is asked
		assertFalse(newAd.exists());

		prefs.setAppCfgPara("SQL_KEY_DEBUG", "false"); // as 正常模式 leaves it
		checkVersion();
		// The result message is the newest dialog, so the progress dialog shown before it is
		// second from the end.
		Dialog progress = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
		assertEquals("com.bralarel.selforder.dialog.ProgressDialog", progress.getClass().getName());
		assertFalse(progress.isShowing());
		assertEquals("下载成功！", message());
		assertTrue(newAd.isFile());
		// The pager now has three pages: the default ad plus the downloaded ones.
		assertEquals(3, ads.getAdapter().getCount());

		assertTrue(newAd.delete());
		// The file is gone and the version is unchanged, so no download should recreate it.
		checkVersion(); // the same version is not fetched again
		assertFalse(newAd.exists());
	}

	@Test(timeout = 60000)
	public void failedDownloadIsReportedAndTriedAgainLater() throws Exception {
		prefs.setAppCfgPara("SQL_KEY_DEBUG", "false");
		startApp();
		activity.setNeedReflash(false);
		// The task is only queued here; stopping the server before idle() makes the version check
		// succeed and the following download fail.
		upgTack().execute("");
		// the server goes away between the version check and the download
		server.stop();
		idle();
		assertEquals("下载文件失败！", message());
		File newAd = new File(StoragePath.getRootPath(), "autobill/advertisement/pic/ad_3.png");
		assertFalse(newAd.exists());
		// The message stays the same because message() still finds the earlier failure dialog as
		// the newest one.
		checkVersion(); // unreachable: nothing happens
		assertEquals("下载文件失败！", message());

		RestaurantServer again = RestaurantServer.start();
		try {
			// The new server listens on a different port, so the saved address must follow it
			// before checking again.
			prefs.setAppCfgPara("SQL_KEY_SERVERIP", "127.0.0.1:" + again.getPort());
			checkVersion();
			assertEquals("下载成功！", message());
			assertTrue(newAd.isFile());
		} finally {
			again.stop();
		}
	}

	/**
	 * The first text of the newest dialog, which for the message dialogs is the message itself.
	 */
	private static String message() {
		return texts(root(latestDialog())).get(0);
	}

	private static String text(View field) {
		return ((EditText) field).getText().toString();
	}

	/** Types digits on the dialog's keypad into the focused field. */
	private static void type(Dialog d, String digits) {
		for (char c : digits.toCharArray()) {
			click(root(d), String.valueOf(c));
		}
	}

	private static void type(Dialog d, EditText field, String digits) {
		field.requestFocus(); // tapped
		type(d, digits);
	}

	/**
	 * Returns the newest dialog after OK: the settings dialog for a right password, otherwise the
	 * message dialog.
	 */
	private Dialog login(String pwd) {
		click(home(), "示例餐厅");
		Dialog login = latestDialog();
		type(login, pwd);
		click(root(login), "确定");
		return latestDialog();
	}

	private static List<EditText> fields(Dialog d) {
		return all(root(d), EditText.class);
	}

	private void checkVersion() throws Exception {
		upgTack().execute("");
		idle();
	}

	/** The check RefTime runs (MainActivity.UpgTack), made as RefTime makes it. */
	@SuppressWarnings("unchecked")
	private AsyncTask<String, String, String> upgTack() throws Exception {
		// UpgTack is a non-static inner class, so its constructor takes the enclosing MainActivity
		// as its argument.
		Constructor<?> c = Class.forName(MainActivity.class.getName() + "$UpgTack").getDeclaredConstructor(MainActivity.class);
		c.setAccessible(true);
		return (AsyncTask<String, String, String>) c.newInstance(activity);
	}

	/**
	 * Port 0 lets the system pick a free port; closing the socket frees it again, so connecting
	 * there is normally refused.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
