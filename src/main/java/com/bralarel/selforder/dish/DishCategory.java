/*
 * A named group of dishes with pick limits; dishes starts as an empty Vector.
 */
package com.bralarel.selforder.dish;

import java.util.List;
import java.util.Vector;

public final class DishCategory {
	public String name;
	public int minCount;
	public int maxCount;
	public List dishes;
	public DishCategory()
	{
		super();
		dishes = new Vector();
	}
}
