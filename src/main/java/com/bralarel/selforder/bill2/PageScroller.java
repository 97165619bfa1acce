/*
 * Scroller that runs every scroll with one fixed duration, which the constructor sets to 0,
 * whatever duration the caller asks for.
 */
package com.bralarel.selforder.bill2;

import android.content.Context;
import android.widget.Scroller;

public final class PageScroller extends Scroller {

	final FoodMenuView activity;
	private int duration = 2500;

	public PageScroller(FoodMenuView activity, Context context) {
		super(context);
		this.activity = activity;
		this.duration = 0;
	}

	@Override
	public final void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

	@Override
	public final void startScroll(int startX, int startY, int dx, int dy, int requestedDuration) {
		// The requested duration is replaced by the fixed one.
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

}
