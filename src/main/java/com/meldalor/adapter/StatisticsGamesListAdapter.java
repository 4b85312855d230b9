/*
 * Feeds an endless, date-sectioned list of games one page at a time by wrapping a
 * SeparatedListAdapter. cacheInBackground builds a query URL from the championship, sport kind,
 * optional teams and page number, fetches a GamesResponse, and parks its game dates in cachedData.
 * appendCachedData then merges those dates into the wrapped adapter's sections, clears the cache,
 * and refreshes both this adapter and the fast-scroll view. EndlessAdapter calls the two in that
 * order, so cachedData carries the page from one call to the next. Section lookups for fast
 * scrolling are passed through to the wrapped adapter.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.meldalor.R;
import com.meldalor.activity.StatisticsGamesActivity;
import com.meldalor.model.Championship;
import com.meldalor.model.GameDate;
import com.meldalor.model.GamesResponse;
import com.meldalor.model.SportKind;
import com.meldalor.model.Team;
import com.meldalor.util.CustomFastScrollView;
import com.meldalor.util.HttpUtil;

import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class StatisticsGamesListAdapter extends EndlessAdapter implements CustomFastScrollView.SectionIndexer {
	/**
	 * Next page number to request. It starts at 2 and goes up by one only after a page comes back
	 * with at least one game date.
	 */
	private int page = 2;
	private final Activity context;
	private final Championship championship;
	private final SportKind sportKind;
	private final SeparatedListAdapter separatedListAdapter;
	private final CustomFastScrollView fastScrollView;
	private View pendingView;
	/**
	 * Holds the page fetched by cacheInBackground until appendCachedData consumes it. It is null
	 * whenever nothing is waiting.
	 */
	private List<GameDate> cachedData;
	private final Team team1;
	private final Team team2;

	public StatisticsGamesListAdapter(Activity context, CustomFastScrollView fastScrollView, Championship championship, SportKind sportKind, SeparatedListAdapter wrapped, Team team1, Team team2) {
		super(wrapped);
		this.context = context;
		this.championship = championship;
		this.sportKind = sportKind;
		this.separatedListAdapter = wrapped;
		this.fastScrollView = fastScrollView;
		this.team1 = team1;
		this.team2 = team2;
	}

	@Override
	protected boolean cacheInBackground() {
		boolean result = false;
		String getGamesUrl = HttpUtil.getUrl(context, R.string.stat_get_games_url);
		StringBuilder getGamesUrlBuilder = new StringBuilder(getGamesUrl);
		getGamesUrlBuilder.append("&champId=").append(championship.getId());
		getGamesUrlBuilder.append("&sportKind=").append(sportKind.getId());
		// team2 is added only inside the team1 branch, so if team1 is null any team2 is left out
		// of the query.
		if (team1 != null) {
			getGamesUrlBuilder.append("&team1=").append(team1.getId());
			if (team2 != null) {
				getGamesUrlBuilder.append("&team2=").append(team2.getId());
			}
		}
		getGamesUrlBuilder.append("&page=").append(page);
		getGamesUrlBuilder.append("&count=").append(StatisticsGamesActivity.PAGE_SIZE);
		boolean gzipped = context.getResources().getBoolean(R.bool.gzip);
		GamesResponse gamesResponse = HttpUtil.doRequest(new HttpGet(getGamesUrlBuilder.toString()), GamesResponse.class, gzipped);
		// A null response, a server or request error, or a null or empty list all return false and
		// leave page unchanged. Only a non-empty page is cached and advances the counter.
		if (gamesResponse != null && gamesResponse.getServerError() == null && gamesResponse.getError() == null && gamesResponse.getGameDates() != null && gamesResponse.getGameDates().size() > 0) {
			cachedData = gamesResponse.getGameDates();
			page++;
			result = true;
		}
		return result;
	}

	@Override
	protected void appendCachedData() {
		if (cachedData != null) {
			for (GameDate gameDate : cachedData) {

				String date = gameDate.getDate();
				// Dates are section keys. If a date already has a section, for example one
				// spilling over from the previous page, its games are appended to that section
				// rather than creating a second header. This relies on every section being a
				// GamesAdapter.
				BaseAdapter adapter = separatedListAdapter.getSection(date);
				if (adapter == null) {
					adapter = new GamesAdapter(context, gameDate.getGames());
					separatedListAdapter.addSection(date, adapter);
				} else {
					GamesAdapter gamesAdapter = (GamesAdapter) adapter;
					gamesAdapter.addAll(gameDate.getGames());
				}
			}
			// The wrapped sections changed, so this adapter is notified first, then the
			// fast-scroll view is told its items changed.
			this.notifyDataSetChanged();
			fastScrollView.listItemsChanged();
			// Clearing the cache stops a repeated call from appending the same games again.
			cachedData = null;
		}
	}

	@Override
	protected boolean onException(View pendingView, Exception e) {
		// Every exception gets the same false result, and the pending view is left untouched.
		return false;
	}

	@Override
	protected View getPendingView(ViewGroup parent) {
		// Inflated on the first call only; later calls return the same view with its indeterminate
		// progress bar.
		if (pendingView == null) {
			pendingView = context.getLayoutInflater().inflate(R.layout.list_pending_view, null);
			ProgressBar progressBar = (ProgressBar) pendingView.findViewById(R.id.progress_bar);
			progressBar.setIndeterminate(true);
		}
		return pendingView;
	}

	@Override
	public Object[] getSections() {
		return separatedListAdapter.getSections();
	}

	@Override
	public int getPositionForSection(int section) {
		return separatedListAdapter.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0, so only getSections and getPositionForSection carry
		// real section data.
		return 0;
	}
}
