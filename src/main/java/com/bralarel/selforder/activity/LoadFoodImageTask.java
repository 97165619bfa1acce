/*
 * Finds the dish's picture file in the foods folder under the app root and decodes it off the UI
 * thread at the requested size. It then shows the bitmap in the dialog's foodImage, or the default
 * food picture when no file exists or decoding gives null.
 */
package com.bralarel.selforder.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bralarel.lib.image.BitmapDecoder;
import com.bralarel.selforder.R;
import com.bralarel.selforder.common.CurrApplication;
import com.bralarel.selforder.dish.FoodItem;

import java.io.File;

final class LoadFoodImageTask	extends AsyncTask
{
	final ConfirmOrderDialog dialog;
	final int width;
	final int height;
	
	LoadFoodImageTask(ConfirmOrderDialog dialog, int width, int height) {
		super();
		this.dialog = dialog;
		this.width = width;
		this.height = height;
	}
	
	Bitmap foodBitmap;
	
	@Override
	protected Object doInBackground(Object[] arg0) {
		String pathSample = String.format("%s/foods", CurrApplication.getRootPath());
		
		String fileName = null;
		for (Object obj : FoodItem.imageExtensions) {
			String ext = (String)obj;
			// Extensions are tried in FoodItem.imageExtensions order, stopping at the first
			// existing file. fileName is reset on each miss, so null after the loop means no file
			// matched.
			fileName = String.format("%s/%s.%s", pathSample, dialog.dishCode, ext);
			File file = new File(fileName);
			if (file.exists() && file.isFile())
				break;
			else
				fileName = null;
		}
		
		if (fileName != null) {
			foodBitmap = BitmapDecoder.decodeSampledBitmapFromFile(fileName, width, height);
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (foodBitmap == null)
			dialog.foodImage.setImageResource(R.drawable.def_food_img);
		else
			dialog.foodImage.setImageBitmap(foodBitmap);
	}
}
