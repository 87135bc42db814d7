/*
 * Runs a WebView browser inside a fragment and turns the video page it is showing into a list of
 * download choices. The floating button saves the current address in url and starts PrefetchData.
 * That task fetches the page with Jsoup, cuts the "qualities" JSON out of the HTML and stores it
 * in furl, then shows a dialog with one row per quality key. Picking a row queues a download
 * through DownloadURL and shows an interstitial ad. The back key goes through a Handler message to
 * step back in the WebView's history.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Dailymotion extends Fragment{
	WebView mWebView;
	FloatingActionButton fab;
	FragmentManager mFragmentManager;
	private InterstitialAd mInterstitialAd;
	ProgressBar pbar;
	/**
	 * Set by the button click before PrefetchData starts; the background fetch reads this address.
	 */
	String url="";
	/**
	 * Written in doInBackground and read in onPostExecute, so it carries the scraped JSON text
	 * between the two threads' steps.
	 */
	String furl="";
	 String file_size="1.0";
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View rootView = inflater.inflate(R.layout.dailymotion_fragment, container, false);
		 // Created and loaded once per view; displayInterstitial shows it only after a download is
		 // queued.
		 mInterstitialAd = new InterstitialAd(getActivity());
		  mInterstitialAd.setAdUnitId(getString(R.string.adid));
		  AdRequest adRequest = new AdRequest.Builder()
		      .build();
		pbar=(ProgressBar)rootView.findViewById(R.id.progressBar10);
		  
		 setHasOptionsMenu(true);
		  mFragmentManager = getFragmentManager();
		 mWebView = (WebView) rootView.findViewById(R.id.webviewdaily);  
	
		 mWebView.getSettings().setJavaScriptEnabled(true);
		 mWebView.loadUrl("http://www.dailymotion.com/");
		 // myWebClient toggles the progress bar and keeps every link inside this WebView.
		 mWebView.setWebViewClient(new myWebClient());
		 fab = (FloatingActionButton)rootView.findViewById(R.id.fabdaily);
		 fab.setOnClickListener(new View.OnClickListener() {  
	         
	            public void onClick(View v) {
	            	url=mWebView.getUrl();
	            	 // Only addresses containing this video-path substring start a fetch; any
	            	 // other page just gets a toast.
	            	 if(url.contains("dailymotion.com/video")){
	            		 new PrefetchData().execute();
	            	 }else{
			    		 Toast.makeText(getActivity(),"please open video page",Toast.LENGTH_SHORT).show();
	            	 }
	            }});
		 
		 mWebView.setOnKeyListener(new View.OnKeyListener()  
	        {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					 boolean eventConsumed = false;
					// Acts only on the key's release and only when there is history, so both the
					// press and the release are not handled twice; otherwise false lets the
					// activity handle back.
					if((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP && mWebView.canGoBack()) {
						
			            handler.sendEmptyMessage(1);
			            eventConsumed = true;
			        } 
					
							
					return eventConsumed;
				}
	        
	        });
		 mInterstitialAd.loadAd(adRequest);
		
		  mInterstitialAd.setAdListener(new AdListener() {
         

          public void onAdLoaded() {
       
          }
      });
		  
		  return rootView;
	 }
	// Invoke displayInterstitial() when you are ready to display an interstitial.
	  public void displayInterstitial() {
	    // If the ad has not finished loading, nothing is shown and no retry is made.
	    if (mInterstitialAd.isLoaded()) {
	    	
	      mInterstitialAd.show();
	    }
	  }
	 
	 private void webViewGoBack() {

	        mWebView.goBack();
	        
	    }
	    /**
	     * Message code 1 is the only one handled; it steps the WebView back one page, and any
	     * other code is ignored.
	     */
	    private Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {

	            switch (msg.what) {
	                case 1:
	                	webViewGoBack();
	                    break;
	            }
	        }
	    };

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		   // The WebView is paused and resumed together with the fragment so its page stops
		   // running work while hidden.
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
	    // Frees the WebView; it must not be used after this.
	    mWebView.destroy();
	}
	@Override
	public void onStop() {
	    super.onStop(); 
	}

	public class myWebClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			pbar.setVisibility(View.VISIBLE);
			
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load the link itself instead of passing it to
			// another app.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			pbar.setVisibility(View.GONE);
			
		}

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	   
	}
	/**
	 * Sends a HEAD request and turns Content-Length bytes into MiB with at most two decimals, e.g.
	 * 1,572,864 bytes gives 1.5; any exception gives "1".
	 */
	String getFileSize(URL url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("HEAD");
            // Opening the input stream sends the request, so the length header can be read next.
            conn.getInputStream();
            int size = conn.getContentLength();
            
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            return df.format(size / (float) (1024 * 1024));
           
        } catch (Exception e) {
        	return "1";
        } finally {
            conn.disconnect();
            
        }}
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
        {
            inflater.inflate(R.menu.down_frag_menu, menu);
    }
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
        	boolean returnValue;
        	FragmentTransaction fragmentTransaction;
        	switch (item.getItemId()) {
        	
        	case R.id.home_dwn:
        		fragmentTransaction = mFragmentManager.beginTransaction();
				// Swaps the container to Wel1 without adding to the back stack.
				fragmentTransaction.replace(R.id.containerView,new Wel1()).commit();
				returnValue = true;
        		break;
        	default:
        		 returnValue = super.onOptionsItemSelected(item);
        		break;
        	}
        	
        	return returnValue;
            
        }
        private class PrefetchData extends AsyncTask<Void, Void, Void> {
           
            /**
             * Built when the task object is created, on the button click, using the activity of
             * that moment.
             */
            ProgressDialog pdialog = new ProgressDialog(getActivity());
          
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
               
                pdialog.setMessage("Fetching Data...");
                pdialog.show();
            }
     
            @Override
            protected Void doInBackground(Void... arg0) {
                        // Cleared first so that a failed fetch leaves an empty string rather than
                        // the previous video's data.
                        furl="";
                        try {
							Document doc = Jsoup.connect(url).get();
							String cp="\"qualities\"";
							 // Greedy capture from "qualities" to the last "}]}" on a line, e.g.
							 // "qualities":{"auto":[{"url":"y"}]} gives :{"auto":[{"url":"y"}.
							 String p = "\"qualities\"(.*)\\}\\]\\}";
						      Pattern r = Pattern.compile(p);
						      Matcher m = r.matcher(doc.html());
						      // Each later match overwrites the earlier one, so the last match on
						      // the page wins.
						      while (m.find( )) {
						    	  furl=m.group(1);
						    	
						      }
						      
							   // rebuild a JSON object around the captured "qualities" value
							   furl="{"+cp+furl+"}]}}";
							 
            			
            			
            		} catch(Exception e) {
                    // On failure furl is left empty or as the bare wrapper; onPostExecute then
                    // fails to parse it and shows the error toast.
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
                // Dismissed before any parsing, so the spinner goes away whether or not the data
                // is usable.
                if (pdialog.isShowing()) {
                    pdialog.dismiss();
                }
                
            	try{
           	     JSONObject jsonObj = null;
				try {
					// A parse failure leaves jsonObj null; the next getJSONObject call then throws
					// a NullPointerException, which the outer catch turns into the toast.
					jsonObj = new JSONObject(furl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
              
               JSONObject  qualities = null;
			try {
				qualities = jsonObj.getJSONObject("qualities");
			} catch (JSONException e) {
				e.printStackTrace();
			}
            	// Sized by every key, before the first key is dropped below.
            	final String [] linkarray= new String[qualities.length()];
           
                ArrayList<String> quality= new ArrayList<String>();
                Iterator<String> keys = qualities.keys();
                while( keys.hasNext( ) )
                {
                    quality.add(keys.next());
                }
             
                   // The first key from the iterator is dropped, so it is neither listed nor given
                   // a link; linkarray[i] matches list position i after this removal.
                   quality.remove(0);
                for(int i=0;i<quality.size();i++){
               
					try {
						JSONArray rec = qualities.getJSONArray(quality.get(i));
						// Each quality maps to an array, and its second element holds the "url"
						// that is used.
						JSONObject rec1 = rec.getJSONObject(1);
						linkarray[i]=rec1.getString("url");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				
               }
           
                
                final Dialog dialog = new Dialog(getActivity());
                //setting custom layout to dialog
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.delayytime_pop1);
                TextView titleText=(TextView)dialog.findViewById(R.id.instatitle1);
                final String title=mWebView.getTitle();
                titleText.setText(title);
                TextView sizeText=(TextView)dialog.findViewById(R.id.instasize1);
                sizeText.setVisibility(View.GONE);
                // A title like "My clip: part 1" becomes "My_clip:_part_1.mp4" here, and then
                // "My_clip_part_1.mp4" once the click handler strips the forbidden characters.
                String[] words=title.split("\\s");//splits the string on whitespace
                 
                //join the words with "_"
                String results = TextUtils.join("_",words);
                final String fn =results+".mp4";
                // Backed by the same quality list, so a clicked row position indexes linkarray
                // directly.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, quality);
                 
                //setting adapter to listview
               ListView listView = (ListView) dialog.findViewById(R.id.mainListView);
                listView.setAdapter(adapter);
                //click event for single list row
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                	  
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    	String dfn=fn;
						try{
							// Removes \ / : * ? " < > | so the title can be used as a file name;
							// if this throws, the unstripped name is kept.
							dfn=fn.replaceAll("[\\\\/:*?\"<>|]", "");
						}catch(Exception e){
							
						}
    	         // Hands the chosen link, cleaned file name, page title and activity to
    	         // DownloadURL to start the download.
    	         new DownloadURL().enqueue(linkarray[position], dfn,title,getActivity());
                            
    	                      dialog.dismiss();
    	                      displayInterstitial();
                            Toast.makeText(getActivity(),"download added",Toast.LENGTH_LONG).show();
                
                    }
                });
               
                dialog.show();
            }
            catch(Exception e)
				{
					// Any failure while parsing or building the dialog ends here, including a null
					// page title.
					Toast.makeText(getActivity(),"could not fetch data of this video",Toast.LENGTH_SHORT).show();
				}
            
            
            
        }
        }
}
