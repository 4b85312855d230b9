/*
 * Binds profile rows from a cursor into the profile_item layout; the cursor must provide the
 * columns is_default, name and is_current. A default profile shows a string resource resolved from
 * its stored name, while other profiles show the stored name as is. The current profile uses its
 * own colour list, and the name view is tagged with a Boolean marking whether it is current.
 */
package com.meldalor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.util.settings.Profile;

public class ProfileAdapter extends ResourceCursorAdapter
{
    public ProfileAdapter(Context context, Cursor c)
    {
        super(context, R.layout.profile_item, c);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // The flags are stored as ints, and any positive value counts as true.
        boolean is_default = cursor.getInt(cursor.getColumnIndex("is_default")) > 0;
        String name = cursor.getString(cursor.getColumnIndex("name"));
        TextView nameText = ((TextView)view.findViewById(R.id.profile_name));
        boolean is_current = cursor.getInt(cursor.getColumnIndex("is_current")) > 0;
        if (is_default)
        {
            // For default profiles, the stored name is mapped by Profile.getProfileNameRef to a
            // string resource id, so the text shown comes from the app's resources.
            nameText.setText(context.getString(Profile.getProfileNameRef(name)));
        }
        else
        {
            nameText.setText(name);
        }

        if (is_current)
        {
            nameText.setTextColor(context.getResources().getColorStateList(R.color.profile_list_text_current));
            // The tag is set on every bind, because recycled views would otherwise keep the
            // previous row's value.
            nameText.setTag(true);
        }
        else
        {
            nameText.setTextColor(context.getResources().getColorStateList(R.color.profile_list_text));
            nameText.setTag(false);
        }
    }
}
