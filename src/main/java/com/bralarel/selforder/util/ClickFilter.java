/*
 * Reports whether a click arrived within 500 ms of the last accepted click, letting callers ignore
 * rapid repeat taps.
 */
package com.bralarel.selforder.util;

public class ClickFilter {
    
	private static long lastClickTime;
	public synchronized static boolean isFastDoubleClick() {
		long curTime = System.currentTimeMillis();
		
	    if ( curTime - lastClickTime < 500 ) { 
	        return true; 
	    }
	    lastClickTime = curTime; 
	    return false; 
	}
	

}
