/*
 * Tests the custom gallery that Launch's frames button opens after yes. It groups stored photos
 * into albums named by their folder, shows every photo at first and only the tapped album's photos
 * afterwards, returns a tapped photo to Launch with PICK_FROM_FILE, files a photo with no folder
 * name under a nameless album, and handles an empty store. open builds each screen from the intent
 * the previous one started, and photo writes 8 by 8 PNGs with chosen modified times. shown
 * compares the adapter's paths as a set, so their order does not matter.
 */
package com.evbeza.custom_galry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.evbeza.HomeScreenActivity;
import com.evbeza.Launch;
import com.evbeza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    // Home, start, frames, yes.
    private static GalleryActivity open() {
        Host.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.findViewById(R.id.start).performClick();
        Launch launch = Robolectric.buildActivity(Launch.class, shadowOf(home).getNextStartedActivity()).setup().get();
        launch.findViewById(R.id.frames).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(launch).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    private static String photo(String name, long time) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The modified time is time times 100000 ms, so a larger time is newer: a, b and c get
        // 100000, 200000 and 300000.
        file.setLastModified(time * 100000);
        return file.getPath();
    }

    private static void shown(GridView grid, String... expected) {
        assertEquals(new HashSet<>(Arrays.asList(expected)), new HashSet<>(((GalleryView.GridAdapter) grid.getAdapter()).imagePaths));
    }

    @Test
    public void listsAlbumsShowsAllPhotosThenTappedAlbumsAndHandsBackPhoto() throws Exception {
        String a = photo("Camera/a.png", 1), b = photo("Camera/b.png", 2), c = photo("Party/c.png", 3);
        GalleryActivity gallery = open();
        ListView albums = (ListView) gallery.findViewById(R.id.listViewImage);
        GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
        String names = "";
        for (int i = 0; i < albums.getCount(); i++) {
            names += ((GalleryView.Album) albums.getItemAtPosition(i)).getAlbumName() + " ";
        }
        assertEquals("Camera first Party ", names);
        shown(grid, a, b, c);
        albums.performItemClick(albums.getChildAt(1), 1, 1); // "first": all photos
        shown(grid, a, b, c);
        albums.performItemClick(albums.getChildAt(2), 2, 2);
        shown(grid, c);
        // Idles so the grid's new children exist before child 0 is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(Launch.PICK_FROM_FILE, shadowOf(gallery).getResultCode());
        // Launch.photos must then hold exactly the one picked path.
        assertEquals(Arrays.asList(c), Launch.photos);
    }

    @Test
    public void photoWithNoAlbumNameOpensGalleryUnderNamelessAlbum() throws Exception {
        // Written through DCIM/.. to the storage root, and the replace gives the path the gallery
        // reports for it.
        String a = photo("Camera/a.png", 1), r = photo("../r.png", 2).replace("DCIM/../", ""); // storage root: no bucket name
        GalleryActivity gallery = open();
        ListView albums = (ListView) gallery.findViewById(R.id.listViewImage);
        GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
        // The nameless album comes first, at index 0.
        assertEquals("", ((GalleryView.Album) albums.getItemAtPosition(0)).getAlbumName());
        shown(grid, a, r);
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        shown(grid, r);
    }

    @Test
    public void emptyStoreShowsNoImageTextDoneWithNothingPickedAsks() {
        GalleryActivity gallery = open();
        assertTrue(gallery.findViewById(R.id.textview_no_gallery_image).isShown());
        // Done with nothing picked shows a toast and keeps the gallery open.
        gallery.findViewById(R.id.imageDone1).performClick();
        assertEquals("Please select the images", ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.isFinishing());
    }
}
