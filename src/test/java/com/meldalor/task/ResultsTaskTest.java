/*
 * Checks which results the results screen lists and which sport filters it shows. The first test
 * swaps a stub result for an outright result with only one team. It checks that the outright is
 * left out and that its sport's button and delimiter are hidden. The second test picks the "Other"
 * filter, and the @After step puts the stub data back as it was.
 */
package com.meldalor.task;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.meldalor.AppTestSupport;
import com.meldalor.R;
import com.meldalor.activity.ResultsActivity;
import com.meldalor.model.ResultEvent;
import com.meldalor.stub.State;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Only top-level results with two teams are listed; a sport left without results loses its filter,
 * and "Other" keeps the sports outside the five named ones.
 */
public class ResultsTaskTest extends AppTestSupport {

    /**
     * The stub result taken from index 4, put back at the same index afterwards so later tests see
     * the list in its order.
     */
    private State.Result tennis;
    private State.Result outright;

    @After
    public void restoreTennis() {
        server.state().results.remove(outright);
        // Null when the test that removes it did not run, as each test gets a new instance.
        if (tennis != null) {
            server.state().results.add(4, tennis);
        }
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ResultEvent) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void resultsWithoutSecondTeamAreLeftOutAndTheirSportLosesItsFilter() throws Exception {
        tennis = server.state().results.remove(4);
        outright = new State.Result();
        outright.name = "ATP. Saint Petersburg. Winner";
        outright.team1 = "Medvedev";
        outright.score = "";
        outright.state = 2;
        outright.sportKind = 4;
        // Parent 0 makes it top-level, so only the missing second team can leave it out.
        outright.parent = 0;
        server.state().results.add(outright);

        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class).setup().get();
        ListView list = (ListView) results.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Monaco - Nice", "Dynamo - Lokomotiv", "CSKA - Real Madrid", "SKA - Ak Bars",
                "Arsenal - Liverpool"), names(list));
        // With no listed result left for tennis, its button and delimiter are hidden.
        assertEquals(View.GONE, results.findViewById(R.id.sport_kinds_tennis).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.delimiter_tennis).getVisibility());
        assertEquals(View.VISIBLE, results.findViewById(R.id.sport_kinds_volleyball).getVisibility());
        assertEquals(View.VISIBLE, results.findViewById(R.id.sport_kinds_other).getVisibility());
    }

    @Test
    public void otherKeepsSportsOutsideTheNamedOnes() throws Exception {
        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class).setup().get();
        ListView list = (ListView) results.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);

        results.findViewById(R.id.sport_kinds_other).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Only "Monaco - Nice" is of a sport outside the five named filters.
        assertEquals(Arrays.asList("Monaco - Nice"), names(list));
    }
}
