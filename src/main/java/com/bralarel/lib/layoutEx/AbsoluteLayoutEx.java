package com.bralarel.lib.layoutEx;

import android.view.View;
import android.widget.LinearLayout;

/**
 * One-axis layout builder by running end positions (1280x800 design units): each view or glue
 * spans from where the previous piece ended to the position given, and doLayout gives it that
 * length as its weight, so the pieces keep their proportions at any target size. Zero-length or
 * backwards pieces get weight 0. doLayout replaces the target's children, then the builder is
 * empty and starts again at 0 (the orientation is kept). Views must have no parent yet.
 */
public class AbsoluteLayoutEx {

    private final GridBagLayout pieces = new GridBagLayout();
    private int cursor = 0;

    /** 0 horizontal (the default), 1 vertical. */
    public void setOrientation(int orientation) {
        pieces.setOrientation(orientation);
    }

    public void add(View v, int endPos) {
        pieces.add(v, Math.max(0, endPos - cursor));
        cursor = endPos;
    }

    public void addGlue(int endPos) {
        pieces.addGlue(Math.max(0, endPos - cursor));
        cursor = endPos;
    }

    public void doLayout(LinearLayout target) {
        pieces.doLayout(target);
        cursor = 0;
    }
}
