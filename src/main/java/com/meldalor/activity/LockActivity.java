/*
 * Lock screen that asks for the current profile's app password on an on-screen numeric keyboard.
 * When NumericKeyboardHelper reports done, onDone compares the trimmed input with
 * Profile.getAppPass. On a match it clears the app's locked flag and closes. While resumed, the
 * screen binds to LockService with a new MeldalorActivity.LockServiceConnection and unbinds in
 * onPause, so every bind is paired with one unbind.
 */
package com.meldalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import com.meldalor.MeldalorApp;
import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.util.keyboard.NumericKeyboardHelper;
import com.meldalor.util.keyboard.NumericKeyboardView;
import com.meldalor.util.lock.LockService;
import com.meldalor.util.settings.Profile;

/**
 * Экран, когда приложение заблокировано
 */
public class LockActivity extends Activity implements NumericKeyboardHelper.OnDoneListener
{

    private EditText passEdit;
    private NumericKeyboardHelper keyboardHelper;
    private ServiceConnection serviceConnection;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock);

        passEdit = (EditText) findViewById(R.id.app_password);
        // Touching the field does not focus it; digits reach it only through the
        // NumericKeyboardView via the helper.
        passEdit.setFocusableInTouchMode(false);

        NumericKeyboardView keyboard = (NumericKeyboardView) findViewById(R.id.keyboard);
        keyboardHelper = new NumericKeyboardHelper(this, keyboard, passEdit);
        keyboardHelper.setOnDoneListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        serviceConnection = new MeldalorActivity.LockServiceConnection();
        Intent intent = new Intent(this, LockService.class);
        // Flags of 0 leave out BIND_AUTO_CREATE, so this binds only to a service that is already
        // running and does not start it.
        bindService(intent, serviceConnection, 0);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Releases the connection created in the matching onResume; a new connection object is
        // made on each resume.
        unbindService(serviceConnection);
    }

    public void onDone()
    {
        String pass = passEdit.getText().toString().trim();
        Profile curProfile = MeldalorApp.getCurrentProfile();
        String appPass = curProfile.getAppPass();
        // A wrong password leaves the screen open with the entered text; a null app password never
        // matches.
        if (pass.equals(appPass))
        {
            MeldalorApp.setLocked(false);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result;
        // A repeat count of 0 limits this to the first press, ignoring auto-repeat while Back is
        // held.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            // Closes the screen without clearing the locked flag.
            finish();
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
