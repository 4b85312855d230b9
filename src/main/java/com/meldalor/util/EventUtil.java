/*
 * Builds an event's display title: a non-zero parent id gives "team1 - team2 name", otherwise just
 * the event's name.
 */
package com.meldalor.util;

import com.meldalor.model.Event;

public class EventUtil {

    public static String prepareTitle(Event event) {

        String eventTitle;

        if (event.getParentId() != 0) {
            eventTitle = event.getTeam1() + " - " + event.getTeam2() + " " +
                         event.getName();
        } else {
            eventTitle = event.getName();
        }
        return eventTitle;
    }
}
