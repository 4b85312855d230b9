/*
 * Drives the results screen from the home tile and checks its list and its sport-kind filter
 * drawer. It reads the list through its adapter rather than through the laid-out rows.
 */
package com.meldalor.activity;

import static com.meldalor.StatsViews.findText;
import static com.meldalor.StatsViews.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.meldalor.AppTestSupport;
import com.meldalor.R;
import com.meldalor.model.ResultEvent;
import com.meldalor.util.MultiDirectionSlidingDrawer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResultsTest extends AppTestSupport {

    @Test
    public void homeTileListsResultsAndTheDrawerFiltersThemBySport() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        findText(home.getWindow().getDecorView(), home.getString(R.string.home_results_label)).performClick();
        ResultsActivity results = next(home, ResultsActivity.class);

        ListView list = (ListView) results.findViewById(R.id.list);
        // The list fills after the screen starts, so the order is checked only once a first child
        // is laid out.
        waitFor(() -> list.getChildCount() > 0);
        // Newest first; the corners of Arsenal - Liverpool are a child event and not listed.
        assertEquals(Arrays.asList("Monaco - Nice", "Dynamo - Lokomotiv", "Medvedev - Khachanov", "CSKA - Real Madrid",
                "SKA - Ak Bars", "Arsenal - Liverpool"), names(list));

        MultiDirectionSlidingDrawer drawer = (MultiDirectionSlidingDrawer) results.findViewById(R.id.results_header_drawer);
        results.findViewById(R.id.header_layout).performClick();
        assertTrue(drawer.isOpened());
        // Picking a sport kind both filters the list and closes the drawer. Of the six results
        // only one is hockey, so a count of 1 shows the filter took effect.
        results.findViewById(R.id.sport_kinds_hockey).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("SKA - Ak Bars"), names(list));
        assertFalse(drawer.isOpened());

        // The hockey pick closed the drawer, so the header is clicked again to reopen it before
        // choosing all. The count then returns to 6.
        results.findViewById(R.id.header_layout).performClick();
        results.findViewById(R.id.sport_kinds_all).performClick();
        waitFor(() -> list.getAdapter().getCount() == 6);
    }

    /** The event names the list holds. */
    static List<String> names(ListView list) {
        // Reads adapter items rather than laid-out children, so rows below the visible area are
        // counted too. Each item must be a ResultEvent, or the cast fails.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ResultEvent) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }
}
