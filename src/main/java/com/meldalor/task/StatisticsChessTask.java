/*
 * Loads a championship's cross table for a sport kind and shows it as two lists side by side: team
 * names and a score grid. doInBackground requests a ChessResponse by championship and sport kind
 * ids. onFinish splits each row into its team and its score map, computes a line count for each
 * row, and passes those counts to both adapters. It also inflates one numbered header per team.
 * When the response has no rows, nothing is changed and no empty view is shown.
 */
package com.meldalor.task;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.activity.StatisticsChessActivity;
import com.meldalor.adapter.StatisticsChessTableAdapter;
import com.meldalor.adapter.StatisticsTeamAdapter;
import com.meldalor.model.Championship;
import com.meldalor.model.ChessResponse;
import com.meldalor.model.ChessRow;
import com.meldalor.model.SportKind;
import com.meldalor.model.Team;
import com.meldalor.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;

public class StatisticsChessTask extends BaseTask<ChessResponse> {

    private final StatisticsChessActivity activity;
    private final Championship championship;
    private final SportKind sportKind;

    public StatisticsChessTask(StatisticsChessActivity context, Championship championship, SportKind sportKind) {
        super(context, true, true, false);
        this.activity = context;
        this.championship = championship;
        this.sportKind = sportKind;
    }

    @Override
    protected void onFinish(ChessResponse response) {
        List<ChessRow> rows = response.rows;
        if (rows != null && rows.size() > 0) {
            List<Team> teams = new ArrayList<Team>(rows.size());
            List<Map<String, List<String>>> maps = new ArrayList<Map<String, List<String>>>(rows.size());

            // Holds one entry per row, in row order, giving the number of text lines that row
            // needs. The same array is passed to both the team adapter and the table adapter.
            int[] rowSizes = new int[rows.size()];

            int i = 0;
            for (ChessRow row : rows) {
                teams.add(row.team);
                maps.add(row.scores);
                rowSizes[i++] = findMaxLines(row.scores);
            }

            // The number of headers equals the number of teams in the response.
            populateTableHeaders(teams.size());

            activity.getTeamList().setAdapter(new StatisticsTeamAdapter(activity, teams, rowSizes));
            activity.getTableList().setAdapter(new StatisticsChessTableAdapter(activity, maps, rowSizes));

            activity.getTeamList().startLayoutAnimation();
            activity.getTableList().startLayoutAnimation();
        }
    }

    /**
     * Appends count headers, numbered 1 to count, to the activity's header group. Earlier children
     * are not removed, so each call adds more headers.
     */
    private void populateTableHeaders(int count) {
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewGroup viewGroup = activity.getTableHeaders();
        int viewId = 0;
        for (int i = 0; i < count; i++) {
            inflater.inflate(R.layout.stat_chess_table_header, viewGroup);
            // inflate with a non-null parent attaches the new view and returns the parent, so the
            // header just added is read back as the parent's last child.
            TextView text = (TextView) viewGroup.getChildAt(viewGroup.getChildCount() -1);
            text.setText(Integer.toString(++viewId));
        }
    }

    /**
     * Returns the largest list size among the map's values, but never less than 2. Example: lists
     * of sizes 1, 3 and 2 give 3. An empty map, or one whose lists all have sizes up to 2, gives
     * 2.
     */
    private int findMaxLines(Map<String, List<String>> map) {
        int rowSpan = 2;
        for (String key : map.keySet()) {
            int size = map.get(key).size();
            if (size > rowSpan) {
                rowSpan = size;
            }
        }
        return rowSpan;
    }

    @Override
    protected ChessResponse doInBackground(Void... params) {
        String url = HttpUtil.getUrl(activity, R.string.stat_get_chess_url);

        StringBuilder sb = new StringBuilder(url);
        sb.append("&champId=");
        sb.append(championship.getId());
        sb.append("&sportKind=").append(sportKind.getId());

        boolean gzipped = activity.getResources().getBoolean(R.bool.gzip);
        ChessResponse response = HttpUtil.doRequest(new HttpGet(sb.toString()),
                ChessResponse.class, gzipped);

        return response;
    }
}
