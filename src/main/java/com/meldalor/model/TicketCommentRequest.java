/*
 * Request body pairing authorization data with a comment text; both are public and null until
 * assigned.
 */
package com.meldalor.model;

import com.meldalor.util.Authorization;

public class TicketCommentRequest {
	public Authorization.AuthRequest auth;
	public String comment;

	public TicketCommentRequest() {
	}
}
