package com.evbeza.exit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.TextView;

import com.evbeza.HomeScreenActivity;
import com.evbeza.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import host.AdsConfigServer;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class ExitAdsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File config;
    private AdsConfigServer server;

    @Before
    public void setUp() throws Exception {
        Host.install();
        config = tmp.newFolder();
        for (File f : new File("stubs/ads-config").listFiles()) {
            Files.copy(f.toPath(), new File(config, f.getName()).toPath());
        }
        server = new AdsConfigServer(config);
        HomeScreenActivity.URL_SERVER = server.url("allapps.json");
        HomeScreenActivity.URL_NUMBERS_SERVER = server.url("appsnumbers.json");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Starts the app and presses back on the home screen.
    private static ExitActivity1 exitScreen() {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.onBackPressed();
        return Robolectric.buildActivity(ExitActivity1.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
    }

    // Waits until the saved file holds the text.
    private static String await(String name, String text) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), ".CreativeCurve/" + name);
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            String s = file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
            if (s.contains(text) && s.endsWith("}")) return s;
        }
        throw new AssertionError(name + " lacks " + text);
    }

    private static void assertShown(ExitActivity1 exit, String... names) {
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 6; i++) {
            assertEquals(names[i], ((TextView) exit.findViewById(exit.nameViewIds[i])).getText().toString());
        }
    }

    @Test
    public void serverExitAppsSavedAndShownInServerOrder() throws Exception {
        ExitActivity1 exit = exitScreen();
        JSONArray saved = new JSONObject(await("exitAds.txt", "Name Art")).getJSONArray("exit_ads");
        String[] names = {"Greeting Cards", "Birthday Cake Maker", "Party Invitations", "Photo Collage", "Love Frames", "Name Art"};
        for (int i = 0; i < 6; i++) assertEquals(names[i], saved.getJSONObject(i).getString("app_name"));
        assertShown(exit, names);
        exit.findViewById(exit.imageViewIds[0]).performClick();
        assertEquals("market://details?id=example.greeting.cards", shadowOf(exit).getNextStartedActivity().getDataString());
    }

    @Test
    public void unreachableServerShowsBuiltInApps() throws Exception {
        server.stop();
        ExitActivity1 exit = exitScreen();
        Thread.sleep(1000);
        assertShown(exit, exit.appNames);
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".CreativeCurve/exitAds.txt").exists());
        exit.findViewById(R.id.more_exit).performClick();
        assertTrue(shadowOf(exit).getNextStartedActivity().getDataString().contains("developer?id=Creative"));
    }

    @Test
    public void secondRunWithChangedNumbersRewritesLists() throws Exception {
        exitScreen();
        await("exitAds.txt", "Name Art");
        await("appsnumbers.txt", "7,8");
        await("mainAds.txt", "Festival");
        await("allapps.txt", "Festival");
        Files.write(new File(config, "appsnumbers.json").toPath(),
                "{\"exit_ads\":{\"app_numbers\":\"6,4,2,1,3,5\"},\"main_ads\":{\"app_numbers\":\"7,8\"}}".getBytes());
        ExitActivity1 exit = exitScreen();
        await("appsnumbers.txt", "6,4,2,1,3,5");
        await("exitAds.txt", "[{\"app_name\":\"Love Frames\"");
        assertShown(exit, "Love Frames", "Name Art", "Photo Collage", "Birthday Cake Maker", "Greeting Cards", "Party Invitations");
    }
}
