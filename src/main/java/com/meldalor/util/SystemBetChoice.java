package com.meldalor.util;

/**
 * One system size offered for the cart: name is the button text such as "3/5", value the number
 * of bets per variant sent with the bet.
 */
public class SystemBetChoice {
    private final String name;
    private final int value;

    public SystemBetChoice(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
