package com.evbeza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.evbeza.Crop.CropImage;
import com.evbeza.custom_galry.GalleryActivity;
import com.evbeza.unified.NativeAdsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Before
    public void setUp() {
        Host.install();
        NativeAdsUtils.multipleNativeAds.clear();
        Launch.photos = null;
    }

    private static Launch launch() {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.findViewById(R.id.start).performClick();
        return Screens.next(home, Launch.class);
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static GalleryActivity openGallery(Launch launch, int button) {
        launch.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        GalleryActivity gallery = Screens.next(launch, GalleryActivity.class);
        Screens.idle();
        return gallery;
    }

    // Hands the gallery's answer back to Launch, as the system does when the gallery finishes.
    private static void answer(Launch launch, GalleryActivity gallery) {
        assertTrue(gallery.isFinishing());
        shadowOf(launch).receiveResult(shadowOf(launch).getNextStartedActivityForResult().intent,
                shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    @Test
    public void photoPickedAfterEachButtonReachesCropWithItsBytesAndPos() throws Exception {
        grantStorage();
        Launch launch = launch();
        int[] buttons = {R.id.frames, R.id.greeting, R.id.square};
        for (int i = 0; i < 3; i++) {
            File photo = Screens.photo(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.png"),
                    Color.RED, 40 + i, 30);
            GalleryActivity gallery = openGallery(launch, buttons[i]);
            GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            answer(launch, gallery);
            CropImage crop = Screens.next(launch, CropImage.class);
            assertArrayEquals(Files.readAllBytes(photo.toPath()),
                    Files.readAllBytes(new File(crop.getIntent().getStringExtra("image-path")).toPath()));
            assertEquals(i + 1, crop.getIntent().getIntExtra("pos", 0));
        }
    }

    @Test
    public void galleryLeftWithoutPhotoOpensNoCrop() {
        grantStorage();
        Launch launch = launch();
        GalleryActivity gallery = openGallery(launch, R.id.frames);
        gallery.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer(launch, gallery);
        assertNull(shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void storageAskedDeniedOpensNothingGrantedShowsDialogWhoseNoCloses() {
        Launch launch = launch();
        launch.findViewById(R.id.greeting).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(launch).getLastRequestedPermission();
        assertNull(ShadowDialog.getLatestDialog());
        launch.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        assertNull(ShadowDialog.getLatestDialog());
        launch.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void creationsOpensAppGallery() {
        grantStorage();
        Launch launch = launch();
        launch.findViewById(R.id.creations).performClick();
        Screens.next(launch, AppGallery.class);
    }

    @Test
    public void soundTurnedOffStaysOffWhenLaunchOpensAgain() throws Exception {
        Launch launch = launch();
        assertTrue(player(launch).isPlaying());
        launch.findViewById(R.id.sound).performClick();
        assertFalse(player(launch).isPlaying());
        Launch again = launch();
        assertFalse(again.audiovalue);
        assertFalse(player(again).isPlaying());
        assertFalse(again.getSharedPreferences("sound_prf", Context.MODE_PRIVATE).getBoolean("audio", true));
    }

    private static MediaPlayer player(Launch launch) throws Exception {
        Field field = Launch.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(launch);
    }

    @Test
    public void nativeAdShownOnlineAdAreaGoneOfflineMultipleAdsLoadedOnce() {
        Launch launch = launch();
        FrameLayout ad = (FrameLayout) launch.findViewById(R.id.frameLayout);
        assertEquals(1, ad.getChildCount());
        assertEquals(NativeAdsUtils.launchNativeAd.getUnifiedNativeAppAd().getHeadline(),
                ((TextView) ad.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals(View.GONE, launch.findViewById(R.id.adload).getVisibility());
        int loaded = NativeAdsUtils.multipleNativeAds.size();
        assertTrue(loaded > 0);
        shadowOf((ConnectivityManager) launch.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, launch().findViewById(R.id.half_ad).getVisibility());
        assertEquals(loaded, NativeAdsUtils.multipleNativeAds.size());
    }
}
