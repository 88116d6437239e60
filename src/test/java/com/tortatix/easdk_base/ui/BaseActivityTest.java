/*
 * Runs a BaseActivity subclass under Robolectric and walks its fragment stack using TestPage
 * instances. Host sets an AppCompat theme before super.onCreate and pushes the first page from
 * initViews. The test pushes a page and returns a result with backWithResult. It then pops a page
 * through the title bar's back button. Finally it sends hardware back on the last page, checking
 * the current page and whether the activity is finishing at each step.
 */
package com.tortatix.easdk_base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.tortatix.easdk_base.common.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so that it applies to the views created there.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void handleIntent(Intent intent) {
        }

        @Override
        protected void initViews() {
            startFragment(TestPage.class, null);
        }
    }

    @Test
    public void stackStartsBacksAndPopsWithResult() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TestPage first = (TestPage) host.getCurrentFragment();
        // For the first page, initData runs before createContentView.
        assertEquals(Arrays.asList("initData", "createContentView"), first.calls);
        // The page's root view is added straight into the content_layout container, without a
        // wrapper.
        assertSame(first.getView().getParent(), host.findViewById(ResourceUtils.getId(host, "content_layout")));

        // a second page, then its result comes back to the first page's handleServerAlert
        first.startFragment(TestPage.class, null);
        TestPage second = (TestPage) host.getCurrentFragment();
        assertNotSame(first, second);
        Bundle b = new Bundle();
        b.putBoolean("fragment_phone_change_from_server_alert", true);
        second.backWithResult(b);
        assertSame(first, host.getCurrentFragment());
        // assertSame shows that the first page receives the very Bundle the second page passed,
        // not a copy.
        assertSame(b, first.result);

        // the title bar's back reaches onBack and pops the page
        first.startFragment(TestPage.class, null);
        TestPage third = (TestPage) host.getCurrentFragment();
        // The click goes through TestPage's ClickHeadListener to goBack, which the test expects to
        // end in onBack.
        third.title.findViewById(ResourceUtils.getId(host, "ea_base_head_back")).performClick();
        assertTrue(third.calls.contains("onBack"));
        assertSame(first, host.getCurrentFragment());
        // The first page is still on the stack, so popping the third page leaves the activity
        // open.
        assertFalse(host.isFinishing());

        // hardware back on the last page reaches onBack and closes the activity
        host.onBackPressed();
        assertEquals("onBack", first.calls.get(first.calls.size() - 1));
        assertTrue(host.isFinishing());
    }
}
