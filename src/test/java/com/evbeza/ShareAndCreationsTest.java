/*
 * Follows a saved frame to ShareActivity and to the creations screen, AppGallery. The share screen
 * must show the file it was given and send it through a chooser as image/png. The creations grid
 * must list the frames saved earlier, open each one on the share screen, and be empty when the
 * save folder or its pictures are missing. The tests reuse SelectionTest's static open, grid and
 * tapCell, and creations() starts again from the one home screen built in setUp.
 */
package com.evbeza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.evbeza.unified.NativeAdsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareAndCreationsTest {
    /**
     * Built in setUp and reused by each creations() call, which clicks start on it again.
     */
    HomeScreenActivity home;

    @Before
    public void setUp() {
        Host.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NativeAdsUtils.multipleNativeAds.clear();
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
    }

    @Test
    public void shareShowsTheSavedFrameAndSendsItThroughAChooser() throws Exception {
        Activity frames = SelectionTest.open(1, false);
        SelectionTest.tapCell(SelectionTest.grid(frames), 0);
        ShareActivity share = Screens.next(frames, ShareActivity.class);
        String path = share.getIntent().getStringExtra("path");
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.shareImage)).getDrawable()).getBitmap();
        // sameAs compares pixels, so the share screen shows exactly what was decoded from the
        // saved file.
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(path)));
        // (240,380) lies inside pos 1's photo rectangle {22,142,462,630}, so the saved frame must
        // still hold the red photo.
        assertEquals(Color.RED, shown.getPixel(240, 380));
        share.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void creationsListsTheSavedFramesAndOpensEach() throws Exception {
        Activity frames = SelectionTest.open(2, false);
        Set<String> saved = new HashSet<>();
        // Offline pos 2 has no ad slot, so cells 0 and 1 are both frames and each tap saves a new
        // file.
        for (int cell = 0; cell < 2; cell++) {
            SelectionTest.tapCell(SelectionTest.grid(frames), cell);
            saved.add(shadowOf(frames).getNextStartedActivity().getStringExtra("path"));
        }
        AppGallery gallery = creations();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.galleryRecyclerView);
        assertEquals(2, grid.getChildCount());
        Set<String> opened = new HashSet<>();
        for (int cell = 0; cell < 2; cell++) {
            SelectionTest.tapCell(grid, cell);
            String path = Screens.next(gallery, ShareActivity.class).getIntent().getStringExtra("path");
            // Cell n opens the file named at fileNames index n, so the grid follows the order of
            // fileNames.
            assertEquals(gallery.fileNames.get(cell), new File(path).getName());
            opened.add(path);
        }
        assertEquals(saved, opened);
    }

    @Test
    public void creationsOpensEmptyWithNoFolderOrNoPicture() throws Exception {
        // The first pass runs with no save folder and the second with an empty one; both must give
        // zero items.
        for (int i = 0; i < 2; i++) {
            RecyclerView grid = (RecyclerView) creations().findViewById(R.id.galleryRecyclerView);
            assertEquals(0, grid.getAdapter().getItemCount());
            new File(Environment.getExternalStorageDirectory(), "EvbeZa").mkdirs();
        }
    }

    /**
     * Goes home, start, then the creations button, and builds AppGallery from the intent Launch
     * started.
     */
    private AppGallery creations() {
        home.findViewById(R.id.start).performClick();
        Launch launch = Screens.next(home, Launch.class);
        launch.findViewById(R.id.creations).performClick();
        return Screens.next(launch, AppGallery.class);
    }
}
