/*
 * Drives PermissionUtil.requestPermission through one permission round trip under Robolectric. The
 * camera permission is granted up front, and the two missing permissions go to the system request.
 * The test answers that request by hand with two denials, one of them with a rationale. The three
 * lists the callback receives are collected and compared, and the helper fragment has to be gone
 * afterwards.
 */
package com.tortatix.permission.newapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    @Test
    public void resultsAreSplitIntoGrantedDeniedAndDeniedForever() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The camera permission is already granted, so it lands in the granted list without being
        // requested.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // LinkedHashMap keeps insertion order, and the asked names are checked in that order.
        LinkedHashMap<String, String> permissions = new LinkedHashMap<>();
        permissions.put(Manifest.permission.CAMERA, "camera");
        permissions.put(Manifest.permission.RECORD_AUDIO, "microphone");
        permissions.put(Manifest.permission.READ_CONTACTS, "contacts");
        final List<List<String>> result = new ArrayList<>();

        PermissionUtil.requestPermission(activity, false, new String[]{"why", "retry", "warn"}, permissions,
                new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onPermissionResult(List<String> granted, List<String> denied, List<String> deniedForever) {
                        result.addAll(Arrays.asList(granted, denied, deniedForever));
                    }
                });
        ShadowLooper.idleMainLooper();

        // the system asks for the two missing ones; the user denies both, one with "don't ask again"
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Robolectric records requestPermissions as an activity started for a result, with the
        // names in this extra.
        String[] asked = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS), Arrays.asList(asked));
        // Both are denied. A denial with a rationale counts as a plain denial, while
        // READ_CONTACTS, with no rationale after the denial, counts as denied forever.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList(
                Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(Manifest.permission.RECORD_AUDIO),
                Arrays.asList(Manifest.permission.READ_CONTACTS)), result);
        // The helper fragment has to be removed once the callback has run.
        assertNull(activity.getFragmentManager().findFragmentByTag("PermissionUtilFragment"));
    }
}
