/*
 * Draws one top-level dish category tab as a LinearLayout wrapping a TextViewEx, and switches its
 * background and text color between a selected and an unselected look. The DianCaiTongYiXiaDan
 * flag is read once from MemoryCache in the constructor. It then decides three things together:
 * the layout of the text, whether the name is split one character per line, and which status
 * methods upgStatus uses. With the flag off, the look depends on idx 1 to 5. With it on, shared
 * drawables are used, with an extra override when ShuangZiXingDingZhiKey is set.
 */
package com.bralarel.selforder.food_adp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.guiUtil.TextViewEx;
import com.bralarel.lib.layoutEx.AbsoluteLayoutEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.util.FontSizeMgr;

public class FoodSuperTypeAdp extends LinearLayout {

    private int idx;
    private String name;
    private Integer pid;
    private TextView btn;
    private Boolean pg_DianCaiTongYiXiaDan;

    public FoodSuperTypeAdp(Context context, String name, Integer pid, int idx){
        super(context);
        this.idx = idx;
        this.name = name;
        this.pid = pid;

        // Defaults to false when the key is absent. Later changes to the cache do not affect a tab
        // that is already built.
        pg_DianCaiTongYiXiaDan = MemoryCache.getInstance().getBooleanOrDefault("DianCaiTongYiXiaDan",false);
        btn = new TextViewEx(context);
        btn.setGravity(Gravity.CENTER);
        btn.setTextSize(FontSizeMgr.comSize);
        btn.setTextColor(Color.BLACK);
        btn.setText(crtName(name));

        AbsoluteLayoutEx absoluteLayout = new AbsoluteLayoutEx();
        // With the flag set, the text sits vertically after a 10-unit gap, up to 60. Otherwise it
        // takes the first 40, and glue fills the rest up to 60.
        if (pg_DianCaiTongYiXiaDan){
            absoluteLayout.setOrientation(GridLayout.VERTICAL);
            absoluteLayout.addGlue(10);
            absoluteLayout.add(btn,60);
        }
        else {
            absoluteLayout.add(btn,40);
            absoluteLayout.addGlue(60);
        }

        absoluteLayout.doLayout(this);

    }

    /**
     * 菜品类型：自动换行
     */
    private String crtName(String name){
        // Applies only when the flag is off. For example, ABC becomes A, newline, B, newline, C,
        // giving a vertical label, and an empty name stays empty.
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

    private void upgForSelected(){

        // The selected look puts the big image on the container and clears the text view's
        // background. An idx outside 1 to 5 changes nothing and keeps the previous backgrounds.
        switch(idx){

            case 1:
                setBackgroundResource(R.drawable.food_super_type_adp_1_big);
                btn.setBackgroundDrawable(null);
                break;
            case 2:
                setBackgroundResource(R.drawable.food_super_type_adp_2_big);
                btn.setBackgroundDrawable(null);
                break;
            case 3:
                setBackgroundResource(R.drawable.food_super_type_adp_3_big);
                btn.setBackgroundDrawable(null);
                break;
            case 4:
                setBackgroundResource(R.drawable.food_super_type_adp_4_big);
                btn.setBackgroundDrawable(null);
                break;
            case 5:
                setBackgroundResource(R.drawable.food_super_type_adp_5_big);
                btn.setBackgroundDrawable(null);
                break;
        }

    }

    private void upgForSelectedTYXD(){
        // The base drawable is set first, then replaced by the _szx variant when the
        // ShuangZiXingDingZhiKey value is true. getBooleanOrLoad is given the context to obtain
        // that value.
        setBackgroundResource(R.drawable.food_type_sel_up);
        btn.setBackgroundDrawable(null);
        btn.setTextColor(Color.WHITE);
        if (MemoryCache.getInstance().getBooleanOrLoad(GlobalParams.ShuangZiXingDingZhiKey,false,getContext())){// 双子星定制
            setBackgroundResource(R.drawable.food_type_sel_up_szx);
        }

    }

    private void upgForUnSelected(){
        // The unselected look is the inverse of upgForSelected: the small image goes on the text
        // view and the container background is cleared, again only for idx 1 to 5.
        switch(idx){

            case 1:
                btn.setBackgroundResource(R.drawable.food_super_type_adp_1_small);
                setBackgroundDrawable(null);
                break;
            case 2:
                btn.setBackgroundResource(R.drawable.food_super_type_adp_2_small);
                setBackgroundDrawable(null);
                break;
            case 3:
                btn.setBackgroundResource(R.drawable.food_super_type_adp_3_small);
                setBackgroundDrawable(null);
                break;
            case 4:
                btn.setBackgroundResource(R.drawable.food_super_type_adp_4_small);
                setBackgroundDrawable(null);
                break;
            case 5:
                btn.setBackgroundResource(R.drawable.food_super_type_adp_5_small);
                setBackgroundDrawable(null);
                break;
        }
    }

    private void upgForUnSelectedTYXD(){
        setBackgroundResource(R.drawable.food_type_unsel_up);
        btn.setBackgroundDrawable(null);
        btn.setTextColor(Color.BLACK);
        if (MemoryCache.getInstance().getBooleanOrLoad(GlobalParams.ShuangZiXingDingZhiKey,false,getContext())){// 双子星定制
            setBackgroundResource(R.drawable.food_type_unsel_up_szx);
        }
    }

    public TextView getBtn() {
        return btn;
    }

    /**
     * Only swaps the reference. The new view is not added to the layout here, and later
     * setOnClickListener and upgStatus calls act on it instead of the view that was laid out.
     */
    public void setBtn(TextView btn) {
        this.btn = btn;
    }

    private void upgStatusTYXD(Boolean selected){
        // 判断是否是当前的类型
        if (selected) {
            upgForSelectedTYXD();
        } else {
            upgForUnSelectedTYXD();
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l){
        // The listener is registered on both the container and the text view, so a tap on either
        // reaches l.
        super.setOnClickListener(l);
        btn.setOnClickListener(l);
    }

    /**
     * Callers pass whether this tab is the current category, and the flag read at construction
     * picks the path.
     */
    public void upgStatus(Boolean selected){

        if (pg_DianCaiTongYiXiaDan){
            upgStatusTYXD(selected);
        }
        else {
            // 判断是否是当前的类型
            if (selected) {
                upgForSelected();
            } else {
                upgForUnSelected();
            }
        }

    }

}
