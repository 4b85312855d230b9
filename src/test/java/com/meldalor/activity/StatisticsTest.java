/*
 * Walks the statistics screens against four teams' eight games and checks each view that data
 * feeds: the league table, the chess cross table, series runs, totals and the games list.
 * StatsViews helpers open screens and read rows, and loaded waits until a list has laid-out
 * children before any row is read. The home and away buttons re-filter the same list views in
 * place, so the tests keep their ListView references across the switch.
 */
package com.meldalor.activity;

import static com.meldalor.StatsViews.clickRow;
import static com.meldalor.StatsViews.findText;
import static com.meldalor.StatsViews.next;
import static com.meldalor.StatsViews.premierLeague;
import static com.meldalor.StatsViews.rows;
import static com.meldalor.StatsViews.text;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.ListView;

import com.meldalor.AppTestSupport;
import com.meldalor.R;
import com.meldalor.model.Team;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * The statistics jobs against the server replacement's Premier League (England): four teams, eight
 * games in August 2024.
 */
public class StatisticsTest extends AppTestSupport {

    /**
     * Waits for at least one laid-out child, so it suits only lists expected to be non-empty.
     */
    private static ListView loaded(android.app.Activity screen, int listId) throws Exception {
        ListView list = (ListView) screen.findViewById(listId);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void homeTileWalksToTheLeagueTable() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        findText(home.getWindow().getDecorView(), home.getString(R.string.home_statistics_label)).performClick();
        StatisticsSportKindActivity kinds = next(home, StatisticsSportKindActivity.class);
        // Each screen is reached by tapping the row with the shown label and taking the activity
        // the previous screen started. The chain runs sport kind, country, championship, type,
        // table.
        clickRow(loaded(kinds, android.R.id.list), "Football");
        StatisticsCountriesActivity countries = next(kinds, StatisticsCountriesActivity.class);
        clickRow(loaded(countries, android.R.id.list), "England");
        StatisticsChampionshipsActivity championships = next(countries, StatisticsChampionshipsActivity.class);
        clickRow(loaded(championships, android.R.id.list), "Premier League");
        StatisticsTypesActivity types = next(championships, StatisticsTypesActivity.class);
        clickRow(loaded(types, android.R.id.list), "Table");
        StatisticsTableActivity table = next(types, StatisticsTableActivity.class);

        ListView tableList = loaded(table, R.id.table_list);
        // Points trace: Liverpool's 2 wins and 2 draws give 2×3+2 = 8, and Arsenal's 2 wins, a
        // draw and a loss give 7. Chelsea's win and 2 draws give 5, and Everton's single draw
        // gives 1.
        assertEquals(Arrays.asList("1. Liverpool", "2. Arsenal", "3. Chelsea", "4. Everton"),
                rows((ListView) table.findViewById(R.id.team_list)));
        // Football shows GP, W, D, L, F-A and Pts.
        assertEquals(Arrays.asList("4|2|2|0|7-3|8", "4|2|1|1|5-3|7", "4|1|2|1|6-4|5", "4|0|1|3|2-10|1"),
                rows(tableList));

        // The home filter keeps only home games. The game counts 1+2+3+2 add up to the eight
        // games, and Liverpool's one home game, 3-0, is worth 3 points.
        table.findViewById(R.id.home_button).performClick();
        waitFor(() -> true);
        assertEquals(Arrays.asList("1|1|0|0|3-0|3", "2|1|0|1|3-3|3", "3|1|2|0|5-2|5", "2|0|1|1|1-3|1"),
                rows(tableList));
    }

    @Test
    public void chessTableCrossesEveryPairAndATeamOpensItsGames() throws Exception {
        StatisticsChessActivity chess = premierLeague("Chess table", StatisticsChessActivity.class);

        ListView tableList = loaded(chess, R.id.table_list);
        // Headers are the table positions 1 to 4, and row i, column j holds team i's score against
        // team j, blank on the diagonal. A pair that met twice shows both scores split by a
        // newline, as with Liverpool's 3:0 and 1:1 against Everton.
        assertEquals("1|2|3|4", text(chess.findViewById(R.id.table_headers)));
        assertEquals(Arrays.asList("|2:1|1:1|3:0\n1:1", "1:2||2:1\n0:0|2:0", "1:1|1:2\n0:0||4:1", "0:3\n1:1|0:2|1:4|"),
                rows(tableList));

        // A team row opens the games screen with that team passed as the team1 extra.
        clickRow((ListView) chess.findViewById(R.id.team_list), "2. Arsenal");
        StatisticsGamesActivity games = next(chess, StatisticsGamesActivity.class);
        assertEquals("Arsenal", ((Team) games.getIntent().getSerializableExtra("team1")).getName());
    }

    @Test
    public void seriesShowRunsOfTheNewestGames() throws Exception {
        StatisticsSeriesActivity series = premierLeague("Series", StatisticsSeriesActivity.class);

        // Trace of Liverpool's row: the newest game, 1:1 at Everton, is a draw with 2 goals, so D,
        // DL, under and even are each 1. All four games were wins or draws, so WD is 4, while W, L
        // and WL are blank.
        ListView tableList = loaded(series, R.id.table_list);
        // W, D, L, WD, WL, DL, over, equal, under 2.5, even, odd; a run of 0 is blank. Liverpool
        // drew, won, drew, won.
        assertEquals("|1||4||1|||1|1|", rows(tableList).get(0));

        // Away keeps Liverpool's three away games, all wins or draws, so WD drops to 3. The newest
        // game, and the runs it starts, stay the same.
        series.findViewById(R.id.away_button).performClick();
        waitFor(() -> true);
        assertEquals("|1||3||1|||1|1|", rows(tableList).get(0));
    }

    @Test
    public void totalsCountGamesOverAndUnderTheLine() throws Exception {
        StatisticsTotalsActivity totals = premierLeague("Totals", StatisticsTotalsActivity.class);

        // The average is goals over games: Liverpool's 7+3 = 10 goals over 4 games give 2.50,
        // split as 7/4 = 1.75 scored and 3/4 = 0.75 conceded.
        ListView tableList = loaded(totals, R.id.table_list);
        // Games, average (scored-conceded), over, under, even, odd.
        assertEquals(Arrays.asList("4|2.50(1.75-0.75)|2|2|2|2", "4|2.00(1.25-0.75)|2|2|2|2",
                "4|2.50(1.50-1.00)|2|2|2|2", "4|3.00(0.50-2.50)|2|2|2|2"), rows(tableList));

        // At home Liverpool has one game, 3-0: the average is 3.00, and three goals count as over
        // 2.5 and odd, so over 1, under 0, even 0, odd 1.
        totals.findViewById(R.id.home_button).performClick();
        waitFor(() -> true);
        assertEquals("1|3.00(3.00-0.00)|1|0|0|1", rows(tableList).get(0));
    }

    @Test
    public void gamesByDateAndAGameFiltersByBothItsTeams() throws Exception {
        StatisticsGamesActivity games = premierLeague("Games", StatisticsGamesActivity.class);

        ListView list = loaded(games, android.R.id.list);
        // Dates head the games of that day, newest day first; only the first seven rows are
        // compared.
        assertEquals(Arrays.asList("31.08.2024", "Everton|1 : 1|Liverpool", "Chelsea|0 : 0|Arsenal",
                "24.08.2024", "Chelsea|4 : 1|Everton", "Arsenal|1 : 2|Liverpool", "17.08.2024"),
                rows(list).subList(0, 7));

        // Tapping a game offers a list dialog to filter by either team or by both; the wait covers
        // the dialog's list laying out its three items.
        clickRow(list, "Arsenal|1 : 2|Liverpool");
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        waitFor(() -> items.getChildCount() == 3);
        assertEquals(Arrays.asList("Arsenal", "Liverpool", "Both teams"), rows(items));
        clickRow(items, "Both teams");

        // Both teams opens a new games screen limited to the Arsenal–Liverpool meetings, here the
        // single game under its 24.08.2024 header.
        StatisticsGamesActivity headToHead = next(games, StatisticsGamesActivity.class);
        ListView filtered = loaded(headToHead, android.R.id.list);
        // The pending row at the end asks for page 2, which is empty, and goes.
        waitFor(() -> filtered.getChildCount() == 2);
        assertEquals(Arrays.asList("24.08.2024", "Arsenal|1 : 2|Liverpool"), rows(filtered));
    }
}
