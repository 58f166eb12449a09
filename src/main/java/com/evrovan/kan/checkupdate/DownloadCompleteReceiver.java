/*
 * Finishes a self-update once the system DownloadManager reports a finished download. It acts only
 * on the download id stored under "update_last_index_num" and checks that the file is a valid zip.
 * It then reads the archive's package info and installs it only when the package name and the
 * signing certificates match the installed app. A mismatch or a corrupt file deletes the download
 * and shows a toast. The owning SelfUpdateService supplies the update item and the package
 * manager, and it is stopped after every broadcast this receiver gets.
 */
package com.evrovan.kan.checkupdate;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.widget.Toast;

import com.evrovan.kan.KanApplication;
import com.evrovan.kan.R;
import com.evrovan.kan.util.PreferenceUtil;
import com.evrovan.kan.util.ZipFileChecker;

import java.util.Arrays;

class DownloadCompleteReceiver extends BroadcastReceiver {

    final SelfUpdateService service;

    public DownloadCompleteReceiver(SelfUpdateService selfUpdateService) {
        this.service = selfUpdateService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // A missing extra gives 0 and a missing preference gives -1, so those two defaults
            // never match each other.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (id == PreferenceUtil.getLong(context, "update_last_index_num", -1L)) {
                if (ZipFileChecker.isValidZip(UpdateFiles.getApkPath(service.updateItem))) {
                    PackageInfo packageInfo = service.getPackageManager()
                            .getPackageArchiveInfo(UpdateFiles.getApkPath(service.updateItem),
                                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
                    // only install an archive that carries this app's own package name and signing certificates
                    if (packageInfo != null
                            && packageInfo.packageName.equalsIgnoreCase(KanApplication.getAppConfig().packageName)
                            && hasInstalledSignatures(service.getPackageManager(), packageInfo)) {
                        UpdateFiles.installApk(context, UpdateFiles.getApkPath(service.updateItem));
                    } else {
                        UpdateFiles.deleteDownloaded(service.updateItem);
                        Toast.makeText(context, String.format("下载的文件被篡改，非%s更新包", service.getString(R.string.app_name)), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(context, "更新文件已损坏，请重新下载", Toast.LENGTH_SHORT).show();
                    UpdateFiles.deleteDownloaded(service.updateItem);
                }
            }
            SelfUpdateService.log("ACTION_DOWNLOAD_COMPLETE-id->" + id);
        }
        // This runs for every broadcast, matching or not, so the service ends after any
        // completed-download broadcast it hears.
        service.stopSelf();
    }

    /**
     * True only when the archive carries at least one signature and the installed package's
     * signature array equals it element by element, in the same order. A missing installed package
     * gives false.
     */
    private static boolean hasInstalledSignatures(PackageManager pm, PackageInfo archiveInfo) {
        Signature[] archived = archiveInfo.signatures;
        if (archived == null || archived.length == 0) {
            return false;
        }
        try {
            Signature[] installed = pm.getPackageInfo(KanApplication.getAppConfig().packageName,
                    PackageManager.GET_SIGNATURES).signatures;
            return installed != null && installed.length > 0 && Arrays.equals(installed, archived);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
