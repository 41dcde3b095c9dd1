/*
 * Shares one image file by sending an ACTION_SEND intent typed image/jpeg, with the file's Uri as
 * its stream. Each app-specific method passes a package name to shareImage, which first checks
 * that the app is installed and shows a toast instead when it is not. shareImageMore skips that
 * check and offers the system chooser.
 */
package com.galnovik.Bokeh.Utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public class SocialShare {
    private final Activity mActivity;
    private final File mFile;

    public SocialShare(Activity activity, File file) {
        this.mActivity = activity;
        this.mFile = file;
    }

    public void shareImageWhatsApp() {
        shareImage("com.whatsapp", "WhatsApp");
    }

    public void shareImageFB() {
        shareImage("com.facebook.katana", "Facebook");
    }

    public void shareImageInstagram() {
        shareImage("com.instagram.android", "Instagram");
    }

    public void shareImageLine() {
        shareImage("jp.naver.line.android", "Line");
    }

    public void shareImageTwitter() {
        shareImage("com.twitter.android", "Twitter");
    }

    public void shareImageMore() {
        mActivity.startActivity(Intent.createChooser(imageIntent(), "Share via"));
    }

    private void shareImage(String packageName, String appName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception is the only presence test here.
            mActivity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(mActivity, appName + " is not installed", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = imageIntent();
        // Setting the package sends the intent to that app alone, rather than to any handler of
        // ACTION_SEND.
        intent.setPackage(packageName);
        mActivity.startActivity(intent);
    }

    private Intent imageIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mFile));
        return intent;
    }
}
