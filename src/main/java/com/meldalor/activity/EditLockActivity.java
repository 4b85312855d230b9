/*
 * Lets the user enter a lock code on an on-screen numeric keyboard and returns it to the calling
 * activity as a result. NumericKeyboardHelper writes into the password field and calls onDone,
 * which accepts the code only when it has exactly PASS_LENGTH characters.
 */
package com.meldalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.util.keyboard.NumericKeyboardHelper;
import com.meldalor.util.keyboard.NumericKeyboardView;

public class EditLockActivity extends MeldalorActivity implements NumericKeyboardHelper.OnDoneListener {

    public static final String PASS_FIELD = "lock-pass";
    public static final int PASS_LENGTH = 4;

    private EditText passEdit;
    private NumericKeyboardHelper keyboardHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_edit);
        passEdit = (EditText)findViewById(R.id.app_password);
        // Touch does not focus the field, so input comes through the numeric keyboard helper.
        passEdit.setFocusableInTouchMode(false);

        NumericKeyboardView keyboardView = (NumericKeyboardView)findViewById(R.id.keyboard);
        keyboardHelper = new NumericKeyboardHelper(this, keyboardView, passEdit);
        keyboardHelper.setOnDoneListener(this);
    }

    @Override
    public void onDone() {
        String appPass = passEdit.getText().toString().trim();
        // The code is trimmed first, so " 1234" counts as four characters; any other length keeps
        // the screen open and shows an error toast.
        if (appPass.length() == PASS_LENGTH) {
            Intent data = new Intent();
            data.putExtra(PASS_FIELD, appPass);
            setResult(RESULT_OK, data);
            finish();
        }
        else {
            Toast.makeText(this, R.string.password_length_error, Toast.LENGTH_SHORT).show();
        }
    }

    public void onClearPassClick(View view) {
        // The result is RESULT_OK as in onDone, but it has no PASS_FIELD extra.
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }
}
