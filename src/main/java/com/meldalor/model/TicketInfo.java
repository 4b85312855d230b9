/*
 * Details of one ticket, including whether it can be closed, with its field values held as the
 * name and value pairs used when creating one.
 */
package com.meldalor.model;

import java.util.List;

public class TicketInfo {
	public int id;
	public String themeName;
	public String typeName;
	public String status;
	public String postDate;
	public boolean closable;
	public List<TicketCreateRequest.FieldRequest> fieldValues;
	public String withdrawStatus;


}
