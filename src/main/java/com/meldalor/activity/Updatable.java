/*
 * A contract for objects that run an update task at a period that can be set, with explicit start
 * and stop.
 */
package com.meldalor.activity;

public interface Updatable {
    void startUpdate();

    void stopUpdate();

    Runnable getUpdateTask();

    long getUpdatePeriod();

    void setUpdatePeriod(long updatePeriod);
}
