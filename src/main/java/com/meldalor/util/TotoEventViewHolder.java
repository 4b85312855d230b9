/*
 * Holds references to the date, sport name and name text views and the three check boxes of one
 * Toto event row, so each can be looked up once, stored with a setter and read back later through
 * its getter. Every field stays null until its setter is called, and each getter returns whatever
 * was last set.
 */
package com.meldalor.util;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Access element children of Toto event list view element.
 */
public class TotoEventViewHolder {

    private TextView date;
    private TextView sportName;
    private TextView name;

    /**
     * Three independent check boxes, told apart only by the suffixes 1, X and 2; setting one does
     * not touch the others.
     */
    private CheckBox checkBox1;
    private CheckBox checkBoxX;
    private CheckBox checkBox2;

    public TextView getName() {
        return name;
    }

    public void setName(TextView name) {
        this.name = name;
    }

    public CheckBox getCheckBox1() {
        return checkBox1;
    }

    public void setCheckBox1(CheckBox checkBox1) {
        this.checkBox1 = checkBox1;
    }

    public CheckBox getCheckBoxX() {
        return checkBoxX;
    }

    public void setCheckBoxX(CheckBox checkBoxX) {
        this.checkBoxX = checkBoxX;
    }

    public CheckBox getCheckBox2() {
        return checkBox2;
    }

    public void setCheckBox2(CheckBox checkBox2) {
        this.checkBox2 = checkBox2;
    }

    public TextView getDate() {
        return date;
    }

    public void setDate(TextView date) {
        this.date = date;
    }

    public TextView getSportName() {
        return sportName;
    }

    public void setSportName(TextView sportName) {
        this.sportName = sportName;
    }
}
