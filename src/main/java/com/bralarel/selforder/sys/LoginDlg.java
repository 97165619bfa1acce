/*
 * Sends the entered user ID and password as a login request and, on success, closes the dialog and
 * stores the user ID in the shared memory cache.
 */
package com.bralarel.selforder.sys;

import android.content.Context;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.net.BaseResponse;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.selforder.comDlgs.AuthorizeDlg;

public class LoginDlg extends AuthorizeDlg {
	
	public LoginDlg(Context context) {
		super(context);
		setTitle("登    录");
	}
	
	private boolean login()
	{
		boolean res=false;

		JSONObjectEx body=getJsonObject("DL");
		body.put("UsrID", etUsr.getText().toString());
		body.put("Pwd", etPwd.getText().toString());
		WSResponse response=sendMsg(body);
		// A null or failed response counts as a network failure; only code 1 logs in, other codes
		// show the server's detail text.
		if(response!=null && response.isSuccess())
		{
			BaseResponse bRes=response.getBaseResponse();
			if(bRes.getCode()==1){
				dismiss();
				MemoryCache.getInstance().putString("CUR_USER", etUsr.getText().toString());
				res=true;
			}else
				showMsgDlg(bRes.getDetail());
		}else
			showMsgDlg("网络连接失败！");
		return res;
	}

	@Override
	protected void commit() {
		boolean res=login();
		setCommit(res);
	}
}
