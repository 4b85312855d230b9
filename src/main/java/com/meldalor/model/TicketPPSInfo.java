/*
 * A point with host identifier, name, address and schedule; toString returns the name, so string
 * conversion shows it.
 */
package com.meldalor.model;

import java.io.Serializable;

public class TicketPPSInfo implements Serializable {
	public String hostIdent;
	public String name;
	public String addr;
	public String schedule;

	@Override
	public String toString() {
		return name;
	}
}
