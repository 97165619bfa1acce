/*
 * Data holder for a dish group and its dish lists; the three lists start as empty Vectors, so
 * readers can iterate them without null checks.
 */
package com.bralarel.selforder.dish;

import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

public final class OrderSummary
{
	public String categoryName;
	public String title;
	public Integer lastId;
	public BigDecimal totalPrice;
	public List dishes;
	public List<DishCategory> categories;
	public List extraDishes;

	public OrderSummary()
	{
		super();
		dishes = new Vector();
		categories = new Vector();
		extraDishes = new Vector();
	}
}
