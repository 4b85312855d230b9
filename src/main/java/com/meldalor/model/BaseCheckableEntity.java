/*
 * Gives entities a checked flag, false by default, and makes them serializable; subclasses supply
 * the Timeable and Entity methods.
 */
package com.meldalor.model;

import java.io.Serializable;

public abstract class BaseCheckableEntity implements Timeable, Entity, Serializable{
    private boolean checked;

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

}
