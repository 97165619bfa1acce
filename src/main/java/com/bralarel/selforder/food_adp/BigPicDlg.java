/*
 * Shows every visible dish as one full page in a swipeable pager, opened at the dish given by
 * setWlFoodPid. onStart takes the dish rows from the parent FoodDlg when one is set, or else
 * queries the database. It then finds the row of WlFoodPid and attaches the adapter on the UI
 * thread. Swiping records the selected dish's category pid in pagePid. dismiss then makes the
 * parent jump to that category, or just refresh its total when no swipe happened.
 */
package com.bralarel.selforder.food_adp;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.view.FoodDlg;

import java.util.List;
import java.util.Vector;

public class BigPicDlg extends DlgBase {

	// 用于切换各个图片的viewPager
	private ViewPager viewForImage;
	// 各页对应的菜品
	private List<CursorEx> foodInPages = new Vector<CursorEx>();
	// 跳转到的页面的pid
	private Integer pagePid = null;

    /**
     * The dish pid the pager opens at; it must be set before the dialog starts, because the
     * background scan unboxes it.
     */
    private Integer WlFoodPid ;

	// 父窗口
	private FoodDlg foodDlg;


	public BigPicDlg(Context context) {
		super(context);

        /**
         * 定制尺寸 宽变
         * */
        if(MemoryCache.getInstance()
                .getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)){
            //决定宽度
            width = 1000;
            //决定高度
            height = 648;
        }
	}

	@Override
	public View crtContentView() {
		viewForImage = new ViewPager(getContext());
		
		viewForImage.setPageMargin(30);

		viewForImage.setBackgroundResource(R.drawable.big_pic_dlg_bg);

        View result = viewForImage ;
        if(MemoryCache.getInstance()
                .getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)){
            LinearLayout foot = new LinearLayout(getContext()) ;
            foot.setPadding(10,8,20,10);
            foot.addView(viewForImage);

            //边框
            LinearLayout outter = new LinearLayout(getContext());
            // The border layout is added to the FrameLayout after the padded pager, so it is drawn
            // on top of it.
            outter.setBackgroundResource(R.drawable.mainframe_img_boder);

            FrameLayout fa = new FrameLayout(getContext());
            result = fa ;
            fa.addView(foot);
            fa.addView(outter);
        }

		return result;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		this.playMic(R.raw.food_sub, "food_sub.mp3");

		// 判断pagePid
		if (pagePid == null) {
			if (!(foodDlg instanceof FoodDlg)) {
				return;
			}

			// 刷新父窗口的合计
			foodDlg.reflashSum();
		} else {
			// 判断父窗口类型
			if (!(foodDlg instanceof FoodDlg)) {
				return;
			}

			// 跳转到页面pagePid
			foodDlg.setCurPage(pagePid);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		new AsyncTask<String, String, String>() {
            private Integer curIdx ;
			private List<CursorEx> foodInPagesTmp;

			private void getFoods() {
				try {
					// SQL语句
					String sql = "";
					// The row indexes read elsewhere are fixed by this column order: 9 is the
					// category pid and 12 the dish pid.
					sql += "SELECT cp.PID cpPid\n";// 0
					sql += "       ,cp.CaiPingID\n";
					sql += "       ,cp.CaiPingName\n";
					sql += "       ,cp.CaiPingName2\n";
					sql += "       ,cp.CaiPingName3\n";
					sql += "       ,cp.JiaGe\n";
					// The highest member price for the dish, or 0 when it has none.
					sql += "       ,IFNULL(t.jg,0) hyjg\n";
					sql += "       ,cp.MoRenDanWei\n";
					sql += "       ,cp.JianJie\n";
					sql += "       ,xl.PID pagePid\n";// 9
					sql += "       ,IFNULL(cp.CanModName,0) CanModName\n";// 10
					sql += "       ,IFNULL(cp.ShiJia,0) ShiJia\n";
					sql += "       ,cp.PID foodPid\n";// 12
					sql += "       ,IFNULL(cp.FuZhuID,'') FuZhuID\n";
					sql += "FROM CaiPing cp\n";
					sql += "INNER JOIN CaiPingXiaoLei xl ON xl.Pid = cp.XiaoLei\n";
					sql += "INNER JOIN CaiPingDaiLei dl ON dl.Pid = xl.DaiLei\n";
					sql += "LEFT JOIN (SELECT Cai\n";
					sql += "                  ,MAX(Price) jg\n";
					sql += "           FROM MN_CaiPinAndMember\n";
					sql += "           GROUP BY Cai) t ON t.Cai = cp.PID\n";
					// Hidden dishes and dishes hidden on the pad are left out; the ordering gives
					// the page order.
					sql += "WHERE IFNULL(cp.YinCan,0) = 0 AND IFNULL(cp.YinCanInPad,0) = 0\n";
					sql += "ORDER BY dl.ShowOrder DESC\n";
					sql += "          ,dl.CaiPingDaiLeiID ASC\n";
					sql += "          ,xl.ShowOrder DESC\n";
					sql += "          ,xl.CaiPingXiaoLeiID ASC\n";
					sql += "          ,cp.ShowOrder DESC\n";
					sql += "          ,cp.CaiPingID ASC\n";

					// 执行SQL语句
					foodInPagesTmp = executeSqlRetList(sql);
				} catch (Exception e) {
					LogUtils.e(StackTraceToString.getExceptionTrace(e));
					// On a failed query the pager gets an empty list and shows no pages.
					foodInPagesTmp = new Vector<CursorEx>();
				}
			}

			@Override
			protected String doInBackground(String... params) {
				// 获取食物
				if (foodDlg == null || !(foodDlg instanceof FoodDlg)) {
					getFoods();
				} else {
					foodInPagesTmp = ((FoodDlg) foodDlg).getAllFood();
				}

                // Keeps the first row whose dish pid matches; with no match, curIdx stays null.
                for(int idx = 0 ; idx < foodInPagesTmp.size() ; ++ idx){
                    if(foodInPagesTmp.get(idx).getInt(12).intValue() == WlFoodPid.intValue()){
                        curIdx = idx ;
                        break ;
                    }
                }

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// 赋值
				foodInPages = foodInPagesTmp;

				// 初始化并设置Adapter
				viewForImage.setAdapter(new ViewPagerAdapter());

				// 为当前的viewforImage设置下标改变监听器
				viewForImage
						.setOnPageChangeListener(new OnPageChangeListenerEx());

				// 定位到当前菜品所在页
                if(null != curIdx){
                    // Without a match, the pager stays on the first page.
                    viewForImage.setCurrentItem(curIdx);
                }
			}
		}.execute("");
	}

	public void setFoodDlg(FoodDlg foodDlg) {
		this.foodDlg = foodDlg;
	}

    public Integer getWlFoodPid(){
        return WlFoodPid ;
    }
    public void setWlFoodPid(Integer WlFoodPid){
        this.WlFoodPid = WlFoodPid ;
    }

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return foodInPages.size();
		}

		/**
		 * Each page receives a one-row list holding only the dish at that position.
		 */
		@Override
		public Object instantiateItem(ViewGroup containiner, int position) {
			// 要显示的视图
			View viewToShow;

			// 临时的菜品列表
			List<CursorEx> foodInPagesTmp = new Vector<CursorEx>();

			// 判断传过来的position
			if (position >= foodInPages.size()) {
				// A position past the list gets a blank view that is not added to the container.
				viewToShow = new LinearLayout(getContext());
			} else {
				foodInPagesTmp.add(foodInPages.get(position));
				// 根据foodsInfo撰写图片视图
				viewToShow = new Page_BigPic(getContext());
				((Page_BigPic) viewToShow).setFoodsInfo(foodInPagesTmp);
				((Page_BigPic) viewToShow).setExDlg(BigPicDlg.this);
				((Page_BigPic) viewToShow).setFoodDlg(foodDlg);
				((Page_BigPic) viewToShow).init();

				// 添加视图
				containiner.addView(viewToShow);
			}

			// 返回值
			return viewToShow;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			long beginTime = System.currentTimeMillis();

			// 将view移除
			container.removeView(((FoodPageBase) object));
			long endTime = System.currentTimeMillis();

			long duration = endTime - beginTime;
		}
	}

	private class OnPageChangeListenerEx implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// 直接取出当前页的
			CursorEx foodInPage = foodInPages.get(position);

			// 取出该菜品对应的pagePid
			pagePid = foodInPage.getInt(9);

			playMic(R.raw.fanye, "fanye.mp3");
		}
	}
}
