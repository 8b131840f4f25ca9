/*
 * Robolectric tests that start at the home screen's start button and check the Launch screen. Each
 * of its three picture buttons asks yes or no, opens the gallery, and passes the picked photo to
 * the cropper with its exact bytes and a position from 1 to 3. The tests also check how storage
 * permission answers decide whether that dialog appears, that turning the sound off is remembered,
 * and that the ad panel follows connectivity. The helpers run in order: launch builds the screen,
 * gallery clicks a button and builds the gallery, and answer returns the gallery's result to
 * Launch.
 */
package com.evbeza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PREPARED;

import android.Manifest;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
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
        // multipleNativeAds is a static list that outlives a single test, so it is cleared here to
        // let the ad test count exactly what its own Launch loads.
        NativeAdsUtils.multipleNativeAds.clear();
    }

    /**
     * Grants WRITE_EXTERNAL_STORAGE only when storage is true, so a false call leaves a fresh
     * application without it and the buttons must ask for it.
     */
    private static Launch launch(boolean storage) {
        if (storage) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.findViewById(R.id.start).performClick();
        return Screens.next(home, Launch.class);
    }

    /**
     * Clicks the button, answers yes, builds the gallery from the intent Launch started, then
     * idles so the grid already has its cells when callers read getChildAt(0).
     */
    private static GalleryActivity gallery(Launch launch, int button) {
        launch.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        GalleryActivity gallery = Screens.next(launch, GalleryActivity.class);
        Screens.idle();
        return gallery;
    }

    /**
     * Asserts the gallery has finished, then delivers its result code and data to Launch under the
     * intent Launch started for result, as the system would when returning.
     */
    private static void answer(Launch launch, GalleryActivity gallery) {
        assertTrue(gallery.isFinishing());
        shadowOf(launch).receiveResult(shadowOf(launch).getNextStartedActivityForResult().intent,
                shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    @Test
    public void photoPickedAfterEachButtonReachesCropWithItsBytesAndPos() throws Exception {
        Launch launch = launch(true);
        GalleryActivity left = gallery(launch, R.id.frames);
        // Back leaves the gallery with nothing picked, and the answer that follows must start no
        // activity.
        left.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        answer(launch, left);
        assertNull(shadowOf(launch).getNextStartedActivity()); // left: no crop
        int[] buttons = {R.id.frames, R.id.greeting, R.id.square};
        for (int i = 0; i < 3; i++) {
            // Each round writes a new red PNG to the same path with width 40 + i, so its bytes
            // differ from the last round and a byte match proves the cropper got this round's
            // photo.
            File photo = Screens.photo(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.png"),
                    Color.RED, 40 + i, 30);
            GalleryActivity gallery = gallery(launch, buttons[i]);
            GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
            // The first cell is the only photo in storage, so clicking it picks that photo.
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            answer(launch, gallery);
            CropImage crop = Screens.next(launch, CropImage.class);
            assertArrayEquals(Files.readAllBytes(photo.toPath()),
                    Files.readAllBytes(new File(crop.getIntent().getStringExtra("image-path")).toPath()));
            assertEquals(i + 1, crop.getIntent().getIntExtra("pos", 0));
        }
        // the picked photo is gone when it is copied: the cropper must not open the photo picked before
        GalleryActivity gallery = gallery(launch, R.id.frames);
        // The file is removed after the grid has listed it, so a cell still exists to click.
        new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.png").delete();
        GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        answer(launch, gallery);
        assertTrue(Screens.next(launch, CropImage.class).isFinishing());
    }

    @Test
    public void storageDeniedOpensNothingGrantedShowsDialogNoCloses() {
        Launch launch = launch(false);
        // Without the permission, the button asks for it instead of showing the dialog.
        launch.findViewById(R.id.greeting).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(launch).getLastRequestedPermission();
        shadowOf(launch).clearNextStartedActivities();
        // -1 is PERMISSION_DENIED for both requested permissions, and a denial must show no
        // dialog.
        launch.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        assertNull(ShadowDialog.getLatestDialog());
        // 0 is PERMISSION_GRANTED, and granting brings up the yes or no dialog for the button that
        // asked.
        launch.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No must close the dialog without opening the gallery.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void soundTurnedOffStaysOffWhenLaunchOpensAgain() throws Exception {
        Launch launch = launch(false);
        // With sound on, the player is already in a state other than PREPARED when setup returns.
        assertNotEquals(PREPARED, voice(launch)); // voice2 started
        // The setting must outlive this activity, because the next Launch comes from a new home
        // screen and its player must be left in PREPARED, not started.
        launch.findViewById(R.id.sound).performClick();
        Launch again = launch(false);
        assertEquals(PREPARED, voice(again));
    }

    /**
     * Reads Launch's private mMediaPlayer by reflection and returns the shadow player's state.
     */
    private static Object voice(Launch launch) throws Exception {
        Field field = Launch.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        return shadowOf((MediaPlayer) field.get(launch)).getState();
    }

    @Test
    public void adShownOnlineGoneOfflineMultipleAdsLoadedOnce() {
        Launch launch = launch(false);
        // The frameLayout holds the inflated native ad, and its headline must match the ad
        // NativeAdsUtils keeps for Launch.
        View ad = launch.findViewById(R.id.frameLayout);
        assertEquals(NativeAdsUtils.launchNativeAd.getUnifiedNativeAppAd().getHeadline(),
                ((TextView) ad.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals(View.GONE, launch.findViewById(R.id.adload).getVisibility());
        // One online Launch fills the shared list with five ads.
        assertEquals(5, NativeAdsUtils.multipleNativeAds.size());
        // With no active network, the next Launch hides half_ad and the list keeps its five
        // entries.
        shadowOf(launch.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, launch(false).findViewById(R.id.half_ad).getVisibility());
        assertEquals(5, NativeAdsUtils.multipleNativeAds.size()); // not loaded again
    }
}
