/*
 * Shows a paged food menu in a dialog. A background task reads top-level categories, subcategories
 * and foods from the local database, splits each subcategory's foods into fixed-size pages, and
 * swaps the results into the dialog's fields on the UI thread. A ViewPager renders those pages
 * through a small page cache, while two button columns select the current top-level category and
 * subcategory. Category clicks move the pager to the subcategory's first page, and page changes
 * move the highlights back, with a flag that keeps this second step from jumping the pager again.
 * A separate task asks the server for the bill total shown on the sum button.
 */
package com.bralarel.selforder.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.SelfBillDlg;
import com.bralarel.selforder.common.CurrApplication;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.food_adp.FoodPageBase;
import com.bralarel.selforder.food_adp.FoodPageMaker;
import com.bralarel.selforder.food_adp.FoodSeachDlg;
import com.bralarel.selforder.food_adp.FoodSuperTypeAdp;
import com.bralarel.selforder.food_adp.FoodTypeAdp;
import com.bralarel.selforder.util.FontSizeMgr;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

@SuppressLint("NewApi")
public class FoodDlg extends DlgBase {
	/**
	 * 控制闪翻键是否响声
	 */
	private boolean									closePlayMic		= false;
	/**
	 * Current top-level category row (column 0 PID, column 1 name); reflashSuperTypeView falls
	 * back to the first category when this is null.
	 */
	private SpringEx.CursorEx						curDl;
	/**
	 * Current subcategory row (column 0 PID, 1 name, 2 parent category PID, 3 subcategory ID);
	 * rebulidXiaoLeiPanel picks the first subcategory of curDl when this is null.
	 */
	private SpringEx.CursorEx						curXl;
	private Vector<SpringEx.CursorEx>				allFood;																															//当前显示的消费项目
	// Data
	private String									pageTypeAll;
	/**
	 * Each row is [page index, empty string, subcategory PID, page type], and a row's position in
	 * the vector equals its page index.
	 */
	private Vector<SpringEx.CursorEx>				pages;																																				//存放页信息
	private List<SpringEx.CursorEx>					daLeis;																																			//大类
	private Map<Integer, SpringEx.CursorEx>			pidToDaLei;																																		//大类id映射
	private Map<Integer, List<SpringEx.CursorEx>>	xiaoLeis;																																			//小类
	private Map<Integer, SpringEx.CursorEx>			pidToXl;																																			//小类id映射
	/**
	 * Keyed by page index, not by subcategory PID; each list holds the food rows drawn on that
	 * page.
	 */
	private Map<Integer, List<SpringEx.CursorEx>>	foodInPages;																																		//存放页
	// Component
	private ViewPager								viewForImage;																																		//轮播图片
	private TextView								tvPageIdx;
	private TextView								tvSuperType;
	private ImageButtonEx							tvSum;																																				//价格按钮
	/**
	 * Maps a subcategory PID to the first of its pages, which is where a subcategory click lands.
	 */
	private Map<Integer, Integer>					xlPidToPageIdx;																																	//小类id到页id映射
	private Map<Integer, Integer>					pageIdxToXlPid;																																	//页id到小类id
	private SelfBillDlg								selfBillDlg;
	private LinearLayout							superTypeView;																																		//超类
	private LinearLayout							typeView;																																			// 类别
	private List<FoodSuperTypeAdp>					daLeiViews			= new Vector<FoodSuperTypeAdp>();
	private List<SuperType>							actionSuperTypes	= new Vector<FoodDlg.SuperType>();
	private List<FoodTypeAdp>						xiaoLeiViews		= new Vector<FoodTypeAdp>();
	private List<Type>								actionTypes			= new Vector<FoodDlg.Type>();
	/**
	 * Mirrors the pager's current item; the Up/Down handlers change it before calling
	 * setCurrentItem, and onPageSelected writes it after a swipe.
	 */
	private Integer									curPageIdx			= Integer.valueOf(0);													//当前页ID
	/**
	 * Built pages by page index, so swiping back to a page reuses its view instead of rebuilding
	 * it.
	 */
	private Map<Integer, FoodPageBase>				pageBuffer			= new LinkedHashMap<Integer, FoodPageBase>();							//页缓存
	/**
	 * Page indexes in the order they entered pageBuffer; getPageFromBuffer evicts from the front
	 * of this list.
	 */
	private List<Integer>							pageIdxInBuffer		= new Vector<Integer>();
	/**
	 * Held whenever pageBuffer and pageIdxInBuffer are changed, so the two are always updated
	 * together.
	 */
	private Object									lockPageBuffer		= new Object();
	private String									billID;
	/**
	 * Maps a food PID to the page it was placed on.
	 */
	private Map<Integer, Integer>					cpPidToPageIdx;
	/**
	 * Set to true as soon as a load starts, so later rebulidAllPanel calls only redraw the panels;
	 * setInit(false) makes the next call reload from the database.
	 */
	private Boolean									init				= false;

	public FoodDlg(Context context) {
		super(context);
	}

	/**
	 * Returns the page view for a pager position, building it on a miss and refreshing its ordered
	 * quantities on a hit. The cache keeps at most nine pages after each call.
	 */
	private FoodPageBase getPageFromBuffer(int idx) {
		synchronized (lockPageBuffer) {
			FoodPageBase rtn = pageBuffer.get(idx);
			if (rtn == null) {
				SpringEx.CursorEx pageInfo = pages.get(idx);
				Integer xlPid = pageInfo.getInt(0);
				// The value read from column 0 is the page index, which is also the key of
				// foodInPages; column 3 holds the page type.
				rtn = FoodPageMaker.makePage(pageInfo.getString(3), getContext());
				rtn.setFoodsInfo(foodInPages.get(xlPid));
				rtn.setFoodDlg(FoodDlg.this);
				rtn.init();
				pageBuffer.put(idx, rtn);
				pageIdxInBuffer.add(idx);
			} else {
				// 刷新缓存点数量
				Map<String, BigDecimal> sl = new HashMap<String, BigDecimal>();
				String sql = "";
				sql += "SELECT XiaFeiCaiPingID\n";
				sql += "       ,DianCaiShuLiang\n";
				sql += "FROM XiaoFeiCaiPing\n";
				for (SpringEx.CursorEx rec : spring.executeSqlRetList(sql)) sl.put(rec.getString(0), rec.getBigDecimal(1));
				rtn.reflash(sl);
			}
			// Evicts the oldest buffered page that is not the one being returned. For example,
			// with pages 0..9 buffered and page 9 requested, page 0 is dropped and nine remain.
			if (pageBuffer.size() >= 10) {
				for (int i = 0; i < pageIdxInBuffer.size(); i++) {
					int curIdx = pageIdxInBuffer.get(i);
					if (idx != curIdx) {
						pageBuffer.remove(curIdx);
						pageIdxInBuffer.remove(i);
						break;
					}
				}
			}
			return rtn;
		}
	}

	/**
	 * Replaces ViewPager's private mScroller by reflection with a ViewPagerScroller. If the field
	 * is missing or cannot be set, the exception is swallowed and the pager keeps its default
	 * scroller.
	 */
	private void initViewPagerScroll(ViewPager viewpager) {
		try {
			Field mScroller = null;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Scroller mScroller_D = new ViewPagerScroller(viewpager.getContext());
			mScroller.set(viewpager, mScroller_D);
		} catch (NoSuchFieldException e) {} catch (IllegalArgumentException e) {} catch (IllegalAccessException e) {}
	}

	/**
	 * Highlights the button of curDl and puts its name in the title, then makes xl the current
	 * subcategory and rebuilds the subcategory column. jiyu is passed on as the flag that decides
	 * whether the pager jumps to that subcategory's first page.
	 */
	private void reflashSuperTypeView(SpringEx.CursorEx xl, Boolean jiyu) {
		for (int i = 0; i < daLeiViews.size(); i++) {
			SpringEx.CursorEx rec = daLeis.get(i);
			// With no current category the first row becomes current, so the first button is
			// highlighted after a fresh load.
			if (curDl == null) curDl = rec;
			FoodSuperTypeAdp view = daLeiViews.get(i);
			if (curDl.getInt(0).intValue() == rec.getInt(0).intValue()) {
				tvSuperType.setText(rec.getString(1));
				view.upgStatus(true);
			} else {
				view.upgStatus(false);
			}
		}
		// xl may be null; rebulidXiaoLeiPanel then selects the first subcategory of curDl.
		this.curXl = xl;
		rebulidXiaoLeiPanel(jiyu);
	}

	/**
	 * 创建显示内容视图
	 */
	@Override
	public View crtContentView() {
		/* 整体区域 */
		AbsoluteLayoutEx absOutputView = new AbsoluteLayoutEx();
		// The title bar and the pager are stacked first into outputView; the same builder is then
		// reused for the horizontal row that holds outputView and the category columns.
		absOutputView.setOrientation(LinearLayout.VERTICAL);
		/* 类型 */
		absOutputView.addGlue(35);
		View titleView = crtTitleView();
		absOutputView.add(titleView, 95);
		absOutputView.addGlue(110);
		/* 图片 */
		View pageView = crtPageView();
		absOutputView.add(pageView, 780);
		absOutputView.addGlue(800);
		/* 转换成视图 */
		LinearLayout outputView = new LinearLayout(getContext());
		absOutputView.doLayout(outputView);
		/* 整体区域 */
		View typeView = crtTypeView();
		View superTypeView = crtSuperTypeView();
		/* 调整 */
		LinearLayout rtn = new LinearLayout(getContext());
		absOutputView.setOrientation(LinearLayout.HORIZONTAL);
		// When this global flag is set, only the menu area is placed, with its own background, and
		// the two category columns stay off screen.
		if (GlobalParams.getInstance(getContext()).getBooleanOrDefault(GlobalParams.ZiZhuDianCanXuanJinLeiBieKey, false)) {
			rtn.setBackgroundResource(R.drawable.food_view_no_type_bg);
			absOutputView.addGlue(10);
			absOutputView.add(outputView, 1110);
			absOutputView.addGlue(1120);
		} else {
			rtn.setBackgroundResource(R.drawable.food_view_bg);
			absOutputView.addGlue(10);
			absOutputView.add(outputView, 1110);
			absOutputView.addGlue(1140);
			absOutputView.add(typeView, 1180);
			absOutputView.addGlue(1190);
			absOutputView.add(superTypeView, 1270);
			absOutputView.addGlue(1280);
		}
		/* 转换成视图 */
		absOutputView.doLayout(rtn);
		return rtn;
	}

	protected View crtPageView() {
		/* 图片 */
		viewForImage = new ViewPager(getContext());
		// The scroller is swapped here, before the pager gets an adapter, so every later page
		// change uses it.
		initViewPagerScroll(viewForImage);
		return viewForImage;
	}

	protected View crtSuperTypeView() {
		FoodSuperTypeAdp up = new FoodSuperTypeAdp(getContext(), "", null, 0);
		up.getBtn().setBackgroundResource(R.drawable.up);
		up.setOnClickListener(new SuperTypeUp());
		FoodSuperTypeAdp down = new FoodSuperTypeAdp(getContext(), "", null, 0);
		down.getBtn().setBackgroundResource(R.drawable.down);
		down.setOnClickListener(new SuperTypeDown());
		superTypeView = new LinearLayout(getContext());
		// With the DianCaiTongYiXiaDan flag the bare button container is returned; otherwise up
		// and down buttons are stacked above and below it.
		Boolean fangKuai = MemoryCache.getInstance().getBooleanOrDefault("DianCaiTongYiXiaDan", false);
		View rtn = null;
		if (fangKuai) {
			rtn = superTypeView;
		} else {
			AbsoluteLayoutEx absoluteLayoutEx = new AbsoluteLayoutEx();
			absoluteLayoutEx.setOrientation(LinearLayout.VERTICAL);
			absoluteLayoutEx.addGlue(42);
			absoluteLayoutEx.add(up, 110);
			absoluteLayoutEx.add(superTypeView, 1190);
			absoluteLayoutEx.add(down, 1258);
			absoluteLayoutEx.addGlue(1280);
			rtn = new LinearLayout(getContext());
			absoluteLayoutEx.doLayout((LinearLayout) rtn);
		}
		return rtn;
	}

	protected View crtTitleView() {
		tvSuperType = new TextViewEx(getContext());
		// Title text showing the current top-level category name; reflashSuperTypeView keeps it in
		// step with the highlighted button.
		spring.setAttr(tvSuperType, FontSizeMgr.foodSuperType_size, Color.BLACK, Gravity.CENTER);
		tvSuperType.getPaint().setFakeBoldText(true);
		ImageButtonEx done = new ImageButtonEx(getContext(), R.drawable.food_view_done_up, R.drawable.food_view_done_down);
		done.setOnClickListener(new Done());
		done.setTextSize(FontSizeMgr.comSize);
		done.setText("购物车");
		done.setTextColor(Color.WHITE);
		ImageButtonEx search = new ImageButtonEx(getContext(), R.drawable.food_view_search_up, R.drawable.food_view_search_down);
		search.setOnClickListener(new Search());
		// Its text is the bill total written by reflashSum; no click listener is kept on it.
		tvSum = new ImageButtonEx(getContext(), R.drawable.food_view_to_bill_up, R.drawable.food_view_to_bil_down);
		tvSum.setTextSize(FontSizeMgr.comSize);
		tvSum.setTextColor(Color.WHITE);
		// Shows "current/total" pages; written by rebulidPagePanel and onPageSelected.
		tvPageIdx = new TextViewEx(getContext());
		setDefAttr(tvPageIdx);
		ImageButtonEx up = new ImageButtonEx(getContext(), R.drawable.zuofa_sel_up, R.drawable.zuofa_sel_down);
		up.setOnClickListener(new Up());
		up.setTextSize(FontSizeMgr.comSize);
		up.setText("上页");
		up.setTextColor(Color.BLACK);
		ImageButtonEx down = new ImageButtonEx(getContext(), R.drawable.zuofa_sel_up, R.drawable.zuofa_sel_down);
		down.setOnClickListener(new Down());
		down.setTextSize(FontSizeMgr.comSize);
		down.setText("下页");
		down.setTextColor(Color.BLACK);
		/* 组织标题栏 */
		AbsoluteLayoutEx absTitle = new AbsoluteLayoutEx();
		absTitle.setOrientation(LinearLayout.HORIZONTAL);
		absTitle.addGlue(10);
		absTitle.add(done, 180);
		absTitle.addGlue(200);
		absTitle.add(search, 270);
		absTitle.addGlue(280);
		absTitle.add(up, 410);
		absTitle.addGlue(460);
		absTitle.add(tvSuperType, 710);
		absTitle.addGlue(720);
		absTitle.add(tvPageIdx, 795);
		absTitle.addGlue(800);
		absTitle.add(down, 930);
		absTitle.addGlue(940);
		absTitle.add(tvSum, 1110);
		/* 转换成视图 */
		LinearLayout rtnView = new LinearLayout(getContext());
		absTitle.doLayout(rtnView);
		return rtnView;
	}

	protected View crtTypeView() {
		typeView = new LinearLayout(getContext());
		AbsoluteLayoutEx absoluteLayoutEx = new AbsoluteLayoutEx();
		absoluteLayoutEx.setOrientation(LinearLayout.VERTICAL);
		// With BoZiDingZhiKey set, the subcategory column starts near the top instead of leaving a
		// gap above it.
		if (MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)) {
			absoluteLayoutEx.addGlue(10);
			absoluteLayoutEx.add(typeView, 1190);
			absoluteLayoutEx.addGlue(1200);
		} else {
			absoluteLayoutEx.addGlue(110);
			absoluteLayoutEx.add(typeView, 1190);
			absoluteLayoutEx.addGlue(1280);
		}
		LinearLayout rtn = new LinearLayout(getContext());
		absoluteLayoutEx.doLayout(rtn);
		return rtn;
	}

	public Vector<SpringEx.CursorEx> getAllFood() {
		return allFood;
	}

	public String getBillID() {
		return billID;
	}

	public SpringEx.CursorEx getCurDl() {
		return curDl;
	}

	public SpringEx.CursorEx getCurXl() {
		return curXl;
	}

	public Boolean getInit() {
		return init;
	}

	public SelfBillDlg getSelfBillDlg() {
		return selfBillDlg;
	}

	/**
	 * Stops the parent bill dialog from refreshing while this dialog is shown, then loads or
	 * redraws the menu and fetches the total. setSelfBillDlg must be called before the dialog
	 * starts.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		selfBillDlg.setNeedReflash(false);
		rebulidAllPanel();
		reflashSum();
	}

	/**
	 * Lets the parent bill dialog refresh again once this dialog is no longer shown.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		selfBillDlg.setNeedReflash(true);
	}

	/**
	 * Page-turn sounds are skipped while showTypeView is simulating clicks.
	 */
	@Override
	public void playMic(int rawID, String fileName) {
		if (!closePlayMic) {
			super.playMic(rawID, fileName);
		}
	}

	/**
	 * Redraws the panels from the loaded data when init is set; otherwise loads everything in the
	 * background. The Tmp fields below are filled off the UI thread and only copied into the
	 * dialog in onPostExecute, so the views never see half-built maps.
	 */
	public void rebulidAllPanel() {
		if (init) {
			reflashSuperTypeView(curXl, true);
		} else {
			new AsyncTask<String, String, String>() {
				/**
				 * 大类
				 */
				private List<SpringEx.CursorEx>				daLeisTmp;
				/**
				 * 大类id映射
				 */
				private Map<Integer, SpringEx.CursorEx>		pidToDaLeiTmp		= new HashMap<Integer, SpringEx.CursorEx>();
				/**
				 * 小类
				 */
				private Map<Integer, List<SpringEx.CursorEx>>	xiaoLeisTmp			= new LinkedHashMap<Integer, List<SpringEx.CursorEx>>();
				/**
				 * 小类id映射
				 */
				private Map<Integer, SpringEx.CursorEx>		pidToXlTmp			= new HashMap<Integer, SpringEx.CursorEx>();
				/**
				 * 小类id到页id映射
				 */
				private Map<Integer, Integer>				xlPidToPageIdxTmp	= new HashMap<Integer, Integer>();
				/**
				 * 存放页信息
				 */
				private Vector<SpringEx.CursorEx>			pagesTmp			= new Vector<SpringEx.CursorEx>();
				/**
				 * 页id到小类id
				 */
				private Map<Integer, Integer>				pageIdxToXlPidTmp	= new HashMap<Integer, Integer>();
				/**
				 * 在页内的菜
				 */
				private Map<Integer, List<SpringEx.CursorEx>>	foodInPagesTmp		= new HashMap<Integer, List<SpringEx.CursorEx>>();
				/**
				 * 菜在那一页
				 */
				private Map<Integer, Integer>				cpPidToPageIdxTmp	= new HashMap<Integer, Integer>();
				/**
				 * 所有的菜信息
				 */
				private Vector<SpringEx.CursorEx>			allFoodTmp			= new Vector<SpringEx.CursorEx>();
				/**
				 * 没有独立图片的小类
				 */
				private Set<String>							noImgXl				= new HashSet<String>();

				// Returns the current CanDuan PID, from MemoryCache when present, otherwise by
				// sending a CXDQCD request. Only a successful reply with code 1 is cached; a
				// failed request returns null and is retried on the next call, and null means no
				// CanDuan filter is added to the queries.
				private Integer getCurCanDuan() {
					Integer curCanDuan = (Integer) MemoryCache.getInstance().get("YongCanShiDuanPid");
					if (curCanDuan == null) {
						JSONObjectEx jsonObj = spring.getJsonObject("CXDQCD");
						WSResponse wsRes = spring.sendMsg(jsonObj);
						if (wsRes != null && wsRes.isSuccess()) {
							BaseResponse resData = wsRes.getBaseResponse();
							if (resData.getCode() != 1) {
								curCanDuan = null;
							} else {
								curCanDuan = resData.getInt("PID");
								MemoryCache.getInstance().put("YongCanShiDuanPid", curCanDuan);
							}
						} else {
							curCanDuan = null;
						}
					}
					return curCanDuan;
				}

				// Loads visible top-level categories that contain at least one food not listed in
				// NM_HideFoodInCanDuan for the current CanDuan. The inner joins repeat a category
				// per food, so GROUP BY folds them into one row each, ordered by ShowOrder
				// descending then ID ascending.
				private void getDaLeiFromDB() {
					String sql = "";
					sql += "SELECT dl.PID\n";
					sql += "       ,dl.CaiPingDaiLeiName\n";
					sql += "FROM CaiPingDaiLei dl\n";
					sql += "INNER JOIN CaiPingXiaoLei xl ON xl.DaiLei = dl.PID\n";
					sql += "INNER JOIN CaiPing cp ON cp.XiaoLei = xl.PID\n";
					sql += "WHERE IFNULL(dl.Hide,0) = 0 AND IFNULL(dl.HideInPad,0) = 0\n";
					Integer curCanDuan = getCurCanDuan();
					if (curCanDuan != null) {
						sql += "      AND cp.PID NOT IN (SELECT Cai\n";
						sql += "                         FROM NM_HideFoodInCanDuan\n";
						sql += String.format("                         WHERE CanDuan = %d)\n", curCanDuan);
					}
					sql += "GROUP BY dl.PID\n";
					sql += "         ,dl.CaiPingDaiLeiName\n";
					sql += "         ,dl.ShowOrder\n";
					sql += "         ,dl.CaiPingDaiLeiID\n";
					sql += "ORDER BY dl.ShowOrder DESC\n";
					sql += "          ,dl.CaiPingDaiLeiID ASC\n";
					// daLeisTmp keeps the query order, which is the button order and the order
					// pages are laid out in.
					daLeisTmp = spring.executeSqlRetList(sql);
					for (SpringEx.CursorEx dl : daLeisTmp)
						pidToDaLeiTmp.put(dl.getInt(0), dl);
				}

				// Loads every visible food and splits it into pages. Foods are grouped by
				// subcategory, then subcategories are walked in category order, and each
				// subcategory's foods fill pages of getFoodNumInOnPage size; a subcategory never
				// shares a page with another.
				private void getFoodInPage() {
					String sql = "";
					sql += "SELECT cp.PID cpPid\n";
					sql += "       ,cp.CaiPingID\n";
					sql += "       ,cp.CaiPingName\n";
					sql += "       ,cp.CaiPingName2\n";
					sql += "       ,cp.CaiPingName3\n";
					sql += "       ,cp.JiaGe\n";
					sql += "       ,IFNULL(t.jg,0) hyjg\n";
					sql += "       ,cp.MoRenDanWei\n";
					sql += "       ,cp.JianJie\n";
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
					Integer curCanDuan = getCurCanDuan();
					if (curCanDuan != null) {
						sql += "      AND cp.PID NOT IN (SELECT Cai\n";
						sql += "                         FROM NM_HideFoodInCanDuan\n";
						sql += String.format("                         WHERE CanDuan = %d)\n", curCanDuan);
					}
					sql += "ORDER BY IFNULL(dl.ShowOrder,0) DESC\n";
					sql += "          ,dl.CaiPingDaiLeiID ASC\n";
					sql += "          ,IFNULL(xl.ShowOrder,0) DESC\n";
					sql += "          ,xl.CaiPingXiaoLeiID ASC\n";
					sql += "         ,IFNULL(cp.ShowOrder,0) DESC\n";
					sql += "         ,cp.CaiPingID ASC\n";
					List<SpringEx.CursorEx> foods = executeSqlRetList(sql);
					/* 先根据小类构建显示页面 */
					Map<Integer, List<SpringEx.CursorEx>> foodsInXl = new HashMap<Integer, List<SpringEx.CursorEx>>();
					for (SpringEx.CursorEx food : foods) {
						// At this point column 9 still holds the subcategory PID (pagePid) from
						// the query.
						Integer xlNo = food.getInt(9);
						List<SpringEx.CursorEx> xlFoodsTmp = foodsInXl.get(xlNo);
						if (xlFoodsTmp == null) {
							xlFoodsTmp = new Vector<SpringEx.CursorEx>();
							foodsInXl.put(xlNo, xlFoodsTmp);
						}
						xlFoodsTmp.add(food);
					}
					// pageInfo and foodsInPage are null whenever the next food must start a new
					// page. For example, with 18 per page a subcategory of 20 foods gets pages n
					// and n+1 (18 and 2 foods), and the next subcategory starts at n+2.
					int pageIdx = -1;
					SpringEx.CursorEx pageInfo = null;
					List<SpringEx.CursorEx> foodsInPage = null;
					for (SpringEx.CursorEx dl : daLeisTmp) {
						Integer dlNo = dl.getInt(0);
						List<SpringEx.CursorEx> xlsInDl = xiaoLeisTmp.get(dlNo);
						if (xlsInDl != null) {
							for (SpringEx.CursorEx xl : xlsInDl) {
								Integer xlPid = xl.getInt(0);
								String xlID = xl.getString(3);
								String pageTypeInXl;
								// Subcategories left in noImgXl get the "SBLB" page type; all
								// others use pageTypeAll.
								if (noImgXl.contains(xlID)) {
									pageTypeInXl = "SBLB";
								} else {
									pageTypeInXl = pageTypeAll;
								}
								List<SpringEx.CursorEx> foodsTmp = foodsInXl.get(xlPid);
								if (foodsTmp != null) {
									for (SpringEx.CursorEx foodTmp : foodsTmp) {
										if (pageInfo == null) {
											/* 生成新页 */
											pageIdx++;
											pageInfo = new SpringEx.CursorEx();
											pageInfo.vals = new Object[4];
											pageInfo.vals[0] = pageIdx;
											pageInfo.vals[1] = "";
											pageInfo.vals[2] = xlPid;
											pageInfo.vals[3] = pageTypeInXl;
											pagesTmp.add(pageInfo);
											pageIdxToXlPidTmp.put(pageIdx, xlPid);
											// Only the first page of a subcategory is recorded, so
											// clicking it always lands on that first page.
											if (!xlPidToPageIdxTmp.containsKey(xlPid)) xlPidToPageIdxTmp.put(xlPid, pageIdx);
										}
										// Column 9 is overwritten with the page index, so page
										// views read their own page from each food row.
										foodTmp.vals[9] = pageIdx;
										if (foodsInPage == null) {
											foodsInPage = new Vector<SpringEx.CursorEx>();
											foodInPagesTmp.put(pageIdx, foodsInPage);
										}
										foodsInPage.add(foodTmp);
										cpPidToPageIdxTmp.put(foodTmp.getInt(0), pageIdx);
										// A full page resets the cursors so the next food of the
										// same subcategory opens a new page.
										if (foodsInPage.size() == getFoodNumInOnPage(pageTypeInXl)) {
											pageInfo = null;
											foodsInPage = null;
										}
									}
									// 一个页面只显示一个小类
									pageInfo = null;
									foodsInPage = null;
								}
							}
						}
					}
					// Collects foods in page order, so allFood follows the order the pages show
					// them in.
					for (SpringEx.CursorEx page : pagesTmp) {
						Integer pageIdxTmp = page.getInt(0);
						List<SpringEx.CursorEx> foodOnPage = foodInPagesTmp.get(pageIdxTmp);
						if (foodOnPage != null) allFoodTmp.addAll(foodOnPage);
					}
				}

				// Returns 9 when BoZiDingZhiKey is set. Otherwise it returns 6 for the "LGHT" page
				// type, 18 when DianCaiTongYiXiaDan is off, and 9 when it is on.
				private int getFoodNumInOnPage(String pageTypeInXl) {
					int rtn = 9;
					if (!MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)) {
						if (pageTypeInXl.equals("LGHT")) {
							rtn = 6;
						} else if (!MemoryCache.getInstance().getBooleanOrDefault("DianCaiTongYiXiaDan", false)) {
							rtn = 18;
						}
					}
					return rtn;
				}

				// Builds the set of subcategory codes that have no image file. It starts from
				// every code found in the database and removes each code that has a matching file
				// in the foods folder.
				private Set<String> getNoImgXl() {
					noImgXl.clear();
					/* 找到所有小类 */
					String sql = "";
					// A code is the lowercased first two characters of a food's CaiPingID, or the
					// subcategory ID when the subcategory has no food (the LEFT JOIN gives NULL).
					sql += "SELECT DISTINCT LOWER(IFNULL(SUBSTR(cp.CaiPingID, 1, 2), xl.CaiPingXiaoLeiID)) CaiPingXiaoLeiID\n";
					sql += "FROM CaiPingXiaoLei xl\n";
					sql += "LEFT JOIN CaiPing cp ON cp.XiaoLei = xl.PID\n";
					sql += "ORDER BY CaiPingXiaoLeiID ASC\n";
					for (SpringEx.CursorEx xlRec : executeSqlRetList(sql))
						noImgXl.add(xlRec.getString(0));
					File imgFolder = new File(String.format("%s/foods", CurrApplication.getRootPath()));
					// Without a foods folder every code stays in the set, so every subcategory
					// counts as having no image.
					if (!imgFolder.isDirectory()) {
						return noImgXl;
					}
					for (File img : imgFolder.listFiles()) {
						String imgName = img.getName();
						int idx = imgName.indexOf(".");
						if (idx == -1) continue;
						String name = imgName.substring(0, idx);
						// Only base names of exactly four characters count: "ab12.jpg" removes
						// "ab", while "ab1.jpg" or "abc12.png" are ignored.
						if (name.length() != 4) continue;
						String xlCode = name.substring(0, 2);
						noImgXl.remove(xlCode);
					}
					return noImgXl;
				}

				// Loads visible subcategories that hold at least one food not hidden for the
				// current CanDuan, grouped under their parent category PID and sorted in the same
				// category order as getDaLeiFromDB.
				private void getXiaoLeiFromDB() {
					String sql = "";
					sql += "SELECT xl.PID\n";
					sql += "       ,xl.CaiPingXiaoLeiName\n";
					sql += "       ,xl.DaiLei\n";
					sql += "       ,xl.CaiPingXiaoLeiID\n";
					sql += "FROM CaiPingXiaoLei xl\n";
					sql += "INNER JOIN CaiPingDaiLei dl ON xl.DaiLei = dl.PID\n";
					sql += "INNER JOIN CaiPing cp ON cp.XiaoLei = xl.PID\n";
					sql += "WHERE IFNULL(xl.Hide,0) = 0 AND IFNULL(xl.HideInPad,0) = 0\n";
					Integer curCanDuan = getCurCanDuan();
					if (curCanDuan != null) {
						sql += "      AND cp.PID NOT IN (SELECT Cai\n";
						sql += "                         FROM NM_HideFoodInCanDuan\n";
						sql += String.format("                         WHERE CanDuan = %d)\n", curCanDuan);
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
					for (SpringEx.CursorEx xl : spring.executeSqlRetList(sql)) {
						// Column 2 is the parent category PID; xiaoLeisTmp is a LinkedHashMap, so
						// each list keeps the query order used for buttons and pages.
						List<SpringEx.CursorEx> tmp = xiaoLeisTmp.get(xl.getInt(2));
						if (tmp == null) {
							tmp = new Vector<SpringEx.CursorEx>();
							xiaoLeisTmp.put(xl.getInt(2), tmp);
						}
						tmp.add(xl);
						pidToXlTmp.put(xl.getInt(0), xl);
					}
				}

				@Override
				protected String doInBackground(String... params) {
					// Image caches are cleared first so rebuilt pages load images again from disk.
					ImageLoader.getInstance().clearDiskCache();
					ImageLoader.getInstance().clearMemoryCache();
					/* 没有独立图片的菜品小类 */
					getNoImgXl();
					/* 大类 */
					getDaLeiFromDB();
					/* 小类 */
					getXiaoLeiFromDB();
					/* 在页内的菜 */
					getFoodInPage();
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					// Runs on the UI thread; every collection is replaced at once before the pager
					// and category panels are rebuilt from it.
					daLeis = daLeisTmp;
					pidToDaLei = pidToDaLeiTmp;
					xiaoLeis = xiaoLeisTmp;
					pidToXl = pidToXlTmp;
					pages = pagesTmp;
					foodInPages = foodInPagesTmp;
					xlPidToPageIdx = xlPidToPageIdxTmp;
					pageIdxToXlPid = pageIdxToXlPidTmp;
					cpPidToPageIdx = cpPidToPageIdxTmp;
					allFood = allFoodTmp;
					rebulidPagePanel();
					// curXl was cleared in onPreExecute, so the first category and its first
					// subcategory become current and the pager moves to that subcategory's first
					// page.
					rebulidSuperTypePanel(curXl, true);
				}

				@Override
				protected void onPreExecute() {
					// Setting init here, before the load finishes, keeps a second rebulidAllPanel
					// call from starting another load.
					init = true;
					curDl = null;
					curXl = null;
				}

			}.execute("");
		}
	}

	/**
	 * Drops every cached page before installing a new adapter, since cached pages were built from
	 * the previous data; then resets the pager to page 0.
	 */
	public void rebulidPagePanel() {
		synchronized (lockPageBuffer) {
			pageIdxInBuffer.clear();
			pageBuffer.clear();
		}
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
		viewForImage.setPageMargin(30);
		viewForImage.setAdapter(new ViewPagerAdapter());
		viewForImage.setOnPageChangeListener(new OnPageChangeListenerEx());
		curPageIdx = 0;
		tvPageIdx.setText(String.format("%d/%d", curPageIdx + 1, pages.size()));
		viewForImage.setCurrentItem(curPageIdx);
	}

	/**
	 * Rebuilds the top-level category buttons from daLeis, then highlights the current one and
	 * rebuilds the subcategory column. It uses a vertical grid of 5x1 cells, or a horizontal 1x5
	 * grid when DianCaiTongYiXiaDan is set.
	 */
	public void rebulidSuperTypePanel(SpringEx.CursorEx xuanzhongXl, Boolean jiyu) {
		Boolean fangKuai = MemoryCache.getInstance().getBooleanOrDefault("DianCaiTongYiXiaDan", false);
		GridLayoutScroll gridLayoutScroll = new GridLayoutScroll(5, 1);
		gridLayoutScroll.setOrientation(LinearLayout.VERTICAL);
		if (fangKuai) {
			gridLayoutScroll = new GridLayoutScroll(1, 5);
			gridLayoutScroll.setOrientation(LinearLayout.HORIZONTAL);
		}
		daLeiViews.clear();
		// actionSuperTypes and daLeiViews are filled in the same loop, so index i in one matches
		// index i in the other; showTypeView relies on this.
		actionSuperTypes.clear();
		for (int i = 0; i < daLeis.size(); i++) {
			SpringEx.CursorEx daLeiRec = daLeis.get(i);
			String daLeiName = daLeiRec.getString(1);
			// The last argument cycles 1 to 5 through the buttons.
			FoodSuperTypeAdp daLeiView = new FoodSuperTypeAdp(getContext(), daLeiName, daLeiRec.getInt(0), i % 5 + 1);
			SuperType superType = new SuperType(daLeiRec);
			actionSuperTypes.add(superType);
			daLeiView.setOnClickListener(superType);
			if (daLeiName.length() >= 4 && !fangKuai) {
				// Names of four or more characters get a larger cell weight of 1 + (length - 4) /
				// 4, so a 6-character name gets 1.5; shorter names use the default size.
				gridLayoutScroll.add(daLeiView, Double.valueOf(1 + (daLeiName.length() - 4) / 4.));
			} else {
				gridLayoutScroll.add(daLeiView);
			}
			daLeiViews.add(daLeiView);
		}
		gridLayoutScroll.doLayout(superTypeView);
		reflashSuperTypeView(xuanzhongXl, jiyu);
	}

	/**
	 * Rebuilds the subcategory buttons of curDl and highlights curXl. When fanye is true, it also
	 * moves the pager to curXl's first page.
	 */
	public void rebulidXiaoLeiPanel(Boolean fanye) {
		typeView.removeAllViews();
		// The column is cleared before this check, so with no current category or no subcategories
		// it stays empty.
		if (curDl == null) {
			return;
		}
		List<SpringEx.CursorEx> xiaoLeisTmp = xiaoLeis.get(curDl.getInt(0));
		if (xiaoLeisTmp == null) return;
		xiaoLeiViews.clear();
		actionTypes.clear();
		Boolean fangKuai = MemoryCache.getInstance().getBooleanOrDefault("DianCaiTongYiXiaDan", false);
		GridLayoutScroll gridLayoutScroll = new GridLayoutScroll(5, 1);
		gridLayoutScroll.setOrientation(LinearLayout.VERTICAL);
		// BoZiDingZhiKey gives a 15-row column, DianCaiTongYiXiaDan a 5-column row, and the
		// default is 5 rows.
		if (MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)) {
			gridLayoutScroll = new GridLayoutScroll(15, 1);
			gridLayoutScroll.setOrientation(LinearLayout.VERTICAL);
		} else if (fangKuai) {
			gridLayoutScroll = new GridLayoutScroll(1, 5);
			gridLayoutScroll.setOrientation(LinearLayout.HORIZONTAL);
		}
		for (int i = 0; i < xiaoLeisTmp.size(); i++) {
			SpringEx.CursorEx xiaoLeiRec = xiaoLeisTmp.get(i);
			// When no subcategory is current, for example after a top-level category click, the
			// first one becomes current.
			if (curXl == null) {
				curXl = xiaoLeiRec;
			}
			String typeName = xiaoLeiRec.getString(1);
			FoodTypeAdp xiaoLeiView = new FoodTypeAdp(getContext(), xiaoLeiRec.getString(1), xiaoLeiRec.getInt(0));
			Type type = new Type(xiaoLeiRec);
			actionTypes.add(type);
			xiaoLeiView.setOnClickListener(type);
			xiaoLeiViews.add(xiaoLeiView);
			if (typeName.length() >= 4 && !fangKuai) {
				gridLayoutScroll.add(xiaoLeiView, Double.valueOf(1 + (typeName.length() - 4) / 4.0));
			} else {
				gridLayoutScroll.add(xiaoLeiView);
			}
			if (curXl.getInt(0).intValue() == xiaoLeiRec.getInt(0).intValue()) {
				xiaoLeiView.upgStatus(true);
			} else {
				xiaoLeiView.upgStatus(false);
			}
		}
		gridLayoutScroll.doLayout(typeView);
		// Page changes call this with false, so the pager is not pulled back to the first page of
		// a subcategory the user is already paging through.
		if (fanye) reflashPage();
	}

	/**
	 * Moves the pager to the first page of curXl with a page-turn sound. If the pager is already
	 * there, it only refreshes the total.
	 */
	public void reflashPage() {
		if (curXl == null) {
			return;
		}
		Integer targetPageIdx = xlPidToPageIdx.get(curXl.getInt(0));
		if (targetPageIdx == null) {
			return;
		}
		if (curPageIdx.intValue() != targetPageIdx.intValue()) {
			curPageIdx = targetPageIdx;
			playMic(R.raw.fanye, "fanye.mp3");
			// setCurrentItem fires onPageSelected, which redraws the category highlights and
			// updates the page counter.
			viewForImage.setCurrentItem(curPageIdx);
		} else {
			reflashSum();
		}
	}

	/**
	 * Fetches the bill's total from the server with a ZDCX request for billID, and reads the local
	 * order sum and two display flags, all off the UI thread. When the request fails or returns a
	 * code other than 1, the defaults stay, so the button shows a formatted zero and the category
	 * columns stay visible.
	 */
	public void reflashSum() {
		new AsyncTask<String, String, String>() {
			double		ysje			= 0;
			BigDecimal	jinEInLocal		= BigDecimal.ZERO;
			Boolean		hideType		= false;
			Boolean		bDianCaiTongYiXiaDan	= false;

			// Sums ShiPinFei + JiaGongFei over every local XiaoFeiCaiPing row.
			private BigDecimal getBillJinEInLocal() {
				String sql = "";
				sql += "SELECT SUM(xfcp.ShiPinFei + xfcp.JiaGongFei) jinE\n";
				sql += "FROM XiaoFeiCaiPing xfcp\n";
				return executeSqlRetObj(sql).getBigDecimal(0);
			}

			@Override
			protected String doInBackground(String... params) {
				JSONObjectEx jsonParam = getJsonObject("ZDCX");
				jsonParam.put("BillID", billID);
				WSResponse wsRes = sendMsg(jsonParam);
				if (wsRes != null && wsRes.isSuccess()) {
					BaseResponse resData = wsRes.getBaseResponse();
					if (resData.getCode() != 1) {
						LogUtils.e(resData.getDetail());
					} else {
						/* 应收金额 */
						ysje = resData.getDouble("SumOfComsume");
						/* 订单金额 */
						jinEInLocal = getBillJinEInLocal();
						hideType = GlobalParams.getInstance(getContext()).getBooleanOrDefault(GlobalParams.ZiZhuDianCanLeiBieJieMianXianShiDaLeiKey, false);
						/* 通一下单 */
						bDianCaiTongYiXiaDan = getBooleanInMem(GlobalParams.DianCaiTongYiXiaDanKey, false);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// With DianCaiTongYiXiaDan the button shows the local sum; otherwise it shows the
				// server's SumOfComsume.
				if (bDianCaiTongYiXiaDan) {
					tvSum.setOnClickListener(null);
					tvSum.setText(NumberFormat.getCurrencyInstance().format(jinEInLocal));
				} else {
					tvSum.setOnClickListener(null);
					tvSum.setText(NumberFormat.getCurrencyInstance().format(ysje));
				}
				// The columns are made INVISIBLE rather than GONE, so they keep their space in the
				// layout.
				if (hideType) {
					superTypeView.setVisibility(View.INVISIBLE);
					typeView.setVisibility(View.INVISIBLE);
				} else {
					superTypeView.setVisibility(View.VISIBLE);
					typeView.setVisibility(View.VISIBLE);
				}
			}

		}.execute("");
	}

	public void setAllFood(Vector<SpringEx.CursorEx> allFood) {
		this.allFood = allFood;
	}

	public void setBillID(String billID) {
		this.billID = billID;
	}

	public void setCurDl(SpringEx.CursorEx curDl) {
		this.curDl = curDl;
	}

	/**
	 * Moves the pager to the page whose column 0 equals pageId, with a sound when it is not
	 * already current. The finally block refreshes the total on every exit, including when no page
	 * matches or an exception is logged.
	 */
	public void setCurPage(Integer pageId) {
		try {
			for (int i = 0; i < pages.size(); i++) {
				if (pages.get(i).getInt(0).intValue() == pageId.intValue()) {
					if (curPageIdx != i) {
						playMic(R.raw.fanye, "fanye.mp3");
						curPageIdx = i;
						viewForImage.setCurrentItem(curPageIdx);
					} else {
						reflashSum();
					}
					return;
				}
			}
		} catch (Exception e) {
			LogUtils.e(StackTraceToString.getExceptionTrace(e));
		} finally {
			reflashSum();
		}
	}

	public void setCurXl(SpringEx.CursorEx curXl) {
		this.curXl = curXl;
	}

	public void setInit(Boolean init) {
		this.init = init;
	}

	public void setPageType(String pageTypeAll) {
		this.pageTypeAll = pageTypeAll;
	}

	public void setSelfBillDlg(SelfBillDlg selfBillDlg) {
		this.selfBillDlg = selfBillDlg;
	}

	/**
	 * Selects a category and optionally a subcategory by PID, by clicking the matching buttons,
	 * with page sounds muted. The subcategory is searched only after its category was found,
	 * because the category click rebuilds actionTypes and xiaoLeiViews for that category.
	 */
	public void showTypeView(Integer daLeiPid, Integer xiaoLeiPid) {
		if (daLeiPid == null) {
			return;
		}
		boolean findDLeiPid = false;
		for (int i = 0; i < actionSuperTypes.size(); i++) {
			SuperType daLeiAck = actionSuperTypes.get(i);
			if (daLeiAck.superType.getInt(0).intValue() == daLeiPid.intValue()) {
				findDLeiPid = true;
				closePlayMic = true;
				daLeiViews.get(i).callOnClick();
				break;
			}
		}
		// The mute flag is cleared on every exit path, so later page turns play their sound again.
		if (!findDLeiPid || xiaoLeiPid == null) {
			closePlayMic = false;
			return;
		}
		for (int i = 0; i < actionTypes.size(); i++) {
			Type xiaoLeiAck = actionTypes.get(i);
			if (xiaoLeiAck.foodType.getInt(0).intValue() == xiaoLeiPid.intValue()) {
				xiaoLeiViews.get(i).callOnClick();
				break;
			}
		}
		closePlayMic = false;
	}

	/**
	 * Keeps the category panels and page counter in step with swipes and with setCurrentItem
	 * calls.
	 */
	private class OnPageChangeListenerEx implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int idx) {
			tvPageIdx.setText(String.format("%d/%d", idx + 1, pages.size()));
			curPageIdx = idx;
			Integer curXlPid = pageIdxToXlPid.get(curPageIdx);
			SpringEx.CursorEx curXl = pidToXl.get(curXlPid);
			// The panels are reselected from the page's subcategory and its parent category,
			// passing false so reflashSuperTypeView does not jump the pager back to that
			// subcategory's first page.
			if (getCurXl() == null || getCurXl().getInt(0) != curXl.getInt(0)) {
				Integer curDaluPid = curXl.getInt(2);
				SpringEx.CursorEx curDaLei = pidToDaLei.get(curDaluPid);
				setCurDl(curDaLei);
				reflashSuperTypeView(curXl, false);
			}
		}
	}

	/**
	 * viewpager适配器
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		/**
		 * Only detaches the view; the page stays in pageBuffer so it can be attached again without
		 * rebuilding.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			long s = System.currentTimeMillis();
			container.removeView((FoodPageBase) object);
			long e = System.currentTimeMillis();
			e -= s;
		}

		@Override
		public int getCount() {
			// Every page created in getFoodInPage receives at least one food, so this count
			// matches pages.size().
			return foodInPages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A cached page may still be attached to the container, so it is removed before being
			// added again; a view cannot be added while it already has a parent.
			FoodPageBase curPage = getPageFromBuffer(position);
			container.removeView(curPage);
			container.addView(curPage);
			return curPage;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key object, so identity is
			// enough.
			return arg0 == arg1;
		}
	}

	/**
	 * 小类监听器
	 */
	private class Type extends OnClickListenerEx {
		/**
		 * Subcategory row this button selects.
		 */
		SpringEx.CursorEx foodType;

		public Type(SpringEx.CursorEx foodType) {
			this.foodType = foodType;
		}

		/**
		 * Makes this subcategory current, redraws the column and moves the pager to its first
		 * page.
		 */
		@Override
		public void onClickEx(View v) {
			setCurXl(foodType);
			rebulidXiaoLeiPanel(true);
		}
	}

	/**
	 * 大类监听器
	 */
	private class SuperType extends OnClickListenerEx {
		/**
		 * Top-level category row this button selects.
		 */
		SpringEx.CursorEx superType;

		public SuperType(SpringEx.CursorEx superType) {
			this.superType = superType;
		}

		@Override
		public void onClickEx(View view) {
			// Passing null lets rebulidXiaoLeiPanel pick the first subcategory of the new
			// category, and true moves the pager to it.
			setCurDl(superType);
			reflashSuperTypeView(null, true);
		}
	}

	// 搜索
	private class Search extends OnClickListenerEx {
		/**
		 * Created on first use and shown again on later clicks.
		 */
		private FoodSeachDlg searchDlg;

		@Override
		public void onClickEx(View v) {
			if (searchDlg == null) {
				searchDlg = new FoodSeachDlg(getContext(), FoodDlg.this.getAllFood());
				searchDlg.setFoodDlg(FoodDlg.this);
			}
			searchDlg.show();
		}
	}

	// 完成
	protected class Done extends OnClickListenerEx {
		/**
		 * Closes this dialog, then asks the parent bill dialog to refresh.
		 */
		@Override
		public void onClickEx(View v) {

			dismiss();
			selfBillDlg.refalsh();
		}
	}

	/**
	 * Finds the current category's button by comparing its text, with line breaks removed, to
	 * curDl's name, then clicks the next button. It does nothing on the last button.
	 */
	private class SuperTypeDown extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			for (int i = 0; i < daLeiViews.size(); i++) {
				if (daLeiViews.get(i).getBtn().getText().toString().replace("\n", "").equals(curDl.getString(1))) {
					if (i != daLeiViews.size() - 1) {
						daLeiViews.get(i + 1).callOnClick();
					}
					break;
				}
			}
		}
	}

	/**
	 * Finds the current category's button the same way and clicks the previous one. It does
	 * nothing on the first button.
	 */
	private class SuperTypeUp extends OnClickListenerEx {
		@Override
		public void onClickEx(View v) {
			for (int i = 0; i < daLeiViews.size(); i++) {
				if (daLeiViews.get(i).getBtn().getText().toString().replace("\n", "").equals(curDl.getString(1))) {
					if (i != 0) {
						daLeiViews.get(i - 1).callOnClick();
					}
					break;
				}
			}
		}
	}

	// 下一页
	private class Down extends OnClickListenerEx {
		/**
		 * Moves one page forward, staying on the last page without a sound, then reselects the
		 * category panels from the new page's subcategory without moving the pager again.
		 */
		@Override
		public void onClickEx(View v) {
			Integer oldPageIdx = curPageIdx;
			curPageIdx++;
			// Example: with 5 pages on index 4, the index becomes 5, is reset to 4, and
			// setCurrentItem(4) leaves the pager where it is.
			if (curPageIdx >= pages.size()) {
				curPageIdx--;
			} else {
				playMic(R.raw.fanye, "fanye.mp3");
			}
			viewForImage.setCurrentItem(curPageIdx);
			Integer curXlPid = pageIdxToXlPid.get(curPageIdx);
			SpringEx.CursorEx curXl = pidToXl.get(curXlPid);
			if (getCurXl() == null || getCurXl().getInt(0) != curXl.getInt(0)) {
				Integer curDaluPid = curXl.getInt(2);
				SpringEx.CursorEx curDaLei = pidToDaLei.get(curDaluPid);
				setCurDl(curDaLei);
				reflashSuperTypeView(curXl, false);
			}
		}
	}

	// 上一页
	private class Up extends OnClickListenerEx {
		/**
		 * Moves one page back, staying on page 0 without a sound, then syncs the category panels
		 * the same way as Down.
		 */
		@Override
		public void onClickEx(View v) {
			Integer oldPageIdx = curPageIdx;
			curPageIdx--;
			if (curPageIdx < 0) {
				curPageIdx = 0;
			} else {
				playMic(R.raw.fanye, "fanye.mp3");
			}
			viewForImage.setCurrentItem(curPageIdx);
			Integer curXlPid = pageIdxToXlPid.get(curPageIdx);
			SpringEx.CursorEx curXl = pidToXl.get(curXlPid);
			if (getCurXl() == null || getCurXl().getInt(0) != curXl.getInt(0)) {
				Integer curDaluPid = curXl.getInt(2);
				SpringEx.CursorEx curDaLei = pidToDaLei.get(curDaluPid);
				setCurDl(curDaLei);
				reflashSuperTypeView(curXl, false);
			}
		}
	}

	/** 
	* ViewPager切换的速度管理者 
	*/
	public class ViewPagerScroller extends Scroller {
		/**
		 * Duration used for every scroll regardless of the requested one. The one-argument
		 * constructor, which initViewPagerScroll uses, sets it to 0.
		 */
		private int	mScrollDuration	= 2500;	// 滑动速度

		public ViewPagerScroller(Context context) {
			super(context);
			// A zero duration makes page changes jump straight to the target page.
			mScrollDuration = 0;
		}

		public ViewPagerScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		public ViewPagerScroller(Context context, Interpolator interpolator, boolean flywheel) {
			super(context, interpolator, flywheel);
		}

		/**
		 * Both overloads ignore the caller's duration and use mScrollDuration, so the pager's own
		 * animation times never apply.
		 */
		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, mScrollDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mScrollDuration);
		}
	}
}
