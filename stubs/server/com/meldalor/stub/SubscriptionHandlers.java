/*
 * A replacement for the app's backend, for this machine: the live-event subscriptions. The app posts
 * the events it follows with the score it knows; the answer names each one whose score has moved
 * since (result 1, with the new score) or that has finished (result 2), as the line stands now.
 */
package com.meldalor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class SubscriptionHandlers {

    static final int SCORE_CHANGED = 1;
    static final int FINISHED = 2;

    static void register(StubServer server) {
        server.route("/subscription", SubscriptionHandlers::subscription);
    }

    /** POST [{eventId, eventName, score}]: {items:[{result, eventId, score}]}, only for the events sent. */
    static JsonObject subscription(StubServer.Request request) {
        State state = request.state();
        JsonArray items = new JsonArray();
        for (JsonElement element : JsonParser.parseString(request.body()).getAsJsonArray()) {
            JsonObject sent = element.getAsJsonObject();
            State.Event e = state.event(sent.get("eventId").getAsInt());
            String known = sent.has("score") ? sent.get("score").getAsString() : "";
            if (e == null || !e.finished && e.score.equals(known)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("result", e.finished ? FINISHED : SCORE_CHANGED);
            item.addProperty("eventId", e.id);
            item.addProperty("score", e.score);
            items.add(item);
        }
        JsonObject response = new JsonObject();
        response.add("items", items);
        return response;
    }
}
