/*
 * Shows the recorded downloads as a list, newest first, and opens a tapped entry in whatever app
 * handles its type. onCreateView reads parallel id and title lists from Data, reverses both, binds
 * them to DownloadAdapter and shows an info text when there are none; a click looks up the file
 * name by id and builds a path in the public Downloads directory. While the fragment is resumed, a
 * receiver for download-complete broadcasts swaps in a fresh DownloadList so the list is read
 * again. The options menu either returns to Wel1 or, after a confirmation dialog, calls
 * Deletetable and rebuilds the list the same way.
 */
package com.h2g.ultron.dailyvideo;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A simple {@link Fragment} subclass.
 */
public class DownloadList extends Fragment {

    ListView downloadList;

    View view;
    FragmentManager mFragmentManager=getFragmentManager();

    ArrayList<Integer> ids;
    ArrayList<String> titles;
    FloatingActionButton fab;
    RelativeLayout rview;
    String statusText="";
    View rootView;
    Button d1;
    TextView t1,t2;

    private RecyclerView.Adapter mAdapter;


    /**
     * Only the download-complete action is matched, and the receiver below is registered with this
     * filter alone.
     */
    IntentFilter filter=new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
@Nullable
@Override
public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

    view= inflater.inflate(R.layout.download_list,null);
setHasOptionsMenu(true);
    // The manager is fetched again here, once the fragment is attached, and every transaction in
    // this class goes through this field.
    mFragmentManager=getFragmentManager();

    downloadList=(ListView) view.findViewById(R.id.dwnlist);
ids=new ArrayList<>();
    titles=new ArrayList<>();

    Data dd=new Data(getActivity());

    // ids and titles are parallel lists. Both are reversed below so that index i still pairs an id
    // with its own file name for the adapter and the click handler.
    ids=dd.getAllid();
    titles=dd.getAllTitles();

    // newest downloads first
    Collections.reverse(ids);
    Collections.reverse(titles);

    final TextView infoText= (TextView) view.findViewById(R.id.infotxt);
    // An empty id list shows the info text in place of list content; a non-empty one hides it.
    if(ids.isEmpty())
        infoText.setVisibility(View.VISIBLE);
    else
        infoText.setVisibility(View.GONE);


DownloadAdapter adapter=new DownloadAdapter(getActivity(),ids,titles);

downloadList.setAdapter(adapter);
downloadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The path is rebuilt from the id at the clicked position, so position 0 maps to the first
        // id after the reverse; the file name comes from Data.getfilename, not from the titles
        // list.
        String filepath= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+dd.getfilename(ids.get(position));
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(new File(filepath));
            // The type is guessed only from the file extension in the URI string; when it returns
            // null the intent carries no type.
            String mimeType = URLConnection.guessContentTypeFromName(uri.toString());

            intent.setDataAndType(uri, mimeType);
            startActivity(intent);

        }
        catch (ActivityNotFoundException e) {

            Toast.makeText(getActivity(), "no application available", Toast.LENGTH_SHORT).show();

        }


    }
});

        // A new ad request is built and loaded each time the view is created.
        NativeExpressAdView nativeAdView= (NativeExpressAdView) view.findViewById(R.id.native1);
        AdRequest adRequest=new AdRequest.Builder()
                .build();
        nativeAdView.loadAd(adRequest);


    return view;

}

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the receiver active only while the
        // fragment is resumed; the two calls must stay paired, since unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        getActivity().registerReceiver(downloadCompleteReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(downloadCompleteReceiver);
    }

    // reloads the list whenever a download completes
    BroadcastReceiver downloadCompleteReceiver=new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Rather than refreshing the adapter, a new DownloadList replaces this one and its
        // onCreateView reads Data again; addToBackStack adds one back-stack entry per completed
        // download.
        FragmentTransaction fragmentTransaction=mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.containerView,new DownloadList()).addToBackStack(null).commit();


    }
};

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.d_frag_menu,menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // flag stays true for the two items handled here; any other item is left to the
        // superclass.
        boolean  flag=true;
        switch (item.getItemId()) {
            case R.id.home_dwn1:

                FragmentTransaction fragmentTransaction=mFragmentManager.beginTransaction();
                // Unlike the reloads, going home replaces the fragment without adding a back-stack
                // entry.
                fragmentTransaction.replace(R.id.containerView,new Wel1()).commit();
                break;
            case R.id.clear_list:

                final Dialog dialog = new Dialog(getActivity());
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.clear_list_dialog);

                Button done=(Button)dialog.findViewById(R.id.cleardone);
                Button cancel=(Button)dialog.findViewById(R.id.clearcancel);

                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletetable runs before the replacement, so the new list reads Data only
                        // after it has been cleared.
                        new Data(getActivity()).Deletetable();

                        FragmentTransaction fragmentTransaction=mFragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.containerView,new DownloadList()).addToBackStack(null).commit();
                        dialog.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel only closes the dialog; nothing is deleted.
                        dialog.dismiss();
                    }
                });


                dialog.show();

                break;
            default:
                flag= super.onOptionsItemSelected(item);
        }
        return  flag;
    }
}
