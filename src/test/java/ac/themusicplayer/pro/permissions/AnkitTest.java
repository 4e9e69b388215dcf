/*
 * Tests Ankit's permission flow on Robolectric: it asks for storage write access, answers the
 * recorded request through Ankit.onRequestPermissionsResult as the system would, and checks which
 * callback runs. The callback appends to heard, so the list's toString shows every call in order.
 * JUnit makes a new instance for each test, so heard starts empty each time.
 */
package ac.themusicplayer.pro.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnkitTest {

    /**
     * Not held at first, as grantedRequestCallsBack asserts before it asks.
     */
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    private final List<String> heard = new ArrayList<>();
    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            heard.add("granted");
        }

        @Override
        public void permissionRefused() {
            heard.add("refused");
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        // Each test starts with Ankit given the application, and with an activity that setup() has
        // taken through create, start and resume.
        Ankit.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Asks, then answers the request as the user would.
     */
    private void askAndAnswer(int result) {
        Ankit.askForPermission(activity, STORAGE, callback);
        // Robolectric records the request instead of showing a dialog, and its code and
        // permissions are passed back unchanged.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        // One result for each requested permission, here the single STORAGE entry.
        Ankit.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void grantedRequestCallsBack() {
        assertFalse(Ankit.checkPermission(STORAGE));
        askAndAnswer(PackageManager.PERMISSION_GRANTED);
        assertEquals("[granted]", heard.toString());
    }

    @Test
    public void refusedRequestCallsBackOnce() {
        askAndAnswer(PackageManager.PERMISSION_DENIED);
        // A second result for the same request is not the callback's.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // This is a grant sent after the refusal, using the same request code, and it must not
        // reach the callback a second time.
        Ankit.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[refused]", heard.toString());
    }

    @Test
    public void heldPermissionCallsBackWithoutAsking() {
        // Granting on the application's shadow makes checkPermission true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        assertTrue(Ankit.checkPermission(STORAGE));
        Ankit.askForPermission(activity, new String[]{STORAGE}, callback);
        // No request was made, yet the callback still heard a grant.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        assertEquals("[granted]", heard.toString());
    }
}
