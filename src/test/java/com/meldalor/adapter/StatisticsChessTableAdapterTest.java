/*
 * Builds a chess-table adapter straight from per-row maps of team key to score list and checks one
 * row: each cell joins that team's scores with newlines, and an empty list gives an empty cell.
 */
package com.meldalor.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldalor.AppTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A chess table row: the scores against each team, one per line. */
public class StatisticsChessTableAdapterTest extends AppTestSupport {

    @Test
    public void cellWithAnEmptyScoreListIsBlank() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Row 0 holds an empty list for key "1" and two scores for key "2"; row 1 has only key
        // "1".
        Map<String, List<String>> first = new HashMap<String, List<String>>();
        first.put("1", Collections.<String>emptyList());
        first.put("2", Arrays.asList("2:1", "0:0"));
        Map<String, List<String>> second = new HashMap<String, List<String>>();
        second.put("1", Arrays.asList("1:2", "0:0"));
        StatisticsChessTableAdapter adapter = new StatisticsChessTableAdapter(activity,
                Arrays.asList(first, second), new int[] {2, 2});

        ViewGroup row = (ViewGroup) adapter.getView(0, null, null);
        assertEquals("", text(row.getChildAt(0)));
        // The second cell joins "2:1" and "0:0" with a newline, in list order.
        assertEquals("2:1\n0:0", text(row.getChildAt(1)));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
