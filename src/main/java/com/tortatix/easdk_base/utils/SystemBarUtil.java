/*
 * Static helpers that make a window fullscreen. applyCutoutMode lets content draw into the display
 * cutout on API 28 and above. hideSystemBar hides the status and navigation bars and keeps them
 * hidden. Both read static flags shared by every caller, so a setter affects all later calls.
 */
package com.tortatix.easdk_base.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class SystemBarUtil {

    /**
     * Read only when applyCutoutMode runs; changing it does not undo a mode already applied.
     */
    private static boolean cutoutEnabled = true;
    private static boolean hideSystemBarDisabled = false;

    /**
     * 隐藏系统导航栏和状态栏
     *
     * @param window 如activity.getWindow()
     */
    public static void hideSystemBar(final Window window) {
        if (hideSystemBarDisabled) {
            return;
        }

        if (window == null) {
            Logger.error("--SystemBarUtil--hideSystemBar: window is null");
            return;
        }

        final View decorView = window.getDecorView();
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from API 19, so older versions fall back to
        // LOW_PROFILE.
        final int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | // hide status bar
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                :
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | // hide status bar
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                        View.SYSTEM_UI_FLAG_LOW_PROFILE);
        decorView.setSystemUiVisibility(flags);

        // Whenever the bars reappear, for example after a swipe from an edge, the same flags are
        // set again; this replaces any earlier listener on the decor view.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                decorView.setSystemUiVisibility(flags);
            }
        });
    }

    public static void setCutoutEnabled(boolean enable) {
        cutoutEnabled = enable;
    }

    /**
     * 打开刘海屏开关
     *
     * @param window activity.getWindow()
     */
    public static void applyCutoutMode(Window window) {
        if (!cutoutEnabled) {
            return;
        }

        if (window == null) {
            Logger.debug("--SystemBarUtil-- window = null");
            return;
        }

        // layoutInDisplayCutoutMode exists from API 28; SHORT_EDGES lets content extend into the
        // cutout on the short screen edges, and setAttributes applies the changed params.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp;
            lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    /**
     * 禁用隐藏SystemBar
     *
     * @param hideSystemBarDisabled true:禁用,默认false
     */
    public static void setHideSystemBarDisabled(boolean hideSystemBarDisabled) {
        // Checked at the start of each hideSystemBar call; bars already hidden stay hidden.
        SystemBarUtil.hideSystemBarDisabled = hideSystemBarDisabled;
    }
}
