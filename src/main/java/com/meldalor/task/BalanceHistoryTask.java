/*
 * Loads one page of account history for HistoryActivity. doInBackground posts the stored auth JSON
 * to the bet-history or the balance-history URL, with the date range, page number and optional
 * type filter as query parameters. onFinish builds a new list adapter on the first load or on
 * refresh, or else appends the page to the existing one, then shows or hides the more button and
 * the empty view. A server error opens a dialog whose button either reopens the date dialog or
 * finishes the activity; setType must be called before execute for a filter to be sent.
 */
package com.meldalor.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.meldalor.R;
import com.meldalor.activity.HistoryActivity;
import com.meldalor.adapter.BalanceHistoryAdapter;
import com.meldalor.adapter.BetHistoryAdapter;
import com.meldalor.adapter.HistoryAdapter;
import com.meldalor.model.BalanceHistoryResponse;
import com.meldalor.model.Error;
import com.meldalor.model.HistoryItem;
import com.meldalor.model.HistoryType;
import com.meldalor.util.Authorization;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class BalanceHistoryTask extends BaseTask<BalanceHistoryResponse> {
	/**
	 * Pattern for the default range only; a caller-supplied from and to are sent exactly as given.
	 */
	public static final String DATE_PATTERN = "dd.MM.yyyy";

	private final boolean onlyBets;
	private final int page;
	/**
	 * Null or empty here means the default range is used.
	 */
	private String from;
	private String to;
	private final boolean refresh;
	private HistoryActivity context;

	private HistoryType type;

	public BalanceHistoryTask(HistoryActivity context, boolean onlyBets, int page, boolean refresh) {
		// finishActivity is true, so backing out of the loading dialog closes the history screen.
		super(context, true, false, false);
		this.type = HistoryType.ALL;
		this.context = context;
		this.onlyBets = onlyBets;
		this.page = page;
		this.from = null;
		this.to = null;
		this.refresh = refresh;
	}

	public BalanceHistoryTask(HistoryActivity context, String from, String to, boolean onlyBets, int page, boolean refresh) {
		super(context, true, false, false);
		this.type = HistoryType.ALL;
		this.context = context;
		this.from = from;
		this.to = to;
		this.onlyBets = onlyBets;
		this.page = page;
		this.refresh = refresh;
	}

	public void setType(HistoryType type) {
		this.type = type;
	}

	@Override
	protected BalanceHistoryResponse doInBackground(Void... params) {
		StringBuilder url;
		if (onlyBets) {
			url = new StringBuilder(HttpUtil.getUrl(context, R.string.bet_history_url));
		} else {
			url = new StringBuilder(HttpUtil.getUrl(context, R.string.balance_history_url));
		}

		DateFormat df = new SimpleDateFormat(DATE_PATTERN);
		String from;
		String to;
		// Both ends must be non-empty; if either one is missing, the default range replaces both.
		if (this.from == null || this.from.equals("") || this.to == null || this.to.equals("")) {
			// default interval: the last two days
			from = df.format(System.currentTimeMillis() - 3600 * 24 * 1000 * 2);
			to = df.format(System.currentTimeMillis());
		} else {
			from = this.from;
			to = this.to;
		}

		// With page 2 and no filter this appends &from=<date>&to=<date>&page=2.
		url.append("&from=").append(from).append("&to=").append(to).append("&page=").append(page);
		// ALL sends no type parameter at all; any other type adds its value.
		if (type != HistoryType.ALL) {
			url.append("&type=").append(type.getValue());
		}

		Authorization auth = Authorization.getInstance();
		HttpPost request = new HttpPost(url.toString());
		// The body holds only the stored auth object; the range, paging and filter travel in the
		// URL.
		String json = JsonUtil.serialize(auth.getAuth());

		try {
			request.setEntity(new StringEntity(json, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		boolean gzipped = context.getResources().getBoolean(R.bool.gzip);
		return HttpUtil.doRequest(request, BalanceHistoryResponse.class, gzipped);
	}

	@Override
	protected void onFinish(BalanceHistoryResponse bh) {
		// BaseTask passes response errors through here, because checkForError is false for this
		// task.
		if (bh.getError() != null) {
			context.showEmptyView();
			showError(bh.getError().getId(), bh.getError().getMessage());
		} else {
			// A new adapter is made on the first page or on refresh; otherwise rows are appended,
			// which is how paging builds up the list.
			if (context.getListAdapter() == null || refresh) {
				if (onlyBets) {
					context.setListAdapter(new BetHistoryAdapter(context, bh.getOperations(), bh.getCurrency()));
				} else {
					context.setListAdapter(new BalanceHistoryAdapter(context, bh.getOperations(), bh.getCurrency()));
				}
			} else {
				HistoryAdapter adapter;
				if (onlyBets) {
					// The cast must match the adapter made earlier for the same onlyBets value, so
					// a switch between bets and balance needs refresh set.
					adapter = (BetHistoryAdapter) context.getListAdapter();
				} else {
					adapter = (BalanceHistoryAdapter) context.getListAdapter();
				}

				addToAdapter(bh.getOperations(), adapter);
			}

			// UI state is touched only while the activity is alive; isLastPage decides whether
			// another page can be requested.
			if (!context.isFinishing()) {
				if (!bh.isLastPage()) {
					context.showMoreButton();
				} else {
					context.hideMoreButton();
				}

				// The empty view shows when there is no adapter or it has zero rows, for example a
				// first page with no operations.
				if (context.getListAdapter() != null && context.getListAdapter().getCount() != 0) {
					context.hideEmptyView();
				} else {
					context.showEmptyView();
				}
			}
		}
	}

	private void showError(int id, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.error_title);
		builder.setMessage(message);
		// For HISTORY_MEX_DEPTH the button reopens the date dialog so another range can be chosen;
		// any other error's OK button closes the screen.
		if (id == Error.HISTORY_MEX_DEPTH) {
			builder.setPositiveButton(R.string.history_change_intetval_btn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					try {
						dialogInterface.dismiss();
						context.showDateDialog();
					} catch (Throwable t) {
						Log.e(toString(), t.toString(), t);
					}
				}
			});
		} else {
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					try {
						dialogInterface.dismiss();
						context.finish();
					} catch (Throwable t) {
						Log.e(toString(), t.toString(), t);
					}
				}
			});
		}
		try {
			// The dialog is skipped for a finishing activity, and any failure while showing it is
			// logged rather than thrown.
			if (!context.isFinishing()) {
				builder.create().show();
			}
		} catch (Throwable t) {
			Log.e(toString(), t.toString(), t);
		}
	}

	/**
	 * Nothing happens when either the items or the adapter is null.
	 */
	private void addToAdapter(List<HistoryItem> items, ArrayAdapter adapter) {
		if (adapter == null || items == null) {
			return;
		}

		// Change notification is suspended during the adds and sent once at the end, so the list
		// redraws once per page, not once per item.
		adapter.setNotifyOnChange(false);
		for (HistoryItem item : items) {
			adapter.add(item);
		}
		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged();
	}
}
