/*
 * Hosts one video site in a WebView and turns the page on screen into a queued download. A
 * subclass passes its home page and an address regex; onCreateView loads that page, starts loading
 * an interstitial ad and wires the floating button. When the WebView's current address contains a
 * match, PrefetchData reads the page with jsoup off the UI thread into the shared fields videoUrl,
 * title and file_size. Back on the UI thread it opens a popup whose button hands them to
 * DownloadURL.enqueue and shows the ad. myWebClient shows the progress bar during each load, and
 * resume, pause and destroy are passed on to the WebView.
 */
package com.h2g.ultron.dailyvideo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * A video site browsed in a WebView, as Funnyordie is. On a page whose address matches the site's
 * pattern the button reads the page's og:video (else its first mp4 source) and title, then offers
 * a download dialog. Each site names its home page and that pattern.
 */
public abstract class VideoSite extends Fragment {

    /**
     * Written by the click handler and by PrefetchData's background thread, and read in
     * onPostExecute; AsyncTask makes doInBackground's writes visible there. title and file_size
     * keep the last fetch's values, and file_size starts at "1.0".
     */
    String title = "";
    String videoUrl = "";
    String pageUrl = "";
    String file_size = "1.0";
    ProgressBar pbar;
    private InterstitialAd mInterstitialAd;
    FragmentManager mFragmentManager;
    private WebView mWebView;
    private final String homePage;
    private final Pattern videoPage;

    VideoSite(String homePage, String videoPage) {
        this.homePage = homePage;
        this.videoPage = Pattern.compile(videoPage);
    }

    /**
     * Does nothing while the ad requested in onCreateView is still loading, so an early download
     * shows no ad.
     */
    public void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.site_fragment, container, false);
        pbar = (ProgressBar) rootView.findViewById(R.id.progressBarsite);
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.adid));
        // A new ad is requested each time the view is built, so it can load while the user browses
        // to a video.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        setHasOptionsMenu(true);
        mFragmentManager = getFragmentManager();
        mWebView = (WebView) rootView.findViewById(R.id.webviewsite);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(homePage);
        mWebView.setWebViewClient(new myWebClient());

        FloatingActionButton fabButton = (FloatingActionButton) rootView.findViewById(R.id.fabsite);
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The WebView may only be read on the UI thread, so its address is copied into
                // pageUrl here for the background task to fetch.
                pageUrl = mWebView.getUrl();
                if (videoPage.matcher(pageUrl).find()) {
                    new PrefetchData().execute();
                } else Toast.makeText(getActivity(), "please open video page",
                        Toast.LENGTH_SHORT).show();
            }
        });

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Runs only while the WebView has key focus. Only the key-up of Back is handled,
                // so one press steps back once in the page history, and consuming it keeps the
                // activity from popping its back stack. With no history left, false lets Back
                // reach the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP
                        && mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }

    /**
     * Reads the page off the UI thread into videoUrl and title; videoUrl stays empty when the page
     * has no video or cannot be read.
     */
    private class PrefetchData extends AsyncTask<Void, Void, Void> {

        /**
         * Built together with the task on the UI thread, against the activity that was shown when
         * the button was tapped.
         */
        private ProgressDialog pdialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog.setMessage("Fetching Data...");
            pdialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Cleared first, so a failure anywhere below leaves it empty and onPostExecute shows
            // the failure toast instead of reusing the previous video.
            videoUrl = "";
            try {
                Document doc = Jsoup.connect(pageUrl).get();
                // abs:content makes jsoup resolve a relative address against the page's URL. attr
                // returns "" when no matching element has the attribute, which leads to the
                // fallback: the first mp4 source tag.
                videoUrl = doc.select("meta[property=og:video]").attr("abs:content");
                if (videoUrl.isEmpty()) {
                    videoUrl = doc.select("source[type=video/mp4]").attr("abs:src");
                }
                title = doc.select("meta[property=og:title]").attr("content");
                if (title.isEmpty()) {
                    title = doc.title();
                }
                // With no video found, videoUrl is "" and new URL throws, so the catch ends the
                // task and file_size keeps its old value; onPostExecute then shows the toast.
                file_size = getFileSize(new URL(videoUrl));
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Nothing is shown once the user has left this screen.
            if (getActivity() == null) {
                return;
            }
            // The progress dialog is cancelable, so Back may already have closed it.
            if (pdialog.isShowing()) {
                pdialog.dismiss();
            }
            if (videoUrl.isEmpty()) {
                Toast.makeText(getActivity(), "could not fetch data of this video",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            final Dialog dialog = new Dialog(getActivity());
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Window features must be requested before setContentView; the transparent background
            // lets the layout's own shape show.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.delayytime_pop);

            TextView titleText = (TextView) dialog.findViewById(R.id.instatitle);
            Button downloadButton = (Button) dialog.findViewById(R.id.instadown);
            TextView sizetext = (TextView) dialog.findViewById(R.id.instasize);
            titleText.setText(title);
            sizetext.setText(file_size + "MB");

            // Whitespace becomes underscores, then \ / : * ? " < > | and # are removed. For
            // example, "My clip: part 1" gives "My_clip_part_1.mp4". Two spaces in a row give two
            // underscores, and an empty title gives ".mp4".
            final String fn = (TextUtils.join("_", title.split("\\s")) + ".mp4")
                    .replaceAll("[\\\\/:*?\"<>|#]", "");
            downloadButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new DownloadURL().enqueue(videoUrl, fn, title, getActivity());
                    dialog.dismiss();
                    displayInterstitial();
                    Toast.makeText(getActivity(), "download added", Toast.LENGTH_LONG).show();
                }
            });
            dialog.show();
        }
    }

    /**
     * Sends a HEAD request and returns the size in MB with at most two decimals, or "1" on failure.
     */
    String getFileSize(URL url) {
        // Example: a Content-Length of 3670016 bytes gives 3670016 / 1048576 = 3.5, formatted
        // "3.5"; 1293942 bytes gives 1.2339... and so "1.23". DecimalFormat uses the default
        // locale, so the separator may differ.
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("HEAD");
            // Sends the HEAD request; a 4xx or 5xx answer throws here, as does a network error.
            conn.getInputStream();
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            return df.format(conn.getContentLength() / 1048576f);
        } catch (Exception e) {
            return "1";
        } finally {
            conn.disconnect();
        }
    }

    public class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown at every page start and hidden at every finish, so redirects and link taps all
            // show progress.
            pbar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // false lets the WebView load every link itself instead of handing it to another app,
            // so the address the button reads stays in this WebView.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.down_frag_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.home_dwn) {
            // Replaces the site with the grid without adding a back-stack entry.
            mFragmentManager.beginTransaction().replace(R.id.containerView, new Wel1()).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
