/*
 * Binds a balance history row to an item with a balance, then reuses that same view for an item
 * without one. The balance field must come back empty rather than keep the first item's value.
 */
package com.meldalor.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meldalor.AppTestSupport;
import com.meldalor.R;
import com.meldalor.model.HistoryItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** A balance history row: the operation, its amount and the balance after it, when sent. */
public class BalanceHistoryAdapterTest extends AppTestSupport {

    @Test
    public void recycledRowOfAnItemWithoutBalanceShowsNoBalance() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Gson gson = new Gson();
        // Gson's fromJson accepts the unquoted names and single quotes used here.
        BalanceHistoryAdapter adapter = new BalanceHistoryAdapter(activity, Arrays.asList(
                gson.fromJson("{type: 101, change: 29, balance: '5029'}", HistoryItem.class),
                gson.fromJson("{type: 101, change: 10}", HistoryItem.class)), "RUB");

        // Row 0 shows 5029; passed as convertView for row 1, it would keep that text unless the
        // adapter clears it.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals("", ((TextView) row.findViewById(R.id.balance_history_item_info_balance)).getText().toString());
    }
}
