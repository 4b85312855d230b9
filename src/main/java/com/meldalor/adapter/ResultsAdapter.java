/*
 * Shows result events in a list and filters them by sport kind. The full list is copied at
 * construction and the filter always reads that copy. Publishing the filter output clears the
 * adapter and refills it with the matching events, so the visible list shrinks or grows while the
 * copy stays whole. setSkFilterId must be called before filtering runs through getFilter.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.ResultEvent;
import com.meldalor.model.SportKind;
import com.meldalor.util.ResultViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ResultsAdapter extends ArrayAdapter<ResultEvent> {

    private final Activity context;
    /**
     * Sport kind ids used by the filter: ALL matches any event, and OTHER matches every kind
     * outside the five named ones.
     */
    public static int ALL = 0;
    public static int FOOTBALL = 1;
    public static int HOCKEY = 2;
    public static int BASKETBALL = 3;
    public static int VOLLEYBALL = 9;
    public static int TENNIS = 4;
    public static int OTHER = 900;

    /**
     * ArrayAdapter works on the list passed in, which clear and add change, so this copy is what
     * filtering always starts from.
     */
    private List<ResultEvent> original;
    private int skFilterId;
    private Filter filter;

    public ResultsAdapter(Activity context, List<ResultEvent> objects) {
        super(context, R.layout.result_list_item, objects);
        this.context = context;
        this.original = new ArrayList<ResultEvent>(objects);
        this.skFilterId = ALL;
        filter = new ResultEventFilter();
    }

    /**
     * Reuses a recycled row and its holder when one is passed. Each field is set again on every
     * call because rows move between events.
     */
    @Override
    public View getView(int position, View child, ViewGroup parent) {
        ResultEvent event = getItem(position);
        View retView;
        ResultViewHolder vh = null;

        if (child == null) {
            retView = context.getLayoutInflater().inflate(R.layout.result_list_item, null);
            vh = new ResultViewHolder();
            vh.eventName= (TextView) retView.findViewById(R.id.result_item_event_name);
            vh.score = (TextView) retView.findViewById(R.id.result_item_score);
            vh.sportName = (TextView) retView.findViewById(R.id.result_item_sport_name);
            vh.date = (TextView) retView.findViewById(R.id.result_item_date);
            vh.additionalScores = (TextView) retView.findViewById(R.id.result_item_additional_scores);
            vh.status = (TextView) retView.findViewById(R.id.result_item_status);
            vh.skIcon = (ImageView) retView.findViewById(R.id.result_item_sk_icon);

            retView.setTag(vh);
        } else {
            retView = child;
        }

        vh = (ResultViewHolder) retView.getTag();

        //event name
        if (event.getName() == null || event.getName().trim().equals("")) {
            vh.eventName.setText(String.format("%s - %s", event.getTeam1(), event.getTeam2()));
        } else {
            vh.eventName.setText(event.getName());
        }

        vh.score.setText(event.getScore());

        //sport name
        if (event.getSportName() == null) {
            vh.sportName.setVisibility(View.GONE);
        } else {
            vh.sportName.setVisibility(View.VISIBLE);
            vh.sportName.setText(event.getSportName());
        }

        //additional scores
        String additionalText = "";

        // Extra scores are bracketed and comma-separated: "1:0" and "0:2" give "(1:0), (0:2)".
        if (event.getExtScores() != null && event.getExtScores().size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < event.getExtScores().size(); i++) {
                sb.append("(").append(event.getExtScores().get(i)).append(")");
                if (i < event.getExtScores().size() - 1) {
                    sb.append(", ");
                }
            }
            additionalText = sb.toString();
        }

        // Goal teams follow the prefix string, comma-separated, and are joined to the extra scores
        // with one space, so with no extra scores the text begins with that space.
        if (event.getGoals() != null && event.getGoals().size() > 0) {

            StringBuilder sb = new StringBuilder(context.getResources().getString(R.string.result_item_goals_prefix));
            for (int i = 0; i < event.getGoals().size(); i++) {
                sb.append(event.getGoals().get(i).getTeam());
                if (i < event.getGoals().size() - 1) {
                    sb.append(", ");
                }
            }

            additionalText = String.format("%s %s", additionalText, sb.toString());
        }

        // The extra line is hidden when neither list produced text.
        if (!additionalText.equals("")) {
            vh.additionalScores.setText(additionalText);
            vh.additionalScores.setVisibility(View.VISIBLE);
        } else {
            vh.additionalScores.setVisibility(View.GONE);
        }

        vh.date.setText(event.getDate());



        //status
        switch (event.getState()) {
            // States 0 to 4 each have their own text; any other value is shown like state 0.
            case 0:
                vh.status.setText(
                        context.getString(R.string.event_inactive)
                );
                break;

            case 1:
                vh.status.setText(
                        context.getString(R.string.event_active)
                );
                break;

            case 2:
                vh.status.setText(
                        context.getString(R.string.event_ended)
                );
                break;

            case 3:
                vh.status.setText(
                        context.getString(R.string.event_interrupted)
                );
                break;

            case 4:
                vh.status.setText(
                        context.getString(R.string.event_cancelled)
                );
                break;

            default:
                vh.status.setText(
                        context.getString(R.string.event_inactive)
                );
        }

        vh.skIcon.setImageResource(SportKind.getIconById(event.getSportKind()));

        return retView;
    }

    /**
     * Only stores the id, which takes effect the next time the filter runs.
     */
    public void setSkFilterId(int skFilterId) {
        this.skFilterId = skFilterId;
    }

    private class ResultEventFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults result = new FilterResults();
            List<ResultEvent> filterList = new ArrayList<ResultEvent>();

            for (ResultEvent event : original) {
                int eventSkId = event.getSportKind();
                if (skFilterId == ALL || skFilterId == eventSkId) {
                    filterList.add(event);
                } else {
                    if (eventSkId != FOOTBALL && eventSkId != HOCKEY && eventSkId != VOLLEYBALL
                            && eventSkId != TENNIS && eventSkId != BASKETBALL && skFilterId == OTHER) {
                        filterList.add(event);
                    }
                }
            }

            result.values = filterList;
            result.count = filterList.size();

            return result;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            ResultsAdapter.this.clear();

            for (ResultEvent event : (List<ResultEvent>) filterResults.values) {
                ResultsAdapter.this.add(event);
            }

            ResultsAdapter.this.notifyDataSetInvalidated();
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
