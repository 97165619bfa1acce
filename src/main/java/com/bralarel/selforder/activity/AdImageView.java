/*
 * Shows one advertisement image cropped to fill the view, decoding the file only when the view
 * gets a new size with non-zero width, so the bitmap is sampled to that width and height. If
 * decoding returns no bitmap, one of two bundled default ad images is shown instead, chosen by
 * SpringEx.isYunShiDai.
 */
package com.bralarel.selforder.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.image.BitmapDecoder;
import com.bralarel.selforder.R;

final class AdImageView
        extends ImageView
{
    final MainActivity activity;
    private String imagePath;

    public AdImageView(MainActivity mainActivity, Context context,
                       String imagePath)
    {
        super(context);
        activity = mainActivity;
        this.imagePath = imagePath;
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w != oldw || h != oldh)
        {
            // A zero width means the view has no size yet, so decoding waits for a later size
            // change.
            if (w != 0)
            {
                Bitmap bitmap = BitmapDecoder.decodeSampledBitmapFromFile(imagePath, w, h);
                if (bitmap != null)
                {
                    setImageBitmap(bitmap);
                } else {
                    // 特殊处理
                    if(SpringEx.isYunShiDai()){
                        setImageResource(R.drawable.mainframe_def_ad_ysd);
                    }else {
                        setImageResource(R.drawable.mainframe_def_ad);
                    }
                }
            }
        }
    }
}
