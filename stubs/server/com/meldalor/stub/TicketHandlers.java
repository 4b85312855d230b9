/*
 * A replacement for the app's backend, for this machine: support tickets, kept per account. The
 * types, their themes and each theme's fields come from the data file; a new ticket's values are
 * checked against its theme's fields; the client comments and closes a ticket, support answers
 * through the test switch State.answerTicket.
 */
package com.meldalor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class TicketHandlers {

    static void register(StubServer server) {
        server.route("/tickets_get", TicketHandlers::ticketsGet);
        server.route("/tickets_get_types", TicketHandlers::ticketsGetTypes);
        server.route("/tickets_get_themes", TicketHandlers::ticketsGetThemes);
        server.route("/tickets_get_fields", TicketHandlers::ticketsGetFields);
        server.route("/ticket_create", TicketHandlers::ticketCreate);
        server.route("/ticket_create_comment", TicketHandlers::ticketCreateComment);
        server.route("/ticket_close", TicketHandlers::ticketClose);
        server.route("/tickets_get_log", TicketHandlers::ticketsGetLog);
    }

    private static JsonObject objects(JsonElement objects) {
        JsonObject response = new JsonObject();
        response.add("objects", objects);
        return response;
    }

    /** POST auth &all: {objects:[Ticket]}, the open ones, or all with all=true; newest first. */
    static JsonObject ticketsGet(StubServer.Request request) {
        State.Account account = request.account();
        if (account == null) {
            return CoreHandlers.authFailed();
        }
        boolean all = "true".equals(request.query("all"));
        List<State.Ticket> kept = request.state().tickets;
        JsonArray tickets = new JsonArray();
        for (int i = kept.size() - 1; i >= 0; i--) {
            State.Ticket t = kept.get(i);
            if (t.clientCode == account.clientCode && (all || !State.TICKET_CLOSED.equals(t.status))) {
                JsonObject ticket = new JsonObject();
                ticket.addProperty("id", Integer.toString(t.id));
                ticket.addProperty("themeName", t.themeName);
                ticket.addProperty("typeName", t.typeName);
                ticket.addProperty("status", t.status);
                ticket.addProperty("postDate", t.postDate);
                tickets.add(ticket);
            }
        }
        return objects(tickets);
    }

    /** POST auth: {objects:[{name, code}]}. */
    static JsonObject ticketsGetTypes(StubServer.Request request) {
        if (request.account() == null) {
            return CoreHandlers.authFailed();
        }
        JsonArray types = new JsonArray();
        for (State.TicketType type : request.state().ticketTypes) {
            JsonObject json = new JsonObject();
            json.addProperty("name", type.name);
            json.addProperty("code", type.code);
            types.add(json);
        }
        return objects(types);
    }

    /** POST auth &type: {objects:[{code, name}]}, the themes of that type. */
    static JsonObject ticketsGetThemes(StubServer.Request request) {
        if (request.account() == null) {
            return CoreHandlers.authFailed();
        }
        int code = request.queryInt("type", 0);
        for (State.TicketType type : request.state().ticketTypes) {
            if (type.code == code) {
                JsonArray themes = new JsonArray();
                for (State.TicketTheme theme : type.themes) {
                    JsonObject json = new JsonObject();
                    json.addProperty("code", theme.code);
                    json.addProperty("name", theme.name);
                    themes.add(json);
                }
                return objects(themes);
            }
        }
        return StubServer.error(BetHandlers.BAD_REQUEST, "There is no ticket type " + code);
    }

    /** POST auth &theme: {objects:[Field]}, the theme's fields. */
    static JsonObject ticketsGetFields(StubServer.Request request) {
        if (request.account() == null) {
            return CoreHandlers.authFailed();
        }
        State.TicketTheme theme = theme(request.state(), request.query("theme"));
        if (theme == null) {
            return StubServer.error(BetHandlers.BAD_REQUEST, "There is no ticket theme " + request.query("theme"));
        }
        return objects(StubServer.GSON.toJsonTree(theme.fields));
    }

    private static State.TicketTheme theme(State state, String code) {
        for (State.TicketType type : state.ticketTypes) {
            for (State.TicketTheme theme : type.themes) {
                if (theme.code.equals(code)) {
                    return theme;
                }
            }
        }
        return null;
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsString() : null;
    }

    /**
     * POST {ticket:{themeId, values:[{name, value}]}, auth}: a new open ticket. Every field of the
     * theme is checked: a required one must be filled, a filled one must match its pattern, a
     * region or shop must be one of the list (kept by name), a currency one of the field's.
     */
    static JsonObject ticketCreate(StubServer.Request request) {
        State state = request.state();
        State.Account account = request.account();
        if (account == null) {
            return CoreHandlers.authFailed();
        }
        JsonObject ticket = request.json().getAsJsonObject("ticket");
        State.TicketTheme theme = theme(state, string(ticket, "themeId"));
        if (theme == null) {
            return StubServer.error(BetHandlers.BAD_REQUEST, "There is no ticket theme " + string(ticket, "themeId"));
        }
        List<State.FieldValue> values = new ArrayList<>();
        JsonArray regionPoints = null;
        for (JsonObject field : theme.fields) {
            String name = string(field, "name");
            String value = null;
            for (JsonElement element : ticket.getAsJsonArray("values")) {
                if (name.equals(string(element.getAsJsonObject(), "name"))) {
                    value = string(element.getAsJsonObject(), "value");
                }
            }
            value = value == null ? "" : value.trim();
            String type = string(field, "type");
            String details = string(field, "details");
            if (value.isEmpty()) {
                if (field.has("required") && field.get("required").getAsBoolean()) {
                    return StubServer.error(BetHandlers.BAD_REQUEST, "Fill in " + name);
                }
            } else if (details != null && !details.isEmpty() && !value.matches(details)
                    || "double".equals(type) && !value.matches("\\d+(\\.\\d+)?")) {
                return StubServer.error(BetHandlers.BAD_REQUEST, "Wrong " + name + ": " + value);
            } else if ("currency".equals(type) && !field.getAsJsonArray("currencies").contains(new JsonPrimitive(value))) {
                return StubServer.error(BetHandlers.BAD_REQUEST, "Wrong " + name + ": " + value);
            } else if ("region".equals(type) || "shop".equals(type)) {
                JsonArray choices = "region".equals(type) ? field.getAsJsonArray("regions") : regionPoints;
                String key = "region".equals(type) ? "code" : "hostIdent";
                JsonObject chosen = null;
                for (JsonElement choice : choices == null ? new JsonArray() : choices) {
                    if (value.equals(string(choice.getAsJsonObject(), key))) {
                        chosen = choice.getAsJsonObject();
                    }
                }
                if (chosen == null) {
                    return StubServer.error(BetHandlers.BAD_REQUEST, "Wrong " + name + ": " + value);
                }
                if ("region".equals(type)) {
                    regionPoints = chosen.getAsJsonArray("points");
                }
                value = string(chosen, "name");
            }
            State.FieldValue fieldValue = new State.FieldValue();
            fieldValue.name = name;
            fieldValue.value = value;
            values.add(fieldValue);
        }
        for (State.TicketType type : state.ticketTypes) {
            if (type.themes.contains(theme)) {
                state.addTicket(account, type, theme, values);
            }
        }
        return new JsonObject();
    }

    /** The account's ticket with the id of &ticketId, or null. */
    private static State.Ticket ticket(StubServer.Request request, State.Account account) {
        String id = request.query("ticketId");
        return id == null ? null : request.state().ticket(account.clientCode, Integer.parseInt(id));
    }

    private static JsonObject noTicket(StubServer.Request request) {
        return StubServer.error(BetHandlers.BAD_REQUEST, "There is no ticket " + request.query("ticketId"));
    }

    /** POST {auth, comment} &ticketId: the client's comment; an answered ticket is open again. */
    static JsonObject ticketCreateComment(StubServer.Request request) {
        State.Account account = request.account();
        if (account == null) {
            return CoreHandlers.authFailed();
        }
        State.Ticket t = ticket(request, account);
        if (t == null) {
            return noTicket(request);
        }
        String text = string(request.json(), "comment");
        if (State.TICKET_CLOSED.equals(t.status) || text == null || text.trim().isEmpty()) {
            return StubServer.error(BetHandlers.BAD_REQUEST, State.TICKET_CLOSED.equals(t.status)
                    ? "The ticket is closed" : "The comment is empty");
        }
        State.TicketComment comment = new State.TicketComment();
        comment.commentDate = State.dateTime(System.currentTimeMillis());
        comment.text = text.trim();
        comment.commentator = account.firstName + " " + account.lastName;
        t.comments.add(comment);
        t.status = State.TICKET_OPEN;
        return new JsonObject();
    }

    /** POST auth &ticketId: the ticket is closed. */
    static JsonObject ticketClose(StubServer.Request request) {
        State.Account account = request.account();
        if (account == null) {
            return CoreHandlers.authFailed();
        }
        State.Ticket t = ticket(request, account);
        if (t == null) {
            return noTicket(request);
        }
        if (State.TICKET_CLOSED.equals(t.status)) {
            return StubServer.error(BetHandlers.BAD_REQUEST, "The ticket is closed already");
        }
        t.status = State.TICKET_CLOSED;
        return new JsonObject();
    }

    /** POST auth &ticketId: {object:[comment], info:{id, postDate, themeName, typeName, status, closable, fieldValues}}. */
    static JsonObject ticketsGetLog(StubServer.Request request) {
        State.Account account = request.account();
        if (account == null) {
            return CoreHandlers.authFailed();
        }
        State.Ticket t = ticket(request, account);
        if (t == null) {
            return noTicket(request);
        }
        JsonObject info = new JsonObject();
        info.addProperty("id", t.id);
        info.addProperty("postDate", t.postDate);
        info.addProperty("themeName", t.themeName);
        info.addProperty("typeName", t.typeName);
        info.addProperty("status", t.status);
        info.addProperty("closable", !State.TICKET_CLOSED.equals(t.status));
        info.add("fieldValues", StubServer.GSON.toJsonTree(t.values));
        JsonObject response = new JsonObject();
        response.add("object", StubServer.GSON.toJsonTree(t.comments));
        response.add("info", info);
        return response;
    }
}
