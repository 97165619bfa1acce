/*
 * Handles a click on one cart item button: marks it as the only selected button, points the
 * CookingMethodDialog at that item's attachedId and foodCode, and reloads.
 */
package com.bralarel.selforder.dialog2;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.dish.CartItem;

import java.util.List;

final class SelectListener extends OnClickListenerEx{
	final CookingMethodDialog dialog;
	private CartItem item = null;
	private List views;
	
	public SelectListener(CookingMethodDialog dialog,CartItem item, List views) {
		this.dialog = dialog;
		this.item = item;
		this.views = views;
	}

	@Override
	public final void onClickEx(View v) {
		// Every entry of views is cast to ImageButtonEx, so the list must hold only such buttons;
		// resetting all of them first leaves only the clicked one selected.
		for (Object objView : views) {
			((ImageButtonEx) objView).setImg(R.drawable.zuofa_unsel_up, R.drawable.zuofa_unsel_up);
		}
		((ImageButtonEx)v).setImg(R.drawable.zuofa_sel_up,R.drawable.zuofa_sel_up);
		
		dialog.setDishId(this.item.attachedId);
		dialog.setDishCode(this.item.foodCode);
		CookingMethodDialog.startLoadTask(dialog);
	}	
}
