/*
 * Models a live match clock as minutes, seconds and a running direction. fromString parses the
 * server's text and shifts it by elapsed time, delta(long) moves it further by whole seconds, and
 * toString renders it. Both shifts stop at zero. equals treats two timers running in the same
 * direction as equal when they are at most four seconds apart.
 */
package com.meldalor.model;

public class LiveTimer {

    /**
     * An empty string gives null. "S" means stopped, "U" means forward and any other prefix means
     * backward. The text after the first "-" is read as minutes:seconds. delta is in milliseconds,
     * truncated to whole seconds, added to a forward timer and taken from a backward one (never
     * below zero), so "U-12:30" with 5000 gives 12:35.
     */
    public static LiveTimer fromString(String str, long delta) {
        LiveTimer result = null;

        // A null str throws NullPointerException here. Text without ":" after the dash makes
        // substring throw StringIndexOutOfBoundsException, and non-numeric parts make parseLong
        // throw NumberFormatException.
        if (!str.equals("")) {
            result = new LiveTimer();

            if (str.startsWith("S")) {
                result.setState(State.STOPPED);
            } else if (str.startsWith("U")) {
                result.setState(State.FORWARD);
            } else {
                result.setState(State.BACKWARD);
            }

            // Without a "-", indexOf gives -1 and the whole string is read, so "12:30" gives 12
            // minutes 30 seconds and, as it starts with neither S nor U, runs backward.
            String minSecStr = str.substring(str.indexOf("-") + 1);
            long minutes = Long.parseLong(minSecStr.substring(0, minSecStr.indexOf(":")));
            long seconds = Long.parseLong(minSecStr.substring(minSecStr.indexOf(":") + 1));
            result.setMinutes(minutes);
            result.setSeconds(seconds);


            // A stopped timer keeps its parsed value whatever delta is.
            if (result.getState() != State.STOPPED) {
                long currentSeconds = result.getMinutes() * 60 + result.getSeconds();
                delta = delta / 1000;
                currentSeconds += result.getState() == State.FORWARD ? delta : -delta;
                currentSeconds = Math.max(0, currentSeconds);

                result.setMinutes(currentSeconds / 60);
                result.setSeconds(currentSeconds % 60);
            }
        }

        return result;
    }

    public enum State {
        STOPPED, FORWARD, BACKWARD
    }

    private volatile long minutes;
    private volatile long seconds;
    private volatile State state;

    public long getMinutes() {
        return minutes;
    }

    public void setMinutes(long minutes) {
        this.minutes = minutes;
    }

    public long getSeconds() {
        return seconds;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }

    /**
     * Takes whole seconds, not milliseconds. Any state other than FORWARD counts down, including
     * STOPPED; e.g. 0:03 with 5 gives 0:00.
     */
    public void delta(long secs) {
        long currentSecs = minutes * 60 + seconds;

        if (state == State.FORWARD) {
            currentSecs += secs;
        } else {
            currentSecs -= secs;
        }

        // Stops at zero, as fromString does.
        if (currentSecs < 0) {
            currentSecs = 0;
        }

        this.minutes = currentSecs / 60;
        this.seconds = currentSecs % 60;
    }

    public String toString() {
        // Above 120 minutes the clock prints as "--:--"; otherwise seconds are zero-padded, so 5
        // minutes 7 seconds gives "5:07".
        return minutes > 120 ? "--:--" : String.format("%d:%02d", minutes, seconds);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof LiveTimer) {
            LiveTimer other = (LiveTimer) o;

            // A STOPPED other never matches. Timers within four seconds count as equal, e.g. 12:30
            // and 12:34 both forward, while 12:30 and 12:35 are not.
            if (other.getState() != State.STOPPED && getState() == other.getState() && delta(other) <= 4) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Absolute difference in total seconds, ignoring state.
     */
    private long delta(LiveTimer other) {
        long secDelta1 = minutes * 60 + seconds;
        long secDelta2 = other.getMinutes() * 60 + other.getSeconds();
        return Math.abs(secDelta1 - secDelta2);
    }
}
