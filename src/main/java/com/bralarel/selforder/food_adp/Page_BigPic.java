/*
 * Shows a single dish in large form. layoutFoodAdps takes the first adapter from foodAdps, keeps
 * it in foodAdp, and stacks its image above a function row built by crtFuncView. That row sets a
 * back button, the name and price block from crtNameView, the adapter's content text and its own
 * add button side by side. Clicking the image or the back button runs Cancel, which closes the
 * extra dialog if there is one and otherwise the food dialog. Clicking the name runs DoNothing,
 * which closes bigPicDlg once setBigPicDlg has supplied one.
 */
package com.bralarel.selforder.food_adp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.lib.layoutEx.BorderLayout;
import com.bralarel.selforder.R;
import com.bralarel.selforder.util.FontSizeMgr;

public class Page_BigPic extends FoodPageBase {
	public Page_BigPic(Context context) {
		super(context);
	}

	/**
	 * Set from outside through setBigPicDlg; DoNothing dismisses it only when it is non-null.
	 */
	private BigPicDlg bigPicDlg;

	/***********************************************************************
	 * @info 功能描述: crtBtnView
	 * @param btn
	 * @return
	 **********************************************************************/
	private View crtBtnView(ImageButtonEx btn) {
		AbsoluteLayoutEx mainLayout = new AbsoluteLayoutEx();
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		mainLayout.addGlue(30);
		mainLayout.add(btn, 100);
		mainLayout.addGlue(130);

		LinearLayout subView = new LinearLayout(getContext());
		mainLayout.doLayout(subView);

		return subView;
	}

	private class Cancel extends OnClickListenerEx {

		@Override
		public void onClickEx(View v) {
			if (getExDlg() != null) {
				getExDlg().dismiss();
			} else {
				getFoodDlg().dismiss();
			}
		}

	}

	private class DoNothing extends OnClickListenerEx {

		@Override
		public void onClickEx(View v) {
			if (bigPicDlg != null) {
				bigPicDlg.dismiss();
			}
		}

	}

	/**
	 * Assigned only in layoutFoodAdps from the first adapter; crtFuncView and crtNameView read it,
	 * so they must run after that assignment or they hit a null reference.
	 */
	private FoodAdp foodAdp;

	/***********************************************************************
	 * @info 功能描述: 返回和确定按钮区
	 * @return
	 **********************************************************************/
	private View crtFuncView() {

		ImageButtonEx btnCancel = new ImageButtonEx(getContext(),
				R.drawable.big_pic_btn_up, R.drawable.big_pic_btn_down);
		btnCancel.setText("返回");
		btnCancel.setOnClickListener(new Cancel());
		setAttr(btnCancel, FontSizeMgr.page_ygdt_btn_size, Color.WHITE,
				Gravity.CENTER);

		// Reuses the adapter's own add button but swaps in the big-picture images and the back
		// button's styling, so both buttons look alike.
		foodAdp.getBtnAdd().setImg(R.drawable.big_pic_btn_up,
				R.drawable.big_pic_btn_down);
		setAttr(foodAdp.getBtnAdd(), FontSizeMgr.page_ygdt_btn_size,
				Color.WHITE, Gravity.CENTER);
		
		
		// The figures below ascend from 30 to 1280 across the row, one per slot; sums such as 50 +
		// 100 are kept in split form.
		AbsoluteLayoutEx mainLayout = new AbsoluteLayoutEx();
		{// 布局位置
			mainLayout.setOrientation(LinearLayout.HORIZONTAL);

			mainLayout.addGlue(30);
			mainLayout.add(crtBtnView(btnCancel), 50 + 100);
			mainLayout.addGlue(150 + 50);
			mainLayout.add(crtNameView(), 450 + 40);
			mainLayout.add(foodAdp.getTvContent(), 1040);
			mainLayout.addGlue(1150);
			mainLayout.add(crtBtnView(foodAdp.getBtnAdd()), 1270);
			mainLayout.addGlue(1280);
		}

		LinearLayout subView = new LinearLayout(getContext());
		mainLayout.doLayout(subView);

		// The label is set after doLayout; with the BoZiDingZhiKey flag off, the add button keeps
		// the text the adapter gave it.
		if (MemoryCache.getInstance().getBooleanOrDefault(
				GlobalParams.BoZiDingZhiKey, false)) {
			foodAdp.getBtnAdd().setText("确定");
		}

		return subView;
	}

	/**
	 * Builds the name block, with the name above a row that joins the red price (WEST) and the
	 * unit (CENTER) through BorderLayout, then a trailing glue slot.
	 */
	private View crtNameView() {
		// 属性配置
		{
			setAttr(foodAdp.getTvName(), FontSizeMgr.page_ygdt_name_size,
					Color.WHITE, Gravity.CENTER_VERTICAL | Gravity.LEFT);

			setAttr(foodAdp.getTvPrice(), FontSizeMgr.page_ygdt_price_size,
					Color.RED, Gravity.CENTER_VERTICAL | Gravity.RIGHT);

			setAttr(foodAdp.getTvUnit(), FontSizeMgr.page_ygdt_price_size,
					Color.WHITE, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		}

		BorderLayout bl = new BorderLayout();

		bl.add(foodAdp.getTvPrice(), BorderLayout.POSTION.WEST);
		bl.add(foodAdp.getTvUnit(), BorderLayout.POSTION.CENTER);

		LinearLayout tvPrice = new LinearLayout(getContext());
		bl.doLayout(tvPrice);

		AbsoluteLayoutEx mainLayout = new AbsoluteLayoutEx();
		{
			mainLayout.setOrientation(LinearLayout.VERTICAL);

			mainLayout.add(foodAdp.getTvName(), 50 + 20);
			mainLayout.add(tvPrice, 90 + 35);
			mainLayout.addGlue(120 + 10);
		}

		LinearLayout result = new LinearLayout(getContext());

		mainLayout.doLayout(result);

		return result;
	}

	public BigPicDlg getBigPicDlg() {
		return bigPicDlg;
	}

	@Override
	public Integer getFoodNum() {
		return 1;
	}

	@Override
	protected void layoutFoodAdps() {
		// With an empty list nothing is laid out, and foodAdp stays null.
		if (!foodAdps.isEmpty()) {
			foodAdp = foodAdps.get(0);
			foodAdp.getImg();
			foodAdp.setImgOnClickListener(new Cancel());
			foodAdp.getTvName().setOnClickListener(new DoNothing());

			AbsoluteLayoutEx mainLayout = new AbsoluteLayoutEx();

			{
				mainLayout.setOrientation(LinearLayout.VERTICAL);
				// 图片
				mainLayout.add(foodAdp.getImg(), 680);
				// 按钮等功能区
				mainLayout.add(crtFuncView(), 800);
				// The image takes the slot at 680 and the function row the slot at 800, rendered
				// straight into this page.
				mainLayout.doLayout(this);
			}

		}
	}

	/**
	 * @param bigPicDlg
	 *            the bigPicDlg to set
	 */
	public void setBigPicDlg(BigPicDlg bigPicDlg) {
		this.bigPicDlg = bigPicDlg;
	}
}
