package com.h2g.ultron.dailyvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Facebook, Dailymotion and Funny or Die, from their tiles. */
@RunWith(RobolectricTestRunner.class)
public class SiteDownloadsTest {

    @Test
    public void dailymotionListsTheQualitiesAndDownloadsThePickedOne() throws Exception {
        String page = Screens.served("/dailymotion.com/video/x1");
        Screens.pages.put("/dailymotion.com/video/x1", "<html><body><script>var config = {\"metadata\":{\"qualities\":{"
                + "\"auto\":[{\"type\":\"application/x-mpegURL\",\"url\":\"" + Screens.served("/v/auto.m3u8") + "\"}],"
                + "\"380\":[{\"type\":\"application/x-mpegURL\",\"url\":\"a\"},{\"type\":\"video/mp4\",\"url\":\"" + Screens.served("/v/380.mp4") + "\"}],"
                + "\"720\":[{\"type\":\"application/x-mpegURL\",\"url\":\"b\"},{\"type\":\"video/mp4\",\"url\":\"" + Screens.served("/v/720.mp4") + "\"}]"
                + "}}};</script></body></html>");
        Activity activity = Screens.launch();
        Screens.tapTile(activity, "Dailymotion");
        Screens.download(activity, page);
        ListView qualities = Screens.popup().findViewById(R.id.mainListView);
        assertEquals(2, qualities.getAdapter().getCount());
        assertEquals("720", qualities.getAdapter().getItem(1));
        qualities.performItemClick(null, 1, 1);
        // The WebView's title names the file; this host gives a page's address as its title.
        String title = Screens.find(activity, WebView.class).getTitle();
        Screens.assertQueued(activity, Screens.served("/v/720.mp4"), title.replaceAll("[/:]", "") + ".mp4", title);
        assertEquals("download added", Screens.toast());
        // A later fetch that fails offers nothing of the earlier video.
        Screens.assertCannotFetch(activity, Screens.served("/dailymotion.com/video/gone"));
    }

    @Test
    public void facebookDownloadsTheEscapedSrcOfAStory() throws Exception {
        Screens.pages.put("/m.facebook.com/story.php", "<html><body><div data-store=\"{&quot;type&quot;:&quot;video&quot;,"
                + "&quot;src&quot;:&quot;" + Screens.served("/v/fb.mp4").replace("/", "\\/") + "?a=1&amp;b=2&quot;,"
                + "&quot;width&quot;:320}\"></div></body></html>");
        Activity activity = Screens.launch();
        Screens.tapTile(activity, "Facebook");
        Screens.download(activity, Screens.served("/m.facebook.com/story.php?story_fbid=123&id=4"));
        Screens.awaitOffTheMainThread("HEAD /v/fb.mp4");
        Dialog popup = Screens.popup();
        assertEquals("Facebook Video", ((TextView) popup.findViewById(R.id.instatitle)).getText().toString());
        assertEquals("3.5MB", ((TextView) popup.findViewById(R.id.instasize)).getText().toString());
        popup.findViewById(R.id.instadown).performClick();
        Screens.assertQueued(activity, Screens.served("/v/fb.mp4?a=1&b=2"), "fb123.mp4", "Facebook Video");
        Screens.assertCannotFetch(activity, Screens.served("/gone/m.facebook.com/story.php?story_fbid=9&id=4"));
    }

    @Test
    public void funnyOrDieDownloadsTheMp4SourceUnderItsTwitterTitle() throws Exception {
        Screens.pages.put("/funnyordie.com/videos/abc", "<html><head><meta name=\"twitter:title\" content=\"Funny clip\"></head>"
                + "<body><video><source type=\"video/mp4\" src=\"" + Screens.served("/v/fod.mp4").substring(5) + "\"></video></body></html>");
        Activity activity = Screens.launch();
        Screens.tapTile(activity, "Funny or Die");
        Screens.download(activity, Screens.served("/funnyordie.com/videos/abc"));
        Screens.awaitOffTheMainThread("HEAD /v/fod.mp4");
        Screens.popup().findViewById(R.id.instadown).performClick();
        Screens.assertQueued(activity, Screens.served("/v/fod.mp4"), "Funny_clip.mp4", "Funny clip");
        Screens.assertCannotFetch(activity, Screens.served("/funnyordie.com/videos/gone"));
    }

    @Test
    public void offAVideoPageFacebookShowsItsTutorialAndTheOthersAToast() throws Exception {
        Activity activity = Screens.launch();
        Screens.tapTile(activity, "Facebook");
        Screens.download(activity, Screens.served("/m.facebook.com/home.php"));
        ImageView picture = ShadowDialog.getLatestDialog().findViewById(R.id.tutimage);
        assertEquals(R.drawable.fbtut, shadowOf(picture.getBackground()).getCreatedFromResId());
        shadowOf(activity).clickMenuItem(R.id.home_dwn);
        Screens.tapTile(activity, "Dailymotion");
        Screens.download(activity, Screens.served("/dailymotion.com/"));
        assertEquals("please open video page", Screens.toast());
    }

    @Test
    public void aPageWithNoVideoCannotBeFetched() throws Exception {
        Screens.pages.put("/dailymotion.com/video/none", "<html><body>no video here</body></html>");
        Activity activity = Screens.launch();
        Screens.tapTile(activity, "Dailymotion");
        Screens.assertCannotFetch(activity, Screens.served("/dailymotion.com/video/none"));
    }

    @Test
    public void leavingWhileAVideoIsFetchedShowsNothingOnTheGrid() throws Exception {
        Activity activity = Screens.launch();
        Screens.tapTile(activity, "Dailymotion");
        Screens.leaveWhileFetching(activity, Screens.served("/dailymotion.com/video/x1"));
        assertTrue(Screens.shown(activity) instanceof Wel1);
    }

    @Test
    public void theBackKeyStepsBackInTheWebViewAndHomeReturnsToTheGrid() throws Exception {
        Activity activity = Screens.launch();
        Screens.tapTile(activity, "Funny or Die");
        WebView web = Screens.find(activity, WebView.class);
        // This host's WebView keeps no history of its own: the two pages are entered as visited.
        shadowOf(web).pushEntryToHistory("http://www.funnyordie.com/");
        shadowOf(web).pushEntryToHistory(Screens.served("/funnyordie.com/videos/abc"));
        // This host's WebView hands no key to its listener, so the key goes to the listener itself.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        Screens.idle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals("http://www.funnyordie.com/", web.copyBackForwardList().getCurrentItem().getUrl());
        assertTrue(Screens.shown(activity) instanceof Funnyordie);
        shadowOf(activity).clickMenuItem(R.id.home_dwn);
        assertTrue(Screens.shown(activity) instanceof Wel1);
    }
}
