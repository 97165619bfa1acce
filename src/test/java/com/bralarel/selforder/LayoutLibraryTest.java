package com.bralarel.selforder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;

/**
 * The layout library (com.bralarel.lib.layoutEx) and ImageButtonEx on the program's screens, laid
 * out on the 1280x800 design screen (robolectric.properties), so design units are pixels.
 */
public class LayoutLibraryTest extends AppTestBase {

	/** The admin login dialog (520 x 580), opened from the company name on the main screen. */
	private View adminLogin() {
		startApp();
		click(home(), "示例餐厅");
		return root(latestDialog());
	}

	/** The bill dialog of an open bill of table 101. */
	private View bill() {
		ask("KT", "TblID", "101", "Auto", true, "PeopleNum", 2);
		startApp();
		((View) find(home(), "开始点菜").getParent()).performClick();
		idle();
		return root(latestDialog());
	}

	private static int y(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return at[1];
	}

	/** The resource the button's background shows, pressed or not. */
	private static int background(View v, boolean pressed) {
		v.setPressed(pressed);
		return shadowOf(v.getBackground().getCurrent()).getCreatedFromResId();
	}

	@Test
	public void piecesTakeTheShareOfTheirRunningPositions() {
		View login = adminLogin();
		// buttons row: glue to 25, 取消 to 185, glue to 230, 确定 to 380, glue to 410
		View cancel = find(login, "取消"), ok = find(login, "确定");
		int w = ((View) cancel.getParent()).getWidth();
		assertEquals(520, w);
		assertEquals(w * 25 / 410.0, cancel.getLeft(), 1);
		assertEquals(w * 160 / 410.0, cancel.getWidth(), 1);
		assertEquals(w * 230 / 410.0, ok.getLeft(), 1);
		assertEquals(w * 150 / 410.0, ok.getWidth(), 1);
		// vertical: the title ends at 55 of 420
		View title = find(login, "管理员登录");
		assertEquals(((View) title.getParent()).getHeight() * 55 / 420.0, title.getHeight(), 1);
	}

	@Test
	public void gridCellsAreEqualAndFilledRowByRow() {
		View login = adminLogin();
		// GridLayoutEx(3, 4): keys 1..00 in add order, then backspace
		String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "00"};
		for (int i = 0; i < keys.length; i++) {
			View key = find(login, keys[i]);
			View row = (View) key.getParent();
			View grid = (View) row.getParent();
			assertEquals(keys[i], (i % 4) * grid.getWidth() / 4.0, key.getLeft(), 1);
			assertEquals(keys[i], (i / 4) * grid.getHeight() / 3.0, row.getTop(), 1);
			assertEquals(keys[i], grid.getWidth() / 4.0, key.getWidth(), 1);
			assertEquals(keys[i], grid.getHeight() / 3.0, key.getHeight(), 1);
		}
	}

	@Test
	public void gridLinesBeyondTheVisibleOnesScrollIntoView() {
		for (int i = 0; i < 3; i++) {
			ask(i == 0 ? "KT" : "DT", "TblID", "101", "Auto", true, "PeopleNum", 2);
		}
		startApp();
		// the bill list, GridLayoutScroll(2, 1), shows two of the three bills; the third lies below
		View first = (View) find(home(), "0001").getParent(), third = (View) find(home(), "0003").getParent();
		View scroll = first;
		while (!(scroll instanceof ScrollView)) {
			scroll = (View) scroll.getParent();
		}
		assertEquals(scroll.getHeight() / 2.0, first.getHeight(), 1);
		assertEquals(scroll.getHeight(), y(third) - y(first), 1);
		scroll.scrollTo(0, 10000);
		assertEquals(first.getHeight(), scroll.getScrollY(), 1);
	}

	@Test
	public void theCentreTakesWhatTheEdgesLeave() {
		View bill = bill();
		// 呼叫服务: icon at CENTER, label at SOUTH
		TextView label = find(bill, "呼叫服务");
		ViewGroup button = (ViewGroup) label.getParent();
		View icon = button.getChildAt(0);
		assertEquals(0, icon.getTop());
		assertEquals(label.getTop(), icon.getBottom());
		assertEquals(button.getHeight(), label.getBottom());
		assertEquals(button.getWidth(), icon.getWidth());
		assertEquals(button.getWidth(), label.getWidth());
		// drinks list: price at CENTER, unit at EAST
		click(bill, " 图片点菜  ");
		View menu = root(latestDialog());
		click(menu, "饮\n品");
		TextView price = find(menu, "6元"), unit = find(menu, "/ 罐");
		assertSame(price.getParent(), unit.getParent());
		assertEquals(0, price.getLeft());
		assertEquals(unit.getLeft(), price.getRight());
		assertEquals(((View) unit.getParent()).getWidth(), unit.getRight());
	}

	@Test
	public void aButtonShowsItsDownPictureWhilePressed() {
		TextView key = find(adminLogin(), "1");
		assertEquals(R.drawable.adm_login_key_up, background(key, false));
		assertEquals(R.drawable.adm_login_key_down, background(key, true));
	}

	@Test
	public void aButtonMarkedWithOnePictureKeepsItPressedAndMovesAtOnce() {
		click(bill(), " 图片点菜  ");
		View menu = root(latestDialog());
		View dish = find(menu, "102 红烧肉\n48.0元 /份");
		while (find(dish, "点菜") == null) {
			dish = (View) dish.getParent();
		}
		click(dish, "点菜");
		View order = root(latestDialog());
		TextView normal = find(order, "份"), large = find(order, "大份");
		int check = R.drawable.tbl_mgr_tbl_check, empty = R.drawable.tbl_mgr_tbl_empty;
		assertArrayEquals(new int[] {check, check, empty, empty}, new int[] {background(normal, false),
				background(normal, true), background(large, false), background(large, true)});
		click(order, "大份");
		assertArrayEquals(new int[] {empty, empty, check, check}, new int[] {background(normal, false),
				background(normal, true), background(large, false), background(large, true)});
	}
}
