/*
 * Plain TextView subclass, built in code from a Context; it adds no behaviour.
 */
package com.bralarel.lib.guiUtil;

import android.content.Context;
import android.widget.TextView;

public class TextViewEx extends TextView {

    public TextViewEx(Context context) {
        super(context);
    }
}
