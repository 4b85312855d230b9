/*
 * Fetches the popular-quotes list with a GET request and always opens PopularQuotesActivity,
 * passing the whole response under the "popular-quotes-response" extra.
 */
package com.meldalor.task;

import android.app.Activity;
import android.content.Intent;

import com.meldalor.R;
import com.meldalor.activity.PopularQuotesActivity;
import com.meldalor.model.PopularQuotesResponse;
import com.meldalor.util.HttpUtil;

import org.apache.http.client.methods.HttpGet;

public class PopularQuotesGetTask extends BaseTask<PopularQuotesResponse> {
    private final Activity activity;

    public PopularQuotesGetTask(Activity activity) {
        super(activity, false, true, false);
        this.activity = activity;
    }

    @Override
    protected PopularQuotesResponse doInBackground(Void... voids) {
        final String url = HttpUtil.getUrl(activity, R.string.show_popular_quotes_url);
        final boolean gzip = activity.getResources().getBoolean(R.bool.gzip);
        return HttpUtil.doRequest(new HttpGet(url), PopularQuotesResponse.class, gzip);
    }

    @Override
    protected void onFinish(PopularQuotesResponse response) {
        // The response is handed over as is; this method checks no error field before starting the
        // screen.
        Intent intent = new Intent(activity, PopularQuotesActivity.class);
        intent.putExtra("popular-quotes-response", response);
        activity.startActivity(intent);
    }
}
