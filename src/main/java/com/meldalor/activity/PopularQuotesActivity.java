/*
 * Shows recommended events taken from a PopularQuotesResponse passed in the intent. The user can
 * add every event to the cart, bet on a single quote, or open one event's quotes. A single-quote
 * bet goes straight to PlaceBetTask when fast bet is enabled and the user is authorized, through
 * FastBetAuthDialog when fast bet is enabled but the user is not authorized, and through
 * BetChoiceDialog otherwise. A Handler posts an UpdateTask, which runs PopularQuotesUpdateTask
 * over the current events list. onCreate starts this refresh with animation; onPause stops it and
 * cancels the running task; onResume restarts it at once without animation unless onCreate just
 * ran. A ProfileDBAdapter opened in onCreate saves fast-bet changes and is closed in onDestroy.
 */
package com.meldalor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldalor.MeldalorApp;
import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.adapter.PopularQuotesAdapter;
import com.meldalor.database.ProfileDBAdapter;
import com.meldalor.dialog.BetChoiceDialog;
import com.meldalor.dialog.FastBetAuthDialog;
import com.meldalor.dialog.FastBetDialog;
import com.meldalor.model.Bet;
import com.meldalor.model.BetsRequestBody;
import com.meldalor.model.PopularQuotesResponse;
import com.meldalor.model.Quote;
import com.meldalor.model.RecommendedEvent;
import com.meldalor.task.BaseTask;
import com.meldalor.task.PlaceBetTask;
import com.meldalor.task.PopularQuotesUpdateTask;
import com.meldalor.util.Authorization;
import com.meldalor.util.Cart;
import com.meldalor.util.MenuUtil;
import com.meldalor.util.settings.Profile;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PopularQuotesActivity extends MeldalorActivity implements Updatable
{
    /**
     * Dialog id shared by showDialog in onFastBetClick and by onCreateDialog.
     */
    public static final int FAST_BET_DIALOG = 23;

    /**
     * Intent extra key; onCreate throws IllegalStateException when this extra is absent.
     */
    public static final String POPULAR_QUOTES_RESPONSE_KEY = "popular-quotes-response";

    private PopularQuotesResponse response;
    /**
     * setEvents replaces this list and UpdateTask reads it on each run, but the adapter keeps the
     * list it was built with in onCreate.
     */
    private volatile List<RecommendedEvent> events;
    private PopularQuotesAdapter adapter;
    private Profile profile;

    private ListView listView;
    private volatile View updateProgressBar;
    private Animation updateProgressAnimation;
    private View fastBetLayout;
    private TextView fastBetText;

    private ProfileDBAdapter dbProfileHelper;
    /**
     * Prints at most two decimals and drops trailing zeros, so 12.50 shows as "12.5" and 100.0 as
     * "100".
     */
    private final DecimalFormat df = new DecimalFormat("#.##");
    private UpdateTask updateActivityTask;
    private long updateInterval;
    /**
     * Set by each UpdateTask run; onPause cancels it.
     */
    private volatile BaseTask<?> task;
    private final Handler updateHandler = new Handler();
    /**
     * True from onCreate until the first onPause, so the onResume that directly follows creation
     * does not post a second refresh.
     */
    private volatile boolean isAlreadyCreated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (dbProfileHelper == null)
        {
            dbProfileHelper = new ProfileDBAdapter(this);
            try
            {
                // A failure to open is rethrown unchecked, so the activity fails to create instead
                // of running without a database.
                dbProfileHelper.open();
            }
            catch (SQLException e)
            {
                throw new RuntimeException(e);
            }
        }

        setContentView(R.layout.popular_quotes);

        response = (PopularQuotesResponse) getIntent().getSerializableExtra(POPULAR_QUOTES_RESPONSE_KEY);
        if (response == null)
        {
            throw new IllegalStateException("No response in extras");
        }

        updateProgressBar = findViewById(R.id.update_progress);

        events = response.events;
        profile = MeldalorApp.getCurrentProfile();

        listView = (ListView) findViewById(android.R.id.list);
        adapter = new PopularQuotesAdapter(this, events);

        listView.setAdapter(adapter);

        fastBetLayout = findViewById(R.id.fast_bet_layout);
        fastBetText = (TextView) findViewById(R.id.fast_bet_text);
        populateFastBet();

        // response.update sets both the Handler delay in milliseconds and the duration of the
        // progress slide.
        setUpdatePeriod(response.update);
        initAnimations();

        // Set before startUpdate so that the onResume right after creation skips its immediate
        // refresh.
        isAlreadyCreated = true;
        startUpdate();
    }

    public void onAddToCartClick(View v)
    {
        Cart cart = Cart.getInstance();
        // The check counts every event about to be added. With 3 bets in the cart, 5 events and a
        // maximum of 8, 3 + 5 = 8 meets the >= test, so the dialog shows and nothing is added; no
        // partial add ever happens.
        if (cart.getBets().size() + events.size() >= Cart.CART_BET_MAX)
        {
            showCartMaxDialog();
        }
        else
        {
            for (RecommendedEvent event : events)
            {
                Bet bet = new Bet();
                // Always takes each event's first quote, so an event with an empty quotes list
                // makes get(0) throw.
                bet.setQuote(event.quotes.get(0));
                bet.setEvent(event);
                bet.setLineType(event.getLineType());
                // Bets added in bulk are marked not recommended, unlike single-quote bets from
                // onBetClicked.
                bet.setRecommended(false);
                cart.getBets().add(bet);
            }

            View stickerView = getLayoutInflater().inflate(R.layout.sticker_cart, null);

            TextView tv = (TextView) stickerView.findViewById(R.id.sticker_cart_value);
            // Shows the cart's new total, including the bets just added.
            tv.setText(Integer.toString(cart.getBets().size()));

            Toast toast = new Toast(this);
            toast.setView(stickerView);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }


    private void showCartMaxDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error_title);
        builder.setMessage(R.string.cart_bet_max_errors);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void setEvents(List<RecommendedEvent> events)
    {
        this.events = events;
    }

    public void onFastBetClick(View v)
    {
        showDialog(FAST_BET_DIALOG);
    }

    public void onQuoteButtonClick(View v)
    {
        // Both tags must be set on the clicked button under quote_tag and event_tag, or the casts
        // yield null or fail.
        Quote quote = (Quote) v.getTag(R.id.quote_tag);
        RecommendedEvent event = (RecommendedEvent) v.getTag(R.id.event_tag);
        onBetClicked(quote, event);
    }

    public void onBetClicked(Quote quote, RecommendedEvent event)
    {
        Bet bet = new Bet();
        bet.setQuote(quote);
        bet.setEvent(event);
        bet.setLineType(event.getLineType());
        bet.setRecommended(true);

        if (profile.isFastBetEnabled())
        {
            // Fast bet wraps only this one bet in a request body and stakes the profile's fast-bet
            // amount.
            ArrayList<BetsRequestBody.BetWrapper> bList = new ArrayList<BetsRequestBody.BetWrapper>(1);
            BetsRequestBody.BetWrapper wrapper = new BetsRequestBody.BetWrapper(bet);
            bList.add(wrapper);
            BetsRequestBody body = new BetsRequestBody(bList);

            Authorization authorization = Authorization.getInstance();
            double sum = profile.getFastBet();

            if (authorization.isAuthorized())
            {
                PlaceBetTask task = new PlaceBetTask(this, body,
                        authorization.getClientCode(), authorization.getPassword(), sum,
                        true);
                task.execute();
            }
            else
            {
                FastBetAuthDialog authDialog = new FastBetAuthDialog(this, body, sum);
                try
                {
                    // A dialog is shown only while the activity is not finishing, and any failure
                    // from show is logged instead of crashing.
                    if (!isFinishing())
                    {
                        authDialog.show();
                    }
                }
                catch (Throwable th)
                {
                    Log.e(this.toString(), th.toString(), th);
                }
            }
        }
        else
        {
            BetChoiceDialog dialog = new BetChoiceDialog(this, bet);
            if (!isFinishing())
            {
                dialog.show();
            }
        }
    }

    private void initAnimations()
    {
        updateProgressAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f
         );
        // The bar stays at its end position after the slide finishes, until stopUpdate clears the
        // animation.
        updateProgressAnimation.setFillAfter(true);
    }

    private void populateFastBet()
    {
        // Three cases: a positive amount that is enabled shows the amount and leaves the layout
        // unselected; a positive amount that is disabled shows it selected; a zero or negative
        // amount shows the off text selected.
        if (profile.getFastBet() > 0)
        {
            fastBetText.setText(df.format(profile.getFastBet()));
            if (!profile.isFastBetEnabled())
            {
                fastBetLayout.setSelected(true);
            }
            else
            {
                fastBetLayout.setSelected(false);
            }
        }
        else
        {
            fastBetLayout.setSelected(true);
            fastBetText.setText(R.string.fast_bet_off);
        }
    }

    public ListView getListView()
    {
        return listView;
    }

    public PopularQuotesAdapter getAdapter()
    {
        return adapter;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (dbProfileHelper != null)
        {
            dbProfileHelper.close();
            dbProfileHelper = null;
        }
    }

    /**
     * showDialog asks for a dialog only once per id and then reuses it; any id other than
     * FAST_BET_DIALOG returns null.
     */
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
            case FAST_BET_DIALOG:
                dialog = new FastBetDialog(this, profile)
                {

                    @Override
                    public void onClick(View v)
                    {
                        // After the base dialog handles the click, the panel is redrawn and the
                        // profile is saved under its row id, which needs dbProfileHelper to still
                        // be open.
                        super.onClick(v);
                        PopularQuotesActivity.this.populateFastBet();
                        PopularQuotesActivity.this.dbProfileHelper.updateProfile(
                                PopularQuotesActivity.this.profile.getRowId(),
                                PopularQuotesActivity.this.profile);
                    }
                };
                break;
        }

        return dialog;
    }

    public void onEventClick(View v)
    {
        RecommendedEvent event = (RecommendedEvent)v.getTag();

        // event.number must parse as an integer, for example "5012"; this handler also sends
        // event-recommended as true.
        int number = Integer.parseInt(event.number);
        Intent i = new Intent(this, QuotesActivity.class);
        i.putExtra("event_number", number);
        i.putExtra("event-recommended", true);
        startActivity(i);
    }

    public void startUpdate()
    {
        // The public entry uses the full period and starts the slide animation.
        startUpdate(getUpdatePeriod(), true);
    }

    private void startUpdate(long updateDelay, boolean setAnimation)
    {
        startUpdateTask(updateDelay, setAnimation);
    }

    private void startUpdateTask(long updateDelay, boolean setAnimation)
    {
        // The delay can be 0 while the animation duration stays the full period: onResume calls
        // startUpdate(0, false), which refreshes at once and shows the bar without sliding it.
        updateHandler.postDelayed(getUpdateTask(), updateDelay);
        updateProgressAnimation.setDuration(getUpdatePeriod());
        updateProgressBar.setVisibility(View.VISIBLE);
        if (setAnimation)
        {
            updateProgressBar.startAnimation(updateProgressAnimation);
        }
    }

    public void stopUpdate()
    {
        updateHandler.removeMessages(0);
        // removeCallbacks matches only because getUpdateTask always returns the same UpdateTask
        // instance.
        updateHandler.removeCallbacks(getUpdateTask());
        updateProgressBar.setVisibility(View.GONE);
        updateProgressBar.clearAnimation();
    }

    public Runnable getUpdateTask()
    {
        if (updateActivityTask == null)
        {
            updateActivityTask = new UpdateTask();
        }

        return updateActivityTask;
    }

    public long getUpdatePeriod()
    {
        return updateInterval;
    }

    public void setUpdatePeriod(long updatePeriod)
    {
        updateInterval = updatePeriod;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        stopUpdate();
        // The pending Runnable is removed before the task is cancelled, so no new task can start
        // after the cancel.
        if (task != null)
        {
            if (!task.isCancelled())
            {
                task.cancel(true);
            }
        }
        isAlreadyCreated = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (!isAlreadyCreated)
        {
            startUpdate(0, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.meldalor_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // MenuUtil handles the shared menu items; when it returns false, the item goes to the
        // default handling.
        boolean result = MenuUtil.menuItemClicked(this, item);
        if (!result)
        {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private class UpdateTask implements Runnable
    {

        public void run()
        {
            // Each run replaces task so onPause cancels the newest one; the Runnable does not post
            // itself again.
            task = new PopularQuotesUpdateTask(PopularQuotesActivity.this, events);
            task.execute();
        }

    }
}
