/*
 * Builds TestActivity under Robolectric and checks that its layout has three input fields and two
 * buttons, and that setup makes one permission request.
 */
package com.torvenor.in.esign2sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void startsWithItsLayoutAndAsksForItsPermissions() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

        // findViewById returns null for a view that is not in the layout, so any missing id fails
        // here.
        for (int id : new int[]{R.id.ed_identifier, R.id.ed_documentid, R.id.ed_token, R.id.btn_1, R.id.btn_2}) {
            assertNotNull(activity.findViewById(id));
        }
        // The request checked is the one made during setup: code 1000, five permissions, with the
        // camera first.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        assertEquals(5, request.requestedPermissions.length);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
    }
}
