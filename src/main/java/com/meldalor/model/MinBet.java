/*
 * Holds one minimum stake per bet kind as a plain mutable bean, with a getter and setter pair for
 * each of six double fields. Nothing is validated, so zero, negative or NaN values are stored as
 * given, and a new instance starts with every minimum at 0.0 until a setter or a deserializer
 * fills it.
 */
package com.meldalor.model;

public class MinBet {
    private double minSingle;
    private double minExpress;
    private double minVariant;
    private double minSystem;
    private double minToto;
    private double minWin;

    public double getMinSingle() {
        return minSingle;
    }

    public void setMinSingle(double minSingle) {
        this.minSingle = minSingle;
    }

    public double getMinExpress() {
        return minExpress;
    }

    public void setMinExpress(double minExpress) {
        this.minExpress = minExpress;
    }

    public double getMinVariant() {
        return minVariant;
    }

    public void setMinVariant(double minVariant) {
        this.minVariant = minVariant;
    }

    public double getMinSystem() {
        return minSystem;
    }

    public void setMinSystem(double minSystem) {
        this.minSystem = minSystem;
    }

    public double getMinToto() {
        return minToto;
    }

    public void setMinToto(double minToto) {
        this.minToto = minToto;
    }

    public double getMinWin() {
        return minWin;
    }

    public void setMinWin(double minWin) {
        this.minWin = minWin;
    }
}
