/*
 * Queues one download with the system DownloadManager through a shared instance. The request shows
 * a notification while the download runs and after it completes, marks the file as an Android
 * package, and saves it under the public Downloads folder.
 */
package org.apache.weex.commons.https;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * Downloads an apk through the system DownloadManager into the public Downloads folder.
 */
public class OsDownloadManager {

    private static final OsDownloadManager instance = new OsDownloadManager();

    public static OsDownloadManager getDownloadInstance() {
        return instance;
    }

    public void downloadApk(Context context, String url, String title) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file name is the title plus ".apk", so the title "update" gives
        // Downloads/update.apk.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title + ".apk");
        request.setMimeType("application/vnd.android.package-archive");
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
