package com.meldalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.adapter.TicketsAdapter;
import com.meldalor.model.Ticket;
import com.meldalor.task.TicketsGetTask;
import com.meldalor.util.MenuUtil;

import java.util.List;

/**
 * The user's support tickets. TicketsGetTask fills the list and shows the footer, a "more" button
 * that loads all tickets, only while the list holds the recent ones. A tap on a ticket opens its
 * log; the new-ticket button opens the form.
 */
public class TicketsActivity extends MeldalorActivity implements AdapterView.OnItemClickListener
{
	private static final int NEW_TICKET_REQUEST = 1;

	private static final int TICKET_LOG_REQUEST = 2;

	private ListView listView;

	/**
	 * Always the same instance, because TicketsGetTask removes it by identity.
	 */
	private View footerView;

	private TicketsAdapter adapter;

	/**
	 * Whether the list holds all tickets; a reload keeps it, so the footer is never added back.
	 */
	private boolean all;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tickets);
		this.listView = (ListView) findViewById(android.R.id.list);
		this.listView.setOnItemClickListener(this);
		this.footerView = getLayoutInflater().inflate(R.layout.more_button, null);
		this.footerView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				all = true;
				loadTickets();
			}
		});
		loadTickets();
	}

	private void loadTickets()
	{
		new TicketsGetTask(this, all).execute();
	}

	public ListView getListView()
	{
		return listView;
	}

	public View getFooterView()
	{
		return footerView;
	}

	public void setTickets(List<Ticket> tickets)
	{
		this.adapter = new TicketsAdapter(this, tickets);
		this.listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The footer row comes after the tickets.
		if (position < adapter.getCount())
		{
			Intent intent = new Intent(this, TicketsLogActivity.class);
			intent.putExtra(TicketsLogActivity.TICKET_KEY, adapter.getItem(position));
			startActivityForResult(intent, TICKET_LOG_REQUEST);
		}
	}

	public void onNewTicketClick(View v)
	{
		startActivityForResult(new Intent(this, TicketNewActivity.class), NEW_TICKET_REQUEST);
	}

	/**
	 * Reloads after a ticket was created, and after any return from a ticket's log, which sets no
	 * result but may have closed the ticket or added a comment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TICKET_LOG_REQUEST || (requestCode == NEW_TICKET_REQUEST && resultCode == RESULT_OK))
		{
			loadTickets();
		}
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
		boolean res = MenuUtil.menuItemClicked(this, item);
		if (!res)
		{
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}
}
