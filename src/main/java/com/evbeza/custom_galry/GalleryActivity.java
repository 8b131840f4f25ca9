/*
 * Runs a full-screen photo-picking screen whose grid and horizontal list are driven by a
 * GalleryView. onCreate reads the intent extras "multi_selection", "isfilmstrip" and "max",
 * chooses where the temp photo file lives, and hands the views, limit and intent to GalleryView.
 * onPhotoSelection turns a selection count into the counter label. The static finish flag is reset
 * in onCreate and checked on every onResume, where -1 closes the activity.
 */
package com.evbeza.custom_galry;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbeza.R;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;

@SuppressWarnings("deprecation")

public class GalleryActivity extends AppCompatActivity {

    private HListView mHorizontalList;
    private LinearLayout mLinearLayoutGalleryPhotos, mLinearNext;
    private TextView textviewCounter;
    private GalleryView mGalleryPhoto;
    SharedPreferences preferences;
    /**
     * Static, so it is shared by all instances; onResume finishes the activity when it is -1.
     */
    public static int finish = 0;
    public static int photoPicked;
    private int mMaxPhotosSelection;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Static and reassigned on every onCreate, so it always reflects the most recently created
     * instance's storage choice.
     */
    public static File mFileTemp;
    public static String filename = "MySharedString";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.grid_collage_gallery);

        mHorizontalList = (HListView) findViewById(R.id.hListView1);
        mLinearLayoutGalleryPhotos = (LinearLayout) findViewById(R.id.layoutGalleryPhoto);
        mLinearNext = (LinearLayout) findViewById(R.id.scollBottom);
        textviewCounter = (TextView) findViewById(R.id.textview_photo_counter);

        boolean multiSelection = getIntent().getBooleanExtra("multi_selection", false);
        boolean isfilmstrip = getIntent().getBooleanExtra("isfilmstrip", false);

        Intent intent = getIntent();
        // Uses external storage only when it is mounted; otherwise falls back to the app's private
        // files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }

        this.preferences = getSharedPreferences(filename, MODE_PRIVATE);
        mLinearNext.setVisibility(View.VISIBLE);
        // Defaults to 1 when the intent has no "max" extra.
        this.mMaxPhotosSelection = getIntent().getIntExtra("max", 1);
        mGalleryPhoto = new GalleryView(this, mLinearLayoutGalleryPhotos, mHorizontalList, mLinearNext,
                mMaxPhotosSelection, isfilmstrip, intent);

        mGalleryPhoto.setMultiSelection(multiSelection);
        // Clears any -1 left by an earlier instance, which would otherwise make the first onResume
        // close this one.
        finish = 0;

    }


    /**
     * Back finishes the activity and consumes the event by returning true; every other key gets
     * the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        finish();
        return true;
    }


    public void onPhotoSelection(int counter) {
        // A count of 0 or 1 uses the singular wording, e.g. 0 gives "0 Photo is selected."
        if (counter <= 1) {
            textviewCounter.setText(counter + " Photo is selected.");
        } else {
            textviewCounter.setText(counter + " Photos are selected.");
        }
    }


    @Override
    protected void onResume() {
        // The refresh happens before the finish check, so it runs even when the activity is about
        // to close.
        mGalleryPhoto.refresh();
        if (finish == -1) {
            finish();
        }
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only requests collection; the runtime may ignore it.
        System.gc();
        Runtime.getRuntime().gc();
    }
}
