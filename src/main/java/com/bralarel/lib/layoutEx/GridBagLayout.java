package com.bralarel.lib.layoutEx;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One-axis layout builder by weights: each view or glue (empty space) gets the share of the
 * target's length that its weight gives. doLayout replaces the target's children, then the builder
 * is empty again (the orientation is kept) and can lay out the next target.
 */
public class GridBagLayout {

    private int orientation = LinearLayout.HORIZONTAL;
    // A null view is glue.
    private final List<View> views = new ArrayList<View>();
    private final List<Float> weights = new ArrayList<Float>();

    /** 0 horizontal (the default), 1 vertical. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void add(View v, float weight) {
        views.add(v);
        weights.add(weight);
    }

    public void addGlue(float weight) {
        add(null, weight);
    }

    public void doLayout(LinearLayout target) {
        target.removeAllViews();
        target.setOrientation(orientation);
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v == null) {
                v = new View(target.getContext());
            }
            float w = weights.get(i);
            LinearLayout.LayoutParams lp = (orientation == LinearLayout.VERTICAL)
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, w)
                    : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, w);
            target.addView(v, lp);
        }
        views.clear();
        weights.clear();
    }
}
