/*
 * Lists upcoming events that can be sorted by start time or by event number, with a separate row
 * layout and colour scheme for each order. currentSortType records the last order applied. It
 * drives re-sorting in setEvents, the view type reported to the list, and the layout and colours
 * chosen in getView. Sorting reorders the held list in place and then invalidates the data set so
 * the list rebuilds its rows. Times for today show as hour:minute; other days show day.month above
 * the time.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.LiveSoonEvent;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LiveSoonAdapter extends BaseAdapter
{
    /**
     * These are the only values sortBy acts on. Any other value leaves both the order and
     * currentSortType unchanged.
     */
    public static final int DATE_SORT = 100;
    public static final int EVENT_NUMBER_SORT = 101;

    private final Activity activity;

    /**
     * The newline in this pattern puts the date and the time on two lines of the same TextView.
     */
    private final SimpleDateFormat dfFull = new SimpleDateFormat("dd.MM\nHH:mm");
    private final SimpleDateFormat dfSimple = new SimpleDateFormat("HH:mm");


    private final Comparator<LiveSoonEvent> dateComparator = new EventByDateComparator();
    private final Comparator<LiveSoonEvent> numberComparator = new EventByNumberComparator();
    /**
     * The list is held by reference and sorted in place, so the caller's list is reordered as
     * well.
     */
    private List<LiveSoonEvent> events;

    private int currentSortType = DATE_SORT;

    public LiveSoonAdapter(Activity context, List<LiveSoonEvent> events)
    {
        this.activity = context;
        this.events = events;
    }

    public void setEvents(List<LiveSoonEvent> events)
    {
        this.events = events;
        // Reapplies the current order, so replacing the data keeps the order the user last chose.
        sortBy(currentSortType);
    }


    public void sortBy(int sortType)
    {
        switch (sortType)
        {
            case DATE_SORT:
                sortByDate();
                break;
            case EVENT_NUMBER_SORT:
                sortByEventNumber();
                break;
        }
    }

    private void sortByDate()
    {
        // The mode is set before notifying, so the rows rebuilt by the invalidation already see
        // the new layout and colour scheme.
        currentSortType = DATE_SORT;
        Collections.sort(events, dateComparator);
        notifyDataSetInvalidated();
    }

    private void sortByEventNumber()
    {
        currentSortType = EVENT_NUMBER_SORT;
        Collections.sort(events, numberComparator);
        notifyDataSetInvalidated();
    }

    public static class ViewHolder
    {
        public TextView eventNumberView;
        public TextView timeView;
        public TextView eventNameView;
        public TextView sportKindView;
    }

    public static class EventByDateComparator implements Comparator<LiveSoonEvent>
    {
        @Override
        public int compare(LiveSoonEvent liveSoonEvent1, LiveSoonEvent liveSoonEvent2)
        {
            // Returns 1 when the first event is earlier, so the sort puts later times first. For
            // example, with times 100 and 200, compare(100, 200) is 1, and the event at 200 ends
            // up ahead.
            return (liveSoonEvent1.getTime() < liveSoonEvent2.getTime()) ? 1 : (liveSoonEvent1.getTime() == liveSoonEvent2.getTime()) ? 0 : -1;
        }
    }

    public static class EventByNumberComparator implements Comparator<LiveSoonEvent>
    {
        @Override
        public int compare(LiveSoonEvent liveSoonEvent1, LiveSoonEvent liveSoonEvent2)
        {
            // Event numbers are strings parsed as ints, so "9" sorts before "10", unlike text
            // order. A non-numeric number throws NumberFormatException out of the sort.
            int number1 = Integer.parseInt(liveSoonEvent1.getNumber());
            int number2 = Integer.parseInt(liveSoonEvent2.getNumber());

            return (number1 < number2) ? -1 : (number1 == number2) ? 0 : 1;
        }
    }

    @Override
    public int getCount()
    {
        return events.size();
    }

    @Override
    public LiveSoonEvent getItem(int position)
    {
        return events.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }

    @Override
    public int getViewTypeCount()
    {
        // One view type for each of the two row layouts.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every row shares one type, taken from the sort mode. After a mode change, rows recycled
        // from the other layout are not handed back to getView.
        return currentSortType == DATE_SORT ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        // The row is inflated and its holder built once; later binds reuse the holder through the
        // view's tag.
        if (convertView == null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            if (currentSortType == DATE_SORT)
            {
                convertView = inflater.inflate(R.layout.live_soon_time_list_item, null);
            }
            else
            {
                convertView = inflater.inflate(R.layout.live_soon_number_list_item, null);
            }
            ViewHolder vh = new ViewHolder();
            vh.eventNumberView = (TextView) convertView.findViewById(R.id.event_number);
            vh.timeView = (TextView) convertView.findViewById(R.id.time);
            vh.eventNameView = (TextView) convertView.findViewById(R.id.event_name);
            vh.sportKindView = (TextView) convertView.findViewById(R.id.sport_kind);
            convertView.setTag(vh);
        }

        ViewHolder vh = (ViewHolder) convertView.getTag();

        LiveSoonEvent event = getItem(position);
        Date date = event.getDateObj();
        String dateRepr;

        // DateUtils.isToday checks the timestamp against the current day on the device.
        if (DateUtils.isToday(date.getTime()))
        {
            dateRepr = dfSimple.format(date);
        }
        else
        {
            dateRepr = dfFull.format(date);
        }

        vh.eventNumberView.setText(event.getNumber());
        vh.timeView.setText(dateRepr);
        vh.eventNameView.setText(event.getName());
        vh.sportKindView.setText(event.getSportName());

        // In date order, events whose line flag is false get blue name, sport and number with a
        // white time. In number order, the same events get blue time, name and sport with a white
        // number. Events with line set are all white in both modes. Each branch sets all four
        // colours because rows are recycled.
        if (currentSortType == DATE_SORT)
        {
            if (!event.line)
            {
                vh.timeView.setTextColor(Color.WHITE);
                vh.eventNameView.setTextColor(activity.getResources().getColor(R.color.text_blue));
                vh.sportKindView.setTextColor(activity.getResources().getColor(R.color.text_blue));
                vh.eventNumberView.setTextColor(activity.getResources().getColor(R.color.text_blue));
            }
            else
            {
                vh.timeView.setTextColor(Color.WHITE);
                vh.eventNameView.setTextColor(Color.WHITE);
                vh.sportKindView.setTextColor(Color.WHITE);
                vh.eventNumberView.setTextColor(Color.WHITE);
            }
        }
        else
        {
            if (!event.line)
            {
                vh.timeView.setTextColor(activity.getResources().getColor(R.color.text_blue));
                vh.eventNameView.setTextColor(activity.getResources().getColor(R.color.text_blue));
                vh.sportKindView.setTextColor(activity.getResources().getColor(R.color.text_blue));
                vh.eventNumberView.setTextColor(Color.WHITE);
            }
            else
            {
                vh.timeView.setTextColor(Color.WHITE);
                vh.eventNameView.setTextColor(Color.WHITE);
                vh.sportKindView.setTextColor(Color.WHITE);
                vh.eventNumberView.setTextColor(Color.WHITE);
            }
        }
        return convertView;
    }
}
