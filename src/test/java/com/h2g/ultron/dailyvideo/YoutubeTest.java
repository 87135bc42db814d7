package com.h2g.ultron.dailyvideo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selector.VideoSelector;

/** Youtube asks the video selector stand-in, reached through the build's hosts file and trust store. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeTest {
    static boolean selectorRunning;

    Activity activity;

    @Before
    public void openYoutube() throws Exception {
        if (!selectorRunning) {
            VideoSelector.start(443, System.getProperty("selector.keystore"), "selector".toCharArray());
            selectorRunning = true;
        }
        activity = Screens.launch();
        activity.getFragmentManager().beginTransaction().replace(R.id.containerView, new Youtube()).commit();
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
    }

    @Test
    public void offAWatchPageItAsksForOne() throws Exception {
        Screens.download(activity, Screens.served("/youtube.com/"));
        assertEquals("go to video page", Screens.toast());
    }

    @Test
    public void aReplyThatIsNotTheExpectedJsonCannotBeFetched() throws Exception {
        Screens.download(activity, Screens.served("/youtube.com/watch/gone?v=x"));
        Screens.await(() -> "could not fetch data of this video".equals(Screens.toast()));
    }
}
