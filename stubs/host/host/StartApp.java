// The start: boots Robolectric as the phone, sets up the host stand-ins and the ads-config server on loopback,
// starts the launcher activity that the manifest names, and writes a PNG of its window to target/start.png.
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evbeza.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.install();
        AdsConfigServer server = new AdsConfigServer(new File("stubs/ads-config"));
        HomeScreenActivity.URL_SERVER = server.url("allapps.json");
        HomeScreenActivity.URL_NUMBERS_SERVER = server.url("appsnumbers.json");
        HomeScreenActivity.URL_ICONS_SERVER = server.url("");

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.evbeza");
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();

        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcherClass.getName() + "; its window is in target/start.png");
        server.stop();
    }
}
