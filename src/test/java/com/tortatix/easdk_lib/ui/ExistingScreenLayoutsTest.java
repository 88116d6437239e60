/*
 * Checks that the SDK's screens, its prefix adapter, its file provider and its agreement dialog
 * find the layouts, view ids, styles and strings they look up by name through ResourceUtils.
 * assertBinds inflates a layout under the SDK's activity theme and checks the root type the screen
 * casts to. It then runs ViewInjector over a screen instance and requires every ViewMapping field
 * in its class chain to end up non-null. The other tests drive a PhonePrefixAdapter row, build a
 * FileProvider URI for the update download and read the agreement dialog built by PrivacyCallback.
 */
package com.tortatix.easdk_lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.DateUtil;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.adapter.PhonePrefixAdapter;
import com.tortatix.easdk_lib.app.UpdateManager;
import com.tortatix.easdk_lib.bean.PrivacyStateBean;
import com.tortatix.easdk_lib.pay.official.ActivityPayWeb;
import com.tortatix.easdk_lib.webcallback.PrivacyCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

/** The SDK's screens against the layouts, ids and strings they look up by name. */
@RunWith(RobolectricTestRunner.class)
public class ExistingScreenLayoutsTest {

    /**
     * Wrapping the application in the SDK's activity theme lets layouts resolve theme attributes
     * as they would inside the SDK's own screens.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            ResourceUtils.getStyleId(RuntimeEnvironment.getApplication(), "ea_lib_activity_theme"));

    /** Inflates the layout as the screen does (root cast included) and binds its fields. */
    private void assertBinds(Object screen, String layout, Class<? extends ViewGroup> rootType) throws Exception {
        // A result of 0 means no layout was found, and the layout name becomes the failure
        // message.
        int id = ResourceUtils.getLayoutId(context, layout);
        assertNotEquals(layout, 0, id);
        // With no parent, inflate returns the layout's own root, so its class can be checked.
        View root = LayoutInflater.from(context).inflate(id, null);
        assertTrue(layout + " root", rootType.isInstance(root));
        ViewInjector.inject(screen, root);
        int bound = 0;
        // Walks from the screen's class up to, but not including, Object, so ViewMapping fields
        // declared in base classes are checked too.
        for (Class<?> c = screen.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getAnnotation(ViewMapping.class) != null) {
                    // setAccessible lets the test read the field whatever its access modifier.
                    f.setAccessible(true);
                    assertNotNull(layout + ": " + f.getName() + " (" + f.getType().getSimpleName() + ")", f.get(screen));
                    bound++;
                }
            }
        }
        // A screen with no ViewMapping field at all fails, since otherwise nothing would have been
        // checked.
        assertTrue(layout, bound > 0);
    }

    @Test
    public void everyExistingScreenBindsAllItsViewsFromItsLayout() throws Exception {
        // Screens are bare instances from their no-argument constructors, so only field binding is
        // exercised and no lifecycle runs.
        assertBinds(new ActivityUserCenterTab(), "ea_activity_function_tab", ConstraintLayout.class);
        assertBinds(new ActivityPayWeb(), "ea_activity_third_pay_web", LinearLayout.class);
        assertBinds(new FragmentStartLogin(), "ea_fragment_login_view", LinearLayout.class);
        // ViewGroup accepts any container as the root of the phone login layout.
        assertBinds(new FragmentPhoneLogin(), "ea_fragment_phone", ViewGroup.class);
        assertBinds(new FragmentPhoneChange(), "ea_fragment_phone_change_old_new", LinearLayout.class);
        assertBinds(new FragmentSelectPlayer(), "ea_select_player_view", RelativeLayout.class);
        assertBinds(new FragmentAccountInfo(), "ea_fragment_account_info", ConstraintLayout.class);
        assertBinds(new FragmentChangePassword(), "ea_fragment_change_password_view", RelativeLayout.class);
        assertBinds(new FragmentCreateGuest(), "ea_fragment_create_hint", ConstraintLayout.class);
        // The user center swaps in its own layout, so the fragment container must be in it.
        View tab = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "ea_activity_function_tab"), null);
        assertTrue(tab.findViewById(ResourceUtils.getId(context, "content_layout")) instanceof FrameLayout);
        // Inflated with a FrameLayout parent but not attached, so its layout params resolve as
        // they would for a list row. All four ids must then be present in it.
        View career = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "item_account_career"), new FrameLayout(context), false);
        for (String name : new String[]{"ea_third_avatar", "ea_third_line", "ea_third_player_id", "ea_third_player_name"}) {
            assertNotNull(name, career.findViewById(ResourceUtils.getId(context, name)));
        }
    }

    @Test
    public void prefixRowShowsLocationAndCodeAndReportsItsPosition() {
        // Prefix codes and location names are parallel arrays: index 1 pairs "+886" with "Taiwan".
        PhonePrefixAdapter adapter = new PhonePrefixAdapter(context, new String[]{"+81", "+886"}, new String[]{"Japan", "Taiwan"});
        final int[] clicked = {-1};
        adapter.setItemClickListener(new PhonePrefixAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clicked[0] = position;
            }
        });
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter) adapter;
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // View type 0 with a RecyclerView parent that has a layout manager gives the row its
        // normal layout params.
        RecyclerView.ViewHolder holder = rows.onCreateViewHolder(list, 0);
        rows.onBindViewHolder(holder, 1);
        View row = holder.itemView;
        assertEquals("Taiwan", ((TextView) row.findViewById(ResourceUtils.getId(context, "ea_phone_location_item"))).getText().toString());
        assertEquals("+886", ((TextView) row.findViewById(ResourceUtils.getId(context, "ea_phone_prefix_item"))).getText().toString());
        // Clicking the bound row must report position 1 through the listener.
        row.performClick();
        assertEquals(1, clicked[0]);
    }

    @Test
    public void downloadedUpdateIsSharedThroughTheManifestFileProvider() {
        Context app = RuntimeEnvironment.getApplication();
        // The APK file is never created. getUriForFile only maps the path, and it throws if the
        // authority or directory is not configured for the provider.
        File apk = new File(UpdateManager.getApkDir(app), "solnerex.apk");
        // The authority is the package name followed directly by "easdk.fileprovider", with no dot
        // between them.
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + "easdk.fileprovider", apk);
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName() + "easdk.fileprovider", uri.getAuthority());
    }

    @Test
    public void agreementPageTellsWhenTheTermsWereAgreedTo() {
        // read_time 1700000000000 is a millisecond timestamp, the same value DateUtil.format is
        // given below.
        UserSession.getInstance().setPrivacyState(new Gson().fromJson(
                "{\"have_read\":true,\"read_time\":1700000000000}", PrivacyStateBean.class));
        // The AppCompat dialog needs the AppCompat theme the manifest gives the SDK screens.
        Activity activity = Robolectric.buildActivity(ActivitySetting.class).get();
        try {
            new PrivacyCallback().attachContext(activity);
        } finally {
            // finally clears the privacy state even if attachContext throws, so the value doesn't
            // stay on the UserSession singleton.
            UserSession.getInstance().setPrivacyState(null);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The expected time text comes from the same DateUtil.format call and pattern, and the
        // dialog message must contain it.
        assertTrue(message, message.contains(DateUtil.format(1700000000000L, "yyyy-MM-dd HH:mm:ss")));
    }
}
