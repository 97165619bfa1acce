/*
 * An ImageView that only keeps a reference to the FoodItem whose picture it shows.
 */
package com.bralarel.selforder.dish;

import android.content.Context;
import android.widget.ImageView;

final class FoodImageView2 extends ImageView {
	final FoodItem owner;

	public FoodImageView2(FoodItem instance, Context context) {
		super(context);
		this.owner = instance;
	}
}
