/*
 * A replacement for the app's backend, for this machine: bets. check_bet checks a coupon against the
 * line and answers the largest stake; place_composite_bet places a single, express or system bet
 * (the stake against the account's minimums and balance, the quotes sent against the current line),
 * debits the account and records the coupon; bet_coupon shows a placed coupon by its marker.
 */
package com.meldalor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class BetHandlers {

    static final int BAD_REQUEST = 3;
    static final int EVENTS_OUTDATED = 4;
    static final int EVENT_FINISHED = 5;
    static final int QUOTE_CHANGED = 6;
    static final int EVENT_BLOCKED = 7;
    static final int QUOTE_FINISHED = 9;
    static final int ERROR_BET_SUM = 55;
    static final int ERROR_SYSTEM_BET_SUM = 56;
    static final int ERROR_BET_SUM_OVER = 57;

    static final int MAX_BETS = 30;
    static final int RECOMMENDED_COUNT = 3;
    static final long RECOMMENDED_UPDATE = 30000;

    static void register(StubServer server) {
        server.route("/check_bet", BetHandlers::checkBet);
        server.route("/place_composite_bet", BetHandlers::placeBet);
        server.route("/bet_coupon", BetHandlers::betCoupon);
    }

    /** The bets of a body compared with the line: the changes and whether flex accepts them all. */
    private static class LineCheck {
        final JsonArray changes = new JsonArray();
        boolean accepted = true;
        boolean allUp = true;
    }

    /** POST BetsRequestBody: the coupon checked against the line; maxSum is the largest stake. */
    static JsonObject checkBet(StubServer.Request request) {
        State state = request.state();
        State.Account account = request.account();
        if (account == null) {
            return CoreHandlers.authFailed();
        }
        JsonArray bets = request.json().getAsJsonArray("bets");
        JsonObject refused = refuseShape(state, bets, 0);
        if (refused != null) {
            return refused;
        }
        LineCheck check = checkLine(state, bets, false, null, false);
        if (check.changes.size() > 0) {
            return outdated(check);
        }
        JsonObject response = new JsonObject();
        response.addProperty("maxSum", maxSum(account, factor(state, bets), 0));
        return response;
    }

    /** POST BetsRequestBody &sum[&sys=k][&fast=1]: places the bet and answers coupon id and balance. */
    static JsonObject placeBet(StubServer.Request request) {
        State state = request.state();
        State.Account account = request.account();
        if (account == null) {
            return CoreHandlers.authFailed();
        }
        JsonObject body = request.json();
        JsonArray bets = body.getAsJsonArray("bets");
        int system = request.queryInt("sys", 0);
        JsonObject refused = refuseShape(state, bets, system);
        if (refused != null) {
            return refused;
        }
        String flexBet = body.has("flexBet") ? body.get("flexBet").getAsString() : null;
        boolean flexParam = body.has("flexParam") && body.get("flexParam").getAsBoolean();
        LineCheck check = checkLine(state, bets, bets.size() > 1, flexBet, flexParam);
        if (check.changes.size() > 0 && !check.accepted) {
            return outdated(check);
        }

        double sum = Double.parseDouble(request.query("sum"));
        double factor = factor(state, bets);
        State.Limits min = account.minBet;
        if (system > 0) {
            if (sum < min.minSystem) {
                return StubServer.error(ERROR_SYSTEM_BET_SUM,
                        "The minimum stake for a system bet is " + State.money(min.minSystem));
            }
        } else {
            double minSum = Math.max(bets.size() == 1 ? min.minSingle : min.minExpress,
                    factor > 1 ? Math.round(min.minWin / (factor - 1) * 100) / 100.0 : 0);
            if (sum < minSum) {
                return StubServer.error(ERROR_BET_SUM, "The minimum stake for this bet is " + State.money(minSum));
            }
        }
        double maxSum = maxSum(account, factor, system);
        if (sum > maxSum) {
            String message = maxSum == Math.floor(account.balance * 100) / 100.0
                    ? "Not enough money: the balance is " + State.money(account.balance) + " " + account.currency
                    : "The maximum stake for this bet is " + State.money(maxSum);
            return StubServer.error(ERROR_BET_SUM_OVER, message);
        }

        List<State.Part> parts = new ArrayList<>();
        for (JsonElement element : bets) {
            JsonObject bet = element.getAsJsonObject();
            State.Event e = state.event(bet.get("eventId").getAsInt());
            State.Quote q = State.quote(e, bet.get("quoteId").getAsInt());
            State.Subcategory sc = State.subcategoryOf(e, q.id);
            State.Part part = new State.Part();
            part.eventId = e.id;
            part.quoteId = q.id;
            part.date = State.date(e.start);
            part.eventName = state.eventName(e);
            part.quoteName = q.name;
            part.betName = sc != null && sc.type == State.HANDICAP ? q.name + "(" + q.p + ")" : State.cartQuoteName(sc, q);
            part.subType = sc == null ? 0 : sc.type;
            part.p = q.p;
            part.quote = q.text();
            part.value = q.value;
            parts.add(part);
        }
        double betPerVariant = system > 0 ? sum / State.variants(bets.size(), system).size() : sum;
        State.Coupon coupon = state.placeCoupon(account, sum, system, parts, factor, betPerVariant);

        JsonObject response = new JsonObject();
        response.addProperty("couponId", coupon.couponId);
        response.addProperty("balance", account.balance);
        response.addProperty("currency", account.currency);
        JsonArray recommended = new JsonArray();
        if (bets.size() == 1 && system == 0) {
            for (State.Event e : recommend(state, account, state.event(parts.get(0).eventId))) {
                recommended.add(LineHandlers.recommendedJson(state, e, e.quotes));
            }
        }
        response.add("recommendedEvents", recommended);
        response.addProperty("update", RECOMMENDED_UPDATE);
        return response;
    }

    /** POST {clientCode, password} &marker: the account's coupon with this marker. */
    static JsonObject betCoupon(StubServer.Request request) {
        State state = request.state();
        State.Account account = request.account();
        if (account == null) {
            return CoreHandlers.authFailed();
        }
        State.Coupon c = state.coupon(account.clientCode, request.query("marker"));
        if (c == null) {
            return StubServer.error(BAD_REQUEST, "There is no coupon with this marker");
        }
        JsonObject response = new JsonObject();
        response.addProperty("couponId", c.couponId);
        response.addProperty("currency", account.currency);
        response.addProperty("clientCode", c.clientCode);
        response.addProperty("sum", c.sum);
        response.addProperty("registrationTime", c.registrationTime);
        response.addProperty("winSum", c.winSum);
        response.addProperty("system", Integer.toString(c.system));
        JsonArray parts = new JsonArray();
        for (State.Part part : c.parts) {
            JsonObject p = new JsonObject();
            p.addProperty("date", part.date);
            p.addProperty("eventName", part.eventName);
            p.addProperty("betName", part.betName);
            p.addProperty("quote", part.quote);
            p.addProperty("score", part.score);
            p.addProperty("result", part.result);
            parts.add(p);
        }
        response.add("parts", parts);
        response.addProperty("balance", account.balance);
        if (c.calcTime != null) {
            response.addProperty("calcTime", c.calcTime);
        }
        response.addProperty("finalK", State.money(c.finalK));
        response.addProperty("betPerVariant", State.money(c.betPerVariant));
        return response;
    }

    /**
     * Refuses a body the line cannot take: no bets or too many, a system k outside 2..n-1, or
     * bets on one event (or on an event and its parts) in one coupon.
     */
    private static JsonObject refuseShape(State state, JsonArray bets, int system) {
        if (bets == null || bets.size() == 0 || bets.size() > MAX_BETS) {
            return StubServer.error(BAD_REQUEST, "A coupon holds 1 to " + MAX_BETS + " bets");
        }
        if (system != 0 && (system < 2 || system > bets.size() - 1)) {
            return StubServer.error(BAD_REQUEST, "There is no system " + system + "/" + bets.size());
        }
        for (int i = 0; i < bets.size(); i++) {
            State.Event a = state.event(bets.get(i).getAsJsonObject().get("eventId").getAsInt());
            for (int j = i + 1; j < bets.size() && a != null; j++) {
                State.Event b = state.event(bets.get(j).getAsJsonObject().get("eventId").getAsInt());
                if (b != null && (a.id == b.id || a.parentId == b.id || b.parentId == a.id
                        || a.parentId != 0 && a.parentId == b.parentId)) {
                    return StubServer.error(BAD_REQUEST, "Bets on related events cannot be combined: "
                            + state.eventName(a) + ", " + state.eventName(b));
                }
            }
        }
        return null;
    }

    /**
     * Each bet against the line: a finished or started event (5), a blocked event or quote (7), a
     * withdrawn quote (9 in a coupon of several bets, else 7) or a moved quote or line (6). Flex
     * accepts a moved quote with flexBet "any", or "up" when it rose, and a moved line with flexParam.
     */
    private static LineCheck checkLine(State state, JsonArray bets, boolean several, String flexBet,
                                       boolean flexParam) {
        LineCheck check = new LineCheck();
        for (JsonElement element : bets) {
            JsonObject bet = element.getAsJsonObject();
            int eventId = bet.get("eventId").getAsInt();
            State.Event e = state.event(eventId);
            String lineType = bet.get("lineType").getAsString();
            JsonObject change = new JsonObject();
            change.addProperty("eventId", eventId);
            change.addProperty("eventName", e != null ? state.eventName(e) : bet.get("eventName").getAsString());
            change.addProperty("live", State.LIVE_LINE.equals(lineType));
            State.Quote q = e == null ? null : State.quote(e, bet.get("quoteId").getAsInt());
            if (e == null || !state.inLine(e, lineType)) {
                change.addProperty("type", EVENT_FINISHED);
            } else if (e.blocked || q != null && q.blocked) {
                change.addProperty("type", EVENT_BLOCKED);
            } else if (q == null || q.withdrawn) {
                change.addProperty("type", several ? QUOTE_FINISHED : EVENT_BLOCKED);
            } else {
                double sent = Double.parseDouble(bet.get("quote").getAsString());
                String sentP = bet.has("p") ? bet.get("p").getAsString() : "";
                boolean quoteChanged = !q.text().equals(State.money(sent));
                boolean paramChanged = !q.p.equals(sentP);
                if (!quoteChanged && !paramChanged) {
                    continue;
                }
                State.Subcategory sc = State.subcategoryOf(e, q.id);
                change.addProperty("type", QUOTE_CHANGED);
                change.addProperty("quoteChanged", quoteChanged);
                change.addProperty("quote", q.text());
                change.addProperty("value", q.value);
                change.addProperty("paramChanged", paramChanged);
                change.addProperty("p", q.p);
                change.addProperty("cartQuoteName", State.cartQuoteName(sc, q));
                change.addProperty("cartEventName", state.eventName(e));
                check.changes.add(change);
                boolean priceTaken = !quoteChanged || "any".equals(flexBet) || "up".equals(flexBet) && q.value >= sent;
                check.accepted &= priceTaken && (!paramChanged || flexParam);
                check.allUp &= quoteChanged && !paramChanged && q.value > sent;
                continue;
            }
            check.changes.add(change);
            check.accepted = false;
            check.allUp = false;
        }
        return check;
    }

    private static JsonObject outdated(LineCheck check) {
        JsonObject response = StubServer.error(EVENTS_OUTDATED, "The line has changed");
        JsonObject error = response.getAsJsonObject("error");
        error.addProperty("isAllUp", check.allUp);
        error.add("changes", check.changes);
        return response;
    }

    /** The product of the bets' current quotes. */
    private static double factor(State state, JsonArray bets) {
        double factor = 1;
        for (JsonElement element : bets) {
            JsonObject bet = element.getAsJsonObject();
            factor *= State.quote(state.event(bet.get("eventId").getAsInt()), bet.get("quoteId").getAsInt()).value;
        }
        return factor;
    }

    /** The largest stake: the balance, the account's maximum, and for a single or express its maximum payout. */
    private static double maxSum(State.Account account, double factor, int system) {
        double max = Math.min(account.balance, account.maxBet);
        if (system == 0 && factor > 1) {
            max = Math.min(max, account.maxWin / (factor - 1));
        }
        return Math.floor(max * 100) / 100.0;
    }

    /** Up to three events of the bet's sport kind and line, not yet bet on by the account, by start. */
    private static List<State.Event> recommend(State state, State.Account account, State.Event placed) {
        int kind = state.sport(placed.sportId).sportKind;
        List<State.Event> list = new ArrayList<>();
        for (State.Event e : state.events) {
            if (e.id != placed.id && e.parentId == 0 && !e.blocked && state.inLine(e, state.lineType(placed))
                    && state.sport(e.sportId).sportKind == kind && !e.quotes.isEmpty() && !betOn(state, account, e)) {
                list.add(e);
            }
        }
        list.sort(Comparator.comparingLong(e -> e.start));
        return list.subList(0, Math.min(RECOMMENDED_COUNT, list.size()));
    }

    private static boolean betOn(State state, State.Account account, State.Event e) {
        for (State.Coupon c : state.coupons) {
            for (State.Part part : c.parts) {
                if (c.clientCode == account.clientCode && part.eventId == e.id) {
                    return true;
                }
            }
        }
        return false;
    }
}
