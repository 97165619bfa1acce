package com.bralarel.selforder.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bralarel.lib.db.DbManager;
import com.bralarel.lib.common.MemoryCache;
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
            if (w != 0)
            {
                Bitmap bitmap = MemoryCache.measureImageView(imagePath, w, h);
                if (bitmap != null)
                {
                    setImageBitmap(bitmap);
                } else {
                    // 特殊处理
                    if(DbManager.isSpecialEdition()){
                        setImageResource(R.drawable.mainframe_def_ad_ysd);
                    }else {
                        setImageResource(R.drawable.mainframe_def_ad);
                    }
                }
            }
        }
    }
}
