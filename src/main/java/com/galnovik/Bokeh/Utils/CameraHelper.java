/*
 * Wraps the static android.hardware.Camera calls for counting cameras, opening one by id and
 * reading its info. CameraInfo2 receives a camera's facing and sensor orientation.
 * getCameraDisplayOrientation combines those with the display's current rotation. The constructor
 * keeps nothing, so each call reads fresh state.
 */
package com.galnovik.Bokeh.Utils;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

public class CameraHelper {
    public CameraHelper(Activity activity) {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int id) {
        return Camera.open(id);
    }

    public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    // the clockwise rotation that turns the camera's picture upright on this display
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera with sensor orientation 270 on an unrotated display: (360 - 270 % 360)
            // % 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360; // mirrored
        }
        // Back camera with orientation 90 on a display turned 90: (90 - 90 + 360) % 360 = 0. The
        // added 360 keeps the operand of % from going negative.
        return (info.orientation - degrees + 360) % 360;
    }

    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }
}
