/*
 * A replacement for the app's backend, for this machine: login (auth), the account's profile, the
 * app version check and the widget's random live event.
 */
package com.meldalor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CoreHandlers {

    static final int AUTH_FAILED = 1;

    /** Hours to the app's next silent re-login. */
    static final int AUTH_UPDATE_HOURS = 1;

    private static final Random random = new Random();

    static void register(StubServer server) {
        server.route("/auth", CoreHandlers::auth);
        server.route("/profile", CoreHandlers::profile);
        server.route("/check_app_version", CoreHandlers::checkAppVersion);
        server.route("/random_event", CoreHandlers::randomEvent);
    }

    static JsonObject authFailed() {
        return StubServer.error(AUTH_FAILED, "Wrong client code or password");
    }

    /** POST {clientCode, password}: the minimum stakes, names and restrictions. */
    static JsonObject auth(StubServer.Request request) {
        State.Account account = request.account();
        if (account == null) {
            return authFailed();
        }
        JsonObject response = new JsonObject();
        response.add("minBet", StubServer.GSON.toJsonTree(account.minBet));
        response.addProperty("firstName", account.firstName);
        response.addProperty("lastName", account.lastName);
        response.addProperty("fracSize", account.fracSize);
        response.addProperty("update", AUTH_UPDATE_HOURS);
        JsonArray restrictions = new JsonArray();
        for (String name : account.restrictions) {
            JsonObject restriction = new JsonObject();
            restriction.addProperty("name", name);
            restrictions.add(restriction);
        }
        response.add("restrictions", restrictions);
        return response;
    }

    /** POST {clientCode, password}: the account screen's data. */
    static JsonObject profile(StubServer.Request request) {
        State.Account account = request.account();
        if (account == null) {
            return authFailed();
        }
        JsonObject response = new JsonObject();
        response.addProperty("firstName", account.firstName);
        response.addProperty("lastName", account.lastName);
        response.addProperty("balance", State.money(account.balance));
        response.addProperty("currency", account.currency);
        response.addProperty("clientCode", account.clientCode);
        response.add("operators", StubServer.GSON.toJsonTree(request.state().operators));
        response.add("limits", StubServer.GSON.toJsonTree(request.state().limits));
        return response;
    }

    /** GET &platform=Android&version=N: 100 with a message when a newer version is known, else 101. */
    static JsonObject checkAppVersion(StubServer.Request request) {
        State.AppVersion known = request.state().appVersion;
        JsonObject response = new JsonObject();
        if (known.code > request.queryInt("version", 0)) {
            response.addProperty("code", 100);
            response.addProperty("message", known.message);
        } else {
            response.addProperty("code", 101);
        }
        return response;
    }

    /** GET: one live event picked at random, with its main quotes and its total's quotes. */
    static JsonObject randomEvent(StubServer.Request request) {
        State state = request.state();
        List<State.Event> live = new ArrayList<>();
        for (State.Event e : state.events) {
            if (state.inLine(e, State.LIVE_LINE) && e.parentId == 0) {
                live.add(e);
            }
        }
        if (live.isEmpty()) {
            return StubServer.error(5, "No live events now");
        }
        State.Event event = live.get(random.nextInt(live.size()));
        JsonObject response = new JsonObject();
        response.add("event", LineHandlers.eventJson(state, event));
        JsonArray quotes = LineHandlers.quotesJson(state, event, null, event.quotes);
        State.Subcategory total = State.subcategory(event, State.TOTAL);
        if (total != null) {
            quotes.addAll(LineHandlers.quotesJson(state, event, total, total.quotes));
        }
        response.add("quotes", quotes);
        return response;
    }
}
