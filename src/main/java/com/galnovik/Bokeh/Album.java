package com.galnovik.Bokeh;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

// The camera's gallery button opens it: the user picks a photo from the device's images,
// and First's result handling opens the pick in GallaryActivity.
public class Album extends First {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLARY_REQ);
    }

    @Override
    public boolean isCameraPermissionGranted() {
        return false; // the album waits for its pick: only the launcher goes on to the camera
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
