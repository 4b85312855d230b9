/*
 * Contract for items with an int id and a name; ID_NAME is a shared key string.
 */
package com.meldalor.model;

public interface Entity {

    String ID_NAME = "entity-id";
    int getId();
    String getName();
}
