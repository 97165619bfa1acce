/*
 * Builds the fixed set of pages for the advertisement pager from image files in the advertisement
 * picture folder, sorted by the number in their ad_ file names. Two boolean settings from the
 * activity can drop the second image from rotation and turn the first into the root layout
 * background. Without the first-image setting, a bundled background is set instead. Each remaining
 * path becomes an AdImageView, and a default image page is added when none remain. The pager then
 * adds and removes these prebuilt views by index.
 */
package com.bralarel.selforder.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.spring.SpringEx;
import com.bralarel.lib.storage.StoragePath;
import com.bralarel.selforder.R;
import com.bralarel.selforder.dish.FoodItem;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public final class AdPagerAdapter
        extends PagerAdapter
{
    final MainActivity activity;
    /**
     * Filled once in the constructor; instantiateItem returns these same view objects by position.
     */
    private List views = new Vector();

    public AdPagerAdapter(MainActivity mainActivity)
    {
        activity = mainActivity;
        // Index 1 is removed before index 0 is checked, so the first image stays at index 0; e.g.
        // [ad_1, ad_2, ad_3] becomes [ad_1, ad_3].
        List paths = getAdImagePaths();
        // 判断全局配置参数
        if (paths.size() > 1
                && activity.getBooleanInMem(GlobalParams.SefSecondAdAsBgKey, false))
        {
            paths.remove(1);  
        }
        if (!paths.isEmpty()
                && activity.getBooleanInMem(GlobalParams.SefFristAdAsBgKey, false))
        {
            // Decoded at full size, unlike the pages, which AdImageView samples to the view size.
            Bitmap bitmap = BitmapFactory.decodeFile((String)paths.get(0));
            activity.rootLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
            // Removed so the background image is not also shown as a page.
            paths.remove(0);  
        } else if(SpringEx.isYunShiDai()){
            // 特殊使用
            activity.rootLayout.setBackgroundResource(R.drawable.mainframe_main_ysd);
        }else {
            activity.rootLayout.setBackgroundResource(R.drawable.mainframe_main);
        }

        for (Object o: paths)
        {
            views.add(new AdImageView(activity, activity, (String)o));
        }

        // This leaves views with at least one entry, so getCount is never zero.
        if (views.isEmpty())
        {
            // 没有可轮播的广告图片
            ImageView iv = new ImageView(activity);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 特殊处理
            if(SpringEx.isYunShiDai()){
                iv.setImageResource(R.drawable.mainframe_def_ad_ysd);
            }else {
                iv.setImageResource(R.drawable.mainframe_def_ad);
            }
            views.add(iv);
        }
    }

    // 取路径中 "pic/ad_" 后、扩展名前的序号，无法识别时为 0
    static int getAdPosition(String path)
    {
        // Lowercasing lets "Pic/Ad_3.PNG" match; e.g. ".../pic/ad_12.jpg" gives the substring "12"
        // and returns 12, while "ad_x.jpg" returns 0.
        path = path.toLowerCase();
        int start = path.lastIndexOf("pic/ad_");
        int end = path.lastIndexOf(".");
        int position;
        if (start != -1 && end != -1)
        {
            // 7 is the length of "pic/ad_", which moves start to the first character of the
            // number.
            start += 7;
            try {
                position = Integer.valueOf(path.substring(start, end));
            } catch (NumberFormatException e) {
                position = 0;
            }
        } else {
            position = 0;
        }
        return position;
    }
    
    /**
     * 读取广告图片路径并按序号排序
     * @return 图片路径列表
     */
    public final List getAdImagePaths()
    {
        List<String> result = new Vector<>();
        String advPath =
        String.format("%s/autobill/advertisement/pic/", StoragePath.getRootPath());
        File advDir = new File(advPath);
        // A missing folder gives an empty list.
        if (advDir.isDirectory())
        {
            for (File file: advDir.listFiles())
            {
                if (file.isFile())
                {
                    String pathName = file.getAbsolutePath();
                    boolean isAdv = false;
                    // A file is kept only if its lowercased path ends with one of
                    // FoodItem.imageExtensions.
                    for (String extension: FoodItem.imageExtensions)
                    {
                        if (pathName.toLowerCase().endsWith(extension))
                        {
                            isAdv = true;
                            break;
                        }
                    }
                    if (isAdv)
                    {
                        result.add(pathName);
                    }
                }
            }
        }
        // Names whose number cannot be read count as 0 and sort before positive numbers; the sort
        // is stable, so equal numbers keep listFiles order.
        Collections.sort(result, new AdPathComparator(this));
        return result;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View)object);
    }

    @Override
    public final int getCount()
    {
        return views.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
        View view = (View)views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public final boolean isViewFromObject(View arg0, Object arg1)
    {
        // Each page object is the view itself, so identity comparison is enough.
        return arg0 == arg1;
    }
}
