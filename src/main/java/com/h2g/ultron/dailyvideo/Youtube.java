/*
 * Wraps the YouTube site in a WebView and lets the user download the video on the page being
 * viewed. The floating button builds a request URL from the current page address and, when that
 * address is a watch page, runs PrefetchData. PrefetchData fetches a JSON reply off the main
 * thread, reads a title plus two parallel arrays of quality labels and stream URLs, then shows a
 * dialog listing the labels. Picking a row hands the matching URL and a file name built from the
 * title to DownloadURL. The back key steps through WebView history via a Handler message, and the
 * menu's home item returns to the Wel1 grid.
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
import android.net.Uri;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Youtube extends Fragment{

	FragmentManager mFragmentManager;
	FloatingActionButton downloadFab;
	ProgressBar pbar;

	/**
	 * selectorUrl is set by the button before PrefetchData starts and is read in doInBackground.
	 * response is written in doInBackground and read in onPostExecute, which AsyncTask runs only
	 * after doInBackground returns.
	 */
	String selectorUrl = "", response = "";


	private WebView mWebView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.youtube_fragment, container,
				false);
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// invoked.
		setHasOptionsMenu(true);
		mFragmentManager = getFragmentManager();

		pbar = (ProgressBar) rootView.findViewById(R.id.progressBar7);

		mWebView = (WebView) rootView.findViewById(R.id.webviewyoutube);

		// Enable Javascript
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.loadUrl("http://www.youtube.com/");
		// Links the progress bar to page loads and keeps link taps inside this WebView.
		mWebView.setWebViewClient(new myWebClient());

		// Let the back key navigate back inside the WebView
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Acting only on ACTION_UP makes one press send one message. When the WebView has
				// no history, false is returned and the key falls through to normal back handling.
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& event.getAction() == KeyEvent.ACTION_UP
						&& mWebView.canGoBack()) {
					// Message code 1 is the only one handleMessage acts on; it calls
					// webViewGoBack.
					handler.sendEmptyMessage(1);
					handled = true;
				}
				return handled;
			}
		});
		downloadFab = (FloatingActionButton) rootView.findViewById(R.id.fabyoutube);
		downloadFab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The page address goes as one encoded parameter; ":" and "/" stay, for the check below.
				selectorUrl = "https://video-selector.example/wsselector.php?email=" + Uri.encode(mWebView.getUrl(), ":/");
				if(selectorUrl.contains("youtube.com/watch"))
				new PrefetchData().execute();
				else
					Toast.makeText(getActivity(), "go to video page", Toast.LENGTH_SHORT).show();
			}
		});


		return rootView;
	}
	private void webViewGoBack() {
		mWebView.goBack();
		return;
	}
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
		};
	};
	@Override
	@SuppressLint("NewApi")
	public void onResume() {
		super.onResume();
		// The WebView's own pause and resume follow the fragment's lifecycle.
		mWebView.onResume();
	}

	@Override
	@SuppressLint("NewApi")
	public void onPause() {
		mWebView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
	}

	private class PrefetchData extends AsyncTask<Void, Void, Void> {
		/**
		 * The dialog is built when the task object is created on the button tap, while the
		 * fragment is still attached.
		 */
		ProgressDialog pdialog=new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog.setMessage("Fetching Data...");
			pdialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Any network failure is swallowed and leaves response empty, so onPostExecute
			// judges success only by whether response parses.
			response = "";
			try{
				HttpClient client = new DefaultHttpClient();

				// Create Request to server and get response

				HttpGet httpget = new HttpGet(selectorUrl);


				HttpResponse httpResponse = client.execute(httpget);
				HttpEntity httpEntity = httpResponse.getEntity();

				response = EntityUtils.toString(httpEntity);
			}
			catch(Exception e)
			{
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

			// The inner catches only print and carry on with nulls. An empty or malformed reply
			// therefore fails at the next use with a NullPointerException, and the outer catch
			// turns that into the toast.
			try{

				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONArray qualityArray = null;
				try {
					qualityArray = jsonObj.getJSONArray("quality");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ArrayList<String> qualityLabels = new ArrayList<>();
				ArrayList<String> qualityUrls = new ArrayList<>();
				// Only the first two entries of "quality" are read: index 0 holds labels and index
				// 1 holds URLs. For {"title":"Clip","quality":[["720p","360p"],["u1","u2"]]} this
				// gives labels [720p, 360p] and URLs [u1, u2]. Any further entries are ignored.
				for(int j=0;j<2;j++) {
					JSONArray qualityPair = null;
					try {
						qualityPair = qualityArray.getJSONArray(j);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					for (int i = 0; i < qualityPair.length(); i++) {
						if (j == 0) {
							try {
								// A non-string element throws ClassCastException, which the
								// JSONException catch does not handle, so it reaches the outer
								// catch.
								String value = (String) qualityPair.get(i);
								qualityLabels.add(value);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (j == 1) {
							try {
								String value = (String) qualityPair.get(i);
								qualityUrls.add(value);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// The progress dialog is closed before the list dialog opens, on both the success
				// path and the failure path.
				if(pdialog.isShowing())
					pdialog.dismiss();
				final Dialog dialog=new Dialog(getActivity());
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// Android requires window features to be requested before setContentView.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.delayytime_pop1);
				TextView titleView = (TextView) dialog.findViewById(R.id.instatitle1);
				TextView sizeView = (TextView) dialog.findViewById(R.id.instasize1);
				sizeView.setVisibility(View.GONE);
				String title = "";
				// If the title is missing, title stays "". Splitting gives one empty word, so the
				// file name becomes just ".mp4".
				try {
					title = jsonObj.getString("title");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// For example, "My cat/dog clip" splits into three words and joins as
				// "My_cat/dog_clip". The replacements below then make it "My_cat_dog_clip.mp4", so
				// no path separator reaches the file name.
				String[] words = title.split("\\s");//splits the string on whitespace
				//joins the words with underscores to build the file name
				CharSequence results = TextUtils.join("_", words);
				titleView.setText(title);
				// Final copies are needed so the row listener can use them after this method
				// returns.
				final String titleCopy = title;
				final String fn = results.toString().replace('/', '_').replace('\\', '_') + ".mp4";
				// The list shows only the labels; the row position is then used to pick the URL.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, qualityLabels);
				ListView listView = (ListView) dialog.findViewById(R.id.mainListView);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						// Each row downloads qualityUrls.get(position), which relies on the label and URL
						// arrays having the same length and order.
						new DownloadURL().enqueue(qualityUrls.get(position), fn, titleCopy, getActivity());
						dialog.dismiss();
					}
				});
				dialog.show();

			}catch(Exception e){
				if(pdialog.isShowing())
					pdialog.dismiss();
				Toast.makeText(getActivity(), "could not fetch data of this video",Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Turns a percentage and a total size into a "done/total" string. Example: progress 50 of
	 * 2,400,000 bytes gives 1,200,000 and "1.2/2.4MB". Totals of 1000 bytes or more use one
	 * decimal in Kb, and smaller totals stay in raw bytes without a unit. Multiplying the int by
	 * the long is done in long arithmetic.
	 */
	private String getBytesDownloaded(int progress, long totalBytes) {
		long bytesCompleted = (progress * totalBytes)/100;
		//Greater than 1 MB
		if (totalBytes >= 1000000) {
			return (""+(String.format("%.1f", (float)bytesCompleted/1000000))+ "/"+ String.format("%.1f", (float)totalBytes/1000000)+ "MB");
		}
		if (totalBytes >= 1000) {
			return("" + (String.format("%.1f", (float)bytesCompleted/1000))+ "/"+ (String.format("%.1f", (float)totalBytes/1000)) + "Kb");

		}
		else {
			return ( "" + bytesCompleted + "/" + totalBytes );
		}
	}

	/**
	 * Keeps the progress bar visible from the start of a page load until it finishes, and returns
	 * false so links open inside this WebView instead of an external browser.
	 */
	public class myWebClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			pbar.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return false;
		}
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			pbar.setVisibility(View.GONE);
		}
	}

	@Override 
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { 
		// Inflate the menu; this adds items to the action bar if it is present. 
		inflater.inflate(R.menu.down_frag_menu, menu); 
	} 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnFlag = false;
		switch (item.getItemId()) {

		case R.id.home_dwn:
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction(); 
		    // Pushes a new grid screen on the back stack rather than popping back, so the back key
		    // from that grid returns here.
		    fragmentTransaction.replace(R.id.containerView,new Wel1()).addToBackStack(null).commit();
		    returnFlag = true;
			break;

		default:
			// Other menu items are left to the default handling.
			returnFlag = super.onOptionsItemSelected(item);
			break;
		}

		return returnFlag;
	}

}
