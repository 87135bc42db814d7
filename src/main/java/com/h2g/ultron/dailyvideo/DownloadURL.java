/*
 * Hands a URL to the system DownloadManager, saving it in the public Downloads directory under the
 * given file name, and passes the returned download id, title and file name to Data.add so
 * DownloadList can show the entry.
 */
package com.h2g.ultron.dailyvideo;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

public class DownloadURL {

    void enqueue(String url, String filename, String title, Activity activity) {
        try {
            Uri downloadUri = Uri.parse(url);
            DownloadManager.Request req = new DownloadManager.Request(downloadUri);
            req.setDescription("Daily Video Downloader");
            req.setTitle(filename);
            req.allowScanningByMediaScanner();
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

            long ref = manager.enqueue(req);
            // The long id from enqueue is narrowed to int before it is stored.
            new Data(activity).add((int) ref, title, filename);



        } catch (Exception e) {
            Toast.makeText(activity, "could not download this url", Toast.LENGTH_SHORT).show();
        }
    }
}
