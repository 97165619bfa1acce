/*
 * When message 110 fires after the idle delay, closes every dialog in BaseDialog.openDialogs, then
 * empties the set.
 */
package com.bralarel.selforder.base;

import android.os.Handler;
import android.os.Message;

import java.util.Set;

final class DismissHandler extends Handler {
	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 110:
			removeMessages(110);
			for (BaseDialog openDialog : (Set<BaseDialog>) BaseDialog.openDialogs) {
				if (openDialog != null) {
					openDialog.dismiss();
				}
			}
			BaseDialog.openDialogs.clear();
		}
	}
}
