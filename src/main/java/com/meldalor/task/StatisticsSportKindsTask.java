/*
 * Fetches the sport kinds that have statistics and shows them in the activity's list.
 * doInBackground requests a SportKindsResponse from the configured URL with no extra parameters,
 * passing the gzip resource flag to HttpUtil.doRequest. onFinish sets an adapter over the sport
 * kinds or, when the list is null or empty, shows the empty view.
 */
package com.meldalor.task;

import com.meldalor.R;
import com.meldalor.activity.StatisticsSportKindActivity;
import com.meldalor.adapter.StatisticsSportKindAdapter;
import com.meldalor.model.SportKind;
import com.meldalor.model.SportKindsResponse;
import com.meldalor.util.HttpUtil;

import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class StatisticsSportKindsTask extends BaseTask<SportKindsResponse> {

    private final StatisticsSportKindActivity activity;

    public StatisticsSportKindsTask(StatisticsSportKindActivity context) {
        super(context, true, true, false);
        this.activity = context;
    }

    @Override
    protected void onFinish(SportKindsResponse sportKindsResponse) {
        List<SportKind> sportKinds = sportKindsResponse.getSportKinds();
        // A null list and an empty list are handled the same way.
        if (sportKinds != null && sportKinds.size() > 0) {
            activity.hideEmptyListView();

            StatisticsSportKindAdapter adapter = new StatisticsSportKindAdapter(activity, sportKinds);
            activity.getListView().setAdapter(adapter);
            activity.getListView().startLayoutAnimation();
        } else {
            activity.showEmptyListView();
        }
    }

    @Override
    protected SportKindsResponse doInBackground(Void... nothing) {
        // The URL from resources is used exactly as configured, with no query parameters appended.
        String url = HttpUtil.getUrl(activity, R.string.stat_get_sportkinds_url);

        boolean gzipped = activity.getResources().getBoolean(R.bool.gzip);
        SportKindsResponse response = HttpUtil.doRequest(new HttpGet(url),
                SportKindsResponse.class, gzipped);
        return response;
    }
}
