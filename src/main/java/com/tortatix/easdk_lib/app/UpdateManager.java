/*
 * Forces an app update when the installed version code is below the lowest allowed version held in
 * the session's version data. checkUpdate shows a dialog that cannot be dismissed. Pressing its
 * button either opens the store chooser or starts ApkDownloadTask, depending on XmlConfig. On the
 * sideload path, installApk handles the install-unknown-apps permission on Android O and later. If
 * it is missing, a dialog leads to requestPermissions, then onRequestPermissionsResult, then the
 * settings screen, then onActivityResult, which retries installApk. Once the permission is held,
 * startInstall checks the archive and launches the system installer. The host Activity must
 * forward its onActivityResult and onRequestPermissionsResult calls here, and the context passed
 * in must be an Activity for any result-based launch.
 */
package com.tortatix.easdk_lib.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.tortatix.easdk_base.app.AppContext;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.ExecutorUtils;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.StorageUtils;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.bean.VersionDataBean;
import com.tortatix.easdk_lib.update.ApkDownloadTask;
import com.tortatix.easdk_lib.utils.XmlConfig;

import java.io.File;

public class UpdateManager {
  /**
   * Resolved on the first getApkDir call and then kept for the life of the process. Later calls
   * ignore their context.
   */
  private static String apkDir;
  /**
   * Request codes for the activity results and permission request that this class itself starts.
   * They must not collide with codes the host Activity uses elsewhere.
   */
  private static final int REQUEST_CHECK_UPDATE_CODE = 10005;
  private static final int REQUEST_INSTALL_APK = 10008;
  private static final int PERMISSIONS_REQUEST_INSTALL_APK = 10006;
  private static final int REQUEST_NOT_INSTALL_APK = 10010;
  /**
   * The checks are independent ifs on distinct codes. REQUEST_CHECK_UPDATE_CODE reruns checkUpdate
   * after the store returns, so the dialog reappears while the version is still too low.
   * REQUEST_INSTALL_APK retries installApk after the settings screen, which re-checks the
   * permission. REQUEST_NOT_INSTALL_APK means control came back from the installer.
   */
  public static void onActivityResult(final Context context, int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_CHECK_UPDATE_CODE) {
      checkUpdate(context);
    }
    if (requestCode == REQUEST_INSTALL_APK) {
      installApk(context, new File(getApkDir(context), "solnerex.apk"));
    }
    if (requestCode == REQUEST_NOT_INSTALL_APK) {
      ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_lib_not_install_new_apk_hint_text"));
    }
  }

  public static void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
    // A null or empty grantResults, for example from an interrupted request, counts as denied and
    // sends the user to the unknown-sources settings page instead.
    if (requestCode == PERMISSIONS_REQUEST_INSTALL_APK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (grantResults == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        requestUnknownSourcesSettings(context);
      } else {
        startInstall(context, new File(getApkDir(context), "solnerex.apk"));
      }
    }
  }

  /**
   * 检查版本更新
   */
  public static boolean checkUpdate(final Context context) {
    // Stays false when the version data or its update URL is null, so no dialog appears in that
    // case.
    boolean showUpdate = false;
    VersionDataBean versionData = UserSession.getInstance().getVersionData();
    if (versionData != null && versionData.getUpdateUrl() != null) {
      int lowestVersionCode = versionData.getLowestVersionCode();
      long currentVersionCode = getVersionCode(context);
      // Example: an installed code of 12 with a lowest of 15 shows the dialog. A code of 15 or
      // higher does not. A code of -1, meaning the version lookup failed, also skips the forced
      // update.
      if (currentVersionCode != -1 && currentVersionCode < lowestVersionCode) {
        showUpdate = true;
        showUpdateDialog(context, versionData);
      }
    }
    // When no update is forced, any previously downloaded solnerex.apk in the APK directory is
    // deleted so an old package is not left behind. A SecurityException from delete is logged and
    // ignored.
    if (!showUpdate) {
      File apkFile = new File(getApkDir(context), "solnerex.apk");
      if (apkFile.exists()) {
        try {
          apkFile.delete();
        } catch (SecurityException e) {
          e.printStackTrace();
          Logger.error("UpdateManager---delete apkFile error : " + e.getMessage());
        }
      }
    }
    return showUpdate;
  }

  /**
   * 获取apk保存目录
   *
   * @param context
   * @return
   */
  public static String getApkDir(Context context) {
    // Prefers the external cache dir when external storage is available and that dir is non-null.
    // Otherwise it uses the internal cache dir. A null context falls back to
    // AppContext.getContext().
    if (apkDir == null) {
      if (context == null) {
        context = AppContext.getContext();
      }
      if (StorageUtils.isExternalStorageAvailable(context)) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir != null) {
          apkDir = cacheDir.getAbsolutePath();
        }
      }
      if (apkDir == null) {
        apkDir = context.getCacheDir().getAbsolutePath();
      }
    }
    return apkDir;
  }


  private static void showUpdateDialog(final Context context, final VersionDataBean versionData) {
    // Non-cancelable, with only a positive button, so the user cannot leave without choosing to
    // update. The button's click also dismisses the dialog.
    new AlertDialog.Builder(context)
      .setTitle(ResourceUtils.getString(context, "ea_lib_alert_title"))
      .setMessage(versionData.getMessage() + "")
      .setPositiveButton(ResourceUtils.getString(context, "ea_lib_alert_ok_text"), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (XmlConfig.isGoogle(context)) {
            openGooglePlay(context);
          } else {
            new ApkDownloadTask(context, versionData.getUpdateUrl()).executeOnExecutor(ExecutorUtils.getExecutor());
          }
        }
      })
      .setCancelable(false).show();
  }

  /**
   * 安装新程序
   *
   * @param context
   * @param apkFile
   */
  private static void startInstall(final Context context, File apkFile) {
    // Stops with a toast when the file is missing or its package name differs from this app's, so
    // only an archive of this same package is handed to the installer.
    if (!isOwnPackageArchive(context, apkFile)) {
      Logger.error("UpdateManager---apk package does not match : " + apkFile.getName());
      ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_lib_not_install_new_apk_hint_text"));
      return;
    }
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    Uri data = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//添加这一句表示对目标应用临时授权该Uri所代表的文件
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      data = FileProvider.getUriForFile(context, context.getPackageName() + "easdk.fileprovider", apkFile);
    } else {
      data = Uri.fromFile(apkFile);
    }
    intent.setDataAndType(data, "application/vnd.android.package-archive");
    // startActivityForResult needs an Activity, so any other context only shows a toast and no
    // installer opens.
    if (context instanceof Activity) {
      ((Activity) context).startActivityForResult(intent, REQUEST_NOT_INSTALL_APK);
    } else {
      ToastManager.getInstance(context).makeCommonToast("init context must be a Activity instance!");
    }
  }

  /**
   * 安装 apk
   *
   * @param context
   */
  public static void installApk(final Context context, File apkFile) {
    // 先判断手机是否有权限安装应用，若没有，则弹窗请求授权
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Reports whether this app may request package installs. A false result triggers the
      // explanation dialog below.
      boolean hasPermission = context.getPackageManager().canRequestPackageInstalls();
      Logger.debug("UpdateManager---hasPermission = " + hasPermission);
      if (!hasPermission) {
        // 弹窗提示用户需授权
        new AlertDialog.Builder(context)
                .setTitle(ResourceUtils.getString(context, "ea_lib_alert_title"))
                .setMessage(ResourceUtils.getString(context, "ea_lib_install_permission_hint_text"))
                .setNegativeButton(ResourceUtils.getString(context, "ea_lib_alert_cancel_text"), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_lib_not_install_new_apk_hint_text"));
                  }
                })
                .setPositiveButton(ResourceUtils.getString(context, "ea_lib_alert_ok_text"), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    if (context instanceof Activity) {
                      ((Activity) context).requestPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, PERMISSIONS_REQUEST_INSTALL_APK);
                    } else {
                      Toast.makeText(context, "init context must be a Activity", Toast.LENGTH_SHORT).show();
                    }
                  }
                }).setCancelable(false)
                .show();
        // Returns so the install waits for the permission flow, which resumes in
        // onRequestPermissionsResult or onActivityResult.
        return;
      }
    }
    // Reached below Android O, or when the permission is already held.
    startInstall(context, apkFile);
  }

  /**
   * 打开谷歌商店
   *
   * @param context
   */
  private static void openGooglePlay(Context context) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
    // The intent is pinned to the store app's activity class. resolveActivity below checks this
    // explicit intent, while the chooser that wraps it is what actually gets launched.
    intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
    Intent chooser = Intent.createChooser(intent, ResourceUtils.getString(context, "ea_lib_choose_play_title"));
    /**然后检查Google Play商店是否安装 如果安装了 那我们再打开应用详情页面*/
    if (intent.resolveActivity(context.getPackageManager()) != null) {
      if (context instanceof Activity) {
        ((Activity) context).startActivityForResult(chooser, REQUEST_CHECK_UPDATE_CODE);
      } else {
        ToastManager.getInstance(context).makeCommonToast("init context must be a Activity instance!");
      }
    } else {
      // 没有安装 GooglePlay
      Toast.makeText(context, ResourceUtils.getString(context, "ea_lib_install_google_play_first_text"), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * 打开 未知来源应用安装设置
   *
   * @param context
   */
  private static void requestUnknownSourcesSettings(Context context) {
    // The package: URI opens the unknown-sources settings page for this app only. Returning from
    // it arrives as REQUEST_INSTALL_APK.
    Uri packageUri = Uri.parse("package:" + context.getPackageName());
    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
    if (context instanceof Activity) {
      ((Activity) context).startActivityForResult(intent, REQUEST_INSTALL_APK);
    } else {
      ToastManager.getInstance(context).makeCommonToast("init context must be a Activity");
    }
  }

  private static boolean isOwnPackageArchive(Context context, File apkFile) {
    if (apkFile == null || !apkFile.isFile()) {
      return false;
    }
    // getPackageArchiveInfo returns null when the file is not a readable APK, and that makes the
    // check fail.
    PackageInfo archiveInfo = context.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
    return archiveInfo != null && context.getPackageName().equals(archiveInfo.packageName);
  }

  /**
   * Returns -1 when this app's own package info cannot be found. On Android P and later the long
   * version code is used, and on older versions the int versionCode.
   */
  private static long getVersionCode(Context context) {
    PackageManager manager = context.getPackageManager();
    PackageInfo info;
    try {
      info = manager.getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      Logger.error("UpdateManager---getVersionCode error : " + e.getMessage());
      return -1;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      return info.getLongVersionCode();
    } else {
      return info.versionCode;
    }
  }
}
