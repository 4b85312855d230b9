package com.meldalor.adapter;

import static com.meldalor.StatsViews.clickRow;
import static com.meldalor.StatsViews.next;
import static com.meldalor.StatsViews.premierLeague;
import static com.meldalor.StatsViews.rows;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.meldalor.AppTestSupport;
import com.meldalor.R;
import com.meldalor.activity.StatisticsGamesActivity;
import com.meldalor.model.Game;
import com.meldalor.stub.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Games come 20 a page as the list is scrolled to its end, and the fast-scroll thumb jumps by
 * date: seven October dates of three games each against Everton, then the eight August games.
 */
public class StatisticsGamesListAdapterTest extends AppTestSupport {

    private final List<State.Game> october = new ArrayList<State.Game>();

    @Before
    public void addOctober() {
        for (int day = 1; day <= 7; day++) {
            for (int team = 1; team <= 3; team++) {
                State.Game game = new State.Game();
                game.champId = 1;
                game.date = String.format("%02d.10.2024", day);
                game.team1 = team;
                game.team2 = 4;
                game.score1 = day;
                october.add(game);
            }
        }
        server.state().games.addAll(october);
    }

    @After
    public void removeOctober() {
        server.state().games.removeAll(october);
    }

    /** Scrolls to the end until no page is pending; the list's entries, dates as text. */
    private static List<String> scrollToTheEnd(StatisticsGamesActivity games) throws Exception {
        ListView list = games.getListView();
        waitFor(() -> list.getChildCount() > 0);
        StatisticsGamesListAdapter adapter = (StatisticsGamesListAdapter) list.getAdapter();
        // The pending row, last while more pages may come, has no item.
        while (adapter.getItem(adapter.getCount() - 1) == null) {
            int count = adapter.getCount();
            list.setSelection(count - 2);
            waitFor(() -> adapter.getCount() != count);
        }
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            entries.add(item instanceof Game ? ((Game) item).getTeam1().getName() + "-" + ((Game) item).getTeam2().getName() : (String) item);
        }
        return entries;
    }

    @Test
    public void aDateSplitAcrossPagesStaysOneSection() throws Exception {
        List<String> entries = scrollToTheEnd(premierLeague("Games", StatisticsGamesActivity.class));

        // 29 games under 11 dates; 01.10's third game came on page 2.
        assertEquals(40, entries.size());
        assertEquals("01.10.2024", entries.get(24));
        assertEquals("Arsenal-Everton", entries.get(27));
        assertEquals("31.08.2024", entries.get(28));
    }

    @Test
    public void fastScrollThumbJumpsFromDateToDate() throws Exception {
        StatisticsGamesActivity games = premierLeague("Games", StatisticsGamesActivity.class);
        scrollToTheEnd(games);
        ListView list = games.getListView();
        View fastScroll = games.findViewById(R.id.fast_scroll_view);
        int width = fastScroll.getWidth();
        int height = fastScroll.getHeight();

        // At the end of the list the thumb sits at the bottom; it is dragged to the middle.
        long now = SystemClock.uptimeMillis();
        fastScroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width - 2, height - 2, 0));
        fastScroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, width - 2, height / 2, 0));
        fastScroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, width - 2, height / 2, 0));
        waitFor(() -> true);
        // The middle of 11 dates is the sixth, 02.10.2024, whose games scored 2.
        assertEquals("Liverpool|2 : 0|Everton", rows(list).get(0));
    }

    @Test
    public void laterPagesKeepTheTeamFilter() throws Exception {
        StatisticsGamesActivity games = premierLeague("Games", StatisticsGamesActivity.class);
        ListView list = games.getListView();
        waitFor(() -> list.getChildCount() > 0);
        clickRow(list, "Liverpool|7 : 0|Everton");
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        waitFor(() -> menu.getChildCount() == 3);
        clickRow(menu, "Everton");

        List<String> entries = scrollToTheEnd(next(games, StatisticsGamesActivity.class));
        // Everton's 21 October games and its 4 in August, under 11 dates.
        assertEquals(36, entries.size());
        for (String entry : entries) {
            assertEquals(entry, true, entry.contains(".") || entry.contains("Everton"));
        }
    }
}
