/*
 * A replacement for the app's backend, for this machine: the results. show_results answers every
 * finished event, those of the data file and those the line has finished since, newest first; the
 * app filters them by sport kind itself.
 */
package com.meldalor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class ResultsHandlers {

    static void register(StubServer server) {
        server.route("/show_results", ResultsHandlers::showResults);
    }

    /** GET: {events:[ResultEvent]}. */
    static JsonObject showResults(StubServer.Request request) {
        List<State.Result> results = request.state().results;
        JsonArray events = new JsonArray();
        for (int i = results.size() - 1; i >= 0; i--) {
            events.add(StubServer.GSON.toJsonTree(results.get(i)));
        }
        JsonObject response = new JsonObject();
        response.add("events", events);
        return response;
    }
}
