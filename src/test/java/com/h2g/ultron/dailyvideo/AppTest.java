/*
 * Checks the app from its launcher under Robolectric, through the Screens helpers. It covers the
 * grid's eleven tiles in order, the screen each tile opens and the way back to the grid, the toast
 * for a denied storage permission, and the menu's Downloads and How To screens.
 */
package com.h2g.ultron.dailyvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startShowsTheElevenTilesInOrder() throws Exception {
        Activity activity = Screens.launch();
        assertTrue(Screens.shown(activity) instanceof Wel1);
        assertEquals(Arrays.asList("Instagram", "Facebook", "Dailymotion", "Vimeo", "Metacafe", "Vine",
                "Funny or Die", "DailyTube", "HD Movies", "Mr Popat", "Free HD"), Screens.tiles(activity));
    }

    @Test
    public void eachTileOpensItsScreenAndBackReturnsToTheGrid() throws Exception {
        Activity activity = Screens.launch();
        Class<?>[] screens = {Instagram1.class, Facebook.class, Dailymotion.class, Vimeo1.class, Metacafe.class,
                Vine.class, Funnyordie.class, Dailytube.class, HDMovies.class, MrPopat.class, FreeHD.class};
        for (int i = 0; i < screens.length; i++) {
            String tile = Screens.tiles(activity).get(i);
            // The tile name is the assertion message, so a failure names the tile whose screen
            // class differs.
            assertEquals(tile, screens[i], Screens.tapTile(activity, tile).getClass());
            // Back must bring the grid back before the next round, since each round re-reads the
            // tiles from the grid on screen.
            activity.onBackPressed();
            assertTrue(Screens.shown(activity) instanceof Wel1);
        }
    }

    @Test
    public void aDeniedStoragePermissionShowsTheToast() throws Exception {
        Activity activity = Screens.launch();
        // Launching alone must already have asked for WRITE_EXTERNAL_STORAGE; its request code is
        // reused for the answer.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The denial goes to the activity, which hands it on to Wel1, the fragment shown.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied to read your External storage", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMenuOpensDownloadsAndHowTo() throws Exception {
        Activity activity = Screens.launch();
        shadowOf(activity).clickMenuItem(R.id.downloads);
        assertTrue(Screens.shown(activity) instanceof DownloadList);
        shadowOf(activity).clickMenuItem(R.id.how_to);
        assertTrue(Screens.shown(activity) instanceof HowTo);
        // How To replaced Downloads with a back-stack entry, so one Back returns to Downloads, not
        // the grid.
        activity.onBackPressed();
        assertTrue(Screens.shown(activity) instanceof DownloadList);
    }
}
