/*
 * A replacement for the app's backend, for this machine: the line. Sport kinds, sports and events of
 * the full or live line, one event's quotes, top quotes, recommended events' quotes and the events
 * soon in live, each computed from the State's line and the request's parameters.
 */
package com.meldalor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LineHandlers {

    /** Refresh periods, in ms. */
    static final long FULL_UPDATE = 60000;
    static final long LIVE_UPDATE = 10000;
    static final long POPULAR_UPDATE = 30000;

    static final int POPULAR_COUNT = 5;
    /** Events starting within this many minutes are "soon in live". */
    static final int LIVE_SOON_MINUTES = 24 * 60;

    static void register(StubServer server) {
        server.route("/sport_kinds", LineHandlers::sportKinds);
        server.route("/show_sports", LineHandlers::showSports);
        server.route("/show_events", LineHandlers::showEvents);
        server.route("/show_quotes", LineHandlers::showQuotes);
        server.route("/show_main_quotes", LineHandlers::showMainQuotes);
        server.route("/show_subcategory_quotes", LineHandlers::showSubcategoryQuotes);
        server.route("/show_popular_quotes", LineHandlers::showPopularQuotes);
        server.route("/update_popular_quotes", LineHandlers::updatePopularQuotes);
        server.route("/live_soon", LineHandlers::liveSoon);
    }

    static long update(String lineType) {
        return State.LIVE_LINE.equals(lineType) ? LIVE_UPDATE : FULL_UPDATE;
    }

    /** The events of the line of this type whose sport is of this kind (any kind for 0). */
    private static List<State.Event> lineEvents(State state, String lineType, int sportKind, int sportId) {
        List<State.Event> list = new ArrayList<>();
        for (State.Event e : state.events) {
            State.Sport sport = state.sport(e.sportId);
            if (state.inLine(e, lineType) && (sportKind == 0 || sport.sportKind == sportKind)
                    && (sportId == 0 || e.sportId == sportId)) {
                list.add(e);
            }
        }
        return list;
    }

    private static int minTime(State state, List<State.Event> events) {
        int time = Integer.MAX_VALUE;
        for (State.Event e : events) {
            time = Math.min(time, state.minutesToStart(e));
        }
        return time;
    }

    /** GET &lineType: the kinds with events in that line; time is the nearest start in minutes. */
    static JsonObject sportKinds(StubServer.Request request) {
        State state = request.state();
        String lineType = request.query("lineType");
        JsonArray kinds = new JsonArray();
        for (State.SportKind sk : state.sportKinds) {
            List<State.Event> events = lineEvents(state, lineType, sk.id, 0);
            if (!events.isEmpty()) {
                JsonObject kind = new JsonObject();
                kind.addProperty("id", sk.id);
                kind.addProperty("name", sk.name);
                kind.addProperty("time", minTime(state, events));
                kinds.add(kind);
            }
        }
        JsonObject response = new JsonObject();
        response.add("SportKinds", kinds);
        response.addProperty("update", update(lineType));
        return response;
    }

    /** GET &lineType&skIds=..: the sports of those kinds with events in that line, kind by kind. */
    static JsonObject showSports(StubServer.Request request) {
        State state = request.state();
        String lineType = request.query("lineType");
        JsonArray sports = new JsonArray();
        for (String skId : request.queryAll("skIds")) {
            State.SportKind sk = state.sportKind(Integer.parseInt(skId));
            for (State.Sport s : state.sports) {
                List<State.Event> events = lineEvents(state, lineType, 0, s.id);
                if (sk != null && s.sportKind == sk.id && !events.isEmpty()) {
                    JsonObject sport = new JsonObject();
                    sport.addProperty("id", s.id);
                    sport.addProperty("name", s.name);
                    sport.addProperty("time", minTime(state, events));
                    sport.addProperty("sportKind", sk.name);
                    sports.add(sport);
                }
            }
        }
        JsonObject response = new JsonObject();
        response.add("sports", sports);
        response.addProperty("update", update(lineType));
        return response;
    }

    /** GET &lineType&sportId=..: the events of those sports, by start, each followed by its children. */
    static JsonObject showEvents(StubServer.Request request) {
        State state = request.state();
        String lineType = request.query("lineType");
        JsonArray events = new JsonArray();
        for (String sportId : request.queryAll("sportId")) {
            List<State.Event> inSport = lineEvents(state, lineType, 0, Integer.parseInt(sportId));
            inSport.sort(Comparator.comparingLong(e -> e.start));
            for (State.Event parent : inSport) {
                if (parent.parentId == 0) {
                    events.add(eventJson(state, parent));
                    for (State.Event child : inSport) {
                        if (child.parentId == parent.id) {
                            events.add(eventJson(state, child));
                        }
                    }
                }
            }
        }
        JsonObject response = new JsonObject();
        response.add("events", events);
        response.addProperty("update", update(lineType));
        return response;
    }

    /** GET &eventNumber=N or &lineType&eventId: the event with its main quotes and subcategories. */
    public static JsonObject showQuotes(StubServer.Request request) {
        State state = request.state();
        String number = request.query("eventNumber");
        State.Event e = number != null ? state.eventByNumber(Integer.parseInt(number))
                : state.event(request.queryInt("eventId", 0));
        if (e == null) {
            return StubServer.error(3, "There is no event with this number in the line");
        }
        if (e.finished) {
            return StubServer.error(5, "The event " + state.eventName(e) + " is over");
        }
        State.Sport sport = state.sport(e.sportId);
        JsonObject response = new JsonObject();
        response.add("Quotes", quotesJson(state, e, null, e.quotes));
        JsonArray subcategories = new JsonArray();
        for (State.Subcategory sc : e.subcategories) {
            JsonObject subcategory = new JsonObject();
            subcategory.addProperty("id", sc.id);
            subcategory.addProperty("name", sc.name);
            subcategory.addProperty("type", sc.type);
            subcategory.add("quotes", quotesJson(state, e, sc, sc.quotes));
            subcategories.add(subcategory);
        }
        response.add("Subcategories", subcategories);
        response.addProperty("eventName", state.eventName(e));
        response.addProperty("eventDate", State.date(e.start));
        response.addProperty("eventTeam1", e.team1);
        response.addProperty("eventTeam2", e.team2);
        response.addProperty("eventScore", e.score);
        response.addProperty("eventComment", e.comment);
        response.addProperty("eventTimer", state.timer(e));
        response.addProperty("sport", sport.name);
        response.addProperty("sportKind", sport.sportKind);
        response.addProperty("eventId", e.id);
        response.addProperty("lineType", state.lineType(e));
        response.addProperty("eventParentId", e.parentId);
        response.addProperty("update", update(state.lineType(e)));
        response.addProperty("eventBlocked", e.blocked);
        if (e.live && e.tv != null) {
            response.addProperty("tv", e.tv);
        }
        return response;
    }

    /** GET &eventNumber=..: the recommended events' current quotes; events no longer in the line drop out. */
    static JsonObject showMainQuotes(StubServer.Request request) {
        State state = request.state();
        JsonArray events = new JsonArray();
        for (String number : request.queryAll("eventNumber")) {
            State.Event e = state.eventByNumber(Integer.parseInt(number));
            if (e != null) {
                events.add(recommendedJson(state, e, e.quotes));
            }
        }
        JsonObject response = new JsonObject();
        response.add("events", events);
        return response;
    }

    /** GET &lineType&subId&eventId: the quotes of one subcategory. */
    static JsonObject showSubcategoryQuotes(StubServer.Request request) {
        State state = request.state();
        State.Event e = state.event(request.queryInt("eventId", 0));
        int subId = request.queryInt("subId", 0);
        if (e != null && !e.finished) {
            for (State.Subcategory sc : e.subcategories) {
                if (sc.id == subId) {
                    JsonObject response = new JsonObject();
                    response.add("quotes", quotesJson(state, e, sc, sc.quotes));
                    return response;
                }
            }
        }
        return StubServer.error(3, "There is no such subcategory in the line");
    }

    /** GET: the events most bet on (then the nearest), top-level ones with main quotes. */
    static JsonObject showPopularQuotes(StubServer.Request request) {
        State state = request.state();
        List<State.Event> candidates = new ArrayList<>();
        for (State.Event e : state.events) {
            if (!e.finished && !e.blocked && e.parentId == 0 && !liveQuotes(e.quotes).isEmpty()) {
                candidates.add(e);
            }
        }
        candidates.sort(Comparator.comparingInt((State.Event e) -> -betCount(state, e)).thenComparingLong(e -> e.start));
        JsonArray events = new JsonArray();
        for (State.Event e : candidates.subList(0, Math.min(POPULAR_COUNT, candidates.size()))) {
            events.add(recommendedJson(state, e, e.quotes));
        }
        JsonObject response = new JsonObject();
        response.addProperty("update", POPULAR_UPDATE);
        response.add("events", events);
        return response;
    }

    /**
     * POST {bets:[{eventId, quoteId, ..}]}: each event again with the shown quote first; a
     * withdrawn quote gives no quotes, a finished event drops out.
     */
    static JsonObject updatePopularQuotes(StubServer.Request request) {
        State state = request.state();
        JsonArray events = new JsonArray();
        for (JsonElement element : request.json().getAsJsonArray("bets")) {
            JsonObject bet = element.getAsJsonObject();
            State.Event e = state.event(bet.get("eventId").getAsInt());
            if (e == null || e.finished) {
                continue;
            }
            State.Quote shown = State.quote(e, bet.get("quoteId").getAsInt());
            List<State.Quote> quotes = new ArrayList<>();
            if (shown != null && !shown.withdrawn) {
                quotes.add(shown);
                for (State.Quote q : e.quotes) {
                    if (q != shown) {
                        quotes.add(q);
                    }
                }
            }
            events.add(recommendedJson(state, e, quotes));
        }
        JsonObject response = new JsonObject();
        response.addProperty("update", POPULAR_UPDATE);
        response.add("events", events);
        return response;
    }

    /** GET: the pre-match events starting within a day, by start; line tells whether bets are taken. */
    static JsonObject liveSoon(StubServer.Request request) {
        State state = request.state();
        List<State.Event> soon = new ArrayList<>();
        for (State.Event e : state.events) {
            if (state.inLine(e, State.FULL_LINE) && e.parentId == 0 && state.minutesToStart(e) <= LIVE_SOON_MINUTES) {
                soon.add(e);
            }
        }
        soon.sort(Comparator.comparingLong(e -> e.start));
        JsonArray events = new JsonArray();
        for (State.Event e : soon) {
            JsonObject event = eventJson(state, e);
            event.addProperty("line", !e.blocked);
            events.add(event);
        }
        JsonObject response = new JsonObject();
        response.add("events", events);
        response.addProperty("update", FULL_UPDATE);
        return response;
    }

    // ---- JSON of the line, shared with the other handlers ----

    private static int betCount(State state, State.Event e) {
        int count = 0;
        for (State.Coupon c : state.coupons) {
            for (State.Part part : c.parts) {
                if (part.eventId == e.id) {
                    count++;
                }
            }
        }
        return count;
    }

    private static List<State.Quote> liveQuotes(List<State.Quote> quotes) {
        List<State.Quote> list = new ArrayList<>();
        for (State.Quote q : quotes) {
            if (!q.withdrawn) {
                list.add(q);
            }
        }
        return list;
    }

    /** An event as the app's Event reads it. */
    static JsonObject eventJson(State state, State.Event e) {
        State.Sport sport = state.sport(e.sportId);
        JsonObject event = new JsonObject();
        event.addProperty("id", e.id);
        event.addProperty("name", state.eventName(e));
        event.addProperty("number", Integer.toString(e.number));
        event.addProperty("time", state.minutesToStart(e));
        event.addProperty("date", State.date(e.start));
        event.addProperty("team1", e.team1);
        event.addProperty("team2", e.team2);
        event.addProperty("score", e.score);
        event.addProperty("comment", e.comment);
        event.addProperty("timer", state.timer(e));
        event.addProperty("sportName", sport.name);
        event.addProperty("sportKind", sport.sportKind);
        event.addProperty("sportId", e.sportId);
        event.addProperty("blocked", e.blocked);
        event.addProperty("parentId", e.parentId);
        return event;
    }

    /** The quotes still in the line, as the app's Quote reads them; a header row has no quote. */
    static JsonArray quotesJson(State state, State.Event e, State.Subcategory sc, List<State.Quote> quotes) {
        JsonArray array = new JsonArray();
        for (State.Quote q : liveQuotes(quotes)) {
            JsonObject quote = new JsonObject();
            quote.addProperty("id", q.id);
            quote.addProperty("name", q.name);
            if (!q.isHeader()) {
                quote.addProperty("quote", q.text());
                quote.addProperty("value", q.value);
            }
            quote.addProperty("blocked", q.blocked || e.blocked);
            quote.addProperty("p", q.p);
            quote.addProperty("cartQuoteName", State.cartQuoteName(sc, q));
            quote.addProperty("cartEventName", state.eventName(e));
            array.add(quote);
        }
        return array;
    }

    /** An event as the app's RecommendedEvent reads it: main quotes, handicap and total. */
    static JsonObject recommendedJson(State state, State.Event e, List<State.Quote> quotes) {
        JsonObject event = eventJson(state, e);
        event.add("quotes", quotesJson(state, e, null, quotes));
        State.Subcategory hand = State.subcategory(e, State.HANDICAP);
        event.add("hand", hand == null ? new JsonArray() : quotesJson(state, e, hand, hand.quotes));
        State.Subcategory total = State.subcategory(e, State.TOTAL);
        event.add("total", total == null ? new JsonArray() : quotesJson(state, e, total, total.quotes));
        event.addProperty("lineType", state.lineType(e));
        return event;
    }
}
