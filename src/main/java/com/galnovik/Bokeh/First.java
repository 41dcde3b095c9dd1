/*
 * Shows a splash logo through Glide, then, two seconds after the image is ready, opens
 * CameraActivity and finishes if the camera and both storage permissions are held. If they are not
 * held, isCameraPermissionGranted asks for all three at once under request code 3, and
 * onRequestPermissionsResult carries on to CameraActivity when they are granted or finishes when
 * they are denied. A gallery pick returned under GALLARY_REQ is turned into a file path through
 * the media store and passed to GallaryActivity as the "Gallery" extra. Each permission helper
 * returns true below API 23, where permissions are granted at install time. Above that, each one
 * checks its permission and, when it is missing, starts a request with its own code from 1 to 4.
 * SaveTask writes a bitmap as a JPEG into an Icons folder on external storage off the main thread.
 */
package com.galnovik.Bokeh;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class First extends AppCompatActivity {
    /**
     * onActivityResult matches this request code to send the picked image on to GallaryActivity.
     */
    protected final int GALLARY_REQ = 111;
    /**
     * This is the number used in the saved file name, giving model_N.jpg.
     */
    private int N=0;
    /**
     * Set to true once the combined request with code 3 comes back granted.
     */
    private boolean Camera_Granted=false;
    private boolean WStorage_Granted =false;
    private boolean RStorage_Granted =false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        // The listener starts the timer only after the logo has loaded, so the logo is on screen
        // before the activity switches.
        Glide.with(this)
                .load(R.drawable.logo)
                .listener(new RequestListener<Integer, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure itself; no timer is
                        // posted, so the splash stays where it is.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The Handler is bound to the current thread's looper, so run() executes
                        // on that thread after 2000 ms.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // When permissions are missing, this call starts the request and
                                // returns false; navigation then continues in
                                // onRequestPermissionsResult.
                                if ((isCameraPermissionGranted())) {
                                    Intent i = new Intent(First.this, CameraActivity.class);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    // Finishing removes the splash from the back stack, so Back
                                    // from the camera does not return to it.
                                    finish();
                                }
                            }
                        }, 2000);

                        // Returning false lets Glide still put the drawable into the ImageView.
                        return false;
                    }
                })
                .into((ImageView) findViewById(R.id.SplashLogo));

    }
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Picks that end with any result other than RESULT_OK are ignored.
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case GALLARY_REQ:
                    // The content Uri is converted to a file path because GallaryActivity receives
                    // the image as a String extra.
                    Uri ImgUri1 = data.getData();
                    Intent intent = new Intent(this,GallaryActivity.class);
                    intent.putExtra("Gallery",getRealPathFromURI(this,ImgUri1));
                    startActivity(intent);
            }
        }
    }
    /**
     * Queries the content resolver for the DATA column of the Uri and returns the first row's
     * value. The finally block closes the cursor whether the read returns or throws.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 3, the combined camera, read and write request, is acted on; codes 1, 2 and 4
        // fall through to default and do nothing.
        switch (requestCode) {
            case 3:
                // All three results must be granted, read in the order isCameraPermissionGranted
                // requested them: CAMERA, READ, then WRITE.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                    Camera_Granted=true;
                    Intent i = new Intent(First.this, CameraActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                } else {
                    // Any denial finishes the splash, leaving the app without opening the camera.
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                    finish();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is held or the API level is below 23. Otherwise it
     * starts a request with code 1 and returns false at once, before the user has answered.
     */
    public boolean isStorageWritePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else {
            return true;
        }
    }
    /**
     * Follows the same pattern for READ_EXTERNAL_STORAGE, using request code 2.
     */
    public boolean isStorageReadPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                return false;
            }
        }
        else {
            return true;
        }
    }
    /**
     * All three permissions must be held to return true. If any one is missing, all three are
     * requested together under code 3, the only code onRequestPermissionsResult handles.
     */
    public boolean isCameraPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA,android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                return false;
            }
        }
        else {
            return true;
        }
    }
    /**
     * Follows the same pattern for CAPTURE_AUDIO_OUTPUT, using request code 4.
     */
    public boolean isAudioPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.CAPTURE_AUDIO_OUTPUT)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAPTURE_AUDIO_OUTPUT}, 4);
                return false;
            }
        }
        else {
            return true;
        }
    }



    /**
     * Compresses bitmaps[0] to a JPEG in the background and returns the File, or null when
     * compression or I/O fails; onPostExecute shows the toast whatever it receives.
     */
    private class SaveTask extends AsyncTask<Bitmap,Void,File> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(File file) {
            Toast.makeText(First.this,"Image Saved",Toast.LENGTH_SHORT).show();
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected File doInBackground(Bitmap... bitmaps) {

            // The name comes from N, so N = 0 gives Icons/model_0.jpg, and saving again with the
            // same N overwrites that file.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Icons", "model_" + N+ ".jpg");
            File direct = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Icons");
                    // The directory must exist before the stream opens, because FileOutputStream
                    // does not create missing parent folders.
                    if(!direct.exists())
                        direct.mkdirs();


            FileOutputStream fos = null;
            try{
                fos = new FileOutputStream(file);
                // Quality 100 is the highest JPEG setting. On success, the broadcast asks the
                // media scanner to index the file so galleries list it; when compress returns
                // false, the result becomes null.
                if(bitmaps[0].compress(Bitmap.CompressFormat.JPEG,100,fos))
                    sendBroadcast(new Intent (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                else
                    file = null;
            }catch (IOException e){
                // The finally block still runs after this return and closes the stream.
                return null;
            }finally {
                try{
                    if(fos != null){
                        fos.close();
                    }
                }catch (IOException e){
                    // A failed close also discards the result, so callers get null.
                    file = null;
                }
            }
            return file;
        }




        }
    }
