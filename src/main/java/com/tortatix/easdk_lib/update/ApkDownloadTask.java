/*
 * Downloads an update APK in the background with a progress dialog and installs it when done,
 * resuming a partial file when possible. onPreExecute runs first on the UI thread to create the
 * target file and show the dialog. doInBackground streams the response into that file and
 * publishes percentages, which onProgressUpdate forwards to the dialog. onPostExecute installs on
 * a null result and shows a network-error toast on any other result. The expected total size is
 * saved in AppPreferences on a fresh download so that a resumed run can compare against it.
 */
package com.tortatix.easdk_lib.update;

import android.content.Context;
import android.os.AsyncTask;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.view.DownloadApkDialog;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.app.AppPreferences;
import com.tortatix.easdk_lib.app.UpdateManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 下载APK
 */
public class ApkDownloadTask extends AsyncTask<Object, Float, Object> {

    /**
     * Held weakly so the task does not keep an Activity alive; get() can return null once the
     * context has been collected.
     */
    private WeakReference<Context> contextRef;
    private DownloadApkDialog progressDialog;
    private HttpURLConnection connection;
    private FileOutputStream outputStream;
    private BufferedInputStream inputStream;
    private File apkFile;


    private long totalSize;
    private long downloadedSize;

    /**
     * Shared by the recursive retries and never reset, so at most four attempts run: the first one
     * plus three retries after IOExceptions.
     */
    private int retryCount;
    private String url;

    public ApkDownloadTask(Context context, String url) {
        this.contextRef = new WeakReference<>(context);
        this.url = url;
    }

    /**
     * 字节到MB
     */
    private float toMegabytes(long bytes) {
        // Rounds to two decimals: 1,000,000 bytes is 0.9537 MB, times 100 is 95.37, which rounds
        // to 95 and gives 0.95.
        return Math.round(bytes * 1.0f / 1024 / 1024 * 100) / 100f;
    }

    // 已下载的文件大小
    private long getHaveDownloadedSize(File apkFile) {
        // Measures the partial download by reading the whole file and counting bytes. A missing
        // file gives 0, and a read error returns the count reached so far.
        if (!apkFile.exists())
            return 0;
        FileInputStream finput = null;
        BufferedInputStream binput = null;
        long length = 0;
        try {
            finput = new FileInputStream(apkFile);
            binput = new BufferedInputStream(finput);
            byte[] buffer = new byte[1024];
            int readSize = -1;
            while ((readSize = binput.read(buffer)) != -1) {
                length += readSize;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.error("UpdateAsyncTask---getHaveDownloadedSize FileNotFoundException : "
                    + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("UpdateAsyncTask---getHaveDownloadedSize IOException : "
                    + e.getMessage());
        } finally {
            closeInputStream(binput);
            closeInputStream(finput);
        }
        return length;
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        closeInputStream(inputStream);
        closeOutputStream(outputStream);
        if (connection != null)
            connection.disconnect();
    }

    /**
     * 关闭InputStream
     */
    private void closeInputStream(InputStream inputStream) {
        try {
            if (inputStream != null)
                inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭OutputStream
     */
    private void closeOutputStream(OutputStream outputStream) {
        try {
            if (outputStream != null)
                outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void updateProgress(Float... values) {
        super.onProgressUpdate(values);

        // The percentage is truncated to an int, so 49.9 shows as 49; the size label reads the
        // downloadedSize field, not the published value.
        progressDialog.update(values[0].intValue(), String.valueOf(toMegabytes(downloadedSize)));
    }

    @Override
    protected Object doInBackground(Object... params) {
        Logger.debug("UpdateAsyncTask---doInBackground: ");
        try {
            // Reset on each attempt, retries included, because the on-disk size is re-read and
            // added back below, so a retry resumes where the failed attempt stopped.
            downloadedSize = 0;
            // 已下载的文件大小
            long haveDownloadedSize = getHaveDownloadedSize(apkFile);
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setConnectTimeout(20000);
            connection.setRequestMethod("GET");
            connection.setReadTimeout(20000);
            // 设置断点续传
            connection.setRequestProperty("Range", "bytes=" + haveDownloadedSize + "-");
            connection.connect();
            // Only a fresh download takes the response's content length as the total and saves it.
            // A resumed response covers just the remaining bytes, so the saved total is read back
            // instead. getContentLength gives -1 when the server sends no length.
            if (haveDownloadedSize == 0) {
                // 获取下载文件的总大小
                totalSize = connection.getContentLength();
                AppPreferences.setApkUpdateDownloadSize(contextRef.get(), totalSize);
            } else {
                // 获取下载文件的总大小
                totalSize = AppPreferences.getApkUpdateDownloadSize(contextRef.get());
            }
            Logger.debug("UpdateAsyncTask--- the apk total size = " + totalSize);

            downloadedSize += haveDownloadedSize;
            //在初始化down的进度（可能续传）
            progressDialog.init(String.valueOf(toMegabytes(downloadedSize)), String
                    .valueOf(toMegabytes(totalSize)));
            if (haveDownloadedSize == 0) {
                outputStream = new FileOutputStream(apkFile);
                Logger.debug("UpdateAsyncTask---start downloading---");
            } else if (haveDownloadedSize == totalSize) {
                // A file already as long as the saved total counts as complete, and returning null
                // makes onPostExecute install it without downloading anything.
                releaseResources();
                Logger.debug("UpdateAsyncTask---have downloaded, return");
                return null;
            } else {
                // 断点续传; a server that ignores the range sends the whole file, which replaces the part
                boolean partial = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                // downloadedSize already includes the on-disk size, so it is zeroed to match the
                // truncated file that a full response rewrites.
                if (!partial) downloadedSize = 0;
                outputStream = new FileOutputStream(apkFile, partial);
                Logger.debug("UpdateAsyncTask---have downloaded " + haveDownloadedSize +
                        " continue download");
            }
            inputStream = new BufferedInputStream(connection.getInputStream());
            byte[] buffer = new byte[1024];
            int readSize;
            while ((readSize = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readSize);
                // The running byte count is updated inside the call, so each chunk both advances
                // the field and feeds the percentage.
                float currProcess = toMegabytes(downloadedSize += readSize);
                float totalProcess = toMegabytes(totalSize);
                // Computed from the two rounded megabyte values: 5.00 of 10.00 MB publishes 50.0.
                float result = currProcess / totalProcess * 100;
                publishProgress(result);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            Logger.error("UpdateAsyncTask---MalformedURLException : "
                    + e.getMessage());
            // A malformed URL is not retried, and any non-null result tells onPostExecute that the
            // download failed.
            return new Object();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("UpdateAsyncTask---doInBackground IOException : "
                    + e.getMessage());

            releaseResources();
            retryCount++;
            if (retryCount <= 3) {
                // The retry runs inside this catch and its result is returned from here. The
                // finally block then releases the resources again.
                return doInBackground(params);
            }
            return new Object();
        } finally {
            releaseResources();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        Logger.debug("UpdateAsyncTask---onPostExecute: ");
        //下载完毕后安装APK
        if (result == null) {
            progressDialog.dismiss();
            UpdateManager.installApk(contextRef.get(), apkFile);
        } else { // 下载失败
            progressDialog.dismiss();
            ToastManager.getInstance(contextRef.get()).makeCommonToast(ResourceUtils.getString(contextRef.get(), "ea_base_network_error_text"));
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Logger.debug("UpdateAsyncTask---onPreExecute: ");
        File apkDir = new File(UpdateManager.getApkDir(contextRef.get()));
        if (!apkDir.exists()) {
            apkDir.mkdirs();
        }
        // Uses a fixed name in the APK directory, which lets a later task find and resume the same
        // partial file.
        apkFile = new File(apkDir, "solnerex.apk");
        if (!apkFile.exists()) {
            try {
                apkFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        progressDialog = new DownloadApkDialog(contextRef.get(),
                ResourceUtils.getStyleId(contextRef.get(), "ea_base_apk_download_dialog_style"));
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        updateProgress(values);
    }
}
