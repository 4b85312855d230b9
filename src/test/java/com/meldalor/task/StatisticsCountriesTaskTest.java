/*
 * Checks the countries list of the statistics screen. Adding a championship in country 3, with one
 * game, makes Spain appear under the "Other" header after the current countries. A sport without
 * statistics shows the empty view and hides the list. The @After step removes the added
 * championship and game from the shared stub state.
 */
package com.meldalor.task;

import static com.meldalor.StatsViews.rows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.meldalor.AppTestSupport;
import com.meldalor.R;
import com.meldalor.activity.StatisticsCountriesActivity;
import com.meldalor.model.SportKind;
import com.meldalor.stub.State;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Countries come in a section of current ones and one of the others; a sport with none shows the
 * empty view.
 */
public class StatisticsCountriesTaskTest extends AppTestSupport {

    private State.Championship laLiga;
    private State.Game game;

    @After
    public void removeLaLiga() {
        server.state().championships.remove(laLiga);
        server.state().games.remove(game);
    }

    /**
     * Opens the countries screen for a sport, passed as a SportKind under the "sport-kind" extra.
     */
    private static StatisticsCountriesActivity countries(int sportKind, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatisticsCountriesActivity.class);
        intent.putExtra("sport-kind", new SportKind(sportKind, name, 0));
        return Robolectric.buildActivity(StatisticsCountriesActivity.class, intent).setup().get();
    }

    @Test
    public void otherCountriesFollowInTheirOwnSection() throws Exception {
        laLiga = new State.Championship();
        laLiga.id = 4;
        laLiga.name = "La Liga";
        laLiga.sportKind = 1;
        laLiga.countryId = 3;
        game = new State.Game();
        game.champId = 4;
        game.date = "18.08.2024";
        game.team1 = 1;
        game.team2 = 2;
        server.state().championships.add(laLiga);
        server.state().games.add(game);

        StatisticsCountriesActivity countries = countries(1, "Football");
        ListView list = (ListView) countries.findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() > 0);
        // "Countries" and "Other" are section headers, each followed by its countries.
        assertEquals(Arrays.asList("Countries", "England", "Russia", "Other", "Spain"), rows(list));
        // The "Other" header at position 3 cannot be clicked.
        assertEquals(false, list.getAdapter().isEnabled(3));
    }

    @Test
    public void sportWithoutStatisticsShowsTheEmptyView() throws Exception {
        // Sport 3 has no statistics in the stub data.
        StatisticsCountriesActivity countries = countries(3, "Basketball");
        View empty = countries.findViewById(R.id.list_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // The list itself is hidden while the empty view shows.
        assertEquals(View.GONE, countries.findViewById(android.R.id.list).getVisibility());
    }
}
