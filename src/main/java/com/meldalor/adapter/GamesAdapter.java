/*
 * Lists games, showing both team names and the score as "score1 : score2", with one view type.
 * Rows reuse a ViewHolder kept in the tag. addAll appends to the backing list and tells the list
 * view to redraw.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.Game;

import java.util.Collection;
import java.util.List;

public class GamesAdapter extends BaseAdapter {

    private final Activity context;
    /**
     * The caller's list is used directly, so addAll grows that same list.
     */
    private final List<Game> games;


    public GamesAdapter(Activity context, List<Game> allGames) {
        this.context = context;
        this.games = allGames;
    }

    /**
     * notifyDataSetChanged after appending makes an attached list re-read getCount and redraw.
     */
    public void addAll(Collection<Game> newGames) {
        games.addAll(newGames);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Game getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return SeparatedListAdapter.TYPE_ITEM_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        // One type, matching the constant always returned by getItemViewType.
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final View view;
        ViewHolder vh;
        // The holder is created once per inflated row; recycled rows read it from the tag below.
        if (convertView == null) {
            view = context.getLayoutInflater().inflate(R.layout.stat_games_list_item, null);
            vh = new ViewHolder();
            vh.team1View = (TextView) view.findViewById(R.id.team1_name);
            vh.team2View = (TextView) view.findViewById(R.id.team2_name);
            vh.scoreView = (TextView) view.findViewById(R.id.score_text);
            view.setTag(vh);
        } else {
            view = convertView;
        }
        Game game = getItem(position);
        vh = (ViewHolder) view.getTag();
        vh.team1View.setText(game.getTeam1().getName());
        vh.team2View.setText(game.getTeam2().getName());
        // %d needs integer scores: 2 and 1 give "2 : 1", formatted in the default locale.
        vh.scoreView.setText(String.format("%d : %d", game.getScore1(), game.getScore2()));
        return view;
    }

    /**
     * Public fields with no accessors, filled once in getView's inflate branch.
     */
    public static class ViewHolder {
        public TextView team1View;
        public TextView team2View;
        public TextView scoreView;
    }

}
