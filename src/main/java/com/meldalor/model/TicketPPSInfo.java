package com.meldalor.model;

public class TicketPPSInfo {
	public String hostIdent;
	public String name;
	public String addr;
	public String schedule;

	/**
	 * Returns name alone, which is null if unset.
	 */
	@Override
	public String toString() {
		return name;
	}
}
