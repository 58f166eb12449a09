/*
 * Settings screen. It toggles two boolean preferences, opens the about page and runs a
 * user-started update check. Every click handled in onClick also sends an analytics event. Each
 * checkbox image is drawn from the stored preference when the screen opens, then redrawn from the
 * new value on each toggle. checkUpdate shows a spinner dialog and hands it to
 * SettingUpdateCallback, which dismisses it when the result or error arrives. Checks started
 * within 2000 ms of the last one are dropped.
 */
package com.evrovan.kan.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.kan.R;
import com.evrovan.kan.checkupdate.UpdateCallback;
import com.evrovan.kan.checkupdate.UpdateFiles;
import com.evrovan.kan.net.pingback.PingBackReporter;
import com.evrovan.kan.ui.base.BaseActivity;
import com.evrovan.kan.util.PreferenceUtil;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Launches this screen from any context.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    TextView checkUpdateView, aboutView;
    ImageView backButton;
    View notWifiView, wifiAutoDownloadView;
    ImageView notWifiCheckbox, wifiAutoDownloadCheckbox;
    /**
     * Keeps the latest callback referenced by this activity while the request started in
     * checkUpdate is pending.
     */
    private UpdateCallback updateCallback;
    /**
     * Time of the last accepted update check in milliseconds; 0 means the first click is always
     * accepted.
     */
    private long lastCheckTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        PingBackReporter.reportEvent("setting", "enterPage");
        initViews();
    }

    private void initViews() {
        checkUpdateView = getView(R.id.check_update);
        aboutView = getView(R.id.about);
        backButton = getView(R.id.back_button);

        notWifiView = getView(R.id.not_wifi_reminder);
        notWifiCheckbox = getView(R.id.not_wifi_reminder_checkbox);
        wifiAutoDownloadView = getView(R.id.wifi_auto_download);
        wifiAutoDownloadCheckbox = getView(R.id.wifi_auto_download_checkbox);

        checkUpdateView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        backButton.setOnClickListener(this);

        notWifiView.setOnClickListener(this);
        wifiAutoDownloadView.setOnClickListener(this);

        // Both preferences default to true when never stored, matching the default
        // VideoPlayerActivity uses for the reminder key.
        boolean notWifiReminder = PreferenceUtil.getBoolean(this, "settings_not_wifi_reminder", true);
        notWifiCheckbox.setImageResource(notWifiReminder ? R.drawable.setting_checkbox_on : R.drawable.setting_checkbox_off);
        boolean wifiAutoDownload = PreferenceUtil.getBoolean(this, "settings_wifi_auto_download", true);
        wifiAutoDownloadCheckbox.setImageResource(wifiAutoDownload ? R.drawable.setting_checkbox_on : R.drawable.setting_checkbox_off);
    }

    @Override
    public void onClick(View view) {
        // Reused by both toggle branches to hold the value read before flipping.
        boolean checked;
        switch (view.getId()) {
            case R.id.back_button:
                // finish is called before the analytics reports, so the events are still sent
                // while the activity closes.
                finish();
                PingBackReporter.reportEvent("setting", "backClick");
                PingBackReporter.reportUmengEvent(this, "setting", "backClick");
                break;
            case R.id.check_update:
                PingBackReporter.reportEvent("setting", "checkUpdateClick");
                PingBackReporter.reportUmengEvent(this, "setting", "checkUpdateClick");
                checkUpdate();
                break;
            case R.id.about:
                AboutActivity.start(this);
                PingBackReporter.reportEvent("setting", "aboutClick");
                PingBackReporter.reportUmengEvent(this, "setting", "aboutClick");
                break;
            // Reads the stored value, writes its inverse, then draws and reports the new value.
            // For example, stored true writes false, shows the off image and reports "false".
            case R.id.not_wifi_reminder:
                checked = PreferenceUtil.getBoolean(this, "settings_not_wifi_reminder", true);
                PreferenceUtil.putBoolean(this, "settings_not_wifi_reminder", !checked);
                notWifiCheckbox.setImageResource(!checked ? R.drawable.setting_checkbox_on : R.drawable.setting_checkbox_off);
                PingBackReporter.reportEvent("setting", "notWifiClick", "notWifiCheckvalue", String.valueOf(!checked));
                PingBackReporter.reportUmengEvent(this, "setting", "notWifiClick", "notWifiCheckvalue", String.valueOf(!checked));
                break;
            case R.id.wifi_auto_download:
                checked = PreferenceUtil.getBoolean(this, "settings_wifi_auto_download", true);
                PreferenceUtil.putBoolean(this, "settings_wifi_auto_download", !checked);
                // Same result as the branch above written the other way round: checked true shows
                // off and false shows on, matching the new value !checked.
                wifiAutoDownloadCheckbox.setImageResource(checked ? R.drawable.setting_checkbox_off : R.drawable.setting_checkbox_on);
                PingBackReporter.reportEvent("setting", "wifiAutoDownload", "wifiAutoDownloadCheckvalue", String.valueOf(!checked));
                PingBackReporter.reportUmengEvent(this, "setting", "wifiAutoDownload", "wifiAutoDownloadCheckvalue", String.valueOf(!checked));
                break;
        }
    }

    /**
     * Drops calls within 2000 ms of the last accepted one. For example, a check at time 10000
     * blocks clicks until 12000, and a click at 11500 does nothing, so repeated taps don't stack
     * dialogs and requests.
     */
    public void checkUpdate() {
        if (System.currentTimeMillis() - lastCheckTime >= 2000) {
            lastCheckTime = System.currentTimeMillis();
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("正在检查更新,请稍候...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Back can dismiss the dialog, but touching outside it cannot.
            dialog.setCancelable(true);
            dialog.show();
            updateCallback = new SettingUpdateCallback(this, dialog);
            UpdateFiles.requestUpdate(updateCallback);
        }
    }
}
