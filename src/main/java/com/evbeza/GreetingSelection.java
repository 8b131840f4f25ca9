/*
 * Builds birthday greeting images from the photo whose file path comes in the "path" extra, shows
 * them in a two-column grid and saves the one the user taps. A background task draws the photo
 * into a window of each of the first six cake frames and stores the results in frameBitmaps. When
 * it finishes, the network state and the available native ads decide whether the grid uses an
 * ad-mixed adapter or a plain one. A "load more" button later composes the other six frames into
 * the same list. A tap writes the chosen bitmap as a PNG, then passes through the interstitial
 * check before ShareActivity opens; the back button passes through the same check before the
 * activity finishes.
 */
package com.evbeza;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.evbeza.unified.NativeAdsUtils;
import com.evbeza.unified.RecyclerItemClickListener;
import com.evbeza.unified.UnifiedRecyclerViewAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Both adapters read frameBitmaps as their single list. The first batch is filled before any
 * adapter exists, and the second batch is appended on the main thread before notifying.
 */
public class GreetingSelection extends AppCompatActivity {
    Dialog loadingDialog;

    RecyclerView framesRecyclerView;
    RecyclerAdapter offlineAdapter;
    private GridLayoutManager gridLayoutManager;
    LinearLayout loadMoreLayout;

    /**
     * Twelve frame drawables. Index i here pairs with case i of a compose switch, which gives the
     * photo's window: cases 0 to 5 are in the first task and cases 6 to 11 are in the load-more
     * task.
     */
    int cakeDrawableIds[] = {R.drawable.telugu_birthday_cake1, R.drawable.telugu_birthday_cake2,
            R.drawable.telugu_birthday_cake3, R.drawable.telugu_birthday_cake4,
            R.drawable.telugu_birthday_cake5, R.drawable.telugu_birthday_cake6,
            R.drawable.telugu_birthday_cake7, R.drawable.telugu_birthday_cake8,
            R.drawable.telugu_birthday_cake9, R.drawable.telugu_birthday_cake10,
            R.drawable.telugu_birthday_cake11, R.drawable.telugu_birthday_cake12};

    /**
     * Holds the composed 480x800 frames in display order. Both adapters and the online click
     * mapping index into it.
     */
    ArrayList<Bitmap> frameBitmaps = new ArrayList<>();

    /**
     * The first task's loop counter is kept as a field. After that loop it holds maxFrameIndex +
     * 1, which is 6, and the load-more task starts from this value.
     */
    int frameIndex = 0;
    /**
     * Inclusive last index of the first batch, so that batch holds six frames.
     */
    int maxFrameIndex = 5;
    /**
     * Cleared after the single load-more batch, so the scroll listener stops showing the button.
     */
    boolean canLoadMore = true;
    String imagePath;
    MediaPlayer mediaPlayer;

    int screenWidth;
    int screenHeight;

    String soundPrefsName = "sound_prf";
    public boolean audiovalue;
    SharedPreferences soundPrefs;
    private ImageView sound_iv;

    private UnifiedRecyclerViewAdapter unifiedRecyclerViewAdapter;
    /**
     * Holds one entry per grid cell: an Integer frame index for each frame cell, with ad objects
     * inserted at the ad slots.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    /**
     * Parallel to mRecyclerViewItems: the frame index at frame cells and 0 at ad cells.
     */
    private List<Object> mRecyclerViewItems_positions = new ArrayList<>();
    /**
     * Set once when the first batch is built. The load-more path reuses it as the bound for the
     * random ad pick.
     */
    int multipleAdCount = 0;
    /**
     * Spacing of ad slots in the online list: an ad goes at position 4, then every 5 positions
     * after it.
     */
    int adInterval = 5;
    /**
     * Set by whichever grid setup ran. It decides how a tapped position maps to a bitmap and which
     * adapter gets notified.
     */
    private boolean onlineStatus;
    /**
     * 1 opens the share screen and 2 finishes the activity. passActivity reads it, possibly only
     * after an interstitial closes, so it must be set before displayInterstitial is called.
     */
    private int click;
    private String savedPath;

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.frames_selection);

        soundPrefs = getSharedPreferences(soundPrefsName, MODE_PRIVATE);
        // Defaults to true when the "audio" key has never been saved.
        audiovalue = soundPrefs.getBoolean("audio", true);
        sound_iv = (ImageView) findViewById(R.id.sound);

        if (audiovalue) {
            sound_iv.setImageResource(R.drawable.on);
        } else {
            sound_iv.setImageResource(R.drawable.off);
        }

        // Persists the flipped flag. Turning sound off stops any current playback; turning it on
        // does not start playback.
        sound_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!audiovalue) {
                    SharedPreferences.Editor editor = getSharedPreferences(soundPrefsName, MODE_PRIVATE).edit();
                    editor.putBoolean("audio", true);
                    editor.apply();
                    sound_iv.setImageResource(R.drawable.on);
                    audiovalue = true;
                } else {
                    SharedPreferences.Editor editor = getSharedPreferences(soundPrefsName, MODE_PRIVATE).edit();
                    editor.putBoolean("audio", false);
                    editor.apply();
                    sound_iv.setImageResource(R.drawable.off);
                    audiovalue = false;
                    // mediaPlayer stays null until the first batch has been built, hence the null
                    // check.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                }

            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;


        imagePath = getIntent().getStringExtra("path");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.frames_selection));
        }
        loadMoreLayout = (LinearLayout) findViewById(R.id.more);
        // Decoded once on the main thread. Both compose tasks capture this bitmap, and each draw
        // stretches the whole photo to a frame-specific Rect, because the source rect is null.
        final Bitmap photo = BitmapFactory.decodeFile(imagePath);
        // One dialog is shared by both tasks: each task shows it in onPreExecute and dismisses it
        // when the task completes.
        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        loadingDialog.setContentView(R.layout.prograss_loading);
        framesRecyclerView = (RecyclerView) findViewById(R.id.framesRecyclerView);
        new AsyncTask<String, Void, String>() {


            @Override
            protected String doInBackground(String... params) {
                return build(params);
            }

            @Override
            protected void onPostExecute(String result) {
                onBuild(result);
            }

            protected String build(String... args) {


                // Uses the frameIndex field rather than a local, so the count of composed frames
                // carries over to the load-more task.
                for (frameIndex = 0; frameIndex <= maxFrameIndex; frameIndex++) {
                    // RGB_565 has no alpha channel, so every composed frame is opaque.
                    Bitmap bmOverlay = Bitmap.createBitmap(480, 800, Bitmap.Config.RGB_565);
                    Canvas comboImage = new Canvas(bmOverlay);
                    Bitmap bitmapResource = BitmapFactory.decodeResource(getResources(), cakeDrawableIds[frameIndex]);
                    // Places the photo inside frame-specific bounds. For example, case 0 stretches
                    // it to Rect(40, 157, 438, 556), a 398x399 area.
                    switch (frameIndex) {
                        case 0:
                            comboImage.drawBitmap(photo, null, new Rect(40, 157, 438, 556), null);
                            break;
                        case 1:
                            comboImage.drawBitmap(photo, null, new Rect(80, 210, 407, 537), null);
                            break;
                        case 2:
                            comboImage.drawBitmap(photo, null, new Rect(57, 111, 412, 466), null);
                            break;
                        case 3:
                            comboImage.drawBitmap(photo, null, new Rect(56, 133, 420, 501), null);
                            break;
                        case 4:
                            comboImage.drawBitmap(photo, null, new Rect(74, 192, 422, 539), null);
                            break;
                        case 5:
                            comboImage.drawBitmap(photo, null, new Rect(56, 195, 436, 576), null);
                            break;


                    }

                    // The frame is drawn after the photo, so it sits on top. The photo shows only
                    // where the frame drawable lets it through.
                    comboImage.drawBitmap(bitmapResource, null, new Rect(0, 0, 480, 800), null);
                    frameBitmaps.add(bmOverlay);
                }

                return null;
            }


            @Override
            protected void onPreExecute() {
                loadingDialog.show();
                super.onPreExecute();
            }

            protected void onBuild(String str) {
                loadingDialog.dismiss();

                // Connected with pooled multiple native ads: ads are picked at random. Connected
                // with only the launch ad loaded: that ad fills every slot. Otherwise the grid
                // shows plain frames.
                NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                    multipleAdCount = NativeAdsUtils.multipleNativeAds.size();
                    if (multipleAdCount > 0) {
                        insertUnifiedAds(false);
                        onlineRecyclerView();
                    } else if (NativeAdsUtils.launchNativeAd.isUnifiedNativeAppAdLoaded()) {
                        insertUnifiedAds(true);
                        onlineRecyclerView();
                    } else {
                        offLineData();
                    }
                } else {
                    offLineData();
                }


                // Created only once the grid exists, so the earlier null checks on mediaPlayer
                // matter. It plays only when the sound flag is on.
                mediaPlayer = MediaPlayer.create(GreetingSelection.this, R.raw.voice4);
                if (audiovalue) {
                    mediaPlayer.start();
                }


                super.onPostExecute(str);

            }
        }.execute(new String[0]);

        // Shows the load-more button when the last visible cell is within one of the end, and
        // hides it otherwise. For example, with 7 items, first visible 2 and 4 visible, 2 + 4 + 1
        // >= 7 shows it.
        framesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = gridLayoutManager.getChildCount();
                int totalItemCount = gridLayoutManager.getItemCount();
                int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();

                System.out.println("sssss " + firstVisibleItemPosition);
                // This check and the next can both pass, and the second one then wins. The button
                // stays hidden only when more than one cell lies past the visible ones, for
                // example 7 items, first 0, 4 visible.
                if ((visibleItemCount + firstVisibleItemPosition) < totalItemCount + 1) {
                    loadMoreLayout.setVisibility(View.GONE);
                }
                if ((visibleItemCount + firstVisibleItemPosition + 1) >= totalItemCount) {
                    //End of list
                    if (canLoadMore) {
                        loadMoreLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Composes frames 6 to 11 once, then rebuilds or refreshes the current adapter.
        loadMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AsyncTask<String, Void, String>() {
                    // built off the main thread; joined to frameBitmaps on it, as the adapter reads that list
                    ArrayList<Bitmap> moreCakes = new ArrayList<>();

                    @Override
                    protected String doInBackground(String... params) {
                        return buildCakes(params);
                    }


                    @Override
                    protected void onPostExecute(String result) {
                        onAllLoaded(result);
                    }

                    @Override
                    protected void onPreExecute() {
                        loadingDialog.show();
                        super.onPreExecute();
                    }

                    protected String buildCakes(String... args) {

                        // Starts at frameIndex, which is 6 after the first task, and runs through
                        // the last drawable.
                        for (int i = frameIndex; i < cakeDrawableIds.length; i++) {
                            Bitmap bmOverlay = Bitmap.createBitmap(480, 800, Bitmap.Config.RGB_565);
                            Canvas comboImage = new Canvas(bmOverlay);
                            Bitmap bitmapResource = BitmapFactory.decodeResource(getResources(), cakeDrawableIds[i]);
                            switch (i) {
                                case 6:
                                    comboImage.drawBitmap(photo, null, new Rect(50, 174, 428, 548), null);
                                    break;
                                case 7:
                                    comboImage.drawBitmap(photo, null, new Rect(43, 360, 438, 750), null);
                                    break;
                                case 8:
                                    comboImage.drawBitmap(photo, null, new Rect(72, 280, 430, 638), null);
                                    break;
                                case 9:
                                    comboImage.drawBitmap(photo, null, new Rect(88, 128, 426, 465), null);
                                    break;
                                case 10:
                                    comboImage.drawBitmap(photo, null, new Rect(52, 220, 420, 590), null);
                                    break;
                                case 11:
                                    comboImage.drawBitmap(photo, null, new Rect(66, 215, 416, 566), null);
                                    break;
                            }

                            comboImage.drawBitmap(bitmapResource, null, new Rect(0, 0, 480, 800), null);
                            moreCakes.add(bmOverlay);
                        }
                        return null;
                    }

                    // Runs on the main thread, so moreCakes is appended to frameBitmaps here and
                    // not from the background loop.
                    protected void onAllLoaded(String str) {

                        loadingDialog.dismiss();
                        frameBitmaps.addAll(moreCakes);
                        // Ad slots depend on the frame count, so the online list is rebuilt. With
                        // 12 frames, ads land at positions 4 and 9.
                        if (onlineStatus) {
                            if (multipleAdCount > 0) {
                                insertUnifiedAds(false);
                                unifiedRecyclerViewAdapter.notifyDataSetChanged();
                            } else if (NativeAdsUtils.launchNativeAd.isUnifiedNativeAppAdLoaded()) {
                                insertUnifiedAds(true);
                                unifiedRecyclerViewAdapter.notifyDataSetChanged();
                            }
                        } else {
                            offlineAdapter.notifyDataSetChanged();
                        }
                        loadMoreLayout.setVisibility(View.INVISIBLE);
                        // Only one extra batch exists, so the button is hidden and disabled for
                        // good.
                        canLoadMore = false;
                        super.onPostExecute(str);

                    }
                }.execute(new String[0]);
            }
        });
        // A tap saves the matching composed frame and, only if the save succeeds, moves on through
        // the interstitial check.
        framesRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                click = 1;
                if (onlineStatus) {
                    // every fifth cell is an ad; map the cell back to its frame bitmap
                    if (position != 4) {
                        if (((position + 1) % adInterval) != 0) {
                            // Subtracts the number of ad cells before this one. For example,
                            // position 10 gives 10 - 11 / 5 = 8, and position 5 gives 5 - 1 = 4.
                            int bitmapIndex = position - ((position + 1) / adInterval);
                            Bitmap bitmap = frameBitmaps.get(bitmapIndex);
                            savedPath = saveImageToExternalStorage(bitmap);
                            if (savedPath != null) displayInterstitial();
                        }
                    }
                } else {
                    // The offline path stops the sound before saving; the online path leaves it
                    // playing.
                    if (audiovalue && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }

                    // With no ads in the list, grid positions match frameBitmaps indices one to
                    // one.
                    Bitmap bitmap = frameBitmaps.get(position);
                    savedPath = saveImageToExternalStorage(bitmap);
                    if (savedPath != null) displayInterstitial();
                }

            }
        }));

        // Stores a freshly requested single native ad in the shared NativeAdsUtils.shareNativeAd
        // field.
        NativeAdsUtils.shareNativeAd = NativeAdsUtils.getInstance().loadSingleNativeAd(getApplicationContext());

    }

    /**
     * The plain adapter wraps frameBitmaps directly, so appended frames appear after
     * notifyDataSetChanged.
     */
    private void offLineData() {
        onlineStatus = false;
        offlineAdapter = new RecyclerAdapter(frameBitmaps, getApplicationContext(), 1);
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        framesRecyclerView.setLayoutManager(gridLayoutManager);
        framesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        framesRecyclerView.setAdapter(offlineAdapter);
    }

    /**
     * Builds the ad-mixed adapter from the item and position lists that insertUnifiedAds filled.
     */
    private void onlineRecyclerView() {
        onlineStatus = true;
        unifiedRecyclerViewAdapter = new UnifiedRecyclerViewAdapter(getApplicationContext(), mRecyclerViewItems, mRecyclerViewItems_positions, frameBitmaps, true);
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 takes one column and view type 1 spans both columns of the
                // two-column grid.
                switch (unifiedRecyclerViewAdapter.getItemViewType(position)) {
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    default:
                        return -1;
                }
            }
        });
        framesRecyclerView.setLayoutManager(gridLayoutManager);
        framesRecyclerView.setAdapter(unifiedRecyclerViewAdapter);

    }

    /**
     * Refills both lists from scratch with one entry per frame, then inserts ads. With 6 frames
     * the offset is 6 / 4 - 2 = -1, so an ad is added only at 4 (4 <= 5) and 9 is never reached.
     * With 12 frames the offset is 1, so ads go at 4 and 9, and 14 fails 14 <= 13.
     */
    private void insertUnifiedAds(boolean isAppInstallAd) {
        mRecyclerViewItems.clear();
        mRecyclerViewItems_positions.clear();

        for (int i = 0; i < frameBitmaps.size(); i++) {
            mRecyclerViewItems.add(i);
            mRecyclerViewItems_positions.add(i, i);
        }
        int offset = (frameBitmaps.size() / 4) - 2;
        Random random = new Random();
        // The bound reads the growing list size, so each insertion can admit one more slot. The
        // check below limits how many are placed.
        for (int i = 4; i <= mRecyclerViewItems.size(); i += adInterval) {
            if (i <= (frameBitmaps.size() + offset) && (frameBitmaps.size() != 4)) {
                if (isAppInstallAd) {
                    mRecyclerViewItems.add(i, NativeAdsUtils.launchNativeAd.getUnifiedNativeAppAd());
                } else {
                    // Each slot gets a random ad from the pool of multipleAdCount ads, so the same
                    // ad may repeat.
                    mRecyclerViewItems.add(i, NativeAdsUtils.multipleNativeAds.get(random.nextInt(multipleAdCount)));
                }
                // Keeps the position list the same length as the item list, with 0 marking an ad
                // cell.
                mRecyclerViewItems_positions.add(i, 0);
                }
        }
    }

    /**
     * Sets a listener on the shared interstitial so that closing it counts the view, restarts the
     * timer, requests the next ad and then runs passActivity. If no ad is shown, passActivity runs
     * at once.
     */
    private void displayInterstitial() {
        if (HomeScreenActivity.interstitial != null) {
            HomeScreenActivity.interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    HomeScreenActivity.adCount++;
                    HomeScreenActivity.mCountDownTimer.start();
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.device_id)).build();
                    HomeScreenActivity.interstitial.loadAd(adRequest);
                    passActivity();

                }
            });
        }

        // An ad is shown only when the timer is not completed and no ad has been shown yet, or
        // when the timer is completed and at least one ad has been shown.
        if ((!HomeScreenActivity.timeCompleted && HomeScreenActivity.adCount == 0) || (HomeScreenActivity.timeCompleted && HomeScreenActivity.adCount > 0)) {
            if (HomeScreenActivity.interstitial != null) {
                if (HomeScreenActivity.interstitial.isLoaded()) {
                    HomeScreenActivity.interstitial.show();
                } else {
                    passActivity();
                }

            } else {
                passActivity();
            }

        } else {
            passActivity();
        }
    }

    /**
     * Any click value other than 1 or 2 does nothing.
     */
    private void passActivity() {
        switch (click) {
            case 1:
                Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                intent.putExtra("path", savedPath);
                startActivity(intent);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            case 2:
                finish();
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Back goes through the interstitial check before finishing.
        click = 2;
        displayInterstitial();
    }

    @Override
    protected void onPause() {
        if (audiovalue && mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Frees the player if one was created; it stays null when the activity closes before the
        // first batch is built.
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }


    /**
     * Writes the bitmap as a PNG into an EvbeZa folder under external storage and returns its
     * absolute path. On any failure it returns null, which makes callers skip navigation.
     */
    private String saveImageToExternalStorage(Bitmap finalBitmap) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/EvbeZa/");
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        String fname = "Birthday Frames-" + n + ".png";
        File file = new File(myDir, fname);
        while (file.exists()) file = new File(myDir, "Birthday Frames-" + generator.nextInt(10000) + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // A false return is turned into an exception so that it takes the same cleanup path as
            // a write error.
            if (!finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out))
                throw new IOException("not written: " + file);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
            file.delete();
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
            return null;
        }

        // Asks the media scanner to index the new file so other apps can find it; the callback
        // only logs the result.
        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });

        return file.getAbsolutePath();


    }
}
