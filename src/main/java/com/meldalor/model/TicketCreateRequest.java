/*
 * Request body for creating a ticket: a theme id and a list of name and value pairs, plus
 * authorization data; every part starts null and is filled by direct field assignment.
 */
package com.meldalor.model;

import com.meldalor.util.Authorization;

import java.util.List;

public class TicketCreateRequest {
    public TicketRequest ticket;
    public Authorization.AuthRequest auth;

    public TicketCreateRequest() {
    }

    public static class FieldRequest {
        public String name;
        public String value;
    }

    public static class TicketRequest {
        public String themeId;

        public List<FieldRequest> values;

    }

}
