package com.bralarel.selforder.activity;

import com.bralarel.lib.spring.SpringEx;

final class PollingThread extends Thread {

	final OrderBillDialog orderPage;

	private PollingThread(OrderBillDialog page) {
		this.orderPage = page;
	}

	PollingThread(OrderBillDialog page,
				  byte byte0) {
		this(page);
	}

	@Override
	public final void run() {
		// Runs every 10 seconds while loaded and reloads the bill only when ready. It stops on the
		// first check after isLoaded turns false, up to 10 seconds later.
		while (orderPage.isLoaded()) {
			if(orderPage.isReady()) {
				orderPage.refresh();
			}
			SpringEx.sleepEx(10000L);
		}
	}
}
