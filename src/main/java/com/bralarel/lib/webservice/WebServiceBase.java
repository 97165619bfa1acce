/*
 * Holds the server address and device identity for a JSON web-service client. setContext stores
 * the values that getURL and getJsonObject read to build the endpoint and the common request
 * header. getUID chooses a device identifier by fallback, and createErrRequest wraps an error text
 * in a WSResponse.
 */
package com.bralarel.lib.webservice;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.net.WSResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import org.json.JSONObject;

public class WebServiceBase {
	protected Context mContext;

	public String serverIp = "203.0.113.10";
	protected String lanId;
	protected String padId;// ipad id
	protected String project;

	/**
	 * An empty LanId becomes "1". mContext must be set here or by the constructor before
	 * getJsonObject or getUID runs.
	 */
	public void setContext(Context context, String ServerIP, String LanId,String Project, String PadId) {
		mContext = context;
		
		if (LanId.equals("")) {
			this.lanId = "1";
		} else {
			this.lanId = LanId;
		}
		this.serverIp = ServerIP;
		this.project = Project;
		this.padId = PadId;
	}

	public WebServiceBase() {

	}

	public WebServiceBase(Context context) {
		mContext = context;
	}

	/**
	 * The host part is the current serverIp, so the default address stays in use until setContext
	 * replaces it.
	 */
	public String getURL() {
		return "http://" + serverIp + "/com.bralarel.server"+ "/WirelessAdapter/JSONMsgTransmitor";
	}

	/**
	 * Any exception, including one from getUID when mContext is null, is logged and replaced by an
	 * empty JSONObject, so callers never get null.
	 */
	public JSONObject getJsonObject(String commandCode) {
		JSONObject jsonobj = null;

		try {
			getUID();
			jsonobj = new JSONObject();
			jsonobj.put("Cmd", commandCode);
			jsonobj.put("Lid", commandCode);

			// A null padId is sent as an empty string, so the Pid key is always present.
			if (padId == null) {
				jsonobj.put("Pid", "");
			} else {
				jsonobj.put("Pid", padId);
			}

			jsonobj.put("Lan", lanId);
		} catch (Exception e) {
			LogUtils.e(StackTraceToString.getExceptionTrace(e));
			jsonobj = new JSONObject();
		}

		return jsonobj;
	}

	public String getUID() {
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getApplicationContext().getSystemService(
						Context.TELEPHONY_SERVICE);// 取出IMEI
		String IMEI = telephonyManager.getDeviceId() == null ? "" : telephonyManager
				.getDeviceId();

		// Each fallback runs only when the previous source gave nothing: no IMEI leads to the MAC,
		// and a null or empty MAC leads to ANDROID_ID.
		if (IMEI.equals("")) {
			IMEI = getMAC(); // 取出MAC地址
		}

		if (IMEI == null || IMEI.equals("")) {
			IMEI = Settings.Secure.getString(mContext.getApplicationContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);// android_id
		}

		return IMEI;
	}

	/**
	 * Returns the first output line, trimmed, or null if nothing is printed or an IOException
	 * occurs.
	 */
	public String getMAC() {
		String macSerial = null;
		String str = "";
		try {
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			try {
				while (str != null) {
					str = input.readLine();
					if (str != null) {
						macSerial = str.trim();// 去空格
						break;
					}
				}
			} finally {
				// Runs even when readLine throws.
				pp.destroy();
				input.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		return macSerial;
	}
	
	public WSResponse createErrRequest(String des) {
		WSResponse request = new WSResponse();
		request.setWebAPIError(des);
		return request;
	}
}
