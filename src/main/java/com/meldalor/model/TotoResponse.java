/*
 * Reply for the current toto drawing, with its events. Each TotoEvent pairs server fields (name,
 * date and sport) with client state: its position and the ticks for 1, X and 2. The client fields
 * are transient, so serializers that honour the keyword neither read nor write them, and they
 * start at 0 and false.
 */
package com.meldalor.model;

import java.util.List;

/**
 * The current toto drawing. pool and jackPot are shown as sent. The event numbers and the ticks
 * are set on the client.
 */
public class TotoResponse extends BaseServerResponse {
    private int number;
    private String date;
    private String pool;
    private String jackPot;
    private List<TotoEvent> events;

    public int getNumber() {
        return number;
    }

    public String getDate() {
        return date;
    }

    public String getPool() {
        return pool;
    }

    public String getJackPot() {
        return jackPot;
    }

    public List<TotoEvent> getEvents() {
        return events;
    }

    /**
     * The server fields have only getters; only the client state can be changed.
     */
    public static class TotoEvent {
        private transient int number;
        private String name;
        private String date;
        private String sport;
        private transient boolean selected1;
        private transient boolean selectedX;
        private transient boolean selected2;

        public int getNumber() {
            return number;
        }

        /**
         * TotoBet counts positions from 1, so the first event should get 1.
         */
        public void setNumber(int number) {
            this.number = number;
        }

        public String getName() {
            return name;
        }

        public String getDate() {
            return date;
        }

        public String getSport() {
            return sport;
        }

        public boolean isSelected1() {
            return selected1;
        }

        public void setSelected1(boolean selected1) {
            this.selected1 = selected1;
        }

        public boolean isSelectedX() {
            return selectedX;
        }

        public void setSelectedX(boolean selectedX) {
            this.selectedX = selectedX;
        }

        public boolean isSelected2() {
            return selected2;
        }

        public void setSelected2(boolean selected2) {
            this.selected2 = selected2;
        }

        /**
         * True when at least one of 1, X and 2 is ticked.
         */
        public boolean isSelected() {
            // For example, with only selectedX ticked this returns true. With none of the three
            // ticked it returns false, and the event has no pick.
            return selected1 || selectedX || selected2;
        }
    }
}
