/*
 * Renders a score table in which each row is a map from a 1-based column number string to that
 * cell's scores. The number of columns is fixed at construction as the number of rows, so the
 * table is square. Column views are added to a row when it is first inflated. Each bind joins a
 * cell's scores with newlines and sets the row's minimum line count from columnHeights.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldalor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StatisticsChessTableAdapter extends BaseAdapter {

    private final List<Map<String, List<String>>> scoresList;

    private final Activity activity;
    private final int columnCount;
    private final int[] columnHeights;

    public StatisticsChessTableAdapter(Activity activity, List<Map<String, List<String>>> scoresList,
                                       int[] columnHeights) {
        this.activity = activity;
        this.scoresList = scoresList;
        // Column count equals the number of rows and is fixed here, so a later change to the list
        // size is not reflected in the columns.
        this.columnCount = scoresList.size();
        this.columnHeights = columnHeights;
    }

    @Override
    public int getCount() {
        return scoresList.size();
    }

    @Override
    public Map<String, List<String>> getItem(int position) {
        return scoresList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.stat_chess_table_list_item, null);
            ViewHolder vh = new ViewHolder();

            vh.columnViews = new ArrayList<TextView>(columnCount);

            ViewGroup vg = (ViewGroup) view;

            // Inflating with the row as root attaches the column and returns the row itself, so
            // the new view is read back as the row's last child.
            for (int i = 0; i < columnCount; i++) {
                inflater.inflate(R.layout.stat_chess_table_list_column, vg);
                TextView tv = (TextView) vg.getChildAt(vg.getChildCount()-1);
                vh.columnViews.add(tv);
            }

            view.setTag(vh);
        }

        ViewHolder vh = (ViewHolder) view.getTag();
        Map<String, List<String>> scoresMap = getItem(position);

        for (int i = 0; i < columnCount; i++) {
            // Column i is stored under the key i + 1, so the first column reads key "1".
            String key = Integer.toString(i+1);
            List<String> values = scoresMap.get(key);
            TextView tv = vh.columnViews.get(i);
            if (values != null && values.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (String score : values) {
                    sb.append(score).append("\n");
                }
                // Drops the trailing newline. Example: ["2:1", "0:0"] builds "2:1\n0:0\n", which
                // is shown as "2:1\n0:0".
                tv.setText(sb.substring(0, sb.length() - 1));
            } else {
                tv.setText("");
            }
            // Heights are indexed by row, so columnHeights needs at least one entry per row, and
            // every cell in a row gets the same minimum lines.
            tv.setMinLines(columnHeights[position]);
        }

        return view;
    }

    public static class ViewHolder {
        public List<TextView> columnViews;
    }
}
