/*
 * Start screen that prepares the shared ad state, opens Launch from the start button and routes
 * the back key through an exit screen. onCreate resets the public static interstitial, adCount,
 * timeCompleted and countdown timer, which other screens can read and update through the class. It
 * also preloads the native ad for the launch screen and starts AdsFunctionality with this activity
 * as its ThreadCompleteListener. The app ends only when ExitActivity1 returns RESULT_OK for the
 * exit request.
 */
package com.evbeza;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.evbeza.exit.AdsFunctionality;
import com.evbeza.exit.ExitActivity1;
import com.evbeza.exit.ThreadCompleteListener;
import com.evbeza.unified.NativeAdsUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class HomeScreenActivity extends AppCompatActivity implements ThreadCompleteListener {

    // keys of the ads files
    public static final String KEY_APP_NAME = "app_name";
    public static final String KEY_APP_ICON_LINK = "app_icon_link";
    public static final String KEY_LOCAL_PATH_FOR_APP_ICON = "local_path_for_app_icon";
    public static final String KEY_APP_PLAY_STORE_LINK = "app_play_store_link";
    public static final String KEY_VERSION_NUMBER = "version_number";

    public static String URL_SERVER = "https://storage.googleapis.com/creativecurveads.appspot.com/creativecurveAds/allapps.json";
    public static String URL_NUMBERS_SERVER = "https://storage.googleapis.com/creativecurveads.appspot.com/creativecurveAds/appsnumbers.json";
    // the folder that the app icons are under
    public static String URL_ICONS_SERVER = "https://storage.googleapis.com/creativecurveads.appspot.com/creativecurveAds/";

    private static final int EXIT_REQUEST = 2;
    private static final long AD_INTERVAL_MILLIS = 30000;

    public static InterstitialAd interstitial;
    public static int adCount;
    public static CountDownTimer mCountDownTimer;
    public static boolean timeCompleted;
    private static boolean exitThreadCompleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.home_screen);

        // The image loader singleton has to be initialised before anything loads images through
        // it; it is set up here, on the first screen.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        // Each creation of this screen starts the counters fresh: no interstitial shown yet, and
        // the interval not yet over.
        adCount = 0;
        timeCompleted = false;
        interstitial = new InterstitialAd(getApplicationContext());
        interstitial.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.device_id)).build();
        interstitial.loadAd(adRequest);

        // Between two interstitials the timer has to run out.
        mCountDownTimer = new CountDownTimer(AD_INTERVAL_MILLIS, 1000) {
            // Every tick keeps the flag false while the timer runs; only onFinish, after
            // AD_INTERVAL_MILLIS (30 s), sets it to true.
            @Override
            public void onTick(long millisUntilFinished) {
                timeCompleted = false;
            }

            @Override
            public void onFinish() {
                timeCompleted = true;
            }
        };

        NativeAdsUtils.launchNativeAd = NativeAdsUtils.getInstance().loadSingleNativeAd(getApplicationContext());

        // Cleared before the thread starts, so the flag describes only this run;
        // notifyOfExitThreadComplete sets it when the thread calls back.
        exitThreadCompleted = false;
        new AdsFunctionality(getApplicationContext(), this).start();

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeScreenActivity.this, Launch.class));
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key never finishes this screen directly; the exit screen's result decides,
        // through onActivityResult.
        startActivityForResult(new Intent(this, ExitActivity1.class), EXIT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: any other request, or an exit screen that returns without
        // RESULT_OK, leaves the home screen open.
        if (requestCode == EXIT_REQUEST && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void notifyOfMainThreadComplete() {
    }

    @Override
    public void notifyOfExitThreadComplete() {
        exitThreadCompleted = true;
    }

    /**
     * Static, so other screens can ask for the flag without a reference to this activity.
     */
    public static boolean isExitThreadCompleted() {
        return exitThreadCompleted;
    }
}
