/*
 * Drives CameraActivity under Robolectric and checks its state from outside. The inputs are the
 * shadow camera, sensors, storage stats and toasts. The checks read private fields by reflection:
 * the opened camera, the GPU renderer's rotation and flip, and the filter chain the preview
 * renders. Each test begins with launch() and then acts only through clicks, touches on the focus
 * view, slider values and sensor events. Where the activity animates or delays, the test idles the
 * main looper for a set time. Tests that capture register free storage first, because capture
 * checks the space and the folder before writing. Renaming a reflected field in the activity
 * breaks these helpers.
 */
package com.galnovik.Bokeh;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovik.Bokeh.Utils.FiltersNames;
import com.rey.material.widget.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.Rotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    /**
     * Kept so tests can drive the lifecycle later: pause, stop and destroy.
     */
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    private void launch() {
        // setup() takes the activity through create, start and resume, so the camera is already
        // open when a test begins.
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private Camera camera() {
        // Two reflective hops: the activity's mCamera holder, then its mCameraInstance. That
        // android Camera is the one whose parameters and shadow the tests inspect.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mCamera"), "mCameraInstance");
    }

    private Object gpuImage() {
        return ReflectionHelpers.getField(activity, "FullGPUImage");
    }

    private Object renderer() {
        // The renderer inside FullGPUImage holds the preview's mRotation and mFlipVertical.
        return ReflectionHelpers.getField(gpuImage(), "mRenderer");
    }

    // the filter chain that the preview renders
    private List<GPUImageFilter> chain() {
        // Casts the image's mFilter to a group. This fails if the activity ever sets a single
        // filter there.
        GPUImageFilterGroup group = ReflectionHelpers.getField(gpuImage(), "mFilter");
        return group.getFilters();
    }

    private GPUImageFilter last(List<GPUImageFilter> filters) {
        // Throws on an empty list, so callers use it only on a chain that has at least one filter.
        return filters.get(filters.size() - 1);
    }

    private float value(GPUImageFilter filter, String field) {
        // Unboxes the reflected field as a float, so the field must hold a Float.
        return ReflectionHelpers.getField(filter, field);
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are both now, and the event goes straight to the focus view,
        // which handles both taps and swipes.
        long now = SystemClock.uptimeMillis();
        view(R.id.Cam_Full_FocusView).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void swipe(float fromX, float toX) {
        // The y value stays fixed at 200, so only the horizontal distance between down and up
        // decides whether the move counts as a swipe.
        touch(MotionEvent.ACTION_DOWN, fromX, 200);
        touch(MotionEvent.ACTION_UP, toX, 200);
    }

    private void selectFilter(int row) {
        click(R.id.Camfilters_btn);
        // Waits for the panel to open and lay out its rows. getChildAt only sees attached rows, so
        // row equals the adapter position only while the list is unscrolled.
        TestUtils.idleFor(Duration.ofMillis(500));
        RecyclerView list = (RecyclerView) view(R.id.recycler_view);
        list.getChildAt(row).findViewById(R.id.filter_btn).performClick();
    }

    private void freeStorageMB(long mb) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The math runs in long before the int cast. With a 4096-byte block size, 100 MB would
        // give 25600 free and available blocks against a fixed total of 1024*1024 blocks.
        int blocks = (int) (mb * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024 * 1024, blocks, blocks);
    }

    @Test
    public void resumeOpensTheBackCameraAndTheFacingButtonSwitchesKeepingTheFilter() {
        launch();
        Camera back = camera();
        // On resume the back camera (id 0) opens; the preview is rotated 90 and not flipped, and
        // the chain starts with contrast.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(Rotation.ROTATION_90, ReflectionHelpers.getField(renderer(), "mRotation"));
        assertFalse((Boolean) ReflectionHelpers.getField(renderer(), "mFlipVertical"));
        assertTrue(chain().get(0) instanceof GPUImageContrastFilter);

        selectFilter(2);
        // Switching cameras releases the old Camera, opens id 1 and flips the preview vertically.
        // Filter 2's blend group stays last in the chain.
        click(R.id.camerafacebtn);
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue((Boolean) ReflectionHelpers.getField(renderer(), "mFlipVertical"));
        assertTrue(((GPUImageFilterGroup) last(chain())).getFilters().get(0) instanceof GPUImageScreenBlendFilter);

        // A second tap returns to id 0, and pausing releases whichever camera is open.
        click(R.id.camerafacebtn);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera current = camera();
        controller.pause();
        assertTrue(shadowOf(current).isReleased());
    }

    @Test
    public void filterListTapSwipeAndOpacity() {
        launch();
        RecyclerView list = (RecyclerView) view(R.id.recycler_view);
        // One row per entry of FiltersNames.Names.
        assertEquals(83, list.getAdapter().getItemCount());
        selectFilter(2);
        TestUtils.idleFor(Duration.ofMillis(100));
        TextView name = (TextView) list.getChildAt(2).findViewById(R.id.filterTxt);
        assertEquals(FiltersNames.Names[2], name.getText());
        // Row 2's name turns white and its select mark shows, while row 1's mark stays hidden.
        // White is the full-aspect colour; 4:3 turns the names black below.
        assertEquals(Color.WHITE, name.getCurrentTextColor());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.select_effect).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.select_effect).getVisibility());
        assertTrue(((ImageView) list.getChildAt(2).findViewById(R.id.filter_btn)).getDrawable() != null);
        GPUImageFilter blend = ((GPUImageFilterGroup) last(chain())).getFilters().get(0);
        assertTrue(blend instanceof GPUImageScreenBlendFilter);

        // the slider sets the texture's opacity: 80% of 255
        ((Slider) view(R.id.CamSlider)).setValue(80, false);
        // The group is fetched again after the slider change rather than reusing blend. An 80
        // value gives alpha 80 * 255 / 100 = 204.
        blend = ((GPUImageFilterGroup) last(chain())).getFilters().get(0);
        Bitmap texture = ReflectionHelpers.getField(blend, "mBitmap");
        assertEquals(204, Color.alpha(texture.getPixel(0, 0)));

        // a short move is no swipe; a third of the screen is
        swipe(200, 150);
        // A 50 px move leaves the filter unchanged.
        assertNotEquals(FiltersNames.Names[3], ((TextView) view(R.id.cameraFilterTxtv)).getText());
        // A 200 px leftward move steps from filter 2 to 3 and shows its name on cameraFilterTxtv.
        swipe(300, 100);
        assertEquals(FiltersNames.Names[3], ((TextView) view(R.id.cameraFilterTxtv)).getText());
        assertEquals(View.VISIBLE, view(R.id.cameraFilterTxtv).getVisibility());
        // Two seconds later the name label is hidden again.
        TestUtils.idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, view(R.id.cameraFilterTxtv).getVisibility());

        // Four rightward swipes step 3, 2, 1, 0, then wrap to 82, the last name.
        for (int x = 0; x < 4; x++) swipe(100, 300);
        assertEquals(FiltersNames.Names[82], ((TextView) view(R.id.cameraFilterTxtv)).getText());
        // A leftward swipe from 82 wraps to 0, the Normal entry, which leaves no blend group at
        // the end of the chain.
        swipe(300, 100);
        assertEquals(FiltersNames.Names[0], ((TextView) view(R.id.cameraFilterTxtv)).getText());
        assertFalse(last(chain()) instanceof GPUImageFilterGroup);

        click(R.id.cameraAspectbtn); // 4:3: the names turn black
        TestUtils.idleFor(Duration.ofMillis(100));
        assertEquals(Color.BLACK, ((TextView) list.getChildAt(0).findViewById(R.id.filterTxt)).getCurrentTextColor());
    }

    @Test
    public void adjustPanelSetsExposureContrastAndSaturation() {
        launch();
        // The panel opens on contrast. The selected button has no colour filter and the others are
        // tinted. The slider starts at 35.
        click(R.id.CamAdjust_btn);
        TestUtils.idleFor(Duration.ofMillis(500));
        assertTrue(view(R.id.CamAdjust_layout).isShown());
        assertNull(((ImageView) view(R.id.Cam_Contrast_btn)).getColorFilter());
        assertTrue(((ImageView) view(R.id.Cam_Exposure_btn)).getColorFilter() != null);
        assertTrue(((ImageView) view(R.id.Cam_Saturation_btn)).getColorFilter() != null);
        Slider slider = (Slider) view(R.id.CamSlider);
        assertEquals(35, slider.getValue());

        slider.setValue(80, false);
        // Contrast sits at chain index 0; a value of 80 gives 1.3.
        assertEquals(1.3f, value(chain().get(0), "mContrast"), 0.001f);

        click(R.id.Cam_Exposure_btn);
        TestUtils.idleFor(Duration.ofMillis(500));
        assertNull(((ImageView) view(R.id.Cam_Exposure_btn)).getColorFilter());
        assertTrue(((ImageView) view(R.id.Cam_Contrast_btn)).getColorFilter() != null);
        // Exposure brings its own slider position, 50, so each adjustment keeps its own value.
        assertEquals(50, slider.getValue());
        slider.setValue(100, false);
        // Exposure at 100 gives 2 at index 1, and the contrast set earlier is untouched.
        assertEquals(2f, value(chain().get(1), "mExposure"), 0.001f);
        assertEquals(1.3f, value(chain().get(0), "mContrast"), 0.001f);

        click(R.id.Cam_Saturation_btn);
        TestUtils.idleFor(Duration.ofMillis(500));
        slider.setValue(0, false);
        // Saturation sits at index 2; a value of 0 gives 0.
        assertEquals(0f, value(chain().get(2), "mSaturation"), 0.001f);

        click(R.id.CamAdjust_down_btn);
        TestUtils.idleFor(Duration.ofMillis(500));
        assertFalse(view(R.id.CamAdjust_layout).isShown());
        // Closing the panel brings the camera toolbar back.
        assertTrue(view(R.id.CamToolBar).isShown());
    }

    @Test
    public void vignetteAndBeautyToggle() {
        launch();
        click(R.id.CamVignette_btn);
        // Vignette is inserted in front at index 0, which shifts the other filters by one.
        assertTrue(chain().get(0) instanceof GPUImageVignetteFilter);
        assertEquals(R.drawable.vignette_select, icon(R.id.CamVignette_btn));
        click(R.id.Cam_Beauty_btn);
        // With vignette on, beauty lands at index 4.
        assertTrue(chain().get(4) instanceof GPUImageBeautyFilter);
        assertEquals(R.drawable.beauty_selected, icon(R.id.Cam_Beauty_btn));

        click(R.id.CamVignette_btn);
        click(R.id.Cam_Beauty_btn);
        assertTrue(chain().get(0) instanceof GPUImageContrastFilter);
        // Turning both off restores contrast at the front and the four-filter chain.
        assertEquals(4, chain().size());
        assertEquals(R.drawable.vignette, icon(R.id.CamVignette_btn));
        assertEquals(R.drawable.beauty, icon(R.id.Cam_Beauty_btn));
    }

    @Test
    public void aspectCyclesAndGridFollowsIt() {
        launch();
        int screenW = activity.getResources().getDisplayMetrics().widthPixels;
        // Aspect starts at full. Each tap steps full, 4:3, 1:1 and back to full, and each step
        // swaps icons, colours, mask size and grid.
        assertEquals(R.drawable.aspect_full, icon(R.id.cameraAspectbtn));
        click(R.id.Cam_Grid_btn);
        assertTrue(view(R.id.Cam_Full_Grid).isShown());
        assertEquals(R.drawable.grid_selected, icon(R.id.Cam_Grid_btn));

        click(R.id.cameraAspectbtn); // 4:3
        TestUtils.idleFor(Duration.ofMillis(100));
        assertEquals(R.drawable.aspect_3_4, icon(R.id.cameraAspectbtn));
        assertEquals(R.drawable.filter_icon, icon(R.id.Camfilters_btn));
        // In 4:3 the bottom bar turns white and the mask core is width = height * 3 / 4, within 1
        // px for rounding. The grid switches from the full-screen one to the framed one.
        assertEquals(Color.WHITE, ((ColorDrawable) view(R.id.CamBottomBar).getBackground()).getColor());
        View core = view(R.id.aspect_mask_core);
        assertEquals(core.getHeight() * 3 / 4, core.getWidth(), 1);
        assertTrue(view(R.id.Cam_Grid).isShown());
        assertFalse(view(R.id.Cam_Full_Grid).isShown());

        click(R.id.cameraAspectbtn); // 1:1
        TestUtils.idleFor(Duration.ofMillis(100));
        assertEquals(R.drawable.aspect_1_1_red, icon(R.id.cameraAspectbtn));
        assertEquals(R.drawable.camera_facing_red, icon(R.id.camerafacebtn));
        // In 1:1 the mask is a square the width of the screen, centred in its parent.
        assertEquals(screenW, view(R.id.aspect_mask).getWidth());
        assertEquals(screenW, view(R.id.aspect_mask).getHeight());
        assertTrue(((RelativeLayout.LayoutParams) view(R.id.aspect_mask).getLayoutParams()).getRules()[RelativeLayout.CENTER_IN_PARENT] != 0);

        click(R.id.cameraAspectbtn); // full
        TestUtils.idleFor(Duration.ofMillis(100));
        assertEquals(R.drawable.setting, icon(R.id.Cam_Setting_btn));
        assertEquals(R.drawable.gallery_icon_w, icon(R.id.CamGallery_btn));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) view(R.id.CamBottomBar).getBackground()).getColor());
        // Back at full the bar is transparent, the mask is as tall as TopView, and the full-screen
        // grid returns.
        assertEquals(view(R.id.TopView).getHeight(), view(R.id.aspect_mask).getHeight());
        assertTrue(view(R.id.Cam_Full_Grid).isShown());
        assertFalse(view(R.id.Cam_Grid).isShown());

        click(R.id.Cam_Grid_btn);
        // A second grid tap hides it and restores the plain icon.
        assertFalse(view(R.id.Cam_Full_Grid).isShown());
        assertEquals(R.drawable.grid, icon(R.id.Cam_Grid_btn));

        click(R.id.Cam_Setting_btn);
        assertTrue(view(R.id.Camera_top_setting_bar).isShown());
        // Closing the settings bar animates, so the test waits 500 ms before checking it.
        click(R.id.Cam_Setting_btn);
        TestUtils.idleFor(Duration.ofMillis(500));
        assertFalse(view(R.id.Camera_top_setting_bar).isShown());
    }

    @Test
    public void flashCyclesThroughTheModesTheCameraSupports() {
        launch();
        // The icon starts on auto, yet the first tap sets off, so the cycle runs off, on, auto,
        // off.
        assertEquals(R.drawable.camera_flash_a, icon(R.id.cameraflashbtn));
        String[] modes = {"off", "on", "auto", "off"};
        int[] icons = {R.drawable.camera_flash_off, R.drawable.camera_flash_on, R.drawable.camera_flash_a, R.drawable.camera_flash_off};
        for (int x = 0; x < modes.length; x++) {
            click(R.id.cameraflashbtn);
            // Each mode is read back from the camera's parameters, not only from the icon.
            assertEquals(modes[x], camera().getParameters().getFlashMode());
            assertEquals(icons[x], icon(R.id.cameraflashbtn));
        }
        // the front camera has no flash: nothing is set
        click(R.id.camerafacebtn);
        click(R.id.cameraflashbtn);
        // On the front camera a tap sets no flash mode and shows the off icon.
        assertNull(camera().getParameters().getFlashMode());
        assertEquals(R.drawable.camera_flash_off, icon(R.id.cameraflashbtn));
    }

    @Test
    public void timerCountsDownThenTheCaptureIsSavedCroppedToTheAspect() {
        freeStorageMB(100);
        launch();
        click(R.id.cameraAspectbtn); // 4:3
        // The delay starts off and steps 3, 5, 9, off, 3, leaving a 3 s timer.
        int[] icons = {R.drawable.camera_timer_3, R.drawable.camera_timer_5, R.drawable.camera_timer_9, R.drawable.camera_timer_off, R.drawable.camera_timer_3};
        for (int icon : icons) {
            click(R.id.cameradelaybtn);
            assertEquals(icon, icon(R.id.cameradelaybtn));
        }
        click(R.id.capture_btn);
        // The capture button is disabled for the whole countdown and save.
        assertFalse(view(R.id.capture_btn).isEnabled());
        TestUtils.idleFor(Duration.ofMillis(1500));
        // At 1.5 s the label reads 3, and at 3.5 s it reads 1. The folder does not exist yet, so
        // nothing has been written.
        assertEquals("3", ((TextView) view(R.id.cameraTimeTxtv)).getText().toString());
        TestUtils.idleFor(Duration.ofMillis(2000));
        assertEquals("1", ((TextView) view(R.id.cameraTimeTxtv)).getText().toString());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ShoCandy").exists());
        TestUtils.idleFor(Duration.ofMillis(1000));
        // By 4.5 s the picture is taken at a 1600x1200 picture size.
        Camera.Size size = camera().getParameters().getPictureSize();
        assertEquals(1600, size.width);
        assertEquals(1200, size.height);

        // Capture is enabled again only after the save ends, which is why the waits here key on
        // it.
        TestUtils.idleUntil(() -> view(R.id.capture_btn).isEnabled());
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ShoCandy";
        // A toast names the folder, and the last broadcast asks the media scanner to scan the new
        // file.
        assertEquals("Saved to " + folder, ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        assertEquals(folder, saved.getParent());
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // upright, cropped to the screen's shape, then to 3:4
        int screenW = view(R.id.Cam_Main).getWidth(), screenH = view(R.id.Cam_Main).getHeight();
        // Worked case: a 480x800 screen gives (int) (1600 * 0.6) = 960 wide and (int) (960 * 4 /
        // 3) = 1280 tall.
        assertEquals((int) (1600 * (float) screenW / screenH), picture.getWidth());
        assertEquals((int) (picture.getWidth() * 4f / 3f), picture.getHeight());
    }

    @Test
    public void captureWithTooLittleStorageTakesNothing() {
        // 5 MB is too little: a toast appears, nothing is broadcast and the button stays enabled.
        freeStorageMB(5);
        launch();
        click(R.id.capture_btn);
        TestUtils.idleFor(Duration.ofSeconds(1));
        assertEquals("Insufficient storage space", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertTrue(view(R.id.capture_btn).isEnabled());
    }

    @Test
    public void aPictureThatCannotBeWrittenSaysErrorAndCaptureWorksAgain() throws IOException {
        freeStorageMB(100);
        File folder = new File(Environment.getExternalStorageDirectory(), "ShoCandy");
        // createNewFile returns true only when nothing existed there, so the folder path is now a
        // regular file.
        assertTrue(folder.createNewFile()); // a file stands where the folder goes
        launch();
        click(R.id.capture_btn);
        TestUtils.idleUntil(() -> view(R.id.capture_btn).isEnabled());
        // The write fails, the toast reads Error, no scan is broadcast and capture is enabled
        // again.
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());

        // nor can the folder be made
        ShadowEnvironment.setExternalStorageDirectory(new File(folder, "sdcard").toPath());
        // Stats are registered per path, so the new root needs its own free space.
        freeStorageMB(100);
        click(R.id.capture_btn);
        TestUtils.idleFor(Duration.ofMillis(100));
        assertTrue(view(R.id.capture_btn).isEnabled());
        // The attempt ends quickly with capture re-enabled and the full-shot overlay hidden.
        assertEquals(View.INVISIBLE, view(R.id.cameraFullShotScreen).getVisibility());
    }

    @Test
    public void leavingDuringTheCountdownTakesNoPicture() {
        freeStorageMB(100);
        launch();
        click(R.id.cameradelaybtn);
        click(R.id.capture_btn);
        // Pausing during the 3 s countdown must cancel it; five seconds later no folder exists.
        controller.pause();
        TestUtils.idleFor(Duration.ofSeconds(5));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ShoCandy").exists());
    }

    @Test
    public void aCameraInUseClosesTheScreenWithAMessage() {
        // Holding camera 0 makes the activity's own open fail, so it shows a toast and finishes.
        Camera.open(0); // another app holds the back camera
        launch();
        assertEquals("Camera is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapFocusesTheBackCameraOnTheTappedArea() {
        launch();
        FocusDrawingView rings = (FocusDrawingView) view(R.id.Cam_Full_FocusView);
        // Tap the centre of the focus view.
        float x = rings.getWidth() / 2f, y = rings.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // The tap shows the touch overlay and gives the focus view a ring to draw.
        assertTrue(view(R.id.CameraTouchSuspension).isShown());
        assertTrue(ReflectionHelpers.<Boolean>getField(rings, "haveTouch"));
        Camera.Area area = camera().getParameters().getFocusAreas().get(0);
        // The centre maps to camera area coordinates around 0, so the focus rect spans left of 0
        // to right of 0.
        assertTrue(area.rect.contains(0, 0) && area.rect.left < 0 && area.rect.right > 0);
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());

        // A successful autofocus repaints the ring in the success colour. After 1.1 s the ring and
        // overlay are gone.
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        assertEquals(Color.parseColor("#00f7ff"), ReflectionHelpers.<Paint>getField(rings, "paint").getColor());
        TestUtils.idleFor(Duration.ofMillis(1100));
        assertFalse(ReflectionHelpers.<Boolean>getField(rings, "haveTouch"));
        assertEquals(View.GONE, view(R.id.CameraTouchSuspension).getVisibility());

        // a failed focus shows the grey ring
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        shadowOf(camera()).invokeAutoFocusCallback(false, camera());
        // A failed focus uses the grey paint, and the overlay still clears after the same delay.
        assertEquals(0xEED7D7D7, ReflectionHelpers.<Paint>getField(rings, "paint").getColor());
        TestUtils.idleFor(Duration.ofMillis(1100));
        assertEquals(View.GONE, view(R.id.CameraTouchSuspension).getVisibility());
    }

    @Test
    public void noFocusWithAPanelOpenOrOnTheFrontCamera() {
        launch();
        click(R.id.Camfilters_btn);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        // With the filter panel open, a tap closes the panel instead of focusing.
        assertFalse(shadowOf(camera()).hasRequestedAutoFocus());
        TestUtils.idleFor(Duration.ofMillis(500));
        assertFalse(view(R.id.filters_layout).isShown());

        click(R.id.camerafacebtn);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        // On the front camera a tap neither focuses nor shows the overlay.
        assertFalse(shadowOf(camera()).hasRequestedAutoFocus());
        assertFalse(view(R.id.CameraTouchSuspension).isShown());
    }

    // the orientation sensor reports the phone's roll
    private void orientation(float roll) {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Orientation values are azimuth, pitch and roll, so roll goes at index 2.
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{0, 0, roll}).build());
    }

    private float toDegrees(int id) {
        AnimationSet set = (AnimationSet) view(id).getAnimation();
        // The first animation in the set is the rotation, and mToDegrees is its target angle.
        return ReflectionHelpers.getField(set.getAnimations().get(0), "mToDegrees");
    }

    @Test
    public void buttonsTurnWithThePhone() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before launch so the activity finds it when it registers.
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        launch();
        orientation(80);
        // A roll of 80 turns the buttons to 90.
        assertEquals(90f, toDegrees(R.id.cameraAspectbtn), 0);
        assertEquals(90f, toDegrees(R.id.Camfilters_btn), 0);
        orientation(10);
        // A roll of 10 turns them back to 0.
        assertEquals(0f, toDegrees(R.id.cameraAspectbtn), 0);
        assertEquals(0f, toDegrees(R.id.cameraFilterTxtv), 0);
        controller.pause().stop().destroy();
        // After destroy, an event starts no new rotation.
        orientation(80); // no longer listened to
        assertNull(view(R.id.cameraAspectbtn).getAnimation());
    }

    @Test
    public void backClosesPanelsThenLeaves() {
        launch();
        click(R.id.Camfilters_btn);
        TestUtils.idleFor(Duration.ofMillis(500));
        assertFalse(view(R.id.CamToolBar).isShown());
        // With a panel open, back closes it and brings the toolbar back. Only a second back
        // finishes the activity.
        activity.onBackPressed();
        TestUtils.idleFor(Duration.ofMillis(500));
        assertFalse(view(R.id.filters_layout).isShown());
        assertTrue(view(R.id.CamToolBar).isShown());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
