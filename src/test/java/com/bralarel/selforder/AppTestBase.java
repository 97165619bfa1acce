package com.bralarel.selforder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.storage.StoragePath;
import com.bralarel.selforder.activity.MainActivity;
import com.bralarel.stub.RestaurantServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Starts the app as its host does: the stub restaurant server on a loopback port, the device
 * setting SQL_KEY_SERVERIP pointed at it, then MainActivity after CurrApplication.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected RestaurantServer server;
	protected SpringEx prefs;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public final void startServer() throws Exception {
		resetSingletons();
		allowNestedLoops();
		// AsyncTasks run where they are executed, so a test sees their work once the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable r) {
				r.run();
			}
		});
		server = RestaurantServer.start();
		StoragePath.setRootPath(Environment.getExternalStorageDirectory() + "/lmn_auto");
		StoragePath.setDbPath(StoragePath.getRootPath() + "/lemontree.db");
		prefs = SpringEx.getInstance(RuntimeEnvironment.getApplication());
		prefs.setAppCfgPara("SQL_KEY_SERVERIP", "127.0.0.1:" + server.getPort());
	}

	@After
	public final void stopServer() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	protected MainActivity startApp() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	protected View home() {
		return activity.getWindow().getDecorView();
	}

	/** Types a card number into the home screen's hidden field, as the card reader does. */
	protected void typeCard(String card) {
		all(home(), EditText.class).get(0).setText(card);
		idle();
	}

	/** An NFC card read, as MainActivity gets it in onNewIntent (tag id bytes, low byte first). */
	protected void nfc(String card) {
		long n = Long.parseLong(card);
		controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID,
				new byte[] {(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)}));
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The app's modal dialogs wait in a nested Looper.loop() that their handler ends by throwing.
	 * Robolectric parks the main thread when a nested loop throws, unless its control service
	 * already counts as crashed, in which case the exception reaches the app's catch as it would
	 * on a device. A test queues the answer (a click in the modal) before the click that opens it.
	 */
	private static void allowNestedLoops() throws Exception {
		Object looper = Shadow.extract(Looper.getMainLooper());
		Field service = ShadowPausedLooper.class.getDeclaredField("looperControlService");
		service.setAccessible(true);
		Object control = service.get(looper);
		Field state = control.getClass().getDeclaredField("state");
		state.setAccessible(true);
		@SuppressWarnings({"unchecked", "rawtypes"})
		Object crashed = Enum.valueOf((Class) state.getType(), "CRASHED");
		state.set(control, crashed);
		ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
	}

	/** The app keeps process-wide singletons; each test starts from a fresh process. */
	private static void resetSingletons() throws Exception {
		for (Class<?> c : new Class<?>[] {SpringEx.class, MemoryCache.class, GlobalParams.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Runs r inside the next modal's nested loop. */
	protected static void answer(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static View root(Dialog d) {
		return d.getWindow().getDecorView();
	}

	/** The texts of all TextViews (buttons included) under v, in layout order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** v and the views under it that are of type, in layout order. */
	protected static <T> List<T> all(View v, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				out.addAll(all(g.getChildAt(i), type));
			}
		}
		return out;
	}

	/** The first TextView under v whose text is exactly text, or null. */
	protected static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = find(g.getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	protected static void click(View v, String text) {
		TextView t = find(v, text);
		if (t == null) {
			throw new AssertionError("no view shows \"" + text + "\" in " + texts(v));
		}
		t.performClick();
		idle();
	}

	/** Clicks the text as a finger would: the view showing it or the first parent that takes clicks. */
	protected static void touch(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no view shows \"" + text + "\" in " + texts(root));
		}
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		idle();
	}

	/** Asks the stub server directly, as the app would, to check what it holds. */
	protected BaseResponse ask(String cmd, Object... fieldsAndValues) {
		JSONObjectEx req = prefs.getJsonObject(cmd);
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			req.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		return prefs.sendMsg(req).getBaseResponse();
	}
}
