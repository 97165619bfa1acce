/*
 * Receives a card number and opens the matching bill through MainActivity, logging any exception
 * the open throws instead of passing it on.
 */
package com.bralarel.selforder.activity;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;

final class CardReadListener implements StringCallback
{
	final MainActivity owner;
	
	CardReadListener(MainActivity activity)
	{
		this.owner = activity;
	}
	
	@Override
	public final void onResult(String cardNo)
	{
		try
		{
			MainActivity.openBillByCard(this.owner, cardNo);
		}
		catch (Exception e)
		{
			LogUtils.e(StackTraceToString.getExceptionTrace(e));
		}
	}
}
