/*
 * Runs a camera screen that streams the live preview through a GPUImage filter group drawn on a
 * GLSurfaceView, and captures photos that are re-filtered and cropped before saving. The filter
 * index, the four slider strengths and the vignette and beauty toggles are shared fields.
 * RefreshFilters reads them to rebuild the preview filter, and SaveTask reads them again to
 * process the captured JPEG. A capture runs from the capture button through timer and Capture (the
 * storage check) to takePicture. Its picture callback writes the raw bytes, and SaveTask then
 * decodes, crops, mirrors, filters, rotates, crops to the chosen aspect and overwrites that same
 * file. CameraLoader opens the camera in onResume and releases it in onPause, and onPause also
 * finishes the activity, so every visit starts from onCreate.
 */
package com.galnovik.Bokeh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Slider;
import com.galnovik.Bokeh.Utils.CameraHelper;
import com.galnovik.Bokeh.Utils.FiltersNames;
import com.galnovik.Bokeh.Utils.StorageCheck;
import com.skyfishjy.library.RippleBackground;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class CameraActivity extends Activity {

    /**
     * Type codes for getOutputMediaFile; any other value makes it return null without touching the
     * file system.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    private CameraHelper mCameraHelper;
    /**
     * Wraps the open android.hardware.Camera; other methods reach its mCameraInstance directly,
     * and that field is null between onPause and onResume.
     */
    private CameraLoader mCamera;
    private FrameLayout Bottom_Layout;
    private ImageView aspect_btn, facing_btn, filters_btn, gallery_btn, Setting_btn;
    private FrameLayout CameraFullContainer;
    private RelativeLayout Aspect_Layout, Aspect_Core_Layout;
    private GPUImage FullGPUImage;
    private GLSurfaceView FullGlSurfaceView;
    private int ScreenW, ScreenH;
    private com.rey.material.widget.ImageView flash_btn;
    /**
     * Index of the flash mode the next flashSwitch call applies, not the mode currently active: it
     * is applied first and then incremented.
     */
    private int FLASH = 0;
    private final int FLASH_OFF = 0, FLASH_ON = 1, FLASH_A = 2;

    private ImageView CaptureBtn, FiltersDownBtn, AdjustDownBtn;
    private FrameLayout TopView, MainView;
    private FocusDrawingView focusDrawingView;

    private com.rey.material.widget.ImageView timer_btn, Vignette_btn, adjust_btn, BeautyBtn, Saturation_btn, Contrast_btn, Exposure_btn,
            GridBtn;
    /**
     * 0 means capture at once; S3, S5 and S10 select the countdown length used in timer, and
     * TimerSwitch cycles 0, 1, 2, 3, then back to 0.
     */
    private int DELAY_TIME = 0;
    private final int S3 = 1, S5 = 2, S10 = 3;
    private TextView timeTextView;
    /**
     * Kept so onPause can cancel a pending delayed capture before the camera is released.
     */
    private CountDownTimer countDownTimer;
    private MediaRecorder recorder;
    private Slider opacitySlider;
    private SensorManager sm;
    private SensorListener sl;
    private int timeCounter = 0;
    private ProgressView progressBar;
    private RecyclerView recyclerView;
    private SeekBar highlightBar;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView filterTextView;

    private FocusDrawingView FullfocusDrawingView;
    private int screenW;
    /**
     * Starts at ASPECT_1_1 so that the AspectSwitch call at the end of onCreate advances it to
     * ASPECT_FULL, matching the aspect_full layout applied just before.
     */
    private int ASPECT = 1;
    private final int ASPECT_4_3 = 0, ASPECT_1_1 = 1, ASPECT_FULL = 2;
    private Filters_Adapter mAdapter;
    private List<Filters_attributes> filtersList = new ArrayList<>();
    /**
     * Index into the 83-entry filter list and into FiltersNames.Names, kept in 0..82 by Swiping's
     * wrap-around.
     */
    private int FILTER_POSITION = 0;

    private Filters filters = new Filters(this);
    private GPUImageFilterGroup filterGroup;
    /**
     * One stored value per slider mode, so switching SliderMODE can move the shared slider back to
     * that mode's last value; all four are passed to Filters.ChooseFilter.
     */
    private int FilterOpacity = 50;
    private final int FILTER = 0, EXPOSURE = 1, CONTRAST = 2, SATURATION = 3;
    private int ExposureOpacity = 50, ContrastOpacity = 35, SaturationOpacity = 50, SHADOW_I, HIGHLIGHT_I, SATURATION_I, BRIGHTNESS_I, R_I, B_I, G_I, Contrast_I;

    /**
     * Selects which of the four stored strengths the shared opacitySlider writes into.
     */
    private int SliderMODE = FILTER;
    private boolean VIGNETTE = false;
    private ColorMatrix Adjust_matrix = new ColorMatrix();    // greyscale matrix for the inactive adjust icons
    /**
     * Built once in onCreate from the saturation-zero matrix and reused to grey out each adjust
     * icon that is not the selected one.
     */
    private ColorMatrixColorFilter AdjusticonMatrix;

    /**
     * Set by the orientation sensor listener; true while roll stays within plus or minus 45
     * degrees.
     */
    private boolean VERTICAL = true;
    /**
     * Vfinished and Hfinished make each icon rotation run once per orientation change rather than
     * on every sensor reading; Vfinished starts true because the icons begin upright.
     * FocusFinished is cleared while a tap-to-focus runs, and Swiping ignores touches until it is
     * set again.
     */
    private boolean Hfinished = false, Vfinished = true, BEAUTY = false, GRID = false, FocusFinished = true;

    private GPUImageFilter mFilter;
    private Bitmap Picture;
    /**
     * Touch x positions at ACTION_DOWN and ACTION_UP, compared in Swiping to tell a swipe from a
     * tap.
     */
    private float x1,x2;
    /**
     * Written by the picture callback and read back and overwritten by SaveTask, so it must be set
     * before SaveTask executes.
     */
    private File pictureSaveFile;
    /**
     * Snapshot of VERTICAL at capture time; the picture size choice and the 90 degree rotation in
     * SaveTask use it, so tilting the phone while saving does not change the result.
     */
    private boolean SHOT_VERTICAL_FLAG=true;
    public enum Direction {VERTICAL, HORIZONTAL}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Aspect_Layout = (RelativeLayout) findViewById(R.id.aspect_mask);
        Aspect_Core_Layout = (RelativeLayout) findViewById(R.id.aspect_mask_core);
        TopView = (FrameLayout) findViewById(R.id.TopView);
        Bottom_Layout = (FrameLayout) findViewById(R.id.CamBottomBar);
        // ---------------------Screen Layout params---------------------
        DisplayMetrics metrics = new DisplayMetrics();
        // ScreenW and ScreenH come from the display metrics and size the aspect masks in
        // aspect_1_1 and aspect_4_3.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ScreenW = metrics.widthPixels;
        ScreenH = metrics.heightPixels;
        // --------------------------------------------------------------
        findViewById(R.id.CameraTouchSuspension).setVisibility(View.GONE);
        CameraFullContainer = (FrameLayout) findViewById(R.id.CameraFullView);
        FullGlSurfaceView = (GLSurfaceView) findViewById(R.id.FullsurfaceView);
        filters_btn = (ImageView) findViewById(R.id.Camfilters_btn);
        gallery_btn = (ImageView) findViewById(R.id.CamGallery_btn);
        findViewById(R.id.Camera_top_setting_bar).setVisibility(View.GONE);
        findViewById(R.id.FullsurfaceView).setVisibility(View.VISIBLE);
        Setting_btn = (ImageView) findViewById(R.id.Cam_Setting_btn);
        facing_btn = (ImageView) findViewById(R.id.camerafacebtn);
        progressBar = (ProgressView) findViewById(R.id.Camera_loadingBar);

        // A ColorMatrix with saturation 0 maps every colour to grey, which gives the inactive look
        // for the adjust icons.
        Adjust_matrix.setSaturation(0);
        AdjusticonMatrix = new ColorMatrixColorFilter(Adjust_matrix);

        filterTextView = (TextView) findViewById(R.id.cameraFilterTxtv);
        filterTextView.setVisibility(View.INVISIBLE);

        Vignette_btn = (com.rey.material.widget.ImageView) findViewById(R.id.CamVignette_btn);

        RippleBackground rippleBackground=(RippleBackground)findViewById(R.id.Capture_ripple);
        rippleBackground.startRippleAnimation();

        // Panels and both grids start hidden; the grid toggle and the panel methods show them
        // later.
        findViewById(R.id.filters_layout).setVisibility(View.GONE);
        findViewById(R.id.CamAdjust_layout).setVisibility(View.GONE);
        findViewById(R.id.Cam_Full_Grid).setVisibility(View.GONE);
        findViewById(R.id.Cam_Grid).setVisibility(View.GONE);


        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        opacitySlider = (Slider) findViewById(R.id.CamSlider);
        opacitySlider.setVisibility(View.INVISIBLE);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views and their drawing caches, so scrolling across the
        // long filter strip does not rebind them each time.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


        // A tap on a filter item selects it, rebuilds the preview filter and scrolls the strip
        // toward it.
        mAdapter = new Filters_Adapter(filtersList, new Filters_Adapter.FiltersAdapterListener() {
            @Override
            public void FilterOnClick(View view, int position) {
                FILTER_POSITION = position;
                RefreshFilters();
                // smoothScrollToPosition scrolls only until the given position is visible, so past
                // index 4 a tap on item 7 scrolls until item 9 shows, keeping the next items after
                // the selection on screen.
                if (FILTER_POSITION > 4) recyclerView.smoothScrollToPosition(FILTER_POSITION + 2);
                else recyclerView.smoothScrollToPosition(position);
            }
        }, CameraActivity.this);
        mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);



        flash_btn = (com.rey.material.widget.ImageView) findViewById(R.id.cameraflashbtn);
        timer_btn = (com.rey.material.widget.ImageView) findViewById(R.id.cameradelaybtn);
        aspect_btn = (ImageView) findViewById(R.id.cameraAspectbtn);
        Exposure_btn = (com.rey.material.widget.ImageView) findViewById(R.id.Cam_Exposure_btn);
        Contrast_btn = (com.rey.material.widget.ImageView) findViewById(R.id.Cam_Contrast_btn);
        Saturation_btn = (com.rey.material.widget.ImageView) findViewById(R.id.Cam_Saturation_btn);
        adjust_btn = (com.rey.material.widget.ImageView) findViewById(R.id.CamAdjust_btn);
        findViewById(R.id.cameraFullShotScreen).setVisibility(View.INVISIBLE);
        findViewById(R.id.cameraShotScreen).setVisibility(View.INVISIBLE);
        timeTextView = (TextView) findViewById(R.id.cameraTimeTxtv);
        // The same font is copied onto filterTextView on the next line.
        timeTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Uni Sans Thin.otf"));
        filterTextView.setTypeface(timeTextView.getTypeface());
        timeTextView.setText(" ");
        //---Recorder Init
        recorder = new MediaRecorder();
        FullfocusDrawingView = (FocusDrawingView) findViewById(R.id.Cam_Full_FocusView);
        // Every touch on the full-screen focus view goes to Swiping, which handles both filter
        // swipes and tap-to-focus.
        FullfocusDrawingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return Swiping(event);
            }
        });
        mCameraHelper = new CameraHelper(this);
        mCamera = new CameraLoader();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // screenW sets the swipe threshold in Swiping, one third of this width.
        screenW = size.x;
        // Must run after mAdapter is created, because it calls notifyDataSetChanged on it.
        PrepareFiltersData();
        //--------------------Listeners--------------------
        flash_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flashSwitch();
            }
        });
        facing_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCamera.switchCamera();
            }
        });

        aspect_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AspectSwitch();
            }
        });
        timer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimerSwitch();
            }
        });
        // Writes the new slider value into the strength chosen by SliderMODE, then rebuilds the
        // preview filter so the change shows at once.
        opacitySlider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                switch (SliderMODE) {
                    case FILTER:
                        FilterOpacity = newValue;
                        break;
                    case EXPOSURE:
                        ExposureOpacity = newValue;
                        break;
                    case CONTRAST:
                        ContrastOpacity = newValue;
                        break;
                    case SATURATION:
                        SaturationOpacity = newValue;
                        break;
                }
                RefreshFilters();
            }
        });
        adjust_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SliderMODE == CONTRAST) {
                }
                CamShowAdjust();
            }
        });
        // Each adjust mode button selects its mode, clears the grey filter from its own icon,
        // greys the other two and moves the slider to that mode's stored value.
        Exposure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SliderMODE = EXPOSURE;
                Exposure_btn.clearColorFilter();
                Contrast_btn.setColorFilter(AdjusticonMatrix);
                Saturation_btn.setColorFilter(AdjusticonMatrix);
                opacitySlider.setValue(ExposureOpacity, true);
            }
        });
        Contrast_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SliderMODE = CONTRAST;
                Exposure_btn.setColorFilter(AdjusticonMatrix);
                Contrast_btn.clearColorFilter();
                Saturation_btn.setColorFilter(AdjusticonMatrix);
                opacitySlider.setValue(ContrastOpacity, true);
            }
        });
        Saturation_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SliderMODE = SATURATION;
                Exposure_btn.setColorFilter(AdjusticonMatrix);
                Contrast_btn.setColorFilter(AdjusticonMatrix);
                Saturation_btn.clearColorFilter();
                opacitySlider.setValue(SaturationOpacity, true);
            }
        });

        //--------------------------------------------------------------------------------------------------------------
        sl = new SensorListener() {
            @Override
            public void onAccuracyChanged(int sensor, int accuracy) {
            }

            @Override
            public void onSensorChanged(int sensor, float[] values) {
                // Example: roll 60 sets VERTICAL false; if Hfinished is false the icons rotate 0
                // to 90 and the flags flip, and later readings of 70 do nothing until roll returns
                // to within plus or minus 45.
                float roll = values[2];

                if (roll <= 45 && roll >= -45) {
                    VERTICAL = true;
                } else if (roll < -45) {
                    VERTICAL = false;
                } else if (roll > 45) {
                    VERTICAL = false;
                }
                if (VERTICAL) {
                    if (!Vfinished) {
                        // Each view gets its own animation object from HRotateView; the fill-after
                        // setting keeps it at 0 degrees once done.
                        findViewById(R.id.cameraAspectbtn).startAnimation(HRotateView());
                        findViewById(R.id.cameraflashbtn).startAnimation(HRotateView());
                        findViewById(R.id.camerafacebtn).startAnimation(HRotateView());
                        findViewById(R.id.cameradelaybtn).startAnimation(HRotateView());
                        findViewById(R.id.CamGallery_btn).startAnimation(HRotateView());
                        findViewById(R.id.Camfilters_btn).startAnimation(HRotateView());
                        findViewById(R.id.cameradelaybtn).startAnimation(HRotateView());
                        findViewById(R.id.cameraTimeTxtv).startAnimation(HRotateView());
                        findViewById(R.id.Cam_Beauty_btn).startAnimation(HRotateView());
                        findViewById(R.id.CamVignette_btn).startAnimation(HRotateView());
                        findViewById(R.id.Cam_Grid_btn).startAnimation(HRotateView());
                        findViewById(R.id.Cam_Setting_btn).startAnimation(HRotateView());
                        findViewById(R.id.cameraFilterTxtv).startAnimation(HRotateView());
                        Vfinished = true;
                        Hfinished = false;
                    }
                } else {
                    if (!Hfinished) {
                        findViewById(R.id.cameraAspectbtn).startAnimation(VRotateView());
                        findViewById(R.id.cameraflashbtn).startAnimation(VRotateView());
                        findViewById(R.id.camerafacebtn).startAnimation(VRotateView());
                        findViewById(R.id.cameradelaybtn).startAnimation(VRotateView());
                        findViewById(R.id.CamGallery_btn).startAnimation(VRotateView());
                        findViewById(R.id.Camfilters_btn).startAnimation(VRotateView());
                        findViewById(R.id.cameradelaybtn).startAnimation(VRotateView());
                        findViewById(R.id.cameraTimeTxtv).startAnimation(VRotateView());
                        findViewById(R.id.Cam_Beauty_btn).startAnimation(VRotateView());
                        findViewById(R.id.CamVignette_btn).startAnimation(VRotateView());
                        findViewById(R.id.Cam_Grid_btn).startAnimation(VRotateView());
                        findViewById(R.id.Cam_Setting_btn).startAnimation(VRotateView());
                        findViewById(R.id.cameraFilterTxtv).startAnimation(VRotateView());
                        Hfinished = true;
                        Vfinished = false;
                    }
                }
            }
        };
        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Paired with unregisterListener in onDestroy.
        sm.registerListener(sl, SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_NORMAL);
        //--------------------------------------------------------------------------------------------------------------
        FullGPUImage = new GPUImage(this);
        FullGPUImage.setGLSurfaceView(FullGlSurfaceView);

        MainView = (FrameLayout) findViewById(R.id.Cam_Main);

        BeautyBtn = (com.rey.material.widget.ImageView) findViewById(R.id.Cam_Beauty_btn);
        GridBtn = (com.rey.material.widget.ImageView) findViewById(R.id.Cam_Grid_btn);
        CaptureBtn = (ImageView) findViewById(R.id.capture_btn);
        FiltersDownBtn = (ImageView) findViewById(R.id.filters_down_btn);
        AdjustDownBtn = (ImageView) findViewById(R.id.CamAdjust_down_btn);

        // A tap on the main area closes the filters panel and brings the tool bar back.
        MainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CamFiltersDown();
            }
        });
        BeautyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CamOnBeautyClick();
            }
        });
        GridBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CamOnGridClick();
            }
        });
        Vignette_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CamVinetteClick();
            }
        });
        Setting_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CamOnSettingClick();
            }
        });
        filters_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CamShowFilters();
            }
        });

        gallery_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CamGalleryClick();
            }
        });
        CaptureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled until the capture ends; it is enabled again by Capture on low storage,
                // by the picture callback when no file can be named, and by
                // SaveTask.onPostExecute.
                CaptureBtn.setEnabled(false);
                timer();
            }
        });
        FiltersDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CamFiltersDown();
            }
        });
        AdjustDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CamAdjustDown();
            }
        });

        // aspect_full lays out the full-screen mask; AspectSwitch then advances ASPECT from 1:1 to
        // full, sets the white icons and tells the adapter the aspect is full.
        aspect_full();
        AspectSwitch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the camera and reapplies the current filter each time the activity becomes
        // visible.
        mCamera.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any countdown before the camera is released, so Capture cannot fire on a closed
        // camera.
        if (countDownTimer != null) countDownTimer.cancel();
        mCamera.onPause();
        // Finishing here means leaving the screen, including opening the gallery, ends this
        // instance; a later visit goes through onCreate again.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sm.unregisterListener(sl);
        recorder.release();
    }
//-----------------------------------------------------------------------------------------------------------------------------------------------------------
//------------------------------------------------------ camera Functions and class ------------------------------------------------------------------------
//-----------------------------------------------------------------------------------------------------------------------------------------------------------


    public class CameraLoader {
        /**
         * Index passed to CameraHelper; starts at 0, and SaveTask and Swiping give id 0 their own
         * mirroring and tap-to-focus handling.
         */
        private int mCurrentCameraId = 0;
        private Camera mCameraInstance;

        public CameraLoader() {

        }

        /**
         * Opens the camera first, then sets the filter so the new preview starts with the current
         * settings.
         */
        public void onResume() {
            setUpCamera(mCurrentCameraId);
            RefreshFilters();
        }

        public void onPause() {
            releaseCamera();
        }

        /**
         * Resets GPUImage to a plain filter and clears its image, releases the camera, then opens
         * the next one. Example with two cameras: id 1 becomes (1 + 1) % 2 = 0.
         */
        public void switchCamera() {
            FullGPUImage.setFilter(new GPUImageFilter());
            FullGPUImage.deleteImage();
            releaseCamera();
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            setUpCamera(mCurrentCameraId);
            RefreshFilters();
        }

        /**
         * Same sequence as switchCamera but reopens the same camera id.
         */
        public void RefreshCamera() {
            FullGPUImage.setFilter(new GPUImageFilter());
            FullGPUImage.deleteImage();
            releaseCamera();
            setUpCamera(mCurrentCameraId);
            RefreshFilters();
        }

        /**
         * Returns early when no camera could be opened; getCameraInstance has then already shown a
         * toast and called finish.
         */
        private void setUpCamera(final int id) {
            mCameraInstance = getCameraInstance(id);
            if (mCameraInstance == null) return;
            Camera.Parameters parameters = mCameraInstance.getParameters();
            // Continuous-picture focus is requested only when supported, and FocusViewTouch falls
            // back to it after a failed tap focus.
            if (parameters.getSupportedFocusModes().
                    contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            // getSupportedFlashModes returns null on cameras without flash, hence the null check
            // before contains.
            if (parameters.getSupportedFlashModes() != null) {
                if (parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                }
            }
            int X = parameters.getPreviewSize().width / 2;
            int Y = parameters.getPreviewSize().height / 2;
            mCameraInstance.setParameters(parameters);
            // The display rotation from CameraHelper and a horizontal mirror for a front-facing
            // camera are passed to GPUImage, so the preview matches the device orientation and
            // mirrors the front camera.
            int orientation = mCameraHelper.getCameraDisplayOrientation(CameraActivity.this, mCurrentCameraId);
            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
            boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            FullGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
        }

        /**
         * On any exception while opening, logs, shows a toast, finishes the activity and returns
         * null; callers must handle the null.
         */
        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Camera Instance", e.getMessage());
                Toast.makeText(CameraActivity.this, "Camera is not available", Toast.LENGTH_SHORT).show();
                finish();
            }
            return c;
        }

        /**
         * Stops the preview and clears the callback before release; nulling the field makes a
         * second call do nothing.
         */
        private void releaseCamera() {
            if (mCameraInstance != null) {
                mCameraInstance.stopPreview();
                mCameraInstance.setPreviewCallback(null);
                mCameraInstance.release();
                mCameraInstance = null;
            }
        }

        /**
         * Uses a focus radius of 0.2 of the normalised range.
         */
        public void focusAtPoint(float x, float y, Camera.AutoFocusCallback callback) {
            focusAtPoint(x, y, 0.2f, callback);
        }

        /**
         * Triggers autofocus with no callback; any exception is only printed.
         */
        public void focusAtPoint() {
            try {
                mCameraInstance.autoFocus(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * x and y are normalised 0..1 view positions, mapped to the camera area space of
         * -1000..1000. Example: x = y = 0.5 with radius 0.2 gives focusRadius 200 and the area
         * (-200, -200, 200, 200).
         */
        public synchronized void focusAtPoint(float x, float y, float radius,
                                              final Camera.AutoFocusCallback callback) {
            if (mCameraInstance != null) {
                Camera.Parameters mParams = mCameraInstance.getParameters();
                if (mParams.getMaxNumMeteringAreas() > 0) { // check that metering areas are supported
                    int focusRadius = (int) (radius * 1000);

                    int left = (int) (x * 2000 - 1000) - focusRadius;
                    int top = (int) (y * 2000 - 1000) - focusRadius;

                    Rect focusArea = new Rect();
                    // Clamping keeps the area inside the camera range near edges. Example: x =
                    // 0.05 gives left = (100 - 1000) - 200 = -1100, clamped to -1000, while right
                    // stays -1100 + 400 = -700.
                    focusArea.left = Math.max(left, -1000);
                    focusArea.top = Math.max(top, -1000);
                    focusArea.right = Math.min(left + 2 * focusRadius, 1000);
                    focusArea.bottom = Math.min(top + 2 * focusRadius, 1000);

                    List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                    // Weight 800 within the Camera.Area weight range of 1..1000.
                    meteringAreas.add(new Camera.Area(focusArea, 800));

                    try {
                        // Cancels any running autofocus before switching to auto mode with the new
                        // area and starting a fresh focus.
                        mCameraInstance.cancelAutoFocus();
                        mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        mParams.setFocusAreas(meteringAreas);
                        mCameraInstance.setParameters(mParams);
                        mCameraInstance.autoFocus(callback);

                    } catch (Exception e) {
                        // Failures are reported through the callback as unsuccessful, so
                        // FocusViewTouch still runs its reset and FocusFinished is set again.
                        callback.onAutoFocus(false, mCameraInstance);
                    }
                } else {
                    try {
                        mCameraInstance.autoFocus(callback);
                    } catch (Exception e) {
                        callback.onAutoFocus(false, mCameraInstance);
                    }
                }
            }
        }

    }

    private void takePicture() {
        // Freezes the orientation used for size choice here and for rotation in SaveTask.
        SHOT_VERTICAL_FLAG=VERTICAL;
        // Shows the shot overlay for the active aspect; both overlays are hidden again in the
        // picture callback.
        if (ASPECT == ASPECT_FULL) findViewById(R.id.cameraFullShotScreen).setVisibility(View.VISIBLE);
        else findViewById(R.id.cameraShotScreen).setVisibility(View.VISIBLE);
        Camera.Parameters params = mCamera.mCameraInstance.getParameters();
        // The float ratio of the current picture size is compared with == below, so only sizes
        // with exactly the same float ratio qualify.
        float AspectRatio = (float) params.getPictureSize().width / params.getPictureSize().height;
        List<Camera.Size> allSizes = params.getSupportedPictureSizes();
        // Falls back to the first supported size when no size passes the filter below.
        Camera.Size size = allSizes.get(0);
        // among the sizes with the current aspect ratio, take the last one whose relevant side
        // lies between 1200 and 1800; otherwise keep the first supported size
        for (int i = 0; i < allSizes.size(); i++) {
            // Among the sizes with the current ratio, the last one whose width (upright) or height
            // (turned) lies strictly between 1200 and 1800 wins. Example: for a turned shot,
            // 1600x1200 fails because 1200 is not above 1200, and 2048x1536 is chosen.
            if (
                    (float) allSizes.get(i).width / allSizes.get(i).height
                            ==
                            AspectRatio)
            {
                if(SHOT_VERTICAL_FLAG){
                    if (allSizes.get(i).width > 1200&&allSizes.get(i).width<1800 ) {
                        size = allSizes.get(i);
                    }
                }
            else
            {
                if (allSizes.get(i).height > 1200&&allSizes.get(i).height<1800 ) {
                    size = allSizes.get(i);
                }
            }
            }
        }
        Log.i("FULLPREVIEW", "Preview W= " + String.valueOf(params.getPreviewSize().width) + "\n" +
                "Preview H= " + String.valueOf(params.getPreviewSize().height) +
                "\n W= " + String.valueOf(size.width) + "\n H= " + String.valueOf(size.height) + "\n");
        params.setPictureSize(size.width, size.height);
        mCamera.mCameraInstance.setParameters(params);
        // Only the JPEG callback is given; shutter and raw callbacks are null.
        mCamera.mCameraInstance.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
                pictureSaveFile=pictureFile;
                // Without a file name the capture is abandoned: overlays are hidden, the preview
                // restarts and the button is enabled again.
                if (pictureFile == null) {
                    Log.d("ASDF", "Error creating media file, check storage permissions");
                    findViewById(R.id.cameraFullShotScreen).setVisibility(View.INVISIBLE);
                    findViewById(R.id.cameraShotScreen).setVisibility(View.INVISIBLE);
                    camera.startPreview();
                    CaptureBtn.setEnabled(true);
                    return;
                }

                // Writes the unprocessed JPEG first; SaveTask decodes this file, so a failed write
                // surfaces there as a null bitmap and the Error toast.
                try (FileOutputStream fos = new FileOutputStream(pictureSaveFile)) {
                    fos.write(data);
                } catch (FileNotFoundException e) {
                    Log.d("ASDF", "File not found: " + e.getMessage());
                } catch (IOException e) {
                    Log.d("ASDF", "Error accessing file: " + e.getMessage());
                    pictureSaveFile.delete();
                }
                findViewById(R.id.cameraFullShotScreen).setVisibility(View.INVISIBLE);
                findViewById(R.id.cameraShotScreen).setVisibility(View.INVISIBLE);
                // Restarts the preview, which the camera stops after taking a picture, before the
                // background save starts.
                camera.startPreview();
                new SaveTask().execute();
            }
        });
    }


//-----------------------------------------------------------------------------------------------------------------------------------------------------------
//------------------------------------------------------ Filters -------------------------------------------------------------------------------------------
//-----------------------------------------------------------------------------------------------------------------------------------------------------------


    private void RefreshFilters() {
        // Builds a new filter from the shared settings; this preview call passes true, false,
        // false for the three trailing flags, where SaveTask passes false, true, false.
        FullGPUImage.setFilter(Filters.ChooseFilter(FILTER_POSITION,
                FilterOpacity,
                ContrastOpacity,
                ExposureOpacity,
                SaturationOpacity,
                VIGNETTE, BEAUTY,true,false,false,getResources()));
    }


//-----------------------------------------------------------------------------------------------------------------------------------------------------------
//------------------------------------------------------ Media/Storage handler -----------------------------------------------------------------------------
//-----------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Create a File for saving an image or video
     */

    private static File getOutputMediaFile(int type) {
        // Builds a path in a fixed folder under the external storage root and creates the folder
        // on first use; returns null if it cannot be created or the type code is unknown.
        File mediaFile = null;
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ShoCandy");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("ShoCandy", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "ShoCandy_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }


    /**
     * Mirrors via a scale matrix: VERTICAL swaps top and bottom, HORIZONTAL swaps left and right.
     * A null type reaches the else and returns src unchanged; otherwise a new bitmap is created
     * with filtering on.
     */
    public static Bitmap flip(Bitmap src, Direction type)
    {
        Matrix matrix = new Matrix();

        if (type == Direction.VERTICAL)
        {
            matrix.preScale(1.0f, -1.0f);
        }
        else if (type == Direction.HORIZONTAL)
        {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            return src;
        }

        src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        return src;
    }

//-----------------------------------------------------------------------------------------------------------------------------------------------------------
//------------------------------------------------------ Camera Get Optimal Size----------------------------------------------------------------------------
//-----------------------------------------------------------------------------------------------------------------------------------------------------------

    private android.hardware.Camera.Size getOptimalPreviewSize(List<android.hardware.Camera.Size> sizes, int w, int h) {
        // First pass: among sizes whose ratio is within 0.05 of w/h, picks the height closest to
        // h. Example: w = 1920, h = 1080 gives a target of 1.778; 640x480 (1.333) is skipped and
        // 1920x1080 (difference 0) beats 1280x720 (difference 360).
        final double ASPECT_TOLERANCE = 0.05;
        double targetRatio = (double) w / h;
        if (sizes == null) return null;

        android.hardware.Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // Try to find an size match aspect ratio and size
        for (android.hardware.Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (android.hardware.Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }


//-----------------------------------------------------------------------------------------------------------------------------------------------------------
//------------------------------------------------------ On Back Down pressed  ------------------------------------------------------------------------------
//-----------------------------------------------------------------------------------------------------------------------------------------------------------

    // On Back Down pressed
    @Override
    public void onBackPressed() {
        // While any panel or the setting bar is visible, Back collapses them all and shows the
        // tool bar instead of leaving; otherwise the default behaviour finishes the activity.
        if (findViewById(R.id.filters_layout).isShown() || findViewById(R.id.CamAdjust_layout).isShown() || findViewById(R.id.Camera_top_setting_bar).isShown()) {
            LayoutAnimations.toolBarHide(findViewById(R.id.CamSlider));
            LayoutAnimations.toolBarHide(findViewById(R.id.filters_layout));
            LayoutAnimations.toolBarHide(findViewById(R.id.CamAdjust_layout));
            LayoutAnimations.SettingBarHide(findViewById(R.id.Camera_top_setting_bar));
            LayoutAnimations.toolBarShow(findViewById(R.id.CamToolBar));
        } else super.onBackPressed();
    }

//-----------------------------------------------------------------------------------------------------------------------------------------------------------
//------------------------------------------------------ Camera Camera on click listeners -------------------------------------------------------------------------------------------
//-----------------------------------------------------------------------------------------------------------------------------------------------------------

    public void CamGalleryClick() {
        // Starting Album pauses this activity, and onPause finishes it.
        Intent intent = new Intent(this, Album.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void flashSwitch() {
        // Wraps the index before use: after AUTO it is 3 and is reset to OFF here. If the selected
        // mode is unsupported, neither the camera nor the icon changes, but the index still
        // advances.
        if (FLASH > FLASH_A) FLASH = FLASH_OFF;
        switch (FLASH) {
            case FLASH_OFF:
                Camera.Parameters params = mCamera.mCameraInstance.getParameters();
                // set the flash mode if it is supported
                if(params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.mCameraInstance.setParameters(params);
                    flash_btn.setImageResource(R.drawable.camera_flash_off);
                }
                break;
            case FLASH_ON:
                 params = mCamera.mCameraInstance.getParameters();
                // set the flash mode if it is supported
                if(params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_ON)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                mCamera.mCameraInstance.setParameters(params);
                flash_btn.setImageResource(R.drawable.camera_flash_on);
                    }
                break;
            case FLASH_A:
                params = mCamera.mCameraInstance.getParameters();
                // set the flash mode if it is supported
                if(params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
               mCamera.mCameraInstance.setParameters(params);
                flash_btn.setImageResource(R.drawable.camera_flash_a);

                    }
                break;
        }
        FLASH++;
    }




    /**
     * Each delay runs one second longer than its label, for example 4000 ms for S3, and the label
     * shows whole seconds by integer division: 3999 ms shows 3.
     */
    public void timer() {
        timeTextView.setText(" ");
        switch (DELAY_TIME) {
            case 0:
                Capture();
                break;
            case S3:
                countDownTimer = new CountDownTimer(4000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        timeTextView.setText("" + millisUntilFinished / 1000);
                    }

                    @Override
                    public void onFinish() {
                        timeTextView.setText(" ");
                        Capture();
                    }
                }.start();
                break;
            case S5:
                countDownTimer = new CountDownTimer(6000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        timeTextView.setText("" + millisUntilFinished / 1000);
                    }
                    @Override
                    public void onFinish() {
                        timeTextView.setText(" ");
                        Capture();
                    }
                }.start();
                break;
            case S10:
                countDownTimer = new CountDownTimer(10000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        timeTextView.setText("" + millisUntilFinished / 1000);
                    }

                    @Override
                    public void onFinish() {
                        timeTextView.setText(" ");
                        Capture();
                    }
                }.start();
                break;
        }
    }

    /**
     * Cycles the delay and sets the matching icon; S10 runs 10000 ms in timer.
     */
    private void TimerSwitch() {
        DELAY_TIME++;
        if (DELAY_TIME > S10) DELAY_TIME = 0;
        switch (DELAY_TIME) {
            case 0:
                timer_btn.setImageResource(R.drawable.camera_timer_off);
                break;
            case S3:
                timer_btn.setImageResource(R.drawable.camera_timer_3);
                break;
            case S5:
                timer_btn.setImageResource(R.drawable.camera_timer_5);
                break;
            case S10:
                timer_btn.setImageResource(R.drawable.camera_timer_9);
                break;
        }
    }


    /**
     * Cycles 4:3, 1:1, full and back to 4:3. The 1:1 case leaves the filter and gallery icons and
     * the adapter aspect alone, since it is only reached from 4:3, which has already set them for
     * a framed preview.
     */
    private void AspectSwitch() {
        ASPECT++;
        if (ASPECT > ASPECT_FULL) ASPECT = ASPECT_4_3;
        switch (ASPECT) {
            case ASPECT_4_3:
                filters_btn.setImageResource(R.drawable.filter_icon);
                gallery_btn.setImageResource(R.drawable.gallery_icon);
                aspect_btn.setImageResource(R.drawable.aspect_3_4);
                mAdapter.setFullAspect(false);
                aspect_4_3();
                break;
            case ASPECT_1_1:
                aspect_btn.setImageResource(R.drawable.aspect_1_1_red);
                facing_btn.setImageResource(R.drawable.camera_facing_red);
                Setting_btn.setImageResource(R.drawable.setting_red);
                aspect_1_1();
                break;
            case ASPECT_FULL:
                facing_btn.setImageResource(R.drawable.camera_facing);
                Setting_btn.setImageResource(R.drawable.setting);
                aspect_btn.setImageResource(R.drawable.aspect_full);
                filters_btn.setImageResource(R.drawable.filter_icon_w);
                gallery_btn.setImageResource(R.drawable.gallery_icon_w);
                mAdapter.setFullAspect(true);
                aspect_full();
                break;
        }
    }

    /**
     * Uses external storage when available, otherwise internal, and needs more than 10 MB free;
     * when short, it enables the button again instead of capturing.
     */
    public void Capture() {
        timeTextView.setText(" ");
        if (StorageCheck.externalMemoryAvailable()) {
            if (StorageCheck.getAvailableExternalMemorySizeMB() > 10) {
                takePicture();
            } else {
                timeTextView.setText(" ");
                CaptureBtn.setEnabled(true);
                Toast.makeText(CameraActivity.this, "Insufficient storage space", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (StorageCheck.getAvailableInternalMemorySizeMB() > 10) {
                takePicture();
            } else {
                timeTextView.setText(" ");
                CaptureBtn.setEnabled(true);
                Toast.makeText(CameraActivity.this, "Insufficient storage space", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hides the slider and the filters panel, shows the tool bar and collapses the setting bar;
     * this is the shared close action for the filters panel.
     */
    public void CamFiltersDown() {
        LayoutAnimations.toolBarHide(findViewById(R.id.CamSlider));
        LayoutAnimations.toolBarHide(findViewById(R.id.filters_layout));
        LayoutAnimations.toolBarShow(findViewById(R.id.CamToolBar));
        LayoutAnimations.SettingBarHide(findViewById(R.id.Camera_top_setting_bar));
    }

    /**
     * Same as CamFiltersDown for the adjust panel, and also resets the adjust icon.
     */
    public void CamAdjustDown() {
        LayoutAnimations.toolBarHide(findViewById(R.id.CamSlider));
        LayoutAnimations.toolBarHide(findViewById(R.id.CamAdjust_layout));
        LayoutAnimations.toolBarShow(findViewById(R.id.CamToolBar));
        LayoutAnimations.SettingBarHide(findViewById(R.id.Camera_top_setting_bar));
        adjust_btn.setImageResource(R.drawable.adjust);
    }

    /**
     * Points the shared slider at the filter strength while the filters panel is open.
     */
    public void CamShowFilters() {
        LayoutAnimations.toolBarShow(findViewById(R.id.CamSlider));
        LayoutAnimations.toolBarShow(findViewById(R.id.filters_layout));
        LayoutAnimations.toolBarHide(findViewById(R.id.CamToolBar));
        LayoutAnimations.SettingBarHide(findViewById(R.id.Camera_top_setting_bar));
        SliderMODE = FILTER;
        opacitySlider.setValue(FilterOpacity, true);
    }

    /**
     * Opening the adjust panel always selects contrast first, greys the other two icons and loads
     * the stored contrast value.
     */
    public void CamShowAdjust() {
        LayoutAnimations.toolBarShow(findViewById(R.id.CamSlider));
        LayoutAnimations.toolBarShow(findViewById(R.id.CamAdjust_layout));
        LayoutAnimations.toolBarHide(findViewById(R.id.CamToolBar));
        LayoutAnimations.toolBarHide(findViewById(R.id.filters_layout));
        LayoutAnimations.SettingBarHide(findViewById(R.id.Camera_top_setting_bar));
        SliderMODE = CONTRAST;
        Exposure_btn.setColorFilter(AdjusticonMatrix);
        Contrast_btn.clearColorFilter();
        Saturation_btn.setColorFilter(AdjusticonMatrix);
        opacitySlider.setValue(ContrastOpacity, true);
    }

    /**
     * Toggles the vignette flag read by both RefreshFilters and SaveTask, and updates its icon.
     */
    public void CamVinetteClick() {
        VIGNETTE = !VIGNETTE;
        if (VIGNETTE) Vignette_btn.setImageResource(R.drawable.vignette_select);
        else Vignette_btn.setImageResource(R.drawable.vignette);
        RefreshFilters();
    }


    /**
     * Shows or hides the setting bar depending on whether it is on screen now.
     */
    public void CamOnSettingClick() {
        if (findViewById(R.id.Camera_top_setting_bar).isShown())
            LayoutAnimations.SettingBarHide(findViewById(R.id.Camera_top_setting_bar));
        else
            LayoutAnimations.SettingBarShow(findViewById(R.id.Camera_top_setting_bar));
    }

    /**
     * Turns the grid off if either one is visible; when turning it on, shows the full-screen grid
     * only in full aspect. The aspect methods swap the two grids when the aspect changes.
     */
    public void CamOnGridClick() {
        if (findViewById(R.id.Cam_Full_Grid).isShown() || findViewById(R.id.Cam_Grid).isShown()) {
            findViewById(R.id.Cam_Full_Grid).setVisibility(View.GONE);
            findViewById(R.id.Cam_Grid).setVisibility(View.GONE);
            GridBtn.setImageResource(R.drawable.grid);
        } else {
            if (ASPECT == ASPECT_FULL) findViewById(R.id.Cam_Full_Grid).setVisibility(View.VISIBLE);
            else findViewById(R.id.Cam_Grid).setVisibility(View.VISIBLE);
            GridBtn.setImageResource(R.drawable.grid_selected);
        }
    }


    /**
     * Toggles the beauty flag used by the filter chain and rebuilds the preview filter in both
     * branches.
     */
    public void CamOnBeautyClick() {
        if (BEAUTY) {
            BeautyBtn.setImageResource(R.drawable.beauty);
            BEAUTY = false;
            RefreshFilters();
        } else {
            BeautyBtn.setImageResource(R.drawable.beauty_selected);
            BEAUTY = true;
            RefreshFilters();
        }
    }

    /**
     * Takes no bitmap argument; it reads pictureSaveFile and the shared filter fields, and returns
     * the overwritten file or null on failure.
     */
    private class SaveTask extends AsyncTask<Bitmap, Void, File> {
        @Override
        protected void onPreExecute() {
            progressBar.start();
        }

        @Override
        protected void onPostExecute(File result) {
            CaptureBtn.setEnabled(true);
            progressBar.stop();
            // A null result comes from a failed decode, compress or close, and shows Error;
            // otherwise the toast names the save folder.
            if (result == null)
                Toast.makeText(CameraActivity.this, "Error", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(CameraActivity.this, "Saved to " + Environment.getExternalStorageDirectory().getAbsolutePath() + "/ShoCandy", Toast.LENGTH_SHORT).show();
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected File doInBackground(Bitmap... params) {
            Bitmap bitmap;
            // Decodes the raw JPEG written by the picture callback; a missing or unreadable file
            // ends the task with null.
            bitmap = BitmapFactory.decodeFile(pictureSaveFile.getAbsolutePath());
            if (bitmap == null)
                return null;
            // Crops to the preview view's ratio first, so the later aspect crops work on what the
            // full preview showed.
            bitmap = ScaleFull(bitmap);
            // Camera id 0 gets an extra horizontal mirror here, in addition to the one applied to
            // every shot just before filtering.
            if(mCamera.mCurrentCameraId==0)
            {
                if(SHOT_VERTICAL_FLAG)
                bitmap = flip(bitmap, Direction.HORIZONTAL);
                else bitmap = flip(bitmap, Direction.HORIZONTAL);


            }
            // A separate GPUImage renders offscreen with the same filter settings as the preview,
            // so the saved photo matches what was shown.
            GPUImage gpuimage = new GPUImage(CameraActivity.this);
            gpuimage.setFilter(Filters.ChooseFilter(FILTER_POSITION,
                    FilterOpacity,
                    ContrastOpacity,
                    ExposureOpacity,
                    SaturationOpacity,
                    VIGNETTE, BEAUTY,false,true,false,getResources()));
            bitmap = flip(bitmap, Direction.HORIZONTAL);
            gpuimage.setImage(bitmap);
            Bitmap processedBitmap=gpuimage.getBitmapWithFilterApplied();
            // Upright shots from either camera are rotated 90 degrees; turned shots keep the
            // sensor orientation.
            if(mCamera.mCurrentCameraId==0&&SHOT_VERTICAL_FLAG)
            processedBitmap=RotateBitmap(processedBitmap,90);
            if(mCamera.mCurrentCameraId==1&&SHOT_VERTICAL_FLAG)
                processedBitmap=RotateBitmap(processedBitmap,90);
            // The 4:3 and square crops run after rotation, so they see the final orientation; full
            // aspect keeps the ScaleFull crop.
            if (ASPECT == ASPECT_4_3) processedBitmap = Scale_4_3(processedBitmap);
            if (ASPECT == ASPECT_1_1) processedBitmap = ScaleSquare(processedBitmap);
            File result = pictureSaveFile;
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(result);
                // Overwrites the raw capture at quality 100; on success a media scan broadcast
                // makes the file visible to gallery apps.
                if (processedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(result)));
                } else {
                    result = null;
                }
            } catch (Throwable e) {
                // close the stream, then rethrow; I/O failures end with no result
                try {
                    if (stream != null) {
                        stream.close();
                    }
                    throw e;
                } catch (IOException e1) {
                    return null;
                }
            }
            if (stream == null) {
                return result;
            }
            // A failure while closing the stream also ends the task with null.
            try {
                stream.close();
                return result;
            } catch (IOException e) {
            }
            return null;
        }
    }


//-----------------------------------------------------------------------------------------------------------------------------------------------------------
//------------------------------------------------------ Filters settings ----------------------------------------------------------------------------------
//-----------------------------------------------------------------------------------------------------------------------------------------------------------

    private void PrepareFiltersData() {
        // Adds 83 placeholder entries, one per filter index 0..82; Swiping's wrap at 82 and the
        // FiltersNames.Names lookups depend on this count.
        for (int x = 0; x < 83; x++) {
            Filters_attributes filters_attributes = new Filters_attributes();
            filtersList.add(filters_attributes);
        }
        mAdapter.notifyDataSetChanged();
    }

    private boolean Swiping(MotionEvent event) {
        // While a focus run is in progress every touch is consumed but ignored.
        if(FocusFinished)
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                x2 = event.getX();
                float deltaX = x2 - x1;
                // A horizontal move longer than a third of the screen counts as a swipe. Example:
                // on a 1080 px wide screen, screenW / 3 is 360, so a 400 px move changes the
                // filter and a 100 px move counts as a tap.
                if (Math.abs(deltaX) > screenW / 3) {
                    // Swiping left moves to the next filter and wraps from 82 to 0; swiping right
                    // moves back and wraps from 0 to filtersList.size() - 1.
                    if (x2 < x1) {
                        FILTER_POSITION++;
                        if (FILTER_POSITION > 82) FILTER_POSITION = 0;
                        recyclerView.smoothScrollToPosition(FILTER_POSITION);
                        mAdapter.setSelecteditem(FILTER_POSITION);
                        RefreshFilters();
                        filterTextView.setText(FiltersNames.Names[FILTER_POSITION]);
                        LayoutAnimations.ChangeFilterText(findViewById(R.id.cameraFilterTxtv));
                    } else {
                        if (FILTER_POSITION > 0) FILTER_POSITION--;
                        else FILTER_POSITION = (filtersList.size()) - 1;
                        if (FILTER_POSITION > 4) recyclerView.smoothScrollToPosition(FILTER_POSITION);
                        mAdapter.setSelecteditem(FILTER_POSITION);
                        RefreshFilters();
                        filterTextView.setText(FiltersNames.Names[FILTER_POSITION]);
                        LayoutAnimations.ChangeFilterText(findViewById(R.id.cameraFilterTxtv));
                    }
                } else {


                    // A tap first closes the panels and the setting bar, then checks below whether
                    // they are gone before starting a focus.
                    LayoutAnimations.toolBarHide(findViewById(R.id.CamSlider));
                    LayoutAnimations.toolBarHide(findViewById(R.id.filters_layout));
                    LayoutAnimations.toolBarHide(findViewById(R.id.CamAdjust_layout));
                    LayoutAnimations.toolBarShow(findViewById(R.id.CamToolBar));
                    LayoutAnimations.SettingBarHide(findViewById(R.id.Camera_top_setting_bar));
                    adjust_btn.setImageResource(R.drawable.adjust);

                    // The check runs straight after the hide calls, so whether it passes depends
                    // on when LayoutAnimations changes visibility. Tap-to-focus runs only on
                    // camera id 0.
                    if(!findViewById(R.id.CamAdjust_layout).isShown()&&!findViewById(R.id.filters_layout).isShown()&&!findViewById(R.id.Camera_top_setting_bar).isShown()) {
                        if(mCamera.mCurrentCameraId==0) {
                            FocusFinished=false;
                            FocusViewTouch(FullfocusDrawingView, event,findViewById(R.id.Cam_Full_FocusView).getWidth(),findViewById(R.id.Cam_Full_FocusView).getHeight());
                        }
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Crops from the top-left corner. Example: a 1080x1920 portrait bitmap becomes 1080x1440, and
     * a 1920x1080 landscape one becomes 1440x1080. If the source is shorter than width * 4/3,
     * createBitmap throws IllegalArgumentException, which is not caught here.
     */
    public Bitmap Scale_4_3(Bitmap srcBmp) {
        Bitmap dstBmp;
        if (srcBmp.getHeight() >= srcBmp.getWidth()) {
            dstBmp = Bitmap.createBitmap(
                    srcBmp, 0, 0, srcBmp.getWidth(), (int) (srcBmp.getWidth() * (4f / 3f)));
        } else {
            dstBmp = Bitmap.createBitmap(
                    srcBmp, 0, 0, (int) (srcBmp.getHeight() * (4f / 3f)), srcBmp.getHeight());
        }
        return dstBmp;
    }

    /**
     * Cuts a square whose side is the shorter edge, offset by half the gap between that side and
     * the side scaled by the TopView height/width ratio. Example: with TopView 1080x1920 (ratio
     * 1.778) and a 1920x1080 source, newTopH is 1920, so the square is 1080x1080 starting at x =
     * 420.
     */
    public Bitmap ScaleSquare(Bitmap srcBmp) {
        Bitmap dstBmp;
        if (srcBmp.getWidth() >= srcBmp.getHeight()) {
            int TopW = TopView.getWidth();
            int TopH = TopView.getHeight();
            float TopRatio = (float) TopH / TopW;
            int newTopW = srcBmp.getHeight();
            int newTopH = (int) (newTopW * TopRatio);
            dstBmp = Bitmap.createBitmap(srcBmp,
                    (newTopH - srcBmp.getHeight()) / 2,
                    0, srcBmp.getHeight(), srcBmp.getHeight());
        } else {
            int TopW = TopView.getWidth();
            int TopH = TopView.getHeight();
            float TopRatio = (float) TopH / TopW;
            int newTopW = srcBmp.getWidth();
            int newTopH = (int) (newTopW * TopRatio);
            dstBmp = Bitmap.createBitmap(srcBmp,
                    0, (newTopH - srcBmp.getWidth()) / 2,
                    srcBmp.getWidth(), srcBmp.getWidth());

        }
        return dstBmp;
    }

    /**
     * Crops a centred horizontal band whose height is the source width times the preview
     * width/height ratio. Example: a 1080x1920 view (ratio 0.5625) and a 1600x1200 bitmap give
     * newW = 900, so rows 150..1050 are kept. If that band is taller than the source, createBitmap
     * throws and the source is returned unchanged.
     */
    public Bitmap ScaleFull(Bitmap srcBmp) {
        Bitmap dstBmp = srcBmp;
        int ScreenW = findViewById(R.id.Cam_Main).getWidth(), ScreenH = findViewById(R.id.Cam_Main).getHeight();
        float ratio = (float) ScreenW / ScreenH;
        int newW = (int) (srcBmp.getWidth() * ratio);
        try {
            dstBmp = Bitmap.createBitmap(srcBmp, 0,
                    (srcBmp.getHeight() - newW) / 2,
                    srcBmp.getWidth(), newW);
        } catch (IllegalArgumentException i) {
        }

        return dstBmp;
    }

    /**
     * Rotates about the origin and creates a new bitmap with filtering; createBitmap shifts the
     * result back into view, and a 90 degree turn swaps width and height.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Scales the longer side to exactly 1800 and keeps the ratio, enlarging smaller images too.
     * Example: 4000x3000 becomes 1800x1350 and 1000x500 becomes 1800x900.
     */
    public Bitmap ScaleDownBitmap(Bitmap bm) {
        Bitmap resizedBitmap=null;
        float w = bm.getWidth();
        float h = bm.getHeight();
        if (w > h) {
            float ratio = h / w;
            w = 1800;
            h = (int) (w * ratio);
            resizedBitmap= Bitmap.createScaledBitmap(bm, (int) w, (int) h, true);
        }
       else {
            float ratio = w / h;
            h = 1800;
            w = (int) (h * ratio);
            resizedBitmap= Bitmap.createScaledBitmap(bm, (int) w, (int) h, true);
        }
        return resizedBitmap;

    }

    /**
     * Same arithmetic as ScaleDownBitmap without a bitmap, returning {w, h}; equal sides take the
     * else branch, so 1000x1000 gives 1800x1800.
     */
    public float[] ScaleDownCoordinates(float W,float H) {
        float w = W;
        float h=H;
        if (w > h) {
            float ratio = h / w;
            w = 1800;
            h = (int) (w * ratio);

        }
       else{
            float ratio = w / h;
            h = 1800;
            w = (int) (h * ratio);

        }
        return new float[]{w,h};

    }
    /**
     * Builds a new 500 ms decelerating rotation from 0 to 90 degrees about the view centre;
     * fill-after keeps the view turned once the animation ends.
     */
    private Animation VRotateView() {
        AnimationSet animSet = new AnimationSet(true);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setFillAfter(true);
        animSet.setFillEnabled(true);
        final RotateAnimation animRotate = new RotateAnimation(0.0f, 90.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animRotate.setDuration(500);
        animRotate.setFillAfter(true);
        animSet.addAnimation(animRotate);
        return animSet;
    }

    /**
     * The reverse of VRotateView, turning from 90 back to 0 degrees.
     */
    private Animation HRotateView() {
        AnimationSet animSet = new AnimationSet(true);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setFillAfter(true);
        animSet.setFillEnabled(true);
        final RotateAnimation animRotate = new RotateAnimation(90.0f, 0.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animRotate.setDuration(500);
        animRotate.setFillAfter(true);
        animSet.addAnimation(animRotate);
        return animSet;
    }


//-----------------------------------------------------------------------------------------------------------------------------------------------------------
//------------------------------------------------------ FOCUS handler  ------------------------------------------------------------------------------------
//-----------------------------------------------------------------------------------------------------------------------------------------------------------
    private void FocusViewTouch(final FocusDrawingView focusDrawingView, MotionEvent event, int w, int h) {
        // Shown while focusing; both callback branches hide it again after their one-second delay.
        findViewById(R.id.CameraTouchSuspension).setVisibility(View.VISIBLE);
        // Normalises the touch to 0..1 of the view size for focusAtPoint. Example: a tap at (540,
        // 960) on a 1080x1920 view gives 0.5, 0.5.
        final float focusX = event.getX() / w;
        final float focusY = event.getY() / h;
        focusDrawingView.setNormalFocus();
        focusDrawingView.setTouch(true, event.getX(), event.getY());
        focusDrawingView.invalidate();
        mCamera.focusAtPoint(focusX, focusY, new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // Both outcomes draw a result ring, then after 1000 ms clear it, set
                // FocusFinished, which Swiping cleared, and hide the overlay; without that reset
                // Swiping would ignore every later touch.
                if (success) {
                    Log.e("FOCUS", String.format("Focus OK, pos: %g, %g", focusX, focusY));
                    focusDrawingView.setTrueFocus();
                    focusDrawingView.invalidate();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            focusDrawingView.setTouch(false, 0, 0);
                            focusDrawingView.invalidate();
                            FocusFinished=true;
                            findViewById(R.id.CameraTouchSuspension).setVisibility(View.GONE);
                        }
                    }, 1000);
                } else {
                    // After a failed focus, continuous-picture focus is restored if supported,
                    // because focusAtPoint left the camera in auto focus mode.
                    Camera.Parameters params = mCamera.mCameraInstance.getParameters();
                    if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        mCamera.mCameraInstance.setParameters(params);
                    }
                    focusDrawingView.setFalseFocus();
                    focusDrawingView.invalidate();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            focusDrawingView.setTouch(false, 0, 0);
                            focusDrawingView.invalidate();
                            FocusFinished=true;
                            findViewById(R.id.CameraTouchSuspension).setVisibility(View.GONE);
                        }
                    }, 1000);
                }
            }
        });

    }

//-----------------------------------------------------------------------------------------------------------------------------------------------------------
//------------------------------------------------------ Aspect Settings  ----------------------------------------------------------------------------------
//-----------------------------------------------------------------------------------------------------------------------------------------------------------

    public void aspect_1_1() {
        // Square mask of ScreenW on each side, centred; the bottom bar turns opaque white and
        // clickable.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenW, ScreenW);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        Aspect_Layout.setLayoutParams(params);
        Aspect_Core_Layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        Bottom_Layout.setBackgroundColor(Color.WHITE);
        Bottom_Layout.setClickable(true);
        // If the full-screen grid is showing, swaps it for the framed grid to match the square
        // preview.
        if (findViewById(R.id.Cam_Full_Grid).isShown()) {
            findViewById(R.id.Cam_Grid).setVisibility(View.VISIBLE);
            findViewById(R.id.Cam_Full_Grid).setVisibility(View.INVISIBLE);
        }
    }

    public void aspect_4_3() {
        // When TopView is taller than 4:3, the outer mask is set to full width by width * 4/3
        // (1080 wide gives 1440 tall). Otherwise only the inner layout is set, centred, 0.75 of
        // TopView's height wide (1200 tall gives 900 wide).
        if ((float) TopView.getHeight() / TopView.getWidth() > 4.0f / 3.0f) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenW, (int) (ScreenW * (4f / 3f)));
            Aspect_Layout.setLayoutParams(params);
            Aspect_Core_Layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (TopView.getHeight() * 0.75f), TopView.getHeight());
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            Aspect_Core_Layout.setLayoutParams(params);
        }
        Bottom_Layout.setBackgroundColor(Color.WHITE);
        Bottom_Layout.setClickable(true);
        if (findViewById(R.id.Cam_Full_Grid).isShown()) {
            findViewById(R.id.Cam_Grid).setVisibility(View.VISIBLE);
            findViewById(R.id.Cam_Full_Grid).setVisibility(View.INVISIBLE);
        }
    }

    public void aspect_full() {
        // One match-parent params object is shared by both layouts, so the preview fills the
        // screen; the bottom bar turns transparent and stops taking clicks.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        Aspect_Layout.setLayoutParams(params);
        Aspect_Core_Layout.setLayoutParams(params);
        Bottom_Layout.setBackgroundColor(Color.TRANSPARENT);
        Bottom_Layout.setClickable(false);
        // If the framed grid is showing, swaps it for the full-screen grid.
        if (findViewById(R.id.Cam_Grid).isShown()) {
            findViewById(R.id.Cam_Full_Grid).setVisibility(View.VISIBLE);
            findViewById(R.id.Cam_Grid).setVisibility(View.INVISIBLE);
        }
    }


}
