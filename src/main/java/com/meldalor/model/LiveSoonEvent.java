/*
 * An Event with a line flag and a Date parsed lazily from the event's date text.
 */
package com.meldalor.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LiveSoonEvent extends Event {

    public static final String LIVE_SOON_EVENT_KEY = "live-soon-event";

    public boolean line;
    /**
     * The pattern holds day, month, hour and minute only. SimpleDateFormat is not thread-safe, and
     * every getDateObj call on this object uses this one instance.
     */
    private transient final SimpleDateFormat df = new SimpleDateFormat("dd.MM HH:mm");
    private Date dateObj;

    public Date getDateObj() {
        // Parsed once and cached. Text that does not match the pattern, e.g. one without the time,
        // throws a RuntimeException wrapping the ParseException.
        if (dateObj == null) {
            try {
                dateObj = df.parse(getDate());
                // the parsed date carries no year, so the current one is applied
                dateObj.setYear(Calendar.getInstance().get(Calendar.YEAR) - 1900);
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        }

        return dateObj;
    }
}
