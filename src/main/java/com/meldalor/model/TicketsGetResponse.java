/*
 * Server response whose objects list carries the returned tickets, added to the base response
 * fields.
 */
package com.meldalor.model;

import java.util.List;

public class TicketsGetResponse extends BaseServerResponse {

	public List<Ticket> objects;

}
