/*
 * Holds one settings profile as plain fields with getters and setters. A static lookup maps the
 * two built-in profile names to their string resources, and getFlexBet turns the integer
 * applyChanges mode into the word no, any or up.
 */
package com.meldalor.util.settings;

import com.meldalor.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Object representation of profile.
 */
public class Profile {
    /**
     * Filled once by the static block with DEFAULT_NAME1 and DEFAULT_NAME2; its keys alone decide
     * which names count as default profiles.
     */
    private static Map<String, Integer> defaultProfileRefs = new HashMap<String, Integer>();

    public static final String DEFAULT_NAME1 = "default1";
    public static final String DEFAULT_NAME2 = "default2";

    /**
     * Allowed values of applyChanges; getFlexBet maps each of them to a word and treats any other
     * value like APPLY_NO_CHANGES.
     */
    public static final int APPLY_NO_CHANGES = 0;
    public static final int APPLY_ALL_CHANGES = 1;
    public static final int APPLY_ONLY_UP_CHANGES = 2;

    private String name;

    private boolean isDefault;

    private boolean current;

    private boolean totalExpanded;

    private boolean handExpanded;

    private boolean keepCart;

    private boolean confirmStake;

    private boolean applyTotalHandChanges;

    private String appPass;

    private boolean autoUpdateOnlyLive;

    /**
     * Holds one of the APPLY_ constants and is read by getFlexBet.
     */
    private int applyChanges;

    private boolean isFastBetEnabled;

    private double fastBet;

    private int rowId;

    static {
        defaultProfileRefs.put(DEFAULT_NAME1, R.string.profile_default1_name);
        defaultProfileRefs.put(DEFAULT_NAME2, R.string.profile_default2_name);
    }

    /**
     * Pass only names for which isDefaultProfile is true: for any other name the map returns null,
     * which cannot be unboxed to int and throws NullPointerException.
     */
    public static int getProfileNameRef(String defaultName) {
        return defaultProfileRefs.get(defaultName);
    }

    /**
     * Decides by name alone, independent of the isDefault field of any Profile instance.
     */
    public static boolean isDefaultProfile(String profileName) {
        return defaultProfileRefs.containsKey(profileName);
    }

    public boolean isFastBetEnabled() {
        return isFastBetEnabled;
    }

    public void setFastBetEnabled(boolean value) {
        isFastBetEnabled = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isTotalExpanded() {
        return totalExpanded;
    }

    public void setTotalExpanded(boolean totalExpanded) {
        this.totalExpanded = totalExpanded;
    }

    public boolean isHandExpanded() {
        return handExpanded;
    }

    public void setHandExpanded(boolean handExpanded) {
        this.handExpanded = handExpanded;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public boolean isKeepCart() {
        return keepCart;
    }

    public void setKeepCart(boolean keepCart) {
        this.keepCart = keepCart;
    }

    public boolean isConfirmStake() {
        return confirmStake;
    }

    public void setConfirmStake(boolean confirmStake) {
        this.confirmStake = confirmStake;
    }

    public String getAppPass() {
        return appPass;
    }

    public void setAppPass(String appPass) {
        this.appPass = appPass;
    }

    public boolean isAutoUpdateOnlyLive() {
        return autoUpdateOnlyLive;
    }

    public void setAutoUpdateOnlyLive(boolean autoUpdateOnlyLive) {
        this.autoUpdateOnlyLive = autoUpdateOnlyLive;
    }

    public int getApplyChanges() {
        return applyChanges;
    }

    public void setApplyChanges(int applyChanges) {
        this.applyChanges = applyChanges;
    }

    public double getFastBet() {
        return fastBet;
    }

    public void setFastBet(double fastBet) {
        this.fastBet = fastBet;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public boolean isApplyTotalHandChanges() {
        return applyTotalHandChanges;
    }

    public void setApplyTotalHandChanges(boolean applyTotalHandChanges) {
        this.applyTotalHandChanges = applyTotalHandChanges;
    }

    /**
     * Maps applyChanges to the flex bet word: 0 gives no, 1 gives any, 2 gives up. Any other
     * value, for example 5, reaches the default branch and also gives no.
     */
    public String getFlexBet(){
        String flexBet = "no";
        switch (this.applyChanges){
            case APPLY_NO_CHANGES :
                flexBet = "no";
                break;
            case APPLY_ALL_CHANGES :
                flexBet = "any";
                break;
            case APPLY_ONLY_UP_CHANGES :
                flexBet = "up";
                break;
            default:
                flexBet = "no";
        }
        return flexBet;
    }
}
