/*
 * Tests the splash activity under Robolectric. launch() waits for the logo and a further 2 s, then
 * expects one request for the camera and storage permissions with request code 3. The permission
 * result then decides the next step: all granted starts CameraActivity and finishes the splash,
 * while any denial only finishes it.
 */
package com.galnovik.Bokeh;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstTest {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // the splash shows the logo, then asks for the camera and storage permissions
    private First launch() {
        First first = Robolectric.setupActivity(First.class);
        ImageView logo = (ImageView) first.findViewById(R.id.SplashLogo);
        // The logo is set asynchronously, so the test waits for a drawable before timing the 2 s
        // delay.
        TestUtils.idleUntil(() -> logo.getDrawable() != null);
        TestUtils.idleFor(Duration.ofSeconds(2));
        ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // The permission dialog is recorded as a started activity. Taking it here leaves the next
        // started activity free for the one the result opens.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(first).getNextStartedActivity().getAction());
        return first;
    }

    @Test
    public void grantOpensTheCameraScreen() {
        First first = launch();
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // The code and order match the request made in launch().
        first.onRequestPermissionsResult(3, PERMISSIONS, granted);

        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());
        // The started intent is built into a real CameraActivity to show it sets up and opens
        // camera 0.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, next).setup().get();
        assertNotNull(camera.findViewById(R.id.FullsurfaceView));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void denialFinishes() {
        First first = launch();
        // A single denied entry among grants is enough to start nothing and finish.
        int[] denied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        first.onRequestPermissionsResult(3, PERMISSIONS, denied);

        assertNull(shadowOf(first).getNextStartedActivity());
        assertTrue(first.isFinishing());
    }
}
