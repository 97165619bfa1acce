/*
 * Timer job that polls the server on each run. A CXGQ reply with code 1 either stores its
 * idMapShuLiang through MainActivity.setCachedJson or, when that key is missing, cancels the
 * activity's refreshTimer. A CXDQCD reply with code 1 updates the cached YongCanShiDuanPid and
 * raises PAD_DATA_CHANGE when the value differs from the stored one.
 */
package com.bralarel.selforder.activity;

import java.util.TimerTask;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;

final class PollTimerTask extends TimerTask
{
	final MainActivity owner;
	
	PollTimerTask(MainActivity activity)
	{
		this.owner = activity;
	}
	
	@Override
	public final void run()
	{
		try
		{
			JSONObjectEx request = this.owner.prefs.getJsonObject("CXGQ");
			WSResponse response = this.owner.prefs.sendMsg(request);
			
			if (response != null && response.isSuccess())
			{
				BaseResponse result = response.getBaseResponse();
				if (result.getCode() == 1)
				{
					// Without a quantity map there is nothing more to poll for
					if (!result.has("idMapShuLiang"))
					{
						this.owner.refreshTimer.cancel();
					}
					else
					{
						MainActivity.setCachedJson(result.getJSONObject("idMapShuLiang"));
					}
				}
			}
			
			JSONObjectEx periodRequest = this.owner.prefs.getJsonObject("CXDQCD");
			WSResponse periodResponse = this.owner.prefs.sendMsg(periodRequest);
			
			if (periodResponse != null && periodResponse.isSuccess())
			{
				BaseResponse result = periodResponse.getBaseResponse();
				if (result.getCode() == 1)
				{
					Integer pid = result.getInt("PID");
					// The first run only records the PID; later runs flag a change only when it
					// differs, so a stored 3 and a new 4 set PAD_DATA_CHANGE, while 3 again does
					// nothing.
					Integer oldPid = (Integer)MemoryCache.getInstance().get("YongCanShiDuanPid");
					
					if (oldPid == null)
					{
						MemoryCache.getInstance().put("YongCanShiDuanPid", pid);
					}
					else if (!pid.equals(oldPid))
					{
						MemoryCache.getInstance().put("YongCanShiDuanPid", pid);
						MemoryCache.getInstance().putBoolean("PAD_DATA_CHANGE", true);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any exception is logged and ends this run, so a failing first request also skips the
			// CXDQCD check.
			LogUtils.e(StackTraceToString.getExceptionTrace(e));
		}
	}
}
