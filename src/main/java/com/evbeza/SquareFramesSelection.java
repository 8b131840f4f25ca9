/*
 * Builds birthday frame images around a photo whose file path arrives in the launching intent,
 * shows them in a two-column grid, and saves the tapped one before handing it to ShareActivity.
 * onCreate decodes the photo once and runs a background task that draws it into frames 0 through
 * 7, each on a 500x500 canvas with the frame drawn on top; tapping the load-more layout runs a
 * second task for the remaining frames. Both tasks append to frameBitmaps, and the grid adapter
 * reads that list. When the device is connected and native ads are available, ad objects are
 * interleaved among the frames, which shifts the positions that clicks must map back. After a tap
 * or a back press, displayInterstitial may show an interstitial ad, and passActivity then acts on
 * the click code. A sound toggle stored in SharedPreferences decides whether a voice clip plays
 * once the first batch is shown.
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

public class SquareFramesSelection extends AppCompatActivity {
    /**
     * Index i here matches case i in the two createFrames switches, so the photo rectangle for a
     * frame is chosen by its position in this array. The first batch covers indices 0 to
     * lastFrameIndex and the second covers the rest. The switches have no default case, so an
     * added entry would be drawn without the photo.
     */
    int frameDrawableIds[] = {R.drawable.birthday_telugu1, R.drawable.birthday_telugu2, R.drawable.birthday_telugu3,
            R.drawable.birthday_telugu4, R.drawable.birthday_telugu5, R.drawable.birthday_telugu6, R.drawable.birthday_telugu7,
            R.drawable.birthday_telugu8, R.drawable.birthday_telugu9, R.drawable.birthday_telugu10, R.drawable.birthday_telugu11,
            R.drawable.birthday_telugu12};
    LinearLayout loadMoreLayout;
    RecyclerView framesRecyclerView;
    RecyclerAdapter framesAdapter;
    ArrayList<Bitmap> frameBitmaps = new ArrayList<>();
    /**
     * frameIndex is the loop variable of the first batch. It is left at lastFrameIndex + 1 = 8,
     * and the load-more task starts from that value. Because lastFrameIndex is inclusive, the
     * first batch holds 8 frames.
     */
    int frameIndex = 0, lastFrameIndex = 7;
    int screenWidth, screenHeight;
    private boolean onlineStatus;
    private GridLayoutManager gridLayoutManager;
    Dialog loadingDialog;
    String imagePath;
    /**
     * Stays true until the second batch has been added. The scroll listener shows the load-more
     * layout only while it is true.
     */
    boolean hasMoreFrames = true;
    /**
     * Set to 1 by an item tap and to 2 by a back press. passActivity reads it after the
     * interstitial closes or is skipped. It starts at 0, which makes passActivity do nothing.
     */
    private int click;
    private String savedPath;
    private UnifiedRecyclerViewAdapter unifiedRecyclerViewAdapter;
    private SharedPreferences prefs;
    String soundPrefsName = "sound_prf";
    private ImageView sound_iv;
    public boolean audiovalue;
    MediaPlayer voicePlayer;
    /**
     * Grid items for the ad-aware adapter: an Integer frame index for each frame slot, or an ad
     * object for each ad slot.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    /**
     * Parallel to mRecyclerViewItems at every index: it holds the frame index for a frame slot and
     * 0 for an ad slot.
     */
    private List<Object> mRecyclerViewItems_positions = new ArrayList<>();
    /**
     * Set from the size of multipleNativeAds when the first batch finishes, and reused when the
     * load-more batch rebuilds the ad slots.
     */
    int nativeAdCount = 0;
    /**
     * With an interval of 5, ads go into positions 4, 9, 14, and so on. The click handler uses the
     * same value to map positions back to frames.
     */
    int adInterval = 5;

    /**
     * Sets up the sound toggle, decodes the photo, starts the first frame batch, and wires the
     * scroll, load-more and item-click listeners. The layout manager and adapter are only attached
     * once the first batch has finished.
     */
    @SuppressLint("StaticFieldLeak")
    @SuppressWarnings("Deprecated")

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.frames_selection);

        prefs = getSharedPreferences(soundPrefsName, Context.MODE_PRIVATE);

        // The sound setting is on by default when no "audio" value has been stored yet.
        audiovalue = prefs.getBoolean("audio", true);

        sound_iv = (ImageView) findViewById(R.id.sound);

        if (audiovalue) {

            sound_iv.setImageResource(R.drawable.on);

        } else {
            sound_iv.setImageResource(R.drawable.off);

        }

        // Flips the stored "audio" flag and the icon together, so the field, the preference and
        // the image stay in step. Turning sound off also stops the voice clip if it is playing.
        sound_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (audiovalue == false) {

                    SharedPreferences preferences = getSharedPreferences(soundPrefsName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    editor.putBoolean("audio", true);
                    editor.apply();

                    sound_iv.setImageResource(R.drawable.on);

                    audiovalue = true;

                } else {

                    SharedPreferences preferences = getSharedPreferences(soundPrefsName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    editor.putBoolean("audio", false);
                    editor.apply();

                    sound_iv.setImageResource(R.drawable.off);

                    audiovalue = false;

                    if (voicePlayer != null && voicePlayer.isPlaying()) {
                        voicePlayer.stop();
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
        // The photo is decoded once, at full size, on the main thread. It is final so that both
        // background tasks can capture it and scale it into every frame.
        final Bitmap bmp = BitmapFactory.decodeFile(imagePath);
        // A single dialog is shared by both batches: it is shown in onPreExecute and dismissed in
        // onFramesCreated.
        loadingDialog = new Dialog(SquareFramesSelection.this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        loadingDialog.setContentView(R.layout.prograss_loading);
        framesRecyclerView = (RecyclerView) findViewById(R.id.framesRecyclerView);
        // This adapter is not attached to the view yet, and offLineData replaces it with a new one
        // over the same list.
        framesAdapter = new RecyclerAdapter(frameBitmaps, getApplicationContext(), 1);

        new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                loadingDialog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                return createFrames(params);

            }

            @Override
            protected void onPostExecute(String result) {
                onFramesCreated(result);
            }

            // Builds the first batch of frames with the picked image placed inside each one.
            protected String createFrames(String... uri) {
                Rect imageRect;
                // The loop writes the field frameIndex rather than a local variable, so its final
                // value, 8, tells the load-more task where to continue.
                for (frameIndex = 0; frameIndex <= lastFrameIndex; frameIndex++) {
                    // RGB_565 has no alpha and uses 2 bytes per pixel, so each composite takes 500
                    // × 500 × 2 = 500,000 bytes.
                    Bitmap markbm = Bitmap.createBitmap(500, 500, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(markbm);
                    Bitmap imgbmp = BitmapFactory.decodeResource(getResources(), frameDrawableIds[frameIndex]);
                    // Each case stretches the whole photo (a null source rect) into that frame's
                    // window. For example, case 0 fills 270 × 269 pixels, from (220, 64) to (490,
                    // 333).
                    switch (frameIndex) {
                        case 0:
                            imageRect = new Rect(220, 64, 490, 333);
                            canvas.drawBitmap(bmp, null, imageRect, null);
                            break;
                        case 1:
                            imageRect = new Rect(67, 51, 430, 414);
                            canvas.drawBitmap(bmp, null, imageRect, null);
                            break;
                        case 2:
                            imageRect = new Rect(60, 31, 416, 387);
                            canvas.drawBitmap(bmp, null, imageRect, null);
                            break;
                        case 3:
                            imageRect = new Rect(98, 102, 406, 457);
                            canvas.drawBitmap(bmp, null, imageRect, null);
                            break;
                        case 4:
                            imageRect = new Rect(66, 120, 406, 459);
                            canvas.drawBitmap(bmp, null, imageRect, null);
                            break;
                        case 5:
                            imageRect = new Rect(28, 126, 370, 467);
                            canvas.drawBitmap(bmp, null, imageRect, null);
                            break;
                        case 6:
                            imageRect = new Rect(118, 47, 392, 397);
                            canvas.drawBitmap(bmp, null, imageRect, null);
                            break;
                        case 7:
                            imageRect = new Rect(73, 91, 358, 372);
                            canvas.drawBitmap(bmp, null, imageRect, null);
                            break;
                    }
                    // The frame is drawn after the photo and covers the whole canvas, so only its
                    // transparent areas show the photo beneath. Swapping the two draws would hide
                    // the frame under the photo.
                    canvas.drawBitmap(imgbmp, null, new Rect(0, 0, 500, 500), null);
                    frameBitmaps.add(markbm);
                }
                return null;
            }

            // Runs on the main thread after the batch is done. The ad grid is used only when a
            // network is active and either several native ads or the launch ad are available;
            // otherwise the plain grid is used. The voice player is created here, so it is null
            // until the first batch finishes, which is why onPause and onDestroy check for null.
            protected void onFramesCreated(String s) {

                loadingDialog.dismiss();
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                if (null != activeNetwork && activeNetwork.isConnectedOrConnecting()) {
                    nativeAdCount = NativeAdsUtils.multipleNativeAds.size();

                    if (nativeAdCount > 0) {
                        // false draws random ads from multipleNativeAds; true, on the next branch,
                        // puts the single launch ad into every ad slot.
                        insertUnifiedAds(false);
                        onlineRecyclerView();
                    } else if (NativeAdsUtils.launchNativeAd.isUnifiedNativeAppAdLoaded()) {
                        insertUnifiedAds(true);
                        onlineRecyclerView();
                    } else
                        offLineData();
                } else
                    offLineData();

                voicePlayer = MediaPlayer.create(SquareFramesSelection.this, R.raw.voice4);

                if (audiovalue) {
                    voicePlayer.start();
                }

                super.onPostExecute(s);
            }

        }.execute(new String[0]);

        // The last visible position is first visible + child count. For example, with 10 items,
        // first visible 6 and 4 children, 6 + 4 = 10 >= 10, so the load-more layout is shown. When
        // the sum equals the count, both checks pass and the second one, which runs later, wins.
        framesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = gridLayoutManager.getChildCount();
                int totalItemCount = gridLayoutManager.getItemCount();
                int pastVisibleItems = gridLayoutManager.findFirstVisibleItemPosition();

                int total_count = visibleItemCount + pastVisibleItems;

                if (total_count <= totalItemCount) {
                    loadMoreLayout.setVisibility(View.GONE);
                }

                if (total_count >= totalItemCount && hasMoreFrames) {
                    loadMoreLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        loadMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncTask<String, Void, String>() {
                    // built off the main thread; joined to frameBitmaps on it, as the adapter reads that list
                    ArrayList<Bitmap> moreFrames = new ArrayList<>();

                    @Override
                    protected void onPreExecute() {
                        loadingDialog.show();
                        super.onPreExecute();
                    }

                    @Override
                    protected String doInBackground(String... params) {
                        return createFrames(params);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        onFramesCreated(result);
                    }

                    // Builds the remaining frames, continuing from where the first batch stopped.
                    protected String createFrames(String... uri) {
                        // Starts at the frameIndex left by the first batch (8) and runs through
                        // index 11. Cases 8 to 11 cover every remaining frame.
                        for (int i = frameIndex; i < frameDrawableIds.length; i++) {
                            Rect imageRect;//to define the region where the image make to placed in frame.
                            Bitmap mark = Bitmap.createBitmap(500, 500, Bitmap.Config.RGB_565);
                            Canvas canvas = new Canvas(mark);
                            Bitmap img = BitmapFactory.decodeResource(getResources(), frameDrawableIds[i]);
                            switch (i) {
                                case 8:
                                    imageRect = new Rect(129, 143, 438, 453);
                                    canvas.drawBitmap(bmp, null, imageRect, null);
                                    break;
                                case 9:
                                    imageRect = new Rect(62, 0, 436, 374);
                                    canvas.drawBitmap(bmp, null, imageRect, null);
                                    break;
                                case 10:
                                    imageRect = new Rect(43, 102, 441, 500);
                                    canvas.drawBitmap(bmp, null, imageRect, null);
                                    break;
                                case 11:
                                    imageRect = new Rect(59, 59, 449, 449);
                                    canvas.drawBitmap(bmp, null, imageRect, null);
                                    break;
                            }
                            canvas.drawBitmap(img, null, new Rect(0, 0, 500, 500), null);
                            moreFrames.add(mark);
                        }
                        return null;
                    }

                    // Frames are joined to the shared list on the main thread. When online,
                    // insertUnifiedAds clears and rebuilds both item lists, which the adapter was
                    // given, before notifying. Afterwards hasMoreFrames turns false so that
                    // scrolling never shows the load-more layout again.
                    protected void onFramesCreated(String s) {
                        loadingDialog.dismiss();
                        frameBitmaps.addAll(moreFrames);
                        if (onlineStatus) {
                            if (nativeAdCount > 0) {
                                insertUnifiedAds(false);
                                unifiedRecyclerViewAdapter.notifyDataSetChanged();
                            } else if (NativeAdsUtils.launchNativeAd.isUnifiedNativeAppAdLoaded()) {
                                insertUnifiedAds(true);
                                unifiedRecyclerViewAdapter.notifyDataSetChanged();
                            }
                        } else {
                            framesAdapter.notifyDataSetChanged();
                        }
                        loadMoreLayout.setVisibility(View.INVISIBLE);
                        hasMoreFrames = false;
                        super.onPostExecute(s);
                    }

                }.execute(new String[0]);
            }
        });

        framesRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int bitmapIndex;
                click = 1;
                if (onlineStatus) {
                    // Every fifth slot holds an ad; map the clicked position back to the frame index.
                    if (position != 4) {
                        if (((position + 1) % adInterval) != 0) {
                            // A frame's index is its position minus the ad slots before it. For
                            // position 6, 7 / 5 = 1 ad comes earlier, so it maps to frame 5. For
                            // position 3, 4 / 5 = 0, so it maps to frame 3.
                            bitmapIndex = position - ((position + 1) / adInterval);
                            Bitmap constructedBitmap = frameBitmaps.get(bitmapIndex);
                            // A null path means the save failed and a toast has already been
                            // shown, so no ad is offered and no navigation happens.
                            savedPath = saveImageToExternalStorage(constructedBitmap);
                            if (savedPath != null) displayInterstitial();
                        }
                    }
                } else {
                    if (audiovalue && voicePlayer.isPlaying()) {
                        voicePlayer.stop();
                    }
                    // Without ads, grid positions match frameBitmaps indices one to one.
                    Bitmap constructedBitmap = frameBitmaps.get(position);
                    savedPath = saveImageToExternalStorage(constructedBitmap);
                    if (savedPath != null) displayInterstitial();
                }
            }
        }));

        // Asks NativeAdsUtils for a single native ad and stores the result in its static
        // shareNativeAd field.
        NativeAdsUtils.shareNativeAd = NativeAdsUtils.getInstance().loadSingleNativeAd(getApplicationContext());
    }

    /**
     * Clearing onlineStatus makes the click handler use positions directly and makes load-more
     * notify framesAdapter. The new adapter wraps the same frameBitmaps list that load-more
     * appends to.
     */
    private void offLineData() {
        onlineStatus = false;
        framesAdapter = new RecyclerAdapter(frameBitmaps, getApplicationContext(), 1);
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        framesRecyclerView.setLayoutManager(gridLayoutManager);
        framesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        framesRecyclerView.setAdapter(framesAdapter);
    }

    /**
     * Setting onlineStatus makes clicks subtract the ad slots. The span lookup gives view type 0
     * one column and view type 1 both columns, so items of type 1 take a full row.
     */
    private void onlineRecyclerView() {
        onlineStatus = true;
        unifiedRecyclerViewAdapter = new UnifiedRecyclerViewAdapter(getApplicationContext(),
                mRecyclerViewItems, mRecyclerViewItems_positions, frameBitmaps, true);
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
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
     * Rebuilds both lists from scratch: frame indices 0 to n-1 first, then ads inserted every
     * adInterval slots starting at 4. The loop bound is re-read as ads grow the list. For n = 8,
     * positionCount is 0 and a single ad goes at 4. For n = 12, positionCount is 1, ads go at 4
     * and 9, and 14 is skipped because it exceeds 13. No ad is inserted when n is 4.
     */
    private void insertUnifiedAds(boolean isBannerAd) {
        int positionCount = 0;
        mRecyclerViewItems.clear();
        mRecyclerViewItems_positions.clear();

        for (int i = 0; i < frameBitmaps.size(); i++) {
            mRecyclerViewItems.add(i);
            mRecyclerViewItems_positions.add(i, i);
        }

        positionCount = (frameBitmaps.size() / 4) - 2;
        Random random = new Random();

        for (int i = 4; i <= mRecyclerViewItems.size(); i = i + adInterval) {
            if (i <= (frameBitmaps.size() + positionCount) && frameBitmaps.size() != 4) {

                if (isBannerAd) {
                    mRecyclerViewItems.add(i, NativeAdsUtils.launchNativeAd.getUnifiedNativeAppAd());
                } else {
                    // Callers take this branch only when nativeAdCount > 0, so nextInt gets a
                    // positive bound. Picks are random with replacement, so the same ad can fill
                    // more than one slot.
                    mRecyclerViewItems.add(i, NativeAdsUtils.multipleNativeAds.get(random.nextInt(nativeAdCount)));
                }
                mRecyclerViewItems_positions.add(i, 0);
            }
        }

    }

    /**
     * A new close listener is attached on every call. When the ad is closed it increments
     * HomeScreenActivity.adCount, restarts its timer, requests the next ad and then navigates. An
     * ad is shown only if the timer has not completed and adCount is 0, or the timer has completed
     * and adCount is above 0. Every other path navigates at once, so passActivity runs exactly
     * once per call.
     */
    private void displayInterstitial() {

        if (HomeScreenActivity.interstitial != null) {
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

        // Checking time completed and Ad count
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
     * Case 1 opens ShareActivity with the saved file path. Case 2 closes this screen. Both play
     * the same zoom transition.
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
            default:
                break;
        }
    }

    /**
     * Routes the back press through the interstitial, so the screen finishes either after an ad is
     * closed or straight away when no ad is shown.
     */
    @Override
    public void onBackPressed() {
        click = 2;
        displayInterstitial();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stop() rather than pause() is used, so returning to the screen does not resume the clip.
        if (audiovalue && voicePlayer != null && voicePlayer.isPlaying()) {
            voicePlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (voicePlayer != null) {
            voicePlayer.release();
        }
    }

    /**
     * Writes the bitmap as a PNG named with a random number from 0 to 9999 into a fixed folder
     * under external storage, and returns its absolute path. On any failure it closes the stream,
     * deletes the partial file, shows a toast and returns null. The result of mkdirs is not
     * checked; a missing folder makes the stream constructor throw, which is caught below.
     */
    private String saveImageToExternalStorage(Bitmap finalBitmap) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/EvbeZa/");
        myDir.mkdirs();
        Random rand = new Random();
        int n = 10000;
        n = rand.nextInt(n);
        String randString = "Birthday Frames-" + n + ".png";
        File file = new File(myDir, randString);
        while (file.exists()) file = new File(myDir, "Birthday Frames-" + rand.nextInt(10000) + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 is ignored. A false return is turned into
            // an exception so the same cleanup path runs.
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
        // Registers the new file with the media scanner so gallery apps can list it. The callback
        // only logs the path and the resulting uri.
        MediaScannerConnection.scanFile(SquareFramesSelection.this,
                new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
        return file.getAbsolutePath();

    }
}
