/*
 * A replacement for the app's backend, for this machine: the toto. show_toto answers the current
 * draw; place_toto checks that every event of the draw has a pick and the stake covers the variants,
 * debits the account and records the ticket; toto_ticket shows a ticket by its marker.
 */
package com.meldalor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class TotoHandlers {

    static void register(StubServer server) {
        server.route("/show_toto", TotoHandlers::showToto);
        server.route("/place_toto", TotoHandlers::placeToto);
        server.route("/toto_ticket", TotoHandlers::totoTicket);
    }

    /** GET: the draw's number, date, pool, jackpot and events. */
    static JsonObject showToto(StubServer.Request request) {
        State.TotoDraw draw = request.state().toto;
        JsonObject response = new JsonObject();
        response.addProperty("number", draw.number);
        long first = Long.MAX_VALUE;
        for (State.TotoEvent te : draw.events) {
            first = Math.min(first, te.start);
        }
        response.addProperty("date", State.date(first));
        response.addProperty("pool", State.money(draw.pool));
        response.addProperty("jackPot", State.money(draw.jackPot));
        JsonArray events = new JsonArray();
        for (State.TotoEvent te : draw.events) {
            JsonObject event = new JsonObject();
            event.addProperty("name", te.name);
            event.addProperty("date", State.date(te.start));
            event.addProperty("sport", te.sport);
            events.add(event);
        }
        response.add("events", events);
        return response;
    }

    /**
     * POST {bets:[{number, bet}], auth} &sum&drawingNumber: one pick ("1", "X2", "1X2"..) for every
     * event; the stake must reach max(variants x minVariant, minToto) and not pass the balance.
     */
    static JsonObject placeToto(StubServer.Request request) {
        State state = request.state();
        State.Account account = request.account();
        if (account == null) {
            return CoreHandlers.authFailed();
        }
        State.TotoDraw draw = state.toto;
        if (request.queryInt("drawingNumber", 0) != draw.number || draw.settled) {
            return StubServer.error(BetHandlers.BAD_REQUEST, "The draw " + request.query("drawingNumber")
                    + " takes no more bets");
        }
        String[] picks = new String[draw.events.size()];
        for (JsonElement element : request.json().getAsJsonArray("bets")) {
            JsonObject bet = element.getAsJsonObject();
            int number = bet.get("number").getAsInt();
            String outcomes = bet.get("bet").getAsString();
            if (number < 1 || number > picks.length || picks[number - 1] != null || outcomes.isEmpty()
                    || !outcomes.matches("1?X?2?")) {
                return StubServer.error(BetHandlers.BAD_REQUEST, "Wrong pick for event " + number);
            }
            picks[number - 1] = outcomes;
        }
        int variants = 1;
        List<State.TotoPick> ticketPicks = new ArrayList<>();
        for (int i = 0; i < picks.length; i++) {
            if (picks[i] == null) {
                return StubServer.error(BetHandlers.BAD_REQUEST, "Event " + (i + 1) + " has no pick");
            }
            variants *= picks[i].length();
            State.TotoPick pick = new State.TotoPick();
            pick.number = i + 1;
            pick.bet = picks[i];
            ticketPicks.add(pick);
        }
        double sum = Double.parseDouble(request.query("sum"));
        double minSum = Math.max(variants * account.minBet.minVariant, account.minBet.minToto);
        if (sum < minSum) {
            return StubServer.error(BetHandlers.ERROR_BET_SUM, "The minimum stake for " + variants + " variants is "
                    + State.money(minSum));
        }
        if (sum > account.balance) {
            return StubServer.error(BetHandlers.ERROR_BET_SUM_OVER, "Not enough money: the balance is "
                    + State.money(account.balance) + " " + account.currency);
        }
        State.TotoTicket ticket = state.placeToto(account, sum, ticketPicks);
        JsonObject response = new JsonObject();
        response.addProperty("number", ticket.number);
        return response;
    }

    /** POST {clientCode, password} &marker: the account's toto ticket with its picks and, once settled, outcomes. */
    static JsonObject totoTicket(StubServer.Request request) {
        State state = request.state();
        State.Account account = request.account();
        if (account == null) {
            return CoreHandlers.authFailed();
        }
        State.TotoTicket t = state.totoTicket(account.clientCode, request.query("marker"));
        if (t == null) {
            return StubServer.error(BetHandlers.BAD_REQUEST, "There is no toto ticket with this marker");
        }
        JsonObject response = new JsonObject();
        response.addProperty("currency", account.currency);
        response.addProperty("sum", t.sum);
        response.addProperty("winSum", t.winSum);
        if (t.calcTime != null) {
            response.addProperty("calcTime", t.calcTime);
            response.addProperty("won", t.won);
        }
        response.addProperty("regTime", t.regTime);
        JsonArray events = new JsonArray();
        for (State.TotoPick pick : t.picks) {
            State.TotoEvent te = state.toto.events.get(pick.number - 1);
            JsonObject event = new JsonObject();
            event.addProperty("date", State.date(te.start));
            event.addProperty("eventName", te.name);
            event.addProperty("bet", pick.bet);
            event.addProperty("score", pick.score == null ? "" : pick.score);
            event.addProperty("won", pick.won);
            events.add(event);
        }
        response.add("events", events);
        return response;
    }
}
