/*
 * Plain data holder for one cook way entry: an id, a text, and a float amount and price, each read
 * and written through its own getter and setter with no checks.
 */
package com.bralarel.lib.webservice.request;

public class CookWayMDL {
	private String CookWayID;
	private String CookWayTxt;
	/**
	 * Unset, this and the price read as 0.
	 */
	private float CookWayAmount;
	private float CookWayPrice;

	public String getCookWayID() {
		return CookWayID;
	}

	public void setCookWayID(String cookWayID) {
		CookWayID = cookWayID;
	}

	public String getCookWayTxt() {
		return CookWayTxt;
	}

	public void setCookWayTxt(String cookWayTxt) {
		CookWayTxt = cookWayTxt;
	}

	public float getCookWayAmount() {
		return CookWayAmount;
	}

	public void setCookWayAmount(float cookWayAmount) {
		CookWayAmount = cookWayAmount;
	}

	public float getCookWayPrice() {
		return CookWayPrice;
	}

	public void setCookWayPrice(float cookWayPrice) {
		CookWayPrice = cookWayPrice;
	}
}
