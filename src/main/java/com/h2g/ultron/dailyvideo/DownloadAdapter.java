/*
 * Builds one list row per download from parallel id and title lists, reading each row's stored
 * status from Data. Rows still marked "running" start a thread that asks DownloadManager about
 * that id and posts the result back to the row on the UI thread; a successful download is written
 * back to Data as "completed". The delete icon removes the Data row, and for unfinished downloads
 * also the DownloadManager entry, then replaces the container with a new DownloadList so the list
 * is rebuilt. Each id is used both as the Data id and as the DownloadManager id.
 */
package com.h2g.ultron.dailyvideo;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per download. ids and titles are parallel lists read at the same position.
 */
public class DownloadAdapter extends ArrayAdapter<Integer> {

	private Activity activity;
	private ArrayList<Integer> ids;
	private ArrayList<String> titles;
	/**
	 * Fetched the first time a row is built and reused after that.
	 */
	private LayoutInflater inflater = null;
	Data dataHelper;
	FragmentManager mFragmentManager;
    
    public DownloadAdapter(Activity activity, ArrayList<Integer> ids,ArrayList<String> titles) {
        super(activity, 0, ids);
        this.activity = activity;
        this.ids = ids;
        this.titles=titles;
        this.dataHelper= new Data(activity);
        this.mFragmentManager=activity.getFragmentManager();
        
        
    }

    @Override
    public int getCount() {
        return ids.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; the download id is not used here.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
View vi=convertView;
    	// A new holder is made for each bind because the row's tag holds its position, not a
    	// holder.
    	final ViewHolder holder = new ViewHolder();
    	
        if(inflater==null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(vi==null)
            vi = inflater.inflate(R.layout.down_row, null);
        final View row = vi;
        // The row's tag names the position it now shows; a scrolled list hands rows on.
        row.setTag(position);
        holder.title = (TextView) vi.findViewById(R.id.filename);
        holder.status = (TextView) vi.findViewById(R.id.status);
        holder.deleteIcon = (ImageView) vi.findViewById(R.id.mySwitch);
        
    	 holder.title.setText(titles.get(position));
    	// A missing Data row gives "", which is not "running", so it is shown as completed.
    	if(!dataHelper.getstatus(ids.get(position)).equals("running"))
    		
    	{
    		
    		 holder.status.setText("download completed");
    		  row.setBackgroundColor(Color.parseColor("#EEEEEE"));
    	}else{
    	// The DownloadManager query runs off the UI thread, with one thread for each bind of a
    	// running row.
    	new Thread(new Runnable() {
            public void run() {
            	try{
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(ids.get(position));
                    DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor cursor = manager.query(q);
                    final int status;
                    try {
                        // If the download no longer exists, the cursor is empty, getInt throws,
                        // and the silent catch leaves the row's text unchanged.
                        cursor.moveToFirst();
                        status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    } finally {
                        cursor.close();
                    }
                 
                   
                    activity.runOnUiThread(new Runnable() {
                         public void run() {
                        // Skipped once the row shows another position.
                        if (!row.getTag().equals(position)) {
                            return;
                        }
                        switch (status) {
                        case DownloadManager.STATUS_PAUSED:
                        holder.status.setText("pause");
                        break;
                        case DownloadManager.STATUS_PENDING:
                        holder.status.setText("pending");
                        break;
                        case DownloadManager.STATUS_RUNNING:
                        
                        
                        holder.status.setText("download in progress");
                        row.setBackgroundColor(Color.parseColor("#E53058"));
                        break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                        // Only success is written to Data, so later binds take the completed
                        // branch and skip this query.
                        dataHelper.updatestatus("completed", ids.get(position));
                        holder.status.setText("download complted");
                        row.setBackgroundColor(Color.parseColor("#EEEEEE"));
                        break;
                        case DownloadManager.STATUS_FAILED:
                      
                        holder.status.setText("failed");
                        break;
                }

                }
                    });
                    
                }catch(Exception e){}
            }
        }).start();
    }
        
        final DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
           
                // For a completed download only the Data row is removed, and the DownloadManager
                // entry is kept.
                if(dataHelper.getstatus(ids.get(position)).equals("completed")){
           	 Data data=new Data(activity);
           	 data.deleterow(ids.get(position));
					FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.containerView,new DownloadList()).addToBackStack(null).commit();
           	 
            }else{
           	 Data data=new Data(activity);
           	 data.deleterow(ids.get(position));
           	   // DownloadManager.remove stops the download and deletes its file.
           	   manager.remove(ids.get(position));
         		
         		holder.title.setMaxLines(2);
           		
           		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
				// Adding to the back stack lets back return to the list as it was before the
				// deletion.
				fragmentTransaction.replace(R.id.containerView,new DownloadList()).addToBackStack(null).commit();
            		
            	}}
        });
       
        return vi;
        
    }

    public static class ViewHolder {
        public TextView title;
        public TextView status;
        public ImageView deleteIcon;
    }
}
