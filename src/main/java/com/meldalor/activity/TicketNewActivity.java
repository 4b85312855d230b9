/*
 * Builds a form for a new support ticket in three steps: a ticket type, then a theme of that type,
 * then one input row per field of that theme, and posts the filled values. setTicketTypes takes
 * the type list and builds the type chooser. Choosing a type fetches or reuses its themes, and
 * choosing a theme fetches or reuses its fields, with each list cached in memory by code. The
 * inner dialogs share the activity's state: selectedTheme, the region and point picked for
 * location rows, and the EditText stored on each field, which onSendTicketClicked reads back.
 * Every input row reports its edits, so the send button is re-checked after each change.
 */
package com.meldalor.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.model.TicketCreateRequest;
import com.meldalor.model.TicketGetFieldsResponse;
import com.meldalor.model.TicketPPSInfo;
import com.meldalor.model.TicketRegionInfo;
import com.meldalor.model.TicketTheme;
import com.meldalor.model.TicketTheme.Field;
import com.meldalor.model.TicketType;
import com.meldalor.model.TicketsGetThemesResponse;
import com.meldalor.task.BaseTask;
import com.meldalor.task.TicketsGetTypesTask;
import com.meldalor.task.TicketsNewTask;
import com.meldalor.util.Authorization;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;
import com.meldalor.util.MenuUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * Activity for creating new tickets
 *
 */
public class TicketNewActivity extends MeldalorActivity implements TextWatcher
{
	/**
	 * Enabled only while enableSendButton finds every required row filled and valid, and disabled
	 * whenever a new type is picked.
	 */
	private Button sendButton;

	/**
	 * Themes per ticket type, keyed by the type code written as a decimal string, so each type is
	 * fetched at most once while its lookup succeeds.
	 */
	private Map<String, List<TicketTheme>> cachedThemes;

	/**
	 * Field lists per theme code. The same Field objects are reused when a theme is picked again,
	 * and each rebuild points their fieldReprView at the new rows.
	 */
	private Map<String, List<TicketTheme.Field>> cachedFields;

	/**
	 * Regions of the latest region row, keyed by region code, and rebuilt each time a region
	 * field's row is created.
	 */
	private Map<String, TicketRegionInfo> regions;

	/**
	 * Formats picked date-times as a two-digit day and month, a four-digit year, and 24-hour hours
	 * and minutes.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");

	/**
	 * Theme whose rows are shown. Its fields list stays null while those rows are still being
	 * fetched.
	 */
	private TicketTheme selectedTheme;

	private List<TicketType> ticketTypes;

	private LinearLayout fieldsContainer;

	/**
	 * Theme chooser for the current type, replaced after each themes lookup.
	 */
	private TicketListDialog themesDialog;

	private TicketListDialog typesDialog;

	private EditText regionField;

	private EditText pointField;

	private TextView addressView;

	private TextView scheduleView;

	private TextView typeText;

	private TextView themeText;

	/**
	 * Region picked in the region row. The point chooser opens only once this is set.
	 */
	private TicketRegionInfo currentRegion;

	/**
	 * Point picked in the shop row, reset to null whenever the region changes.
	 */
	private TicketPPSInfo currentPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		cachedThemes = new HashMap<String, List<TicketTheme>>();
		cachedFields = new HashMap<String, List<TicketTheme.Field>>();
		setContentView(R.layout.tickets_new);
		fieldsContainer = (LinearLayout) findViewById(R.id.fields_container);
		sendButton = (Button) findViewById(R.id.ticket_send_button);
		typeText = (TextView) findViewById(R.id.type);
		themeText = (TextView) findViewById(R.id.theme);
		// Types load in the background. Until setTicketTypes builds the type dialog, onTypesClick
		// does nothing.
		TicketsGetTypesTask task = new TicketsGetTypesTask(this);
		task.execute();
	}

	/**
	 * Keeps the types and builds the type chooser that onTypesClick shows.
	 */
	public void setTicketTypes(List<TicketType> ticketTypes)
	{
		this.ticketTypes = ticketTypes;
		typesDialog = new TicketListDialog(this).setTypes(ticketTypes);
	}

	public void onSendTicketClicked(View v)
	{
		TicketCreateRequest request = new TicketCreateRequest();
		request.auth = com.meldalor.util.Authorization.getInstance().getAuth();
		TicketCreateRequest.TicketRequest tr = new TicketCreateRequest.TicketRequest();
		// Reads selectedTheme and its fields, which enableSendButton also requires before it
		// enables the button.
		tr.themeId = selectedTheme.code;
		tr.values = new ArrayList<TicketCreateRequest.FieldRequest>(selectedTheme.fields.size());
		for (Field field : selectedTheme.fields)
		{
			TicketCreateRequest.FieldRequest fr = new TicketCreateRequest.FieldRequest();
			fr.name = field.name;
			// An optional shop or region the user never picked is sent empty, like an empty text.
			if(field.type.equals("shop"))
			{
				fr.value = currentPoint == null ? "" : currentPoint.hostIdent;
			}
			else if(field.type.equals("region"))
			{
				fr.value = currentRegion == null ? "" : currentRegion.code;
			}
			else
			{
				// Other rows send their trimmed text, so a date row sends its formatted string and
				// a currency row the entry picked for it.
				fr.value = field.fieldReprView.getText().toString().trim();
			}
			tr.values.add(fr);
		}
		request.ticket = tr;
		// The request carries the auth object and one name/value pair per field of the theme, in
		// field order.
		TicketsNewTask task = new TicketsNewTask(this, request);
		task.execute();
	}

	/**
	 * Fetches the themes of one ticket type in the background. On success it caches them and
	 * replaces the theme chooser.
	 */
	private class GetTicketThemesTask extends BaseTask<TicketsGetThemesResponse>
	{
		public String type;

		public GetTicketThemesTask(Activity context, String type)
		{
			super(context, false, true, false);
			this.type = type;
		}

		@Override
		protected void onFinish(TicketsGetThemesResponse resp)
		{
			// A response without objects leaves the cache and the chooser untouched, so picking
			// the type again retries the lookup.
			if (resp.objects != null)
			{
				cachedThemes.put(this.type, resp.objects);
				themesDialog = new TicketListDialog(TicketNewActivity.this).setThemes(resp.objects);
				// Resets the theme label to its prompt, since no theme of the new type is chosen
				// yet.
				themeText.setText(R.string.ticket_theme_title);
			}
		}

		@Override
		protected TicketsGetThemesResponse doInBackground(Void... params)
		{
			StringBuilder url = new StringBuilder(HttpUtil.getUrl(TicketNewActivity.this, R.string.tickets_get_themes_url));
			// The type code is appended as a further query parameter.
			url.append("&type=").append(this.type);
			Authorization auth = Authorization.getInstance();
			HttpPost request = new HttpPost(url.toString());
			// The body is the serialized auth object, posted as UTF-8 JSON text.
			String json = JsonUtil.serialize(auth.getAuth());
			try
			{
				request.setEntity(new StringEntity(json, "UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				// UTF-8 is a charset every Java platform must support, so this path is not
				// expected to run.
				throw new RuntimeException(e);
			}
			// Whether gzip is used comes from a boolean resource.
			return HttpUtil.doRequest(request, TicketsGetThemesResponse.class, TicketNewActivity.this.getResources().getBoolean(R.bool.gzip));
		}
	}

	/**
	 * Fetches the field list of one theme. The result is cached even when the user has moved on to
	 * another theme.
	 */
	private class GetTicketFieldsTask extends BaseTask<TicketGetFieldsResponse>
	{
		private final String theme;

		public GetTicketFieldsTask(Activity context, String theme)
		{
			super(context, false, true, false);
			this.theme = theme;
		}

		@Override
		protected void onFinish(TicketGetFieldsResponse resp)
		{
			if (resp.objects != null)
			{
				// Cached before the check below, so a later pick of this theme builds its rows
				// without a request.
				cachedFields.put(this.theme, resp.objects);
				// Another theme (or none) picked while this fetch ran keeps its own rows, and a theme
				// whose rows are already built gets no second set.
				if (selectedTheme == null || !selectedTheme.code.equals(this.theme) || selectedTheme.fields != null)
				{
					return;
				}
				// Each field gets one row, and createFieldView also links the field to that row's
				// EditText.
				for (TicketTheme.Field field : resp.objects)
				{
					fieldsContainer.addView(createFieldView(field));
				}
				// Setting fields to a non-null list records that the rows now exist, which also
				// blocks a second build.
				selectedTheme.fields = resp.objects;
				enableSendButton();
			}
		}

		@Override
		protected TicketGetFieldsResponse doInBackground(Void... params)
		{
			StringBuilder url = new StringBuilder(HttpUtil.getUrl(TicketNewActivity.this, R.string.tickets_get_fields_url));
			// Same request shape as the themes lookup, with the theme code as the parameter.
			url.append("&theme=").append(theme);
			Authorization auth = Authorization.getInstance();
			HttpPost request = new HttpPost(url.toString());
			String json = JsonUtil.serialize(auth.getAuth());
			try
			{
				request.setEntity(new StringEntity(json, "UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				throw new RuntimeException(e);
			}
			return HttpUtil.doRequest(request, TicketGetFieldsResponse.class, TicketNewActivity.this.getResources().getBoolean(R.bool.gzip));
		}
	}

	/**
	 * Removes all rows. The Field objects keep pointing at the removed EditTexts until their rows
	 * are rebuilt.
	 */
	private void clearFieldsContainer()
	{
		fieldsContainer.removeAllViews();
	}

	/**
	 * Inflates one labelled row for a field and sets up its EditText by field type. Types that
	 * match no branch, such as string, stay plain editable text.
	 */
	private View createFieldView(final Field field)
	{
		final View view = getLayoutInflater().inflate(R.layout.ticket_new_field, null);
		TextView nameView = (TextView) view.findViewById(R.id.ticket_field_name);
		String name = field.name;
		if (field.required)
		{
			// Required fields get a trailing asterisk on the label, so a field named Amount shows
			// as Amount*.
			name += "*";
		}
		nameView.setText(name);
		final EditText fieldView = (EditText) view.findViewById(R.id.ticket_field);
		// Each row reports edits to this activity, which re-validates the send button.
		fieldView.addTextChangedListener(this);
		// This link lets onSendTicketClicked and enableSendButton read this row's text.
		field.fieldReprView = fieldView;
		if (!field.type.equals("string"))
		{
			if (field.type.equals("date"))
			{
				// The field is not focusable, so no keyboard opens and the value only comes from
				// the pickers.
				fieldView.setFocusable(false);
				fieldView.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// The date dialog opens on today's date.
						final Calendar calendar = Calendar.getInstance();
						int year = calendar.get(Calendar.YEAR);
						int month = calendar.get(Calendar.MONTH);
						int day = calendar.get(Calendar.DAY_OF_MONTH);
						DatePickerDialog dialog = new DatePickerDialog(TicketNewActivity.this, new DatePickerDialog.OnDateSetListener()
						{
							public void onDateSet(DatePicker dp, int year, int month, int day)
							{
								final Calendar calendar = Calendar.getInstance();
								calendar.set(Calendar.YEAR, year);
								calendar.set(Calendar.MONTH, month);
								calendar.set(Calendar.DAY_OF_MONTH, day);
								// After the date is picked, a 24-hour time dialog opens at 00:00,
								// and the chosen hour and minute complete the value.
								new TimePickerDialog(TicketNewActivity.this, new TimePickerDialog.OnTimeSetListener()
								{
									public void onTimeSet(TimePicker view, int hourOfDay, int minute)
									{
										calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
										calendar.set(Calendar.MINUTE, minute);
										// The picker's month is zero-based like Calendar's, so
										// month index 2 prints as 03, and 9:05 prints as 09:05.
										fieldView.setText(sdf.format(calendar.getTime()));
									}
								}, 0, 0, true).show();
							}
						}, year, month, day);
						dialog.show();
					}
				});
			}
			else if (field.type.equals("double"))
			{
				// Only digits and the dot can be typed, so no sign or comma is accepted.
				fieldView.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
			}
			else if (field.type.equals("comment"))
			{
				// A comment row shows its def text as the label and hides its input.
				fieldView.setVisibility(View.GONE);
				nameView.setText(field.def);
			}
			else if (field.type.equals("region"))
			{
				// The region map is rebuilt from this field's regions and replaces any earlier
				// map.
				this.regions = new HashMap<String, TicketRegionInfo>();
				for (TicketRegionInfo region : field.regions)
				{
					regions.put(region.code, region);
				}
				regionField = fieldView;
				regionField.setFocusable(false);
				regionField.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// true opens the chooser on the region list.
						new TicketRegionListDialog(TicketNewActivity.this, true).show();
					}
				});
			}
			else if(field.type.equals("shop"))
			{
				this.pointField = fieldView;
				pointField.setFocusable(false);
				pointField.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// The point chooser does nothing until a region is chosen.
						if(currentRegion != null)
						{
							new TicketRegionListDialog(TicketNewActivity.this, false).show();
						}
					}
				});
				// The address and schedule views of this row are kept so a chosen point can show
				// them.
				this.addressView = (TextView) view.findViewById(R.id.ticket_field_address);
				this.scheduleView = (TextView) view.findViewById(R.id.ticket_field_schedule);
			}
			else if(field.type.equals("currency"))
			{
				fieldView.setFocusable(false);
				fieldView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The chosen currency string is written into this row's EditText.
						new TicketCurrencyListDialog(field.currencies, fieldView).show();
					}
				});
			}
		}
		// A non-empty default preselects a value. A null or empty default leaves the row blank.
		if (field.def != null && !field.def.equals(""))
		{
			if (field.type.equals("region"))
			{
				// The default is a region code, looked up in the map built above.
				this.currentRegion = this.regions.get(field.def);
				fieldView.setText(this.currentRegion.name);
				fieldView.setClickable(true);
			}
			else if(field.type.equals("shop"))
			{
				// A shop default is looked up in currentRegion, so a region row with a default
				// must come earlier in the same field list.
				this.currentPoint = this.currentRegion.find(field.def);
				fieldView.setText(this.currentPoint.name);
				this.addressView.setVisibility(View.VISIBLE);
				this.addressView.setText(currentPoint.addr);
				this.scheduleView.setVisibility(View.VISIBLE);
				this.scheduleView.setText(currentPoint.schedule);
			}
			else
			{
				// Other types show the default as text, including the hidden comment input, so the
				// default is sent with the ticket.
				fieldView.setText(field.def);
			}
		}
		return view;
	}

	/**
	 * Enables sending only when a theme with built rows is selected and every required row with a
	 * view is non-blank and, if it has a details pattern, matches it.
	 */
	private void enableSendButton()
	{
		if (this.selectedTheme == null)
		{
			return;
		}

		if (this.selectedTheme.fields == null)
		{
			return;
		}
		for (Field field : this.selectedTheme.fields)
		{
			EditText et = field.fieldReprView;
			if (et != null && field.required)
			{
				if (et.getText().toString().trim().equals(""))
				{
					sendButton.setEnabled(false);
					return;
				}
				// details works as a regular expression that must match the whole trimmed text, so
				// the pattern \d+ accepts 42 but not 42a.
				if (field.details != null && !field.details.equals("") && !et.getText().toString().trim().matches(field.details))
				{
					sendButton.setEnabled(false);
					return;
				}
			}
		}
		// Reached only when no required row failed. Optional rows are not checked.
		sendButton.setEnabled(true);
	}

	public void beforeTextChanged(CharSequence str, int start, int count, int after)
	{
	}

	/**
	 * Runs on every character change and also when the pickers call setText.
	 */
	public void onTextChanged(CharSequence str, int start, int before, int count)
	{
		enableSendButton();
	}

	public void afterTextChanged(Editable str)
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.meldalor_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Shared menu handling runs first, and the platform default handles any item it does not.
		boolean res = MenuUtil.menuItemClicked(this, item);
		if (!res)
		{
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}

	/**
	 * Nothing happens until a themes list for the chosen type has loaded.
	 */
	public void onThemesClick(View v)
	{
		if (this.themesDialog != null)
		{
			this.themesDialog.show();
		}
	}

	public void onTypesClick(View v)
	{
		if (this.typesDialog != null)
		{
			this.typesDialog.show();
		}
	}

	/**
	 * One chooser class serves both types and themes. Whichever list was set is shown, and types
	 * win if both are set.
	 */
	public class TicketListDialog extends Dialog implements OnItemClickListener
	{
		private List<TicketType> types;

		private List<TicketTheme> themes;

		private ListView list;

		public TicketListDialog(Context context)
		{
			super(context);
		}

		public TicketListDialog setTypes(List<TicketType> types)
		{
			this.types = types;
			return this;
		}

		public TicketListDialog setThemes(List<TicketTheme> themes)
		{
			this.themes = themes;
			return this;
		}

		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.ticket_list_dialog);
			list = (ListView) findViewById(android.R.id.list);
			if (types != null)
			{
				list.setAdapter(new ArrayAdapter<TicketType>(TicketNewActivity.this, R.layout.ticket_simple_list_item, R.id.text, this.types));
			}
			else if (themes != null)
			{
				list.setAdapter(new ArrayAdapter<TicketTheme>(TicketNewActivity.this, R.layout.ticket_simple_list_item, R.id.text, this.themes));
			}
			list.setOnItemClickListener(this);
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Object object = parent.getItemAtPosition(position);
			// Any selection removes the current rows.
			TicketNewActivity.this.clearFieldsContainer();
			if (object instanceof TicketTheme)
			{
				TicketTheme theme = (TicketTheme) object;
				selectedTheme = theme;
				themeText.setText(theme.name);
				List<TicketTheme.Field> fields = cachedFields.get(theme.code);
				if (fields == null)
				{
					// Rows for an uncached theme are built when GetTicketFieldsTask finishes.
					GetTicketFieldsTask task = new GetTicketFieldsTask(TicketNewActivity.this, theme.code);
					task.execute();
				}
				else
				{
					for (TicketTheme.Field field : fields)
					{
						fieldsContainer.addView(createFieldView(field));
					}
					enableSendButton();
				}
				// A null here means the rows are pending, which lets the fetch task build them,
				// while a cached list marks them as built.
				selectedTheme.fields = fields;
			}
			else if (object instanceof TicketType)
			{
				TicketType type = (TicketType) object;
				typeText.setText(type.name);
				// The rows are gone, so no theme is chosen and nothing can be sent until one is.
				selectedTheme = null;
				sendButton.setEnabled(false);
				// themes are cached under the type code as a string
				List<TicketTheme> themes = cachedThemes.get(Integer.toString(type.code));
				if (themes == null)
				{
					GetTicketThemesTask task = new GetTicketThemesTask(TicketNewActivity.this, Integer.toString(type.code));
					task.execute();
				}
				else
				{
					themesDialog = new TicketListDialog(TicketNewActivity.this).setThemes(themes);
					themeText.setText(R.string.ticket_theme_title);
				}
			}
			this.dismiss();
		}
	}

	/**
	 * Lists either the regions or the points of the current region, depending on the flag, and
	 * updates the region and shop rows.
	 */
	public class TicketRegionListDialog extends Dialog implements OnItemClickListener
	{
		private ListView list;

		private boolean isRegions;

		public TicketRegionListDialog(Context context, boolean regions)
		{
			super(context);
			isRegions = regions;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.ticket_list_dialog);
			list = (ListView) findViewById(android.R.id.list);
			if (isRegions)
			{
				List<TicketRegionInfo> rList = new ArrayList<TicketRegionInfo>(regions.values());
				// Regions are sorted by their own natural order before listing.
				Collections.sort(rList);
				list.setAdapter(new ArrayAdapter<TicketRegionInfo>(TicketNewActivity.this, R.layout.ticket_simple_list_item, R.id.text, rList));
			}
			else
			{
				// Points come from the region chosen in the region row.
				list.setAdapter(new ArrayAdapter(TicketNewActivity.this, R.layout.ticket_simple_list_item, R.id.text, currentRegion.points));
			}
			list.setOnItemClickListener(this);
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Object object = parent.getItemAtPosition(position);
			if (object instanceof TicketRegionInfo)
			{
				TicketRegionInfo region = (TicketRegionInfo) object;
				currentRegion = region;
				// setText triggers the send-button check through the row's text watcher.
				regionField.setText(region.name);
				// Choosing a region clears the point and hides its address and schedule, since the
				// shown point belonged to the previous region.
				currentPoint = null;
				pointField.setText("");
				addressView.setVisibility(View.GONE);
				scheduleView.setVisibility(View.GONE);
				pointField.setClickable(true);
			}
			else if (object instanceof TicketPPSInfo)
			{
				TicketPPSInfo point = (TicketPPSInfo) object;
				pointField.setText(point.name);
				addressView.setVisibility(View.VISIBLE);
				addressView.setText(point.addr);
				scheduleView.setVisibility(View.VISIBLE);
				scheduleView.setText(point.schedule);
				// The point is stored after its details are shown, and onSendTicketClicked later
				// sends its hostIdent.
				currentPoint = point;
			}
			this.dismiss();
		}
	}

	/**
	 * Lists a field's currency strings and writes the picked one into that field's row.
	 */
	public class TicketCurrencyListDialog extends Dialog implements OnItemClickListener
	{
		private ListView list;

		private final List<String> currencies;

		private final EditText currencyField;

		public TicketCurrencyListDialog(List<String> currencies, EditText currencyField)
		{
			super(TicketNewActivity.this);
			this.currencies = currencies;
			this.currencyField = currencyField;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.ticket_list_dialog);
			list = (ListView) findViewById(android.R.id.list);
			list.setAdapter(new ArrayAdapter<String>(TicketNewActivity.this, R.layout.ticket_simple_list_item, R.id.text, currencies));
			list.setOnItemClickListener(this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Object object = parent.getItemAtPosition(position);
			if(object instanceof String)
			{
				this.currencyField.setText((String) object);
			}
			this.dismiss();
		}
	}
}
