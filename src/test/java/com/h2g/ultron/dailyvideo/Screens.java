package com.h2g.ultron.dailyvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Drives the app as a user does: from the launcher, by tapping, against pages served on 127.0.0.1. */
class Screens {
    /** A served video file: its HEAD answers this Content-Length, 3.5 MB. */
    static final long VIDEO_BYTES = 3670016;

    static final Map<String, String> pages = new HashMap<>();
    /** Each request the server has had, as "METHOD /path". */
    static final List<String> asked = new CopyOnWriteArrayList<>();
    static HttpServer server;

    /** The address of a path on the test's own server, started on first use. */
    static String served(String path) throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String page = pages.get(exchange.getRequestURI().getPath());
                asked.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
                if (exchange.getRequestURI().getPath().endsWith(".mp4")) {
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(VIDEO_BYTES));
                    exchange.sendResponseHeaders(200, -1);
                } else if (page == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] body = page.getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Starts the app from its launcher intent, as Android does. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> start = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and background tasks run until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits with the main thread held, so that only work off the main thread can send the request. */
    static void awaitOffTheMainThread(String request) throws InterruptedException {
        for (int i = 0; i < 200 && !asked.contains(request); i++) {
            Thread.sleep(25);
        }
        assertTrue(request + " not sent off the main thread", asked.contains(request));
    }

    static Fragment shown(Activity activity) {
        idle();
        return activity.getFragmentManager().findFragmentById(R.id.containerView);
    }

    /** The names of the tiles the grid shows, in order. */
    static List<String> tiles(Activity activity) {
        idle();
        GridView grid = activity.findViewById(R.id.grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.gridrtext)).getText().toString());
        }
        return names;
    }

    static Fragment tapTile(Activity activity, String name) {
        int position = tiles(activity).indexOf(name);
        GridView grid = activity.findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(position), position, position);
        return shown(activity);
    }

    static <T extends View> T find(Activity activity, Class<T> type) {
        return find(activity.findViewById(R.id.containerView), type);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the address in the screen's WebView, then taps the round download button. */
    static void download(Activity activity, String address) {
        find(activity, WebView.class).loadUrl(address);
        find(activity, android.support.design.widget.FloatingActionButton.class).performClick();
    }

    /** Taps download, then Back twice (the progress dialog, then the screen) before the fetch ends. */
    static void leaveWhileFetching(Activity activity, String address) {
        List<Runnable> fetches = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        download(activity, address);
        ShadowDialog.getLatestDialog().onBackPressed();
        activity.onBackPressed();
        fetches.forEach(Runnable::run);
        idle();
    }

    /** A fetch of the address ends in the toast "could not fetch data of this video". */
    static void assertCannotFetch(Activity activity, String address) throws InterruptedException {
        download(activity, address);
        await(() -> "could not fetch data of this video".equals(toast()));
    }

    /** The popup that a fetch ends in (not its progress dialog). */
    static Dialog popup() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null
                && (ShadowDialog.getLatestDialog().findViewById(R.id.instatitle) != null
                || ShadowDialog.getLatestDialog().findViewById(R.id.instatitle1) != null));
        return ShadowDialog.getLatestDialog();
    }

    /** The one queued download: its address, its file in Downloads, and its "running" Data row. */
    static void assertQueued(Activity activity, String address, String fileName, String title) {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Data data = new Data(activity);
        assertEquals(1, shadowOf(manager).getRequestCount());
        int id = data.getAllid().get(0);
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals(address, shadowOf(request).getUri().toString());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName,
                shadowOf(request).getDestination().getPath());
        assertEquals(Arrays.asList(title), data.getAllTitles());
        assertEquals(fileName, data.getfilename(id));
        assertEquals("running", data.getstatus(id));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
