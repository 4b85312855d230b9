/*
 * Serializable ticket type that pairs an int code with a name, which toString returns for display.
 */
package com.meldalor.model;

import java.io.Serializable;

public class TicketType implements Serializable {

	public String name;
	public int code;

	@Override
	public String toString() {
		return name;
	}


}
