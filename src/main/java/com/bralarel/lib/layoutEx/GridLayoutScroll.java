package com.bralarel.lib.layoutEx;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling grid: rows x cols cells fill the visible area, and the grid grows and scrolls along
 * the orientation. Vertical (the default: callers that never set it are lists of rows, e.g.
 * 7 x 4 tables or 5 x 1 reasons) fills lines of cols cells row by row and scrolls down;
 * horizontal fills lines of rows cells column by column and scrolls sideways. Each line is
 * 1/rows (vertical) or 1/cols (horizontal) of the visible length, times the largest weight added
 * in it (default 1); the cells of a line share its width equally, and a short last line keeps
 * empty cells. The visible length is only known when the scroll view is measured, so the line
 * sizes are set there. doLayout replaces the target's children and empties the builder.
 */
public class GridLayoutScroll {

    private final int rows;
    private final int cols;
    private int orientation = LinearLayout.VERTICAL;
    private boolean needScrollbars = false;
    private boolean fadeScrollbars = true;
    private final List<View> views = new ArrayList<View>();
    private final List<Double> weights = new ArrayList<Double>();

    public GridLayoutScroll(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
    }

    /** The growth and scroll axis: 0 horizontal, 1 vertical (the default). */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setNeedScrollbars(boolean needScrollbars) {
        this.needScrollbars = needScrollbars;
    }

    public void setFadeScrollbars(boolean fadeScrollbars) {
        this.fadeScrollbars = fadeScrollbars;
    }

    public void add(View v) {
        add(v, 1.0);
    }

    /** The cell's line gets weight times the usual length along the scroll axis. */
    public void add(View v, Double weight) {
        views.add(v);
        weights.add(weight);
    }

    public void doLayout(LinearLayout target) {
        final int match = ViewGroup.LayoutParams.MATCH_PARENT;
        final int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        final boolean vertical = orientation == LinearLayout.VERTICAL;
        final int perLine = vertical ? cols : rows;
        final int visibleLines = vertical ? rows : cols;
        Context ctx = target.getContext();

        final LinearLayout body = new LinearLayout(ctx);
        body.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        int lineCount = (views.size() + perLine - 1) / perLine;
        final double[] lineWeights = new double[lineCount];
        for (int l = 0; l < lineCount; l++) {
            LinearLayout line = new LinearLayout(ctx);
            line.setOrientation(vertical ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            double w = 0;
            for (int c = 0; c < perLine; c++) {
                int i = l * perLine + c;
                View v = (i < views.size()) ? views.get(i) : new View(ctx);
                if (i < views.size()) {
                    w = Math.max(w, weights.get(i));
                }
                line.addView(v, vertical ? new LinearLayout.LayoutParams(0, match, 1)
                        : new LinearLayout.LayoutParams(match, 0, 1));
            }
            lineWeights[l] = w;
            body.addView(line, vertical ? new LinearLayout.LayoutParams(match, wrap)
                    : new LinearLayout.LayoutParams(wrap, match));
        }

        FrameLayout scroll;
        if (vertical) {
            scroll = new ScrollView(ctx) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    sizeLines(body, lineWeights, visibleLines, true, heightMeasureSpec,
                            getPaddingTop() + getPaddingBottom());
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            };
            scroll.setVerticalScrollBarEnabled(needScrollbars);
            scroll.addView(body, new FrameLayout.LayoutParams(match, wrap));
        } else {
            scroll = new HorizontalScrollView(ctx) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    sizeLines(body, lineWeights, visibleLines, false, widthMeasureSpec,
                            getPaddingLeft() + getPaddingRight());
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            };
            scroll.setHorizontalScrollBarEnabled(needScrollbars);
            scroll.addView(body, new FrameLayout.LayoutParams(wrap, match));
        }
        scroll.setScrollbarFadingEnabled(fadeScrollbars);

        target.removeAllViews();
        target.addView(scroll, new LinearLayout.LayoutParams(match, match));
        views.clear();
        weights.clear();
    }

    /**
     * Gives each line its length from the scroll view's visible length, before the scroll view
     * measures its content (which it does with an unbounded length along the scroll axis).
     */
    private static void sizeLines(LinearLayout body, double[] lineWeights, int visibleLines,
            boolean vertical, int measureSpec, int padding) {
        if (View.MeasureSpec.getMode(measureSpec) == View.MeasureSpec.UNSPECIFIED) {
            return;
        }
        double unit = (double) (View.MeasureSpec.getSize(measureSpec) - padding) / visibleLines;
        boolean changed = false;
        for (int l = 0; l < lineWeights.length; l++) {
            ViewGroup.LayoutParams lp = body.getChildAt(l).getLayoutParams();
            int size = (int) Math.max(0, Math.round(unit * lineWeights[l]));
            if (vertical && lp.height != size) {
                lp.height = size;
                changed = true;
            } else if (!vertical && lp.width != size) {
                lp.width = size;
                changed = true;
            }
        }
        if (changed) {
            // The body's own measure spec may be unchanged, so make it measure its lines again.
            body.forceLayout();
        }
    }
}
