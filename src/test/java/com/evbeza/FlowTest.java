package com.evbeza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.evbeza.Crop.CropImage;
import com.evbeza.custom_galry.GalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlowTest {

    @Before
    public void setUp() {
        Host.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void wholeFlow() throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        Screens.photo(new File(dcim, "a.png"), Color.RED, 100, 100);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.findViewById(R.id.start).performClick();
        Launch launch = Screens.next(home, Launch.class);
        launch.findViewById(R.id.frames).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        GalleryActivity gallery = Screens.next(launch, GalleryActivity.class);
        Screens.idle();
        GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
        System.out.println("grid count " + grid.getCount() + " children " + grid.getChildCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(gallery.isFinishing());
        shadowOf(launch).receiveResult(shadowOf(launch).getNextStartedActivityForResult().intent, Launch.PICK_FROM_FILE, new android.content.Intent());
        CropImage crop = Screens.next(launch, CropImage.class);
        crop.findViewById(R.id.done).performClick();
        FramesSelection frames = Screens.next(crop, FramesSelection.class);
        Screens.settle(3000);
        RecyclerView rv = (RecyclerView) frames.findViewById(R.id.framesRecyclerView);
        System.out.println("adapter " + rv.getAdapter() + " count " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
        Screens.tap(rv, rv.getChildAt(0).getX() + 5, rv.getChildAt(0).getY() + 5);
        ShareActivity share = Screens.next(frames, ShareActivity.class);
        System.out.println("share " + share.getIntent().getStringExtra("path"));
    }
}
