/*
 * A keyboard whose keys are all loaded from the keyboard_numeric XML resource for the given
 * context.
 */
package com.meldalor.util.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

import com.meldalor.R;

public class NumericKeyboard extends Keyboard {
    public NumericKeyboard(Context context) {
        super (context, R.xml.keyboard_numeric);
    }
}
