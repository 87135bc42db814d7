/*
 * Shows a start screen of eleven video sites as a grid and opens the tapped site's screen in the
 * shared container. When the view is built, it starts loading an interstitial ad that is shown as
 * soon as it loads, and it asks for external storage write permission if that is not yet granted.
 * Site names and icons are kept in two lists whose order must match, because one grid position
 * indexes both. The click handler compares the name at the tapped position against fixed strings,
 * swaps in the matching fragment and pushes the change on the back stack.
 */
package com.h2g.ultron.dailyvideo;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;

public class Wel1 extends Fragment{
	
	FrameLayout frameLayout,frameLayout1,frameLayout2,frameLayout3,frameLayout4,frameLayout5,frameLayout6,frameLayout7;
	GridView grid;
	/**
	 * siteNames and siteIcons describe the same tile at the same index; index 2, for example, is
	 * "Dailymotion" with the dailymotion icon.
	 */
	ArrayList<String> siteNames,siteLinks;
	ArrayList<Integer> siteIcons;
	FloatingActionButton floatingButton;
	private RecyclerView.Adapter mAdapter;
	 /**
	  * A new ad object is created each time onCreateView runs, so each rebuild of this screen
	  * starts a fresh load.
	  */
	 private com.google.android.gms.ads.InterstitialAd mInterstitialAd;


	/**
	 * Captured in onCreateView and used later by the click handler to run the fragment
	 * transactions.
	 */
	FragmentManager mFragmentManager;
	@Override
	@Nullable 
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 View view =  inflater.inflate(R.layout.wel, null);
		 mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getActivity());
		 
		 mInterstitialAd.setAdUnitId(getString(R.string.adid));
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
		
		// The ad is shown the moment the load finishes, so it appears over this grid each time the
		// view is built and the load succeeds.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
		});
		 // Permission is requested only when the check fails, tagged with STORAGE_PERMISSION_CODE
		 // so the result handler can tell this request apart.
		 if (!isReadStorageAllowed()) {
   		    //If permission is not enabled, ask for it
   		    ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},STORAGE_PERMISSION_CODE);
   		}
		 mFragmentManager = getFragmentManager();
			siteNames = new ArrayList<String>();
			siteIcons = new ArrayList<Integer>();
			// Icons must be added in the same order as the names below; moving one entry without
			// the other gives tiles a wrong icon.
			siteIcons.add(R.drawable.instagram);
			siteIcons.add(R.drawable.facebook);
			siteIcons.add(R.drawable.dailymotion);
			siteIcons.add(R.drawable.vimeo);
			siteIcons.add(R.drawable.metacafe);
			siteIcons.add(R.drawable.vine);
			siteIcons.add(R.drawable.funnyordie);
			siteIcons.add(R.drawable.dailytubelogo);
			siteIcons.add(R.drawable.hdmovieslogo);
			siteIcons.add(R.drawable.mrpopatlogo);
			siteIcons.add(R.drawable.freehdfav);
			siteNames.add("Instagram");
			siteNames.add("Facebook");
			siteNames.add("Dailymotion");
			siteNames.add("Vimeo");
			siteNames.add("Metacafe");
			siteNames.add("Vine");
			siteNames.add("Funny or Die");
			siteNames.add("DailyTube");
			siteNames.add("HD Movies");
			siteNames.add("Mr Popat");
			siteNames.add("Free HD");

			
			
			// The adapter receives both lists, so their lengths and order decide what each grid
			// cell shows.
			GridAdapter adapter=new GridAdapter(getActivity(),siteIcons,siteNames);		 




			grid=(GridView) view.findViewById(R.id.grid);
		    grid.setAdapter(adapter);
		    // Tapping a tile takes the name at that position and runs the one branch whose string
		    // equals it. For example, position 3 gives "Vimeo" and opens Vimeo1.
		    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 
		        	// Matching is by exact display text, so renaming an entry in siteNames without
		        	// changing its string here leaves that tile doing nothing when tapped.
		        	if(siteNames.get(position).equals("Instagram")){
						FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction(); 
					    // replace swaps whatever is in containerView, and addToBackStack lets the
					    // back key pop back to this grid.
					    fragmentTransaction.replace(R.id.containerView,new Instagram1()).addToBackStack(null).commit();
					    }
		        	if(siteNames.get(position).equals("Facebook")){
						FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction(); 
					    fragmentTransaction.replace(R.id.containerView,new Facebook()).addToBackStack(null).commit();
					    }
					if(siteNames.get(position).equals("Youtube")){
						FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction(); 
					    fragmentTransaction.replace(R.id.containerView,new Youtube()).addToBackStack(null).commit();
					    }
					if(siteNames.get(position).equals("Vimeo")){
						FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction(); 
					    fragmentTransaction.replace(R.id.containerView,new Vimeo1()).addToBackStack(null).commit();
					    }
					if(siteNames.get(position).equals("Dailymotion")){
						FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction(); 
					    fragmentTransaction.replace(R.id.containerView,new Dailymotion()).addToBackStack(null).commit();
					    }
					if(siteNames.get(position).equals("Vine")){
						FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction(); 
					    fragmentTransaction.replace(R.id.containerView,new Vine()).addToBackStack(null).commit();
					    }
					if(siteNames.get(position).equals("Metacafe")){
						FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction(); 
					    fragmentTransaction.replace(R.id.containerView,new Metacafe()).addToBackStack(null).commit();
					    }
					if(siteNames.get(position).equals("DailyTube")){
						FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction(); 
					    fragmentTransaction.replace(R.id.containerView,new Dailytube()).addToBackStack(null).commit();
					    }
					if(siteNames.get(position).equals("Free HD")){
						FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction(); 
					    fragmentTransaction.replace(R.id.containerView,new FreeHD()).addToBackStack(null).commit();
					    }
					if(siteNames.get(position).equals("Funny or Die")){
						FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction(); 
					    fragmentTransaction.replace(R.id.containerView,new Funnyordie()).addToBackStack(null).commit();
					    }
					if(siteNames.get(position).equals("HD Movies")){
						FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction(); 
					    fragmentTransaction.replace(R.id.containerView,new HDMovies()).addToBackStack(null).commit();
					    }
					if(siteNames.get(position).equals("MP4 Video")){
						FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction(); 
					    fragmentTransaction.replace(R.id.containerView,new MP4Video()).addToBackStack(null).commit();
					    }
					if(siteNames.get(position).equals("Mr Popat")){
						FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction(); 
					    fragmentTransaction.replace(R.id.containerView,new MrPopat()).addToBackStack(null).commit();
					    }
		        	
		        	
		        	
		        }
		    });
			
		    
		    return view;
	 }
	
	 /**
	  * Shows the ad only once it has loaded. It is called from onAdLoaded, so the check normally
	  * passes, and a call before loading finishes does nothing.
	  */
	 public void displayInterstitial() {
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
		}
	    //The request code used when asking for the storage permission
	    private static final int STORAGE_PERMISSION_CODE = 1;


	    //This method will be called when the user will tap on allow or deny
	    @Override
	    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	        //Checking the request code of our request
	        switch (requestCode) {
	            // An empty grantResults array, which occurs when the request is interrupted, takes
	            // the toast branch just as a denial does.
	            case STORAGE_PERMISSION_CODE: {
	                //If permission is granted
	                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                } else {
	                    //Displaying a toast if permission is not granted
	                    Toast.makeText(getActivity(), "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
	                }
	            }
	            break;
	        }
	    }

	    //We are calling this method to check the permission status
	    boolean isReadStorageAllowed() {
	        //Getting the permission status
	        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

	        //If permission is granted returning true
	        if (result == PackageManager.PERMISSION_GRANTED)
	            return true;

	        //If permission is not granted returning false
	        return false;
	    }
	
	
}
