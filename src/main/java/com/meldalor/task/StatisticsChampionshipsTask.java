/*
 * Fetches the championships for one sport kind and country, optionally narrowed to a year, and
 * shows them in the activity's list. doInBackground adds the filter ids to the configured URL and
 * requests a ChampionshipsResponse, passing the gzip resource flag to HttpUtil.doRequest. onFinish
 * takes a response of that type and either sets an adapter over its championships or switches the
 * activity to its empty view.
 */
package com.meldalor.task;

import com.meldalor.R;
import com.meldalor.activity.StatisticsChampionshipsActivity;
import com.meldalor.adapter.StatisticsChampionshipsAdapter;
import com.meldalor.model.Championship;
import com.meldalor.model.ChampionshipsResponse;
import com.meldalor.model.Country;
import com.meldalor.model.SportKind;
import com.meldalor.util.HttpUtil;

import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class StatisticsChampionshipsTask extends BaseTask<ChampionshipsResponse> {

    private StatisticsChampionshipsActivity activity;

    private SportKind sportKind;

    private Country country;

    private int year = -1; // -1 means no year filter

    /**
     * Passes -1 as the year, so the request carries no year parameter.
     */
    public StatisticsChampionshipsTask(StatisticsChampionshipsActivity activity, SportKind sportKind, Country country) {
        this(activity, sportKind, country, -1);
    }

    public StatisticsChampionshipsTask(StatisticsChampionshipsActivity activity, SportKind sportKind, Country country, int year) {
        super(activity, true, true, false);
        this.activity = activity;
        this.sportKind = sportKind;
        this.country = country;
        this.year = year;
    }

    @Override
    protected void onFinish(ChampionshipsResponse championshipsResponse) {
        List<Championship> championships = championshipsResponse.getChampionships();
        // A null list is treated the same as an empty one: both show the empty view and no adapter
        // is set.
        if (championships != null && championships.size() > 0) {
            activity.hideEmptyListView();

            StatisticsChampionshipsAdapter adapter = new StatisticsChampionshipsAdapter(activity, championships);
            activity.getListView().setAdapter(adapter);
            activity.getListView().startLayoutAnimation();
        } else {
            activity.showEmptyListView();
        }
    }

    @Override
    protected ChampionshipsResponse doInBackground(Void... nothing) {
        String url = HttpUtil.getUrl(activity, R.string.stat_get_championships_url);

        StringBuilder sb = new StringBuilder(url);
        // Each parameter starts with '&', so it extends whatever query the URL from
        // HttpUtil.getUrl already holds.
        sb.append("&sportKind=").append(sportKind.getId());
        sb.append("&countryId=").append(country.getId());
        // Example: year 2010 adds '&year=2010', while the default of -1 adds nothing, so -1 itself
        // can never be sent as a year.
        if (year != -1) {
            sb.append("&year=").append(year);
        }

        boolean gzipped = activity.getResources().getBoolean(R.bool.gzip);
        ChampionshipsResponse response = HttpUtil.doRequest(new HttpGet(sb.toString()),
                ChampionshipsResponse.class, gzipped);

        return response;
    }
}
