/*
 * Smooths skin and brightens an image on the GPU through GPUImage. The fragment shader averages
 * the 24 pixels around each one, mixes that average with the original by the beauty level, and
 * scales the result by the bright level. Once the program is built, onInit looks up the uniform
 * locations. Each change of output size resets the sampling step. The setters keep the last levels
 * in fields so that they can be sent again after initialization.
 */
package com.galnovik.Bokeh;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageBeautyFilter extends GPUImageFilter {
    // smooths the skin: each pixel is blended with the average of its neighbours by the beauty level,
    // then brightened by the bright level
    public static final String BEAUTY_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp vec2 singleStepOffset;\n" +
            "uniform float beautyLevel;\n" +
            "uniform float brightLevel;\n" +
            "\n" +
            "void main() {\n" +
            "    vec4 centralColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 sum = vec3(0.0);\n" +
            "    for (int x = -2; x <= 2; x++) {\n" +
            "        for (int y = -2; y <= 2; y++) {\n" +
            "            sum += texture2D(inputImageTexture, textureCoordinate + singleStepOffset * vec2(float(x), float(y))).rgb;\n" +
            "        }\n" +
            "    }\n" +
            "    vec3 average = (sum - centralColor.rgb) / 24.0;\n" +
            "    vec3 smoothColor = mix(centralColor.rgb, average, beautyLevel);\n" +
            "    gl_FragColor = vec4(clamp(smoothColor * (1.0 + 0.2 * brightLevel), 0.0, 1.0), centralColor.a);\n" +
            "}";

    private int mSingleStepOffsetLocation;
    private int mBeautyLevelLocation;
    private int mBrightLevelLocation;
    private float mBeautyLevel;
    private float mBrightLevel;

    public GPUImageBeautyFilter() {
        super(NO_FILTER_VERTEX_SHADER, BEAUTY_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mSingleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
        mBeautyLevelLocation = GLES20.glGetUniformLocation(getProgram(), "beautyLevel");
        mBrightLevelLocation = GLES20.glGetUniformLocation(getProgram(), "brightLevel");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Setters called before onInit sent their values to location 0, the fields' default, so
        // the kept levels are sent again here to the real locations.
        setBeautyLevel(mBeautyLevel);
        setBrightLevel(mBrightLevel);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The step is two pixels. At width 1080 it is 2/1080 in texture units, so the 5×5 grid
        // reaches four pixels each way from the centre.
        setFloatVec2(mSingleStepOffsetLocation, new float[]{2.0f / width, 2.0f / height});
    }

    public void setBeautyLevel(float beautyLevel) {
        mBeautyLevel = beautyLevel;
        setFloat(mBeautyLevelLocation, beautyLevel);
    }

    public void setBrightLevel(float brightLevel) {
        mBrightLevel = brightLevel;
        setFloat(mBrightLevelLocation, brightLevel);
    }
}
