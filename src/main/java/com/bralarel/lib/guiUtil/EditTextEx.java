/*
 * Plain EditText subclass, built in code from a Context; it adds no behaviour.
 */
package com.bralarel.lib.guiUtil;

import android.content.Context;
import android.widget.EditText;

public class EditTextEx extends EditText {

    public EditTextEx(Context context) {
        super(context);
    }
}
