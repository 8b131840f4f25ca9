/*
 * Tests the exit screen and the ad lists the app fetches. Each test copies stubs/ads-config into a
 * temporary folder served by AdsConfigServer, so tests can edit allapps.json, appsnumbers.json and
 * icons without touching the stubs. The home screen's static URLs point at that server, and the
 * tests poll the JSON files the app saves in its hidden folder on external storage until they hold
 * the expected apps. The cases cover server order on the exit screen, the built-in apps when the
 * server is unreachable, changed app numbers rewriting the lists, lists saved before listeners are
 * told, and a failed icon fetch keeping the cached icon.
 */
package com.evbeza.exit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import host.AdsConfigServer;
import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitAdsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File config;
    private AdsConfigServer server;

    @Before
    public void setUp() throws Exception {
        Host.install();
        config = tmp.newFolder();
        Path from = new File("stubs/ads-config").toPath();
        // Files.walk lists a folder before its contents, so each subfolder is created before its
        // files are copied; skip(1) drops the root itself.
        for (Path f : (Iterable<Path>) Files.walk(from).skip(1)::iterator) {
            Files.copy(f, config.toPath().resolve(from.relativize(f).toString()));
        }
        server = new AdsConfigServer(config);
        // These are static, so every home screen built afterwards, and the fetches it starts, use
        // the local server; url("") is the base for icons.
        HomeScreenActivity.URL_SERVER = server.url("allapps.json");
        HomeScreenActivity.URL_NUMBERS_SERVER = server.url("appsnumbers.json");
        HomeScreenActivity.URL_ICONS_SERVER = server.url("");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Starts the app and presses back on the home screen.
    private static ExitActivity1 exitScreen() {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.onBackPressed();
        // Back on home starts ExitActivity1 for result, and the exit screen is built from that
        // intent.
        return Robolectric.buildActivity(ExitActivity1.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
    }

    // Waits until the saved file holds the text.
    private static String await(String name, String text) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), ".CreativeCurve/" + name);
        // Checks up to 200 times, 50 ms apart, which is about 10 seconds. A missing file reads as
        // empty, and endsWith("}") rejects a file that is only partly written.
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            String s = file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
            if (s.contains(text) && s.endsWith("}")) return s;
        }
        throw new AssertionError(name + " lacks " + text);
    }

    // Waits until the saved exit or main list starts with the app; gives its app names.
    private static String list(String kind, String first) throws Exception {
        // Waits for a list whose first entry is the given app, then joins the names with a
        // trailing comma each, for example "A,B,".
        JSONArray saved = new JSONObject(await(kind + "Ads.txt", "[{\"app_name\":\"" + first + "\"")).getJSONArray(kind + "_ads");
        String names = "";
        for (int i = 0; i < saved.length(); i++) names += saved.getJSONObject(i).getString("app_name") + ",";
        return names;
    }

    private static void assertShown(ExitActivity1 exit, String... names) {
        // Moves the main looper clock on 3000 ms so the due work runs, then checks the first six
        // name views against names in order.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 6; i++) {
            assertEquals(names[i], ((TextView) exit.findViewById(exit.nameViewIds[i])).getText().toString());
        }
    }

    @Test
    public void serverExitAppsSavedAndShownInServerOrder() throws Exception {
        // An unfinished request holds the server, so the exit screen opens before the list is saved.
        Socket hold = new Socket("127.0.0.1", new URL(server.url("")).getPort());
        hold.getOutputStream().write("GET / HTTP/1.1\r\n".getBytes());
        // Gives the server time to accept the held connection before the app starts.
        Thread.sleep(500);
        ExitActivity1 exit = exitScreen();
        // Until the list arrives, the exit screen shows its built-in appNames.
        assertShown(exit, exit.appNames);
        // The blank line completes the held request and frees the server.
        hold.getOutputStream().write("\r\n".getBytes());
        assertEquals("Greeting Cards,Birthday Cake Maker,Party Invitations,Photo Collage,Love Frames,Name Art,", list("exit", "Greeting Cards"));
        assertShown(exit, "Greeting Cards", "Birthday Cake Maker", "Party Invitations", "Photo Collage", "Love Frames", "Name Art");
        // Name Art's icon (app 4) is saved from the server and shown.
        String icon = new JSONObject(await("exitAds.txt", "Name Art")).getJSONArray("exit_ads").getJSONObject(5)
                .getString(HomeScreenActivity.KEY_LOCAL_PATH_FOR_APP_ICON);
        assertEquals(new File(Environment.getExternalStorageDirectory(), ".CreativeCurve/apps/4.webp").getAbsolutePath(), icon);
        // The saved icon must match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(config, "webpcurve/4.webp").toPath()), Files.readAllBytes(new File(icon).toPath()));
        ImageView view = (ImageView) exit.findViewById(exit.imageViewIds[5]);
        assertEquals(Color.rgb(240, 200, 40), ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0));
        // Clicking the icon opens that app's store page.
        view.performClick();
        assertEquals("market://details?id=example.name.art", shadowOf(exit).getNextStartedActivity().getDataString());
    }

    @Test
    public void unreachableServerShowsBuiltInApps() throws Exception {
        server.stop();
        ExitActivity1 exit = exitScreen();
        // Waits so the failed fetch has finished before checking that nothing was saved.
        Thread.sleep(1000);
        assertShown(exit, exit.appNames);
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".CreativeCurve/exitAds.txt").exists());
        exit.findViewById(R.id.more_exit).performClick();
        assertTrue(shadowOf(exit).getNextStartedActivity().getDataString().contains("developer?id=Creative"));
    }

    // Serves new numbers and starts the app again.
    private ExitActivity1 rerun(String exit, String main) throws Exception {
        // Writes the exit and main numbers as comma-separated strings, which the next app start
        // fetches.
        Files.write(new File(config, "appsnumbers.json").toPath(),
                ("{\"exit_ads\":{\"app_numbers\":\"" + exit + "\"},\"main_ads\":{\"app_numbers\":\"" + main + "\"}}").getBytes());
        return exitScreen();
    }

    @Test
    public void laterRunsWithChangedNumbersRewriteLists() throws Exception {
        exitScreen();
        // Waits for all four saved files, so the rerun starts from a complete saved state.
        for (String s : new String[]{"exitAds.txt:Name Art", "mainAds.txt:Festival", "allapps.txt:Festival", "appsnumbers.txt:7,8"}) {
            await(s.split(":")[0], s.split(":")[1]);
        }
        // The lists follow the numbers' order: main 1,7,8 gives Birthday Cake Maker, Anniversary
        // Frames and Festival Wishes, and exit 6,4,2,1,3,5 gives the six names checked below.
        ExitActivity1 exit = rerun("6,4,2,1,3,5", "1,7,8");
        assertEquals("Birthday Cake Maker,Anniversary Frames,Festival Wishes,", list("main", "Birthday Cake Maker"));
        list("exit", "Love Frames");
        assertShown(exit, "Love Frames", "Name Art", "Photo Collage", "Birthday Cake Maker", "Greeting Cards", "Party Invitations");
        // Waits until the saved numbers show this run's change, so the second rerun is compared
        // against them.
        await("appsnumbers.txt", "1,7,8");
        rerun("8,6,4", "1,7,8");
        // Exit 8,6,4 shrinks the list to three: Festival Wishes, Love Frames and Name Art.
        assertEquals("Festival Wishes,Love Frames,Name Art,", list("exit", "Festival Wishes"));
    }

    @Test
    public void listsSavedBeforeListenersToldAndFailedIconFetchKeepsCachedIcon() throws Exception {
        final File dir = new File(Environment.getExternalStorageDirectory(), ".CreativeCurve");
        // Index 0 holds the exit file's length when its listener was called, and index 1 the main
        // file's.
        final long[] told = new long[2];
        ThreadCompleteListener listener = new ThreadCompleteListener() {
            @Override
            public void notifyOfMainThreadComplete() {
                told[1] = new File(dir, "mainAds.txt").length();
            }

            @Override
            public void notifyOfExitThreadComplete() {
                told[0] = new File(dir, "exitAds.txt").length();
            }
        };
        // The writers race the listeners, so the first run is made a few times.
        for (int i = 0; i < 4; i++) {
            for (String s : new String[]{"exitAds.txt", "mainAds.txt", "allapps.txt", "appsnumbers.txt"}) new File(dir, s).delete();
            // Runs the fetch on this thread with the listener, starting from no saved files.
            new AdsFunctionality(RuntimeEnvironment.getApplication(), listener).run();
            // Equal lengths show the file was fully written before its listener was called.
            assertEquals(await("exitAds.txt", "Name Art").length(), told[0]);
            assertEquals(await("mainAds.txt", "Festival").length(), told[1]);
            await("allapps.txt", "Festival");
            await("appsnumbers.txt", "7,8");
        }
        // Name Art gets a newer version whose icon the server no longer has.
        File served = new File(config, "webpcurve/4.webp");
        byte[] icon = Files.readAllBytes(served.toPath());
        served.delete();
        Path all = new File(config, "allapps.json").toPath();
        // Changes two values in allapps.json, including Name Art's version_number from 1 to 2,
        // after the icon was removed from the server.
        Files.write(all, new String(Files.readAllBytes(all)).replace("{\"number\":1}", "{\"number\":2}")
                .replace("name.art\",\"version_number\":1", "name.art\",\"version_number\":2").getBytes());
        exitScreen();
        String path = new JSONObject(await("exitAds.txt", "\"version_number\":2")).getJSONArray("exit_ads").getJSONObject(5)
                .getString(HomeScreenActivity.KEY_LOCAL_PATH_FOR_APP_ICON);
        assertEquals(new File(dir, "apps/4.webp").getAbsolutePath(), path);
        // The failed icon fetch must leave the cached apps/4.webp holding the earlier bytes.
        assertArrayEquals(icon, Files.readAllBytes(new File(path).toPath()));
    }
}
