/*
 * Launch screen that shows a native ad, plays a voice clip and offers four tiles. Three of them
 * lead through a storage check and a two-button dialog to the gallery picker and then the cropper,
 * and the fourth opens the saved creations. Each tile tap records position, so that the storage
 * callback, or onRequestPermissionsResult when access is granted later, resumes the action for
 * that tile. Navigation goes only through displayInterstitial, which may show an interstitial
 * first and calls passActivity either at once or when the ad closes, with click_type picking the
 * destination. A single MediaPlayer field is shared by all handlers and is swapped for a new clip
 * on tile actions when sound is on.
 */
package com.evbeza;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.evbeza.Crop.CropImage;
import com.evbeza.custom_galry.GalleryActivity;
import com.evbeza.marshmallow.MyMarshmallow;
import com.evbeza.unified.NativeAdsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class Launch extends AppCompatActivity {

    /**
     * Request code passed when starting the gallery picker and checked in onActivityResult.
     */
    public static int PICK_FROM_FILE = 1;
    public final static String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Destination read by passActivity: 1 opens the gallery picker for a result, 4 opens
     * AppGallery, and any other value does nothing.
     */
    private int click_type;
    Dialog dialog;
    /**
     * Read in onActivityResult, where index 0 is taken as the picked photo's file path; nothing in
     * this class writes to it.
     */
    public static ArrayList<String> photos;
    /**
     * Replaced by a fresh player whenever a tile action runs with sound on, so handlers must read
     * the field at call time rather than keep their own reference.
     */
    private MediaPlayer mMediaPlayer;
    private ImageView sound_iv;
    String soundPrefsName = "sound_prf";
    SharedPreferences preferences;
    /**
     * Mirrors the "audio" preference; it is read once at start and kept in step by the sound
     * toggle.
     */
    public boolean audiovalue;
    /**
     * Tile chosen last: 1, 2 and 3 lead to photo selection and 4 to creations.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.options);

        RelativeLayout half_ad = (RelativeLayout) findViewById(R.id.half_ad);
        // When offline, the ad area is hidden and no ad load is attempted for it.
        if (!NativeAdsUtils.isOnline(getApplicationContext())) {
            half_ad.setVisibility(View.GONE);
        } else {
            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_page);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.white));

            NativeAdsUtils nativeAdsUtils = NativeAdsUtils.getInstance();
            FrameLayout nativeAdsLayout = (FrameLayout) findViewById(R.id.frameLayout);
            TextView adloadText = (TextView) findViewById(R.id.adload);
            // Reuses the preloaded launch ad when it has finished loading; otherwise, or when none
            // exists, a new one is requested into the same frame.
            if (NativeAdsUtils.launchNativeAd != null) {
                if (NativeAdsUtils.launchNativeAd.isUnifiedNativeAppAdLoaded()) {
                    nativeAdsUtils.showUnifiedNativeAd(getApplicationContext(), nativeAdsLayout, adloadText, NativeAdsUtils.launchNativeAd.getUnifiedNativeAppAd());
                } else {
                    nativeAdsUtils.refreshAd(getApplicationContext(), nativeAdsLayout, adloadText);
                }
            } else {
                nativeAdsUtils.refreshAd(getApplicationContext(), nativeAdsLayout, adloadText);
            }

        }

        // Runs whether or not the device is online; the list is filled only when it is empty, so
        // coming back to this screen does not reload it.
        int multipleAdsSize = NativeAdsUtils.multipleNativeAds.size();
        if (multipleAdsSize == 0) {
            NativeAdsUtils nativeAdsUtils = NativeAdsUtils.getInstance();
            nativeAdsUtils.loadMultipleNativeAds(getApplicationContext());
        }

        preferences = getSharedPreferences(soundPrefsName, Context.MODE_PRIVATE);
        // Sound defaults to on when the preference has never been written.
        audiovalue = preferences.getBoolean("audio", true);

        sound_iv = (ImageView) findViewById(R.id.sound);

        if (audiovalue) {
            sound_iv.setImageResource(R.drawable.on);
        } else {
            sound_iv.setImageResource(R.drawable.off);
        }
        // The cropper's temp file goes to the external storage root when it is mounted, else to
        // the app's private files directory; onActivityResult reads it back from GalleryActivity's
        // static field.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            GalleryActivity.mFileTemp = new File(Environment
                    .getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            GalleryActivity.mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }

        // The intro clip player is created whether or not sound is on, so the field is set for
        // later handlers, but it plays only when sound is on.
        mMediaPlayer = MediaPlayer.create(Launch.this, R.raw.voice2);
        if (audiovalue)
            mMediaPlayer.start();

        sound_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Turning sound on only saves the flag and swaps the icon; nothing plays until a
                // tile action creates a new player. Turning it off also stops any clip that is
                // playing.
                if (!audiovalue) {
                    SharedPreferences.Editor editor = getSharedPreferences(soundPrefsName, MODE_PRIVATE).edit();
                    editor.putBoolean("audio", true);
                    editor.apply();
                    sound_iv.setImageResource(R.drawable.on);
                    audiovalue = true;
                } else {
                    SharedPreferences.Editor editor = getSharedPreferences(soundPrefsName, MODE_PRIVATE).edit();
                    editor.putBoolean("audio", false);
                    editor.apply();
                    sound_iv.setImageResource(R.drawable.off);
                    audiovalue = false;
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                    }
                }
            }
        });

        findViewById(R.id.frames).setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                // Stored before the permission check so onStoragePermissionGranted can repeat this
                // tile's action after a later grant.
                position = 1;
                MyMarshmallow.checkStorage(Launch.this, new MyMarshmallow.OnPermissionRequestListener() {
                    @Override
                    public void onPermissionAvailable() {
                        // Stops and releases the old player before replacing it, so only one clip
                        // plays and the old one's resources are freed; with sound off the existing
                        // player is left as it is.
                        if (audiovalue) {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                            }
                            mMediaPlayer.release();

                            mMediaPlayer = MediaPlayer.create(Launch.this, R.raw.voice3);
                            mMediaPlayer.start();
                        }
                        selectPhoto();
                    }
                });
            }
        });

        findViewById(R.id.greeting).setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                position = 2;
                MyMarshmallow.checkStorage(Launch.this, new MyMarshmallow.OnPermissionRequestListener() {
                    @Override
                    public void onPermissionAvailable() {
                        if (audiovalue) {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                            }
                            mMediaPlayer.release();

                            mMediaPlayer = MediaPlayer.create(Launch.this, R.raw.voice3);
                            mMediaPlayer.start();
                        }
                        selectPhoto();
                    }
                });
            }
        });

        findViewById(R.id.square).setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                position = 3;
                MyMarshmallow.checkStorage(Launch.this, new MyMarshmallow.OnPermissionRequestListener() {
                    @Override
                    public void onPermissionAvailable() {
                        if (audiovalue) {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                            }
                            mMediaPlayer.release();

                            mMediaPlayer = MediaPlayer.create(Launch.this, R.raw.voice3);
                            mMediaPlayer.start();
                        }
                        selectPhoto();
                    }
                });
            }
        });

        findViewById(R.id.creations).setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                // Creations skip the photo dialog and go straight through the interstitial to
                // AppGallery.
                position = 4;
                MyMarshmallow.checkStorage(Launch.this, new MyMarshmallow.OnPermissionRequestListener() {
                    @Override
                    public void onPermissionAvailable() {
                        click_type = 4;
                        displayInterstitial();
                    }
                });
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result is handed to MyMarshmallow, which calls back into the listener below.
        MyMarshmallow.onRequestPermissionsResult(Launch.this, requestCode, permissions, grantResults,  new MyMarshmallow.OnRequestPermissionResultListener() {


            // Camera grants need no action on this screen.
            @Override
            public void onCameraPermissionGranted() {

            }

            @Override
            public void onStoragePermissionGranted() {
                // Repeats what each tile's own storage callback does, keyed on the position saved
                // at tap time; positions 1 to 3 share the same path.
                if (position == 1) {
                    if (audiovalue) {
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.stop();
                        }
                        mMediaPlayer.release();

                        mMediaPlayer = MediaPlayer.create(Launch.this, R.raw.voice3);
                        mMediaPlayer.start();
                    }
                    selectPhoto();
                } else if (position == 2) {
                    if (audiovalue) {
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.stop();
                        }
                        mMediaPlayer.release();

                        mMediaPlayer = MediaPlayer.create(Launch.this, R.raw.voice3);
                        mMediaPlayer.start();
                    }
                    selectPhoto();
                } else if (position == 3) {

                    if (audiovalue) {
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.stop();
                        }
                        mMediaPlayer.release();

                        mMediaPlayer = MediaPlayer.create(Launch.this, R.raw.voice3);
                        mMediaPlayer.start();
                    }
                    selectPhoto();

                } else if (position == 4) {
                    // click_type must be set before displayInterstitial, since passActivity reads
                    // it either immediately or when the ad closes.
                    click_type = 4;
                    displayInterstitial();
                }

            }

            @Override
            public void onDefaultListener() {

            }
        });
    }

    /**
     * Builds a new untitled dialog with a transparent background on each call. The yes button sets
     * click_type to 1 and goes through the interstitial to the gallery picker; the no button stops
     * any playing clip when sound is on and closes the dialog. Cancelling or tapping outside
     * closes it with no action.
     */
    public void selectPhoto() {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.selectphoto_dialog);
        dialog.setCancelable(true);

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCanceledOnTouchOutside(true);

        final Button iv_yes = (Button) dialog.findViewById(R.id.yes);
        final Button iv_no = (Button) dialog.findViewById(R.id.no);

        iv_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Dismissed before navigating, because this activity stays alive under the picker
                // and the dialog would still be showing on return.
                dialog.dismiss();
                click_type = 1;
                displayInterstitial();
            }
        });
        iv_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (audiovalue) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                    }

                }
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the gallery request is handled, and only when data is non-null; the result code is
        // not checked.
        if (requestCode == PICK_FROM_FILE && data != null) {

            // copy the first picked photo into the temp file handed to the cropper
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                // photos must hold at least one path here. An empty or null list throws inside the
                // try and lands in the catch, which deletes the temp file, and the cropper is
                // still started below.
                File file = new File(photos.get(0));
                fis = new FileInputStream(file);
                fos = new FileOutputStream(GalleryActivity.mFileTemp);

                // Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop.
                byte[] buf = new byte[1024];
                int len;
                while ((len = fis.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                fis.close();
                fos.close();
            } catch (Exception e) {
                // close what was opened and drop the stale or partial copy: the cropper then says it cannot load it
                try {
                    if (fis != null) fis.close();
                    if (fos != null) fos.close();
                } catch (Exception ignored) {
                }
                GalleryActivity.mFileTemp.delete();
            }

            // The cropper gets the temp file path, a 1:1 aspect, a 300 by 400 output size and the
            // tile number under "pos".
            Intent intent = new Intent(getApplicationContext(), CropImage.class);
            intent.putExtra("image-path", GalleryActivity.mFileTemp.getPath());
            intent.putExtra("scale", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            // pos is 1 or 2 for those tiles and 3 for anything else; only tiles 1 to 3 reach this
            // point, because only selectPhoto sets click_type to 1, which opens the picker.
            if (position == 1) {

                intent.putExtra("pos", 1);

            } else if (position == 2) {

                intent.putExtra("pos", 2);
            } else {
                intent.putExtra("pos", 3);
            }

            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 400);
            startActivity(intent);
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }

        // super is called for every request code, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {

        // The clip is stopped only when sound is on; the player object is kept so onDestroy can
        // release it.
        if (audiovalue) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }

        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMediaPlayer.release();
        super.onDestroy();
    }

    /**
     * A close listener is set on the shared interstitial before any show, so that when the ad
     * closes the ad count goes up, the timer restarts, a new ad is requested and passActivity
     * continues the navigation.
     */
    private void displayInterstitial() {
        if (HomeScreenActivity.interstitial != null) {
            HomeScreenActivity.interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    HomeScreenActivity.adCount++;
                    HomeScreenActivity.mCountDownTimer.start();
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.device_id)).build();
                    HomeScreenActivity.interstitial.loadAd(adRequest);

                    passActivity();

                }
            });
        }
        // The ad is shown when the timer flag is false and no ad has been counted yet, or when the
        // flag is true and at least one has. For example, adCount 0 with timeCompleted false shows
        // it, while adCount 1 with timeCompleted false skips it. In every other case, or when no
        // ad is loaded, passActivity runs at once.
        if ((!HomeScreenActivity.timeCompleted && HomeScreenActivity.adCount == 0) || (HomeScreenActivity.timeCompleted && HomeScreenActivity.adCount > 0)) {
            if (HomeScreenActivity.interstitial != null) {
                if (HomeScreenActivity.interstitial.isLoaded()) {
                    HomeScreenActivity.interstitial.show();
                } else {
                    passActivity();
                }
            } else {
                passActivity();
            }
        } else {

            passActivity();
        }
    }

    /**
     * GalleryActivity returns to onActivityResult under PICK_FROM_FILE; AppGallery is started
     * without expecting a result.
     */
    private void passActivity() {
        switch (click_type) {
            case 1:
                startActivityForResult(new Intent(this, GalleryActivity.class), PICK_FROM_FILE);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            case 4:
                Intent intent = new Intent(getApplicationContext(), AppGallery.class);
                startActivity(intent);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            default:
                break;
        }
    }
}
