/*
 * Abstract page that builds one FoodAdp for each of the first getFoodNum() foods and lets a
 * subclass lay out their views. setFoodsInfo, setFoodDlg and setExDlg must run before init,
 * because init creates the adapters from foodsInfo and hands them the dialogs. init then reads
 * every ordered quantity with one query and fills each adapter with it, and reflash updates all of
 * them from a new map.
 */
package com.bralarel.selforder.food_adp;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.spring.SpringEx;
import com.bralarel.selforder.dlg.DlgBase;
import com.bralarel.selforder.view.FoodDlg;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class FoodPageBase extends LinearLayout {

	protected Vector<SpringEx.CursorEx> foodInPages;
	protected List<FoodAdp> foodAdps ;
	protected int lightYellow = Color.rgb(139, 129, 76);
	
	private FoodDlg foodDlg;
	private DlgBase exDlg;
	/** 所有食物信息*/
	protected List<SpringEx.CursorEx> foodsInfo;

	/**
	 * Page area bounds in pixels, used by subclasses to lay out the foods.
	 */
	protected int startX = 25;
	protected int startY = 150;
	protected int endX = 690;
	protected int endY = 1220;
	protected SpringEx spring ;
	
	public FoodPageBase(Context context) {
		super(context);
		
		this.foodAdps = new Vector<FoodAdp>();
		this.spring = SpringEx.getInstance(getContext());
	}
	
	private void crtFoodAdps () {
		// A page never holds more foods than it can show; for example, a 6-slot page given 4 foods
		// creates 4 adapters.
		int maxNum = Math.min(getFoodNum(), foodsInfo.size());
		SpringEx.CursorEx food;
		FoodAdp foodAdp;
		for (int i=0; i<maxNum; i++) {
			food = foodsInfo.get(i);
			foodAdp = new FoodAdp(getContext(), food);
			foodAdp.setFoodDlg(foodDlg);
			foodAdp.setExDlg(exDlg);
			foodAdp.setFoodPage(this);
			foodAdps.add(foodAdp);
		}
	}

	public DlgBase getExDlg() {
		return exDlg;
	}

	public FoodDlg getFoodDlg() {
		return foodDlg;
	}
	
	//每页需要显示的菜品数量
	public abstract Integer getFoodNum ();
	
	public void init () {
		this.crtFoodAdps();
		// Layout runs before each adapter's init, because FoodAdp.init fills only views its
		// getters have already created.
		layoutFoodAdps();
		
		// Ordered quantities for all foods are read with one query and shared by every adapter, so
		// there is no query per food.
		Map <String, BigDecimal> tmp = new HashMap<String, BigDecimal>();
		String sql = "";
		sql += "SELECT XiaFeiCaiPingID\n";
		sql += "       ,DianCaiShuLiang\n";
		sql += "FROM XiaoFeiCaiPing\n";
		List <SpringEx.CursorEx> re = spring.executeSqlRetList(sql);
		for (SpringEx.CursorEx tmpRow : re) {
			tmp.put(tmpRow.getString(0), tmpRow.getBigDecimal(1));
		}
		
		for (int i=0; i<foodAdps.size(); i++) {
			FoodAdp tFa = foodAdps.get(i);
			tFa.init();
			tFa.reflash(tmp);
		}
	}
	
	//布局菜
	protected abstract void layoutFoodAdps ();
	
	public void reflash (Map<String, BigDecimal> paraMap) {
		for (int i=0; i<foodAdps.size(); i++) {
			foodAdps.get(i).reflash(paraMap);
		}
	}
	
	public void setAttr (
			TextView tv, float textSize, int color, int gravity) {
		spring.setAttr(tv, textSize, color, gravity);
	}

	public void setExDlg(DlgBase exDlg) {
		this.exDlg = exDlg;
	}

	public void setFoodDlg(FoodDlg foodDlg) {
		this.foodDlg = foodDlg;
	}

	public void setFoodsInfo(List<SpringEx.CursorEx> foodsInfo) {
		this.foodsInfo = foodsInfo == null ? new Vector<SpringEx.CursorEx>() : foodsInfo;
	}
	
	@Override
	public void setOnTouchListener (View.OnTouchListener ontl) {
		super.setOnTouchListener(ontl);
		for (int i=0; i<foodAdps.size(); i++) {
			FoodAdp tFoodAdp;
			tFoodAdp = foodAdps.get(i);
			// Each adapter is initialised again before the listener is attached.
			tFoodAdp.init();
			tFoodAdp.setOnTouchListener(ontl);
		}
	}
	

}
