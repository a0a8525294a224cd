/*
 * Tests the splash screen. After three seconds it either asks for the permissions still missing
 * or, if none are missing, opens home. Denying any permission shows a toast, starts nothing and
 * closes the splash. Time is advanced by idling the main looper for fixed durations, so the
 * three-second boundary can be checked from both sides.
 */
package com.dralelio.DSLRCamera;

import android.Manifest;
import android.os.Looper;

import com.dralelio.DSLRCamera.Ds_Activity.Ds_HomeActivity;
import com.dralelio.DSLRCamera.Ds_Activity.Ds_SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    @Test
    public void splashAsksForMissingPermissionsAfterThreeSecondsThenOpensHome() {
        // Confirms that the application object is the app's own Ds_mApp class.
        assertTrue(app instanceof Ds_mApp);
        // READ_EXTERNAL_STORAGE is granted in advance, so the later request should list only the
        // two remaining permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Ds_SplashActivity splash = Robolectric.buildActivity(Ds_SplashActivity.class).setup().get();
        // At 2900 ms no request has been made yet. The next 100 ms reaches the 3000 ms mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getLastRequestedPermission());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The request order is WRITE_EXTERNAL_STORAGE then CAMERA. Granting both leads on to home.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                answerPermissions(splash, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA));
        assertEquals(Ds_HomeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void splashOpensHomeAtOnceWhenNothingIsMissing() {
        grantPermissions();
        Ds_SplashActivity splash = Robolectric.buildActivity(Ds_SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertEquals(Ds_HomeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void splashSaysSoAndClosesWhenAnyPermissionIsDenied() {
        Ds_SplashActivity splash = Robolectric.buildActivity(Ds_SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The two storage permissions are granted but CAMERA is not, and that single denial is
        // enough to refuse.
        answerPermissions(splash, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertNull(nextStarted(splash));
        assertEquals("Permission Denied", latestToast());
        assertTrue(splash.isFinishing());

        splash = Robolectric.buildActivity(Ds_SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Answering with nothing granted also closes the splash without starting home.
        answerPermissions(splash);
        assertNull(nextStarted(splash));
        assertTrue(splash.isFinishing());
    }
}
