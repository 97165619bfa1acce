/*
 * Boot receiver that starts MainActivity once the device finishes booting. It skips the launch
 * when the database is unavailable or when the AutoOrderNoStartWithOS global parameter is true.
 */
package com.bralarel.selforder.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.storage.StoragePath;

public class BootReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The root and database paths are set before the database is checked or queried.
		StoragePath.setRootPath(((Environment.getExternalStorageDirectory() + "/lmn_auto")));
		StoragePath.setDbPath(StoragePath.getRootPath() + "/lemontree.db");

		boolean bStart = false;

		if (!SpringEx.isUnavailable())
		{
			String sql = "SELECT IFNULL(BoolVal, 0) noStart\n";
			sql += "FROM QuanJuCanShu\n";
			sql += "WHERE [Name] = 'AutoOrderNoStartWithOS'\n";

			CursorEx rec = SpringEx.getInstance(context).executeSqlRetObj(sql);
			// A missing row counts as permission to start. For example, BoolVal 1 keeps the app
			// from launching, while 0 or NULL lets it start.
			if (rec == null || !rec.getBoolean(0))
				bStart = true;
		}
		else
			bStart = false;

		if ((bStart) && (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")))
		{
			Intent mIntent = new Intent(context, MainActivity.class);
			mIntent.setAction("android.intent.action.MAIN");
			mIntent.addCategory("android.intent.category.LAUNCHER");
			// A broadcast receiver's context has no activity task, so NEW_TASK is needed to start
			// an activity from it.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
		}
	}

}
