/*
 * Checks the text of result rows. A result with no name is added to the stub server's shared state
 * and is shown by its two teams, while the finished stub result also shows its championship,
 * periods and goals. The test opens the results screen, picks the football filter and compares
 * each row's texts. The @After step takes the added result out again.
 */
package com.meldalor.adapter;

import static com.meldalor.StatsViews.rows;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.meldalor.AppTestSupport;
import com.meldalor.R;
import com.meldalor.activity.ResultsActivity;
import com.meldalor.stub.State;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/**
 * A result row: the name (or the two teams), the score, the periods and the goals, the sport and
 * the state.
 */
public class ResultsAdapterTest extends AppTestSupport {

    /**
     * A field so that removeUnnamed can take it out of the shared state even if an assertion
     * fails.
     */
    private State.Result unnamed;

    @After
    public void removeUnnamed() {
        server.state().results.remove(unnamed);
    }

    @Test
    public void rowShowsScoresGoalsSportAndState() throws Exception {
        unnamed = new State.Result();
        unnamed.team1 = "Chelsea";
        unnamed.team2 = "Everton";
        unnamed.score = "0:0";
        unnamed.date = "25.08 16:00";
        unnamed.state = 1;
        unnamed.sportKind = 1;
        server.state().results.add(unnamed);

        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class).setup().get();
        ListView list = (ListView) results.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() > 0);
        results.findViewById(R.id.sport_kinds_football).performClick();
        // Football then lists two rows: the added result and the one already in the stub data.
        waitFor(() -> list.getAdapter().getCount() == 2);
        waitFor(() -> true);

        // Date, state, sport, name, score, then the periods and the goals.
        assertEquals(Arrays.asList("25.08 16:00|In play|Chelsea - Everton|0:0",
                "24.08 19:30|Finished|England. Premier League|Arsenal - Liverpool|1:2|(0:1), (1:1) Goals: Liverpool, Arsenal, Liverpool"),
                rows(list));
    }
}
