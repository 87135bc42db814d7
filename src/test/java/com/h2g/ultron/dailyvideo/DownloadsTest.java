/*
 * Checks the Downloads list, How To and the download-complete broadcast, all reached from the
 * activity's menu. queue puts a download through DownloadURL.enqueue, whose DownloadManager
 * request and Data row share one id. status then sets that request's state on Robolectric's
 * shadow, and rows reads the list as "title | status" strings once the looper has run.
 */
package com.h2g.ultron.dailyvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Downloads list, How To and the DOWNLOAD_COMPLETE toast, from the activity's menu. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    Activity activity;
    DownloadManager manager;

    @Before
    public void start() throws Exception {
        activity = Screens.launch();
        manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Returns the last id Data lists as the one just queued; the same id keys the DownloadManager
     * request in status().
     */
    long queue(String fileName, String title) {
        new DownloadURL().enqueue("http://127.0.0.1:9/v/" + fileName, fileName, title, activity);
        List<Integer> ids = new Data(activity).getAllid();
        return ids.get(ids.size() - 1);
    }

    void status(long id, int status) {
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(status);
    }

    /**
     * Each call taps the menu again, so a new DownloadList reads the current statuses.
     */
    ListView openDownloads() {
        shadowOf(activity).clickMenuItem(R.id.downloads);
        Screens.idle();
        return activity.findViewById(R.id.dwnlist);
    }

    /**
     * Only the rows the ListView has laid out as children are read.
     */
    static List<String> rows(ListView list) {
        Screens.idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.filename)).getText() + " | "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.status)).getText());
        }
        return rows;
    }

    /**
     * The list fills in asynchronously, so this polls through Screens.await: 200 rounds of 25 ms,
     * about five seconds.
     */
    static void awaitRow(ListView list, String row) throws InterruptedException {
        Screens.await(() -> rows(list).contains(row));
    }

    @Test
    public void downloadsShowNewestFirstWithTheirStatusFromDownloadManager() throws Exception {
        long first = queue("a.mp4", "First clip");
        long second = queue("b.mp4", "Second clip");
        status(first, DownloadManager.STATUS_PENDING);
        status(second, DownloadManager.STATUS_RUNNING);
        ListView list = openDownloads();
        awaitRow(list, "First clip | pending");
        awaitRow(list, "Second clip | download in progress");
        // The second download queued is at the top, so the newest comes first.
        assertTrue(rows(list).get(0).startsWith("Second clip"));
        // The empty-list text is hidden once there is a row.
        assertEquals(View.GONE, activity.findViewById(R.id.infotxt).getVisibility());

        status(second, DownloadManager.STATUS_SUCCESSFUL);
        list = openDownloads();
        awaitRow(list, "Second clip | download complted");
        // Opening the list while the request is successful stores "completed" in Data for that id.
        assertEquals("completed", new Data(activity).getstatus((int) second));
        status(second, DownloadManager.STATUS_FAILED);
        list = openDownloads();
        // Once Data holds "completed", the row reads "download completed", even after the manager
        // reports the request as failed.
        awaitRow(list, "Second clip | download completed");
    }

    @Test
    public void anEmptyListSaysSoAndHomeShowsTheGrid() {
        openDownloads();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.infotxt).getVisibility());
        // The Downloads screen's own home item brings back the grid.
        shadowOf(activity).clickMenuItem(R.id.home_dwn1);
        assertTrue(Screens.shown(activity) instanceof Wel1);
    }

    @Test
    public void tappingARowOpensItsFileInAViewerOrSaysThereIsNone() {
        queue("clip.mp4", "Clip");
        ListView list = openDownloads();
        rows(list);
        // The first tap opens the file from the public Downloads folder as video/mp4 with
        // ACTION_VIEW.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "clip.mp4")), view.getData());
        assertEquals("video/mp4", view.getType());

        // With checkActivities(true), Robolectric throws for an intent no activity handles, so the
        // second tap must end in the app's "no application available" toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("no application available", Screens.toast());
    }

    @Test
    public void theDeleteIconRemovesAFinishedRowFromTheDatabaseOnlyAndAnUnfinishedOneFromDownloadManagerToo() throws Exception {
        long finished = queue("done.mp4", "Done");
        queue("going.mp4", "Going");
        new Data(activity).updatestatus("completed", (int) finished);
        ListView list = openDownloads();
        awaitRow(list, "Done | download completed");
        // Newest comes first, so child 1 is Done; deleting a completed row leaves both
        // DownloadManager requests.
        list.getChildAt(1).findViewById(R.id.mySwitch).performClick();
        Screens.idle();
        list = activity.findViewById(R.id.dwnlist);
        assertEquals(Arrays.asList("Going | "), rows(list));
        assertEquals(2, shadowOf(manager).getRequestCount());

        // Deleting the unfinished row also removes its DownloadManager request, leaving one.
        list.getChildAt(0).findViewById(R.id.mySwitch).performClick();
        Screens.idle();
        assertEquals(0, ((ListView) activity.findViewById(R.id.dwnlist)).getCount());
        assertEquals(1, shadowOf(manager).getRequestCount());
    }

    @Test
    public void clearListEmptiesTheListOnDoneAndKeepsItOnCancel() {
        queue("a.mp4", "Clip");
        openDownloads();
        shadowOf(activity).clickMenuItem(R.id.clear_list);
        // Cancel must leave the Data row in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.clearcancel).performClick();
        assertEquals(1, new Data(activity).getAllid().size());
        shadowOf(activity).clickMenuItem(R.id.clear_list);
        // Done must empty the list and show the empty-list text.
        ShadowDialog.getLatestDialog().findViewById(R.id.cleardone).performClick();
        Screens.idle();
        assertEquals(0, ((ListView) activity.findViewById(R.id.dwnlist)).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.infotxt).getVisibility());
    }

    @Test
    public void downloadCompleteReloadsTheShownListAndToasts() {
        openDownloads();
        Fragment before = Screens.shown(activity);
        // The receiver swaps in a new DownloadList instance, so the reloaded list is a different
        // fragment, and it shows a toast.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Fragment after = Screens.shown(activity);
        assertTrue(after instanceof DownloadList);
        assertNotSame(before, after);
        assertEquals("DOWNLOAD COMPLETE", Screens.toast());
    }

    @Test
    public void howToOpensEachSitesTutorial() {
        shadowOf(activity).clickMenuItem(R.id.how_to);
        Screens.idle();
        int[] labels = {R.id.vimeos, R.id.facebooks, R.id.instagrams, R.id.vines};
        int[] pictures = {R.drawable.vimeotut, R.drawable.fbtut, R.drawable.instatut, R.drawable.vinetut};
        for (int i = 0; i < labels.length; i++) {
            activity.findViewById(labels[i]).performClick();
            ImageView picture = ShadowDialog.getLatestDialog().findViewById(R.id.tutimage);
            // The first two tutorials put their picture in the ImageView's background and the last
            // two in its drawable, so the resource id is read from where each one sets it.
            int shown = i < 2 ? shadowOf(picture.getBackground()).getCreatedFromResId()
                    : shadowOf(picture.getDrawable()).getCreatedFromResId();
            assertEquals(pictures[i], shown);
        }
        // Vimeo is opened again to check the tutorial's caption text.
        activity.findViewById(R.id.vimeos).performClick();
        assertEquals("Click on video title to open video page and then press download button",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tuttitle)).getText().toString());
    }
}
