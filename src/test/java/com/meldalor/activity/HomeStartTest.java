/*
 * Robolectric tests of the home screen: each test builds HomeActivity through setup(), then checks
 * views found by id or by their shown text. The @Before step empties the Authorization and Cart
 * singletons first, so every test starts logged out with no bets, whatever an earlier test left
 * behind. Text lookups go through tile and find, a depth-first walk of the window's view tree that
 * returns the first TextView whose whole text equals a string resource. opened clicks such a view
 * and pops the intent it started, so each later check sees only the intent from its own click.
 */
package com.meldalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldalor.AppTestSupport;
import com.meldalor.MeldalorApp;
import com.meldalor.R;
import com.meldalor.model.Bet;
import com.meldalor.model.LineType;
import com.meldalor.util.Authorization;
import com.meldalor.util.Cart;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class HomeStartTest extends AppTestSupport {

    @Before
    public void loggedOutWithEmptyCart() {
        Authorization.getInstance().clearAuth();
        // Clearing the list that getBets() returns empties the cart itself;
        // cartCountShowsAgainWhenBetsAreAdded relies on that same list being live.
        Cart.getInstance().getBets().clear();
    }

    @Test
    public void homeShowsCurrentProfileAndTiles() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertEquals("default1", MeldalorApp.getCurrentProfile().getName());
        assertFalse(MeldalorApp.isLocked());
        // The expected text keeps its leading space, because the comparison is exact.
        assertEquals(" Profile 1", ((TextView) home.findViewById(R.id.current_profile_text)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.username).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.cart_items_count).getVisibility());
        for (int label : new int[] {R.string.home_lines_label, R.string.home_live_label, R.string.home_toto_label,
                R.string.home_cart_label, R.string.home_account_label, R.string.home_top_label,
                R.string.home_statistics_label, R.string.home_results_label, R.string.home_live_soon}) {
            // If a label is not on screen, find returns null and tile fails with a
            // NullPointerException rather than an assertion message.
            assertTrue(tile(home, label).isShown());
        }
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // Each call pops the started intent, so the LineType extra read here belongs to this
        // click: FULL for lines, LIVE for live.
        assertEquals(LineType.FULL, opened(home, R.string.home_lines_label, SportKindsActivity.class).getSerializableExtra("line-type"));
        assertEquals(LineType.LIVE, opened(home, R.string.home_live_label, SportKindsActivity.class).getSerializableExtra("line-type"));
        opened(home, R.string.home_toto_label, TotoActivity.class);
        opened(home, R.string.home_cart_label, CartEmpty.class);
        opened(home, R.string.home_statistics_label, StatisticsSportKindActivity.class);
        opened(home, R.string.home_results_label, ResultsActivity.class);
        opened(home, R.string.home_live_soon, LiveSoonActivity.class);
        // The profile label is a plain TextView, so tile returns its parent bar, which handles the
        // click.
        opened(home, R.string.current_profile_label, ProfileActivity.class);

        tile(home, R.string.home_top_label).performClick();
        // The top tile's screen is not started at once. The test polls with
        // peekNextStartedActivity, which leaves the intent queued, and only then pops it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(PopularQuotesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        tile(home, R.string.home_account_label).performClick();
        // While logged out, the account tile does not start a screen; it shows AccountDialog
        // instead.
        assertTrue(ShadowDialog.getLatestDialog() instanceof HomeActivity.AccountDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cartCountShowsAgainWhenBetsAreAdded() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        TextView count = (TextView) controller.get().findViewById(R.id.cart_items_count);
        assertEquals(View.GONE, count.getVisibility());

        Cart.getInstance().getBets().add(new Bet());
        // The bet is added without the screen knowing; the pause and resume are what get the
        // hidden count shown again, as 1.
        controller.pause().resume();

        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("1", count.getText().toString());
    }

    /**
     * Native graphics mode measures text for real, so getLineCount reflects actual wrapping beside
     * the username and the restrictions button.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appNameKeepsOneLineBesideTheUserAndTheRestrictions() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Logs in as 7654321 through the home screen. A screen is started after the login, and the
        // resume that follows fills the header with the user and the restrictions button.
        HomeLoginTest.login(home, "7654321", "pass", false);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        controller.pause().resume();
        View header = home.findViewById(R.id.username).getRootView();
        // Line counts only mean something once the relayout caused by the new header contents has
        // run.
        waitFor(() -> !header.isLayoutRequested());

        assertTrue(home.findViewById(R.id.restrictions_btn_view).isShown());
        TextView name = (TextView) find(header, home.getString(R.string.app_name));
        assertEquals(1, name.getLineCount());
    }

    /** Clicks the tile with this text and returns the intent it started, which must be for the screen. */
    private static Intent opened(HomeActivity home, int label, Class<? extends Activity> screen) {
        tile(home, label).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The tile showing this text; for the profile bar's label, the bar that takes the click. */
    static View tile(Activity activity, int label) {
        View view = find(activity.getWindow().getDecorView(), activity.getString(label));
        // Example: a tile that is a Button with the label is returned as is, while the profile
        // label, a TextView inside the bar, yields the bar.
        return view instanceof Button ? view : (View) view.getParent();
    }

    /**
     * Pre-order and depth-first: a view is checked before its children and the first match wins.
     * With duplicate texts, the earlier view in tree order is returned; if nothing matches
     * exactly, the result is null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
