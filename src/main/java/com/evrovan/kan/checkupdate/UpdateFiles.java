/*
 * Static helpers for self-updating. They send the update-check request, derive where the update
 * APK lives, delete it, open the system installer for it and format byte sizes as megabytes.
 */
package com.evrovan.kan.checkupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evrovan.kan.KanApplication;
import com.evrovan.kan.constants.CommonParams;
import com.evrovan.kan.constants.StoragePaths;
import com.evrovan.kan.util.StorageUtil;

import java.io.File;
import java.text.MessageFormat;

public class UpdateFiles {

    // 检测是否存在新版本
    public static void requestUpdate(UpdateCallback callback) {
        HttpUtils httpUtils = new HttpUtils("ExampleVideo-Android"); // 初始化httpUtil

        //添加公共参数
        RequestParams params = new RequestParams();
        CommonParams.addCommonParams(params);

        // The query carries the package name, version code and channel, on top of the common
        // parameters already added to params.
        String url = MessageFormat.format("http://api.updates.example/24/global/mallupdate?packagename={0}&versioncode={1}&channel={2}",
                KanApplication.getAppConfig().packageName, KanApplication.getAppConfig().versionCode, KanApplication.getAppConfig().channel);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new UpdateRequestCallback(callback));
    }

    // 自更新是否已经下载
    public static boolean isDownloaded(CheckSelfUpdateItem item){
        File file = new File(getApkPath(item));
        return file.exists();
    }

    public static void deleteDownloaded(CheckSelfUpdateItem item){
        if(isDownloaded(item)){
            new File(getApkPath(item)).delete();
        }
    }

    /**
     * Builds "<updateDir>/<packageName>_<versionCode>_<version>.apk", so versionCode 12 and
     * version "2.1" give "..._12_2.1.apk". As a side effect it deletes a plain file sitting on the
     * directory path and creates the directory.
     */
    public static String getApkPath(CheckSelfUpdateItem item) {
        File f = new File(UpdateFiles.getUpdateDir());
        if (f.isFile()) {
            f.delete(); // might be broken files
        }
        f.mkdirs();
        return UpdateFiles.getUpdateDir() + File.separator + KanApplication.getAppConfig().packageName + "_" + item.getVersionCode() + "_" + item.getVersion() + ".apk";
    }

    public static String getUpdateDir(){
        String baseUpdateDir = StoragePaths.videoDir;

        // Without mounted external storage the app's cache directory is used, so the path can
        // differ between calls if the mount state changes.
        if(!StorageUtil.isExternalStorageMounted()){
            baseUpdateDir = KanApplication.getInstance().getCacheDir().getAbsolutePath();
        }

        return baseUpdateDir + File.separator + "new_version";
    }

    public static boolean installApk(Context context, String path) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        // Returns false without starting anything when the path is absent, is not a regular file
        // or is empty.
        if (file == null || !file.exists() || !file.isFile() || file.length() <= 0) {
            return false;
        }
        intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
        // Needed because the caller may pass a non-Activity context, such as a broadcast
        // receiver's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;

    }

    /**
     * Divides by 1024*1024 and keeps one decimal, so 1572864 bytes gives "1.5M". Zero or a
     * negative size gives "0M".
     */
    public static String formatSize(long size) {
        if (size <= 0)
            return "0M";

        float fsize = (float)size / (1024 * 1024);
        String str = String.format("%1$.1f", fsize);
        str += "M";
        return str;
    }
}
