/*
 * Loads a dish picture off the UI thread for one ImageView, decoding it sampled toward the
 * requested width and height. A default picture is shown when no file is found or decoding yields
 * nothing.
 */
package com.bralarel.selforder.dish;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bralarel.lib.image.BitmapDecoder;
import com.bralarel.selforder.R;
import com.bralarel.selforder.common.CurrApplication;

import java.io.File;

final class FoodImageTask extends AsyncTask {
	
	final DishMenuView owner;
	final ImageView view;
	final String foodId;
	final int width, height;
	
	Bitmap bg;

	FoodImageTask(DishMenuView owner, int width, int height, ImageView view, String foodId) {
		this.owner = owner;
		this.width = width;
		this.height = height;
		this.view = view;
		this.foodId = foodId;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		String path = null;
		String foodsPath = String.format("%s/%s", CurrApplication.getRootPath(), "foods");
		// first existing image file among the known extensions
		for(String ext : FoodItem.imageExtensions){
			// For example, root path /r, foodId 7 and extension jpg give /r/foods/7.jpg. The order
			// of imageExtensions decides which file wins when several exist.
			path = String.format("%s/%s.%s", foodsPath, foodId, ext);
			File file = new File(path);
			if(file.exists() && file.isFile()){
				break;
			}else{
				// Cleared so that path stays null if no extension matches.
				path = null;
			}
		}
		if(path != null){
			bg = BitmapDecoder.decodeSampledBitmapFromFile(path, width, height);
		}
		return null;
	}
	

	@Override
	protected void onPostExecute(Object result) {
		if(bg == null){
			view.setImageResource(R.drawable.def_food_img);
		}else{
			view.setImageBitmap(bg);
		}
		 
	}

}
