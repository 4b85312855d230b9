/*
 * Represents one betting quote (name, value, blocked and updated flags, cart labels and a
 * parameter) and keeps two class-wide tables keyed by the six outcome names 1, X, 2, 1X, 12 and
 * X2. One table maps each name to a button resource id; the other records a per-name updated flag,
 * which clearUpdatedButtons resets and setUpdatedButtonByName sets. Instance fields are volatile,
 * so a write on one thread is seen by reads on another, but no read-then-write sequence on them is
 * atomic.
 */
package com.meldalor.model;

import com.meldalor.R;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Quote implements Entity, Serializable {
    public static final String QUOTE_NAME = "quote";

    /**
     * Filled once in the static block and not changed afterwards; getButtonResByName reads it
     * without locking.
     */
    private static final Map<String, Integer> buttonMap = new HashMap<String, Integer>(6);
    /**
     * Writes go through the synchronized static methods, but getUpdatedButtonsByNames returns the
     * live map, so its readers do not hold that lock.
     */
    private static final Map<String, Boolean> updatedButtonsByNames;
    private volatile String name;
    private volatile String quote;
    private volatile int subcategotyId;
    private volatile double value;
    private volatile int id;
    private volatile boolean blocked;
    private volatile boolean updated;
    private volatile String subName;
    private volatile String cartQuoteName;
    private volatile String cartEventName;
    /**
     * Gson reads this field from the JSON key p.
     */
    @SerializedName("p") private volatile String param;
    private volatile boolean paramUpdated;

    static {
        buttonMap.put("1",  R.id.quotes_button_1);
        buttonMap.put("X",  R.id.quotes_button_x);
        buttonMap.put("2",  R.id.quotes_button_2);
        buttonMap.put("1X", R.id.quotes_button_1x);
        buttonMap.put("12", R.id.quotes_button_12);
        buttonMap.put("X2", R.id.quotes_button_x2);

        updatedButtonsByNames = new HashMap<String, Boolean>(6);
        updatedButtonsByNames.put("1", false);
        updatedButtonsByNames.put("X", false);
        updatedButtonsByNames.put("2", false);
        updatedButtonsByNames.put("1X", false);
        updatedButtonsByNames.put("12", false);
        updatedButtonsByNames.put("X2", false);
    }

    /**
     * Sets every key present back to false; putting a new value for an existing key during the
     * keySet loop leaves the map's structure unchanged, so the iteration does not fail.
     */
    public static synchronized void clearUpdatedButtons() {
        for (String name : updatedButtonsByNames.keySet()) {
            updatedButtonsByNames.put(name, false);
        }
    }

    /**
     * A name outside the six starting keys becomes a new entry, and later calls to
     * clearUpdatedButtons reset it too.
     */
    public static synchronized void setUpdatedButtonByName(String name, boolean isUpdated) {
        updatedButtonsByNames.put(name, isUpdated);
    }

    public static Map<String, Boolean> getUpdatedButtonsByNames() {
        return updatedButtonsByNames;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public void setSubcategotyId(int subcategotyId) {
        this.subcategotyId = subcategotyId;
    }

    public int getSubcategotyId() {
        return subcategotyId;
    }

    /**
     * The map value is unboxed, so a name that is not one of the six keys, such as "X1", yields
     * null and throws NullPointerException.
     */
    public static int getButtonResByName(String name) {
        return buttonMap.get(name);
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public boolean isUpdated() {
        return updated;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String name) {
        this.subName = name;
    }

    public String getCartQuoteName() {
        return cartQuoteName;
    }

    public void setCartQuoteName(String cartQuoteName) {
        this.cartQuoteName = cartQuoteName;
    }

    public String getCartEventName() {
        return cartEventName;
    }

    public void setCartEventName(String cartEventName) {
        this.cartEventName = cartEventName;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    /**
     * Matches on id, blocked flag, value, quote text and name; a non-Quote argument throws
     * ClassCastException, and a null quote or name throws NullPointerException.
     */
    @Override
    public boolean equals(Object e) {
        Quote q = (Quote) e;
        return getId() == q.getId() && isBlocked() == q.isBlocked()
                && getValue() == q.getValue()
                && getQuote().equals(q.getQuote())
                && getName().equals(q.getName());
    }

    public boolean isParamUpdated() {
        return paramUpdated;
    }

    public void setParamUpdated(boolean paramUpdated) {
        this.paramUpdated = paramUpdated;
    }
}
