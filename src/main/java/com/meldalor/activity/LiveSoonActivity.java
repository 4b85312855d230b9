/*
 * Shows upcoming live events in a ListView and refreshes them on a timer. onCreate starts one
 * LiveSoonTask right away. Later refreshes come from a Handler that posts a single Runnable after
 * updatePeriod milliseconds, and that Runnable starts a fresh LiveSoonTask. The task field always
 * holds the most recent task, which stopUpdate cancels on pause. isAlreadyCreated makes sure the
 * onResume that directly follows onCreate does not schedule a refresh on top of the initial load.
 * The adapter is never assigned in this class, so item clicks, the context menu and sorting all
 * rely on other code setting it.
 */
package com.meldalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.adapter.LiveSoonAdapter;
import com.meldalor.model.LiveSoonEvent;
import com.meldalor.task.BaseTask;
import com.meldalor.task.LiveSoonTask;
import com.meldalor.util.LiveSoonUtil;

/**
 * вкладка "скоро в лайве"
 */
public class LiveSoonActivity extends MeldalorActivity implements AdapterView.OnItemClickListener, Updatable
{
	/**
	 * Holds either the initial task or the latest one created by the update Runnable, so
	 * stopUpdate always cancels the newest.
	 */
	protected BaseTask<?> task;
	/**
	 * onItemClick and onContextItemSelected read this without a null check, while the two sort
	 * handlers do nothing when it is null.
	 */
	public LiveSoonAdapter adapter;
	private ListView listView;
	private View emptyListView;
	private View updateProgressView;
	
	/**
	 * Its duration is reset to the update period on each startUpdate, so the slide ends when the
	 * scheduled refresh runs.
	 */
	private Animation updateProgressAnimation;
	
	/**
	 * True from onCreate until the first onPause, so the onResume that directly follows creation
	 * skips startUpdate.
	 */
	private boolean isAlreadyCreated;
	
	/**
	 * Measured in milliseconds and 0 until setUpdatePeriod is called; with 0 the refresh is posted
	 * with no delay and the progress animation has no duration.
	 */
	private long updatePeriod;
	/**
	 * Built while the activity is constructed on the main thread, so the posted Runnable also runs
	 * there.
	 */
	private final Handler updateHandler = new Handler();
	private Runnable updateTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.live_soon);

    	updateProgressView = findViewById(R.id.update_progress);
    	
		listView = (ListView) findViewById(android.R.id.list);
		emptyListView = findViewById(R.id.list_empty);
		
		prepareListViewAnimation();
		listView.setOnItemClickListener(this);
		
		registerForContextMenu(listView);
		
    	prepareUpdateProgressAnimation();
		
    	// The initial load passes false as the second argument, while the periodic Runnable passes
    	// true.
    	task = new LiveSoonTask(this, false);
    	task.execute();
		isAlreadyCreated = true;
    }
	
	@Override
	protected void onPause()
	{
		super.onPause();
		stopUpdate();
		// Clearing the flag lets the next onResume restart the refresh that stopUpdate has just
		// cancelled.
		isAlreadyCreated = false;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (!isAlreadyCreated)
		{
			startUpdate();
		}
	}
	

	private void prepareUpdateProgressAnimation()
	{
		// Moves the bar horizontally from one full width to the left (-1 times its own width) back
		// to its rest position, with no vertical movement.
		updateProgressAnimation = new TranslateAnimation(
		    Animation.RELATIVE_TO_SELF, -1f,
		    Animation.RELATIVE_TO_SELF, 0f,
		    Animation.RELATIVE_TO_SELF, 0f,
		    Animation.RELATIVE_TO_SELF, 0f
		     );
	}
	
	private void prepareListViewAnimation()
	{
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);
		
		// Each row slides down from one row height above its place while it fades in.
		animation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
			0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);
		
		// A delay of 0.5 starts each row half the set's duration after the previous row, so with
		// the longest child at 100 ms the rows are about 50 ms apart.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		listView.setLayoutAnimation(controller);
	}
	
	public void showEmptyListView()
	{
		listView.setVisibility(View.GONE);
		emptyListView.setVisibility(View.VISIBLE);
	}
	
	public void hideEmptyListView()
	{
		emptyListView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	
	public ListView getListView()
	{
		return listView;
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		LiveSoonEvent event = adapter.getItem(position);
		// Only rows whose line flag is true open QuotesActivity; taps on other rows do nothing.
		if (event.line)
		{
			// getNumber must be a decimal integer string, for example "1234" becomes 1234; any
			// other value makes parseInt throw NumberFormatException.
			int number = Integer.parseInt(event.getNumber());
			Intent i = new Intent(this, QuotesActivity.class);
			i.putExtra("event_number", number);
			startActivity(i);
		}
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.live_soon_context_menu, menu);
	}

	public boolean onContextItemSelected(MenuItem menuItem)
	{
		boolean result = true;
		// This cast holds because the context menu is registered on the ListView, which supplies
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
		switch (menuItem.getItemId())
		{
			case R.id.subscribe_event_start:
				subscribeToEvent(adapter.getItem(info.position));
				break;
			default:
				result = super.onContextItemSelected(menuItem);
		}
		return result;
	}

	private void subscribeToEvent(LiveSoonEvent event)
	{
		LiveSoonUtil.scheduleNotification(this, event);
	}
	
	public void onTimeClick(View v)
	{
		if (adapter != null)
		{
			adapter.sortBy(LiveSoonAdapter.DATE_SORT);
		}
	}
	
	public void onEventNumberClick(View v)
	{
		if (adapter != null)
		{
			adapter.sortBy(LiveSoonAdapter.EVENT_NUMBER_SORT);
		}
	}

	public void startUpdate()
	{
		// The refresh is scheduled first, and the animation is then sized to the same period: a
		// period of 30000 gives a 30 s slide that finishes as the refresh fires.
		updateHandler.postDelayed(getUpdateTask(), getUpdatePeriod());
		updateProgressAnimation.setDuration(getUpdatePeriod());
		updateProgressView.setVisibility(View.VISIBLE);
		updateProgressView.startAnimation(updateProgressAnimation);
	}

	public void stopUpdate()
	{
		if (task != null)
		{
			// cancel(true) may interrupt running work; any failure is only logged so that the
			// Handler cleanup below still runs.
			try
			{
				if (!task.isCancelled())
				{
					task.cancel(true);
				}
			}
			catch (Throwable th)
			{
				Log.e(toString(), th.toString(), th);
			}
		}
		// Drops queued messages with what 0, then the pending refresh Runnable.
		updateHandler.removeMessages(0);
		updateHandler.removeCallbacks(this.getUpdateTask());
		updateProgressView.clearAnimation();
		updateProgressView.setVisibility(View.GONE);
	}
	
	public Runnable getUpdateTask()
	{
		// the same instance is needed so that removeCallbacks can cancel a pending update
		if (updateTask == null)
		{
			updateTask = new Runnable()
			{
				public void run()
				{
					// The Runnable does not post itself again, so each further refresh needs
					// another call to startUpdate.
					task = new LiveSoonTask(LiveSoonActivity.this, true);
					task.execute();
				}
			};
		}
		return updateTask;
	}
	
	public long getUpdatePeriod()
	{
		return updatePeriod;
	}
	
	public void setUpdatePeriod(long updatePeriod)
	{
		this.updatePeriod = updatePeriod;
	}
}
