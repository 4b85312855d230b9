/*
 * Contract for objects that expose a time as an int through getTime.
 */
package com.meldalor.model;

public interface Timeable {

	int getTime();

}
