package com.meldalor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meldalor.activity.StatisticsTypesActivity;
import com.meldalor.model.Championship;
import com.meldalor.model.Country;
import com.meldalor.model.SportKind;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What the statistics and results tests read off the screen and how they tap it.
 */
public final class StatsViews {

    private StatsViews() {
    }

    /** The first TextView under v showing exactly this text, or null. */
    public static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible texts under v, joined with "|". */
    public static String text(View v) {
        List<String> texts = new ArrayList<String>();
        collect(v, texts);
        return String.join("|", texts);
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The text of each row the list shows. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i)));
        }
        return rows;
    }

    /** Taps the shown row whose texts read so. */
    public static void clickRow(ListView list, String rowText) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row).equals(rowText)) {
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getAdapter().getItemId(position));
                return;
            }
        }
        throw new AssertionError("no row " + rowText + " in " + rows(list));
    }

    /** The screen the activity started, checked to be of this class, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The statistics types screen of a championship, as the championships screen opens it. */
    public static StatisticsTypesActivity typesScreen(int champId, String champ, int countryId, String country,
                                                      int sportKind, String sport) {
        Gson gson = new Gson();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatisticsTypesActivity.class);
        intent.putExtra("championship", gson.fromJson("{\"id\":" + champId + ",\"name\":\"" + champ + "\"}", Championship.class));
        intent.putExtra("country", gson.fromJson("{\"id\":" + countryId + ",\"name\":\"" + country + "\"}", Country.class));
        intent.putExtra("sport-kind", new SportKind(sportKind, sport, 0));
        return Robolectric.buildActivity(StatisticsTypesActivity.class, intent).setup().get();
    }

    /** Opens one kind of statistics of England's Premier League from its types screen. */
    public static <T extends Activity> T premierLeague(String type, Class<T> screen) throws Exception {
        StatisticsTypesActivity types = typesScreen(1, "Premier League", 1, "England", 1, "Football");
        ListView list = (ListView) types.findViewById(android.R.id.list);
        AppTestSupport.waitFor(() -> list.getChildCount() > 0);
        clickRow(list, type);
        return next(types, screen);
    }
}
