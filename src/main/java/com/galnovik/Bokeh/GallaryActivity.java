/*
 * Shows an image picked from storage, previews it through a GPU filter chain the user tunes, then
 * saves the result and offers share buttons. FetchImage decodes the file named by the "Gallery"
 * intent extra into SavedImg and the GPUImageView. The filter strip and the adjust buttons choose
 * which value the single slider edits; each slider change stores a percentage in the field for the
 * current SLIDER_MODE and rebuilds the chain through getFilters. Saving runs SaveTask, which
 * applies the same chain to SavedImg off the UI thread, writes a JPEG and sets ShareFile for the
 * share buttons. The save_screen_backed flag tracks whether the share panel is up, so back first
 * hides the panel and only then leaves the screen.
 */
package com.galnovik.Bokeh;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Slider;
import com.galnovik.Bokeh.Utils.SocialShare;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * All edit state lives in fields, so getFilters can rebuild an identical chain both for the live
 * preview and for the saved file.
 */
public class GallaryActivity extends AppCompatActivity {
    /**
     * Backing list for the filter strip adapter; PrepareFiltersData fills it with 83 placeholder
     * entries, one per selectable preset position.
     */
    private List<Filters_attributes> filtersList = new ArrayList<>();
    private ImageView BG_imgV;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Index of the chosen preset in the strip, passed to Filters.ChooseFilter; starts at the first
     * item.
     */
    private int FILTER_POSITION = 0;
    private Filters_Adapter mAdapter;
    private Filters filters = new Filters(this);
    /**
     * Adjustment values are percentages that range maps onto each filter's own scale; the starting
     * values here equal the ones GallaryAdjustResetClick restores, except FilterOpacity, which
     * reset leaves alone.
     */
    private int FilterOpacity = 100;
    private int ContrastOpacity = 50;
    private int SaturationOpacity = 50;
    private int SharpnessOpacity = 0;
    private int ShadowOpacity = 0;
    private int HightlightOpacity = 0;
    private int WBOpacity = 50;
    private int BrightnessOpacity = 50;
    private ImageView brightness_btn;
    private ImageView contrast_btn;
    private ImageView hightlight_btn;
    private ImageView shadow_btn;
    private ImageView sharpen_btn;
    private ImageView saturation_btn;
    private ImageView wb_btn;
    private ImageView adjust_btn;
    private ImageView filters_btn;
    /**
     * Adjust buttons indexed 0 to 6 in the order contrast, brightness, saturation, sharpen,
     * highlight, shadow, white balance; AdjButtonsSelected and the click loop in onCreate use
     * 1-based IDs into this array.
     */
    private ImageView[] Adjbtns = new ImageView[7];
    HorizontalScrollView Adjust_layout;
    /**
     * Set to saturation 0 in onCreate, making iconMatrix a grayscale filter that marks every
     * button that is not selected.
     */
    private ColorMatrix matrix = new ColorMatrix();
    private ColorMatrixColorFilter iconMatrix;
    private GPUImageView imageView;
    /**
     * Last file written by SaveTask and handed to each share action; null until a save finishes.
     */
    private File ShareFile;
    private ProgressView progressBar;
    private Slider opacitySlider;
    /**
     * Decides which adjustment field the shared slider reads and writes.
     */
    SLIDER_MODE slider_mode;
    private RecyclerView recyclerView;
    /**
     * Decoded source bitmap from FetchImage; null until the load completes, and GallerySaveClick
     * ignores taps while it is null.
     */
    private Bitmap SavedImg;
    private float x1;
    private float x2;

    private enum SLIDER_MODE {
        FILTER, SATURATION, CONTRAST, BRIGHTNESS, SHARPNESS, SHADOW, HIGHLIGHT, WB
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallary);


        progressBar = (ProgressView) findViewById(R.id.Gallery_loadingBar);


        contrast_btn = (ImageView) findViewById(R.id.Gallary_Contrast_btn);
        brightness_btn = (ImageView) findViewById(R.id.Gallary_Exposure_btn);
        saturation_btn = (ImageView) findViewById(R.id.Gallary_Saturation_btn);
        hightlight_btn = (ImageView) findViewById(R.id.Gallary_Highlight_btn);
        sharpen_btn = (ImageView) findViewById(R.id.Gallary_Sharpen_btn);
        shadow_btn = (ImageView) findViewById(R.id.Gallary_Shadow_btn);
        wb_btn = (ImageView) findViewById(R.id.Gallary_WB_btn);
        ((View) findViewById(R.id.Gallary_Adjust_reset_btn).getParent()).setVisibility(View.INVISIBLE);
        // The grayscale filter must exist before AdjButtonsSelected(1) below, which applies
        // iconMatrix to every adjust button.
        matrix.setSaturation(0);
        iconMatrix = new ColorMatrixColorFilter(matrix);
        filters_btn = (ImageView) findViewById(R.id.Gallary_filters_btn);
        adjust_btn = (ImageView) findViewById(R.id.Gallary_adjust_btn);
        adjust_btn.setColorFilter(iconMatrix);
        Adjbtns[0] = contrast_btn;
        Adjbtns[1] = brightness_btn;
        Adjbtns[2] = saturation_btn;
        Adjbtns[3] = sharpen_btn;
        Adjbtns[4] = hightlight_btn;
        Adjbtns[5] = shadow_btn;
        Adjbtns[6] = wb_btn;
        // Highlights contrast, the same button GallaryAdjustBtnClick selects when the adjust panel
        // opens.
        AdjButtonsSelected(1);
        Adjust_layout = (HorizontalScrollView) findViewById(R.id.Gallary_Adjust_panel);
        Adjust_layout.setVisibility(View.INVISIBLE);
        imageView = (GPUImageView) findViewById(R.id.Gallary_Gpu);
        // The GPU view stays hidden until FetchImage has sized it to match the laid-out bitmap.
        imageView.setVisibility(View.INVISIBLE);

        recyclerView = (RecyclerView) findViewById(R.id.Gallary_recycler_view);
        opacitySlider = (Slider) findViewById(R.id.GallarySlider);

        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


        // The adapter must exist before PrepareFiltersData, which notifies it after filling
        // filtersList; tapping an item stores its position as the preset and redraws.
        mAdapter = new Filters_Adapter(filtersList, new Filters_Adapter.FiltersAdapterListener() {
            @Override
            public void FilterOnClick(View v, int position) {
                FILTER_POSITION = position;
                RefreshFilters();
                recyclerView.smoothScrollToPosition(position);
            }
        }, this);
        mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // Loading is asynchronous, so the rest of setup runs before the bitmap arrives.
        FetchImage();

        PrepareFiltersData();

        findViewById(R.id.Gallery_Share_panel).setVisibility(View.INVISIBLE);
        // Tapping the share panel slides it away and marks it hidden, so back leaves the screen
        // again.
        findViewById(R.id.Gallery_Share_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutAnimations.SlideBarHide(findViewById(R.id.Gallery_Share_panel));
                v.setClickable(false);
                save_screen_backed = true;
            }
        });

        slider_mode = SLIDER_MODE.FILTER;

        // One slider serves every mode: the new value goes only to the field for the current
        // slider_mode and the chain is rebuilt, so moving it in one mode never changes another
        // mode's value.
        opacitySlider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                switch (slider_mode) {
                    case FILTER:
                        FilterOpacity = newValue;
                        break;
                    case CONTRAST:
                        ContrastOpacity = newValue;
                        break;
                    case SATURATION:
                        SaturationOpacity = newValue;
                        break;
                    case SHARPNESS:
                        SharpnessOpacity = newValue;
                        break;
                    case SHADOW:
                        ShadowOpacity = newValue;
                        break;
                    case HIGHLIGHT:
                        HightlightOpacity = newValue;
                        break;
                    case WB:
                        WBOpacity = newValue;
                        break;
                    case BRIGHTNESS:
                        BrightnessOpacity = newValue;
                        break;
                }

                RefreshFilters();

            }
        });

        // Button x gets ID x+1, so case 1 is Adjbtns[0] (contrast) and case 7 is Adjbtns[6] (white
        // balance).
        for (int x = 0; x < 7; x++) {
            final int b = x + 1;
            Adjbtns[x].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdjButtonsSelected(b);
                    switch (b) {
                        case 1:
                            // slider_mode is switched before setValue, so if setValue fires the
                            // position listener the value is written to the newly selected field,
                            // not the previous one.
                            slider_mode = SLIDER_MODE.CONTRAST;
                            opacitySlider.setValue(ContrastOpacity, true);
                            break;
                        case 2:
                            slider_mode = SLIDER_MODE.BRIGHTNESS;
                            opacitySlider.setValue(BrightnessOpacity, true);
                            break;
                        case 3:
                            slider_mode = SLIDER_MODE.SATURATION;
                            opacitySlider.setValue(SaturationOpacity, true);
                            break;
                        case 4:
                            slider_mode = SLIDER_MODE.SHARPNESS;
                            opacitySlider.setValue(SharpnessOpacity, true);
                            break;
                        case 5:
                            slider_mode = SLIDER_MODE.HIGHLIGHT;
                            opacitySlider.setValue(HightlightOpacity, true);
                            break;
                        case 6:
                            slider_mode = SLIDER_MODE.SHADOW;
                            opacitySlider.setValue(ShadowOpacity, true);
                            break;
                        case 7:
                            slider_mode = SLIDER_MODE.WB;
                            opacitySlider.setValue(WBOpacity, true);
                            break;
                    }

                }
            });
        }


        // Installs the initial chain on the GPU view so the image already shows the default preset
        // and starting adjustments when it arrives.
        RefreshFilters();


        MoreBtn = (ImageView) findViewById(R.id.Gallery_share_more);
        FBBtn = (ImageView) findViewById(R.id.Gallery_share_fb);
        InstaBtn = (ImageView) findViewById(R.id.Gallery_share_insta);
        WhatsBtn = (ImageView) findViewById(R.id.Gallery_share_whatsapp);
        TwitterBtn = (ImageView) findViewById(R.id.Gallery_share_twitter);
        LineBtn = (ImageView) findViewById(R.id.Gallery_share_line);
        ResetBtn = (ImageView) findViewById(R.id.Gallary_Adjust_reset_btn);
        SaveBtn = (ImageView) findViewById(R.id.Gallary_save_btn);
        BackBtn = (ImageView) findViewById(R.id.Gallary_back_btn);


        TwitterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GalleryTwitterClick();
            }
        });
        WhatsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GalleryWhatsappClick();
            }
        });
        LineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GalleryLineClick();
            }
        });
        MoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GalleryMoreClick();
            }
        });
        FBBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GalleryFBClick();
            }
        });
        InstaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GalleryInstaClick();
            }
        });
        adjust_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GallaryAdjustBtnClick();
            }
        });
        filters_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GallaryFiltersBtnClick();
            }
        });
        SaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GallerySaveClick();
            }
        });
        ResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GallaryAdjustResetClick();
            }
        });
        BackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GalleryBackClick();
            }
        });


    }

    /**
     * Creates 83 empty entries so the adapter has positions 0 to 82; the tapped position becomes
     * FILTER_POSITION.
     */
    private void PrepareFiltersData() {
        for (int x = 0; x < 83; x++) {
            Filters_attributes filters_attributes = new Filters_attributes();

            filtersList.add(filters_attributes);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the whole filter on the GPU view with a freshly built chain, so any single value
     * change is redrawn in full.
     */
    private void RefreshFilters() {


        imageView.setFilter(getFilters());


    }

    /**
     * Builds a new group each call: the preset chosen by FILTER_POSITION with FilterOpacity and
     * fixed remaining arguments, then contrast, highlight/shadow, brightness, saturation, sharpen
     * and white balance, in that order. With the starting values the adjustments receive contrast
     * 1.0, shadows 0.0, highlights 1.0, brightness 0.0, saturation 1.0, sharpness 0.0 and
     * temperature 5000.
     */
    private GPUImageFilterGroup getFilters() {

        GPUImageFilterGroup filtersGroup = new GPUImageFilterGroup();

        filtersGroup.addFilter(Filters.ChooseFilter(FILTER_POSITION, FilterOpacity, 50, 50, 50, false, false, false, false, true, getResources()));

        filtersGroup.addFilter(new GPUImageContrastFilter(range(ContrastOpacity, 0.5f, 1.5f)));
        // The highlight range runs from 1.0 down to 0.0, so HightlightOpacity 0 gives 1.0 and 100
        // gives 0.0, while shadows rise from 0.0 at 0 to 1.0 at 100.
        filtersGroup.addFilter(new GPUImageHighlightShadowFilter(range(ShadowOpacity, 0.0f, 1.0f), range(HightlightOpacity, 1.0f, 0.0f)));
        filtersGroup.addFilter(new GPUImageBrightnessFilter(range(BrightnessOpacity, -0.4f, 0.4f)));
        filtersGroup.addFilter(new GPUImageSaturationFilter(range(SaturationOpacity, 0.0f, 2.0f)));
        filtersGroup.addFilter(new GPUImageSharpenFilter(range(SharpnessOpacity, 0.0f, 2.0f)));
        GPUImageWhiteBalanceFilter whiteBalanceFilter = new GPUImageWhiteBalanceFilter();

        // WBOpacity 50 gives (7000 - 3000) × 50 / 100 + 3000 = 5000.
        whiteBalanceFilter.setTemperature(range(WBOpacity, 3000f, 7000f));
        filtersGroup.addFilter(whiteBalanceFilter);


        return filtersGroup;
    }


    /**
     * Linear interpolation from start at 0 to end at 100; for example range(25, 0.5f, 1.5f) = 1.0
     * × 25 / 100 + 0.5 = 0.75. Endpoints may be reversed, and a percentage outside 0 to 100
     * extrapolates past them because nothing clamps it.
     */
    protected static float range(final int percentage, final float start, final float end) {
        return (end - start) * percentage / 100.0f + start;
    }

    /**
     * Restores every adjustment to its starting value but keeps FILTER_POSITION and FilterOpacity,
     * then moves the slider to match whichever value is currently on it.
     */
    public void GallaryAdjustResetClick() {
        ContrastOpacity = 50;
        BrightnessOpacity = 50;
        SaturationOpacity = 50;
        SharpnessOpacity = 0;
        HightlightOpacity = 0;
        ShadowOpacity = 0;
        WBOpacity = 50;
        // Puts the active mode's value back on the slider; in FILTER mode FilterOpacity is
        // unchanged, so the slider just shows it again.
        switch (slider_mode) {
            case FILTER:
                opacitySlider.setValue(FilterOpacity, true);
                break;
            case CONTRAST:
                opacitySlider.setValue(ContrastOpacity, true);
                break;
            case SATURATION:
                opacitySlider.setValue(SaturationOpacity, true);
                break;
            case SHARPNESS:
                opacitySlider.setValue(SharpnessOpacity, true);
                break;
            case SHADOW:
                opacitySlider.setValue(ShadowOpacity, true);
                break;
            case HIGHLIGHT:
                opacitySlider.setValue(HightlightOpacity, true);
                break;
            case WB:
                opacitySlider.setValue(WBOpacity, true);
                break;
            case BRIGHTNESS:
                opacitySlider.setValue(BrightnessOpacity, true);
                break;
        }
        // Redraws even in FILTER mode, where none of the reset values is on the slider.
        RefreshFilters();

    }

    /**
     * True while the share panel is hidden, so back leaves the screen; false from the start of a
     * save until the panel is dismissed or the save fails.
     */
    private boolean save_screen_backed = true;

    /**
     * Back first hides an open share panel and only leaves the screen when none is showing.
     */
    @Override
    public void onBackPressed() {
        if (save_screen_backed) {
            super.onBackPressed();
            // The slide transition replaces the default exit animation.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            LayoutAnimations.SlideBarHide(findViewById(R.id.Gallery_Share_panel));
            findViewById(R.id.Gallery_Share_panel).setClickable(false);
            save_screen_backed = true;
        }
    }

    /**
     * ID is 1-based: every adjust icon is grayed, then the one at ID - 1 is shown in color; an ID
     * outside 1 to 7 throws an index exception.
     */
    public void AdjButtonsSelected(int ID) {

        for (int x = 0; x < Adjbtns.length; x++) {
            Adjbtns[x].setColorFilter(iconMatrix);
        }
        Adjbtns[ID - 1].clearColorFilter();


    }

    /**
     * Switches the toolbar to adjustments: shows the reset button and adjust panel, hides the
     * filter strip, and starts the slider on contrast.
     */
    public void GallaryAdjustBtnClick() {
        ((View) findViewById(R.id.Gallary_Adjust_reset_btn).getParent()).setVisibility(View.VISIBLE);

        filters_btn.setColorFilter(iconMatrix);
        adjust_btn.clearColorFilter();
        LayoutAnimations.toolBarShow(findViewById(R.id.Gallary_Adjust_panel));
        LayoutAnimations.toolBarHide(findViewById(R.id.Gallary_recycler_view));
        slider_mode = SLIDER_MODE.CONTRAST;
        opacitySlider.setValue(ContrastOpacity, true);
        AdjButtonsSelected(1);

    }

    /**
     * Mirror of GallaryAdjustBtnClick: hides the reset button and adjust panel, shows the strip,
     * and puts FilterOpacity back on the slider.
     */
    public void GallaryFiltersBtnClick() {
        ((View) findViewById(R.id.Gallary_Adjust_reset_btn).getParent()).setVisibility(View.INVISIBLE);

        adjust_btn.setColorFilter(iconMatrix);
        filters_btn.clearColorFilter();
        LayoutAnimations.toolBarHide(findViewById(R.id.Gallary_Adjust_panel));
        LayoutAnimations.toolBarShow(findViewById(R.id.Gallary_recycler_view));
        slider_mode = SLIDER_MODE.FILTER;
        opacitySlider.setValue(FilterOpacity, true);


    }

    public void GallerySaveClick() {
        // Flag is cleared before the task starts so back during the save hides the panel instead
        // of leaving; SaveTask's error path sets it back.
        if (SavedImg == null) return;
        save_screen_backed = false;
        new SaveTask().execute(SavedImg);
    }

    /**
     * Each share handler wraps the last saved file; the buttons sit on the share panel that
     * SaveTask only slides in after a save succeeds.
     */
    public void GalleryWhatsappClick() {
        SocialShare socialShare = new SocialShare(this, ShareFile);
        socialShare.shareImageWhatsApp();
    }

    public void GalleryFBClick() {
        SocialShare socialShare = new SocialShare(this, ShareFile);
        socialShare.shareImageFB();
    }

    public void GalleryInstaClick() {
        SocialShare socialShare = new SocialShare(this, ShareFile);
        socialShare.shareImageInstagram();
    }

    public void GalleryLineClick() {
        SocialShare socialShare = new SocialShare(this, ShareFile);
        socialShare.shareImageLine();
    }

    public void GalleryTwitterClick() {
        SocialShare socialShare = new SocialShare(this, ShareFile);
        socialShare.shareImageTwitter();
    }

    public void GalleryMoreClick() {
        SocialShare socialShare = new SocialShare(this, ShareFile);
        socialShare.shareImageMore();
    }

    /**
     * Share panel and toolbar buttons, looked up and wired in onCreate.
     */
    private ImageView MoreBtn, FBBtn, WhatsBtn, InstaBtn, TwitterBtn, LineBtn, ResetBtn, SaveBtn, BackBtn;

    /**
     * Sets the flag first so onBackPressed leaves the screen even while the share panel is
     * showing.
     */
    public void GalleryBackClick() {
        save_screen_backed = true;
        onBackPressed();
    }

    /**
     * Renders and writes the filtered image in the background, returning the written file or null
     * on failure; the UI-thread callbacks drive the progress bar and share panel.
     */
    private class SaveTask extends AsyncTask<Bitmap, Void, File> {
        @Override
        protected void onPreExecute() {
            progressBar.start();
        }

        @Override
        protected void onPostExecute(File result) {
            // On failure the flag is reset so back leaves normally, and only a short error toast
            // is shown.
            if (result == null) {
                save_screen_backed = true;
                Toast.makeText(GallaryActivity.this, "Error", Toast.LENGTH_SHORT).show();
            } else {
                // The panel becomes clickable only once shown, so a tap on it can dismiss it.
                LayoutAnimations.SlideBarShow(findViewById(R.id.Gallery_Share_panel));
                findViewById(R.id.Gallery_Share_panel).setClickable(true);
            }
            // Stops the progress bar on both the success and failure paths.
            progressBar.stop();
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected File doInBackground(Bitmap... params) {

            // A separate off-screen GPUImage renders the full bitmap through a chain built from
            // the values current at save time, matching the preview.
            GPUImage gpuimage = new GPUImage(GallaryActivity.this);
            gpuimage.setImage(params[0]);
            gpuimage.setFilter(getFilters());
            // The file name includes milliseconds, so two saves within the same second get
            // different names.
            String timeStamp = new SimpleDateFormat("'ShoCandy_'yyyy-MM-dd_HH-mm-ss.S'.jpg'").format(new Date());
            File result = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ShoCandy", timeStamp);
            File check = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ShoCandy");
            // Creates the folder under external storage on first use.
            if (!check.exists()) {
                check.mkdirs();
            }

            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(result);
                // JPEG at quality 100; if compress reports failure the result becomes null.
                if (gpuimage.getBitmapWithFilterApplied()
                        .compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                    // The media scan broadcast makes the new file visible to other apps that read
                    // the media store.
                    GallaryActivity.this.sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                            .fromFile(result)));

                } else {
                    result = null;
                }
                return result;
            } catch (FileNotFoundException e) {
                return null;
            } finally {
                // Closes the stream whenever it was opened and records the file as ShareFile for
                // the share buttons.
                try {
                    if (stream != null) {
                        stream.close();
                        ShareFile = result;
                    }
                } catch (IOException e) {
                    return null;
                }
            }
        }

    }


    /**
     * Does nothing when the intent lacks the "Gallery" extra, leaving SavedImg null so saving
     * stays disabled.
     */
    private void FetchImage() {
        if (getIntent().hasExtra("Gallery")) {
            File f = new File(getIntent().getStringExtra("Gallery"));
            // fitCenter with a 1800 by 1800 target decodes the image to fit within that box while
            // keeping its aspect ratio.
            Glide.with(this).load(f).asBitmap().fitCenter().into(new SimpleTarget<Bitmap>(1800, 1800) {

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);

                    Toast.makeText(GallaryActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                    // The same bitmap is the save source and the GPU preview input.
                    SavedImg = bitmap;
                    imageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                    imageView.setImage(bitmap);

                    // A hidden plain ImageView lays out the bitmap so its measured size can be
                    // copied to the GPU view.
                    BG_imgV = (ImageView) findViewById(R.id.Gallery_Buffer_imgV);
                    BG_imgV.setVisibility(View.INVISIBLE);
                    BG_imgV.setImageBitmap(bitmap);
                    ViewTreeObserver vto = BG_imgV.getViewTreeObserver();
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removing the listener first makes this sizing run only once, on the
                            // next frame.
                            BG_imgV.getViewTreeObserver().removeOnPreDrawListener(this);
                            // The GPU view takes the buffer view's measured width and height,
                            // centered in its frame, then becomes visible.
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(BG_imgV.getMeasuredWidth(), BG_imgV.getMeasuredHeight(), Gravity.CENTER);
                            imageView.setLayoutParams(params);
                            imageView.setVisibility(View.VISIBLE);
                            return true;
                        }


                    });
                }
            });


        }
    }

    /**
     * Axis choices for flip.
     */
    public enum Direction {VERTICAL, HORIZONTAL};

    /**
     * Mirrors a bitmap along one axis by scaling that axis by -1 and copying through createBitmap
     * with filtering; for a null direction the input is returned as is.
     */
    public static Bitmap flip(Bitmap src, Direction type) {
        // create new matrix for transformation
        Matrix matrix = new Matrix();
        // if vertical
        if(type == GallaryActivity.Direction.VERTICAL) {
            // y = y * -1
            matrix.preScale(1.0f, -1.0f);
        }
        // if horizonal
        else if(type == GallaryActivity.Direction.HORIZONTAL) {
            // x = x * -1
            matrix.preScale(-1.0f, 1.0f);
        }
        // unknown direction
        else {
            // The same bitmap object is returned, with no copy made.
            return src;
        }

        // return transformed image
        src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

        // For a valid direction this is the new mirrored bitmap, not the input.
        return src;
    }




}
