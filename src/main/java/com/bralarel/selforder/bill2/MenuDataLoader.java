/*
 * Builds the paged food menu on a background thread from the local database and hands the result
 * to the menu view. onPreExecute marks the view as loading. doInBackground collects special
 * sub-category codes and then runs the parent-category, sub-category and food queries in that
 * order, because the food step reads the category list, the sub-category map and the codes filled
 * before it. The food step cuts each sub-category's foods into fixed-size pages and fills lookup
 * maps between pages, sub-categories and foods. onPostExecute, on the UI thread, publishes those
 * maps to the view's fields, rebuilds the pager and applies a category pick made while loading.
 */
package com.bralarel.selforder.bill2;

import android.os.AsyncTask;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.selforder.common.CurrApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Raw AsyncTask: its parameters are ignored and doInBackground always returns null, so all results
 * travel through the fields below.
 */
final class MenuDataLoader extends AsyncTask {
	// 餐牌类别
	private List categories;
	final FoodMenuView activity;
	/**
	 * Parent-category PID to its row (PID, name); published to the view as menuMap.
	 */
	private Map parentCategoryById = new HashMap();
	/**
	 * Parent PID to the list of its sub-category rows; a linked map, so parents keep the order in
	 * which the sorted query first met them. Published as itemMap.
	 */
	private Map xiaoLeiByParent = new LinkedHashMap();
	/**
	 * Sub-category PID to its row (PID, name, parent PID, code); published as itemLookup.
	 */
	private Map xiaoLeiById = new HashMap();
	/**
	 * Sub-category PID to the index of its first page only; later pages of the same sub-category
	 * are not recorded here.
	 */
	private Map pageIndexByCategory = new HashMap();
	/**
	 * Page rows in index order, each holding {page index, empty string, sub-category PID, page
	 * key}.
	 */
	private Vector pages = new Vector();
	/**
	 * Page index to the PID of the sub-category whose foods fill it; every page created gets an
	 * entry.
	 */
	private Map categoryByPage = new HashMap();
	/**
	 * Page index to the food rows placed on that page.
	 */
	private Map itemsByPage = new HashMap();
	/**
	 * Food PID to the index of the page it was placed on.
	 */
	private Map pageByItem = new HashMap();
	/**
	 * All paged foods flattened in page order.
	 */
	private Vector sortedItems = new Vector();

	/**
	 * Lowercase two-character codes taken from food IDs, or sub-category IDs for sub-categories
	 * without foods, minus any that have a four-character file in the foods directory. A
	 * sub-category whose ID is in this set gets the page key SBLB.
	 */
	private Set categoryCodes = new HashSet();

	MenuDataLoader(FoodMenuView activity) {
		this.activity = activity;
	}

	/**
	 * Loads visible parent categories in ShowOrder descending, then ID ascending, and indexes them
	 * by PID. The inner joins drop parents without foods. When a meal period is known, foods
	 * hidden for it do not count, so a parent whose joined foods are all hidden for that period is
	 * left out.
	 */
	private void loadParentCategories() {
		String sql = "";
		sql += "SELECT dl.PID\n";
		sql += "       ,dl.CaiPingDaiLeiName\n";
		sql += "FROM CaiPingDaiLei dl\n";
		sql += "INNER JOIN CaiPingXiaoLei xl ON xl.DaiLei = dl.PID\n";
		sql += "INNER JOIN CaiPing cp ON cp.XiaoLei = xl.PID\n";
		sql += "WHERE IFNULL(dl.Hide,0) = 0 AND IFNULL(dl.HideInPad,0) = 0\n";
		Integer mealPeriodPid = this.getMealPeriodPid();
		if (mealPeriodPid != null) {
			sql += "      AND cp.PID NOT IN (SELECT Cai\n";
			sql += "                         FROM NM_HideFoodInCanDuan\n";
			sql += String.format("                         WHERE CanDuan = %d)\n", mealPeriodPid);
		}
		sql += "GROUP BY dl.PID\n";
		sql += "         ,dl.CaiPingDaiLeiName\n";
		sql += "         ,dl.ShowOrder\n";
		sql += "         ,dl.CaiPingDaiLeiID\n";
		sql += "ORDER BY dl.ShowOrder DESC\n";
		sql += "          ,dl.CaiPingDaiLeiID ASC\n";
		this.categories = this.activity.db.executeSqlRetList(sql);

		// Column 0 is dl.PID, the key that sub-category rows refer to through their DaiLei column.
		for (CursorEx category : (List<CursorEx>) this.categories) {
			this.parentCategoryById.put(category.getInt(0), category);
		}

	}

	/**
	 * Loads visible sub-categories that have at least one food, sorted by parent order and then by
	 * their own ShowOrder and ID. Each row is grouped under its parent PID (column 2) and also
	 * indexed by its own PID (column 0).
	 */
	private void loadSubCategories() {
		// 开辟一个字符串变量，将所有的代码全部赋值到sql字符串中执行。
		String sql = "";
		sql += "SELECT xl.PID\n";
		sql += "       ,xl.CaiPingXiaoLeiName\n";
		sql += "       ,xl.DaiLei\n";
		sql += "       ,xl.CaiPingXiaoLeiID\n";
		sql += "FROM CaiPingXiaoLei xl\n";
		sql += "INNER JOIN CaiPingDaiLei dl ON xl.DaiLei = dl.PID\n";
		sql += "INNER JOIN CaiPing cp ON cp.XiaoLei = xl.PID\n";
		sql += "WHERE IFNULL(xl.Hide,0) = 0 AND IFNULL(xl.HideInPad,0) = 0\n";
		Integer mealPeriodPid = this.getMealPeriodPid();
		if (mealPeriodPid != null) {
			sql += "      AND cp.PID NOT IN (SELECT Cai\n";
			sql += "                         FROM NM_HideFoodInCanDuan\n";
			sql += String.format("                         WHERE CanDuan = %d)\n", mealPeriodPid);
		}
		sql += "GROUP BY xl.PID\n";
		sql += "         ,xl.CaiPingXiaoLeiName\n";
		sql += "         ,xl.ShowOrder\n";
		sql += "         ,xl.CaiPingXiaoLeiID\n";
		sql += "         ,dl.ShowOrder\n";
		sql += "         ,dl.CaiPingDaiLeiID\n";
		sql += "ORDER BY dl.ShowOrder DESC\n";
		sql += "          ,dl.CaiPingDaiLeiID ASC\n";
		sql += "          ,xl.ShowOrder DESC\n";
		sql += "          ,xl.CaiPingXiaoLeiID ASC\n";
		List<CursorEx> subCategories = this.activity.db.executeSqlRetList(sql);


		for (CursorEx subCategory : subCategories) {
			// A group is created the first time its parent is seen; rows arrive sorted, so each
			// group keeps its sub-categories in display order.
			List siblings = (List) this.xiaoLeiByParent.get(subCategory.getInt(2));
			if (siblings == null) {
				siblings = new Vector();
				this.xiaoLeiByParent.put(subCategory.getInt(2), siblings);
			}
			siblings.add(subCategory);
			this.xiaoLeiById.put(subCategory.getInt(0), subCategory);
		}


	}

	/**
	 * Returns the current meal-period PID, cached in MemoryCache under YongCanShiDuanPid. On a
	 * cache miss it sends the CXDQCD request through the database helper; only a successful
	 * response with code 1 gives a PID, which is then cached. Any other outcome returns null
	 * without caching, so each of the three queries in a load asks again, and each caller then
	 * leaves out the hidden-food filter.
	 */
	private Integer getMealPeriodPid() {
		Integer mealPeriodPid = (Integer) MemoryCache.getInstance().get("YongCanShiDuanPid");
		if (mealPeriodPid == null) {
			JSONObjectEx command = this.activity.db.getJsonObject("CXDQCD");
			WSResponse result = this.activity.db.sendMsg(command);
			if (result != null && result.isSuccess()) {
				BaseResponse table = result.getBaseResponse();
				if (table.getCode() != 1) {
					mealPeriodPid = null;
				} else {
					mealPeriodPid = table.getInt("PID");
					MemoryCache.getInstance().put("YongCanShiDuanPid", mealPeriodPid);
				}
			} else {
				mealPeriodPid = null;
			}
		}

		return mealPeriodPid;
	}

	/**
	 * Queries visible foods in parent, sub-category and food display order. It then walks the
	 * loaded parents and their sub-categories in order and cuts each sub-category's foods into
	 * pages. Foods whose sub-category or parent was not loaded are never placed on a page.
	 */
	private void loadFoodPages() {
		// 开辟一个字符串变量，将所有的代码全部赋值到sql字符串中执行。
		String sql = "";
		sql += "SELECT cp.PID cpPid\n";
		sql += "       ,cp.CaiPingID\n";
		sql += "       ,cp.CaiPingName\n";
		sql += "       ,cp.CaiPingName2\n";
		sql += "       ,cp.CaiPingName3\n";
		sql += "       ,cp.JiaGe\n";
		// hyjg is the food's highest member price from MN_CaiPinAndMember, or 0 when it has none.
		sql += "       ,IFNULL(t.jg,0) hyjg\n";
		sql += "       ,cp.MoRenDanWei\n";
		sql += "       ,cp.JianJie\n";
		// Column 9 starts as the sub-category PID used for grouping and is overwritten with the
		// page index once the food is placed.
		sql += "       ,xl.PID pagePid\n";
		sql += "       ,IFNULL(cp.CanModName,0) CanModName\n";
		sql += "       ,IFNULL(cp.ShiJia,0) ShiJia\n";
		sql += "       ,cp.PID foodPid\n";
		sql += "       ,IFNULL(cp.FuZhuID,'') FuZhuID\n";
		sql += "FROM CaiPing cp\n";
		sql += "INNER JOIN CaiPingXiaoLei xl ON cp.XiaoLei = xl.PID\n";
		sql += "INNER JOIN CaiPingDaiLei dl ON xl.DaiLei = dl.PID\n";
		sql += "LEFT JOIN (SELECT Cai\n";
		sql += "                  ,MAX(Price) jg\n";
		sql += "           FROM MN_CaiPinAndMember\n";
		sql += "           GROUP BY Cai) t ON t.Cai = cp.PID\n";
		sql += "WHERE IFNULL(cp.YinCan,0) = 0 AND IFNULL(cp.YinCanInPad,0) = 0\n";
		Integer pid = this.getMealPeriodPid();
		if (pid != null) {
			sql += "      AND cp.PID NOT IN (SELECT Cai\n";
			sql += "                         FROM NM_HideFoodInCanDuan\n";
			sql += String.format("                         WHERE CanDuan = %d)\n", pid);
		}
		sql += "ORDER BY IFNULL(dl.ShowOrder,0) DESC\n";
		sql += "          ,dl.CaiPingDaiLeiID ASC\n";
		sql += "          ,IFNULL(xl.ShowOrder,0) DESC\n";
		sql += "          ,xl.CaiPingXiaoLeiID ASC\n";
		sql += "         ,IFNULL(cp.ShowOrder,0) DESC\n";
		sql += "         ,cp.CaiPingID ASC\n";
		// 新增一个代码变量，将执行的代码赋值到foods列表里面。
		List<CursorEx> foods = this.activity.queryList(sql);
		Map foodsBySubCategory = new HashMap();

		// This grouping reads column 9 before the paging loop overwrites it, so this pass must
		// stay first.
		for (CursorEx food : foods) {
			pid = food.getInt(9);
			Vector group = (Vector) foodsBySubCategory.get(pid);
			if (group == null) {
				group = new Vector();
				foodsBySubCategory.put(pid, group);
			}

			group.add(food);
		}

		List pageItemList;
		String pageKey;
		List subCategories;
		// pageIndex counts pages across all sub-categories; page and pageItems are null whenever
		// the next food must open a new page.
		int pageIndex = -1;
		CursorEx page = null;
		Vector pageItems = null;

		for (CursorEx parentCategory : (List<CursorEx>) this.categories) {
			pid = parentCategory.getInt(0);
			subCategories = (List) this.xiaoLeiByParent.get(pid);
			if (subCategories != null) {
				Iterator subCategoryIterator = subCategories.iterator();

				do {
					if (!subCategoryIterator.hasNext()) {
						break;
					}

					CursorEx subCategory = (CursorEx) subCategoryIterator.next();
					pid = subCategory.getInt(0);
					// Column 3 is the sub-category ID and is compared as stored, while
					// categoryCodes holds lowercase values, so only IDs already in lowercase can
					// match.
					pageKey = subCategory.getString(3);
					if (this.categoryCodes.contains(pageKey)) {
						pageKey = "SBLB";
					} else {
						pageKey = this.activity.extraId;
					}

					List subCategoryFoods = (List) foodsBySubCategory.get(pid);
					if (subCategoryFoods != null) {
						for (CursorEx food : (List<CursorEx>) subCategoryFoods) {
							// Pages open only when a food needs one, so no empty page is ever
							// created; the first page of each sub-category is recorded in
							// pageIndexByCategory.
							if (page == null) {
								pageIndex++;
								page = new CursorEx();
								page.vals = new Object[4];
								page.vals[0] = pageIndex;
								page.vals[1] = "";
								page.vals[2] = pid;
								page.vals[3] = pageKey;
								this.pages.add(page);
								this.categoryByPage.put(pageIndex, pid);
								if (!this.pageIndexByCategory.containsKey(pid)) {
									this.pageIndexByCategory.put(pid, pageIndex);
								}
							}

							food.vals[9] = pageIndex;
							if (pageItems == null) {
								pageItems = new Vector();
								this.itemsByPage.put(pageIndex, pageItems);
							}

							pageItems.add(food);
							this.pageByItem.put(food.getInt(0), pageIndex);

							// Page size goes by precedence: the BoZiDingZhiKey flag gives 9, else
							// page key LGHT gives 6, else the DianCaiTongYiXiaDan flag gives 9,
							// else 18. With 18 per page, a sub-category of 20 foods fills page n
							// with 18 and page n+1 with 2.
							int pageSize;
							if (MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false).booleanValue()) {
								pageSize = 9;
							} else if (pageKey.equals("LGHT")) {
								pageSize = 6;
							} else if (MemoryCache.getInstance().getBooleanOrDefault("DianCaiTongYiXiaDan", false).booleanValue()) {
								pageSize = 9;
							} else {
								pageSize = 18;
							}

							// A full page is closed, so the next food opens a new one.
							if (pageItems.size() == pageSize) {
								pageItems = null;
								page = null;
							}
						}

						// Closing the page after each sub-category keeps every page to one
						// sub-category; after a page has closed exactly full, this reset changes
						// nothing.
						pageItems = null;
						page = null;
					}
				} while (true);
			}
		}

		// Pages were appended in index order, so concatenating their items yields every paged food
		// in display order.
		Iterator pageIterator = this.pages.iterator();

		while (pageIterator.hasNext()) {
			CursorEx pageRecord = (CursorEx) pageIterator.next();
			pid = pageRecord.getInt(0);
			pageItemList = (List) this.itemsByPage.get(pid);
			if (pageItemList != null) {
				this.sortedItems.addAll(pageItemList);
			}
		}

	}

	@Override
	protected final Object doInBackground(Object[] params) {
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();

		// 删除处理类别
		this.categoryCodes.clear();
		// categoryCodes字符串里面添加代码
		String sql = "";
		// Gives one code per food: the first two characters of its ID, lowercased. A sub-category
		// with no food gives its own lowercased ID through the left join. Example: foods AB01 and
		// AB02 give the single code ab.
		sql += "SELECT DISTINCT LOWER(IFNULL(SUBSTR(cp.CaiPingID, 1, 2), xl.CaiPingXiaoLeiID)) CaiPingXiaoLeiID\n";
		sql += "FROM CaiPingXiaoLei xl\n";
		sql += "LEFT JOIN CaiPing cp ON cp.XiaoLei = xl.PID\n";
		sql += "ORDER BY CaiPingXiaoLeiID ASC\n";
		// 新增一个代码变量，将执行的代码赋值给codeRecords列表
		List<CursorEx> codeRecords = this.activity.queryList(sql);


		for (CursorEx codeRecord : codeRecords) {
			this.categoryCodes.add(codeRecord.getString(0));
		}

		// foods目录中已有四位文件名的，去掉其前两位对应的类别代码
		File foodsDir = new File(String.format("%s/foods", CurrApplication.getRootPath()));
		if (foodsDir.isDirectory()) {
			File[] files = foodsDir.listFiles();
			for (File file : files) {
				String name = file.getName();
				int dotIndex = name.indexOf(".");
				if (dotIndex != -1) {
					String baseName = name.substring(0, dotIndex);
					if (baseName.length() == 4) {
						String code = baseName.substring(0, 2);
						this.categoryCodes.remove(code);
					}
				}
			}
		}

		Set codes = this.categoryCodes;
		this.loadParentCategories();
		this.loadSubCategories();

		this.loadFoodPages();
		return null;
	}


	@Override
	protected final void onPostExecute(Object result) {
		this.activity.categories = this.categories;
		this.activity.menuMap = this.parentCategoryById;
		this.activity.itemMap = this.xiaoLeiByParent;
		this.activity.itemLookup = this.xiaoLeiById;
		this.activity.menuItems = this.pages;
		this.activity.groupMap = this.itemsByPage;
		this.activity.childPageLookup = this.pageIndexByCategory;
		this.activity.categoryLookup = this.categoryByPage;
		this.activity.foodLookup = this.pageByItem;
		this.activity.pendingItems = this.sortedItems;
		this.activity.resetPager();
		this.activity.refreshItems(this.activity.activeItem, true);
		this.activity.loading = false;
		// a category picked in CategoryDlg while the data loaded is shown now
		if (this.activity.pendingPick != null) {
			this.activity.selectItemAndSubItem(this.activity.pendingPick[0], this.activity.pendingPick[1]);
			this.activity.pendingPick = null;
		}
	}


	@Override
	protected final void onPreExecute() {
		this.activity.initialized = true;
		this.activity.loading = true;
		this.activity.setActiveCategory(null);
		this.activity.setActiveItem(null);
	}

}
