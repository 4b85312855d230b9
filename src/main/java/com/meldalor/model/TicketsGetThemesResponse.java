/*
 * Server response whose objects list carries the available ticket themes, added to the base
 * fields.
 */
package com.meldalor.model;

import java.util.List;

public class TicketsGetThemesResponse extends BaseServerResponse {

	public List<TicketTheme> objects;

}
