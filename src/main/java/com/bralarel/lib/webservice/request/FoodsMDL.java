/*
 * Holds one dish line of an order as a mutable bean whose fields are set and read through plain
 * accessors. Two getters derive a value instead of returning a field: getStatuName turns the
 * numeric Status into a Chinese display label, and getAddPrice totals the prices of the attached
 * CookWayMDL entries. No method checks or links fields to each other, so callers must keep them
 * consistent.
 */
package com.bralarel.lib.webservice.request;

import java.util.Date;
import java.util.List;

public class FoodsMDL {
	private String ComboID;
	private String ComBoGrpID;
	private String FoodID;
	private String FoodName;
	private String CookWayID;
	private String CookWayText;
	private String Unit;
	private String ReplaceSign;
	private String ReplaceFoodSign;
	private String WaitSign;//等候菜标志。
	private float Amount;
	private float Price;
	/**
	 * Only input to getAddPrice; may be null, which that method treats as no extra charge.
	 */
	private List<CookWayMDL> CookWays;
	private String ModName;
	private boolean ModPrice;
	private Date InTime;
	private String ID;// 菜品唯一标识符
	/**
	 * Codes -1 through 4 each get their own label in getStatuName; any other value gets the
	 * fallback label.
	 */
	private int Status;
	private int FoodSuperType; // 0，普通菜 1，拆分；100，多拆一
	private int FoodPID;

	/**
	 * Stored exactly as set; no method here derives it from Amount, Price or the cook way prices.
	 */
	private float Sum;

	public float getSum () {
		return Sum;
	}

	public void setSum (float sum) {
		Sum = sum;
	}

	public int getFoodPID () {
		return FoodPID;
	}

	public void setFoodPID (int foodPID) {
		FoodPID = foodPID;
	}

	public int getFoodSuperType () {
		return FoodSuperType;
	}

	public void setFoodSuperType (int foodSuperType) {
		FoodSuperType = foodSuperType;
	}

	/**
	 * Starts from an empty string, but every path through the switch assigns a label, so an
	 * unknown code such as 7 still returns the default text.
	 */
	public String getStatuName() {
		String statustext="";
		switch(Status){
		case -1:
			statustext="点菜中";
			break;
		case 0:
			statustext="待送单";
			break;
		case 1:
			statustext="已送单";
			break;
		case 2:
			statustext="已上菜";
			break;
		case 3:
			statustext="退菜";
			break;
		case 4:
			statustext="赠送";
			break;
		default:
			statustext="其它";
		}
	return statustext;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}
	
	/**
	 * Adds only the cook way prices, never Price, so two ways priced 2.0 and 3.5 give 5.5 whatever
	 * the dish costs.
	 */
	public float getAddPrice() {
		float sumPrice=0;
		// A null or empty list skips the loop and yields 0.
		if (CookWays != null && CookWays.size() > 0) {
			for (CookWayMDL cw : CookWays) {
				sumPrice+=cw.getCookWayPrice();
			}
		}

		return sumPrice;
	}

	public String getID() {
		return ID;
	}

	public void setID(String oID) {
		this.ID = oID;
	}

	public Date getInTime() {
		return InTime;
	}

	public void setInTime(Date inTime) {
		InTime = inTime;
	}



	public boolean isModPrice() {
		return ModPrice;
	}

	public void setModPrice(boolean modPrice) {
		ModPrice = modPrice;
	}

	public String getModName() {
		return ModName;
	}

	

	public void setModName(String modName) {
		ModName = modName;
	}

	

	/**
	 * Returns the stored list itself, so changes made through it alter what getAddPrice later
	 * sums.
	 */
	public List<CookWayMDL> getCookWays() {
		return CookWays;
	}

	public void setCookWays(List<CookWayMDL> cookWays) {
		CookWays = cookWays;
	}

	public float getPrice() {
		return Price;
	}

	public void setPrice(float price) {
		Price = price;
	}

	public String getFoodName() {
		return FoodName;
	}

	public void setFoodName(String foodName) {
		FoodName = foodName;
	}

	public String getComBoGrpID() {
		return ComBoGrpID;
	}

	public void setComBoGrpID(String comBoGrpID) {
		ComBoGrpID = comBoGrpID;
	}

	public String getFoodID() {
		return FoodID;
	}

	public void setFoodID(String foodID) {
		FoodID = foodID;
	}

	public float getAmount() {
		return Amount;
	}

	public void setAmount(float amount) {
		Amount = amount;
	}

	public String getUnit() {
		return Unit;
	}

	public void setUnit(String unit) {
		Unit = unit;
	}

	public String getCookWayID() {
		return CookWayID;
	}

	public void setCookWayID(String cookWayID) {
		CookWayID = cookWayID;
	}

	public String getCookWayText() {
		return CookWayText;
	}

	public void setCookWayText(String cookWayText) {
		CookWayText = cookWayText;
	}

	public String getComboID() {
		return ComboID;
	}

	public void setComboID(String comboID) {
		ComboID = comboID;
	}

	public String getReplaceSign() {
		return ReplaceSign;
	}

	public void setReplaceSign(String replaceSign) {
		ReplaceSign = replaceSign;
	}

	public String getReplaceFoodSign() {
		return ReplaceFoodSign;
	}

	public void setReplaceFoodSign(String replaceFoodSign) {
		ReplaceFoodSign = replaceFoodSign;
	}

	public String getWaitSign() {
		return WaitSign;
	}

	public void setWaitSign(String waitSign) {
		WaitSign = waitSign;
	}

	
}
