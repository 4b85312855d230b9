/*
 * Reply whose objects list holds TicketTheme.Field entries; it is null when absent.
 */
package com.meldalor.model;

import java.util.List;

public class TicketGetFieldsResponse extends BaseServerResponse {
	public List<TicketTheme.Field> objects;
}
