/*
 * Server response holding ticket log entries, read from the JSON key "object", plus a TicketInfo.
 */
package com.meldalor.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TicketsGetLogResponse extends BaseServerResponse {

	/**
	 * The JSON key is singular while the field is a list, so the annotation is needed for the
	 * mapping.
	 */
	@SerializedName("object")
	public List<TicketLogItem> objects;
	public TicketInfo info;

}
