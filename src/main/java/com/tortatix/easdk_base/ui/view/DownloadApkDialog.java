/*
 * The dialog's views come from resource names looked up at construction. init stores the total
 * size and shows the first size text. update refreshes the bar, the percent and the size text.
 * Each change is posted to the main looper, so the changes appear in the order they were made.
 */
package com.tortatix.easdk_base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortatix.easdk_base.common.ResourceUtils;

/**
 * Progress of an APK download: a bar, "downloaded MB / total MB" and the percent. Its setters may
 * be called from any thread; the views change on the main thread.
 */
public class DownloadApkDialog extends Dialog {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ProgressBar progressBar;
    private final TextView sizeText;
    private final TextView percentText;
    /**
     * "0" until init runs. Because update reads this field when its runnable runs on the main
     * thread, it shows the total that init set last.
     */
    private String totalMb = "0";

    public DownloadApkDialog(Context ctx, int themeResId) {
        super(ctx, themeResId);
        setContentView(ResourceUtils.getLayoutId(ctx, "ea_base_apk_download_dialog"));
        // The user cannot close the dialog with back or by tapping outside it, so it stays open
        // until code dismisses it.
        setCancelable(false);
        progressBar = findViewById(ResourceUtils.getId(ctx, "ea_base_download_progress"));
        sizeText = findViewById(ResourceUtils.getId(ctx, "ea_base_download_size"));
        percentText = findViewById(ResourceUtils.getId(ctx, "ea_base_download_percent"));
        // With a maximum of 100, the percent fills the bar directly: update(42, …) fills 42 of
        // 100.
        progressBar.setMax(100);
    }

    public void init(final String downloadedMb, final String totalMb) {
        this.totalMb = totalMb;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // This uses init's parameter and not the field. For example, init("1.5", "20")
                // shows "1.5MB/20MB".
                sizeText.setText(downloadedMb + "MB/" + totalMb + "MB");
            }
        });
    }

    public void update(final int percent, final String downloadedMb) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(percent);
                percentText.setText(percent + "%");
                sizeText.setText(downloadedMb + "MB/" + totalMb + "MB");
            }
        });
    }
}
