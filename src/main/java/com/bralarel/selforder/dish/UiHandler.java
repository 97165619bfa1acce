/*
 * Handler holding its owning dialog; handleMessage throws a RuntimeException for every message
 * delivered to it.
 */
package com.bralarel.selforder.dish;

import android.os.Handler;
import android.os.Message;

final class UiHandler extends Handler
{
    final DishPickDialog owner;

    UiHandler(DishPickDialog owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
        throw new RuntimeException();
	}
}
