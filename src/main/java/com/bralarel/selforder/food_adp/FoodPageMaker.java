/*
 * Returns the page subclass for a template id, or null for any id other than LGHT, SBLB or
 * BIG_PIC.
 */
package com.bralarel.selforder.food_adp;

import android.content.Context;

public class FoodPageMaker {

	public static FoodPageBase makePage (String templateId, Context context) {
		return 
				"LGHT".equals(templateId) ? new Page_LGHT(context) : 
				"SBLB".equals(templateId) ? new Page_SBLB(context) : 
				"BIG_PIC".equals(templateId) ? new Page_BigPic(context) : 
					null;
	}
	
}
