/*
 * Builds GPUImage filter chains for the camera and gallery from user settings given as 0–100
 * percentages. ChooseFilter stacks an optional vignette, then contrast, exposure and saturation,
 * an optional beauty filter, and finally either a pass-through filter or a texture screen blend.
 * Each percentage is mapped to the filter's own range by FilterRange. Texture blends decode a
 * drawable, optionally rotate or flip it, and bake the opacity into a fresh ARGB bitmap that
 * becomes the blend filter's second input.
 */
package com.galnovik.Bokeh;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.galnovik.Bokeh.Utils.FiltersNames;
import com.galnovik.Bokeh.Utils.GPUImageFiltersTools;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

public class Filters {
    GPUImageFiltersTools filtersTools;
    GPUImageFiltersTools.FilterAdjuster filterAdjuster;
    GPUImageOpacityFilter opacityFilter;
    Context mContext;

    public Filters(Context context) {
        this.mContext = context;
        filtersTools=new GPUImageFiltersTools();
        opacityFilter=new GPUImageOpacityFilter();
        }
    /**
     * Filters run in the order they are added, so the vignette is applied before the colour
     * adjustments and the texture blend always comes last; N selects the texture, and 0 means
     * none.
     */
    public static GPUImageFilterGroup ChooseFilter(int N,int Opacity,int Contrast,int Exposure,int Saturation,boolean SetVignette,boolean SetBeauty,boolean camera,boolean cam_save,boolean gallery,Resources resources){
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();

        if(SetVignette) {
            PointF centerPoint = new PointF();
            centerPoint.x = 0.5f;
            centerPoint.y = 0.5f;
            GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
            filterGroup.addFilter(vignetteFilter);
        }
        // Contrast 50 maps to (1.0*50)/100+0.5 = 1.0, the neutral value; 0 gives 0.5 and 100 gives
        // 1.5.
        filterGroup.addFilter(new GPUImageContrastFilter(FilterRange(Contrast, 0.5f, 1.5f)));
        // Exposure 50 maps to (4*50)/100-2 = 0, so the midpoint leaves brightness unchanged.
        filterGroup.addFilter(new GPUImageExposureFilter(FilterRange(Exposure,-2,2)));
        filterGroup.addFilter(new GPUImageSaturationFilter(FilterRange(Saturation, 0f, 2f)));

        if (SetBeauty) {
            GPUImageBeautyFilter BeautyFilter = new GPUImageBeautyFilter();
            // The beauty and brightness levels are fixed at 70% and 80%, giving 0.7 and 0.8.
            BeautyFilter.setBeautyLevel(FilterRange(70,0f,1f));
            BeautyFilter.setBrightLevel(FilterRange(80, 0f, 1));
            filterGroup.addFilter(BeautyFilter);
        }
        // A plain GPUImageFilter passes pixels through unchanged, so the group still ends with a
        // filter when no texture is chosen.
        if(N==0){
            filterGroup.addFilter(new GPUImageFilter());
        }
        else{
            // textures are indexed from the end of the list
            filterGroup.addFilter(filter(Opacity, resources, camera, cam_save, gallery, FiltersNames.Textures.length - N));
        }
        return filterGroup;
    }
    public static GPUImageFilterGroup filter(int Opacity, Resources resources, boolean camera, boolean cam_save, boolean gallery,int n){
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        // Opacity 100 becomes alpha 255 and 50 becomes 127 after the float is truncated to an int.
        filterGroup.addFilter(createTextureBlendFilter(resources, FiltersNames.Textures[n],
                GPUImageScreenBlendFilter.class, (int) FilterRange(Opacity, 0f, 255f),camera,cam_save,gallery));

        return filterGroup;

    }
    /**
     * Linear map from a 0–100 percentage into [s, e]; for example, 25 in [0, 2] gives (2*25)/100+0
     * = 0.5, and values outside 0–100 land outside the range.
     */
    private static float FilterRange(int percentage,float s,float e){
        float result = (((e - s) * percentage)/100) + s ;
      return result;
    }


    /**
     * The colour is given as hex digits without the leading '#', and one pixel of that colour,
     * with opacity applied, becomes the second input; on any exception it returns null.
     */
    private static GPUImageFilter createBlendFilter(final String color, final Class<? extends GPUImageTwoInputFilter> filterClass,int opacity) {
        GPUImageTwoInputFilter filter;

        try {
            filter = filterClass.newInstance();
            Bitmap bitmapColor = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            bitmapColor.eraseColor(Color.parseColor("#"+color));
            filter.setBitmap(makeTransparent(bitmapColor, opacity));
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }
    /**
     * Any failure while creating the filter or decoding the texture is caught and null is returned
     * instead of a filter.
     */
    public static GPUImageFilter createTextureBlendFilter(Resources resources, final int texture, final Class<? extends GPUImageTwoInputFilter> filterClass, int opacity,boolean CAMERA,boolean CAM_SAVE,boolean GALLERY ) {
        GPUImageTwoInputFilter filter;

        try {
            filter = filterClass.newInstance();
            Bitmap dst=BitmapFactory.decodeResource(resources, texture);
            // Rotating by -90 turns the texture a quarter turn counter-clockwise and swaps its
            // width and height.
            if(CAM_SAVE)
                dst=Rotate(dst,-90);
            if(GALLERY)
                dst=flip(dst,Direction.VERTICAL);

            filter.setBitmap(makeTransparent(dst, opacity));
            // The bitmap can be recycled here because makeTransparent has already drawn it into a
            // new bitmap, which the filter holds.
            dst.recycle();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }
    /**
     * The value is a paint alpha from 0 (invisible) to 255 (unchanged), so the copy is the source
     * scaled by value/255 over a transparent background.
     */
    public static Bitmap makeTransparent(Bitmap src, int value) {
        int width =  src.getWidth();
        int height = src.getHeight();
        Bitmap transBitmap = Bitmap.createBitmap(width , height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transBitmap);
        // Drawing ARGB(0,0,0,0) leaves every pixel fully transparent before the source is drawn on
        // top.
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAlpha(value);
        canvas.drawBitmap(src, 0, 0, paint);
        return transBitmap;
    }
    public enum Direction{
        VERTICAL,HORIZONTAL
    }
    public static Bitmap flip(Bitmap src , Direction type){
        Matrix matrix=new Matrix();
        // A y-scale of -1 mirrors the image top to bottom, and an x-scale of -1 mirrors it left to
        // right.
        if (type == Direction.VERTICAL){
            matrix.preScale(1.0f, -1.0f);


        }
        else if(type == Direction.HORIZONTAL){
            matrix.preScale(-1.0f, 1.0f);
        }
        else
        {
            // Reached only when type is null, which returns the input untouched.
            return src;
        }

        src =Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        return src;
    }

    private static Bitmap Rotate(Bitmap bm,int degree){
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Passing true enables bilinear filtering, and the result is a new bitmap while bm is left
        // unchanged.
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),bm.getHeight(), matrix, true);
    }
}
