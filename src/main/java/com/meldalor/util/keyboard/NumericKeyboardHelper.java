/*
 * Connects a NumericKeyboardView to one EditText. The constructor gives the view its keyboard and
 * registers this helper as its key listener, so every tap arrives in onKey. Digit codes are
 * appended, delete trims the last character and done is passed to the listener set through
 * setOnDoneListener; the other callbacks do nothing.
 */
package com.meldalor.util.keyboard;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.widget.EditText;

/**
 * Drives a NumericKeyboardView for one EditText: digit keys append their character, delete
 * removes the last one and done calls the OnDoneListener. The key codes are those of the
 * keyboard_numeric XML resource.
 */
public class NumericKeyboardHelper implements KeyboardView.OnKeyboardActionListener {

    public interface OnDoneListener {
        void onDone();
    }

    private final EditText editText;
    private OnDoneListener onDoneListener;

    public NumericKeyboardHelper(Activity activity, NumericKeyboardView keyboardView, EditText editText) {
        this.editText = editText;
        keyboardView.setKeyboard(new NumericKeyboard(activity));
        keyboardView.setOnKeyboardActionListener(this);
    }

    public void setOnDoneListener(OnDoneListener onDoneListener) {
        this.onDoneListener = onDoneListener;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        Editable text = editText.getText();
        // The primary codes of the digit keys are the character codes of '0' to '9', so the cast
        // appends that digit.
        if (primaryCode >= '0' && primaryCode <= '9') {
            text.append((char) primaryCode);
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            // Delete on an empty field does nothing.
            if (text.length() > 0) {
                text.delete(text.length() - 1, text.length());
            }
        } else if (primaryCode == Keyboard.KEYCODE_DONE) {
            // The done listener has to be set before done is pressed.
            onDoneListener.onDone();
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
