package com.meldalor.model;

/**
 * A sport (a tournament) of the line. sportKind is the name of its sport kind, which heads the
 * list section it falls in.
 */
public class Sport extends BaseCheckableEntity {
    private int id;
    private String name;
    private int time;
    private String sportKind;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTime() {
        return time;
    }

    public String getSportKind() {
        return sportKind;
    }

    @Override
    public String toString() {
        // The list filter matches on this text.
        return name;
    }
}
