package com.bralarel.lib.layoutEx;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks views over each other in add order (later ones on top), each filling the target.
 * Used with RelativeLayout targets. doLayout replaces the target's children and empties the
 * builder.
 */
public class FrameLayoutEx {

    private final List<View> views = new ArrayList<View>();

    public void add(View v) {
        views.add(v);
    }

    public void doLayout(ViewGroup target) {
        target.removeAllViews();
        for (View v : views) {
            target.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        views.clear();
    }
}
