package com.h2g.ultron.dailyvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpsServer;

import selector.VideoSelector;

/** Youtube asks the video selector stand-in, reached through the build's hosts file and trust store. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeTest {
    static HttpsServer selector;

    Activity activity;

    @Before
    public void openYoutube() throws Exception {
        if (selector == null) {
            selector = VideoSelector.start(443, System.getProperty("selector.keystore"), "selector".toCharArray());
        }
        activity = Screens.launch();
        // Youtube has no tile: it is opened as Wel1 opens a tapped site.
        activity.getFragmentManager().beginTransaction().replace(R.id.containerView, new Youtube()).addToBackStack(null).commit();
        Screens.idle();
    }

    @Test
    public void theTappedQualityIsQueuedUnderTheTitle() throws Exception {
        Screens.pages.put("/youtube.com/watch", "<html><head><title>Big Talk</title></head><body><video>"
                + "<source src=\"/v/360.mp4\" type=\"video/mp4\" label=\"360p\"><source src=\"/v/hd.webm\" type=\"video/webm\">"
                + "</video></body></html>");
        Screens.download(activity, Screens.served("/youtube.com/watch?v=abc"));
        ListView qualities = Screens.popup().findViewById(R.id.mainListView);
        assertEquals("Big Talk", ((TextView) Screens.popup().findViewById(R.id.instatitle1)).getText().toString());
        assertEquals("360p", qualities.getAdapter().getItem(0));
        assertEquals("video/webm", qualities.getAdapter().getItem(1));
        qualities.performItemClick(null, 1, 1);
        Screens.assertQueued(activity, Screens.served("/v/hd.webm"), "Big_Talk.mp4", "Big Talk");
        // With the service gone, the next fetch offers nothing of the earlier video.
        selector.stop(0);
        selector = null;
        Screens.assertCannotFetch(activity, Screens.served("/youtube.com/watch?v=abc"));
    }

    @Test
    public void leavingWhileAVideoIsFetchedShowsNothingOnTheGrid() throws Exception {
        Screens.leaveWhileFetching(activity, Screens.served("/youtube.com/watch?v=abc"));
        assertTrue(Screens.shown(activity) instanceof Wel1);
    }

    @Test
    public void offAWatchPageItAsksForOne() throws Exception {
        Screens.download(activity, Screens.served("/youtube.com/"));
        assertEquals("go to video page", Screens.toast());
    }

    @Test
    public void aReplyThatIsNotTheExpectedJsonCannotBeFetched() throws Exception {
        Screens.assertCannotFetch(activity, Screens.served("/youtube.com/watch/gone?v=x"));
    }
}
