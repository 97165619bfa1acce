/*
 * Draws a second-level dish category label as a TextView whose text and selected look depend on
 * the DianCaiTongYiXiaDan flag, read once in the constructor. With the flag off, the name is
 * stacked one character per line and upgStatus only swaps two fixed backgrounds. With it on,
 * upgStatus also switches the text color and can use the _szx drawables.
 */
package com.bralarel.selforder.food_adp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.selforder.R;
import com.bralarel.selforder.util.FontSizeMgr;

public class FoodTypeAdp extends TextView {

    private String name;
    private Integer pid;
    private Boolean pg_DianCaiTongYiXiaDan;

    public FoodTypeAdp(Context context, String name, Integer pid){
        super(context);
        // Must be read before crtName, which depends on it. It defaults to false.
        pg_DianCaiTongYiXiaDan = MemoryCache.getInstance().getBooleanOrDefault("DianCaiTongYiXiaDan",false);
        setText(crtName(name));
        setTextSize(FontSizeMgr.comSize);
        setGravity(Gravity.CENTER);

        this.name = name;
        this.pid = pid;
    }

    /**
     * 菜品类型：自动换行
     */
    private String crtName(String name){
        if (!pg_DianCaiTongYiXiaDan){
            String newName = "";
            for (int i = 0, len = name.length(); i < len; i++){
                if (i==0)
                    newName = name.substring(i, i+1);
                else
                    newName += String.format("\n%s", name.substring(i, i+1));
            }
            name = newName;
        }
        return name;
    }

    /**
     * Each branch sets the base drawable first, then overrides it with the _szx one when
     * ShuangZiXingDingZhiKey is true.
     */
    private void upgStatusTYXD(Boolean selected){
        // 判断是否是当前的类型
        if (selected) {
            setBackgroundResource(R.drawable.food_type_sel_up);
            this.setTextColor(Color.WHITE);
            if (MemoryCache.getInstance().getBooleanOrLoad(GlobalParams.ShuangZiXingDingZhiKey,false,getContext())){// 双子星定制
                setBackgroundResource(R.drawable.food_type_sel_up_szx);
            }
        } else {
            setBackgroundResource(R.drawable.food_type_unsel_up);
            this.setTextColor(Color.BLACK);
            if (MemoryCache.getInstance().getBooleanOrLoad(GlobalParams.ShuangZiXingDingZhiKey,false,getContext())){// 双子星定制
                setBackgroundResource(R.drawable.food_type_unsel_up_szx);
            }
        }
    }

    public void upgStatus(Boolean selected){

        if (pg_DianCaiTongYiXiaDan){
            upgStatusTYXD(selected);
        }
        else {
            // 判断是否是当前的类型
            if (selected) {
                setBackgroundResource(R.drawable.food_super_type_adp_1_small);
            } else {
                setBackgroundResource(R.drawable.food_super_type_adp_4_small);
            }
        }

    }

}
