/*
 * Makes a TipsDlg modal: show() runs a nested Looper.loop on the calling thread and returns only
 * after dismiss() posts a message whose handler throws to end that loop.
 */
package com.bralarel.selforder.comDlgs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class BlockTipsDlg extends TipsDlg {
	/*
	 * 对话框从显示到关闭，阻塞当前线程
	 */
	private Handler mHandler;

	public BlockTipsDlg(Context context) {
		super(context);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// The null check and reset mean that only the first dismiss after a show posts the ending
		// message.
		if(mHandler != null){
			Message msg = mHandler.obtainMessage();
			mHandler.sendMessage(msg);
			mHandler = null;
		}
	}
	
	@Override
	public void show() {
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				throw new RuntimeException();
			}
		};
		super.show();
		try{
			Looper.loop();
		}catch(RuntimeException e2){
			;
		}
	}
}
