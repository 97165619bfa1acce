/*
 * Background task that does no work off the UI thread and then, back on it, hands its stored card
 * number to the listener's onResult.
 */
package com.bralarel.selforder.activity;

import android.os.AsyncTask;

final class CardNotifyTask extends AsyncTask
{
	final String cardNo;
	final MainActivity owner;
	final StringCallback listener;
	
	CardNotifyTask(MainActivity activity, StringCallback listener, String cardNo)
	{
		this.owner = activity;
		this.listener = listener;
		this.cardNo = cardNo;
	}
	
	@Override
	protected final Object doInBackground(Object[] parameters)
	{
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		this.listener.onResult(this.cardNo);
	}
}
