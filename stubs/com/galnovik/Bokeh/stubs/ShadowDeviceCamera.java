// Stand-in for the phone's camera device: a back camera (with flash) and a front camera (without),
// the picture sizes they offer, and a real JPEG of the picture size the app set, delivered on the main
// looper when a picture is taken. A camera that is open, here or in another app, can't be opened again
// until it is released.
package com.galnovik.Bokeh.stubs;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {
    // the open cameras, per run of the app (each test starts a new one)
    private static final Map<Application, Set<Integer>> opened = new WeakHashMap<>();

    @RealObject
    private Camera camera;
    private int cameraId;

    @Implementation
    protected static Camera open(int cameraId) {
        if (!opened().add(cameraId)) throw new RuntimeException("Fail to connect to camera service");
        Camera camera = ShadowCamera.open(cameraId);
        ((ShadowDeviceCamera) Shadow.extract(camera)).cameraId = cameraId;
        return camera;
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        opened().remove(cameraId);
    }

    private static Set<Integer> opened() {
        return opened.computeIfAbsent(RuntimeEnvironment.getApplication(), app -> new HashSet<>());
    }

    /**
     * Fixed at two here; Android reports the device's own camera count.
     */
    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = cameraId == 0 ? 90 : 270;
    }

    // Robolectric's defaults, with the picture sizes of a phone, continuous focus, and no flash on the front
    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters params = super.getParameters();
        params.set("picture-size-values", "640x480,1280x960,1600x1200,1920x1080,2048x1536");
        params.set("focus-mode-values", "auto,continuous-picture");
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(getLastOpenedCameraId(), info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            params.remove("flash-mode-values");
            params.remove("flash-mode");
        }
        return params;
    }

    /**
     * Only the JPEG callback is called here; Android also calls any shutter and raw callbacks it
     * is given.
     */
    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPictureSize();
        Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        final byte[] data = out.toByteArray();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (jpeg != null) jpeg.onPictureTaken(data, camera);
            }
        });
    }
}
