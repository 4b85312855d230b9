/*
 * Checks the TV button on the quotes screen of live event 111 and the video screen it opens.
 * Logged in, the button appears once the event loads, and its click starts VideoTestActivity with
 * TV id 77, whose player gets that stream's path and starts. Logged out, the button stays hidden,
 * and the video screen opened directly finishes with an error toast.
 */
package com.meldalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meldalor.AppTestSupport;
import com.meldalor.R;
import com.meldalor.util.Authorization;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class TvVideoTest extends AppTestSupport {

    @Before
    public void loggedOut() {
        // Each test starts logged out; the first test sets credentials itself.
        Authorization.getInstance().clearAuth();
    }

    @Test
    public void tvButtonPlaysTheLiveEventsStream() throws Exception {
        // Setting the credentials directly counts as logged in without showing a login dialog.
        Authorization.getInstance().setClientCode(1234567).setPassword("secret");
        QuotesActivity quotes = Robolectric.buildActivity(QuotesActivity.class, liveEvent111()).setup().get();
        View tv = quotes.findViewById(R.id.tv_layout);
        // The button is shown only after the event loads asynchronously.
        waitFor(() -> tv.getVisibility() == View.VISIBLE);

        tv.performClick();
        Intent video = shadowOf(quotes).getNextStartedActivity();
        assertEquals(VideoTestActivity.class.getName(), video.getComponent().getClassName());
        // Default 0 makes a missing extra fail the check.
        assertEquals(77, video.getIntExtra(VideoTestActivity.EXTRA_EVENT_TV_ID, 0));

        VideoTestActivity screen = Robolectric.buildActivity(VideoTestActivity.class, video).setup().get();
        ShadowVideoView player = shadowOf(screen.videoView);
        // The player's path is set asynchronously.
        waitFor(() -> player.getVideoPath() != null);
        // The stream path ends with the TV id, 77.
        assertEquals("http://localhost:8089/stream/77.m3u8", player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void loggedOutTheTvButtonStaysHiddenAndTheVideoScreenCloses() throws Exception {
        QuotesActivity quotes = Robolectric.buildActivity(QuotesActivity.class, liveEvent111()).setup().get();
        // Waits for the team name so the GONE check below runs after loading, not on the initial
        // layout.
        waitFor(() -> "Manchester United".equals(((TextView) quotes.findViewById(R.id.quotes_team1)).getText().toString()));
        assertEquals(View.GONE, quotes.findViewById(R.id.tv_layout).getVisibility());

        // Built by hand because the hidden button can't be clicked.
        Intent video = new Intent(RuntimeEnvironment.getApplication(), VideoTestActivity.class).putExtra(VideoTestActivity.EXTRA_EVENT_TV_ID, 77);
        VideoTestActivity screen = Robolectric.buildActivity(VideoTestActivity.class, video).setup().get();
        waitFor(screen::isFinishing);
        // The toast text is the app's tv_video_error_text string.
        assertEquals(screen.getString(R.string.tv_video_error_text), ShadowToast.getTextOfLatestToast());
    }

    /** The quotes screen as the menu's event number opens it, for the live event 111 (TV id 77). */
    private static Intent liveEvent111() {
        return new Intent(RuntimeEnvironment.getApplication(), QuotesActivity.class).putExtra(QuotesActivity.EVENT_NUMBER_KEY, 111);
    }
}
