package com.bralarel.selforder.dish;

import java.math.BigDecimal;

/**
 * Mutable record of one selected dish: its identity, a count with minimum and maximum, price,
 * action and category index.
 */
public final class CartItem {

	public String recordId;
	public String foodId;
	public String foodCode;
	public String foodName;
	public Integer count;
	public Integer minCount = 0;
	public Integer maxCount;
	public BigDecimal price;
	public String remark;
	public OrderAction action;
	
	public Integer attachedId;
	
	public int categoryIndex = -1;
	
	public boolean selected = false;
	
	/**
	 * Matching ignores count, price and the other fields, so a copy matches the item it came from.
	 * The click listeners' lookups and removals depend on this.
	 */
	@Override
	public final boolean equals(Object obj){
		boolean b = false;
		if(obj instanceof CartItem){
			CartItem other = (CartItem)obj;
			b = other.action == action && other.foodCode == foodCode && other.foodId == foodId;
		}
		return b;
	}
	
	/**
	 * attachedId and selected are not copied, so the copy has null and false.
	 */
	public final CartItem copy(){
		CartItem item = new CartItem();
		item.recordId = recordId;
		item.foodId = foodId;
		item.foodCode = foodCode;
		item.foodName = foodName;
		item.count = count;
		item.minCount = minCount;
		item.maxCount = maxCount;
		item.price = price;
		item.remark = remark;
		item.action = action;
		item.categoryIndex = categoryIndex;
		return item;
	}

}
