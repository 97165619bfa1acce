/*
 * Shows a paged dish menu dialog: a ViewPager of dish pages built from menuItems and groupMap, a
 * category bar (catBar) and a child-item bar (childBar) built from categories and itemMap, and a
 * top row with search, paging buttons and an order button showing the bill total. A category tab
 * click sets activeCategory and runs GJFLHuaLiang, which marks the selected tab and calls
 * refreshSubItems to rebuild the child bar and, when asked, move the pager to the page that
 * childPageLookup maps the active item to. Nearly every click ends in refresh(), which starts a
 * BillTotalTask to update the total and bar visibility. Pages are built lazily by getDetailView
 * and kept in a small cache guarded by pageCacheMutex.
 */
package com.bralarel.selforder.bill2;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.activity.OrderBillDialog;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.dish.CategoryTabView;
import com.bralarel.selforder.dish.CategoryTextView;
import com.bralarel.selforder.dish.DishDetailPanel;
import com.bralarel.selforder.dish.DishGridView;
import com.bralarel.selforder.dish.FoodList;
import com.bralarel.selforder.dish.FoodSearchPage;
import com.bralarel.selforder.dish.ThreeColumnDishView;
import com.bralarel.selforder.theme.UiScale;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FoodMenuView extends BaseDialog {

    /**
     * Handed to FoodSearchPage when the search button is pressed.
     */
    Vector pendingItems;
    Map menuMap;
    /**
     * One record per pager page: column 0 is the page id and column 3 the template name that picks
     * the page class.
     */
    Vector menuItems;
    Map itemMap;
    Map itemLookup;
    /**
     * Lists of foods keyed by page id; each page gets its list when it is first built.
     */
    Map groupMap;
    Map categoryLookup;
    /**
     * Maps a child item id to a pager position, used by refreshSubItems to jump to that item's
     * page.
     */
    Map childPageLookup;
    Map foodLookup;
    /**
     * Index-aligned with categoryViews and categoryClickListeners, since refreshItems fills all
     * three in the same loop.
     */
    List categories;
    TextView pageLabel;
    LinearLayout catBar;
    CursorEx activeCategory;
    LinearLayout childBar;
    CursorEx activeItem;
    ViewPager mainPager;
    private TextView titleLabel;
    ImageButtonEx orderButton;
    String orderId;
    String extraId;
    OrderBillDialog mainActivity;
    /**
     * Set only while selectItemAndSubItem simulates clicks; while true the page-flip sound is not
     * played.
     */
    private boolean webFoodDialog = false;
    List categoryViews = new Vector();
    private List categoryClickListeners = new Vector();
    private List childViews = new Vector();
    private List childClickListeners = new Vector();
    /**
     * Kept in step with the pager by PageChangeListener, so programmatic moves and swipes both
     * update it.
     */
    Integer activePageIndex = 0;
    /**
     * Position to page map; pageCacheKeys records positions in insertion order for eviction. Both
     * are changed only under pageCacheMutex.
     */
    private Map pageCache = new LinkedHashMap();
    private List pageCacheKeys = new Vector();
    private Object pageCacheMutex = new Object();
    /**
     * Decides in onStart whether to reuse the current selection or start MenuDataLoader.
     */
    Boolean initialized = false;
    /** True while MenuDataLoader runs; a category picked meanwhile waits in pendingPick for it. */
    boolean loading = false;
    /**
     * Holds {categoryId, itemId} from a selectItemAndSubItem call made while loading is true.
     */
    Integer[] pendingPick;

    public FoodMenuView(Context context) {
        super(context);
    }

    public final void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public final void setExtraId(String extraId) {
        this.extraId = extraId;
    }

    public final void setMainActivity(OrderBillDialog mainActivity) {
        this.mainActivity = mainActivity;
    }

    public final void setInitialized(Boolean initialized) {
        this.initialized = initialized;
    }

    public final OrderBillDialog getMainActivity() {
        return mainActivity;
    }

    public final void setActiveCategory(CursorEx activeCategory) {
        this.activeCategory = activeCategory;
    }

    public final void setActiveItem(CursorEx activeItem) {
        this.activeItem = activeItem;
    }

    public final CursorEx getActiveItem() {
        return activeItem;
    }

    public final Vector getPendingItems() {
        return pendingItems;
    }

    /**
     * Clears the page cache before installing a new adapter; otherwise the adapter's
     * instantiateItem would get old pages back from getDetailView. It also empties both
     * image-loader caches, returns to page 0 and sets the label, for example "1/12" for twelve
     * pages.
     */
    public final void resetPager() {
        synchronized (this.pageCacheMutex) {
            this.pageCacheKeys.clear();
            this.pageCache.clear();
        }

        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        this.mainPager.setPageMargin(30);
        this.mainPager.setAdapter(new MenuPagerAdapter());
        this.mainPager.setOnPageChangeListener(new PageChangeListener());
        this.activePageIndex = Integer.valueOf(0);
        this.pageLabel.setText(String.format("%d/%d", new Object[]{Integer.valueOf(this.activePageIndex.intValue() + 1), Integer.valueOf(this.menuItems.size())}));
        this.mainPager.setCurrentItem(this.activePageIndex.intValue());
    }

    /**
     * Returns the page for a pager position. On a miss it builds a view chosen by the template in
     * column 3 of the menu record; on a hit it reloads every dish quantity so a cached page shows
     * current subtotals.
     */
    FoodList getDetailView(int position) {
        synchronized(this.pageCacheMutex) {
            FoodList page = (FoodList)this.pageCache.get(Integer.valueOf(position));
            if(page == null) {
                CursorEx pageRecord = (CursorEx)this.menuItems.get(position);
                Integer pageId = pageRecord.getInt(0);
                String template = pageRecord.getString(3);
                Context context = this.getContext();
                byte templateType;
                // Template names map to 1 to 3; any other name maps to 4.
                if("LGHT".equals(template)) {
                    templateType = 1;
                } else if("SBLB".equals(template)) {
                    templateType = 2;
                } else if("BIG_PIC".equals(template)) {
                    templateType = 3;
                } else {
                    templateType = 4;
                }

                switch(templateType) {
                    case 1:
                        page = new ThreeColumnDishView(context);
                        break;
                    case 2:
                        page = new DishGridView(context);
                        break;
                    case 3:
                        page = new DishDetailPanel(context);
                        break;
                    case 4:
                        // Unknown templates leave the page null.
                        break;
                }

                // The page's foods come from groupMap under the page id in column 0, not under the
                // position.
                page.setFoods((List)this.groupMap.get(pageId));
                page.setDialog(this);
                page.populateItems();
                this.pageCache.put(Integer.valueOf(position), page);
                this.pageCacheKeys.add(Integer.valueOf(position));
            } else {
                // Builds a map from XiaFeiCaiPingID (as text) to DianCaiShuLiang over every row of
                // the table, then hands it to the cached page.
                HashMap quantities = new HashMap();
                String prefix = "";
                String selectPart = prefix + "SELECT XiaFeiCaiPingID\n";
                String columnsPart = selectPart + "       ,DianCaiShuLiang\n";
                String sql = columnsPart + "FROM XiaoFeiCaiPing\n";
                Iterator rows = this.db.executeSqlRetList(sql).iterator();

                while(rows.hasNext()) {
                    CursorEx row = (CursorEx)rows.next();
                    quantities.put(row.getString(0), row.getBigDecimal(1));
                }
                page.updateSubtotals(quantities);
            }

            // Once ten pages are cached, evict the oldest one other than the requested page.
            if(this.pageCache.size() >= 10) {
                // pageCacheKeys is not reordered on a hit, so eviction is by insertion order.
                // Example: with positions 0 to 9 cached and position 0 requested, i=0 is skipped
                // because it matches and position 1 is removed.
                for(int i = 0; i < this.pageCacheKeys.size(); ++i) {
                    int cachedPosition = ((Integer)this.pageCacheKeys.get(i)).intValue();
                    if(position != cachedPosition) {
                        this.pageCache.remove(Integer.valueOf(cachedPosition));
                        this.pageCacheKeys.remove(i);
                        break;
                    }
                }
            }

            return page;
        }
    }

    /**
     * Marks as selected the tab whose category id equals activeCategory's, and puts that
     * category's name in titleLabel. It then sets activeItem to the given item, which may be null,
     * and rebuilds the child bar through refreshSubItems.
     */
    void GJFLHuaLiang(CursorEx item, Boolean movePage) {
        for(int i = 0; i < this.categoryViews.size(); ++i) {
            CursorEx category = (CursorEx)this.categories.get(i);
            // With no active category, the first category becomes active on the first pass of the
            // loop.
            if(this.activeCategory == null) {
                this.activeCategory = category;
            }

            CategoryTabView tab = (CategoryTabView)this.categoryViews.get(i);
            if(this.activeCategory.getInt(0).intValue() == category.getInt(0).intValue()) {
                this.titleLabel.setText(category.getString(1));
                tab.setSelectedState(Boolean.valueOf(true));
            } else {
                tab.setSelectedState(Boolean.valueOf(false));
            }
        }
        activeItem = item;

        this.refreshSubItems(movePage);
    }

    @Override
    public View createContentView() {
        // The vertical pass places the title row, then the pager. createTopBar and createPager
        // run first and assign titleLabel, pageLabel, orderButton and mainPager. createItemBar and
        // createCategoryBar assign childBar and catBar.
        AbsoluteLayoutEx container = new AbsoluteLayoutEx();

        container.setOrientation(1);
        container.addGlue(35);
        container.add(this.createTopBar(), 95);
        container.addGlue(110);
        container.add(this.createPager(), 780);
        container.addGlue(800);
        LinearLayout mainLayout = new LinearLayout(this.getContext());
        container.doLayout(mainLayout);

        // Both bars are built in either branch below, so childBar and catBar are assigned even
        // when the layout does not show them.
        View topView = this.createItemBar();
        View cateView = this.createCategoryBar();
        LinearLayout bgLayout = new LinearLayout(this.getContext());

        container.setOrientation(0);
        GlobalParams gp = GlobalParams.getInstance(this.getContext());
        Boolean customInXT = gp.getBooleanOrDefault(GlobalParams.ZiZhuDianCanXuanJinLeiBieKey, Boolean.valueOf(false));

        // When the setting is on, only the main layout is placed, and the item and category bars
        // are left out.
        if(customInXT) {
            bgLayout.setBackgroundResource(R.drawable.food_view_no_type_bg);

            container.addGlue(10);
            container.add(mainLayout, 1110);
            container.addGlue(1120);
        } else {
            bgLayout.setBackgroundResource(R.drawable.food_view_bg);

            container.addGlue(10);
            container.add(mainLayout, 1110);
            container.addGlue(1140);
            container.add(topView, 1180);
            container.addGlue(1190);
            container.add(cateView, 1270);
            container.addGlue(1280);
        }
        container.doLayout(bgLayout);

        return bgLayout;
    }

    /**
     * Silences sound calls routed through this dialog while webFoodDialog is set; refreshSubItems
     * and selectPage call super.storeValue directly and test the flag themselves.
     */
    @Override
    public final void storeValue(int p1, String p2) {
        if (!webFoodDialog) super.storeValue(p1, p2);
    }

    /**
     * Builds the top row and assigns titleLabel, pageLabel and orderButton. orderButton gets no
     * text or listener here; its text is set by BillTotalTask.
     */
    protected final View createTopBar() {
        titleLabel = new TextViewEx(getContext());
        SpringEx.setAttr(titleLabel, UiScale.uiSize1, Color.BLACK, Gravity.CENTER);
        titleLabel.getPaint().setFakeBoldText(true);

        ImageButtonEx btnDone = new ImageButtonEx(getContext(), R.drawable.food_view_done_up, R.drawable.food_view_done_down);
        // The labelled button closes the dialog rather than opening anything.
        btnDone.setOnClickListener(new DismissClickListener());
        btnDone.setTextSize(UiScale.uiSize4);
        btnDone.setText("购物车");
        btnDone.setTextColor(Color.WHITE);

        ImageButtonEx btnSearch = new ImageButtonEx(getContext(), R.drawable.food_view_search_up, R.drawable.food_view_search_down);
        btnSearch.setOnClickListener(new ShowDialogClickListener());

        orderButton = new ImageButtonEx(getContext(), R.drawable.food_view_to_bill_up, R.drawable.food_view_to_bil_down);
        orderButton.setTextSize(UiScale.uiSize4);
        orderButton.setTextColor(Color.WHITE);

        pageLabel = new TextViewEx(getContext());
        this.applyDefaultTextStyle(pageLabel);

        ImageButtonEx btnPrevPage = new ImageButtonEx(getContext(), R.drawable.zuofa_sel_up, R.drawable.zuofa_sel_down);
        btnPrevPage.setOnClickListener(new PrevPageClickListener());
        btnPrevPage.setTextSize(UiScale.uiSize4);
        btnPrevPage.setText("上页");
        btnPrevPage.setTextColor(Color.BLACK);

        ImageButtonEx btnNextPage = new ImageButtonEx(getContext(), R.drawable.zuofa_sel_up, R.drawable.zuofa_sel_down);
        btnNextPage.setOnClickListener(new NextPageClickListener());
        btnNextPage.setTextSize(UiScale.uiSize4);
        btnNextPage.setText("下页");
        btnNextPage.setTextColor(Color.BLACK);

        AbsoluteLayoutEx row = new AbsoluteLayoutEx();
        row.setOrientation(0);
        row.addGlue(10);
        row.add(btnDone, 180);
        row.addGlue(200);
        row.add(btnSearch, 270);
        row.addGlue(280);
        row.add(btnPrevPage, 410);
        row.addGlue(460);
        row.add(titleLabel, 710);
        row.addGlue(720);
        row.add(pageLabel, 795);
        row.addGlue(800);
        row.add(btnNextPage, 930);
        row.addGlue(940);
        row.add(orderButton, 1110);
        LinearLayout wrapper = new LinearLayout(getContext());
        row.doLayout(wrapper);

        return wrapper;
    }

    /**
     * Assigns catBar. When the DianCaiTongYiXiaDan cache flag is on, catBar is returned bare,
     * without the prev and next arrows.
     */
    protected final View createCategoryBar() {
        CategoryTabView prevCat = new CategoryTabView(getContext(), "", null, 0);
        prevCat.getLabel().setBackgroundResource(R.drawable.up);
        prevCat.setOnClickListener(new PrevItemClickListener());

        CategoryTabView nextCat = new CategoryTabView(getContext(), "", null, 0);
        nextCat.getLabel().setBackgroundResource(R.drawable.down);
        nextCat.setOnClickListener(new NextItemClickListener());

        catBar = new LinearLayout(getContext());
        MemoryCache cache = MemoryCache.getInstance();
        Boolean orderMode = cache.getBooleanOrDefault("DianCaiTongYiXiaDan", Boolean.valueOf(false));

        if(orderMode) {
            return catBar;
        } else {
            AbsoluteLayoutEx row = new AbsoluteLayoutEx();
            row.setOrientation(1);
            row.addGlue(42);
            row.add(prevCat, 110);
            row.add(catBar, 1190);
            row.add(nextCat, 1258);
            row.addGlue(1280);

            LinearLayout wrapper = new LinearLayout(getContext());
            row.doLayout(wrapper);

            return wrapper;
        }
    }

    /**
     * mainActivity is marked not ready while this dialog is showing, and onStop marks it ready
     * again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mainActivity.setReady(Boolean.valueOf(false));

        // When already initialized, it re-highlights the stored category and item and moves the
        // pager to the item's page. Otherwise MenuDataLoader is started. refresh runs in both
        // cases.
        if(this.initialized.booleanValue()) {
            this.GJFLHuaLiang(this.activeItem, Boolean.valueOf(true));
        } else {
            (new MenuDataLoader(this)).execute(new String[]{""});
        }

        this.refresh();
    }

    /**
     * Assigns childBar; with the BoZiDingZhiKey flag on, the bar starts further up and ends
     * earlier.
     */
    protected final View createItemBar() {
        this.childBar = new LinearLayout(this.getContext());
        AbsoluteLayoutEx row = new AbsoluteLayoutEx();
        row.setOrientation(1);
        MemoryCache cache = MemoryCache.getInstance();
        Boolean wideBar = cache.getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, Boolean.valueOf(false));
        if(wideBar.booleanValue()) {
            row.addGlue(10);
            row.add(this.childBar, 1190);
            row.addGlue(1200);
        } else {
            row.addGlue(110);
            row.add(this.childBar, 1190);
            row.addGlue(1280);
        }
        LinearLayout wrapper = new LinearLayout(this.getContext());
        row.doLayout(wrapper);
        return wrapper;
    }

    /**
     * Only onPageSelected acts: it updates activePageIndex and the "n/total" label.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            activePageIndex = Integer.valueOf(position);
            // The label is one-based; position 2 of 10 shows "3/10".
            pageLabel.setText(String.format("%d/%d", new Object[]{Integer.valueOf(activePageIndex.intValue() + 1), Integer.valueOf(menuItems.size())}));
        }
    }

    protected final View createPager() {
        mainPager = new ViewPager(getContext());

        // Swap in a scroller with a fixed duration for page flips.
        try {
            // Uses reflection on the pager's private scroller field. If this fails, the exception
            // is ignored and the pager keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            PageScroller scroller = new PageScroller(mainPager.getContext());
            field.set(mainPager, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException ignored) {
        }

        return mainPager;
    }

    /**
     * Rebuilds the category tabs from categories into catBar, then re-applies the selection. In
     * DianCaiTongYiXiaDan mode the grid is 1 by 5 and horizontal, otherwise 5 by 1 and vertical.
     */
    public final void refreshItems(CursorEx item, Boolean movePage) {
        MemoryCache cache = MemoryCache.getInstance();
        Boolean unifiedOrder = cache.getBooleanOrDefault("DianCaiTongYiXiaDan", Boolean.valueOf(false));

        GridLayoutScroll grid = new GridLayoutScroll(5, 1);
        grid.setOrientation(1);

        if(unifiedOrder.booleanValue()) {
            grid = new GridLayoutScroll(1, 5);
            grid.setOrientation(0);
        }

        // Both lists are rebuilt here, and GJFLHuaLiang indexes them in parallel with categories,
        // so they must be refilled before the call at the end.
        this.categoryViews.clear();
        this.categoryClickListeners.clear();

        for(int i = 0; i < this.categories.size(); ++i) {
            CursorEx category = (CursorEx)this.categories.get(i);
            String name = category.getString(1);

            // The last argument cycles 1 to 5 with the tab index.
            CategoryTabView tab = new CategoryTabView(this.getContext(), name, category.getInt(0), i % 5 + 1);
            ItemActionClickListener listener = new ItemActionClickListener(category);
            this.categoryClickListeners.add(listener);
            tab.setOnClickListener(listener);
            // Longer names get a wider cell: 1 + (length - 4) / 4.0, so 8 characters give 2.0 and
            // 5 give 1.25. In unified mode every tab gets the default size.
            if(name.length() >= 4 && !unifiedOrder.booleanValue()) {
                grid.add(tab, Double.valueOf(1.0 + (name.length() - 4) / 4.0));
            } else {
                grid.add((View)tab);
            }

            this.categoryViews.add(tab);
        }

        grid.doLayout(this.catBar);

        this.GJFLHuaLiang(item, movePage);
    }

    /**
     * Returns with an empty child bar when there is no active category or it has no children in
     * itemMap.
     */
    public final void refreshSubItems(Boolean movePage) {
        this.childBar.removeAllViews();
        if (this.activeCategory == null) return;
        List children = (List)this.itemMap.get(this.activeCategory.getInt(0));
        if (children == null) return;
        this.childViews.clear();
        this.childClickListeners.clear();
        Boolean unifiedOrder = MemoryCache.getInstance().getBooleanOrDefault("DianCaiTongYiXiaDan", Boolean.valueOf(false));
        GridLayoutScroll grid = new GridLayoutScroll(5, 1);
        grid.setOrientation(1);
        // The BoZiDingZhiKey flag takes precedence: a 15 by 1 vertical grid, even in unified mode.
        if (MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, Boolean.valueOf(false))) {
            grid = new GridLayoutScroll(15, 1);
            grid.setOrientation(1);
        } else if (unifiedOrder) {
            grid = new GridLayoutScroll(1, 5);
            grid.setOrientation(0);
        }

        for (int i = 0; i < children.size(); i++) {
            CursorEx child = (CursorEx) children.get(i);
            // A null activeItem, as passed after a category click, becomes the category's first
            // child.
            if (this.activeItem == null) {
                this.activeItem = child;
            }

            String name = child.getString(1);
            CategoryTextView childView = new CategoryTextView(getContext(), child.getString(1), child.getInt(0));
            SelectItemClickListener listener = new SelectItemClickListener(child);
            this.childClickListeners.add(listener);
            childView.setOnClickListener(listener);
            this.childViews.add(childView);
            if (name.length() >= 4 && !unifiedOrder) {
                grid.add(childView, Double.valueOf(1.0 + (name.length() - 4) / 4.0));
            } else {
                grid.add(childView);
            }

            // Selection is matched by id in column 0, not by object identity.
            if (this.activeItem.getInt(0).intValue() == child.getInt(0).intValue()) {
                childView.setSelectedState(true);
            } else {
                childView.setSelectedState(false);
            }
        }

        grid.doLayout(this.childBar);
        // The target page comes from childPageLookup, keyed by the active item's id. If the pager
        // is already on that page, only refresh() runs.
        if (movePage && this.activeItem != null) {
            Integer targetPage = (Integer)this.childPageLookup.get(this.activeItem.getInt(0));
            if (targetPage != null) {
                if (this.activePageIndex.intValue() != targetPage.intValue()) {
                    this.activePageIndex = targetPage;
                    if (!this.webFoodDialog) {
                        // The flip sound plays only for user-driven selection, not while
                        // selectItemAndSubItem simulates clicks.
                        super.storeValue(R.raw.fanye, "fanye.mp3");
                    }
                    this.mainPager.setCurrentItem(this.activePageIndex.intValue());
                } else {
                    this.refresh();
                }
            }
        }
    }

    private class NextPageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Does nothing on the last page, but refresh() still runs.
            if(activePageIndex.intValue() < menuItems.size() - 1) {
                mainPager.setCurrentItem(activePageIndex.intValue() + 1, true);
            }

            refresh();
        }
    }

    private class PrevPageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // On page 0 nothing moves, but refresh() still runs.
            if(activePageIndex.intValue() > 0) {
                mainPager.setCurrentItem(activePageIndex.intValue() - 1, true);
            }

            FoodMenuView.this.refresh();
        }
    }

    /**
     * Each call starts a new BillTotalTask, because an AsyncTask instance can be executed only
     * once.
     */
    public void refresh() {
        (new BillTotalTask(this)).execute(new String[]{""});
    }

    /**
     * Selects a category and optionally one of its items by id, by simulating clicks on the
     * matching views. While loading, the pair is kept in pendingPick instead. A null categoryId
     * does nothing.
     */
    public final void selectItemAndSubItem(Integer categoryId, Integer itemId) {
        if (this.loading) {
            this.pendingPick = new Integer[] {categoryId, itemId};
            return;
        }
        if(categoryId != null) {
            int i = 0;

            boolean found;
            while(true) {
                if(i < this.categoryClickListeners.size()) {
                    if(((ItemActionClickListener)this.categoryClickListeners.get(i)).item.getInt(0).intValue() != categoryId.intValue()) {
                        ++i;
                        continue;
                    }

                    // The flag is set before the click so the category's page move plays no sound.
                    this.webFoodDialog = true;
                    ((CategoryTabView)this.categoryViews.get(i)).callOnClick();
                    found = true;
                    break;
                }

                found = false;
                break;
            }

            if(found) {
                // This search must come after the category click, because that click rebuilds
                // childClickListeners and childViews for the new category. If the category is not
                // found, the item is not searched.
                if(itemId != null) {
                    for(int j = 0; j < this.childClickListeners.size(); ++j) {
                        if(((SelectItemClickListener)this.childClickListeners.get(j)).item.getInt(0).intValue() == itemId.intValue()) {
                            ((CategoryTextView)this.childViews.get(j)).callOnClick();
                            break;
                        }
                    }
                }
            }
            // The flag is cleared whether or not a match was found.
            this.webFoodDialog = false;
        }
    }

    private class NextItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // indexOf compares with activeCategory, which is set from the category list's own
            // records, so the index points at the current tab. The last category does nothing.
            int index = categories.indexOf(activeCategory);
            if(index >= 0 && index < categoryViews.size() - 1) {
                ((CategoryTabView)categoryViews.get(index + 1)).callOnClick();
            }

            refresh();
        }
    }

    /**
     * pageId is matched against column 0 of each menu item. With no match, the page stays as it
     * is. Exceptions are reported and swallowed, and refresh() always runs.
     */
    public final void selectPage(Integer pageId) {
        try {
            for(int i = 0; i < this.menuItems.size(); ++i) {
                if(((CursorEx)this.menuItems.get(i)).getInt(0).intValue() == pageId.intValue()) {
                    // Choosing the page already shown only refreshes the total.
                    if(this.activePageIndex.intValue() != i) {
                        if(!this.webFoodDialog) {
                            super.storeValue(R.raw.fanye, "fanye.mp3");
                        }

                        this.activePageIndex = Integer.valueOf(i);
                        this.mainPager.setCurrentItem(this.activePageIndex.intValue());
                    } else {
                        this.refresh();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.e(StackTraceToString.getExceptionTrace(e));
        } finally {
            this.refresh();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Lets the owning activity know this dialog is no longer in front.
        mainActivity.setReady(Boolean.valueOf(true));
    }

    private class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            FoodMenuView.this.dismiss();
        }
    }

    private class ShowDialogClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Opens the search page with the pending items and this dialog.
            FoodSearchPage searchDialog = new FoodSearchPage(getContext(), getPendingItems());
            searchDialog.setDialog(FoodMenuView.this);
            searchDialog.show();
        }
    }

    private class PageScroller extends Scroller {
        PageScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignores the requested duration, so every scroll, including page flips, takes 600 ms.
            super.startScroll(startX, startY, dx, dy, 600);
        }
    }

    private class SelectItemClickListener implements View.OnClickListener {
        final CursorEx item;

        public SelectItemClickListener(CursorEx item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // Changes only the item; the category and its tabs stay as they are.
            activeItem = this.item;
            refreshSubItems(Boolean.valueOf(true));
            refresh();
        }
    }

    private class ItemActionClickListener implements View.OnClickListener {
        final CursorEx item;

        public ItemActionClickListener(CursorEx item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // Passes a null item so that refreshSubItems selects the category's first child and
            // moves to its page.
            activeCategory = this.item;
            GJFLHuaLiang(null, Boolean.valueOf(true));
            refresh();
        }
    }

    private class PrevItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The first category does nothing.
            int index = categories.indexOf(activeCategory);
            if(index > 0 && index <= categoryViews.size()) {
                ((CategoryTabView)categoryViews.get(index - 1)).callOnClick();
            }

            refresh();
        }
    }

    /**
     * Page count follows menuItems, and pages come from getDetailView. A page removed by
     * destroyItem stays in pageCache until evicted, and it is refreshed when shown again.
     */
    private class MenuPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view, so identity is the match.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            FoodList page = getDetailView(position);
            ((ViewPager)container).addView(page);
            return page;
        }
    }
}
