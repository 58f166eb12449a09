/*
 * Exercises the self-update flow against the shared server. It covers envelope parsing, the
 * ActivitySelfUpdate screen in its optional, mandatory and no-update forms, the in-app download
 * with progress, the wifi auto download, and the SelfUpdateService hand-off to DownloadManager.
 * Each test sets the package name and signatures that the package manager shadow reports for the
 * downloaded file, and these are compared with the signature that setUp gives the installed app. A
 * passing check ends in an ACTION_VIEW install intent; a failing one shows a toast, deletes the
 * file and starts nothing.
 */
package com.evrovan.kan.checkupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.kan.Harness;
import com.evrovan.kan.R;
import com.evrovan.kan.util.PreferenceUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    private static final String PACKAGE = "com.evrovan.kan";
    /**
     * Toast texts of the screen's own check; the service's texts differ and are listed in its
     * test.
     */
    private static final String BROKEN = "更新文件已损坏\n请重新下载安装包";
    private static final String TAMPERED = "下载的文件被篡改，非Kan更新包\n请重新下载安装包";
    private Context app;

    @Before
    public void setUp() throws Exception {
        Harness.server();
        app = RuntimeEnvironment.getApplication();
        // The installed app gets signer 0102, so a downloaded archive passes only when its signers
        // match that.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).signatures =
                new Signature[] {new Signature("0102")};
    }

    /** The offer that the update server stand-in makes, through the app's own request. */
    private static CheckSelfUpdateItem offer() throws InterruptedException {
        CheckSelfUpdateItem[] offer = new CheckSelfUpdateItem[1];
        // The offer is fetched through the app's real request path. onUpdateError is left empty,
        // so an error shows up only as the wait timing out.
        UpdateFiles.requestUpdate(new UpdateCallback() {
            @Override
            public void onUpdateAvailable(CheckSelfUpdateItem update) {
                offer[0] = update;
            }

            @Override
            public void onUpdateError(String error) {
            }
        });
        Harness.waitUntil(() -> offer[0] != null);
        return offer[0];
    }

    private static ActivitySelfUpdate open(CheckSelfUpdateItem item, int from) throws Exception {
        // Starts the screen from a paused home activity, then launches the explicit intent that
        // start queued.
        ActivitySelfUpdate.start(Harness.home(), item, from);
        return Harness.start(Harness.nextStarted());
    }

    /** What the package parser reports for the downloaded file. */
    private void archive(CheckSelfUpdateItem item, String packageName, String... signers) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // With no signers the signatures stay null, which is the case of an archive that carries
        // none.
        if (signers.length > 0) {
            info.signatures = new Signature[signers.length];
            for (int i = 0; i < signers.length; i++) {
                info.signatures[i] = new Signature(signers[i]);
            }
        }
        // The shadow keys the info by file path, so it applies to whatever file is later written
        // at getApkPath(item).
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(UpdateFiles.getApkPath(item), info);
    }

    /**
     * Saves the downloaded file of one case {toast, package, signers...}: not a zip when the
     * package is null, else a zip that the parser reports with that package and those signers.
     */
    private File download(CheckSelfUpdateItem item, String[] check) throws java.io.IOException {
        File apk = new File(UpdateFiles.getApkPath(item));
        if (check[1] == null) {
            Files.write(apk.toPath(), new byte[] {1, 2, 3});
        } else {
            Harness.writeZip(apk);
            // The first two entries are the toast and the package; copyOfRange keeps the rest as
            // signers, so {TAMPERED, PACKAGE, "0a0b"} yields the single signer 0a0b.
            archive(item, check[1], java.util.Arrays.copyOfRange(check, 2, check.length));
        }
        return apk;
    }

    private static void assertInstalling(CheckSelfUpdateItem item, Intent install) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent names the downloaded file by file URI, with the package-archive MIME
        // type.
        assertEquals("file://" + UpdateFiles.getApkPath(item), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    private static CheckSelfUpdateItem item(int status) {
        CheckSelfUpdateItem item = new CheckSelfUpdateItem();
        item.setVersion("1.2");
        item.setVersionCode(3);
        item.setDownurl("http://api.updates.example/download/kan.apk");
        item.setBytesize(1572864);
        item.setChangelog("修复问题");
        item.setStatus(status);
        return item;
    }

    @Test
    public void updateScreenShowsTheOfferAsOptionalMandatoryOrNone() throws Exception {
        // Status 1 opened with from 2 shows the optional group with the download label; the later
        // button closes the screen and shows a toast.
        ActivitySelfUpdate screen = open(item(1), 2);
        assertEquals("版本:1.2", ((TextView) screen.findViewById(R.id.text_version)).getText());
        assertEquals("大小:1.5M", ((TextView) screen.findViewById(R.id.text_size)).getText());
        assertEquals("修复问题", ((TextView) screen.findViewById(R.id.text_changelog)).getText());
        assertEquals("立即升级", ((Button) screen.findViewById(R.id.button_upgrade)).getText());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.optional_update_group).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.must_update_group).getVisibility());
        screen.findViewById(R.id.button_later_install).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("您可到设置手动升级", ShadowToast.getTextOfLatestToast());

        screen = open(item(2), 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.must_update_group).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.optional_update_group).getVisibility());
        // A mandatory offer ignores back, so the screen does not finish.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        screen = open(item(0), 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_update_layout).getVisibility());
        screen.findViewById(R.id.button_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void primaryDownloadsInTheAppWithProgressThenInstallsTheCheckedPackage() throws Exception {
        CheckSelfUpdateItem item = offer();
        // The server's offer is made mandatory, and any earlier file is removed so that the
        // download really runs.
        item.setStatus(2);
        UpdateFiles.deleteDownloaded(item);
        // The archive info is set before the file exists, so the check that follows the download
        // finds a matching package and signer.
        archive(item, PACKAGE, "0102");
        ActivitySelfUpdate screen = open(item, 1);
        screen.findViewById(R.id.button_primary).performClick();
        // Idling after the click lets the screen switch from the offer details to the progress
        // group.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_group).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.update_info_layout).getVisibility());

        assertInstalling(item, Harness.awaitStarted());
        assertEquals("100%", screen.progressText.getText().toString());
        // The saved file's length must equal the offered byte size, which shows the whole download
        // was written.
        assertEquals(item.getBytesize(), new File(UpdateFiles.getApkPath(item)).length());
    }

    @Test
    public void wifiAutoDownloadSavesTheFileFromHomeWithoutInstalling() throws Exception {
        CheckSelfUpdateItem item = offer();
        UpdateFiles.deleteDownloaded(item);
        Harness.wifi();
        // On wifi with from 2, opening the screen is enough to start the download; the wait ends
        // when the file reaches the offered size.
        open(item, 2);
        File apk = new File(UpdateFiles.getApkPath(item));
        Harness.waitUntil(() -> apk.length() == item.getBytesize());
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is started after the download, so the auto download never installs on its own.
        assertNull(Harness.nextStarted());
    }

    @Test
    public void inAppInstallDeletesAndRedrawsOnABrokenOrForeignPackage() throws Exception {
        CheckSelfUpdateItem item = item(1);
        // Four ways to fail: the file is not a zip, names another package, names the right package
        // with no signatures, or names the right package with a signer other than 0102.
        String[][] cases = {{BROKEN, null}, {TAMPERED, "com.other"}, {TAMPERED, PACKAGE}, {TAMPERED, PACKAGE, "0a0b"}};
        for (String[] check : cases) {
            File apk = download(item, check);
            ActivitySelfUpdate screen = open(item, 1);
            // An existing file switches the button to its install label before any click.
            assertEquals("安装新版", ((Button) screen.findViewById(R.id.button_upgrade)).getText());
            screen.findViewById(R.id.button_upgrade).performClick();
            assertEquals(check[0], ShadowToast.getTextOfLatestToast());
            assertFalse(apk.exists());
            // After the file is deleted, the button falls back to the download label so the user
            // can fetch the file again.
            assertEquals("立即升级", ((Button) screen.findViewById(R.id.button_upgrade)).getText());
            assertNull(Harness.nextStarted());
        }
    }

    private SelfUpdateService startService(CheckSelfUpdateItem item) throws Exception {
        ActivitySelfUpdate screen = open(item, 1);
        // Here the upgrade button finishes the screen and starts SelfUpdateService; the queued
        // service intent is then run through create and one start command.
        screen.findViewById(R.id.button_upgrade).performClick();
        assertTrue(screen.isFinishing());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(SelfUpdateService.class, start).create().startCommand(0, 1).get();
    }

    private void complete(long id) {
        // DownloadManager's completion broadcast, delivered by idling the main looper.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void upgradeHandsTheDownloadToDownloadManagerAndInstallsOnCompletion() throws Exception {
        CheckSelfUpdateItem item = offer();
        SelfUpdateService service = startService(item);
        // The service stores the DownloadManager id under this key; the test reads it back to find
        // the enqueued request, and -1 would mean nothing was stored.
        long id = PreferenceUtil.getLong(app, "update_last_index_num", -1L);
        DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(id);
        assertEquals(item.getDownurl(), shadowOf(request).getUri().toString());
        assertEquals("file://" + UpdateFiles.getApkPath(item), shadowOf(request).getDestination().toString());
        assertEquals("Kan发布新版了", shadowOf(request).getTitle());

        // The DownloadManager shadow does not download, so the test writes the file itself and
        // registers matching archive info before the completion broadcast.
        Harness.writeZip(new File(UpdateFiles.getApkPath(item)));
        archive(item, PACKAGE, "0102");
        complete(id);
        assertInstalling(item, Harness.nextStarted());
        // After the install intent, the service has stopped itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void downloadCompletionDeletesABrokenOrForeignPackageAndIgnoresOtherDownloads() throws Exception {
        CheckSelfUpdateItem item = item(1);
        startService(item);
        long id = PreferenceUtil.getLong(app, "update_last_index_num", -1L);
        File apk = new File(UpdateFiles.getApkPath(item));
        Harness.writeZip(apk);
        // A completion for another id is ignored, which leaves the file in place.
        complete(id + 1);
        assertTrue(apk.exists());

        // The same four failures as in the screen test, with the service's own toast texts.
        String[][] cases = {{"更新文件已损坏，请重新下载", null}, {"下载的文件被篡改，非Kan更新包", "com.other"},
                {"下载的文件被篡改，非Kan更新包", PACKAGE}, {"下载的文件被篡改，非Kan更新包", PACKAGE, "0a0b"}};
        for (String[] check : cases) {
            download(item, check);
            complete(id);
            assertEquals(check[0], ShadowToast.getTextOfLatestToast());
            assertFalse(apk.exists());
            assertNull(Harness.nextStarted());
        }
    }

    @Test
    public void envelopeParsing() {
        assertNull(UpdateResponseParser.parseUpdateItem(""));
        assertNull(UpdateResponseParser.parseUpdateItem("<html>"));
        // With code 0 the data is ignored even though it holds a version and status 1, so the item
        // reports no update and no version.
        CheckSelfUpdateItem none = UpdateResponseParser.parseUpdateItem("{\"status\":{\"code\":0},\"data\":{\"version\":\"9\",\"status\":1}}");
        assertFalse(none.hasUpdate());
        assertNull(none.getVersion());

        CheckSelfUpdateItem object = UpdateResponseParser.parseUpdateItem("{\"status\":{\"code\":1,\"message\":\"ok\"},"
                + "\"data\":{\"version\":\"1.1\",\"versioncode\":2,\"downurl\":\"http://d/k.apk\",\"changelog\":\"c\",\"bytesize\":10,\"status\":2}}");
        assertEquals("1.1", object.getVersion());
        assertEquals(2, object.getVersionCode());
        assertEquals("http://d/k.apk", object.getDownurl());
        assertEquals(10, object.getBytesize());
        assertTrue(object.isMustUpdate());

        // The data may also arrive as a JSON string inside the envelope, and it parses to the same
        // fields.
        CheckSelfUpdateItem text = UpdateResponseParser.parseUpdateItem("{\"status\":{\"code\":1},\"data\":\"{\\\"version\\\":\\\"1.2\\\",\\\"status\\\":1}\"}");
        assertEquals("1.2", text.getVersion());
        assertTrue(text.hasUpdate());
        assertFalse(text.isMustUpdate());
    }

    @Test
    public void formatSize() {
        // Zero prints with no decimal part, while 1572864 bytes gives one decimal place, 1.5M.
        assertEquals("0M", UpdateFiles.formatSize(0));
        assertEquals("1.5M", UpdateFiles.formatSize(1572864));
    }
}
