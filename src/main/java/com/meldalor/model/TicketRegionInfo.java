/*
 * A region with an id, name, code and list of points; regions sort by name, and toString returns
 * the name.
 */
package com.meldalor.model;

import java.io.Serializable;
import java.util.List;

public class TicketRegionInfo implements Serializable, Comparable<TicketRegionInfo> {
	public int id;
	public String name;
	public String code;
	public List<TicketPPSInfo> points;

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Linear scan that returns the first point whose hostIdent equals the argument, or null when
	 * none matches; a null points list throws NullPointerException.
	 */
	public TicketPPSInfo find(String hostIdent) {
		for (TicketPPSInfo pps : points) {
			if (pps.hostIdent.equals(hostIdent)) {
				return pps;
			}
		}

		return null;
	}

	/**
	 * Case-sensitive ordering by name, so "Zeta" sorts before "alpha".
	 */
	@Override
	public int compareTo(TicketRegionInfo info) {
		return name.compareTo(info.name);
	}
}
