/*
 * Requests runtime permissions given as a map from permission to display name. requestPermission
 * first sorts them into granted and missing. It answers at once when nothing is missing or the
 * device runs below API 23. Otherwise it adds a retained RequestFragment that asks the system and
 * sorts the answer into granted, denied and denied forever. With force set, the fragment shows tip
 * dialogs that ask again or open the app settings. report removes the fragment and clears its
 * callback, so the caller gets at most one result per request.
 */
package com.tortatix.permission.newapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 运行时权限申请. Asks for the permissions not yet granted through a headless fragment it adds to
 * the activity, so the results come back here without the host forwarding them, and reports them
 * split into granted / denied / denied forever (denied with "don't ask again").
 */
public final class PermissionUtil {
    private static final String FRAGMENT_TAG = "PermissionUtilFragment";

    public interface PermissionCallback {
        void onPermissionResult(List<String> granted, List<String> denied, List<String> deniedForever);
    }

    private PermissionUtil() {
    }

    /**
     * @param force       true: a denial is explained (tips[1]) and asked again, a permanent denial
     *                    points to the app settings (tips[2]); false: asked once
     * @param tips        why / retry / warn texts; "why" is shown before asking again after a denial
     * @param permissions permission -> display name
     */
    public static void requestPermission(Activity activity, boolean force, String[] tips,
                                         LinkedHashMap<String, String> permissions, PermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions.keySet()) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        // Below API 23 nothing is asked: missing permissions come back as denied, and the
        // denied-forever list is empty. When nothing is missing, the denied list is the empty
        // missing list.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onPermissionResult(granted, missing, new ArrayList<String>());
            return;
        }
        // The fields are set before the commit, and onCreate runs only when the transaction
        // executes, so it sees them.
        RequestFragment fragment = new RequestFragment();
        fragment.force = force;
        fragment.tips = tips;
        fragment.permissions = permissions;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Retained, so a configuration change while the system dialog is up keeps the callback.
     */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_PERMISSIONS = 0x7E1;
        boolean force;
        String[] tips;
        LinkedHashMap<String, String> permissions;
        PermissionCallback callback;
        private boolean started;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            // A fragment recreated with no callback removes itself and asks nothing.
            if (callback == null) {
                // Recreated by the system after the process died: nobody waits for the answer.
                remove();
            } else if (!started) {
                started = true;
                ask();
            }
        }

        private List<String> missing() {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions.keySet()) {
                if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            return missing;
        }

        /** Explains first (tips[0]) when the system says a rationale should be shown. */
        private void ask() {
            // The missing list is computed again at the moment of asking, so a permission granted
            // in the meantime is not requested.
            final List<String> missing = missing();
            boolean rationale = false;
            for (String permission : missing) {
                // A rationale for any one missing permission is enough to show tips[0] before the
                // request for all of them.
                rationale |= getActivity().shouldShowRequestPermissionRationale(permission);
            }
            // Without a tips[0] text, the system dialog appears straight away.
            if (rationale && tip(0) != null) {
                showTip(tip(0), new Runnable() {
                    @Override
                    public void run() {
                        requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
                    }
                });
            } else {
                requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            if (requestCode != REQUEST_PERMISSIONS) {
                return;
            }
            final List<String> granted = new ArrayList<>();
            final List<String> denied = new ArrayList<>();
            final List<String> deniedForever = new ArrayList<>();
            // Looping over the caller's map keeps its order in all three lists. It also counts
            // permissions granted before the request, which are absent from names.
            for (String permission : permissions.keySet()) {
                if (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED
                        || isGranted(permission, names, results)) {
                    granted.add(permission);
                } else if (getActivity().shouldShowRequestPermissionRationale(permission)) {
                    denied.add(permission);
                } else {
                    deniedForever.add(permission);
                }
            }
            // A retry tip for plain denials takes precedence over the settings tip. For example,
            // with camera denied and microphone denied forever, tips[1] is shown, and OK asks
            // again for both missing permissions. With force set, this can repeat until everything
            // is granted, the user cancels, or nothing is left but permanent denials.
            if (force && !denied.isEmpty() && tip(1) != null) {
                showTip(tip(1), new Runnable() {
                    @Override
                    public void run() {
                        // missing() is computed again when OK is pressed, not when the dialog
                        // opens.
                        requestPermissions(missing().toArray(new String[0]), REQUEST_PERMISSIONS);
                    }
                }, granted, denied, deniedForever);
            } else if (force && !deniedForever.isEmpty() && tip(2) != null) {
                showTip(tip(2), new Runnable() {
                    @Override
                    public void run() {
                        // The settings screen is opened and the result is reported at once, with
                        // the lists as they stood; nothing waits for the user to come back.
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getActivity().getPackageName(), null)));
                        report(granted, denied, deniedForever);
                    }
                }, granted, denied, deniedForever);
            } else {
                report(granted, denied, deniedForever);
            }
        }

        private static boolean isGranted(String permission, String[] names, int[] results) {
            // The loop stops at the end of the shorter array and skips null arrays. A permission
            // not found in names therefore counts as not granted here, although
            // checkSelfPermission above can still mark it granted.
            for (int i = 0; names != null && results != null && i < names.length && i < results.length; i++) {
                if (permission.equals(names[i])) {
                    return results[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
            return false;
        }

        /** The tip with the permissions' display names, or null when the caller gave none. */
        private String tip(int index) {
            // Example: with tips = {"Need camera"}, tip(1) and tip(2) are null, so a forced
            // request with denials goes straight to report.
            if (tips == null || tips.length <= index || TextUtils.isEmpty(tips[index])) {
                return null;
            }
            // Example: tips[0] = "We need:" with camera→"Camera" and mic→"Microphone" gives "We
            // need:\nCamera, Microphone". Every display name is listed, not only the missing ones.
            return tips[index] + "\n" + TextUtils.join(", ", permissions.values());
        }

        /**
         * Used for the rationale tip before a request: a cancel there reports the current granted
         * and missing permissions, with the denied-forever list empty.
         */
        private void showTip(String message, Runnable onOk) {
            List<String> missing = missing();
            List<String> granted = new ArrayList<>(permissions.keySet());
            granted.removeAll(missing);
            showTip(message, onOk, granted, missing, new ArrayList<String>());
        }

        /** Cancelling the tip reports the lists as they stand. */
        private void showTip(String message, final Runnable onOk, final List<String> granted,
                             final List<String> denied, final List<String> deniedForever) {
            // The dialog cannot be cancelled, so back or an outside tap cannot close it. Every
            // dialog therefore ends either in onOk or in report.
            new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onOk.run();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            report(granted, denied, deniedForever);
                        }
                    })
                    .show();
        }

        private void report(List<String> granted, List<String> denied, List<String> deniedForever) {
            // The callback is copied before remove clears it. A second report finds null and calls
            // nothing.
            PermissionCallback cb = callback;
            remove();
            if (cb != null) {
                cb.onPermissionResult(granted, denied, deniedForever);
            }
        }

        private void remove() {
            callback = null;
            // Once the fragment is detached, getFragmentManager returns null; only the callback is
            // cleared, and the fragment is not removed.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
