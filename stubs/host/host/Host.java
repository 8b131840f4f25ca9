// The parts of a phone that Robolectric lacks, set up for the tests and the start: mounted external
// storage, the media store stand-in, and media info for the app's sounds so that MediaPlayer can play them.
// It also points the app's ads-config and icon links at a closed loopback port, so that no run calls the
// maker's host; the runs that want the ads-config stand-in point them at it afterwards.
package host;

import android.os.Environment;

import com.evbeza.HomeScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class Host {

    public static void install() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeScreenActivity.URL_SERVER = HomeScreenActivity.URL_NUMBERS_SERVER = HomeScreenActivity.URL_ICONS_SERVER = "http://127.0.0.1:9/";
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });
    }
}
