/*
 * Shows one ticket's details and event log, and lets the user comment on the ticket or close it.
 * The ticket arrives as a Serializable intent extra under TICKET_KEY, and onCreate requests the
 * log for its id. setLogItems fills the list and the info rows from a log response. Commenting and
 * closing each start a task with the same ticket id.
 */
package com.meldalor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.adapter.TicketsLogAdapter;
import com.meldalor.model.Ticket;
import com.meldalor.model.TicketCreateRequest;
import com.meldalor.model.TicketsGetLogResponse;
import com.meldalor.task.TicketsCloseTask;
import com.meldalor.task.TicketsGetLogTask;
import com.meldalor.task.TicketsNewCommentTask;
import com.meldalor.util.MenuUtil;

/**
 * Activity for showing log of events of current ticket
 *
 */
public class TicketsLogActivity extends MeldalorActivity
{
	/**
	 * Intent extra key for the Serializable Ticket that this screen shows.
	 */
	public static final String TICKET_KEY = "ticket";

	private Ticket ticket;

	private ListView listView;

	private View closeView;

	private LinearLayout infoLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tickets_log);
		this.infoLayout = (LinearLayout) findViewById(R.id.ticket_info);
		this.ticket = (Ticket) getIntent().getSerializableExtra(TICKET_KEY);
		if (ticket == null)
		{
			// A missing ticket makes creation fail before any request is started.
			throw new IllegalStateException("No ticket in extras");
		}
		this.listView = (ListView) findViewById(android.R.id.list);
		this.closeView = findViewById(R.id.ticket_close);
		TicketsGetLogTask task = new TicketsGetLogTask(this, ticket.id);
		task.execute();
	}

	/**
	 * Replaces the log adapter and the info rows.
	 */
	public void setLogItems(TicketsGetLogResponse response)
	{
		// Each call replaces the adapter, so the list shows only the latest response.
		TicketsLogAdapter adapter = new TicketsLogAdapter(this, response.objects);
		this.listView.setAdapter(adapter);
		if (response.info != null)
		{
			// Old rows are cleared so that repeated responses do not stack info lines.
			this.infoLayout.removeAllViews();
			TextView number = new TextView(this);
			number.setText(getString(R.string.ticket_id) + ": " + response.info.id);
			this.infoLayout.addView(number);

			TextView postDate = new TextView(this);
			postDate.setText(getString(R.string.ticket_post_date) + ": " + response.info.postDate);
			this.infoLayout.addView(postDate);

			TextView themeName = new TextView(this);
			themeName.setText(getString(R.string.ticket_theme_name) + ": " + response.info.themeName);
			this.infoLayout.addView(themeName);

			TextView typeName = new TextView(this);
			typeName.setText(getString(R.string.ticket_type_name) + ": " + response.info.typeName);
			this.infoLayout.addView(typeName);

			TextView status = new TextView(this);
			status.setText(getString(R.string.ticket_status) + ": " + response.info.status);
			this.infoLayout.addView(status);

			if(!response.info.closable)
			{
				// Once hidden, the close control stays hidden for the life of this screen, since
				// nothing here shows it again.
				closeView.setVisibility(View.GONE);
			}

			if(response.info.fieldValues != null)
			{
				// Each submitted field is shown as a "name: value" line after the fixed rows.
				for(TicketCreateRequest.FieldRequest field : response.info.fieldValues)
				{
					TextView text = new TextView(this);
					text.setText(field.name + ": " + field.value);
					this.infoLayout.addView(text);
				}
			}
		}
	}

	public void onCreateCommentClicked(View v)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Комментарий");
		builder.setMessage("Введите комментарий:");
		final EditText input = new EditText(this);
		builder.setView(input);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				String comment = input.getText().toString().trim();
				// A blank or whitespace-only comment sends nothing.
				if (!comment.equals(""))
				{
					dialog.dismiss();
					TicketsNewCommentTask task = new TicketsNewCommentTask(TicketsLogActivity.this, ticket.id, comment);
					task.execute();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void onCloseTicketClicked(View v)
	{
		// Closing is requested right away, without a confirmation dialog.
		new TicketsCloseTask(this, ticket.id).execute();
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
}
