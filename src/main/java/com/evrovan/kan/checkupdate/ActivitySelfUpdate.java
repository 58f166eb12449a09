/*
 * Shows the update prompt for a CheckSelfUpdateItem passed in by start, and runs its download and
 * install. initViews reads the item and its source, binds the views, and calls updateViews.
 * updateViews picks the mandatory, optional or no-update panel and sets the labels, based on
 * whether the APK already exists at UpdateFiles.getApkPath. A download goes either through xUtils
 * HttpUtils, with ApkDownloadCallback or ProgressUpdateCallback, or through SelfUpdateService.
 * Every install goes through installDownloadedApk. That method checks the zip, the package name
 * and the signature set, and deletes the file and refreshes the panel when any check fails. Only
 * one HttpHandler download is kept at a time.
 */
package com.evrovan.kan.checkupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.HttpHandler;
import com.evrovan.kan.KanApplication;
import com.evrovan.kan.R;
import com.evrovan.kan.util.NetworkUtil;
import com.evrovan.kan.util.PreferenceUtil;
import com.evrovan.kan.util.ZipFileChecker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Arrays;
import java.util.HashSet;

public class ActivitySelfUpdate extends Activity implements View.OnClickListener {

    private TextView titleView;
    RelativeLayout updateInfoLayout, downloadingLayout;
    private RelativeLayout noUpdateLayout;
    private TextView versionView,sizeView;
    private Button laterButton,upgradeButton;
    private LinearLayout versionContainer;
    private LinearLayout headerContainer, progressContainer, optionalUpdateContainer;
    private TextView changelogView;
    private LinearLayout mustUpdateContainer;
    private Button closeButton, primaryButton;
    private HttpHandler downloadHandler;
    private CheckSelfUpdateItem updateItem;
    ProgressBar downloadProgress;
    TextView progressText;
    private Context activity;
    private int fromSource;

    /**
     * The extra keys "item" and "mFrom" must match what initViews reads. A from value of 2 turns
     * on the Wi-Fi auto-download and the toast shown when the user picks later.
     */
    public static void start(Context context, CheckSelfUpdateItem item, int from) {
        Intent intent = new Intent(context, ActivitySelfUpdate.class);

        intent.putExtra("item", item);
        intent.putExtra("mFrom", from);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_update_activity);
        activity = this;
        initViews();
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        updateItem = (CheckSelfUpdateItem) getIntent().getSerializableExtra("item");
        // When "mFrom" is missing it defaults to 1, which disables the auto-download below.
        fromSource = getIntent().getIntExtra("mFrom", 1);
        // With no item the screen closes before any view is bound, so updateViews never runs on a
        // null item.
        if (updateItem == null) {
            finish();
            return;
        }
        titleView = findViewById(R.id.text_title);
        versionView = findViewById(R.id.text_version);
        sizeView = findViewById(R.id.text_size);
        versionContainer = findViewById(R.id.view_group_version);
        changelogView = findViewById(R.id.text_changelog);
        laterButton = findViewById(R.id.button_later_install);
        upgradeButton = findViewById(R.id.button_upgrade);
        downloadProgress = findViewById(R.id.progress_percent);
        progressText = findViewById(R.id.text_progress);
        headerContainer = findViewById(R.id.head_group);
        progressContainer = findViewById(R.id.irregular_view);
        optionalUpdateContainer = findViewById(R.id.optional_update_group);
        updateInfoLayout = findViewById(R.id.update_info_layout);
        downloadingLayout = findViewById(R.id.progress_group);
        noUpdateLayout = findViewById(R.id.no_update_layout);
        closeButton = findViewById(R.id.button_close);
        mustUpdateContainer = findViewById(R.id.must_update_group);
        primaryButton = findViewById(R.id.button_primary);
        laterButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);

        closeButton.setOnClickListener(this);
        primaryButton.setOnClickListener(this);

        updateViews();

        if(fromSource == 2) {
            // The auto-download runs only when the source is 2, the device is on Wi-Fi, and the
            // "settings_wifi_auto_download" preference is true or unset. install is false, so the
            // file is only saved and nothing installs until the user taps a button.
            if(NetworkUtil.isWifiNetwork(this) && PreferenceUtil.getBoolean(this, "settings_wifi_auto_download", true)) {
                downloadApk(updateItem.getDownurl(), UpdateFiles.getApkPath(updateItem), false);
            }
        }
    }

    private void updateViews() {
        // These two lines reset to the info panel, which matters when installDownloadedApk calls
        // this again after deleting a bad file.
        downloadingLayout.setVisibility(View.GONE);
        updateInfoLayout.setVisibility(View.VISIBLE);

        if (updateItem.hasUpdate()) {
            updateInfoLayout.setVisibility(View.VISIBLE);
            if (updateItem.isMustUpdate()) {
                mustUpdateContainer.setVisibility(View.VISIBLE);
            } else {
                optionalUpdateContainer.setVisibility(View.VISIBLE);
            }
            // Whether the file is already downloaded decides the labels. When it is, the size line
            // reads "已下载" and both buttons offer install; otherwise the size line shows the byte
            // size and the buttons offer upgrade.
            if (UpdateFiles.isDownloaded(updateItem)) {
                sizeView.setText("已下载");
                primaryButton.setText("安装新版");
                upgradeButton.setText("安装新版");
            } else {
                sizeView.setText("大小:" + UpdateFiles.formatSize(updateItem.getBytesize()));
                primaryButton.setText("立即升级");
                upgradeButton.setText("立即升级");
            }
            versionView.setText("版本:" + updateItem.getVersion());
            setChangelog(updateItem.getChangelog());
        } else {
            noUpdateLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setChangelog(CharSequence changelog) {
        if (changelogView != null) {
            changelogView.setText(changelog);
        }
    }

    final void installDownloadedApk() {
        boolean needFlush = false;
        // A file that fails the zip check is not opened as a package at all and goes straight to
        // the corrupt-file branch.
        if (ZipFileChecker.isValidZip(UpdateFiles.getApkPath(updateItem))) {
            PackageInfo packageInfo = KanApplication.getInstance().getPackageManager()
                    .getPackageArchiveInfo(UpdateFiles.getApkPath(updateItem), PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            // The package name is compared, ignoring case, with the name recorded in the app
            // config at startup. A null archive info, a different name or a signature mismatch all
            // lead to the tampered branch.
            if (packageInfo != null && packageInfo.packageName.equalsIgnoreCase(KanApplication.getAppConfig().packageName)
                    && hasInstalledSignatures(packageInfo)) {
                UpdateFiles.installApk(KanApplication.getInstance(), UpdateFiles.getApkPath(updateItem));
            } else {
                String format = String.format("下载的文件被篡改，非%s更新包\n请重新下载安装包", getString(R.string.app_name));
                Toast.makeText(KanApplication.getInstance(), format, Toast.LENGTH_LONG).show();
                UpdateFiles.deleteDownloaded(updateItem);
                // The refresh after deleting the file sets the buttons back to the upgrade labels,
                // because isDownloaded is now false.
                needFlush = true;
            }
        } else {
            Toast.makeText(KanApplication.getInstance(), "更新文件已损坏\n请重新下载安装包", Toast.LENGTH_LONG).show();
            UpdateFiles.deleteDownloaded(updateItem);
            needFlush = true;
        }
        if (needFlush) {
            updateViews();
        }
    }

    private boolean hasInstalledSignatures(PackageInfo archiveInfo) {
        // An archive that carries no signatures is rejected outright.
        if (archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = KanApplication.getInstance().getPackageManager()
                    .getPackageInfo(KanApplication.getInstance().getPackageName(), PackageManager.GET_SIGNATURES);
            // The signatures are compared as sets, so order is ignored. Installed {A,B} against
            // archive {B,A} passes, while archive {A} alone fails.
            return installed.signatures != null
                    && new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // laterButton only dismisses the screen. With source 2, a toast points the user to
        // settings.
        if (v == laterButton) {
            finish();
            if(fromSource == 2) {
                Toast.makeText(activity, "您可到设置手动升级", Toast.LENGTH_LONG).show();
            }
        } else if (v == upgradeButton) {
            // If the file is already present it is installed. Otherwise any partial file is
            // deleted first. From API 9 the download is handed to SelfUpdateService; below that it
            // runs here with install set to true. The screen then closes in both cases.
            if (UpdateFiles.isDownloaded(updateItem)) {
                installDownloadedApk();
            } else {
                UpdateFiles.deleteDownloaded(updateItem);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    SelfUpdateService.start(this, updateItem);
                } else {
                    downloadApk(updateItem.getDownurl(), UpdateFiles.getApkPath(updateItem), true);
                }
                finish();
            }
        } else if (v == closeButton) {
            finish();
        } else if (v == primaryButton) {
            // Unlike upgradeButton, this path keeps the screen open and shows the progress panel
            // through ProgressUpdateCallback.
            if (UpdateFiles.isDownloaded(updateItem)) {
                installDownloadedApk();
            } else {
                downloadApkWithProgress(updateItem.getDownurl(), UpdateFiles.getApkPath(updateItem));
            }
        }
    }

    private void downloadApk(String url, String savepath, boolean install) {
        // Cancelling the previous handler keeps only one download writing to the same save path.
        if (downloadHandler != null) {
            downloadHandler.cancel();
        }
        // The two booleans turn on auto-resume and turn off auto-rename, so the file lands exactly
        // at the path that isDownloaded and installDownloadedApk check.
        downloadHandler = new com.lidroid.xutils.HttpUtils().download(url, savepath, true, false, new ApkDownloadCallback(this, install));
    }

    /**
     * 显示下载进度，进行下载
     */
    private void downloadApkWithProgress(String url, String savepath) {
        if (downloadHandler != null) {
            downloadHandler.cancel();
        }
        downloadHandler = new com.lidroid.xutils.HttpUtils().download(url, savepath, true, false, new ProgressUpdateCallback(this));
    }

    @Override
    public void onBackPressed() {
        // Back is ignored for a mandatory update, so the only ways out are the buttons.
        if (!updateItem.isMustUpdate()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
