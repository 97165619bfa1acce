/*
 * Orders values with String.compareTo, which is case-sensitive and compares by UTF-16 code unit; a
 * non-String argument throws ClassCastException.
 */
package com.bralarel.selforder.dish;

import java.util.Comparator;

final class StringComparator implements Comparator
{
	final DishPickDialog owner;

	StringComparator(DishPickDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final int compare(Object lhs, Object rhs) {
		return ((String)lhs).compareTo((String)rhs);
	}
}
