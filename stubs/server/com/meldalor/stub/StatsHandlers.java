/*
 * A replacement for the app's backend, for this machine: the statistics, computed from the games of
 * the data file. Sport kinds, countries and championships that have games; a championship's league
 * table (total, home, away), chess cross-table, current series, totals and its games a page at a time.
 * Rows of one championship come in table order in every answer.
 */
package com.meldalor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StatsHandlers {

    /** The total line when the app sends none (it never does for totals). */
    static final double DEFAULT_TOTAL = 2.5;
    static final int GAMES_PAGE = 20;

    static void register(StubServer server) {
        server.route("/stat_get_sportkinds", StatsHandlers::sportKinds);
        server.route("/stat_get_countries", StatsHandlers::countries);
        server.route("/stat_get_championships", StatsHandlers::championships);
        server.route("/stat_get_table", request -> withChampionship(request, StatsHandlers::table));
        server.route("/stat_get_chess", request -> withChampionship(request, StatsHandlers::chess));
        server.route("/stat_get_series", request -> withChampionship(request, StatsHandlers::series));
        server.route("/stat_get_totals", request -> withChampionship(request, StatsHandlers::totals));
        server.route("/stat_get_games", request -> withChampionship(request, StatsHandlers::games));
    }

    private interface ChampionshipHandler {
        JsonObject handle(StubServer.Request request, State.Championship champ, List<State.Game> games);
    }

    /** &champId: the championship and its games, oldest first, or an error. */
    private static JsonObject withChampionship(StubServer.Request request, ChampionshipHandler handler) {
        State state = request.state();
        int champId = request.queryInt("champId", 0);
        for (State.Championship c : state.championships) {
            if (c.id == champId) {
                List<State.Game> games = new ArrayList<>();
                for (State.Game g : state.games) {
                    if (g.champId == champId) {
                        games.add(g);
                    }
                }
                games.sort(Comparator.comparingLong(g -> day(g.date)));
                return handler.handle(request, c, games);
            }
        }
        return StubServer.error(BetHandlers.BAD_REQUEST, "There is no championship " + champId);
    }

    private static long day(String date) {
        try {
            return new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }

    private static boolean hasGames(State state, State.Championship c) {
        for (State.Game g : state.games) {
            if (g.champId == c.id) {
                return true;
            }
        }
        return false;
    }

    /** GET: {SportKinds:[{id, name}]}. */
    static JsonObject sportKinds(StubServer.Request request) {
        State state = request.state();
        JsonArray kinds = new JsonArray();
        for (State.SportKind sk : state.sportKinds) {
            for (State.Championship c : state.championships) {
                if (c.sportKind == sk.id && hasGames(state, c)) {
                    kinds.add(StubServer.GSON.toJsonTree(sk));
                    break;
                }
            }
        }
        JsonObject response = new JsonObject();
        response.add("SportKinds", kinds);
        return response;
    }

    /** GET &sportKind: {countries, otherCountries}, [{id, name}] each. */
    static JsonObject countries(StubServer.Request request) {
        State state = request.state();
        int sportKind = request.queryInt("sportKind", 0);
        JsonArray current = new JsonArray();
        JsonArray other = new JsonArray();
        for (State.Country country : state.countries) {
            for (State.Championship c : state.championships) {
                if (c.sportKind == sportKind && c.countryId == country.id && hasGames(state, c)) {
                    JsonObject json = new JsonObject();
                    json.addProperty("id", country.id);
                    json.addProperty("name", country.name);
                    (country.current ? current : other).add(json);
                    break;
                }
            }
        }
        JsonObject response = new JsonObject();
        response.add("countries", current);
        response.add("otherCountries", other);
        return response;
    }

    /** GET &sportKind&countryId: {championships:[{id, name}]}. */
    static JsonObject championships(StubServer.Request request) {
        State state = request.state();
        int sportKind = request.queryInt("sportKind", 0);
        int countryId = request.queryInt("countryId", 0);
        JsonArray championships = new JsonArray();
        for (State.Championship c : state.championships) {
            if (c.sportKind == sportKind && c.countryId == countryId && hasGames(state, c)) {
                JsonObject json = new JsonObject();
                json.addProperty("id", c.id);
                json.addProperty("name", c.name);
                championships.add(json);
            }
        }
        JsonObject response = new JsonObject();
        response.add("championships", championships);
        return response;
    }

    /** One team's record over some games. */
    private static class Record {
        int played, won, draw, lose, goalS, goalM, points, wonO, loseO;

        void add(int scored, int conceded, boolean overtime, int sportKind) {
            played++;
            goalS += scored;
            goalM += conceded;
            if (scored == conceded) {
                draw++;
                points += 1;
            } else if (scored > conceded) {
                if (overtime) {
                    wonO++;
                } else {
                    won++;
                }
                points += overtime || sportKind == 3 ? 2 : 3;
            } else {
                if (overtime) {
                    loseO++;
                } else {
                    lose++;
                }
                points += overtime || sportKind == 3 ? 1 : 0;
            }
        }

        void put(JsonObject row, String prefix) {
            row.addProperty(key(prefix, "played"), played);
            row.addProperty(key(prefix, "won"), won);
            row.addProperty(key(prefix, "draw"), draw);
            row.addProperty(key(prefix, "lose"), lose);
            row.addProperty(key(prefix, "goalM"), goalM);
            row.addProperty(key(prefix, "goalS"), goalS);
            row.addProperty(key(prefix, "points"), points);
            row.addProperty(key(prefix, "wonO"), wonO);
            row.addProperty(key(prefix, "loseO"), loseO);
        }

        private static String key(String prefix, String name) {
            return prefix.isEmpty() ? name : prefix + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        }
    }

    /** The team's games (0 all, 1 home, 2 away), newest first, as {scored, conceded, overtime}. */
    private static List<int[]> teamGames(List<State.Game> games, int team, int where) {
        List<int[]> list = new ArrayList<>();
        for (int i = games.size() - 1; i >= 0; i--) {
            State.Game g = games.get(i);
            if (g.team1 == team && where != 2) {
                list.add(new int[] {g.score1, g.score2, g.overtime ? 1 : 0});
            } else if (g.team2 == team && where != 1) {
                list.add(new int[] {g.score2, g.score1, g.overtime ? 1 : 0});
            }
        }
        return list;
    }

    private static Record record(List<int[]> games, int sportKind) {
        Record r = new Record();
        for (int[] g : games) {
            r.add(g[0], g[1], g[2] == 1, sportKind);
        }
        return r;
    }

    /** The championship's teams by points, goal difference, goals scored. */
    private static List<Integer> order(List<State.Game> games, int sportKind) {
        List<Integer> teams = new ArrayList<>();
        for (State.Game g : games) {
            for (int t : new int[] {g.team1, g.team2}) {
                if (!teams.contains(t)) {
                    teams.add(t);
                }
            }
        }
        Map<Integer, Record> records = new LinkedHashMap<>();
        for (int t : teams) {
            records.put(t, record(teamGames(games, t, 0), sportKind));
        }
        teams.sort(Comparator.comparingInt((Integer t) -> -records.get(t).points)
                .thenComparingInt(t -> records.get(t).goalM - records.get(t).goalS)
                .thenComparingInt(t -> -records.get(t).goalS));
        return teams;
    }

    private static JsonObject team(State state, int id) {
        return StubServer.GSON.toJsonTree(state.team(id)).getAsJsonObject();
    }

    /** GET &champId&sportKind: {Table:[row]}, each with the total, home (h) and away (g) records. */
    static JsonObject table(StubServer.Request request, State.Championship champ, List<State.Game> games) {
        JsonArray rows = new JsonArray();
        for (int t : order(games, champ.sportKind)) {
            JsonObject row = new JsonObject();
            row.add("team", team(request.state(), t));
            row.addProperty("place", rows.size() + 1);
            record(teamGames(games, t, 0), champ.sportKind).put(row, "");
            record(teamGames(games, t, 1), champ.sportKind).put(row, "h");
            record(teamGames(games, t, 2), champ.sportKind).put(row, "g");
            rows.add(row);
        }
        JsonObject response = new JsonObject();
        response.add("Table", rows);
        return response;
    }

    /** GET &champId&sportKind: {Rows:[{team, scores}]}; scores "n" holds the row team's games with the n-th team. */
    static JsonObject chess(StubServer.Request request, State.Championship champ, List<State.Game> games) {
        List<Integer> teams = order(games, champ.sportKind);
        JsonArray rows = new JsonArray();
        for (int t : teams) {
            JsonObject scores = new JsonObject();
            for (int n = 0; n < teams.size(); n++) {
                JsonArray cell = new JsonArray();
                for (State.Game g : games) {
                    if (g.team1 == t && g.team2 == teams.get(n)) {
                        cell.add(g.score1 + ":" + g.score2);
                    } else if (g.team2 == t && g.team1 == teams.get(n)) {
                        cell.add(g.score2 + ":" + g.score1);
                    }
                }
                if (cell.size() > 0) {
                    scores.add(Integer.toString(n + 1), cell);
                }
            }
            JsonObject row = new JsonObject();
            row.add("team", team(request.state(), t));
            row.add("scores", scores);
            rows.add(row);
        }
        JsonObject response = new JsonObject();
        response.add("Rows", rows);
        return response;
    }

    /** A test of a game's goals scored and conceded. */
    private interface Test {
        boolean test(int s, int c);
    }

    /** How many of the newest games in a row meet the test. */
    private static String run(List<int[]> games, Test test) {
        int n = 0;
        while (n < games.size() && test.test(games.get(n)[0], games.get(n)[1])) {
            n++;
        }
        return Integer.toString(n);
    }

    /** GET &champId&sportKind&total: {total, home, away}: the current run of each outcome and total. */
    static JsonObject series(StubServer.Request request, State.Championship champ, List<State.Game> games) {
        String total = request.query("total");
        double line = total == null ? DEFAULT_TOTAL : Double.parseDouble(total);
        JsonObject response = new JsonObject();
        String[] names = {"total", "home", "away"};
        for (int where = 0; where < 3; where++) {
            JsonArray rows = new JsonArray();
            for (int t : order(games, champ.sportKind)) {
                List<int[]> g = teamGames(games, t, where);
                JsonObject row = new JsonObject();
                row.add("team", team(request.state(), t));
                row.addProperty("win", run(g, (s, c) -> s > c));
                row.addProperty("winLose", run(g, (s, c) -> s != c));
                row.addProperty("winDraw", run(g, (s, c) -> s >= c));
                row.addProperty("draw", run(g, (s, c) -> s == c));
                row.addProperty("drawLose", run(g, (s, c) -> s <= c));
                row.addProperty("lose", run(g, (s, c) -> s < c));
                row.addProperty("totalLt", run(g, (s, c) -> s + c < line));
                row.addProperty("totalGt", run(g, (s, c) -> s + c > line));
                row.addProperty("totalEq", run(g, (s, c) -> s + c == line));
                row.addProperty("totalEven", run(g, (s, c) -> (s + c) % 2 == 0));
                row.addProperty("totalUneven", run(g, (s, c) -> (s + c) % 2 == 1));
                rows.add(row);
            }
            response.add(names[where], rows);
        }
        return response;
    }

    /** GET &champId&sportKind[&total]: {total, home, away}: games, average total (scored-conceded), counts. */
    static JsonObject totals(StubServer.Request request, State.Championship champ, List<State.Game> games) {
        String total = request.query("total");
        double line = total == null ? DEFAULT_TOTAL : Double.parseDouble(total);
        JsonObject response = new JsonObject();
        String[] names = {"total", "home", "away"};
        for (int where = 0; where < 3; where++) {
            JsonArray rows = new JsonArray();
            for (int t : order(games, champ.sportKind)) {
                List<int[]> g = teamGames(games, t, where);
                int scored = 0;
                int conceded = 0;
                int gt = 0;
                int lt = 0;
                int even = 0;
                for (int[] game : g) {
                    scored += game[0];
                    conceded += game[1];
                    gt += game[0] + game[1] > line ? 1 : 0;
                    lt += game[0] + game[1] < line ? 1 : 0;
                    even += (game[0] + game[1]) % 2 == 0 ? 1 : 0;
                }
                int n = Math.max(g.size(), 1);
                JsonObject row = new JsonObject();
                row.add("team", team(request.state(), t));
                row.addProperty("gamesCount", Integer.toString(g.size()));
                row.addProperty("average", State.money((scored + conceded) / (double) n));
                row.addProperty("averageS", State.money(scored / (double) n));
                row.addProperty("averageC", State.money(conceded / (double) n));
                row.addProperty("gt", Integer.toString(gt));
                row.addProperty("lt", Integer.toString(lt));
                row.addProperty("even", Integer.toString(even));
                row.addProperty("uneven", Integer.toString(g.size() - even));
                rows.add(row);
            }
            response.add(names[where], rows);
        }
        return response;
    }

    /**
     * GET &champId&sportKind[&team1[&team2]]&page&count: {gameDates:[{date, games}]}, newest first;
     * team1 keeps that team's games, team2 with it the games between the two.
     */
    static JsonObject games(StubServer.Request request, State.Championship champ, List<State.Game> games) {
        State state = request.state();
        int team1 = request.queryInt("team1", 0);
        int team2 = request.queryInt("team2", 0);
        List<State.Game> found = new ArrayList<>();
        for (int i = games.size() - 1; i >= 0; i--) {
            State.Game g = games.get(i);
            boolean has1 = team1 == 0 || g.team1 == team1 || g.team2 == team1;
            boolean has2 = team2 == 0 || g.team1 == team2 || g.team2 == team2;
            if (has1 && has2) {
                found.add(g);
            }
        }
        int count = request.queryInt("count", GAMES_PAGE);
        int page = request.queryInt("page", 1);
        int first = Math.min((page - 1) * count, found.size());
        Map<String, JsonArray> byDate = new LinkedHashMap<>();
        for (State.Game g : found.subList(first, Math.min(page * count, found.size()))) {
            JsonObject game = new JsonObject();
            game.add("team1", team(state, g.team1));
            game.add("team2", team(state, g.team2));
            game.addProperty("score1", g.score1);
            game.addProperty("score2", g.score2);
            byDate.computeIfAbsent(g.date, d -> new JsonArray()).add(game);
        }
        JsonArray gameDates = new JsonArray();
        for (Map.Entry<String, JsonArray> entry : byDate.entrySet()) {
            JsonObject date = new JsonObject();
            date.addProperty("date", entry.getKey());
            date.add("games", entry.getValue());
            gameDates.add(date);
        }
        JsonObject response = new JsonObject();
        response.add("gameDates", gameDates);
        return response;
    }
}
