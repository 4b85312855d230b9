package com.meldalor.util.subscription;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs one SubscriptionTask on each start. The task itself schedules the next start with an
 * alarm.
 */
public class SubscriptionService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new SubscriptionTask(this).execute();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
