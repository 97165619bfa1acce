/*
 * Lets the user pick the side dishes of a set meal and writes order lines to the database.
 * buildGroups turns MN_CaiAndSubCai rows into OrderSummary objects, and findGroup caches them by
 * the main dish's CaiPingID. Once cart is set, initMode picks a starting section and
 * rebuildModeButtons redraws the mode column, the choice grid and the summary together.
 * selectedItems is the shared selection read by isSelected, buildSelectionMap and checkSoldOut,
 * and each buildSelectionMap call recomputes extraTotal. createContentView creates the areas that
 * onStart and the refresh methods fill, and showBlocking waits in a message loop until
 * finishWithResult posts its close message.
 */
package com.bralarel.selforder.dish;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.lib.layoutEx.GridLayoutEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.layoutEx.BoxLayout;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.OrderBillDialog;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.base.ImageTextButton;
import com.bralarel.selforder.bill2.FoodMenuView;
import com.bralarel.selforder.dialog.TimedDialog;
import com.bralarel.selforder.theme.UiScale;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * 套餐配菜选择对话框
 */
public class DishPickDialog extends BaseDialog {
	
	/** 标题 */
	String title;
	
	String note = null;
	
	/** 加价金额 */
	private BigDecimal extraTotal = BigDecimal.ZERO;
	
	/**
	 * Created in showBlocking; finishWithResult posts the close message to it.
	 */
	Handler handler;
	
	/**
	 * Set by finishWithResult and returned by showBlocking.
	 */
	int result;
	
	/** 自定义比较器 */
	Comparator comparator = new StringComparator(this);
	
	/**
	 * Bill id that insertDishRecord fetches on first use and reuses for every later insert.
	 */
	Integer shopId;
	
	Integer lastId;
	
	/** 套餐数据 */
	Map groupCache;
	
	/* ---------------------- 子类访问区域 ---------------------- */
	
	/** 已点菜 */
	List selectedItems = new Vector<CartItem>();
	
	/**
	 * The set being edited; every render method reads its dishes, extraDishes, categories and
	 * totalPrice, so it must be set before initMode.
	 */
	protected OrderSummary cart;
	
	/** 金额格式化 */
	protected NumberFormat moneyFormat = NumberFormat.getCurrencyInstance();

	/**
	 * Which section the choice grid shows; currentItems switches on it.
	 */
	protected OrderAction mode;
	
	/**
	 * Index into cart.categories, read only in KE_TI_HUAN mode.
	 */
	protected int selectedIndex;
	
	/* ---------------------- 界面组件区域 ---------------------- */
	
	private TextViewEx selectedLabel;
	
	/**
	 * Left pane of the card built in onStart; holds the dish grid when TaoCanShowSingleKey is off.
	 */
	private LinearLayout emptyLayout;
	
	private LinearLayout tipLayout;
	
	private LinearLayout buttonLayout;
	
	/**
	 * Right pane of the card; refreshSummary lays the selection grid into it.
	 */
	private LinearLayout summaryLayout;
	
	private LinearLayout fixedLayout;
	
	protected TextView totalView;
	
	/* ---------------------- 关联数据区域 ---------------------- */
	
	private OrderBillDialog parentActivity;
	
	private FoodMenuView session;
	
	Integer memberId;

	/**
	 * 创建点菜对话框
	 * 
	 * @param activity 界面对象
	 */
	public DishPickDialog(Context activity) {
		super(activity);
	}

	/**
	 * 获取套餐信息
	 * 
	 * @return {List} 套餐列表
	 */
	final List buildGroups() {
		// Each row pairs a main dish (mc) with one of its sub dishes (sc). maxscSl falls back to
		// Amount when MaxAmount is NULL, and minscSl is Amount again with NULL mapped to 0.
		// Ordering by main dish and then by link PID keeps each group's rows, and so the
		// categories and dishes built below, in a stable order.
		String sql = "";
		sql += "SELECT mc.CaiPingID mcID\n";
		sql += "       ,mc.CaiPingName mcName\n";
		sql += "       ,mc.JiaGe\n";
		sql += "       ,sc.CaiPingID scID\n";
		sql += "       ,sc.CaiPingName scName\n";
		sql += "       ,cai_sub.Amount scSl\n";
		sql += "       ,IFNULL(cai_sub.MaxAmount,cai_sub.Amount) maxscSl\n";
		sql += "       ,cai_sub.Unit scdw\n";
		sql += "       ,cai_sub.Price scjg\n";
		sql += "       ,IFNULL(cai_sub.Amount,0) minscSl\n";
		sql += "FROM MN_CaiAndSubCai cai_sub\n";
		sql += "INNER JOIN CaiPing mc ON cai_sub.MainCai = mc.PID\n";
		sql += "INNER JOIN CaiPing sc ON cai_sub.Subcai = sc.PID\n";
		sql += "ORDER BY mc.CaiPingID ASC\n";
		sql += "         ,cai_sub.PID ASC\n";

		List<?> store = queryList(sql);
		List<Object[]> dataCache = new Vector<Object[]>();
		for (Object row : store) {
			CursorEx record = (CursorEx) row;
			// Copies each cursor row into a ten-slot array in select-list order: 0 main id, 1 main
			// name, 2 main price, 3 sub id, 4 sub name, 5 Amount, 6 max amount, 7 unit, 8 sub
			// price, 9 Amount-or-0. Every later step reads these indexes.
			Object[] array = new Object[10];

			dataCache.add(array);
			array[0] = record.getString(0);
			array[1] = record.getString(1);
			array[2] = record.getBigDecimal(2);
			array[3] = record.getString(3);
			array[4] = record.getString(4);
			array[5] = record.getInt(5);
			array[6] = record.getInt(6);
			array[7] = record.getString(7);
			array[8] = record.getBigDecimal(8);
			array[9] = record.getInt(9);
		}

		// 加载主菜
		
		Map<String, List<Object[]>> groupCache = new LinkedHashMap<String, List<Object[]>>();
		Map<String, Integer[]> minCache = new LinkedHashMap<String, Integer[]>();
		Set<String> alternateMenuSet = new HashSet<String>();
		
		// Groups rows by main id, keeping first-seen order through LinkedHashMap. alternateMenuSet
		// collects every id that appears as a sub dish. minCache maps '<main>_<sub>' to {Amount,
		// max amount}, and a repeated pair keeps the last row's values.
		for (Object[] row : dataCache) {
			String menuId = (String) row[0];
			String alternateId = (String) row[3];
			
			List<Object[]> product = groupCache.get(menuId);
			if (product == null) {
				product = new Vector<Object[]>();
				groupCache.put(menuId, product);
			}
			product.add(row);
			alternateMenuSet.add(alternateId);
			
			Integer[] amount = new Integer[] { (Integer) row[5], (Integer) row[6] };
			minCache.put(String.format("%s_%s", menuId, alternateId), amount);
		}
		
		Object[] array1 = new Object[] {
			groupCache, alternateMenuSet, minCache
		};
		groupCache = (Map<String, List<Object[]>>) array1[0];
		alternateMenuSet = (Set<String>) array1[1];
		minCache = (Map<String, Integer[]>) array1[2];
		
		List<OrderSummary> categories = new Vector<OrderSummary>();
		
		// A main id that also appears as some group's sub dish is skipped here; its rows are used
		// only as the choices of a category nested in another set. Example: rows A→B (Amount 1),
		// A→C (Amount 0), A→G (Amount 2), G→X and G→Y give one summary A. In it B is fixed, C is
		// addable, and a category from G offers X and Y. G itself yields no summary.
		for (String key : groupCache.keySet()) {
			if (alternateMenuSet.contains(key)) {
				continue;
			}
					
			List<Object[]> group = groupCache.get(key);
			if (group == null || group.isEmpty()) {
				continue;
			}
			
			OrderSummary container = null;
			
			for (Object[] row : group) {
				String code = (String) row[1];
				BigDecimal unitPrice = (BigDecimal) row[2];
				String alternateId = (String) row[3];
				String alternateName = (String) row[4];
				Integer optCount = (Integer) row[5];
				Integer maxOptCount = (Integer) row[6];
				String unit = (String) row[7];
				BigDecimal altUnitPrice = (BigDecimal) row[8];
				Integer minOptCount = (Integer) row[9];

				// The first row of a group supplies the summary's key, title and base price.
				// categoryName holds the main id, which findGroup uses as its lookup key.
				if (container == null) {
					container = new OrderSummary();
					container.categoryName = key;
					container.title = code;
					container.lastId = 0;
					container.totalPrice = unitPrice;
				}
				
				CartItem dish = new CartItem();
				dish.recordId = key;
				dish.foodId = "";
				dish.foodCode = alternateId;
				dish.foodName = alternateName;
				dish.count = optCount;
				dish.minCount = minOptCount;
				dish.maxCount = maxOptCount;
				dish.price = altUnitPrice;
				dish.remark = unit;
				
				// 无需替换的菜品不需要分类
				if (groupCache.containsKey(alternateId)) {
					DishCategory categroy = new DishCategory();
					Integer[] minMaxCounts= minCache.get(String.format("%s_%s", key, alternateId));
					categroy.minCount = minMaxCounts[0];
					categroy.maxCount = minMaxCounts[1];

					// 分类的信息
					container.categories.add(categroy);
					
					List<Object[]> item = groupCache.get(alternateId);
					
					for (int k=0; k<item.size(); k++) {
						Object[] row1 = item.get(k);
						String code1 = (String) row1[1];
						String alternateId1 = (String) row1[3];
						String alternateName1 = (String) row1[4];
						Integer optCount1 = (Integer) row1[5];
						Integer maxOptCount1 = (Integer) row1[6];
						String unit1 = (String) row1[7];
						BigDecimal altUnitPrice1 = (BigDecimal) row1[8];
						Integer minOptCount1 = (Integer) row1[9];

						// All rows of the nested group carry the same main name, so the category
						// ends up named after the nested main dish.
						categroy.name = code1;
						
						CartItem dish1 = new CartItem();
						dish1.recordId = key;
						dish1.foodId = "";
						dish1.foodCode = alternateId1;
						dish1.foodName = alternateName1;
						dish1.count = optCount1;
						dish1.minCount = minOptCount1;
						dish1.maxCount = maxOptCount1;
						dish1.price = altUnitPrice1;
						dish1.remark = unit1;
						dish1.action = OrderAction.KE_TI_HUAN;
						// Set after the category was appended, so size() - 1 is this category's
						// position in container.categories.
						dish1.categoryIndex = container.categories.size() - 1;
						categroy.dishes.add(dish1);
					}					
					
					// Skips the Amount test below, so a category row never also lands in dishes or
					// extraDishes.
					continue;
				}
				
				// Amount 0 marks an optional add-on, listed with a default count of 1. Any other
				// Amount makes a fixed part of the set with that count.
				if (optCount.intValue() == 0) {
					dish.count = 1;
					container.extraDishes.add(dish);
					dish.action = OrderAction.KE_ZENG_JIA;
				} else {
					container.dishes.add(dish);
					dish.action = OrderAction.GU_DING;
				}
			}
			
			categories.add(container);
		}
		
		return categories;
	}
	
	/**
	 * 创建带动作按钮的按钮
	 * 
	 * @param button
	 *            父按钮
	 * @param listener
	 *            鼠标事件
	 * @param caption
	 *            按钮标题
	 * @return {View} 按钮视图
	 */
	private FrameLayout wrapWithAction(ImageButtonEx button, View.OnClickListener listener, String caption) {
		// Stacks the dish button and an overlay holding a captioned action button in one
		// FrameLayout. The overlay is added second, so it draws above. Both callers pass the
		// listener already on the dish button, so either target acts alike.
		FrameLayout actionLayout = new FrameLayout(this.getContext());
		actionLayout.addView(button);

		ImageTextButton actionButton = new ImageTextButton(this, listener, caption,
				R.drawable.bill_mgr_diancai_up, R.drawable.bill_mgr_diancai_down);
		actionButton.getLabel().setTextColor(Color.BLACK);
		LinearLayout overlay = new LinearLayout(this.getContext());
		AbsoluteLayoutEx overlayLayout = new AbsoluteLayoutEx();
		overlayLayout.add(actionButton, 70);
		overlayLayout.addGlue(500);
		overlayLayout.doLayout(overlay);
		actionLayout.addView(overlay);
		
		return actionLayout;
	}
	
	/**
	 * 按套餐内容选择初始模式并刷新界面
	 * 
	 * @param dialog 对话框
	 */
	static void initMode(DishPickDialog dialog) {
		// Picks the first non-empty section in the order rebuildModeButtons lists them: addable
		// dishes, then categories, then fixed dishes. A set with none of them ends in GU_DING.
		// selectedIndex resets to 0, so KE_TI_HUAN starts at the first category.
		if (!dialog.cart.extraDishes.isEmpty()) {
			dialog.mode = OrderAction.KE_ZENG_JIA;
		} else if (!dialog.cart.categories.isEmpty()) {
			dialog.mode = OrderAction.KE_TI_HUAN;
		} else {
			dialog.mode = OrderAction.GU_DING;
		}
		dialog.selectedIndex = 0;
		dialog.rebuildModeButtons();
	}
	
	/**
	 * 创建文本标签
	 * 
	 * @param caption 文字
	 * @return {TextLable} 文本标签
	 */
	private TextViewEx createLabel(String caption) {
		TextViewEx label = new TextViewEx(this.getContext());
		label.setGravity(Gravity.CENTER_VERTICAL | Gravity.AXIS_PULL_AFTER);
		label.setTextSize(UiScale.uiSize4 - 5);
		label.setTextColor(Color.WHITE);
		label.setText(caption);
		
		return label;
	}
	
	/**
	 * 按主菜编码查找套餐，首次调用时加载全部套餐
	 * 
	 * @param dialog 对话框
	 * @param id 主菜编码
	 * @return {OrderSummary} 套餐信息
	 */
	static OrderSummary findGroup(DishPickDialog dialog, String id) {
		// The first call runs the query once and caches every summary by main id in the field
		// groupCache; the local of the same name inside buildGroups is a separate map. Later calls
		// only read the cache. An unknown id, or one that buildGroups skipped as a sub dish,
		// returns null.
		if (dialog.groupCache == null) {
			dialog.groupCache = new HashMap();
			for (OrderSummary group : (List<OrderSummary>) dialog.buildGroups()) {
				dialog.groupCache.put(group.categoryName, group);
			}
		}
		return (OrderSummary) dialog.groupCache.get(id);
	}
	
	static Boolean isEditable() {
		return true;
	}
	
	/**
	 * 刷新已选菜品汇总和金额
	 */
	final void refreshSummary() {
		// Renders one button per distinct selection (same food code and unit) with its summed
		// count; tapping it removes that entry through RemoveDishClickListener. Fixed dishes get
		// no overlay, and other actions get a '取消' overlay wired to the same removal.
		int[] dim = this.computeGridSize();
		GridLayoutScroll summaryLayout = new GridLayoutScroll(dim[0], dim[1]);
		summaryLayout.setNeedScrollbars(Boolean.valueOf(true));
		summaryLayout.setFadeScrollbars(false);
		
		// buildSelectionMap also rebuilds extraTotal, so it must run before the total text below
		// is formatted.
		Collection<Object[]> items = this.buildSelectionMap().values();
		
		for (Object[] element : items) {
			CartItem item = (CartItem) element[0];
			Integer count = (Integer) element[1];
			
			ImageButtonEx itemButton = new ImageButtonEx(this.getContext(), R.drawable.dian_cai_ft_unselect, R.drawable.dian_cai_ft_unselect);
			View.OnClickListener removeListener = new RemoveDishClickListener(this, item);						
			itemButton.setOnClickListener(removeListener);
			itemButton.setTextColor(Color.BLACK);
			itemButton.setTextSize(UiScale.uiSize4);
			itemButton.setImg(R.drawable.tbl_mgr_tbl_uncheck, R.drawable.tbl_mgr_tbl_uncheck);
			String description = String.format("%s(%s)", count.toString(), item.remark);
			itemButton.setText(String.format("%s\n%s %s", item.foodName, description, moneyFormat.format(item.price)));
			
			if (item.action == OrderAction.GU_DING) {
				summaryLayout.add(itemButton);
			} else {			
				FrameLayout itemLayout = this.wrapWithAction(itemButton, removeListener, "取消");
				summaryLayout.add(itemLayout);
			}
		}
		
		summaryLayout.doLayout(this.summaryLayout);
		// Both amounts are rounded to cents with banker's rounding before display. Example: base
		// 38 and extras 5 show as 38.00 + 5.00 = 43.00 in the default locale's currency format.
		// With no extras, only the base is shown.
		BigDecimal setScale = cart.totalPrice.setScale(2, BigDecimal.ROUND_HALF_EVEN);
		this.extraTotal = this.extraTotal.setScale(2, BigDecimal.ROUND_HALF_EVEN);
		String totalText = NumberFormat.getCurrencyInstance().format(setScale);
		
		if (this.extraTotal.compareTo(BigDecimal.ZERO) > 0) {
			totalText = String.format("%s + %s = %s", totalText, 
					NumberFormat.getCurrencyInstance().format(this.extraTotal),
					NumberFormat.getCurrencyInstance().format(setScale.add(this.extraTotal)));
		}
		
		this.totalView.setText(String.format("%s\n%s", this.title, totalText));
	}
	
	/* (non-Javadoc)
	 * @see com.bralarel.selforder.base.BaseDialog#createContentView()
	 */
	@Override
	public View createContentView() {
		// Stacks title, labels, dish area and button bar vertically. Building these views creates
		// totalView, selectedLabel, fixedLayout and tipLayout, which onStart and the refresh
		// methods later fill.
		AbsoluteLayoutEx container = new AbsoluteLayoutEx();
		container.setOrientation(1);
		
		container.add(createTitleView(), 122);
		container.add(createLabelView(), 165);
		container.add(createDishView(), 720);
		container.addGlue(723);
		container.add(createButtonBar(), 800);
		
		LinearLayout layout = new LinearLayout(this.getContext());
		container.doLayout(layout);
		layout.setBackgroundResource(R.drawable.func_dlg_bg);
		
		return layout;
	}
	
	/**
	 * 获取数据项是否已经被选中
	 * 
	 * @param dish 数据项
	 * @return {Boolean} 是否被选中
	 */
	protected final Boolean isSelected(CartItem dish) {
		// Linear scan of selectedItems. A match needs the same action and the same foodCode and
		// foodId references, because == compares String identity rather than content.
		Boolean ret = false;
		
		for (CartItem tag : (List<CartItem>) this.selectedItems) {
			if ((tag.action == dish.action) &&
					(tag.foodCode == dish.foodCode) &&
					(tag.foodId == dish.foodId)) {				
				ret = true;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * 插入点菜记录
	 * 
	 * @param foodCode 菜品编码
	 * @return {Integer} 插入记录ID
	 */
	public final Integer insertDish(String foodCode) {
		// A plain order line: with no main row, recipe or time given, insertDishRecord takes price
		// and unit from CaiPing and stamps the current time.
		return insertDishRecord(foodCode, null, null, null);
	}
	
	/**
	 * 插入点菜记录
	 * 
	 * @param foodCode 点菜代码
	 * @param rowId 主菜记录ID
	 * @param recipe 配菜
	 * @param makeTime 点菜时间
	 * @return {Integer} 插入记录ID
	 */
	public final Integer insertDishRecord(String foodCode, Integer rowId,
			CartItem recipe, String makeTime) {
		// The bill id is fetched once and cached in shopId, so every later insert from this dialog
		// goes onto the same bill.
		if (this.shopId == null) {
			this.shopId = getOrCreateBillId();
		}
		
		// When makeTime is given, it is inserted as a quoted literal with its quotes escaped;
		// otherwise the database's CURRENT_TIMESTAMP is used.
		String timeStamp = "       ,CURRENT_TIMESTAMP\n";
		
		if (makeTime != null) {
			timeStamp = String.format("       ,'%s'\n", escapeSql(makeTime));
		}
		
		// The new PID is one above what getNextId returns. It is returned even when the SELECT
		// below matches no CaiPing row and so inserts nothing.
		Integer id = this.getNextId("XiaoFeiCaiPing") + 1;
		String sql = "";
		sql += "INSERT INTO XiaoFeiCaiPing(PID\n";
		sql += "       ,XiaoFeiD\n";
		sql += "       ,XiaFeiCaiPingID\n";
		sql += "       ,XiaFeiCaiPingName\n";
		sql += "       ,Renamed\n";
		sql += "       ,JiaGe\n";
		sql += "       ,ShouGongGaiJia\n";
		sql += "       ,DanWei\n";
		sql += "       ,DianCaiShiJian\n";
		sql += "       ,MainCai\n";
		sql += "       ,DianCaiShuLiang)\n";
		sql += String.format("SELECT %d\n", id);
		sql += String.format("       ,%d\n", this.shopId);
		sql += "       ,CaiPingID\n";
		sql += "       ,CaiPingName\n";
		sql += "       ,0\n";
		
		// With a main row id, the line is a sub dish of that set: price, unit and quantity come
		// from recipe, ShouGongGaiJia is 1, and MainCai links it to rowId, so recipe must be
		// non-null here. Without a row id, price and default unit come from CaiPing, MainCai is
		// NULL and the quantity is 1.
		if (rowId != null) {
			sql += String.format("       ,%s\n", recipe.price.toString());
			sql += "       ,1\n";
			sql += String.format("       ,'%s'\n", escapeSql(recipe.remark));
			sql += timeStamp;
			sql += String.format("       ,%d\n", rowId);
			sql += String.format("       ,%d\n", recipe.count);
		} else {
			sql += "       ,JiaGe\n";
			sql += "       ,0\n";
			sql += "       ,MoRenDanWei\n";
			sql += timeStamp;
			sql += "       ,NULL\n";
			sql += "       ,1\n";
		}
		sql += "FROM CaiPing\n";
		sql += String.format("WHERE CaiPingID  = '%s'\n", escapeSql(foodCode));
		
		this.execSql(sql);
		setFlag(id, false);
		return id;
	}
	
	/**
	 * 转义SQL字符串中的单引号
	 * 
	 * @param value 原始值
	 * @return {String} 转义后的值
	 */
	private static String escapeSql(String value) {
		// Doubles single quotes so a value can sit inside a quoted SQL literal; for example,
		// O'Neil becomes O''Neil. null stays null, and String.format then writes it as the text
		// null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 查询做法
	 * 
	 * @param objects 菜品列表
	 * @return {List} 做法列表
	 */
	public final List queryRecipes(String... objects) {
		// Null or empty input returns null rather than an empty list.
		if (objects == null || objects.length == 0) {
			return null;
		}
		
		String[] codes = new String[objects.length];
		for (int k = 0; k < objects.length; k++) {
			codes[k] = escapeSql(objects[k]);
		}
		
		String items = "";
		
		// Builds the body of IN('...'). For codes a and b, Arrays.toString gives [a, b], the
		// brackets are cut, and each comma separator gets a closing and an opening quote, so the
		// query reads IN('a', 'b'). A single code is used as is.
		if (codes.length == 1) {
			items = codes[0];
		} else {
			String str = Arrays.toString(codes);
			items = str.substring(1, str.length() - 1).replace(", ", "', '");
		}
		
		String sql = "";
		// A recipe row joins a requested dish in three cases: it is attached to that dish; it is
		// attached to the dish's XiaoLei and the dish does not set BuJiChengXLZF; or it is
		// attached to the DaiLei and neither the dish nor its XiaoLei sets BuJiChengDLZF.
		// NoShowZuoFa is taken from the level the recipe is attached to. cpID shows which
		// requested dish a row belongs to, since one recipe can match several dishes.
		sql += "SELECT zf.PID\n";
		sql += "       ,zf.CaiPingZuoFaName\n";
		sql += "       ,zf.JiaGe\n";
		sql += "       ,CASE WHEN zf.CaiP IS NOT NULL THEN t.cpNoShowZuoFa\n";
		sql += "             WHEN zf.CaiLei IS NOT NULL THEN t.xlNoShowZuoFa\n";
		sql += "             ELSE t.dlNoShowZuoFa END NoShowZuoFa\n";
		sql += "       ,t.cpID\n";
		sql += "FROM CaiPingZuofa zf\n";
		sql += "INNER JOIN (SELECT cp.PID cpPid\n";
		sql += "                  ,xl.PID xlPid\n";
		sql += "                  ,dl.PID dlPid\n";
		sql += "                  ,cp.CaiPingID cpID\n";
		sql += "                  ,IFNULL(cp.BuJiChengXLZF,0) cpBuJiChengXLZF\n";
		sql += "                  ,IFNULL(cp.BuJiChengDLZF,0) cpBuJiChengDLZF\n";
		sql += "                  ,IFNULL(xl.BuJiChengDLZF,0) xlBuJiChengDLZF\n";
		sql += "                  ,IFNULL(cp.NoShowZuoFa,0) cpNoShowZuoFa\n";
		sql += "                  ,IFNULL(xl.NoShowZuoFa,0) xlNoShowZuoFa\n";
		sql += "                  ,IFNULL(dl.NoShowZuoFa,0) dlNoShowZuoFa\n";
		sql += "           FROM CaiPing cp \n";
		sql += "           INNER JOIN CaiPingXiaoLei xl ON cp.XiaoLei = xl.PID\n";
		sql += "           INNER JOIN CaiPingDaiLei dl ON xl.DaiLei = dl.PID\n";
		sql += String.format("           WHERE cp.CaiPingID IN('%s')) t ON (t.cpPid = zf.CaiP \n", items);
		sql += "                                       OR (t.xlPID = zf.CaiLei AND t.cpBuJiChengXLZF = 0)\n";
		sql += "                                       OR (t.dlPid = zf.CaiDaLei AND t.cpBuJiChengDLZF = 0 \n";
		sql += "                                                                  AND t.xlBuJiChengDLZF = 0))\n";
		// Sorting each attachment column descending, with NULL lowest as in SQLite, lists
		// dish-level recipes first, then XiaoLei ones, then DaiLei ones.
		sql += "ORDER BY zf.CaiP DESC\n";
		sql += "         ,zf.CaiLei DESC\n";
		sql += "         ,zf.CaiDaLei DESC\n";
		
		return this.queryList(sql);
	}
	
	/**
	 * 关闭对话框并返回结果
	 * 
	 * @param result
	 *            返回值
	 */
	public final void finishWithResult(int result) {
		// Dismisses, stores the result, then posts an empty message to the handler that
		// showBlocking creates. showBlocking must therefore already be running, and it returns the
		// stored value.
		this.dismiss();
		this.result = result;
		
		// 发送对话框关闭消息
		Message msg = this.handler.obtainMessage();
		this.handler.sendMessage(msg);
	}

	/**
	 * 设置对话框的界面对象
	 * 
	 * @param activity 界面对象
	 */
	public final void setActivity(OrderBillDialog activity) {
		this.parentActivity = activity;
	}
	
	public final void setSession(FoodMenuView session) {
		this.session = session;
	}

	public final void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}
	
	/**
	 * 创建模式按钮和菜品按钮区域
	 * 
	 * @return {View} 区域视图
	 */
	protected View createDishView() {
		// fixedLayout receives the mode button column from rebuildModeButtons. tipLayout receives
		// the two-pane card from onStart, or the dish grid itself when TaoCanShowSingleKey is on.
		AbsoluteLayoutEx layout = new AbsoluteLayoutEx();

		this.fixedLayout = new LinearLayout(this.getContext());
		layout.add(this.fixedLayout, 100);
		layout.addGlue(105);
		
		this.tipLayout = new LinearLayout(this.getContext());
		layout.add(this.tipLayout, 405);
		
		LinearLayout summaryWrapper = new LinearLayout(this.getContext());
		layout.doLayout(summaryWrapper);
		
		return summaryWrapper;
	}

	/**
	 * 添加业务记录
	 * 
	 * @param foodCode 菜品编码
	 * @return {Integer} 记录ID
	 */
	public final Integer insertSimpleRecord(String foodCode) {
		// Unlike insertDishRecord, this asks getOrCreateBillId on every call instead of caching
		// shopId, takes the next PID from db.getMaxPid, leaves MainCai out and does not call
		// setFlag. Name, price and unit come from CaiPing, the quantity is 1 and the time is
		// CURRENT_TIMESTAMP.
		Integer shopId = this.getOrCreateBillId();
		int id = db.getMaxPid("XiaoFeiCaiPing") + 1;
		String sql = "";
		sql += "INSERT INTO XiaoFeiCaiPing(PID\n";
		sql += "       ,XiaoFeiD\n";
		sql += "       ,XiaFeiCaiPingID\n";
		sql += "       ,XiaFeiCaiPingName\n";
		sql += "       ,JiaGe\n";
		sql += "       ,Renamed\n";
		sql += "       ,ShouGongGaiJia\n";
		sql += "       ,DanWei\n";
		sql += "       ,DianCaiShiJian\n";
		sql += "       ,DianCaiShuLiang)\n";
		sql += String.format("SELECT %d\n", id);
		sql += String.format("       ,%d\n", shopId);
		sql += "       ,CaiPingID\n";
		sql += "       ,CaiPingName\n";
		sql += "       ,JiaGe\n";
		sql += "       ,0\n";
		sql += "       ,0\n";
		sql += "       ,MoRenDanWei\n";
		sql += "       ,CURRENT_TIMESTAMP\n";
		sql += "       ,1\n";
		sql += "FROM CaiPing\n";
		sql += String.format("WHERE CaiPingID  = '%s'\n", escapeSql(foodCode));
		
		db.executeUpdateSql(sql);
		return id;
	}

	/**
	 * 创建标签区域
	 * 
	 * @return {View} 标签区域视图
	 */
	protected View createLabelView() {
		// 标题
		this.selectedLabel = createLabel("已选配菜:");
		
		// 选择菜品和已选菜品
		GridLayoutEx layout = new GridLayoutEx(1, 2);
		// The two-column row labels the choice pane and the selected pane. selectedLabel is kept
		// so refreshDishButtons can blank or restore its text.
		layout.add(createLabel("可选配菜:"));
		layout.add(this.selectedLabel);
		
		LinearLayout leftLayout = new LinearLayout(this.getContext());
		layout.doLayout(leftLayout);

		AbsoluteLayoutEx labelLayout = new AbsoluteLayoutEx();
		
		// Uses the same 100/105/405 positions as createDishView, so each label matches the area
		// below it.
		TextViewEx categoryName = createLabel(" 可选类别:");
		labelLayout.add(categoryName, 100);
		labelLayout.addGlue(105);
		labelLayout.add(leftLayout, 405);
		
		LinearLayout container1 = new LinearLayout(this.getContext());
		labelLayout.doLayout(container1);
		return container1;		
	}
	
	/**
	 * Set from outside; in this class it is only handed back by getCategoryName.
	 */
	String categoryName;

	/**
	 * @param categoryName {String} the categoryName to set
	 */
	public final void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * 创建按钮条
	 * 
	 * @return {View} 按钮条
	 */
	protected View createButtonBar() {
		ImageTextButton confirm = new ImageTextButton(this, new ConfirmOrderListener(this), "确定",
				R.drawable.bill_mgr_diancai_up, R.drawable.bill_mgr_diancai_down);
		
		ImageTextButton back = new ImageTextButton(this, new BackClickListener(this), "返回",
				R.drawable.tbl_mgr_back_up, R.drawable.tbl_mgr_back_down);
		
		BoxLayout layout = new BoxLayout();
		layout.add(confirm, 1.0f);
		layout.addGlue(3.0f);
		layout.add(back, 1.0f);
		LinearLayout container = new LinearLayout(this.getContext());
		layout.doLayout(container);
		
		return container;
	}
	
	/**
	 * 重新加载按钮
	 */
	protected void refreshDishButtons() {
		// Rebuilds the choice grid for the current mode. Each dish button adds the dish through
		// AddDishClickListener. Selected dishes get a check image and an overlay showing count and
		// unit; unselected ones get a '点选' overlay.
		int[] dim = this.computeGridSize();
		GridLayoutScroll layout = new GridLayoutScroll(dim[0], dim[1]);
		layout.setNeedScrollbars(Boolean.valueOf(true));
		layout.setFadeScrollbars(false);
		
		for (CartItem dish : (List<CartItem>) this.currentItems()) {
			ImageButtonEx button = new ImageButtonEx(this.getContext(), R.drawable.dian_cai_ft_unselect, R.drawable.dian_cai_ft_unselect);
			View.OnClickListener addListener = new AddDishClickListener(this, dish);			
			button.setOnClickListener(addListener);
			button.setTextColor(Color.BLACK);
			button.setTextSize(UiScale.uiSize4);
			
			if (this.isSelected(dish)) {
				button.setImg(R.drawable.tbl_mgr_tbl_check, R.drawable.tbl_mgr_tbl_check);
			} else {
				button.setImg(R.drawable.tbl_mgr_tbl_empty, R.drawable.tbl_mgr_tbl_empty);
			}
			
			String description = String.format("%s(%s)", dish.count.toString(), dish.remark);
			button.setText(String.format("%s\n%s %s", dish.foodName, description, moneyFormat.format(dish.price)));
			
			if (this.isSelected(dish)) {
				button.setImg(R.drawable.tbl_mgr_tbl_check, R.drawable.tbl_mgr_tbl_check);
				
				// Keyed by food code and unit, as in buildSelectionMap. array is null when no
				// selection has this dish's key, which leaves removeListener null, so the minus
				// button then does nothing.
				Map<String, Object[]> selectedItems = this.buildSelectionMap();
				String caption = String.format("%s_%s", dish.foodCode, dish.remark);
				
				Object[] array = selectedItems.get(caption);
				View.OnClickListener removeListener = null;					
				Integer count = 0;
				
				if (array != null) {
					CartItem dish2 = (CartItem) array[0];
					count = (Integer) array[1];
					removeListener = new RemoveDishClickListener(this, dish2);
				}
				
				// When a dish can be taken only once and already has that one portion, tapping the
				// main button removes it instead of adding.
				if (dish.maxCount.intValue() == 1 && dish.maxCount == count) {
					button.setOnClickListener(removeListener);
				}
				
				TextView minusButton = new TextViewEx(this.getContext());
				minusButton.setGravity(Gravity.CENTER);
				minusButton.setTextSize(UiScale.uiSize3 - 10);
				minusButton.setTextColor(Color.BLACK);
				minusButton.setBackgroundResource(R.drawable.checkbox_empty);					
				minusButton.setOnClickListener(removeListener);
				minusButton.setText("减");

				// count + dish.remark concatenates, so a count of 2 with unit 份 shows 2份 on the
				// add overlay.
				String itemText = String.valueOf(count + dish.remark);
				FrameLayout buttonContainer = new FrameLayout(this.getContext());
				buttonContainer.addView(button);
				ImageTextButton plusButton = new ImageTextButton(this, addListener, itemText, R.drawable.ok, R.drawable.ok);
				plusButton.getLabel().setTextColor(Color.BLACK);

				// 最大点菜数量是1的时候，隐藏减号
				if (dish.maxCount.intValue() == 1) {
					minusButton.setVisibility(View.INVISIBLE);
				}
				
				LinearLayout overlay = new LinearLayout(this.getContext());
				AbsoluteLayoutEx overlayLayout = new AbsoluteLayoutEx();
				overlayLayout.add(plusButton, 70);
				overlayLayout.addGlue(500);
				
				// The minus button is placed only when TaoCanShowSingleKey is on.
				if (this.getBooleanSetting(
						GlobalParams.TaoCanShowSingleKey,
						Boolean.valueOf(false))) {
					
					overlayLayout.add(minusButton, 600);
				}
				
				overlayLayout.doLayout(overlay);
				buttonContainer.addView(overlay);
				layout.add(buttonContainer);
				
				continue;
			}
			
			button.setImg(R.drawable.tbl_mgr_tbl_empty, R.drawable.tbl_mgr_tbl_empty);
			FrameLayout buttonContainer = this.wrapWithAction(button, addListener, "点选");
			layout.add(buttonContainer);
		}
		
		// With TaoCanShowSingleKey on, the grid goes straight into tipLayout and the selected
		// label is blanked. Otherwise it fills emptyLayout, the left pane of the card built in
		// onStart, and the label is restored.
		if (this.getBooleanSetting(
				GlobalParams.TaoCanShowSingleKey,
				Boolean.valueOf(false))) {
			
			layout.doLayout(this.tipLayout);
			this.selectedLabel.setText("");
		} else {
			layout.doLayout(this.emptyLayout);
			this.selectedLabel.setText("已选配菜:");
		}
	}
	
	/** 获取当前项目列表 */
	protected List currentItems() {
		// mode must be set first (initMode does this), because a switch on a null enum throws
		// NullPointerException. KE_TI_HUAN also needs selectedIndex to be a valid index into
		// cart.categories.
		switch (mode) {
		case GU_DING:
			return cart.dishes;
		case KE_TI_HUAN:
			return ((DishCategory) cart.categories.get(selectedIndex)).dishes;
		case KE_ZENG_JIA:
			return cart.extraDishes;
		}
		return null;
	}
	
	/**
	 * 重新设置修改菜品标识
	 */
	public final void clearLastId() {
		this.lastId = null;
	}
	
	/**
	 * 显示对话框并阻塞
	 * 
	 * @return 对话框的返回值
	 */
	public final int showBlocking() {
		// 创建消息Handler
		this.handler = new UiHandler(this);
		// The handler must exist before the dialog shows, because finishWithResult posts to it.
		super.show();

		// 阻塞对话框
		try {
			// Looper.loop() runs the calling thread's message loop inside this call, so events
			// keep being handled while the method waits. It returns once the loop ends or throws a
			// RuntimeException, which is caught and ignored; result then holds whatever
			// finishWithResult stored.
			Looper.getMainLooper();
			Looper.loop();
		} catch (RuntimeException e) {
			
		}
		
		return this.result;
	}
	
	/**
	 * 创建标题视图
	 * 
	 * @return {View} 标题视图
	 */
	protected final View createTitleView() {
		// Starts empty; refreshSummary writes the title and total into it.
		this.totalView = new TextViewEx(this.getContext());
		this.totalView.setGravity(Gravity.CENTER);
		this.totalView.setTextSize(UiScale.uiSize4);
		this.totalView.setTextColor(Color.WHITE);
		
		return this.totalView;
	}
	
	/**
	 * 重新加载套餐按钮
	 */
	protected final void rebuildModeButtons() {
		// Lists addable dishes, then one button per category, then fixed dishes in one scrollable
		// column. The button for the current mode is highlighted, and for categories only the one
		// at selectedIndex. Each category listener receives its index i in cart.categories.
		GridLayoutScroll layout = new GridLayoutScroll(4, 1);
		layout.setNeedScrollbars(Boolean.valueOf(true));		
		layout.setFadeScrollbars(false);
		
		// 可增菜品按钮
		if (!cart.extraDishes.isEmpty()) {
			ImageButtonEx modeButton = new ImageButtonEx(this.getContext(),
					R.drawable.dian_cai_ft_unselect, R.drawable.dian_cai_ft_unselect);
			modeButton.setOnClickListener(new IncreaseOrderClickListener(this));
			modeButton.setText("可增菜品");
			modeButton.setTextColor(Color.BLACK);
			modeButton.setTextSize(UiScale.uiSize4);
			if (mode == OrderAction.KE_ZENG_JIA) {
				modeButton.setImg(R.drawable.dian_cai_ft_selected, R.drawable.dian_cai_ft_selected);
			} else {
				modeButton.setImg(R.drawable.dian_cai_ft_unselect, R.drawable.dian_cai_ft_unselect);
			}
			layout.add(modeButton);
		}
		
		// 分类按钮
		if (!cart.categories.isEmpty()) {
			for (int i=0; i<cart.categories.size(); i++) {
				DishCategory category = (DishCategory) cart.categories.get(i);				
				ImageButtonEx modeButton = new ImageButtonEx(this.getContext(),
						R.drawable.dian_cai_ft_unselect, R.drawable.dian_cai_ft_unselect);
				modeButton.setOnClickListener(new ReplaceDishClickListener(this, category, i));
				modeButton.setText(category.name);
				modeButton.setTextColor(Color.BLACK);
				modeButton.setTextSize(UiScale.uiSize4);
				
				if (mode == OrderAction.KE_TI_HUAN && this.selectedIndex == i) {
					modeButton.setImg(R.drawable.dian_cai_ft_selected, R.drawable.dian_cai_ft_selected);
				} else {				
					modeButton.setImg(R.drawable.dian_cai_ft_unselect, R.drawable.dian_cai_ft_unselect);
				}
				layout.add(modeButton);
			}
		} 
		
		// 固定菜品按钮
		if (!cart.dishes.isEmpty()) {
			ImageButtonEx modeButton = new ImageButtonEx(this.getContext(),
					R.drawable.dian_cai_ft_unselect, R.drawable.dian_cai_ft_unselect);
			modeButton.setOnClickListener(new FixedOrderClickListener(this));
			modeButton.setText("固定菜品");
			modeButton.setTextColor(Color.BLACK);
			modeButton.setTextSize(UiScale.uiSize4);
			if (mode == OrderAction.GU_DING) {
				modeButton.setImg(R.drawable.dian_cai_ft_selected, R.drawable.dian_cai_ft_selected);
			} else {
				modeButton.setImg(R.drawable.dian_cai_ft_unselect, R.drawable.dian_cai_ft_unselect);
			}
			layout.add(modeButton);
		}
		
		// After the mode column, the dish grid and the summary are redrawn, so all three reflect
		// the same mode.
		layout.doLayout(this.fixedLayout);
		this.refreshDishButtons();
		this.refreshSummary();
	}	

	/* (non-Javadoc)
	 * @see android.app.Dialog#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// 按钮容器
		this.buttonLayout = new LinearLayout(this.getContext());
		
		// 空容器
		this.emptyLayout = new LinearLayout(this.getContext());
		
		// 汇总列表
		this.summaryLayout = new LinearLayout(this.getContext());
		
		// The card puts emptyLayout with a vertical divider on its east edge as the left pane and
		// summaryLayout as the right pane, and lays the pair into tipLayout. tipLayout comes from
		// createDishView, so the content view must exist before this runs.
		LinearLayout splitter = new LinearLayout(this.getContext());
		splitter.setBackgroundResource(R.drawable.bill_mgr_line_v);
		
		BorderLayout selectCardLayout = new BorderLayout();
		selectCardLayout.add(this.emptyLayout, BorderLayout.POSTION.CENTER);
		selectCardLayout.add(splitter, BorderLayout.POSTION.EAST);
		
		LinearLayout selectCard = new LinearLayout(this.getContext());
		selectCardLayout.doLayout(selectCard);
		
		GridLayoutEx finalCardLayout = new GridLayoutEx(1, 2);
		finalCardLayout.add(selectCard);
		finalCardLayout.add(this.summaryLayout);
		finalCardLayout.doLayout(this.buttonLayout);
		
		BorderLayout cardLayout = new BorderLayout();
		cardLayout.add(this.buttonLayout, BorderLayout.POSTION.CENTER);		
		cardLayout.doLayout(this.tipLayout);
		
		// 加载套餐数据
		OrderLoadTask task = new OrderLoadTask(this);
		// Loading starts last, once every container that refreshDishButtons and refreshSummary lay
		// out into has been created.
		task.execute("");
	}
	
	/**
	 * 计算菜品按钮界面显示的行数和列数
	 * 
	 * @return {int[]} 按钮界面显示的行数和列数
	 */
	protected final int[] computeGridSize() {
		// Both branches read the same row and column settings; only the column default differs, 2
		// with TaoCanShowSingleKey on and 1 otherwise. Zero or negative settings fall back to the
		// defaults, so a row setting of 0 gives 4. Callers pass dim[0] and dim[1] to
		// GridLayoutScroll.
		Integer row = 0;
		Integer column = 0;
		
		if (this.getBooleanSetting(
				GlobalParams.TaoCanShowSingleKey,
				Boolean.valueOf(false))) {
			
			row = this.getIntegerSetting(
					GlobalParams.TaoCanShowSingleRowKey,
					Integer.valueOf(4)).intValue();
			
			if (row <= 0) {
				row = 4;
			}
			
			column = this.getIntegerSetting(
					GlobalParams.TaoCanShowSingleColKey,
					Integer.valueOf(2)).intValue();
			
			if (column <= 0) {
				column = 2;
			}
		} else {
			row = this.getIntegerSetting(
					GlobalParams.TaoCanShowSingleRowKey,
					Integer.valueOf(4)).intValue();
			
			if (row <= 0) {
				row = 4;
			}
			
			column = this.getIntegerSetting(
					GlobalParams.TaoCanShowSingleColKey,	
					Integer.valueOf(1)).intValue();
			
			if (column <= 0) {
				column = 1;
			}
		}
		
		return new int[] { row, column };
	}

	/**
	 * 构建已选菜品映射表
	 * 
	 * @return {Map<String, Object[]>} 已选菜品映射表
	 */
	protected final LinkedHashMap buildSelectionMap() {
		// Merges selectedItems by '<foodCode>_<remark>', keeping the first CartItem for each key
		// and summing counts, in first-seen order. As a side effect, extraTotal is rebuilt from
		// zero: KE_ZENG_JIA items add price × count, other non-fixed items add price once, and
		// fixed ones add nothing. Example: an add-on at 3 with count 2 plus a replacement at 2
		// with count 3 give an extraTotal of 8.
		LinkedHashMap ret = new LinkedHashMap(selectedItems.size());
		this.extraTotal = BigDecimal.ZERO;
		
		for (CartItem tag : (List<CartItem>) this.selectedItems) {
			String fieldName = String.format("%s_%s", tag.foodCode, tag.remark);
			Object[] array = (Object[]) ret.get(fieldName);
			
			if (array == null) {
				ret.put(fieldName, new Object[] { tag, tag.count });
			} else {
				array[1] = (Integer) array[1] + tag.count;
			}
			
			if (tag.action != OrderAction.GU_DING) {
				BigDecimal extra = tag.price;
				
				if (tag.action == OrderAction.KE_ZENG_JIA) {
					extra = tag.price.multiply(BigDecimal.valueOf(tag.count.intValue()));
				}
				
				this.extraTotal = this.extraTotal.add(extra);
			}
		}
		
		return ret;
	}
	
	/* ---------------------- 区域属性访问器 ---------------------- */
	@SuppressWarnings("rawtypes")
	public final List<CartItem> getSelectedItems() {
		// Returns the live list rather than a copy, so a caller's changes show in every later
		// refresh.
		return this.selectedItems;
	}

	public final boolean checkSoldOut() {
		// Sorts the sold-out codes so each selected item can be checked by binary search. Each
		// name is listed once, so selections A, B, A that are all sold out give 'A, B'. Any hit
		// shows a TimedDialog that does not dismiss itself and returns true; no hit returns false.
		Set<String> temp = db.getGuQingFoodInServer();
		
		String[] array = new String[temp.size()];
		temp.toArray(array);
		Arrays.sort(array);
		
		StringBuilder builder = null;
		
		for (CartItem item : (List<CartItem>) this.selectedItems) {
			if (Arrays.binarySearch(array, item.foodCode) >= 0) {
				if (builder == null) {
					builder = new StringBuilder(item.foodName);
				} else if (builder.indexOf(item.foodName) == -1) {
					builder.append(", ");
					builder.append(item.foodName);
				}
			}
		}
		
		if (builder == null) {
			return false;
		} else {
			TimedDialog dialog = new TimedDialog(this.getContext());
			dialog.setAutoDismiss(Boolean.valueOf(false));
			dialog.setTextSize(UiScale.uiSize3 + 10);
			dialog.setMessage(String.format("菜品[%s]已售完！\n请重新选择", builder));
			dialog.show();
			return true;
		}
	}

	public final String getCategoryName() {
		return categoryName;
	}

	public final FoodMenuView getSession() {
		return session;
	}

	public final OrderBillDialog getActivity() {
		return parentActivity;
	}
	
	/**
	 * @return {BigDecimal} the extraTotal
	 */
	public final BigDecimal getExtraTotal() {
		// Holds the value from the latest buildSelectionMap call, rounded to two places once
		// refreshSummary has run.
		return extraTotal;
	}
	
	/**
	 * @return {Integer} the memberId
	 */
	public final Integer getMemberId() {
		return memberId;
	}

}
