/*
 * Marks the app locked once no client has stayed bound for LOCK_DELAY milliseconds. Binding or
 * rebinding cancels any pending lock task and clears the background flag. Unbinding sets the flag
 * and schedules a fresh task on a daemon timer; when the task fires it locks only if the flag is
 * still set.
 */
package com.meldalor.util.lock;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.meldalor.MeldalorApp;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implementation of service to locker.
 */
public class LockService  extends Service{
	public static final int LOCK_DELAY = 5000;

	private volatile LockTask lockTask;
	private Timer timer = new Timer(true);
    private AtomicBoolean isBackground = new AtomicBoolean(true);
	
	@Override
	public IBinder onBind(Intent intent) {
        setUp();
		return null;
	}
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
        setUp();
	}

    private void setUp(){
        if (lockTask != null){
            lockTask.cancel();
        }
        isBackground.set(false);
    }

	@Override
	public boolean onUnbind(Intent intent) {
        isBackground.set(true);
		lockTask = new LockTask();
        timer.schedule(lockTask, LOCK_DELAY);

		// Returning true makes the system call onRebind for later binds, so setUp still runs on
		// each return to the foreground.
		return true;
	}
	private class LockTask extends TimerTask {

		public LockTask() {
		}

		@Override
		public void run() {
            if (isBackground.get()) {
                MeldalorApp.setLocked(true);
            }
		}

	};

}
