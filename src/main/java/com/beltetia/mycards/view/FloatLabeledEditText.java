/*
 * An EditText subclass with no behavior of its own. Both constructors just pass through, and the
 * one taking attrs is the one layout inflation calls.
 */
package com.beltetia.mycards.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of add_dialog: its hint is its label, and getText() is what was typed.
 */
public class FloatLabeledEditText extends EditText {

    public FloatLabeledEditText(Context context) {
        super(context);
    }

    public FloatLabeledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
