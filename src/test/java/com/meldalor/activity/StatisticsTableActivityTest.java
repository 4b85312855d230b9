/*
 * Reaches the league table through the statistics types screen for a given championship and sport
 * kind. It checks the hockey columns and points, and the error path for a championship id the
 * server does not know.
 */
package com.meldalor.activity;

import static com.meldalor.StatsViews.clickRow;
import static com.meldalor.StatsViews.next;
import static com.meldalor.StatsViews.rows;
import static com.meldalor.StatsViews.text;
import static com.meldalor.StatsViews.typesScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalor.AppTestSupport;
import com.meldalor.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * The league table's columns follow the sport kind; an answer with an error closes the screen.
 */
public class StatisticsTableActivityTest extends AppTestSupport {

    /**
     * Opens the types screen for champId and sportKind, waits for its rows, taps Table and returns
     * the table screen it starts. The other arguments are fixed labels.
     */
    private static StatisticsTableActivity table(int champId, int sportKind) throws Exception {
        StatisticsTypesActivity types = typesScreen(champId, "KHL", 2, "Russia", sportKind, "Hockey");
        ListView list = (ListView) types.findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() > 0);
        clickRow(list, "Table");
        return next(types, StatisticsTableActivity.class);
    }

    @Test
    public void hockeyTableShowsOvertimeWinsAndLosses() throws Exception {
        // With sport kind 2 the header carries the overtime columns OW and OL next to the usual
        // ones.
        StatisticsTableActivity table = table(3, 2);
        ListView tableList = (ListView) table.findViewById(R.id.table_list);
        waitFor(() -> tableList.getChildCount() > 0);

        assertEquals("GP|W|OW|D|OL|L|F-A|Pts", text(table.findViewById(R.id.header_scroll)));
        // An overtime win gives 2 points, an overtime loss 1.
        assertEquals(Arrays.asList("1. SKA", "2. Ak Bars", "3. CSKA", "4. Metallurg"),
                rows((ListView) table.findViewById(R.id.team_list)));
        // Points trace: SKA has 2 regulation wins × 3 = 6, and Ak Bars has 2 overtime wins × 2 =
        // 4. CSKA and Metallurg each have 1 overtime loss × 1 plus 1 loss × 0 = 1. CSKA is listed
        // above Metallurg with a goal difference of -3 (3-6) against -4 (5-9).
        assertEquals(Arrays.asList("2|2|0|0|0|0|9-4|6", "2|0|2|0|0|0|6-4|4", "2|0|0|0|1|1|3-6|1", "2|0|0|0|1|1|5-9|1"),
                rows(tableList));
    }

    @Test
    public void championshipTheServerDoesNotKnowShowsItsErrorAndCloses() throws Exception {
        // Championship 99 is not in the server's data, so the table request answers with an error
        // instead of rows.
        StatisticsTableActivity table = table(99, 2);
        alertShown();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error 3", ((TextView) dialog.findViewById(R.id.error_id)).getText().toString());

        // Cancelling the error dialog is what closes the screen; one more waitFor round passes
        // before isFinishing is read.
        dialog.cancel();
        waitFor(() -> true);
        assertTrue(table.isFinishing());
    }
}
