/*
 * Tests the top quotes screen. It is opened from the home screen's top tile, and each row shows
 * one event with its first quote. The server is restarted and the Cart singleton emptied before
 * each test. Helpers build list rows straight from the adapter to read event names and
 * QuoteButtons. Quote changes and withdrawals go through server.state(), and waitFor polls until
 * the screen's own update shows them.
 */
package com.meldalor.activity;

import static com.meldalor.activity.LineScreens.next;
import static com.meldalor.activity.LineScreens.row;
import static com.meldalor.activity.LineScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalor.AppTestSupport;
import com.meldalor.R;
import com.meldalor.model.Bet;
import com.meldalor.util.Cart;
import com.meldalor.util.QuoteButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Top quotes: the home screen's top tile, the list of the most bet events and its update. */
public class LineTopQuotesTest extends AppTestSupport {

    @Before
    public void freshLineAndEmptyCart() throws InterruptedException {
        restartServer();
        // Cart is a singleton that keeps its bets across tests, so each test starts with an empty
        // one.
        Cart.getInstance().getBets().clear();
    }

    /**
     * Finds the tile by its label text, taps it and waits for the started activity before building
     * it.
     */
    private static PopularQuotesActivity top() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        withText(home, R.string.home_top_label).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return next(home, PopularQuotesActivity.class);
    }

    private static String eventName(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.event_name)).getText().toString();
    }

    private static QuoteButton quote(ListView list, int position) {
        return (QuoteButton) row(list, position).findViewById(R.id.quote_button);
    }

    @Test
    public void topTileShowsTheTopEventsWithTheirFirstQuoteAndFollowsTheirChanges() throws Exception {
        PopularQuotesActivity top = top();
        ListView list = top.getListView();
        // Five top events are listed.
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(eventName(list, 0).startsWith("Manchester United - Tottenham ("));
        assertEquals("1", quote(list, 0).getName());
        assertEquals("1.45", quote(list, 0).getValue());
        assertEquals("1:0", ((TextView) row(list, 0).findViewById(R.id.score)).getText().toString());

        // A server quote of 1.5 shows as "1.50".
        server.state().setQuote(1101, 1, 1.5);
        waitFor(() -> "1.50".equals(quote(list, 0).getValue()));

        // Tapping an event opens the quotes screen by the event's number, 111, with the
        // recommended flag set.
        row(list, 0).findViewById(R.id.event_layout).performClick();
        Intent quotes = shadowOf(top).getNextStartedActivity();
        assertEquals(QuotesActivity.class.getName(), quotes.getComponent().getClassName());
        assertEquals(111, quotes.getIntExtra(QuotesActivity.EVENT_NUMBER_KEY, -1));
        assertTrue(quotes.getBooleanExtra("event-recommended", false));
    }

    @Test
    public void updateDropsAnEventWhoseQuoteIsWithdrawnAndClosesWhenNoneIsLeft() throws Exception {
        PopularQuotesActivity top = top();
        ListView list = top.getListView();

        // Withdrawing the shown first quote of one event removes that event's row at the next
        // update.
        server.state().withdrawQuote(1101, 1);
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertTrue(eventName(list, 0).startsWith("Ak Bars - Metallurg ("));

        // Withdraws the first quote of the four remaining events; with no rows left the screen
        // finishes.
        for (int eventId : new int[] {2101, 4101, 1005, 1001}) {
            server.state().withdrawQuote(eventId, 1);
        }
        waitFor(top::isFinishing);
    }

    @Test
    public void addToCartPutsEveryEventsQuoteInTheCartUpToItsLimit() throws Exception {
        PopularQuotesActivity top = top();
        View addToCart = withText(top, R.string.bet_choice_cart_btn_label);

        // One tap adds one bet per listed event, five here, and a toast sticker shows the new cart
        // count.
        addToCart.performClick();
        assertEquals(5, Cart.getInstance().getBets().size());
        Bet first = Cart.getInstance().getBets().get(0);
        assertEquals(1101, first.getEvent().getId());
        assertEquals("1", first.getQuote().getName());
        assertEquals("5", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.sticker_cart_value)).getText());

        // Pads the cart with 20 copies of the same bet, bringing it to 25.
        for (int i = 0; i < 20; i++) {
            Cart.getInstance().getBets().add(first);
        }
        // At 25 bets the tap adds nothing: the size stays 25 and an alert shows the maximum-bets
        // message.
        addToCart.performClick();
        assertEquals(25, Cart.getInstance().getBets().size());
        assertEquals(top.getString(R.string.cart_bet_max_errors),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
