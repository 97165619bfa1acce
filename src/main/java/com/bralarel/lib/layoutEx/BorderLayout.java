package com.bralarel.lib.layoutEx;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.EnumMap;
import java.util.Map;

/**
 * Border layout builder: NORTH and SOUTH span the width at their content's height, WEST and EAST
 * sit between them at their content's width, CENTER takes the space left. One view per region
 * (a later add replaces it). doLayout replaces the target's children and empties the builder.
 */
public class BorderLayout {

    public enum POSTION { NORTH, SOUTH, EAST, WEST, CENTER }

    private final Map<POSTION, View> regions = new EnumMap<POSTION, View>(POSTION.class);

    public void add(View v, POSTION p) {
        regions.put(p, v);
    }

    public void doLayout(LinearLayout target) {
        final int match = ViewGroup.LayoutParams.MATCH_PARENT;
        final int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        target.removeAllViews();
        target.setOrientation(LinearLayout.VERTICAL);

        View center = regions.get(POSTION.CENTER);
        if (center == null) {
            // Keeps the edges at the edges.
            center = new View(target.getContext());
        }
        View west = regions.get(POSTION.WEST);
        View east = regions.get(POSTION.EAST);
        View middle = center;
        if (west != null || east != null) {
            LinearLayout row = new LinearLayout(target.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            if (west != null) {
                row.addView(west, new LinearLayout.LayoutParams(wrap, match));
            }
            row.addView(center, new LinearLayout.LayoutParams(0, match, 1));
            if (east != null) {
                row.addView(east, new LinearLayout.LayoutParams(wrap, match));
            }
            middle = row;
        }

        View north = regions.get(POSTION.NORTH);
        if (north != null) {
            target.addView(north, new LinearLayout.LayoutParams(match, wrap));
        }
        target.addView(middle, new LinearLayout.LayoutParams(match, 0, 1));
        View south = regions.get(POSTION.SOUTH);
        if (south != null) {
            target.addView(south, new LinearLayout.LayoutParams(match, wrap));
        }
        regions.clear();
    }
}
