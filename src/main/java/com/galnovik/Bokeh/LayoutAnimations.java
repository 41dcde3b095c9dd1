/*
 * Static helpers that play YoYo animations on a view and set its visibility to match. Show methods
 * act only when the view is not shown: they play a 300 ms entrance and set VISIBLE immediately.
 * Hide methods act only when the view is shown: they play a 300 ms exit and set INVISIBLE after a
 * delay. ChangeFilterText chains these to flash a label briefly.
 */
package com.galnovik.Bokeh;

import android.os.Handler;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class LayoutAnimations {
    public static void SettingBarShow(final View v) {
        // isShown is also false when an ancestor is hidden, and the check keeps a view that is
        // already visible from replaying its entrance.
        if (!v.isShown()) {
            YoYo.with(Techniques.SlideInDown)
                    .duration(300)
                    .playOn(v);
            v.setVisibility(View.VISIBLE);

        }

    }

    public static void toolBarShow(final View v) {
        if (!v.isShown()) {
            YoYo.with(Techniques.SlideInUp)
                    .duration(300)
                    .playOn(v);
            v.setVisibility(View.VISIBLE);

        }
    }
    public static void SlideBarShow(final View v) {
        if (!v.isShown()) {
            YoYo.with(Techniques.FadeInDown)
                    .duration(300)
                    .playOn(v);
            v.setVisibility(View.VISIBLE);

        }
    }
    public static void toolBarHide(final View v) {
        if (v.isShown()) {
            YoYo.with(Techniques.SlideOutDown)
                    .duration(300)
                    .playOn(v);
            // INVISIBLE is applied at 200 ms, while the 300 ms exit animation is still finishing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setVisibility(View.INVISIBLE);
                }
            }, 200);

        }
    }
    public static void SettingBarHide(final View v) {
        if (v.isShown()) {
            YoYo.with(Techniques.SlideOutUp)
                    .duration(300)
                    .playOn(v);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setVisibility(View.INVISIBLE);
                }
            }, 200);
        }
    }
    public static void SlideBarHide(final View v) {
        if (v.isShown()) {
            YoYo.with(Techniques.FadeOutUp)
                    .duration(300)
                    .playOn(v);
            // Here the 300 ms delay matches the fade's duration, so the view is hidden once the
            // fade has ended.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setVisibility(View.INVISIBLE);
                }
            }, 300);
        }
    }


    /**
     * FadeOut and FadeIn only animate; they leave the visibility flag as it is.
     */
    public static void FadeOut(final View v){
        YoYo.with(Techniques.FadeOut)
                .duration(500)
                .playOn(v);
    }


    public static void FadeIn(final View v){
        YoYo.with(Techniques.FadeIn)
                .duration(500)
                .playOn(v);
    }

    /**
     * At 0 ms the view slides in if it is hidden; at 500 ms a fade-out starts; at 1000 ms a second
     * fade-out runs and the view is set INVISIBLE.
     */
    public static void ChangeFilterText(final View v){
        LayoutAnimations.toolBarShow(v);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LayoutAnimations.FadeOut(v);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LayoutAnimations.FadeOut(v);
                        v.setVisibility(View.INVISIBLE);
                    }
                },500);
            }
        }, 500);

    }
}
