/*
 * Builds framed versions of a photo, lets the user pick one, saves it as a PNG and hands its path
 * to a share screen. The photo path arrives as the "path" intent extra. A background task composes
 * the first six frames, and tapping the "more" row composes the other six and appends them to the
 * same frameBitmaps list. Once the first batch is ready, the grid gets either a plain adapter when
 * offline or an ad-mixing adapter whose item list puts a native ad in every fifth slot, and taps
 * map grid positions back to frame indexes. Saving and the back button both pass through the
 * interstitial gate, and the click field decides where navigation goes once it clears.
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

public class FramesSelection extends AppCompatActivity {


    int screenWidth;
    int screenHeight;
    RecyclerView recyclerView;
    RecyclerAdapter framesAdapter;

    Dialog loadingDialog;
    MediaPlayer mediaPlayer;
    /**
     * Mirrors the "audio" preference; read at startup, flipped by the sound icon, and checked
     * before starting or stopping mediaPlayer.
     */
    public boolean audiovalue;

    LinearLayout moreLayout;

    private GridLayoutManager gridLayoutManager;

    /**
     * Tells passActivity where to go after the interstitial gate: 1 opens the share screen with
     * savedPath, 2 finishes the activity, and any other value does nothing.
     */
    private int click;
    private String savedPath;

    private ImageView sound_iv;

    String imagePath;

    /**
     * Twelve overlays in display order; indexes 0 to 5 are composed at startup and 6 to 11 by the
     * "more" task, each with its own photo rectangle in a matching switch case.
     */
    int[] frameResIds = {
            R.drawable.telugu_birthday_frame1,
            R.drawable.telugu_birthday_frame2,
            R.drawable.telugu_birthday_frame3,
            R.drawable.telugu_birthday_frame4,
            R.drawable.telugu_birthday_frame5,
            R.drawable.telugu_birthday_frame6,
            R.drawable.telugu_birthday_frame7,
            R.drawable.telugu_birthday_frame8,
            R.drawable.telugu_birthday_frame9,
            R.drawable.telugu_birthday_frame10,
            R.drawable.telugu_birthday_frame11,
            R.drawable.telugu_birthday_frame12
    };


    /**
     * Holds finished frames in index order and backs both adapters directly, so it must only grow
     * by appending on the main thread once an adapter is attached.
     */
    ArrayList<Bitmap> frameBitmaps = new ArrayList<>();
    /**
     * Shared by both build tasks: after the first batch it is left at 6, which is where the "more"
     * loop starts.
     */
    int frameIndex = 0;
    /**
     * Inclusive upper bound, so the first batch is indexes 0 through 5, six frames.
     */
    int maxFrameIndex = 5;
    /**
     * Cleared after the second batch loads so the scroll listener stops showing the "more" row.
     */
    boolean canShowMore = true;

    private SharedPreferences prefs;
    String prefsName = "sound_prf";


    //Ads
    private UnifiedRecyclerViewAdapter unifiedRecyclerViewAdapter;
    private boolean onlineStatus;
    /**
     * Adapter item list for the online grid: Integer frame indexes with native ad objects inserted
     * between them.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    /**
     * Parallel to mRecyclerViewItems: each frame entry stores its own index and each inserted ad
     * entry stores 0.
     */
    private List<Object> mRecyclerViewItems_positions = new ArrayList<>();

    /**
     * Number of preloaded native ads; it also serves as the bound for picking one at random, so it
     * must be above zero on that path.
     */
    int onlineAdCount = 0;
    /**
     * One grid slot in every five is an ad slot; the click handler uses the same value to skip ad
     * positions and undo the offset.
     */
    int adInterval = 5;

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.frames_selection);

        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        // Defaults to true, so sound is on until the user turns it off.
        audiovalue = prefs.getBoolean("audio", true);

        sound_iv = (ImageView) findViewById(R.id.sound);

        if (audiovalue) {
            sound_iv.setImageResource(R.drawable.on);
        } else {
            sound_iv.setImageResource(R.drawable.off);
        }


        sound_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap writes the new state to preferences first, so the choice survives a
                // restart. Turning sound on only changes the flag and does not restart playback.
                if (!audiovalue) {
                    SharedPreferences.Editor editor = getSharedPreferences(prefsName, MODE_PRIVATE).edit();
                    editor.putBoolean("audio", true);
                    editor.apply();
                    sound_iv.setImageResource(R.drawable.on);
                    audiovalue = true;
                } else {
                    SharedPreferences.Editor editor = getSharedPreferences(prefsName, MODE_PRIVATE).edit();
                    editor.putBoolean("audio", false);
                    editor.apply();
                    sound_iv.setImageResource(R.drawable.off);
                    audiovalue = false;
                    if (mediaPlayer != null && mediaPlayer.isPlaying())
                        mediaPlayer.stop();

                }
            }
        });

        /*   Requesting device width and height   */
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        imagePath = getIntent().getStringExtra("path");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.frames_selection));
        }

        moreLayout = (LinearLayout) findViewById(R.id.more);

        // Decoded once and captured by both build tasks, which scale it into every frame.
        final Bitmap sourceBitmap = BitmapFactory.decodeFile(imagePath);

        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (loadingDialog.getWindow() != null)
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.setContentView(R.layout.prograss_loading);
        recyclerView = (RecyclerView) findViewById(R.id.framesRecyclerView);


        // Building bitmaps off the main thread keeps the UI responsive. The loading dialog is
        // shown in onPreExecute and dismissed in finishLoading, which runs back on the main
        // thread.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                return buildFrames(params);
            }

            @Override
            protected void onPostExecute(String result) {
                finishLoading(result);
            }

            protected String buildFrames(String... strings) {
                // Reset so the loop always starts from the first overlay. The final value it
                // leaves behind is read by the "more" task.
                frameIndex = 0;

                while (frameIndex <= maxFrameIndex) {
                    // Every frame is a fixed 480x800 canvas regardless of screen size. RGB_565 has
                    // no alpha and uses two bytes per pixel, half of ARGB_8888.
                    Bitmap frameBitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(frameBitmap);

                    Bitmap rBitmap = BitmapFactory.decodeResource(getResources(), frameResIds[frameIndex]);

                    switch (frameIndex) {
                        case 0:
                            // A null source rectangle scales the whole photo into the destination
                            // rectangle. For example, case 0 stretches it to 440x488 at offset
                            // (22,142), whatever the photo's own aspect ratio.
                            canvas.drawBitmap(sourceBitmap, null, new Rect(22, 142, 462, 630), null);
                            break;
                        case 1:
                            canvas.drawBitmap(sourceBitmap, null, new Rect(28, 268, 438, 680), null);
                            break;
                        case 2:
                            canvas.drawBitmap(sourceBitmap, null, new Rect(70, 175, 480, 579), null);
                            break;
                        case 3:
                            canvas.drawBitmap(sourceBitmap, null, new Rect(3, 136, 370, 507), null);
                            break;
                        case 4:
                            canvas.drawBitmap(sourceBitmap, null, new Rect(27, 235, 422, 647), null);
                            break;
                        case 5:
                            canvas.drawBitmap(sourceBitmap, null, new Rect(40, 280, 421, 668), null);
                            break;
                        default:
                            break;
                    }

                    // The overlay is drawn after the photo and covers the full canvas, so the
                    // photo shows only where the overlay lets it through; reversing the order
                    // would hide the frame.
                    canvas.drawBitmap(rBitmap, null, new Rect(0, 0, 480, 800), null);

                    frameBitmaps.add(frameBitmap);
                    // Adding to frameBitmaps here, on the worker thread, is possible because no
                    // adapter is attached to the list until finishLoading.
                    frameIndex++;
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                loadingDialog.show();
                super.onPreExecute();
            }

            protected void finishLoading(String s) {

                loadingDialog.dismiss();

                ConnectivityManager cm =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                // A null NetworkInfo means no active network, which leads to the offline grid.
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                // Check if connected to internet, output accordingly
                boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
                if (isConnected) {

                    // If it is connected but no preloaded ads exist, it falls through to the
                    // launch ad, then to the offline grid.
                    onlineAdCount = NativeAdsUtils.multipleNativeAds.size();

                    // Prefer the preloaded native ads, else fall back to the launch ad
                    if (onlineAdCount > 0) {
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

                // Created only after frames are ready, so the sound plays when the grid appears.
                // onPause and the sound icon stop it, and onDestroy releases it.
                mediaPlayer = MediaPlayer.create(FramesSelection.this, R.raw.voice4);
                if (audiovalue) {
                    mediaPlayer.start();
                }

                super.onPostExecute(s);
            }
        }.execute(new String[0]);


        // gridLayoutManager is assigned only in finishLoading, so this listener relies on no
        // scroll callback arriving before the first batch is shown.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = gridLayoutManager.getChildCount();
                int totalItemCount = gridLayoutManager.getItemCount();
                int pastVisibleItems = gridLayoutManager.findFirstVisibleItemPosition();

                System.out.println("sssss " + pastVisibleItems);

                // When the last visible item is exactly the last one, both checks pass: the row is
                // hidden and then shown again if canShowMore is still true.
                if ((pastVisibleItems + visibleItemCount) <= totalItemCount) {
                    moreLayout.setVisibility(View.GONE);
                }

                if ((pastVisibleItems + visibleItemCount) >= totalItemCount && canShowMore) {
                    moreLayout.setVisibility(View.VISIBLE);
                }
            }
        });


        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap starts a new task that builds from frameIndex to the end of
                // frameResIds, and it shows the same loading dialog.
                new AsyncTask<String, Void, String>() {
                    // built off the main thread; joined to frameBitmaps on it, as the adapter reads that list
                    ArrayList<Bitmap> remainingFrames = new ArrayList<>();

                    @Override
                    protected String doInBackground(String... params) {
                        return buildRemainingFrames(params);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        finishRemainingLoad(result);
                    }

                    @Override
                    protected void onPreExecute() {
                        loadingDialog.show();
                        super.onPreExecute();
                    }

                    protected String buildRemainingFrames(String... strings) {

                        // It starts at frameIndex, which is 6 after the first batch, so indexes 6
                        // to 11 are built here.
                        for (int i = frameIndex; i < frameResIds.length; i++) {

                            Bitmap frameBitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.RGB_565);
                            Canvas canvas = new Canvas(frameBitmap);

                            Bitmap rBitmap = BitmapFactory.decodeResource(getResources(), frameResIds[i]);

                            // The cases here cover only indexes 6 to 11; an index outside that
                            // range gets the overlay drawn on a blank canvas.
                            switch (i) {
                                case 6:
                                    canvas.drawBitmap(sourceBitmap, null, new Rect(46, 131, 357, 440), null);
                                    break;
                                case 7:
                                    canvas.drawBitmap(sourceBitmap, null, new Rect(0, 208, 480, 654), null);
                                    break;
                                case 8:
                                    canvas.drawBitmap(sourceBitmap, null, new Rect(70, 91, 480, 501), null);
                                    break;
                                case 9:
                                    canvas.drawBitmap(sourceBitmap, null, new Rect(64, 106, 466, 513), null);
                                    break;
                                case 10:
                                    canvas.drawBitmap(sourceBitmap, null, new Rect(52, 236, 427, 612), null);
                                    break;
                                case 11:
                                    canvas.drawBitmap(sourceBitmap, null, new Rect(50, 292, 436, 678), null);
                                    break;

                                default:
                                    break;
                            }

                            canvas.drawBitmap(rBitmap, null, new Rect(0, 0, 480, 800), null);
                            remainingFrames.add(frameBitmap);

                        }

                        return null;
                    }

                    protected void finishRemainingLoad(String s) {
                        loadingDialog.dismiss();
                        // The append happens on the main thread, before the adapters are notified,
                        // so the adapter never sees a half-updated list.
                        frameBitmaps.addAll(remainingFrames);

                        // Online, the interleaved list is rebuilt from scratch for all twelve
                        // frames, which also adds the second ad slot, before the adapter is
                        // refreshed.
                        if (onlineStatus) {

                            if (onlineAdCount > 0) {
                                insertUnifiedAds(false);
                                unifiedRecyclerViewAdapter.notifyDataSetChanged();
                            } else if (NativeAdsUtils.launchNativeAd.isUnifiedNativeAppAdLoaded()) {
                                insertUnifiedAds(true);
                                unifiedRecyclerViewAdapter.notifyDataSetChanged();
                            }

                        } else {
                            framesAdapter.notifyDataSetChanged();
                        }


                        // INVISIBLE, together with canShowMore false, keeps the row from coming
                        // back through the scroll listener.
                        moreLayout.setVisibility(View.INVISIBLE);
                        canShowMore = false;

                        super.onPostExecute(s);
                    }
                }.execute(new String[0]);


            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                click = 1;

                if (onlineStatus) {
                    // Position 4 is the first ad slot; the modulo check below also filters it, as
                    // well as later slots such as 9.
                    if (position != 4) {
                        int newIndex = position + 1;
                        // A position p is an ad slot when p + 1 is a multiple of adInterval, so p
                        // = 4, 9, 14 are skipped.
                        if (newIndex % adInterval != 0) {
                            // Removes the ads placed before p. For example, p = 10 gives newIndex
                            // 11 and 11 / 5 = 2 ads before it, so frame 8. p = 3 gives 4 / 5 = 0,
                            // so frame 3.
                            int bitmapIndex = position - newIndex / adInterval;
                            Bitmap bitmap = frameBitmaps.get(bitmapIndex);
                            savedPath = saveImageToExternalStorage(bitmap);
                            if (savedPath != null) displayInterstitial();
                        }
                    }
                } else {
                    // On the offline grid, positions map one-to-one to frames and playback is
                    // stopped before leaving. The online branch does not stop it.
                    if (audiovalue) {
                        if (mediaPlayer.isPlaying())
                            mediaPlayer.stop();
                    }

                    Bitmap bitmap = frameBitmaps.get(position);
                    savedPath = saveImageToExternalStorage(bitmap);
                    if (savedPath != null) displayInterstitial();
                }
            }
        }));


        // Creating our ad loader
        NativeAdsUtils.shareNativeAd = NativeAdsUtils.getInstance().loadSingleNativeAd(getApplicationContext());
    }

    /**
     * It uses the same frameBitmaps list with no ad entries, in a two-column grid.
     */
    private void offLineData() {
        onlineStatus = false;
        framesAdapter = new RecyclerAdapter(frameBitmaps, getApplicationContext(), 1);
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(framesAdapter);
    }

    private void onlineRecyclerView() {
        onlineStatus = true;

        // It gets both parallel lists and frameBitmaps, so later calls to insertUnifiedAds and
        // addAll are reflected after notifyDataSetChanged.
        unifiedRecyclerViewAdapter = new UnifiedRecyclerViewAdapter(getApplicationContext(), mRecyclerViewItems, mRecyclerViewItems_positions,
                frameBitmaps, true);
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);

        // It lets items take one column or the full row depending on the adapter's view type.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (unifiedRecyclerViewAdapter.getItemViewType(position)) {
                    // The View Type 0 will occupy 1 out of 2 spans (i.e. 1 column)
                    case 0:
                        return 1;
                    // The View Type 1 will occupy 2 out of 2 spans (i.e. the whole row)
                    case 1:
                        return 2;
                    default:
                        return -1;
                }
            }
        });


        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(unifiedRecyclerViewAdapter);
    }

    /**
     * Rebuilds both parallel lists from frameBitmaps each call. It uses either the single launch
     * ad in every slot or a random preloaded ad per slot.
     */
    private void insertUnifiedAds(boolean launchAds) {
        mRecyclerViewItems.clear();
        mRecyclerViewItems_positions.clear();

        // positions.add(i, i) appends here, because the list was cleared and i equals its current
        // size.
        for (int i = 0; i < frameBitmaps.size(); i++) {
            mRecyclerViewItems.add(i);
            mRecyclerViewItems_positions.add(i, i);
        }

        // Caps the insertion index. With 6 frames it is 6 / 4 - 2 = -1, so limit 5 and one ad at
        // 4. With 12 it is 1, so limit 13 and ads at 4 and 9, while 14 is rejected.
        int listTotal = (frameBitmaps.size() / 4) - 2;
        int x = 4;
        int z = 0;

        Random random = new Random();
        // The bound is re-read each pass and grows by one per insert. With 12 frames: i = 4
        // inserts (size 13), i = 9 inserts (size 14), i = 14 passes the bound but fails the cap.
        for (int i = x; i <= mRecyclerViewItems.size(); i += adInterval) {

            if (i <= (frameBitmaps.size() + listTotal)) {
                if (frameBitmaps.size() != 4) {
                    if (launchAds) {
                        mRecyclerViewItems.add(i, NativeAdsUtils.launchNativeAd.getUnifiedNativeAppAd());
                    } else {
                        // nextInt(onlineAdCount) returns 0 to onlineAdCount - 1, so the same ad
                        // can fill several slots.
                        mRecyclerViewItems.add(i, NativeAdsUtils.multipleNativeAds.get(random.nextInt(onlineAdCount)));
                    }
                    mRecyclerViewItems_positions.add(i, z);
                }
            }

        }

    }

    /**
     * It either shows the shared interstitial or goes straight to passActivity, so every caller
     * ends up navigating; with the ad it happens only when the ad is closed.
     */
    private void displayInterstitial() {

        if (HomeScreenActivity.interstitial != null) {
            // The listener is replaced on each call, so closing the ad navigates according to the
            // current click value and reloads the next interstitial.
            HomeScreenActivity.interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    HomeScreenActivity.adCount++;
                    HomeScreenActivity.mCountDownTimer.start();
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice(getString(R.string.device_id))
                            .build();
                    HomeScreenActivity.interstitial.loadAd(adRequest);

                    passActivity();
                }
            });
        }

        // It shows an ad only before the timer completes if none has been shown yet, or after it
        // completes once at least one has been shown. Every other combination, including an ad not
        // loaded yet, skips it.
        if ((!HomeScreenActivity.timeCompleted && HomeScreenActivity.adCount == 0) ||
                (HomeScreenActivity.timeCompleted && HomeScreenActivity.adCount > 0)) {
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
        // Back is routed through the interstitial gate too; case 2 in passActivity finishes the
        // activity after the ad or immediately.
        click = 2;
        displayInterstitial();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stopping is guarded by audiovalue and a null check, because the player exists only after
        // the first batch loads.
        if (audiovalue) {
            if (mediaPlayer != null && mediaPlayer.isPlaying())
                mediaPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null)
            mediaPlayer.release();
    }

    /**
     * Writes the frame as a PNG under an EvbeZa folder in external storage. It returns the
     * absolute path, or null after showing a toast when writing fails, in which case callers do
     * not navigate.
     */
    private String saveImageToExternalStorage(Bitmap image) {
        String fullPath = Environment.getExternalStorageDirectory().toString()
                + "/EvbeZa/";
        File file = new File(fullPath);
        // The result is ignored; if the folder cannot be created, opening the stream throws and
        // the failure branch handles it.
        file.mkdirs();
        // The name uses a random number from 0 to 9999, for example "Birthday Frames-731.png".
        String fileName = "Birthday Frames-" + new Random().nextInt(10000) + ".png";
        File imageFile = new File(file, fileName);
        // It picks new random numbers until the name is unused, so an existing file is never
        // overwritten.
        while (imageFile.exists()) {
            imageFile = new File(file, "Birthday Frames-" + new Random().nextInt(10000) + ".png");
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(imageFile);
            int quality = 90;
            // PNG is lossless, so the quality value has no effect. A false return is turned into
            // an exception so that one failure path handles it.
            if (!image.compress(Bitmap.CompressFormat.PNG, quality, outputStream))
                throw new IOException("not written: " + imageFile);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (outputStream != null) outputStream.close();
            } catch (IOException ignored) {
            }
            // It removes any partially written file so a broken image is not left behind.
            imageFile.delete();
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
            return null;
        }
        // Scanning registers the new file with the media store so gallery apps can list it; the
        // callback only logs the result.
        MediaScannerConnection.scanFile(this, new String[]{imageFile.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
        return imageFile.getAbsolutePath();
    }
}
