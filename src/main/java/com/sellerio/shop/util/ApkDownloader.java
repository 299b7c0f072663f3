/*
 * Downloads an APK through the system DownloadManager into the public Downloads directory, then
 * opens the package installer on the file when that download completes. downloadApk registers a
 * receiver and records the download id. The receiver ignores completions with other ids; for its
 * own id it unregisters itself and clears the downloading flag. One instance runs one download at
 * a time.
 */
package com.sellerio.shop.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.io.File;

public class ApkDownloader {

  private DownloadManager downloadManager;
  /**
   * Blocks further downloadApk calls until the receiver sees this download complete; if that
   * broadcast never arrives, the instance stays blocked.
   */
  private boolean downloading = false;

  private String apkPath;

  private long downloadId = -1;

  @SuppressLint({"ServiceCast", "NewApi"})
  public void downloadApk(String url, String appName) {
    if (downloading) {
      return;
    }
    // A file left under the same name is deleted first, so the completed download sits at apkPath,
    // where the receiver checks for it and installs from.
    apkPath = FileUtils.getDownloadDir() + appName + ".apk";
    if (FileUtils.fileExists(apkPath)) {
      File file = new File(apkPath);
      file.delete();
    }

    InstallReceiver receiver = new InstallReceiver();
    // Registered before enqueueing, so even a fast completion broadcast reaches it.
    ResourceUtil.getAppContext().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
    // The destination must match apkPath built above from getDownloadDir, since the receiver
    // checks and installs from apkPath.
    request.setDestinationInExternalPublicDir(FileUtils.getDownloadRelativeDir(),
        appName + ".apk");
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
    request.setTitle(appName);
    request.setShowRunningNotification(true);
    request.setVisibleInDownloadsUi(false);
    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
    request.setMimeType("application/vnd.android.package-archive");
    downloadManager = (DownloadManager) ResourceUtil.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
    downloadId = downloadManager.enqueue(request);
    downloading = true;
  }

  class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
      // Broadcasts without an id, or for other downloads, are ignored and leave the receiver
      // registered.
      if (id == -1 || id != downloadId) {
        return;
      }
      ResourceUtil.getAppContext().unregisterReceiver(this);
      downloading = false;
      // A completed download with no file at apkPath ends here without starting the installer.
      if (!FileUtils.fileExists(apkPath)) {
        return;
      }
      Intent installIntent = new Intent(Intent.ACTION_VIEW);
      // NEW_TASK is required because the activity is started from the application context, not
      // from an Activity.
      installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      installIntent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
      ResourceUtil.getAppContext().startActivity(installIntent);
    }
  }
}
