/*
 * Drives the options menus of the line screens and the cart screen through Robolectric shadows and
 * checks what each item starts. Tests open a line screen from the home screen and check the
 * inflated items with a throwaway menu. They then click items one by one and read the intents and
 * dialogs each leaves. The shared Cart singleton is emptied before each test because the cart item
 * routes on whether it is empty. The live line lacks the time filter, and its event-number dialog
 * keeps OK disabled for blank text.
 */
package com.meldalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.meldalor.AppTestSupport;
import com.meldalor.R;
import com.meldalor.activity.CartActivity;
import com.meldalor.activity.CartEmpty;
import com.meldalor.activity.HomeActivity;
import com.meldalor.activity.QuotesActivity;
import com.meldalor.activity.SportKindsActivity;
import com.meldalor.activity.SubscriptionActivity;
import com.meldalor.model.Bet;
import com.meldalor.model.Event;
import com.meldalor.model.LineType;
import com.meldalor.model.Quote;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

public class MenuUtilTest extends AppTestSupport {

    @Before
    public void emptyCart() {
        Cart.getInstance().getBets().clear();
    }

    @Test
    public void optionsMenuItemsOfTheLineAndCartScreens() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_kinds_btn).performClick();
        // The home button only records the started intent; the line screen is built from it by
        // hand.
        Intent linesIntent = shadowOf(home).getNextStartedActivity();
        SportKindsActivity lines = Robolectric.buildActivity(SportKindsActivity.class, linesIntent).setup().get();
        waitFor(() -> lines.getListAdapter() != null && lines.getListAdapter().getCount() > 0);
        // The full line offers refresh, home, cart, subscriptions, event number and time filter.
        assertInflated(lines, R.id.menu_refresh, R.id.menu_go_home, R.id.menu_go_cart, R.id.menu_go_subscription,
                R.id.menu_event_number, R.id.menu_time_filter);

        // go home, with CLEAR_TOP.
        shadowOf(lines).clickMenuItem(R.id.menu_go_home);
        Intent next = shadowOf(lines).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Going home clears the screens above the existing home screen instead of stacking a new
        // one.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // cart: the empty-cart screen while the cart is empty, the cart screen otherwise.
        shadowOf(lines).clickMenuItem(R.id.menu_go_cart);
        assertEquals(CartEmpty.class.getName(), shadowOf(lines).getNextStartedActivity().getComponent().getClassName());
        // Once a bet is in the cart, the same item opens the cart screen.
        Cart.getInstance().getBets().add(bet());
        shadowOf(lines).clickMenuItem(R.id.menu_go_cart);
        Intent cartIntent = shadowOf(lines).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), cartIntent.getComponent().getClassName());

        // subscriptions, for a result.
        shadowOf(lines).clickMenuItem(R.id.menu_go_subscription);
        IntentForResult subs = shadowOf(lines).getNextStartedActivityForResult();
        assertEquals(SubscriptionActivity.class.getName(), subs.intent.getComponent().getClassName());
        // Subscriptions are started for a result, with the request code MenuUtil declares, and
        // single-top so an existing instance is reused.
        assertEquals(MenuUtil.SUBSCRIPTION_ACTIVITY_CODE, subs.requestCode);
        assertTrue((subs.intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // Robolectric also puts a started-for-result intent in the plain started queue; taking it
        // out keeps the later reads from getting it.
        shadowOf(lines).getNextStartedActivity();

        // event number: OK is enabled once a number is typed, and opens that event's quotes.
        shadowOf(lines).clickMenuItem(R.id.menu_event_number);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // OK starts disabled and becomes enabled as soon as a number is typed.
        assertFalse(ok.isEnabled());
        ((EditText) dialog.findViewById(R.id.event_number)).setText("101");
        assertTrue(ok.isEnabled());
        ok.performClick();
        // Idling runs the main-thread work left queued by the OK click before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        next = shadowOf(lines).getNextStartedActivity();
        assertEquals(QuotesActivity.class.getName(), next.getComponent().getClassName());
        // The typed text arrives as the int 101 under "event_number".
        assertEquals(101, next.getIntExtra("event_number", 0));

        // time filter: its dialog shows.
        shadowOf(lines).clickMenuItem(R.id.menu_time_filter);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog lists one row per entry of the time_filter array.
        assertEquals(lines.getResources().getStringArray(R.array.time_filter).length, dialog.getListView().getCount());

        // refresh: the screen starts again with its own intent and this one closes.
        shadowOf(lines).clickMenuItem(R.id.menu_refresh);
        // Intent does not override equals, so this checks that the screen restarts with the very
        // intent it was given.
        assertEquals(linesIntent, shadowOf(lines).getNextStartedActivity());
        // The old screen finishes so the restarted one replaces it.
        assertTrue(lines.isFinishing());

        // clear cart, on the cart screen: the cart empties and the empty-cart screen replaces it.
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, cartIntent).setup().get();
        assertInflated(cart, R.id.menu_clear_cart);
        shadowOf(cart).clickMenuItem(R.id.menu_clear_cart);
        assertEquals(0, Cart.getInstance().getBets().size());
        // After clearing, the cart screen finishes and the empty-cart screen takes its place.
        assertTrue(cart.isFinishing());
        assertEquals(CartEmpty.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void liveLineHasNoTimeFilterAndEventNumberNeedsText() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ArrayList<View> found = new ArrayList<>();
        String liveLabel = home.getString(R.string.home_live_label);
        // findViewsWithText matches case-insensitive substrings, so only the view whose text
        // equals the label exactly is clicked.
        home.getWindow().getDecorView().findViewsWithText(found, liveLabel, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(liveLabel)) {
                view.performClick();
            }
        }
        SportKindsActivity live = Robolectric.buildActivity(SportKindsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> live.getListAdapter() != null);
        // The live line has the same items except the time filter.
        assertInflated(live, R.id.menu_refresh, R.id.menu_go_home, R.id.menu_go_cart, R.id.menu_go_subscription,
                R.id.menu_event_number);
        Menu menu = new PopupMenu(live, live.getWindow().getDecorView()).getMenu();
        live.onPrepareOptionsMenu(menu);
        assertNull(menu.findItem(R.id.menu_time_filter));

        shadowOf(live).clickMenuItem(R.id.menu_event_number);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.event_number)).setText("  ");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    /** The ids are in the options menu the screen inflates. */
    private static void assertInflated(Activity activity, int... ids) {
        // A PopupMenu supplies an empty Menu for the activity to fill; prepare runs after create,
        // as on a device, so items it removes are not found.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        for (int id : ids) {
            // The message is the id's resource name, so a failure names the missing item.
            assertNotNull(activity.getResources().getResourceEntryName(id), menu.findItem(id));
        }
    }

    private static Bet bet() {
        Event event = new Event();
        event.setId(7);
        event.setName("Alpha - Beta");
        event.setSportName("Football");
        Quote quote = new Quote();
        quote.setName("1");
        quote.setQuote("2.10");
        quote.setValue(2.1);
        quote.setCartEventName("Alpha - Beta");
        quote.setCartQuoteName("1");
        // A minimal single bet on outcome "1" at 2.10, enough for the cart to count as non-empty.
        return new Bet(event, quote, LineType.FULL, null);
    }
}
