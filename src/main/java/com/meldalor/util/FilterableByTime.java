/*
 * Declares one method, filterByTime, which takes a count of days.
 */
package com.meldalor.util;

public interface FilterableByTime {

    void filterByTime(int days);

}
