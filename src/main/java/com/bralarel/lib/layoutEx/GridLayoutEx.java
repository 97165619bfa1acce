package com.bralarel.lib.layoutEx;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed grid of equal cells, filled row by row in add order. Cells left over stay empty, so the
 * cell size does not depend on how many views are added (callers pad with blank views to place
 * one). Every caller adds at most rows x cols views; more would go on further rows of cols cells,
 * all rows sharing the height equally, so no view is lost. doLayout replaces the target's
 * children and empties the builder.
 */
public class GridLayoutEx {

    private final int rows;
    private final int cols;
    private final List<View> views = new ArrayList<View>();

    public GridLayoutEx(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
    }

    public void add(View v) {
        views.add(v);
    }

    public void doLayout(LinearLayout target) {
        target.removeAllViews();
        target.setOrientation(LinearLayout.VERTICAL);
        int rowCount = Math.max(rows, (views.size() + cols - 1) / cols);
        for (int r = 0; r < rowCount; r++) {
            LinearLayout row = new LinearLayout(target.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int c = 0; c < cols; c++) {
                int i = r * cols + c;
                View v = (i < views.size()) ? views.get(i) : new View(target.getContext());
                row.addView(v, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            target.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        views.clear();
    }
}
