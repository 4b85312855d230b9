/*
 * Loads the games of a championship for a sport kind, optionally limited to one team or a pair of
 * teams, and shows them grouped by date. doInBackground always asks for page 1 with
 * StatisticsGamesActivity.PAGE_SIZE entries. onFinish makes one section per GameDate, headed by
 * its date. It then wraps that sectioned adapter in a StatisticsGamesListAdapter, which also
 * receives the fast-scroll view, the championship, the sport kind and both teams. With no dates,
 * the empty view is shown.
 */
package com.meldalor.task;

import com.meldalor.R;
import com.meldalor.activity.StatisticsGamesActivity;
import com.meldalor.adapter.GamesAdapter;
import com.meldalor.adapter.SeparatedListAdapter;
import com.meldalor.adapter.StatisticsGamesListAdapter;
import com.meldalor.model.Championship;
import com.meldalor.model.GameDate;
import com.meldalor.model.GamesResponse;
import com.meldalor.model.SportKind;
import com.meldalor.model.Team;
import com.meldalor.util.CustomFastScrollView;
import com.meldalor.util.HttpUtil;

import org.apache.http.client.methods.HttpGet;

public class StatisticsGamesTask extends BaseTask<GamesResponse> {

    private final StatisticsGamesActivity activity;
    private final Championship championship;
    private final SportKind sportKind;
    private final CustomFastScrollView fastScrollView;
    /**
     * team1 and team2 are optional filters, and team2 is used only when team1 is set.
     */
    private Team team1;
    private Team team2;

    public StatisticsGamesTask(StatisticsGamesActivity activity, CustomFastScrollView  fastScrollView,
                               Championship championship, SportKind sportKind, Team team1, Team team2) {
        super(activity, true, true, false);
        this.activity = activity;
        this.championship = championship;
        this.sportKind = sportKind;
        this.fastScrollView = fastScrollView;
        this.team1 = team1;
        this.team2 = team2;
    }

    @Override
    protected void onFinish(GamesResponse gamesResponse) {
        if (gamesResponse.getGameDates() != null && gamesResponse.getGameDates().size() > 0) {
            SeparatedListAdapter adapter = new SeparatedListAdapter(activity);
            // Sections are added in the order of getGameDates(), and each takes its heading from
            // the date's getDate().
            for (GameDate date : gamesResponse.getGameDates()) {
                GamesAdapter gamesAdapter = new GamesAdapter(activity, date.getGames());
                adapter.addSection(date.getDate(), gamesAdapter);
            }

            // The list adapter receives the same championship, sport kind and teams that built
            // this request, along with the first page of sections.
            activity.getListView().setAdapter(new StatisticsGamesListAdapter(activity, fastScrollView,
                    championship,  sportKind, adapter,team1, team2));
            activity.getListView().startLayoutAnimation();

        } else {
            activity.showEmptyListView();
        }
    }

    @Override
    protected GamesResponse doInBackground(Void... nothing) {
        String url = HttpUtil.getUrl(activity, R.string.stat_get_games_url);

        StringBuilder sb = new StringBuilder(url);
        sb.append("&champId=");
        sb.append(championship.getId());
        sb.append("&sportKind=").append(sportKind.getId());
        // Example: team1 id 5 and team2 id 7 add '&team1=5&team2=7'. If team1 is null, team2 is
        // ignored and no team filter is sent.
        if (team1 != null) {
            sb.append("&team1=").append(team1.getId());
            if (team2 != null) {
                sb.append("&team2=").append(team2.getId());
            }
        }
        // Only the first page is requested here, with its size taken from
        // StatisticsGamesActivity.PAGE_SIZE.
        sb.append("&page=1");
        sb.append("&count=").append(StatisticsGamesActivity.PAGE_SIZE);

        boolean gzipped = activity.getResources().getBoolean(R.bool.gzip);
        GamesResponse response = HttpUtil.doRequest(new HttpGet(sb.toString()),
                GamesResponse.class, gzipped);

        return response;
    }
}
