/*
 * Helpers that the UI tests share for moving from one screen to the next as a user would, letting
 * posted and background work finish, touching views, and putting solid-colour PNG photos on
 * storage.
 */
package com.evbeza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

// Moves a test through the app as a user would: each screen is built from the intent the last one started.
class Screens {

    /**
     * Takes the next started intent off the shadow's queue, so each call uses up one start. A null
     * intent or one for a different class fails with the intent in the message; otherwise the
     * requested activity is built with it through setup.
     */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void idle() {
        // Runs everything already posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Waits for the screen's background work (AsyncTask) and runs what it posts back.
    static void settle(long millis) throws InterruptedException {
        // Sleeps in steps of 50 ms and idles after each step, so background threads can post
        // results that then run on the main looper; the total can go past millis by one step.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            idle();
        }
    }

    static void tap(View parent, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Sends a down and, 50 ms later, an up at the same point in the parent's coordinates so a
        // child there sees a click, then idles so the click that was posted runs.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Creates the parent folders, then writes a width by height bitmap filled with color as a
     * lossless PNG, replacing any file already there.
     */
    static File photo(File file, int color, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
