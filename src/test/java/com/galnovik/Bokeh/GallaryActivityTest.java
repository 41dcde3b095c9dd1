/*
 * Tests GallaryActivity, the photo editor, and the path from the camera's gallery button into it.
 * Photos are red JPEG temp files of a chosen size, passed in by path under the Gallery extra.
 * MediaProvider answers the device-image query that the pick result leads to. The helpers reach
 * the GPUImageView's image, its loaded bitmap and its filter group by reflection. That chain holds
 * the camera's filter chain as its first element, followed by the adjustments. Saving writes to
 * the ShoCandy folder and broadcasts a media scan; the tests read the saved file from that
 * broadcast.
 */
package com.galnovik.Bokeh;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.rey.material.widget.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GallaryActivityTest {
    private GallaryActivity activity;

    // the device's images: one row, with the file's path under DATA
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself. Set it before anything queries
         * the provider.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // addRow needs exactly one value per column, so this fits a query that projects a
            // single column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File photo(int width, int height) throws IOException {
        // A temp JPEG at quality 90, filled with red at the given size.
        File file = File.createTempFile("photo", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private void open(File file) {
        // The photo's path goes under the Gallery extra, the key the editor reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GallaryActivity.class).putExtra("Gallery", file.getPath());
        activity = Robolectric.buildActivity(GallaryActivity.class, intent).setup().get();
        // Loading happens off the UI, so the test waits for both the bitmap and a visible GPU
        // view.
        TestUtils.idleUntil(() -> loaded() != null && view(R.id.Gallary_Gpu).getVisibility() == View.VISIBLE);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Every click is followed by 500 ms for panel animations.
        TestUtils.idleFor(Duration.ofMillis(500));
    }

    private GPUImage gpuImage() {
        return ((GPUImageView) view(R.id.Gallary_Gpu)).getGPUImage();
    }

    private Bitmap loaded() {
        return ReflectionHelpers.getField(gpuImage(), "mCurrentBitmap");
    }

    // the chain on the photo: the camera's chain (with the chosen filter last), then the seven adjustments
    private List<GPUImageFilter> chain() {
        // Casts mFilter to a group, so this needs the editor's chain to be set.
        GPUImageFilterGroup group = ReflectionHelpers.getField(gpuImage(), "mFilter");
        return group.getFilters();
    }

    private float value(int index, String field) {
        // Reads one float field of the filter at a chain index, for example mContrast at index 1.
        return ReflectionHelpers.getField(chain().get(index), field);
    }

    private Slider slider() {
        return (Slider) view(R.id.GallarySlider);
    }

    @Test
    public void theGalleryButtonOpensThePickedPhotoInTheEditor() throws IOException {
        // Registers the stub under the media authority before the camera screen exists.
        MediaProvider.path = photo(2400, 1600).getPath();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.CamGallery_btn).performClick();
        Intent albumIntent = shadowOf(camera).getNextStartedActivity();
        // The gallery button starts Album.
        assertEquals(Album.class.getName(), albumIntent.getComponent().getClassName());

        Album album = Robolectric.buildActivity(Album.class, albumIntent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // After 3 s the album is still waiting on its pick rather than finishing.
        TestUtils.idleFor(Duration.ofSeconds(3)); // the album stays on its pick
        assertFalse(album.isFinishing());
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        // Delivering the pick finishes Album and starts the editor with the photo.
        shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(album.isFinishing());

        Intent editor = shadowOf(album).getNextStartedActivity();
        assertEquals(GallaryActivity.class.getName(), editor.getComponent().getClassName());
        activity = Robolectric.buildActivity(GallaryActivity.class, editor).setup().get();
        TestUtils.idleUntil(() -> loaded() != null);
        // The 2400x1600 photo loads at 1800x1200.
        assertEquals(1800, loaded().getWidth());
        assertEquals(1200, loaded().getHeight());
        TestUtils.idleUntil(() -> view(R.id.Gallary_Gpu).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aPathThatCannotBeLoadedShowsTheError() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GallaryActivity.class).putExtra("Gallery", "/no/such/photo.jpg");
        activity = Robolectric.buildActivity(GallaryActivity.class, intent).setup().get();
        TestUtils.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(loaded());
        // An unloadable path leaves no bitmap and a toast naming the file. Save then does nothing,
        // and back finishes.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("photo.jpg"));
        click(R.id.Gallary_save_btn); // nothing to save
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filtersAndOpacityOnThePhoto() throws IOException {
        open(photo(400, 300));
        RecyclerView list = (RecyclerView) view(R.id.Gallary_recycler_view);
        // One row per entry of FiltersNames.Names.
        assertEquals(83, list.getAdapter().getItemCount());
        list.getChildAt(3).findViewById(R.id.filter_btn).performClick();
        List<GPUImageFilter> camera = ((GPUImageFilterGroup) chain().get(0)).getFilters();
        // Row 3's filter is last in the camera chain at index 0, and its first member is a screen
        // blend.
        GPUImageFilterGroup filter = (GPUImageFilterGroup) camera.get(camera.size() - 1);
        assertTrue(filter.getFilters().get(0) instanceof GPUImageScreenBlendFilter);

        slider().setValue(40, false);
        camera = ((GPUImageFilterGroup) chain().get(0)).getFilters();
        filter = (GPUImageFilterGroup) camera.get(camera.size() - 1);
        Bitmap texture = ReflectionHelpers.getField(filter.getFilters().get(0), "mBitmap");
        // The group is fetched again after the slider change. A 40 value gives alpha 40 * 255 /
        // 100 = 102.
        assertEquals(102, Color.alpha(texture.getPixel(0, 0)));
    }

    @Test
    public void adjustSetsEachOfTheSevenAndResetPutsThemBack() throws IOException {
        open(photo(400, 300));
        ImageView[] buttons = {(ImageView) view(R.id.Gallary_Contrast_btn), (ImageView) view(R.id.Gallary_Exposure_btn),
                (ImageView) view(R.id.Gallary_Saturation_btn), (ImageView) view(R.id.Gallary_Sharpen_btn),
                (ImageView) view(R.id.Gallary_Highlight_btn), (ImageView) view(R.id.Gallary_Shadow_btn),
                (ImageView) view(R.id.Gallary_WB_btn)};
        // The reset button shows only while the adjust panel is open, and the panel replaces the
        // filter list.
        assertFalse(view(R.id.Gallary_Adjust_reset_btn).isShown());
        click(R.id.Gallary_adjust_btn);
        assertTrue(view(R.id.Gallary_Adjust_panel).isShown());
        assertTrue(view(R.id.Gallary_Adjust_reset_btn).isShown());
        assertFalse(view(R.id.Gallary_recycler_view).isShown());
        assertEquals(50, slider().getValue());

        // chain: 1 contrast, 2 highlight/shadow, 3 brightness, 4 saturation, 5 sharpen, 6 white balance
        int[] chainIndex = {1, 3, 4, 5, 2, 2, 6};
        String[] fields = {"mContrast", "mBrightness", "mSaturation", "mSharpness", "mHighlights", "mShadows", "mTemperature"};
        // Expected value of each field when its slider is at 100, in the same order as buttons.
        float[] atHundred = {1.5f, 0.4f, 2f, 2f, 0f, 1f, 7000f};
        for (int x = 0; x < buttons.length; x++) {
            buttons[x].performClick();
            TestUtils.idleFor(Duration.ofMillis(500));
            for (int y = 0; y < buttons.length; y++) {
                // Only the selected button has no colour filter.
                assertEquals(x == y, buttons[y].getColorFilter() == null);
            }
            slider().setValue(100, false);
            assertEquals(fields[x], atHundred[x], value(chainIndex[x], fields[x]), 0.001f);
        }

        click(R.id.Gallary_Adjust_reset_btn);
        // Reset puts every field back to its start value, and the slider back to 50.
        assertEquals(50, slider().getValue()); // white balance starts at 50
        float[] start = {1f, 0f, 1f, 0f, 1f, 0f, 5000f};
        for (int x = 0; x < fields.length; x++) {
            assertEquals(fields[x], start[x], value(chainIndex[x], fields[x]), 0.001f);
        }

        click(R.id.Gallary_filters_btn);
        assertFalse(view(R.id.Gallary_Adjust_panel).isShown());
        assertFalse(view(R.id.Gallary_Adjust_reset_btn).isShown());
        assertTrue(view(R.id.Gallary_recycler_view).isShown());
        // Returning to filters hides the panel and reset button and sets the slider to 100, the
        // opacity.
        assertEquals(100, slider().getValue());
    }

    private File save() {
        click(R.id.Gallary_save_btn);
        // The share panel appears once the save is done, and the last broadcast is the scan of the
        // saved file.
        TestUtils.idleUntil(() -> view(R.id.Gallery_Share_panel).isShown());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        return new File(scan.getData().getPath());
    }

    @Test
    public void saveWritesTheJpegAndShowsTheSharePanelThatBackHides() throws IOException {
        open(photo(400, 300));
        File saved = save();
        // The saved JPEG goes to ShoCandy on external storage at the loaded bitmap's size.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ShoCandy", saved.getParent());
        Bitmap written = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(loaded().getWidth(), written.getWidth());
        assertEquals(loaded().getHeight(), written.getHeight());

        // Tapping the share panel hides it.
        view(R.id.Gallery_Share_panel).performClick();
        TestUtils.idleFor(Duration.ofMillis(500));
        assertFalse(view(R.id.Gallery_Share_panel).isShown());

        save();
        // Back first hides an open share panel; only a second back finishes.
        activity.onBackPressed();
        TestUtils.idleFor(Duration.ofMillis(500));
        assertFalse(view(R.id.Gallery_Share_panel).isShown());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSaveThatCannotBeWrittenSaysErrorAndSharesNothing() throws IOException {
        open(photo(400, 300));
        // A regular file stands at the folder path, so the write fails, the toast reads Error and
        // no share panel appears.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ShoCandy").createNewFile()); // a file stands where the folder goes
        click(R.id.Gallary_save_btn);
        TestUtils.idleUntil(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(view(R.id.Gallery_Share_panel).isShown());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheSavedFileToAnInstalledApp() throws IOException {
        open(photo(400, 300));
        File saved = save();
        // Installs a package so the first share button finds its target app.
        shadowOf(activity.getPackageManager()).installPackage(new android.content.pm.PackageInfo() {{
            packageName = "com.whatsapp";
        }});
        click(R.id.Gallery_share_whatsapp);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        // The send intent names that package and carries the saved file's Uri as EXTRA_STREAM.
        assertEquals(Uri.fromFile(saved), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        int[] others = {R.id.Gallery_share_fb, R.id.Gallery_share_insta, R.id.Gallery_share_line, R.id.Gallery_share_twitter};
        String[] names = {"Facebook", "Instagram", "Line", "Twitter"};
        for (int x = 0; x < others.length; x++) {
            click(others[x]);
            // For each target that is not installed, nothing starts and the toast names the
            // missing app.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(names[x] + " is not installed", ShadowToast.getTextOfLatestToast());
        }

        click(R.id.Gallery_share_more);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The more button wraps a send of the same file in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(shared);
        assertEquals(Uri.fromFile(saved), shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
