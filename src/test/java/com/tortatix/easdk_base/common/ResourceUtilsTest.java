/*
 * Checks that ResourceUtils looks up string, layout and id resources by name in the Robolectric
 * application's resources. A missing layout name yields 0, while a missing string name throws
 * Resources.NotFoundException.
 */
package com.tortatix.easdk_base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resolvesResourcesByNameFromTheResourcesApk() {
        assertEquals("Please log in first", ResourceUtils.getString(context, "ea_lib_not_logged_in"));
        int layout = ResourceUtils.getLayoutId(context, "ea_base_activity_base_layout");
        assertNotEquals(0, layout);
        // A nonzero id could belong to any resource type, so asking for its type name confirms
        // that a layout was found.
        assertEquals("layout", context.getResources().getResourceTypeName(layout));
        assertNotEquals(0, ResourceUtils.getId(context, "content_layout"));
        // An unknown layout name returns 0 instead of throwing, unlike getString in the next test.
        assertEquals(0, ResourceUtils.getLayoutId(context, "no_such_layout"));
    }

    @Test
    public void unknownStringNameThrowsNotFound() {
        assertThrows(Resources.NotFoundException.class,
                () -> ResourceUtils.getString(context, "no_such_string"));
    }
}
