/*
 * Downloads the update APK through the system DownloadManager. start passes the item in an intent.
 * onStartCommand reads the item and stops the service when the intent or the item is missing.
 * enqueueDownload replaces the earlier download whose id was saved under "update_last_index_num",
 * saves the new id, and registers a DownloadCompleteReceiver for completion broadcasts. That
 * receiver is unregistered when it is replaced and in onDestroy.
 */
package com.evrovan.kan.checkupdate;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.evrovan.kan.R;
import com.evrovan.kan.util.PreferenceUtil;
import com.evrovan.kan.util.log.Logger;

public class SelfUpdateService extends Service {
    private BroadcastReceiver downloadReceiver = null;
    CheckSelfUpdateItem updateItem;

    public static void log(String s) {
        Logger.logInfo("SelfUpdateService", s);
    }

    public static void start(Context c, CheckSelfUpdateItem updateItem) {
        log("actionTo");
        Intent i = new Intent(c, SelfUpdateService.class);
        i.putExtra("checkupdate_item", updateItem);
        c.startService(i);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            updateItem = (CheckSelfUpdateItem) intent.getSerializableExtra("checkupdate_item");
            if (updateItem != null) {
                enqueueDownload(updateItem);
            } else {
                stopSelf();
            }
        } else {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void enqueueDownload(CheckSelfUpdateItem updateItem) {
        // -1 means no download id has been saved yet.
        long lastDownload = PreferenceUtil.getLong(this, "update_last_index_num", -1L);
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        if (lastDownload != -1)
            dm.remove(lastDownload);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateItem.getDownurl()));
        // The destination is a file URI built from the same path that UpdateFiles uses, so the
        // activity can later find the file there.
        request.setDestinationUri(Uri.parse("file://".concat(UpdateFiles.getApkPath(updateItem))));
        String format = String.format("%s发布新版了", getString(R.string.app_name));
        request.setTitle(format);
        request.setMimeType("application/vnd.android.package-archive");
        request.setDescription("正在下载" + updateItem.getVersion() + "版升级包");
        request.setAllowedOverRoaming(false);
        // enqueue returns the new download's id, and it is saved so the next call can remove this
        // download.
        PreferenceUtil.putLong(this, "update_last_index_num", dm.enqueue(request));
        // The old receiver is unregistered before a new one is made, so repeated start calls keep
        // only one registered receiver.
        if (downloadReceiver != null)
            unregisterReceiver(downloadReceiver);
        downloadReceiver = new DownloadCompleteReceiver(this);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        super.onDestroy();
    }
}
