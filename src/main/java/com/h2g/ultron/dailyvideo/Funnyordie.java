/*
 * Lets the user browse a video site in a WebView and download the clip on the page being viewed.
 * Tapping the floating button on a video page starts PrefetchData, which fetches that page's HTML
 * with Jsoup off the UI thread, takes the first MP4 source and the title meta tag, and asks for
 * the file size through getFileSize. Results travel through the fields videoUrl, title and
 * file_size, which onPostExecute reads to build a download dialog; its button queues the file
 * through DownloadURL and shows an interstitial ad if one has loaded. The back key walks the
 * WebView's history through the handler, and the menu swaps in another fragment.
 */
package com.h2g.ultron.dailyvideo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Funnyordie extends Fragment {

    /**
     * Filled by PrefetchData.doInBackground and reset to empty on any failure there; an empty
     * value is what makes onPostExecute show the error toast.
     */
    String videoUrl = "";
    String title = "";
    String response = "";
    /**
     * Captured from the WebView on the UI thread when the button is tapped, so the background task
     * reads a fixed address and never has to touch the WebView.
     */
    String pageUrl = "";
    /**
     * Size in MB as text, shown with an MB suffix; it keeps its last value until getFileSize
     * replaces it.
     */
    String file_size="1.0";
    ProgressBar pbar;
    private InterstitialAd mInterstitialAd;
    FragmentManager mFragmentManager;

    private WebView mWebView;

    FloatingActionButton fabButton;

    /**
     * Shows the ad only once it has loaded; otherwise the call does nothing. The ad is requested a
     * single time, in onCreateView.
     */
    public void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


    /**
     * Message 1 comes from the WebView's key listener and steps back one page; any other code is
     * ignored.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    webViewGoBack();

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fod_fragment, container,
                false);
        pbar=(ProgressBar)rootView.findViewById(R.id.progressBar9);
        mInterstitialAd = new InterstitialAd(getActivity());


        // Defined in res/values/strings.xml

        mInterstitialAd
                .setAdUnitId(getString(R.string.adid));

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Without this, onCreateOptionsMenu is not called and the home item never appears.
        setHasOptionsMenu(true);
        // Kept for the fragment transaction in onOptionsItemSelected.
        mFragmentManager = getFragmentManager();
        mWebView = (WebView) rootView.findViewById(R.id.webviewfod);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("http://www.funnyordie.com/");
        // With this client, pages open inside the WebView and drive the progress bar; see
        // myWebClient.
        mWebView.setWebViewClient(new myWebClient());

        // ************************Floating Action Button Start***********************

        fabButton = (FloatingActionButton) rootView.findViewById(R.id.fabfod);

        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageUrl = mWebView.getUrl();

                // A substring test on the current address, so any address containing the video
                // path counts, whatever follows it.
                if (pageUrl.contains("funnyordie.com/videos") )
                {

                    // A new task on each tap, because an AsyncTask instance can run only once.
                    new PrefetchData().execute();

                }
                else Toast.makeText(getActivity(), "please open video page",
                        Toast.LENGTH_SHORT).show();

            }
        });
        // ************************Floating Action Button End***********************

        // **************************handle back button start*******************

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key release only, so one press goes back one page rather than reacting
                // to both down and up. With no history the listener returns false and the back key
                // reaches the activity as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP
                        && mWebView.canGoBack()) {
                    handler.sendEmptyMessage(1);
                    return true;
                }

                return false;
            }


        });

        // **************************handle back button end*******************

        mInterstitialAd.loadAd(adRequest);

        // onAdLoaded is empty; displayInterstitial checks isLoaded itself instead of reacting to
        // this callback.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
        });
        return rootView;

    }


    private void webViewGoBack() {
        mWebView.goBack();
    }


    @SuppressLint("NewApi") @Override
    public void onResume() {
        super.onResume();
        // Forwarding the lifecycle lets the WebView pause and resume its page work along with the
        // fragment.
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
        // The WebView cannot be used after this call.
        mWebView.destroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Scrapes off the UI thread and hands results to onPostExecute through the fields videoUrl and
     * title, not the return value.
     */
    private class PrefetchData extends AsyncTask<Void, Void, Void> {

        /**
         * Built when the task is created on the button tap, while the fragment still has an
         * activity.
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

            Document doc;

            try {
                // Any failure, such as a network error or a missing element, leaves videoUrl
                // empty.
                doc = Jsoup.connect(pageUrl).get();

                // Only the first match is used; when none match, first() returns null and the next
                // line throws into the catch.
                Elements videoElements = doc.select("source[type=video/mp4]");

                videoUrl="http:" + videoElements.first().attr("src");

                Elements titleElements = doc.select("meta[name=twitter:title]");

                // If the title tag is missing this throws after videoUrl was already set, and the
                // catch clears videoUrl, so no dialog is offered.
                title = titleElements.first().attr("content");

                // The size is asked here, off the UI thread.
                file_size = getFileSize(new URL(videoUrl));

            } catch (Exception e) {
                // getFileSize catches its own errors, so a failed size lookup does not land here.
                videoUrl = "";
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

            try {

                // Closed before either the download dialog or the error toast appears.
                if (pdialog.isShowing()) {
                    pdialog.dismiss();
                }

                final Dialog dialog = new Dialog(getActivity());
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Must come before setContentView; Android throws if a window feature is requested
                // after content is added, which would end in the catch and its toast.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setCancelable(true);

                dialog.setContentView(R.layout.delayytime_pop);

                TextView titleText = (TextView) dialog
                        .findViewById(R.id.instatitle);
                Button downloadButton = (Button) dialog
                        .findViewById(R.id.instadown);

                TextView sizetext=(TextView)dialog.findViewById(R.id.instasize);

                titleText.setText(title);

                // Example: title "My Clip: Part 2" splits on each whitespace character into My,
                // Clip:, Part, 2 and joins to My_Clip:_Part_2.mp4; two spaces in a row give an
                // empty word and so a double underscore.
                String[] words = title.split("\\s");
                String results = TextUtils.join("_", words);
                final String fn = results + ".mp4";

                // A failed fetch leaves videoUrl empty: new URL throws, and the catch below shows
                // the toast.
                new URL(videoUrl);
               sizetext.setText(file_size + "MB");


                downloadButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        String dfn = fn;

                        try {
                            // Strips the characters \ / : * ? " < > | #, so the example becomes
                            // My_Clip_Part_2.mp4; on any error the unstripped name is kept.
                            dfn = fn.replaceAll("[\\\\/:*?\"<>|#]", "");
                        } catch (Exception e) {
                        }

                        // videoUrl and title are read from the fields at the moment of the tap.
                        new DownloadURL()
                                .enqueue(videoUrl, dfn, title,
                                        getActivity());

                        dialog.dismiss();
                        // Runs after the dialog closes; the ad appears only if it has loaded.
                        displayInterstitial();
                        Toast.makeText(getActivity(), "download added", Toast.LENGTH_LONG).show();
                    }
                });

                dialog.show();

            } catch (Exception e) {
                Toast.makeText(getActivity(), "could not fetch data of this video",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Sends a HEAD request so only headers come back, then turns Content-Length into megabytes
     * with at most two decimals: 3,500,000 / 1,048,576 = 3.3378 gives 3.34, and 5,242,880 bytes
     * gives 5. Any exception yields 1. DecimalFormat follows the default locale, so separators can
     * differ.
     */
    String getFileSize(URL url) {
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("HEAD");
            // getInputStream sends the request; getContentLength then reads the header, giving -1
            // when the server sends none.
            conn.getInputStream();
            int size_in_Bytes=conn.getContentLength();

            DecimalFormat df=new DecimalFormat();
            df.setMaximumFractionDigits(2);

            float size_in_MB= size_in_Bytes/1048576f;

            return df.format(size_in_MB);

        } catch (Exception e) {
            return "1";
        } finally {
            conn.disconnect();
        }


    }

    /**
     * Shows the progress bar from the start of each page load until it finishes.
     */
    public class myWebClient extends WebViewClient {

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            pbar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself instead of handing it to
            // another app.
            return false;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            pbar.setVisibility(View.GONE);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.down_frag_menu, menu);
    }


    /**
     * The home item replaces the content of containerView with Wel1 and reports the item as
     * handled; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.home_dwn:
                FragmentTransaction fragmentTransaction=mFragmentManager.beginTransaction();

                fragmentTransaction.replace(R.id.containerView, new Wel1()).commit();


                break;
            default:
                return super.onOptionsItemSelected(item);
        }


        return true;
    }
}
