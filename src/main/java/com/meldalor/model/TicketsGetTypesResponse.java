/*
 * Server response whose objects list carries the available ticket types, added to the base fields.
 */
package com.meldalor.model;

import java.util.List;

public class TicketsGetTypesResponse extends BaseServerResponse {

	public List<TicketType> objects;

}
