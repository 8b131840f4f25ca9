/*
 * Tests for the three frame-selection screens that CropImage opens for pos 1, 2 and 3. They check
 * that the first batch places the cropped red photo in each frame, that More builds up to twelve
 * frames, that tapping a frame cell saves and shares that exact frame while ad cells do nothing,
 * that saving never overwrites an earlier file, and that the screen survives sound being turned
 * off during loading. start and open put a red photo through CropImage's done button and return
 * the selection screen, and load waits for its progress dialog. ShareAndCreationsTest reuses these
 * static helpers.
 */
package com.evbeza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evbeza.Crop.CropImage;
import com.evbeza.unified.NativeAdsUtils;
import com.evbeza.unified.UnifiedRecyclerViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectionTest {
    /**
     * SCREENS[pos - 1] is the screen that CropImage must start for that pos.
     */
    static final Class<?>[] SCREENS = {FramesSelection.class, GreetingSelection.class, SquareFramesSelection.class};
    /**
     * Captured in setUp before any test drops the network, so start can go back online by
     * restoring this object.
     */
    static NetworkInfo network;

    @Before
    public void setUp() {
        Host.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        network = cm().getActiveNetworkInfo();
        NativeAdsUtils.multipleNativeAds.clear();
        Robolectric.buildActivity(HomeScreenActivity.class).setup();
    }

    @Test
    public void firstBatchHoldsThePhotoInsideEachFirstFrame() throws Exception {
        // Left, top, right and bottom of the photo's place in the first frame for pos 1 to 3.
        int[][] rects = {{22, 142, 462, 630}, {40, 157, 438, 556}, {220, 64, 490, 333}};
        for (int pos = 1; pos <= 3; pos++) {
            List<Bitmap> frames = frames(open(pos, false));
            // The first batch holds 8 square frames of 500 by 500 for pos 3, and 6 frames of 480
            // by 800 otherwise.
            assertEquals(pos == 3 ? 8 : 6, frames.size());
            for (Bitmap frame : frames) {
                assertEquals(pos == 3 ? 500 : 480, frame.getWidth());
                assertEquals(pos == 3 ? 500 : 800, frame.getHeight());
            }
            int[] r = rects[pos - 1];
            Bitmap first = frames.get(0);
            // Points just inside the rectangle must be red and points just outside must not be,
            // which pins the photo to that rectangle. For pos 1, (23,143) and (460,628) are red,
            // while (20,143) and (460,631) are not.
            assertEquals(Color.RED, first.getPixel(r[0] + 1, r[1] + 1));
            assertEquals(Color.RED, first.getPixel(r[2] - 2, r[3] - 2));
            assertNotEquals(Color.RED, first.getPixel(r[0] - 2, r[1] + 1));
            assertNotEquals(Color.RED, first.getPixel(r[2] - 2, r[3] + 1));
        }
    }

    @Test
    public void moreBuildsTheRestUpToTwelve() throws Exception {
        // Fills the shared ad list first, so the online screens have native ads to place in their
        // grids.
        NativeAdsUtils.getInstance().loadMultipleNativeAds(RuntimeEnvironment.getApplication());
        for (int pos = 1; pos <= 3; pos++) {
            // Online for pos 1 and 3, offline for pos 2.
            Activity a = open(pos, pos != 2);
            View more = a.findViewById(R.id.more);
            more.performClick();
            // More starts the next batch behind a progress dialog, and load waits until it closes.
            load();
            List<Bitmap> frames = frames(a);
            assertEquals(12, frames.size());
            assertEquals(frames.get(0).getHeight(), frames.get(11).getHeight());
            // Online the adapter holds 14 items around the 12 frames, and offline it holds only
            // the 12 frames.
            assertEquals(pos != 2 ? 14 : 12, grid(a).getAdapter().getItemCount());
            assertNotEquals(View.VISIBLE, more.getVisibility());
        }
    }

    @Test
    public void tapSavesTheFrameItsCellShowsAndSkipsAds() throws Exception {
        for (int pos = 1; pos <= 3; pos++) {
            // Each round starts with no ads, and pos 2 loads none even though it is online.
            NativeAdsUtils.multipleNativeAds.clear();
            if (pos != 2) NativeAdsUtils.getInstance().loadMultipleNativeAds(RuntimeEnvironment.getApplication());
            Activity a = open(pos, true);
            assertTrue(grid(a).getAdapter() instanceof UnifiedRecyclerViewAdapter);
            int before = saved();
            // Cell 4 is an ad slot on every screen, even for pos 2 with no ads loaded, so tapping
            // it starts nothing and saves no file.
            tapCell(grid(a), 4);
            assertNull(shadowOf(a).getNextStartedActivity());
            assertEquals(before, saved());
            // Cell 5 comes right after that slot, so it shows frame 4, and the shared file must
            // hold frames.get(4).
            tapCell(grid(a), 5);
            assertShares(a, frames(a).get(4));
        }
        // Offline, pos 3 uses the plain RecyclerAdapter with no ad slot, so cell 5 is frame 5.
        Activity a = open(3, false);
        assertTrue(grid(a).getAdapter() instanceof RecyclerAdapter);
        tapCell(grid(a), 5);
        assertShares(a, frames(a).get(5));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // No interstitial object while the gate asks for one (no ad shown yet): the tap and back still go on.
    @Test
    public void withoutAnInterstitialTapSharesAndBackLeaves() throws Exception {
        for (int pos = 1; pos <= 3; pos++) {
            Activity a = open(pos, false);
            // Set after the screen has opened, so only the tap and the back press meet the missing
            // object.
            HomeScreenActivity.interstitial = null;
            tapCell(grid(a), 1);
            assertShares(a, frames(a).get(1));
            a.onBackPressed();
            assertTrue(a.isFinishing());
        }
    }

    // The frames are built only after the sound is turned off, before any player exists.
    @Test
    public void soundOffWhileFramesLoadKeepsTheScreen() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask is held in the list instead of running, so no frame is built until the
        // loop below runs the held tasks.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        for (int pos = 1; pos <= 3; pos++) {
            // Resets the stored sound setting, so each screen starts the same way and the click
            // below turns the sound off.
            RuntimeEnvironment.getApplication().getSharedPreferences("sound_prf", 0).edit().clear().commit();
            Activity a = start(pos, false);
            a.findViewById(R.id.sound).performClick();
            // The held tasks run on this thread only after the click, and load then drains what
            // they posted.
            for (Runnable task : held) task.run();
            held.clear();
            load();
            assertFalse(a.isFinishing());
            assertEquals(pos == 3 ? 8 : 6, frames(a).size());
        }
    }

    // A saved picture never replaces an earlier one; a picture that can't be written opens no share screen.
    @Test
    public void saveKeepsEarlierPicturesAndReportsAFailedWrite() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "EvbeZa");
        dir.mkdirs();
        // Takes every name from Birthday Frames-0 to Birthday Frames-9999 with an empty file, so
        // the screen can only save under the one name freed in each round.
        for (int n = 0; n < 10000; n++) new File(dir, "Birthday Frames-" + n + ".png").createNewFile();
        for (int pos = 1; pos <= 3; pos++) {
            Activity a = open(pos, false);
            // Frees name pos. For pos 2, the save must land at Birthday Frames-2 while the folder
            // still holds 10000 files.
            File free = new File(dir, "Birthday Frames-" + pos + ".png");
            free.delete();
            tapCell(grid(a), 0);
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(free.getPath(), intent.getStringExtra("path"));
            assertEquals(10000, dir.list().length);
            // Only the files saved by this loop, 1 up to pos, may have content, and every
            // placeholder must stay empty.
            for (File f : dir.listFiles()) assertEquals(f.getName().matches("Birthday Frames-[1-" + pos + "].png"), f.length() > 0);
        }
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
        // A plain file now sits where the folder was, so every save fails: no share screen starts
        // and the save_failed toast is shown.
        dir.createNewFile();
        for (int pos = 1; pos <= 3; pos++) {
            Activity a = open(pos, false);
            tapCell(grid(a), 0);
            assertNull(shadowOf(a).getNextStartedActivity());
            assertEquals(a.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        }
    }

    // Crops a red photo with the intent Launch builds and opens the screen CropImage starts, its first batch built.
    static Activity open(int pos, boolean online) throws Exception {
        Activity a = start(pos, online);
        load();
        return a;
    }

    // The same, before the screen's first batch is built.
    @SuppressWarnings("unchecked")
    static Activity start(int pos, boolean online) throws Exception {
        // Online restores the network captured in setUp, and offline removes the active network.
        shadowOf(cm()).setActiveNetworkInfo(online ? network : null);
        File photo = Screens.photo(new File(Environment.getExternalStorageDirectory(), "DCIM/a.png"), Color.RED, 200, 300);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .putExtra("image-path", photo.getPath()).putExtra("scale", true).putExtra("aspectX", 1)
                .putExtra("aspectY", 1).putExtra("pos", pos).putExtra("outputX", 300).putExtra("outputY", 400);
        CropImage crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        // Done crops the photo and starts the selection screen for this pos.
        crop.findViewById(R.id.done).performClick();
        return Screens.next(crop, (Class<Activity>) SCREENS[pos - 1]);
    }

    static void load() throws InterruptedException {
        // Checks the latest dialog up to 400 times, 50 ms apart, which is about 20 seconds, then
        // idles once more. It needs a dialog to have been shown, since a null latest dialog would
        // throw.
        for (int i = 0; i < 400 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Screens.settle(50);
        }
        Screens.idle();
    }

    static RecyclerView grid(Activity a) {
        return (RecyclerView) a.findViewById(R.id.framesRecyclerView);
    }

    /**
     * Scrolls so the cell is bound, idles so it is laid out, then taps its centre in RecyclerView
     * coordinates, going through the touch path rather than performClick.
     */
    static void tapCell(RecyclerView rv, int cell) {
        rv.scrollToPosition(cell);
        Screens.idle();
        View v = rv.findViewHolderForAdapterPosition(cell).itemView;
        Screens.tap(rv, v.getX() + v.getWidth() / 2f, v.getY() + v.getHeight() / 2f);
    }

    @SuppressWarnings("unchecked")
    static List<Bitmap> frames(Activity a) throws Exception {
        // Reads frameBitmaps from the screen's own class without setAccessible, so the field must
        // be reachable from this package.
        return (List<Bitmap>) a.getClass().getDeclaredField("frameBitmaps").get(a);
    }

    private static ConnectivityManager cm() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static int saved() {
        String[] names = new File(Environment.getExternalStorageDirectory(), "EvbeZa").list();
        // Counts the files in the save folder, giving 0 when the folder does not exist and list
        // returns null.
        return names == null ? 0 : names.length;
    }

    // The tap opened ShareActivity on a file holding exactly this frame as the screen writes it.
    private static void assertShares(Activity a, Bitmap frame) throws Exception {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Compresses the frame to PNG at quality 90, so the bytes match only if the screen saved
        // this bitmap with the same format and quality.
        frame.compress(Bitmap.CompressFormat.PNG, 90, png);
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(intent.getStringExtra("path")).toPath()));
    }
}
