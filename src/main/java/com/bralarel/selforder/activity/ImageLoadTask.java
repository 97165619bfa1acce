/*
 * Loads the dish picture off the UI thread. doInBackground looks in the foods folder under the
 * application root for a file named after owner.note with each known image extension. It decodes
 * the first match, sampled to the given width and height, into the bitmap field. onPostExecute
 * then puts that bitmap into the owner's image view, or the default food image when no file was
 * found or decoding gave null.
 */
package com.bralarel.selforder.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bralarel.lib.image.BitmapDecoder;
import com.bralarel.selforder.R;
import com.bralarel.selforder.common.CurrApplication;
import com.bralarel.selforder.dish.FoodItem;

import java.io.File;

final class ImageLoadTask extends AsyncTask<Object, Object, Object> {
    final DishOrderView owner;

    Bitmap bitmap;
    final int height, width;

    ImageLoadTask(DishOrderView owner, int width, int height) {
        this.owner = owner;
        this.height = height;
        this.width = width;
    }

    @Override
    protected final Object doInBackground(Object[] o) {
        String rootDir = String.format("%s/foods", CurrApplication.getRootPath());
        String imageFileName = null;

        // Use the first existing image file among the known extensions
        for (String ext : FoodItem.imageExtensions) {
            imageFileName = String.format("%s/%s.%s",
                    rootDir, owner.note, ext);

            File rp = new File(imageFileName);

            if (rp.exists() && rp.isFile()) {
                break;
            }

            // Reset so that when no extension matches, the loop ends with null and no decode is
            // tried.
            imageFileName = null;
        }

        if (imageFileName != null) {
            this.bitmap = BitmapDecoder.decodeSampledBitmapFromFile(imageFileName, this.width, this.height);
        }

        return null;
    }

    @Override
    protected final void onPostExecute(Object o) {
        if (this.bitmap == null)
            this.owner.imageView.setImageResource(R.drawable.def_food_img);
        else
            this.owner.imageView.setImageBitmap(this.bitmap);
    }
}
