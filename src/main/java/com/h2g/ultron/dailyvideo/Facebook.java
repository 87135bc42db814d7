/*
 * Lets the user browse the mobile Facebook site in a WebView and, from a story page, pull a video
 * source out of the page HTML and queue it for download. The floating button reads the current
 * URL: a story.php page yields videoid from its first query value and starts PrefetchData, while
 * any other page shows a tutorial image. PrefetchData fetches that page again with Jsoup off the
 * UI thread, sets furl and file_size, then shows a dialog whose button passes furl to
 * DownloadURL.enqueue and shows the interstitial if it has loaded. The fields url, videoid, furl
 * and file_size carry data from the click through the background task to the dialog.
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
import android.util.Log;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * A simple {@link Fragment} subclass.
 */
public class Facebook extends Fragment {
    /**
     * file_size keeps its previous value when a fetch finds no usable URL, but in that case the
     * result dialog is never shown.
     */
    String url = "", videoid = "",furl="",file_size="1.0";
    WebView mWebView;
    ProgressBar pbar;
    FloatingActionButton fab;
    FragmentManager mFragmentManager;
    private InterstitialAd mInterstitialAd;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.facebook_fragment, container, false);


        // The interstitial is created and loaded once per view; displayInterstitial shows it only
        // if loading has finished by then.
        mInterstitialAd=new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.adid));
        AdRequest adRequest=new AdRequest.Builder()   .build();

pbar=(ProgressBar) rootView.findViewById(R.id.progressBar4);
        setHasOptionsMenu(true);

        mFragmentManager = getFragmentManager();
        mWebView = (WebView) rootView.findViewById(R.id.webviewfb);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("http://m.facebook.com/");
        // With this client, every link stays inside the WebView and the progress bar follows page
        // loads.
        mWebView.setWebViewClient(new myWebClient());


        fab = (FloatingActionButton) rootView.findViewById(R.id.fabfb);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                url = mWebView.getUrl();
                // For example, a page at story.php?story_fbid=123&id=456 gives the query
                // story_fbid=123&id=456, its first pair story_fbid=123, and so videoid 123.
                if (url.contains("m.facebook.com/story.php")) {

                        try{
                        URL pageUrl = new URL(url);
                        String[] firstParameter = pageUrl
                                .getQuery().split("&")[0].split("=");
                         videoid = firstParameter[1];
                    }
                    catch (Exception e){}


                    new PrefetchData().execute();

                } else {

                    //tutorial popup implementation
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.tutorial_pop);
                    ImageView tutorialImage = (ImageView) dialog.findViewById(R.id.tutimage);
                    tutorialImage.setBackgroundResource(R.drawable.fbtut);

                    dialog.show();

                }

            }
        });

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed only on key up and only when the WebView has history; otherwise
                // returning false leaves the key to the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mWebView.canGoBack()) {
                    handler.sendEmptyMessage(1);
                    return true;
                }
                return false;
            }
        });


        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }



        });


        return rootView;
    }

    public void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Only message 1 does anything: it posts the back navigation through this handler instead of
     * calling goBack inside the key listener.
     */
    private Handler handler = new Handler() {
        @Override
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

    private void webViewGoBack() {
        mWebView.goBack();
    }

    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    @SuppressLint("NewApi")
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    // returns the size in MB from a HEAD request, or "1" on failure
    String getFileSize(URL url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("HEAD");
            // Opening the input stream sends the HEAD request, so the Content-Length header is
            // available on the next line.
            conn.getInputStream();
            int size = conn.getContentLength();
            // For example, 1,572,864 bytes divided by 1,048,576 gives 1.5 and formats as "1.5";
            // DecimalFormat uses the default locale, so grouping and the decimal sign can differ.
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            return df.format((float) size / (1024 * 1024));
        } catch (Exception e) {
            return "1";
        } finally {
            conn.disconnect();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.down_frag_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            case R.id.home_dwn:

                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.containerView, new Wel1()).commit();

                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    private class PrefetchData extends AsyncTask<Void, Void, Void> {
        /**
         * The progress dialog is built when the task object is created, which happens on the UI
         * thread inside the button's click handler.
         */
        private ProgressDialog pdialog=new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog.setMessage("Fetching Data...");

            pdialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Reset first, so a failed fetch cannot reuse the video URL found by an earlier one.
            furl = "";
            try {
                // This runs on a background thread and fetches whatever url held when the button
                // was pressed. Any failure leaves furl empty.
                Document doc = Jsoup.connect(url).get();
                doc.select("script");


                // This matches an HTML-escaped JSON "src" value ending before ","width. The lazy
                // group stops at the first closing &quot;.
                String regex = "&quot;,&quot;src&quot;:&quot;(.+?)&quot;,&quot;width&";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(doc.html());

                // keeps the last video source found in the page
                while (m.find()) {
                    furl = m.group(1);
                }
                Log.d("Facebook", "doInBackground: "+furl);
                // Order matters here. Backslashes become slashes first, so an escaped "\/" turns
                // into "//" and is then collapsed to one "/" before &amp; is decoded.
                furl = furl.replace("\\", "/");
                furl = furl.replace("//", "/");
                furl = furl.replace("&amp;", "&");
                // The size is asked here, off the UI thread. An empty furl throws
                // MalformedURLException, which skips the lookup.
                file_size = getFileSize(new URL(furl));


            } catch (Exception e) {

                e.printStackTrace();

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

    // The progress dialog is closed before anything else, so it is gone even when the URL check
    // below throws.
    if (pdialog.isShowing())
        pdialog.dismiss();
    final Dialog dialog = new Dialog(getActivity());
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCancelable(true);
    dialog.setContentView(R.layout.delayytime_pop);


    TextView titleText = (TextView) dialog.findViewById(R.id.instatitle);
    Button downloadButton = (Button) dialog.findViewById(R.id.instadown);
    TextView sizeText = (TextView) dialog.findViewById(R.id.instasize);
    titleText.setText("Facebook Video");

    // A failed fetch leaves furl empty: new URL throws, and the catch below shows the toast.
    new URL(furl);

    // A failed HEAD lookup leaves file_size as "1", so the dialog shows 1MB.
    sizeText.setText(file_size + "MB");

    String cmp = "story_fbid=(.+?)&";
    Pattern p = Pattern.compile(cmp);
    p.matcher(furl);


    downloadButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {


            // The file is saved as fb plus videoid plus .mp4, for example fb123.mp4; both furl and
            // videoid are read when the button is pressed.
            new DownloadURL().enqueue(furl, "fb" + videoid + ".mp4", "Facebook Video", getActivity());
            dialog.dismiss();

            // The interstitial appears after the download is queued, and only if it has loaded.
            displayInterstitial();

            Toast.makeText(getActivity(), "download added", Toast.LENGTH_LONG).show();

        }
    });
    dialog.show();
}catch (Exception e){

    Toast.makeText(getActivity(), "could not fetch data of this video", Toast.LENGTH_SHORT).show();
}
        }
    }



    /**
     * The progress bar is visible from onPageStarted until onPageFinished; returning false from
     * shouldOverrideUrlLoading makes the WebView load each navigation itself.
     */
    public class myWebClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            pbar.setVisibility(View.VISIBLE);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
                return false;

        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pbar.setVisibility(View.GONE);
        }

    }
}
