package com.h2g.ultron.dailyvideo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The nine site screens of VideoSite, from their tiles. */
@RunWith(RobolectricTestRunner.class)
public class SitesTest {

    @Test
    public void instagramDownloadsTheOgVideoUnderTheOgTitle() throws Exception {
        Screens.pages.put("/instagram.com/p/abc", "<html><head><title>Instagram</title>"
                + "<meta property=\"og:video\" content=\"/v/clip.mp4\">"
                + "<meta property=\"og:title\" content=\"Cat video: part 1?\"></head><body></body></html>");
        Activity activity = Screens.launch();
        Screens.tapTile(activity, "Instagram");
        Screens.download(activity, Screens.served("/instagram.com/p/abc"));
        Screens.awaitOffTheMainThread("HEAD /v/clip.mp4");
        Dialog popup = Screens.popup();
        assertEquals("Cat video: part 1?", ((TextView) popup.findViewById(R.id.instatitle)).getText().toString());
        assertEquals("3.5MB", ((TextView) popup.findViewById(R.id.instasize)).getText().toString());
        popup.findViewById(R.id.instadown).performClick();
        Screens.assertQueued(activity, Screens.served("/v/clip.mp4"), "Cat_video_part_1.mp4", "Cat video: part 1?");
        assertEquals("download added", Screens.toast());
    }

    @Test
    public void vimeoFallsBackToTheMp4SourceAndThePageTitle() throws Exception {
        Screens.pages.put("/vimeo.com/123", "<html><head><title>My clip</title></head><body>"
                + "<video><source type=\"video/webm\" src=\"/v/a.webm\"><source type=\"video/mp4\" src=\"/v/b.mp4\"></video>"
                + "</body></html>");
        Activity activity = Screens.launch();
        Screens.tapTile(activity, "Vimeo");
        Screens.download(activity, Screens.served("/vimeo.com/123"));
        Screens.popup().findViewById(R.id.instadown).performClick();
        Screens.assertQueued(activity, Screens.served("/v/b.mp4"), "My_clip.mp4", "My clip");
    }

    @Test
    public void aPageOutsideThePatternAsksForAVideoPage() throws Exception {
        Activity activity = Screens.launch();
        Screens.tapTile(activity, "Metacafe");
        Screens.download(activity, Screens.served("/metacafe.com/videos/"));
        assertEquals("please open video page", Screens.toast());
    }

    @Test
    public void aPageWithNoVideoCannotBeFetched() throws Exception {
        Screens.pages.put("/vine.co/v/x", "<html><head><title>Nothing</title></head><body></body></html>");
        Activity activity = Screens.launch();
        Screens.tapTile(activity, "Vine");
        Screens.assertCannotFetch(activity, Screens.served("/vine.co/v/x"));
    }
}
