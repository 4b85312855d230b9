/*
 * One entry in a ticket's log: its date as text, its text and the commentator.
 */
package com.meldalor.model;

import java.io.Serializable;

public class TicketLogItem implements Serializable {
	public String commentDate;

	public String text;

	public String commentator;
}
