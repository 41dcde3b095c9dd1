// Stand-in for the GPU renderer behind GPUImage: Robolectric has no EGL, so the picture "rendered through
// the filter chain" is handed back as it was set, unfiltered (the shaders need a GPU).
package com.galnovik.Bokeh.stubs;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImage;

@Implements(GPUImage.class)
public class ShadowGPUImage {

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap;
    }
}
