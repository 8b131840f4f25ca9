/*
 * Runs CropImage under Robolectric with native graphics, so bitmaps hold real pixels and the saved
 * crop can be checked colour by colour. Each test starts the activity with a 1:1 box, scaling to
 * 300×400 and pos 2, on a 200×100 picture whose left half is red and right half blue. done presses
 * the button and decodes the file handed to GreetingSelection.
 */
package com.evbeza.Crop;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evbeza.GreetingSelection;
import com.evbeza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {

    private CropImage start(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .putExtra("image-path", path).putExtra("scale", true).putExtra("aspectX", 1).putExtra("aspectY", 1)
                .putExtra("pos", 2).putExtra("outputX", 300).putExtra("outputY", 400);
        return Robolectric.buildActivity(CropImage.class, intent).setup().get();
    }

    private String photo() throws Exception {
        // Pixels with x below 100 are red and the rest blue, so the colour at an output point
        // shows which half of the source it came from.
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        for (int x = 0; x < 100; x++)
            for (int y = 0; y < 100; y++)
                b.setPixel(x, y, Color.RED);
        File f = File.createTempFile("photo", ".png");
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f.getPath();
    }

    private Bitmap done(CropImage activity) {
        activity.findViewById(R.id.done).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(GreetingSelection.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return BitmapFactory.decodeFile(next.getStringExtra("path"));
    }

    @Test
    public void doneSavesCentredSquareScaled() throws Exception {
        CropImage activity = start(photo());
        Bitmap out = done(activity);
        assertEquals(300, out.getWidth());
        assertEquals(400, out.getHeight());
        assertEquals(Color.RED, out.getPixel(60, 200));
        assertEquals(Color.BLUE, out.getPixel(240, 200));
    }

    @Test
    public void dragMovesCropBox() throws Exception {
        CropImage activity = start(photo());
        CropImageView view = (CropImageView) activity.findViewById(R.id.image);
        // Bitmap points (100, 50) and (40, 50) are mapped to screen coordinates. The touch starts
        // at the box centre and the drag asks for -60, which the view clamps to -50, moving the
        // box to (0, 0, 100, 100), which is entirely red.
        float[] p = {100, 50, 40, 50};
        view.getImageMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, p[2], p[3], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, p[2], p[3], 0));
        assertEquals(0, view.getCropRect().left);
        Bitmap out = done(activity);
        assertEquals(Color.RED, out.getPixel(10, 200));
        assertEquals(Color.RED, out.getPixel(290, 200));
    }

    @Test
    public void badImageFinishes() throws Exception {
        // An empty file cannot be decoded, so the activity has to close itself right after
        // creation.
        File f = File.createTempFile("bad", ".jpg");
        CropImage activity = start(f.getPath());
        assertTrue(activity.isFinishing());
    }
}
