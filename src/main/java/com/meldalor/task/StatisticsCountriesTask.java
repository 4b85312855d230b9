/*
 * Fetches the countries that have statistics for one sport kind and shows them in a sectioned
 * list. doInBackground requests a CountriesResponse filtered only by sport kind. onFinish builds a
 * SeparatedListAdapter with up to two sections, current countries and then other countries, and
 * adds each one only when its list is non-empty. When both lists are null or empty, the activity
 * shows its empty view instead.
 */
package com.meldalor.task;

import com.meldalor.R;
import com.meldalor.activity.StatisticsCountriesActivity;
import com.meldalor.adapter.SeparatedListAdapter;
import com.meldalor.adapter.StatisticsCountriesAdapter;
import com.meldalor.model.CountriesResponse;
import com.meldalor.model.Country;
import com.meldalor.model.SportKind;
import com.meldalor.util.HttpUtil;

import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class StatisticsCountriesTask extends BaseTask<CountriesResponse> {

    private final StatisticsCountriesActivity activity;
    private final SportKind sportKind;

    public StatisticsCountriesTask(StatisticsCountriesActivity context,
                                   SportKind sportKind) {
        super(context, true, true, false);
        this.activity = context;
        this.sportKind = sportKind;
    }

    @Override
    protected void onFinish(CountriesResponse countriesResponse) {

        List<Country> countries = countriesResponse.getCountries();
        List<Country> otherCountries = countriesResponse.getOtherCountries();

        // Either list alone is enough to show the list. A null or empty list gets no section and
        // no heading.
        if ((countries != null && countries.size() > 0) ||
                (otherCountries != null && otherCountries.size() > 0)) {
            activity.hideEmptyListView();

            SeparatedListAdapter adapter = new SeparatedListAdapter(activity);

            // The order of addSection calls sets the section order: current countries come before
            // other countries.
            if (countries != null && countries.size() > 0) {
                StatisticsCountriesAdapter currAdapter = new StatisticsCountriesAdapter(activity, countries);
                adapter.addSection(activity.getString(R.string.stat_current_countries_section_name),
                        currAdapter);
            }
            if (otherCountries != null && otherCountries.size() > 0) {
                StatisticsCountriesAdapter otherAdapter = new StatisticsCountriesAdapter(activity, countriesResponse.getOtherCountries());

                adapter.addSection(activity.getString(R.string.stat_other_countries_section_name),
                                otherAdapter);
            }

            activity.getListView().setAdapter(adapter);
            activity.getListView().startLayoutAnimation();
        } else {
            activity.showEmptyListView();
        }
    }

    @Override
    protected CountriesResponse doInBackground(Void... nothing) {
        String url = HttpUtil.getUrl(activity, R.string.stat_get_countries_url);

        StringBuilder sb = new StringBuilder(url);
        // The sport kind id is the only filter. It is appended with '&' onto the query of the
        // configured URL.
        sb.append("&sportKind=").append(sportKind.getId());

        boolean gzipped = activity.getResources().getBoolean(R.bool.gzip);
        CountriesResponse response = HttpUtil.doRequest(new HttpGet(sb.toString()),
                                                CountriesResponse.class, gzipped);

        return response;
    }
}
