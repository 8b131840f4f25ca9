/*
 * Exit screen that shows up to six app promotions in fixed icon and name slots. On creation it
 * reads a JSON file from external storage, parses its "exit_ads" array into AdsData, and uses the
 * built-in name and link arrays when nothing parses. A handler then polls
 * HomeScreenActivity.isExitThreadCompleted every two seconds. Once that returns true, it rereads
 * the file after 500 ms and redraws the slots if the new data is non-empty. Tapping an icon opens
 * that entry's store link.
 */
package com.evbeza.exit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbeza.HomeScreenActivity;
import com.evbeza.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity1 extends Activity {

    /**
     * Created while the activity is constructed, so it posts to the main thread's looper. It
     * carries the polling runnable, and onDestroy clears its queue.
     */
    Handler handler = new Handler();
    String exitAdsFilePath = Environment.getExternalStorageDirectory()+"/.CreativeCurve/exitAds.txt";
    /**
     * Parallel to nameViewIds: index i pairs an icon view with its name view. Its length sets the
     * number of slots.
     */
    int[] imageViewIds =  new int[]{R.id.img1o, R.id.img2o, R.id.img3o, R.id.img4o, R.id.img5o, R.id.img6o};
    int[] nameViewIds =  new int[]{R.id.name1o, R.id.name2o, R.id.name3o, R.id.name4o, R.id.name5o, R.id.name6o};

    /**
     * Fallback data paired by index with appNames. The fallback loop walks playStoreLinks.length,
     * so appNames must be at least as long.
     */
    String [] playStoreLinks = {"market://details?id=creative_curve.textmirrorpip","market://details?id=best.birthdayphotoframe.Greetings","market://details?id=cc.faceprojector.faceprojectorsimulator",
            "market://details?id=alert.flashoncallandsms.flashoncall","market://details?id=today.live_wallpaper.lady_bugs_magic_wallpaper_2015",
            "market://details?id=today.live_wallpaper.ripple_4D_live_wallpaper"};

    String [] appNames = {"Text Mirror Pip - Text Art, pictures editer","Birthday - Photo Frames,Greetings,cake with name","Face Projector App",
            "Flash On Call & Sms","Bugs On Screen Live Wallpaper","4D Ripple Live Wallpaper"};

    ArrayList<MyView> viewHolders = new ArrayList<>();

    /**
     * List the slots are drawn from. Reloads replace it as a whole, and entries past the sixth are
     * never shown.
     */
    private ArrayList<AdsData> exitAdsDataFromPhoneArrayList;
    String adsJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView; the platform rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exit_new);

        // One animation instance is started on all six icons.
        Animation anim = AnimationUtils.loadAnimation(ExitActivity1.this, R.anim.tilt);

        findViewById(R.id.back_exit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.more_exit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Creative%20Curve&hl=en");

                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                goToMarket.setData(uri);
                startActivity(goToMarket);
            }
        });

        // Close and back both report RESULT_OK. The back_exit button finishes without setting a
        // result, so the caller gets the default RESULT_CANCELED.
        findViewById(R.id.close_exit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        MyView myView;
        for (int i = 0; i < imageViewIds.length; i++) {
            myView = new MyView();
            myView.imageView = (ImageView)findViewById(imageViewIds[i]);
            myView.nameView = (TextView)findViewById(nameViewIds[i]);
            myView.imageView.startAnimation(anim);
            viewHolders.add(myView);
        }

        //set images and links from phone
        exitAdsDataFromPhoneArrayList = new ArrayList<>();
            // Failures are only logged. adsJson then stays null and the defaults below are used.
            try {
                adsJson = getSelectedAdsDataFromPhone();
            } catch (Exception e) {
                e.printStackTrace();
            }

        if ((adsJson != null) && (adsJson.length() > 0)){
            exitAdsDataFromPhoneArrayList = getAdsArrayListData(adsJson);
        }
        // Also reached when the file holds malformed JSON, because getAdsArrayListData returns an
        // empty list on any JSONException.
        if (exitAdsDataFromPhoneArrayList.isEmpty()) {
            //nothing usable stored on the phone, use the built-in defaults
            for (int i = 0; i < playStoreLinks.length; i++) {
                AdsData adsData = new AdsData();
                adsData.setAppPlayStoreLink(playStoreLinks[i]);
                adsData.setAppName(appNames[i]);
                exitAdsDataFromPhoneArrayList.add(adsData);
            }
        }

        setGridViewContents();

        //poll until the exit ads thread has finished, then reload the stored ads
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (HomeScreenActivity.isExitThreadCompleted()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //all thread completed, lets load
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        String jsonSt = null;
                                        try {
                                            jsonSt = getSelectedAdsDataFromPhone();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // The data is parsed once to test and once to keep. An
                                        // empty or bad file leaves the current grid, possibly the
                                        // defaults, untouched.
                                        if ((jsonSt != null) && (jsonSt.length() > 0) && !getAdsArrayListData(jsonSt).isEmpty()){
                                            exitAdsDataFromPhoneArrayList = getAdsArrayListData(jsonSt);
                                            setGridViewContents();
                                        }
                                    }
                                },500);
                            }
                        });

                    }
                    else {
                        handler.postDelayed(this,2000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },0);
    }

    /**
     * Fills slot i from list entry i. If the list has 4 entries, slots 4 and 5 keep whatever
     * image, text and click listener they already had.
     */
    private void setGridViewContents(){
        MyView myVw ;
        for (int i = 0; i < viewHolders.size(); i++) {
            myVw = viewHolders.get(i);
            if (i < exitAdsDataFromPhoneArrayList.size()){
                try {
                    // Fallback entries have no icon path, so parsing can throw. The exception is
                    // swallowed and the view keeps its current image.
                    final Uri uri = Uri.parse(exitAdsDataFromPhoneArrayList.get(i).getPhonePathForAppIcon());
                    myVw.imageView.setImageURI(uri);
                }catch (Exception e){

                }
                myVw.nameView.setText(exitAdsDataFromPhoneArrayList.get(i).getAppName());
                // Final copy needed by the anonymous listener. It reads the field at click time,
                // so it follows whatever list is current then.
                final int index = i;
                myVw.imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            final Uri uri = Uri.parse(exitAdsDataFromPhoneArrayList.get(index).getAppPlayStoreLink());

                            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                            goToMarket.setData(uri);
                            startActivity(goToMarket);
                        }catch(Exception e){e.printStackTrace();}
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Joins the file's lines without separators, which leaves JSON structure intact. Returns an
     * empty string when the file is missing, and also when a read error occurs partway, because
     * the partial text is cleared.
     */
    public String getSelectedAdsDataFromPhone(){
        StringBuilder textOfAdsDataFromPhone = new StringBuilder();
        File adsDataFile = new File(exitAdsFilePath);
        if (adsDataFile.exists()) {
            BufferedReader br = null;
            try {
                String line;
                br = new BufferedReader(new FileReader(adsDataFile));
                while ((line = br.readLine()) != null) {
                    textOfAdsDataFromPhone.append(line);
                }

            } catch (IOException e) {
                e.printStackTrace();
                if(textOfAdsDataFromPhone.length() > 0){
                    textOfAdsDataFromPhone.delete(0,textOfAdsDataFromPhone.length());
                }
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return textOfAdsDataFromPhone.toString();
    }

    /**
     * Name, icon link, store link and version number are required in every entry. One missing key
     * throws JSONException, and the whole list is discarded, so the caller sees an empty list.
     * Entries that are JSON null are skipped.
     */
    private ArrayList<AdsData> getAdsArrayListData(String jsonDataObject){
        ArrayList<AdsData> adsDataArrayList = new ArrayList<>();
        try {
            AdsData adsData;
            JSONObject jsonObject = new JSONObject(jsonDataObject);
            if (jsonObject != JSONObject.NULL) {
                JSONArray jsonArray = jsonObject.getJSONArray("exit_ads");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        if (json != JSONObject.NULL) {
                            adsData = new AdsData();
                            adsData.setAppName(json.getString(HomeScreenActivity.KEY_APP_NAME));
                            adsData.setAppIconServerLink(json.getString(HomeScreenActivity.KEY_APP_ICON_LINK));
                            String localPathForAppIcon;
                            // Separate try because the local icon path is optional: a missing key
                            // keeps the entry with a null path instead of failing the whole parse.
                            try {
                                localPathForAppIcon = json.getString(HomeScreenActivity.KEY_LOCAL_PATH_FOR_APP_ICON);
                                if (localPathForAppIcon != null) {
                                    adsData.setPhonePathForAppIcon(localPathForAppIcon);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            adsData.setAppPlayStoreLink(json.getString(HomeScreenActivity.KEY_APP_PLAY_STORE_LINK));
                            adsData.setVersionNumber(json.getInt(HomeScreenActivity.KEY_VERSION_NUMBER));

                            adsDataArrayList.add(adsData);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            adsDataArrayList.clear();
        }
        return adsDataArrayList;
    }

    /**
     * Pairs one slot's icon view with its name view. The list of holders is filled once in
     * onCreate and reused on every redraw.
     */
    private class MyView {
        ImageView imageView;
        TextView nameView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops pending polls so none run after destruction. The 500 ms reload is posted on a
            // separate Handler created in the poll, whose queue this call does not clear.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
