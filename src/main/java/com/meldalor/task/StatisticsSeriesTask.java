/*
 * Loads a championship's series statistics for a sport kind and a total threshold, and shows them
 * as a team list beside a statistics table. doInBackground requests the home, away and total row
 * lists. When all three exist, it also measures the text width of each column for each list into
 * columnWidths. onFinish stores the rows, widths and row heights on the activity and fills both
 * lists, showing the totals view first. columnWidths is written in doInBackground and read in
 * onFinish, so onFinish depends on doInBackground having run on this same instance.
 */
package com.meldalor.task;

import com.meldalor.R;
import com.meldalor.activity.StatisticsSeriesActivity;
import com.meldalor.adapter.StatisticsSeriesAdapter;
import com.meldalor.adapter.StatisticsTeamAdapter;
import com.meldalor.model.Championship;
import com.meldalor.model.SportKind;
import com.meldalor.model.StatisticsSeriesResponse;
import com.meldalor.model.StatisticsSeriesRow;
import com.meldalor.model.Team;
import com.meldalor.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class StatisticsSeriesTask extends BaseTask<StatisticsSeriesResponse> {

    private final StatisticsSeriesActivity activity;
    private final Championship championship;
    private final SportKind sportKind;
    /**
     * The total threshold, sent as the total parameter. Because it is a double, it is appended in
     * Java's decimal form, such as 2.5 or 3.0.
     */
    private final double totals;
    /**
     * Holds three arrays, indexed 0 for total, 1 for home and 2 for away, each with eleven maximum
     * string lengths in the order returned by calculateFieldWidths. It stays null when any of the
     * three row lists is missing.
     */
    private int[][] columnWidths;

    public StatisticsSeriesTask(StatisticsSeriesActivity context, Championship championship,
                                SportKind sportKind, double totals) {
        super(context, true, true, false);
        this.activity = context;
        this.championship = championship;
        this.sportKind = sportKind;
        this.totals = totals;
    }

    @Override
    protected void onFinish(StatisticsSeriesResponse response) {
        List<StatisticsSeriesRow> homeSeries = response.homeRows;
        List<StatisticsSeriesRow> awaySeries = response.awayRows;
        List<StatisticsSeriesRow> totalSeries = response.totalRows;

        // All three lists must be non-null and non-empty, or nothing is stored on the activity or
        // displayed. Non-null lists here also mean doInBackground has filled columnWidths.
        if (homeSeries != null && awaySeries != null && totalSeries != null &&
                homeSeries.size() > 0 && awaySeries.size() > 0 && totalSeries.size() > 0) {
            // Team names come only from the home rows, so the order of the home list sets the row
            // order of the team column.
            List<Team> teams = new ArrayList<Team>(homeSeries.size());
            for (StatisticsSeriesRow row : homeSeries) {
                teams.add(row.team);
            }

            int[] rowHeights = new int[teams.size()];
            // Every row gets the fixed height of 2 lines.
            Arrays.fill(rowHeights, 2);

            // This same rowHeights array is also passed to both adapters below, so the activity
            // and the adapters share one instance.
            activity.rowHeights = rowHeights;
            activity.columnWidths = columnWidths;

            activity.homeRows = homeSeries;
            activity.awayRows = awaySeries;
            activity.totalRows = totalSeries;

            StatisticsTeamAdapter teamAdapter = new  StatisticsTeamAdapter(activity, teams, rowHeights);
            // Index 0 of columnWidths holds the totals widths. This matches totalSeries being the
            // rows shown and initTableHeaders(0) below.
            StatisticsSeriesAdapter seriesAdapter = new StatisticsSeriesAdapter(activity, totalSeries,
                                                                    rowHeights, columnWidths[0]);

            activity.initTableHeaders(0);
            activity.getTeamListView().setAdapter(teamAdapter);
            activity.getTeamListView().startLayoutAnimation();
            activity.getTableListView().setAdapter(seriesAdapter);
            activity.getTableListView().startLayoutAnimation();
        }
    }

    @Override
    protected StatisticsSeriesResponse doInBackground(Void... params) {
        String url = HttpUtil.getUrl(activity, R.string.stat_get_series_url);

        StringBuilder sb = new StringBuilder(url);
        sb.append("&champId=");
        sb.append(championship.getId());
        sb.append("&sportKind=").append(sportKind.getId());
        sb.append("&total=").append(totals);

        boolean gzipped = activity.getResources().getBoolean(R.bool.gzip);
        StatisticsSeriesResponse response = HttpUtil.doRequest(new HttpGet(sb.toString()),
                StatisticsSeriesResponse.class, gzipped);

        // Widths are computed only when all three lists exist. Empty lists still pass this check
        // and give arrays of eleven zeros.
        if (response.homeRows != null && response.awayRows != null && response.totalRows != null) {
            columnWidths  = new int[3][];
            columnWidths[0] = calculateFieldWidths(response.totalRows);
            columnWidths[1] = calculateFieldWidths(response.homeRows);
            columnWidths[2] = calculateFieldWidths(response.awayRows);
        }

        return response;
    }

    /**
     * Returns the longest string length of each field across all rows, in one pass over the list.
     * The order is win, draw, lose, winDraw, winLose, drawLose, totalGt, totalEq, totalLt,
     * totalEven, totalUneven. Example: win values "3" and "12" make the first entry 2. An empty
     * list gives all zeros.
     */
    private int[] calculateFieldWidths(List<StatisticsSeriesRow> rows) {
        int maxLenWin = 0, maxLenDraw = 0, maxLenLose = 0,
                maxLenWinDraw = 0, maxLenWinLose = 0, maxLenDrawLose = 0,
                maxLenTotalGt = 0, maxLenTotalEq = 0, maxLenTotalLt = 0,
                maxLenTotalEven = 0, maxLenTotalUneven = 0;
        for (StatisticsSeriesRow row : rows) {
            if (row.win.length() > maxLenWin) maxLenWin = row.win.length();
            if (row.draw.length() > maxLenDraw) maxLenDraw = row.draw.length();
            if (row.lose.length() > maxLenLose) maxLenLose = row.lose.length();
            if (row.winDraw.length() > maxLenWinDraw) maxLenWinDraw = row.winDraw.length();
            if (row.winLose.length() > maxLenWinLose) maxLenWinLose = row.winLose.length();
            if (row.drawLose.length() > maxLenDrawLose) maxLenDrawLose = row.drawLose.length();
            if (row.totalGt.length() > maxLenTotalGt) maxLenTotalGt = row.totalGt.length();
            if (row.totalEq.length() > maxLenTotalEq) maxLenTotalEq = row.totalEq.length();
            if (row.totalLt.length() > maxLenTotalLt) maxLenTotalLt = row.totalLt.length();
            if (row.totalEven.length() > maxLenTotalEven) maxLenTotalEven = row.totalEven.length();
            if (row.totalUneven.length() > maxLenTotalUneven) maxLenTotalUneven = row.totalUneven.length();
        }
        return new int[] {maxLenWin, maxLenDraw, maxLenLose,
                          maxLenWinDraw, maxLenWinLose, maxLenDrawLose,
                          maxLenTotalGt, maxLenTotalEq, maxLenTotalLt,
                          maxLenTotalEven, maxLenTotalUneven};
    }
}
