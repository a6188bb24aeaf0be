/*
 * An IntentService that handles each start intent in turn on its worker thread. start packs the
 * arguments into extras. onHandleIntent sets up an optional notification, picks the target file
 * and calls download, which streams the response into the file and updates the progress. On
 * success the notification is cleared and the install event is posted if asked for; on failure the
 * partial file is deleted and a failure notification is left.
 */
package com.pelrorex.tryfits.common.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pelrorex.tryfits.common.data.eventData.InstallNeedPermission;
import com.pelrorex.tryfits.common.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version of the app (the url of the update info) into the app's files, showing
 * the progress as a notification, then posts InstallNeedPermission for the open screen to install
 * it (the screens check the install permission first).
 */
public class UpdateService extends IntentService {

    private static final String TAG = "UpdateService";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_VERSION = "version";
    private static final String EXTRA_APP_ID = "appId";
    private static final String EXTRA_ICON = "icon";
    private static final String EXTRA_NOTIFY = "notify";
    private static final String EXTRA_INSTALL = "install";
    private static final String CHANNEL_ID = "update";
    /**
     * A fixed id, so every progress update and the failure message replace one notification.
     */
    private static final int NOTIFICATION_ID = 0x7570;

    public UpdateService() {
        super(TAG);
    }

    /**
     * @param appId       the FileProvider authority the installer reads the file through
     * @param showProgress shows the download as a notification
     * @param install     posts InstallNeedPermission when the download is complete
     */
    public static void start(Context context, String url, String version, String appId, int iconRes,
                             boolean showProgress, boolean install) {
        // These extra keys are the ones onHandleIntent reads back.
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_VERSION, version);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_ICON, iconRes);
        intent.putExtra(EXTRA_NOTIFY, showProgress);
        intent.putExtra(EXTRA_INSTALL, install);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without a url does nothing.
        if (intent == null || intent.getStringExtra(EXTRA_URL) == null) {
            return;
        }
        NotificationCompat.Builder notification = null;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (intent.getBooleanExtra(EXTRA_NOTIFY, false)) {
            // Notification channels are needed from Android O on; creating an existing channel
            // again does not make a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "更新", NotificationManager.IMPORTANCE_LOW));
            }
            notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(intent.getIntExtra(EXTRA_ICON, android.R.drawable.stat_sys_download))
                    .setContentTitle("正在下载新版本")
                    .setOngoing(true);
        }
        // Uses the app's external files folder, or internal storage when getExternalFilesDir gives
        // null because external storage is not available.
        File dir = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir();
        // Version "2.1" gives try_2.1.apk; downloading the same version again overwrites the
        // earlier file.
        File apk = new File(dir, "try_" + intent.getStringExtra(EXTRA_VERSION) + ".apk");
        try {
            download(intent.getStringExtra(EXTRA_URL), apk, notification, manager);
        } catch (IOException e) {
            LogUtils.log(TAG, "download failed", e);
            // Deletes the partial file so no incomplete apk is left to install.
            apk.delete();
            if (notification != null) {
                // Turns the progress notification into a dismissible failure message;
                // setProgress(0, 0, false) removes the bar.
                manager.notify(NOTIFICATION_ID, notification.setContentTitle("下载失败").setOngoing(false).setProgress(0, 0, false).build());
            }
            return;
        }
        if (notification != null) {
            manager.cancel(NOTIFICATION_ID);
        }
        if (intent.getBooleanExtra(EXTRA_INSTALL, false)) {
            // Posted from the worker thread; the event carries the file path and the FileProvider
            // authority.
            EventBus.getDefault().post(new InstallNeedPermission(apk.getAbsolutePath(), intent.getStringExtra(EXTRA_APP_ID)));
        }
    }

    private void download(String url, File target, NotificationCompat.Builder notification, NotificationManager manager) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200, including an error page, counts as failure and goes
            // through the caller's cleanup.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // getContentLength is -1 when the server gives no length.
            long total = connection.getContentLength();
            long done = 0;
            int shown = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    done += read;
                    // With total 2,000,000 and done 500,000 this gives 25; with no known total it
                    // stays 0, and the bar is indeterminate (total <= 0).
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Updates only when the percent changes, so there are at most 101
                    // notifications, not one per 8 KB read.
                    if (notification != null && percent != shown) {
                        shown = percent;
                        manager.notify(NOTIFICATION_ID, notification.setProgress(100, percent, total <= 0).build());
                    }
                }
            }
        } finally {
            // Runs even when the status check throws.
            connection.disconnect();
        }
    }
}
