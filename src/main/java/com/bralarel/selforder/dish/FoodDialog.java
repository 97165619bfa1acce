/*
 * Pages through dish detail panels in a ViewPager. Each start runs a FoodLoadTask, which fills
 * foods, attaches the adapter and page listener, and jumps to selectedFoodId when it is found.
 * Page changes record currentFoodId, which dismiss hands back to the FoodMenuView listener. When
 * the BoZiDingZhiKey flag is set, the dialog is sized 1000 by 648 and the pager is framed by a
 * border overlay.
 */
package com.bralarel.selforder.dish;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.selforder.R;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.bill2.FoodMenuView;

import java.util.List;
import java.util.Vector;

public final class FoodDialog extends BaseDialog {
	
	/**
	 * Rows shown one per page. The load task replaces the whole list, and the adapter and page
	 * listener read from it.
	 */
	List foods = new Vector();
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so reopening the dialog reloads the rows.
		new FoodLoadTask(this).execute("");
	}

	FoodMenuView listener;
	
	public FoodDialog(Context context) {
		super(context);
		if(MemoryCache.getInstance().getBooleanOrDefault(
				GlobalParams.BoZiDingZhiKey, false)){
			this.width = 1000;
			this.height = 648;
		}
	}



	Integer currentFoodId = null;
	ViewPager pager;
	
	@Override
	public View createContentView() {
		pager = new ViewPager(getContext());
		pager.setPageMargin(30);
		pager.setBackgroundResource(R.drawable.big_pic_dlg_bg);
		// pager must exist before the load task's onPostExecute, which sets its adapter.
		View v = pager;
		if(MemoryCache.getInstance().getBooleanOrDefault(
				GlobalParams.BoZiDingZhiKey, false)){
			LinearLayout ll = new LinearLayout(getContext());
			ll.setPadding(10, 8, 20, 10);
			ll.addView(pager);
			LinearLayout ll2 = new LinearLayout(getContext());
			ll2.setBackgroundResource(R.drawable.mainframe_img_boder);
			FrameLayout fl = new FrameLayout(getContext());
			fl.addView(ll);
			// Added after the padded pager, so the border is drawn on top of it.
			fl.addView(ll2);
			v = fl;
		}
		return v;
	}
	@Override
	public final void dismiss() {
		super.dismiss();
		this.storeValue(R.raw.food_sub, "food_sub.mp3");
		// currentFoodId is set by the page change listener. Without it the menu just refreshes;
		// otherwise it jumps to the last viewed dish.
		if(this.currentFoodId == null){
			if (this.listener instanceof FoodMenuView) {
				((FoodMenuView)listener).refresh();
			} 			
		}else{
			
			if (this.listener instanceof FoodMenuView) {
				((FoodMenuView)listener).selectPage(currentFoodId);
			} 			
		}
	}

	public final void setListener(FoodMenuView listener) {
		this.listener = listener;
	}

	Integer selectedFoodId;
	public final void setSelectedFoodId(Integer selectedFoodId) {
		this.selectedFoodId = selectedFoodId;
	}

}
