/*
 * KeyboardView subclass that adds no behaviour of its own; both constructors pass the context,
 * attributes and optional default style straight to KeyboardView, so it can be declared in layout
 * XML.
 */
package com.meldalor.util.keyboard;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

public class NumericKeyboardView extends KeyboardView {
    public NumericKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);
    }

    public NumericKeyboardView(Context context, AttributeSet attrs) {
        super (context, attrs);
    }
}
