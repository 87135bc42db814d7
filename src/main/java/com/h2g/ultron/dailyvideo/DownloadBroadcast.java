/*
 * Shows a short "DOWNLOAD COMPLETE" toast for every broadcast it receives, whatever the intent
 * contains.
 */
package com.h2g.ultron.dailyvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class DownloadBroadcast extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Toast.makeText(context,"DOWNLOAD COMPLETE",Toast.LENGTH_SHORT).show();
    
	}
}
