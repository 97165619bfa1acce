/*
 * ImageView that asks DishMenuView to load its dish picture whenever it gets a new non-zero size,
 * so each resize reloads the picture at the new dimensions.
 */
package com.bralarel.selforder.dish;

import android.content.Context;
import android.widget.ImageView;

final class FoodImageView extends ImageView {
	
	final DishMenuView owner;
	private String foodId;

	public FoodImageView(DishMenuView owner, Context context, String foodId) {
		super(context);
		this.owner = owner;
		this.foodId = foodId;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			if(w != 0){
				DishMenuView.loadImage(owner, foodId, this, w, h);
			}
		}
	}

	
}
