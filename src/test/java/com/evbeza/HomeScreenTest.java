/*
 * Robolectric tests of the home screen: the interstitial gate reached from Launch, and the three
 * ways of leaving the exit screen. Ad counts and the interstitial are read straight from
 * HomeScreenActivity's static fields.
 */
package com.evbeza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.evbeza.exit.ExitActivity1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void setUp() {
        Host.install();
        // Granted before every test, so the screens find storage write access already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void gateShowsInterstitialOnceUntilTimerRunsOut() {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.findViewById(R.id.start).performClick();
        Launch launch = Screens.next(home, Launch.class);
        // Expected adCount after each tap. The first tap shows an ad and the second, within the
        // 30-second interval, does not. The third comes after 31 idle seconds have let the timer
        // finish, so it shows another. Every tap still opens AppGallery.
        int[] shown = {1, 1, 2};
        for (int i = 0; i < 3; i++) {
            if (i == 2) ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
            launch.findViewById(R.id.creations).performClick();
            assertEquals(shown[i], HomeScreenActivity.adCount);
            assertTrue(HomeScreenActivity.interstitial.isLoaded());
            assertEquals(AppGallery.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        }
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        HomeScreenActivity.interstitial = null; // the gate asks for an ad that was never made: the tap goes on
        launch.findViewById(R.id.creations).performClick();
        assertEquals(AppGallery.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }

    // Leaves the exit screen by the button (0: back); says whether the home screen then finishes.
    private static boolean leave(int button) {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.onBackPressed();
        // The exit screen is built from the exact intent the home screen started for a result, so
        // its result returns under the same request.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        ExitActivity1 exit = Robolectric.buildActivity(ExitActivity1.class, request).setup().get();
        if (button == 0) exit.onBackPressed(); else exit.findViewById(button).performClick();
        assertTrue(exit.isFinishing());
        // Passes the exit screen's result code and intent to the home screen's onActivityResult,
        // which finishes that screen only for RESULT_OK.
        shadowOf(home).receiveResult(request, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
        return home.isFinishing();
    }

    @Test
    public void closeOrBackOnExitScreenEndsAppBackExitReturns() {
        assertTrue(leave(R.id.close_exit));
        assertTrue(leave(0));
        assertFalse(leave(R.id.back_exit));
    }
}
