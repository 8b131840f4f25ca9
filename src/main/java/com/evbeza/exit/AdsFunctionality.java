/*
 * Keeps two locally cached lists of promoted apps, a main list and an exit list, in step with a
 * server, doing the whole sync on its own thread. A run first reads four JSON files from external
 * storage: the list numbers, the full app catalogue with its version, and the saved main and exit
 * lists. Then, only if a network is connected, it downloads the catalogue and the number lists. A
 * catalogue with a higher version replaces the cached one. The server's comma-separated numbers
 * are then mapped, position by position, to catalogue entries, and each entry's icon is downloaded
 * when it is missing or outdated; the changed lists are written back and the main and exit writers
 * each call the listener.
 */
package com.evbeza.exit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.evbeza.HomeScreenActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thread whose run performs one full sync. The three change flags are only ever set to true and
 * are never reset. The two temp snapshot lists are cleared only at the end of the first comparison
 * branch. Both are instance state shared by the comparison helpers.
 */
public class AdsFunctionality extends Thread {
    private Context context;
    private ThreadCompleteListener listener;
    /**
     * JSON key holding the comma-separated number string inside both the "exit_ads" and the
     * "main_ads" objects of the numbers file.
     */
    private String KEY_APP_NUMBERS = "app_numbers";
    /**
     * Set at the start of loadAds, before any parsing that uses it. It is ".png" below API 18 and
     * ".webp" from API 18 on, and it is appended to each server number to form an icon file name,
     * e.g. "12" becomes "12.webp".
     */
    private String imageExtension;

    /**
     * Numbers file, written by saveAdsNumbersToPhone as
     * {"exit_ads":{"app_numbers":...},"main_ads":{"app_numbers":...}}.
     */
    private String pathForStoringAdsNumbersInPhone = Environment.getExternalStorageDirectory() + "/.CreativeCurve/appsnumbers.txt";
    /**
     * Saved main list, stored as {"main_ads":[...]} with one object per app that includes the
     * local icon path.
     */
    private String pathForStoringMainAdsInPhone = Environment.getExternalStorageDirectory() + "/.CreativeCurve/mainAds.txt";
    /**
     * Saved exit list, stored as {"exit_ads":[...]} in the same per-app format as the main list.
     */
    private String pathForStoringExitAdsInPhone = Environment.getExternalStorageDirectory() + "/.CreativeCurve/exitAds.txt";
    /**
     * Cached catalogue, stored as {"version":{"number":n},"all_ads":[...]}; its entries carry no
     * local icon path.
     */
    private String pathForStoringAllAppsInPhone = Environment.getExternalStorageDirectory() + "/.CreativeCurve/allapps.txt";
    /**
     * Icon directory. It ends with a slash, so an icon name such as "12.webp" is appended directly
     * to form the file path.
     */
    private String pathForStoringImagesInPhone = Environment.getExternalStorageDirectory() + "/.CreativeCurve/apps/";
    /**
     * loadAds replaces this with a format-specific subfolder of the icon server. A download URL is
     * this prefix followed by the icon name.
     */
    private String appIconServerPartialLink = HomeScreenActivity.URL_ICONS_SERVER;
    /**
     * When true after the comparison, the main list file is rewritten; set either by a change in
     * the number string or by any item refreshed in saveLatestDataInPhone.
     */
    private boolean changeLocalMainFile = false;
    /**
     * Same role as the main flag, but for the exit list file.
     */
    private boolean changeLocalExitFile = false;
    /**
     * When true, the server number strings are saved so the next run compares against them.
     */
    private boolean changeNumberFile = false;

    /**
     * Copies of the saved lists, made with AdsData.clone before the helpers change the saved items
     * in place. saveLatestDataInPhone reads them to learn the version each icon had on the phone
     * before this run.
     */
    private ArrayList<AdsData> tempExitAdsArrayList = new ArrayList<>();
    private ArrayList<AdsData> tempMainAdsArrayList = new ArrayList<>();

    /**
     * Only stores the context, which is used for the connectivity check, and the listener, which
     * the list writers call. No work starts until the thread runs.
     */
    public AdsFunctionality(Context context, ThreadCompleteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Any exception escaping loadAds is printed and dropped. The listener is called only when
        // a list writer is reached, so an offline run or an earlier failure produces no callback.
        try {
            loadAds(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps 0 to the exit callback and 1 to the main callback; any other value calls nothing. It is
     * called from the writers' finally blocks, so it fires even when the list was empty or the
     * write failed.
     */
    private void notifyListeners(ThreadCompleteListener listener, int thread) {
        System.out.println("AAAA  notifyListeners=" + thread);
        if (thread == 0)
            listener.notifyOfExitThreadComplete();
        else if (thread == 1)
            listener.notifyOfMainThreadComplete();
    }

    /**
     * Loads the cached state, picks the icon format for the API level, and then, with a
     * connection, refreshes the catalogue and reconciles both lists against the server numbers.
     */
    private void loadAds(final Context context) {
        // Each of the four reads returns an empty string when its file is missing or a read fails,
        // and the checks below treat an empty string as having no cached data.
        final String fromPhoneNumbers = getAdsNumbersDataFromPhone();

        final String fromPhoneAllNumbers = getAllAdsDataFromPhone();

        final String fromPhoneMainNumbers = getSelectedAdsDataFromPhone(1);

        final String fromPhoneExitNumbers = getSelectedAdsDataFromPhone(0);

        // These lists start empty. A missing or unparsable saved file leaves them empty, which
        // steers compareAdsNumbersArrayListData into its rebuild branch.
        final ArrayList<AdsData> exitNoAdsArrayList, mainNoAdsArrayList;
        exitNoAdsArrayList = new ArrayList<>();
        mainNoAdsArrayList = new ArrayList<>();
        final ArrayList<AdsData> blankAllAdsArrayList;
        blankAllAdsArrayList = new ArrayList<>();

        // The extension must be set here, before getAllAdsData runs, because the server catalogue
        // parse appends it to every icon link.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            imageExtension = ".png";
            appIconServerPartialLink = HomeScreenActivity.URL_ICONS_SERVER + "pngscurve/";
        } else {
            imageExtension = ".webp";
            appIconServerPartialLink = HomeScreenActivity.URL_ICONS_SERVER + "webpcurve/";
        }

        // They stay null when there is no numbers file. Null numbers also select the rebuild
        // branch.
        AdsNumbers phoneExitNumbers = null;
        AdsNumbers phoneMainNumbers = null;

        if (fromPhoneNumbers.length() > 0) {
            phoneExitNumbers = getAdsNumbersDataFromPhone(fromPhoneNumbers, 0);
            phoneMainNumbers = getAdsNumbersDataFromPhone(fromPhoneNumbers, 1);
        }
        // Stays 0 when there is no cached catalogue, so any server version above 0 replaces it.
        int allNumber = 0;

        if (fromPhoneAllNumbers.length() > 0) {
            allNumber = getVersionNumberOfAllAppsData(fromPhoneAllNumbers);
            blankAllAdsArrayList.addAll(getAllAdsData(fromPhoneAllNumbers, "fromPhone"));
        }

        if (fromPhoneMainNumbers.length() > 0) {
            mainNoAdsArrayList.addAll(getAdsArrayListData(fromPhoneMainNumbers, 1));
        }

        if (fromPhoneExitNumbers.length() > 0) {
            exitNoAdsArrayList.addAll(getAdsArrayListData(fromPhoneExitNumbers, 0));
        }

        boolean isNetworkAvailable = isNetworkAvailable(context);

        if (isNetworkAvailable) {
            try {
                // Both downloads return an empty string on an IO failure, which skips the step
                // that depends on them.
                String fromServerAllNumbers = getAdsStringFromServer();

                final String fromServerNumbers = getAdsNumbersFromServer();

                if (fromServerAllNumbers.length() > 0) {
                    int number = getVersionNumberOfAllAppsData(fromServerAllNumbers);
                    // The server copy wins only when its version is strictly higher. For example,
                    // phone version 3 and server version 4 replace and save the catalogue, while 3
                    // and 3 keep the phone copy. Either way the catalogue's icon links already
                    // include the extension, matching what the helpers search for.
                    if (number > allNumber) {
                        blankAllAdsArrayList.clear();
                        blankAllAdsArrayList.addAll(getAllAdsData(fromServerAllNumbers, "fromServer"));
                        // The save runs on its own thread that is not joined. The in-memory list
                        // is used below without waiting for the file.
                        saveAllAppsDataToPhone(number, blankAllAdsArrayList);
                    }
                }

                if (fromServerNumbers.length() > 0) {

                    AdsNumbers serverExitNumbers, serverMainNumbers;

                    serverExitNumbers = getAdsNumbersDataFromServer(fromServerNumbers, 0);
                    serverMainNumbers = getAdsNumbersDataFromServer(fromServerNumbers, 1);
                    // Catalogue, phone numbers, server numbers and the saved lists all meet here.
                    // The method updates the lists in place and writes any files that changed.
                    compareAdsNumbersArrayListData(blankAllAdsArrayList, phoneExitNumbers, phoneMainNumbers, serverExitNumbers, serverMainNumbers, exitNoAdsArrayList, mainNoAdsArrayList, context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Returns the "number" value inside the "version" object. It returns 0 when the JSON is
     * invalid or either key is missing, so a broken catalogue counts as the oldest.
     */
    private int getVersionNumberOfAllAppsData(String ads) {
        try {
            int versionNumber = 0;
            JSONObject rootObject = new JSONObject(ads);
            if (rootObject != JSONObject.NULL) {
                JSONObject versionObject = rootObject.getJSONObject("version");
                versionNumber = versionObject.getInt("number");
            }
            return versionNumber;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Uses one of two branches. With both number sets from the phone and the server and both saved
     * lists non-empty, it refreshes each list position by position. When the phone has no numbers
     * or both saved lists are empty, it rebuilds both lists from the server numbers. Cases that
     * match neither branch, such as one saved list empty and the other not, write nothing and call
     * no listener.
     */
    private void compareAdsNumbersArrayListData(ArrayList<AdsData> allAppsDataListFromAllSources, AdsNumbers phoneExitNumbers, AdsNumbers phoneMainNumbers,
                                                AdsNumbers serverExitNumbers, AdsNumbers serverMainNumbers,
                                                ArrayList<AdsData> exitNoAdsArrayList, ArrayList<AdsData> mainNoAdsArrayList,
                                                Context context) {

        if (phoneExitNumbers != null && phoneMainNumbers != null && serverExitNumbers != null && serverMainNumbers != null && exitNoAdsArrayList.size() > 0 && mainNoAdsArrayList.size() > 0) {

            // Snapshots are taken before any helper changes the saved items. Without them, the
            // phone version lookup would see versions already overwritten by this run.
            for (AdsData s : mainNoAdsArrayList) {
                tempMainAdsArrayList.add(s.clone(s));
            }
            for (AdsData s : exitNoAdsArrayList) {
                tempExitAdsArrayList.add(s.clone(s));
            }

            ArrayList<String> serverNumbersList, phoneNumbersList;
            String serverNumbersString = "";
            String phoneNumbersString = "";

            ArrayList<AdsData> updateMainAdsArrayList = null;
            // The number strings are compared as whole strings. When they are equal, the list is
            // still passed through whenDataSizeEqual, which can set the change flag if catalogue
            // data for an icon changed.
            if (!(phoneMainNumbers.getAppNumbers().equals(serverMainNumbers.getAppNumbers()))) {
                changeNumberFile = true;
                changeLocalMainFile = true;
                serverNumbersString = serverMainNumbers.getAppNumbers();
                // Splitting on commas gives one entry per app, e.g. "4,7,9" becomes ["4","7","9"].
                // The sizes of the two lists choose which helper keeps or trims the saved list.
                serverNumbersList = new ArrayList<>(Arrays.asList(serverNumbersString.split(",")));

                phoneNumbersString = phoneMainNumbers.getAppNumbers();
                phoneNumbersList = new ArrayList<>(Arrays.asList(phoneNumbersString.split(",")));

                if (serverNumbersList.size() == phoneNumbersList.size()) {
                    updateMainAdsArrayList = whenDataSizeEqual(allAppsDataListFromAllSources, serverNumbersList, exitNoAdsArrayList, mainNoAdsArrayList, context, 1);
                } else if (serverNumbersList.size() > phoneNumbersList.size()) {
                    updateMainAdsArrayList = whenServerDataIsMore(allAppsDataListFromAllSources, serverNumbersList, exitNoAdsArrayList, mainNoAdsArrayList, context, 1);
                } else {//serverDataSize<phoneDataSize
                    updateMainAdsArrayList = whenServerDataIsLess(allAppsDataListFromAllSources, serverNumbersList, exitNoAdsArrayList, mainNoAdsArrayList, context, 1);
                }

            } else {
                serverNumbersString = serverMainNumbers.getAppNumbers();
                serverNumbersList = new ArrayList<>(Arrays.asList(serverNumbersString.split(",")));
                updateMainAdsArrayList = whenDataSizeEqual(allAppsDataListFromAllSources, serverNumbersList, exitNoAdsArrayList, mainNoAdsArrayList, context, 1);
            }

            // This call writes the file and is the only place this branch calls the main listener.
            // Without the flag, the main callback is not fired.
            if (changeLocalMainFile) {
                saveMainAdsDataToPhone(updateMainAdsArrayList);
            }


            // The exit pass receives the updated main list as its main argument, but with
            // exitOrMain 0 the helpers read and change only the exit list.
            ArrayList<AdsData> updateExitAdsArrayList = null;
            if (!(phoneExitNumbers.getAppNumbers().equals(serverExitNumbers.getAppNumbers()))) {
                changeNumberFile = true;
                changeLocalExitFile = true;
                serverNumbersString = serverExitNumbers.getAppNumbers();
                serverNumbersList = new ArrayList<>(Arrays.asList(serverNumbersString.split(",")));

                phoneNumbersString = phoneExitNumbers.getAppNumbers();
                phoneNumbersList = new ArrayList<>(Arrays.asList(phoneNumbersString.split(",")));

                if (serverNumbersList.size() == phoneNumbersList.size()) {
                    updateExitAdsArrayList = whenDataSizeEqual(allAppsDataListFromAllSources, serverNumbersList, exitNoAdsArrayList, updateMainAdsArrayList, context, 0);
                } else if (serverNumbersList.size() > phoneNumbersList.size()) {
                    updateExitAdsArrayList = whenServerDataIsMore(allAppsDataListFromAllSources, serverNumbersList, exitNoAdsArrayList, updateMainAdsArrayList, context, 0);
                } else {//serverDataSize<phoneDataSize
                    updateExitAdsArrayList = whenServerDataIsLess(allAppsDataListFromAllSources, serverNumbersList, exitNoAdsArrayList, updateMainAdsArrayList, context, 0);
                }

            } else {
                serverNumbersString = serverExitNumbers.getAppNumbers();
                serverNumbersList = new ArrayList<>(Arrays.asList(serverNumbersString.split(",")));
                updateExitAdsArrayList = whenDataSizeEqual(allAppsDataListFromAllSources, serverNumbersList, exitNoAdsArrayList, updateMainAdsArrayList, context, 0);
            }

            if (changeLocalExitFile) {
                saveExitAdsDataToPhone(updateExitAdsArrayList);
            }

            // Saving the server numbers makes them the phone numbers that the next run compares
            // against.
            if (changeNumberFile) {
                saveAdsNumbersToPhone(serverExitNumbers, serverMainNumbers);
            }

            // Clearing the snapshots keeps entries from this run out of the version lookup if the
            // comparison runs again on this instance.
            tempExitAdsArrayList.clear();
            tempMainAdsArrayList.clear();

        } else if ((phoneExitNumbers == null && phoneMainNumbers == null) || (exitNoAdsArrayList.size() == 0 && mainNoAdsArrayList.size() == 0)) {
            // Rebuild branch: both saved lists are emptied and refilled from the server numbers,
            // and all three files are marked for writing.
            System.out.println("AAAA 2222222");
            mainNoAdsArrayList.clear();
            exitNoAdsArrayList.clear();
            changeLocalMainFile = true;
            changeLocalExitFile = true;
            changeNumberFile = true;
            String serverNumbersString = serverMainNumbers.getAppNumbers();
            ArrayList<String> serverMainNumbersList = new ArrayList<>(Arrays.asList(serverNumbersString.split(",")));
            // Each number is looked up in the catalogue and its icon is downloaded. The per-item
            // try means a failing item is skipped while the rest are still added.
            for (int i = 0; i < serverMainNumbersList.size(); i++) {
                try {
                    // For example, number "7" with ".webp" gives "7.webp"; the icon is fetched
                    // from the server prefix plus "7.webp" and saved in the icon directory under
                    // that name.
                    String iconLink = serverMainNumbersList.get(i) + imageExtension;
                    AdsData oldData = new AdsData();
                    AdsData newData = allAppsDataListFromAllSources.get(findPosition(allAppsDataListFromAllSources, iconLink));
                    oldData.setPhonePathForAppIcon(saveImage(appIconServerPartialLink + iconLink, iconLink));
                    oldData.setAppName(newData.getAppName());
                    oldData.setAppIconServerLink(iconLink);
                    oldData.setAppPlayStoreLink(newData.getAppPlayStoreLink());
                    oldData.setVersionNumber(newData.getVersionNumber());
                    mainNoAdsArrayList.add(oldData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The flag was set just above, so the main list is always written here and the main
            // listener is always called.
            if (changeLocalMainFile) {
                saveMainAdsDataToPhone(mainNoAdsArrayList);
            }

            // The exit list is rebuilt the same way, from the server's exit numbers.
            String serverExitNumbersString = serverExitNumbers.getAppNumbers();
            ArrayList<String> serverExitNumbersList = new ArrayList<>(Arrays.asList(serverExitNumbersString.split(",")));
            for (int i = 0; i < serverExitNumbersList.size(); i++) {
                try {
                    String iconLink = serverExitNumbersList.get(i) + imageExtension;
                    AdsData oldData = new AdsData();
                    AdsData newData = allAppsDataListFromAllSources.get(findPosition(allAppsDataListFromAllSources, iconLink));
                    oldData.setPhonePathForAppIcon(saveImage(appIconServerPartialLink + iconLink, iconLink));
                    oldData.setAppName(newData.getAppName());
                    oldData.setAppIconServerLink(iconLink);
                    oldData.setAppPlayStoreLink(newData.getAppPlayStoreLink());
                    oldData.setVersionNumber(newData.getVersionNumber());
                    exitNoAdsArrayList.add(oldData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (changeLocalExitFile) {
                saveExitAdsDataToPhone(exitNoAdsArrayList);
            }

            if (changeNumberFile) {
                saveAdsNumbersToPhone(serverExitNumbers, serverMainNumbers);
            }
        }
    }

    /**
     * Parses a saved list file: 0 reads "exit_ads" and any other value reads "main_ads". A
     * JSONException from a required key is caught outside the loop, so the result holds only the
     * entries parsed before the bad one. An invalid file gives an empty list.
     */
    private ArrayList<AdsData> getAdsArrayListData(String adsString, int exitOrMain) {
        if (exitOrMain == 0) {//exitAds
            ArrayList<AdsData> exitNoAdsArrayList;
            exitNoAdsArrayList = new ArrayList<>();
            try {
                JSONObject rootObject = new JSONObject(adsString);
                if (rootObject != JSONObject.NULL) {
                    JSONArray exitAdsArray = rootObject.getJSONArray("exit_ads");
                    if (exitAdsArray != null && exitAdsArray.length() > 0) {
                        for (int i = 0; i < exitAdsArray.length(); i++) {
                            JSONObject currObject = exitAdsArray.getJSONObject(i);
                            if (currObject != JSONObject.NULL) {
                                AdsData noAdsData = new AdsData();
                                noAdsData.setAppName(currObject.getString(HomeScreenActivity.KEY_APP_NAME));
                                noAdsData.setAppIconServerLink(currObject.getString(HomeScreenActivity.KEY_APP_ICON_LINK));

                                // The local icon path has its own try, so an entry without that
                                // key is still kept, just without a path.
                                try {
                                    String path = currObject.getString(HomeScreenActivity.KEY_LOCAL_PATH_FOR_APP_ICON);
                                    if (path != null) {
                                        noAdsData.setPhonePathForAppIcon(path);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                noAdsData.setAppPlayStoreLink(currObject.getString(HomeScreenActivity.KEY_APP_PLAY_STORE_LINK));
                                noAdsData.setVersionNumber(currObject.getInt(HomeScreenActivity.KEY_VERSION_NUMBER));
                                exitNoAdsArrayList.add(noAdsData);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return exitNoAdsArrayList;
        } else {
            ArrayList<AdsData> listData = new ArrayList<>();
            try {
                JSONObject rootObject = new JSONObject(adsString);
                if (rootObject != JSONObject.NULL) {
                    JSONArray mainAdsArray = rootObject.getJSONArray("main_ads");
                    if (mainAdsArray != null && mainAdsArray.length() > 0) {
                        for (int i = 0; i < mainAdsArray.length(); i++) {
                            JSONObject currObject = mainAdsArray.getJSONObject(i);
                            if (currObject != JSONObject.NULL) {
                                AdsData noAdsData = new AdsData();
                                noAdsData.setAppName(currObject.getString(HomeScreenActivity.KEY_APP_NAME));
                                noAdsData.setAppIconServerLink(currObject.getString(HomeScreenActivity.KEY_APP_ICON_LINK));

                                try {
                                    String path = currObject.getString(HomeScreenActivity.KEY_LOCAL_PATH_FOR_APP_ICON);
                                    if (path != null) {
                                        noAdsData.setPhonePathForAppIcon(path);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                noAdsData.setAppPlayStoreLink(currObject.getString(HomeScreenActivity.KEY_APP_PLAY_STORE_LINK));
                                noAdsData.setVersionNumber(currObject.getInt(HomeScreenActivity.KEY_VERSION_NUMBER));
                                listData.add(noAdsData);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return listData;
        }
    }

    /**
     * Linear search comparing icon links with exact, case-sensitive equals. It returns the first
     * match, or -1 when nothing matches.
     */
    private int findPosition(ArrayList<AdsData> list, String s) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAppIconServerLink().equals(s)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Parses the "all_ads" array of a catalogue string. Only the "fromServer" source (checked
     * case-insensitively) gets the extension appended to its icon links. The cached file already
     * stores the links with the extension, because it is written from these objects.
     */
    private ArrayList<AdsData> getAllAdsData(String adsString, String source) {
        ArrayList<AdsData> listData = new ArrayList<>();
        try {
            JSONObject rootObject = new JSONObject(adsString);
            if (rootObject != JSONObject.NULL) {
                JSONArray allAdsArray = rootObject.getJSONArray("all_ads");
                if (allAdsArray != null && allAdsArray.length() > 0) {
                    for (int i = 0; i < allAdsArray.length(); i++) {
                        JSONObject currObject = allAdsArray.getJSONObject(i);
                        if (currObject != JSONObject.NULL) {
                            AdsData noAdsData = new AdsData();
                            noAdsData.setAppName(currObject.getString(HomeScreenActivity.KEY_APP_NAME));
                            // Server links are bare numbers and need the extension, e.g. "12"
                            // becomes "12.webp". Appending it again to cached links would give
                            // "12.webp.webp" and break findPosition.
                            if (source.equalsIgnoreCase("fromServer")) {
                                noAdsData.setAppIconServerLink(currObject.getString(HomeScreenActivity.KEY_APP_ICON_LINK) + imageExtension);
                            } else {
                                noAdsData.setAppIconServerLink(currObject.getString(HomeScreenActivity.KEY_APP_ICON_LINK));
                            }
                            noAdsData.setAppPlayStoreLink(currObject.getString(HomeScreenActivity.KEY_APP_PLAY_STORE_LINK));
                            noAdsData.setVersionNumber(currObject.getInt(HomeScreenActivity.KEY_VERSION_NUMBER));
                            listData.add(noAdsData);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return listData;
    }

    /**
     * Reads the exit file for 0 and the main file for 1; any other value returns an empty string.
     * Lines are joined without separators, which is harmless for JSON.
     */
    private String getSelectedAdsDataFromPhone(int exitOrMain) {
        StringBuilder adsString = new StringBuilder();
        File exitFile = null, mainFile = null;
        if (exitOrMain == 0) {
            exitFile = new File(pathForStoringExitAdsInPhone);
        } else if (exitOrMain == 1) {
            mainFile = new File(pathForStoringMainAdsInPhone);
        }
        if (exitFile != null && exitFile.exists()) {
            BufferedReader input = null;
            try {
                input = new BufferedReader(new FileReader(exitFile));
                String line;
                while ((line = input.readLine()) != null) {
                    adsString.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Partial content is discarded so a failed read looks the same as a missing file
                // to the callers.
                if (adsString.length() > 0) {
                    adsString.delete(0, adsString.length());
                }
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (mainFile != null && mainFile.exists()) {
            BufferedReader input = null;
            try {
                input = new BufferedReader(new FileReader(mainFile));
                String line;
                while ((line = input.readLine()) != null) {
                    adsString.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (adsString.length() > 0) {
                    adsString.delete(0, adsString.length());
                }
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return adsString.toString();
    }

    /**
     * Writes the numbers file on a separate thread that is not joined, so the sync can finish
     * before the file is on disk. It does nothing if either argument is null.
     */
    private void saveAdsNumbersToPhone(final AdsNumbers exitNumbers, final AdsNumbers mainNumbers) {
        if (exitNumbers != null && mainNumbers != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject rootObject = new JSONObject();
                    JSONObject exitAdsObject = null;
                    String numbersData = null;
                    try {
                        exitAdsObject = new JSONObject();
                        exitAdsObject.put(KEY_APP_NUMBERS, exitNumbers.getAppNumbers());

                        JSONObject mainAdsObject = new JSONObject();
                        mainAdsObject.put(KEY_APP_NUMBERS, mainNumbers.getAppNumbers());

                        rootObject.put("exit_ads", exitAdsObject);
                        rootObject.put("main_ads", mainAdsObject);
                        numbersData = rootObject.toString();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (numbersData != null) {
                        FileOutputStream outputStream = null;
                        try {
                            File file = new File(pathForStoringAdsNumbersInPhone);
                            File parentFile = file.getParentFile();
                            // The parent directory is created first because external storage may
                            // not have it yet. The old file is deleted and a new one is written
                            // using the platform default charset.
                            parentFile.mkdirs();
                            if (file.exists()) file.delete();
                            outputStream = new FileOutputStream(file);
                            outputStream.write(numbersData.getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }).start();

        }
    }

    /**
     * Builds the main list JSON on a worker thread and joins it, so the file is complete before
     * the main listener is notified. The finally block notifies even when the list is null or
     * empty and nothing was written.
     */
    private void saveMainAdsDataToPhone(final ArrayList<AdsData> adsDataList) {
        try {
            if (adsDataList != null && adsDataList.size() > 0) {
                Thread writer = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject rootObject = new JSONObject();
                        JSONArray mainAppsArray = new JSONArray();
                        String mainAdsData;
                        try {
                            for (int i = 0; i < adsDataList.size(); i++) {
                                AdsData noAdsData = adsDataList.get(i);
                                JSONObject currObject = new JSONObject();
                                currObject.put(HomeScreenActivity.KEY_APP_NAME, noAdsData.getAppName());
                                currObject.put(HomeScreenActivity.KEY_APP_ICON_LINK, noAdsData.getAppIconServerLink());
                                currObject.put(HomeScreenActivity.KEY_APP_PLAY_STORE_LINK, noAdsData.getAppPlayStoreLink());
                                currObject.put(HomeScreenActivity.KEY_LOCAL_PATH_FOR_APP_ICON, noAdsData.getPhonePathForAppIcon());
                                currObject.put(HomeScreenActivity.KEY_VERSION_NUMBER, noAdsData.getVersionNumber());
                                // Putting each entry at index i keeps the list order, which the
                                // next run relies on when it matches list positions to server
                                // numbers.
                                mainAppsArray.put(i, currObject);
                            }
                            rootObject.put("main_ads", mainAppsArray);
                            mainAdsData = rootObject.toString();
                            if (mainAdsData != null) {
                                FileOutputStream outputStream = null;
                                try {
                                    File file = new File(pathForStoringMainAdsInPhone);
                                    File parentFile = file.getParentFile();
                                    parentFile.mkdirs();
                                    if (file.exists()) file.delete();
                                    outputStream = new FileOutputStream(file);
                                    outputStream.write(mainAdsData.getBytes());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (outputStream != null) {
                                        try {
                                            outputStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                writer.start();
                // An InterruptedException from join is caught by the outer catch; the listener is
                // still notified from the finally block.
                writer.join();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            notifyListeners(listener, 1);
        }
    }

    /**
     * Same as the main writer but for the exit list and the exit callback. The join ensures the
     * file exists before the exit listener runs.
     */
    private void saveExitAdsDataToPhone(final ArrayList<AdsData> adsDataList) {
        try {
            if (adsDataList != null && adsDataList.size() > 0) {
                Thread writer = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject rootObject = new JSONObject();
                        JSONArray exitAppsArray = new JSONArray();
                        String exitAdsData;
                        try {
                            for (int i = 0; i < adsDataList.size(); i++) {
                                AdsData noAdsData = adsDataList.get(i);
                                JSONObject currObject = new JSONObject();
                                currObject.put(HomeScreenActivity.KEY_APP_NAME, noAdsData.getAppName());
                                currObject.put(HomeScreenActivity.KEY_APP_ICON_LINK, noAdsData.getAppIconServerLink());
                                currObject.put(HomeScreenActivity.KEY_APP_PLAY_STORE_LINK, noAdsData.getAppPlayStoreLink());
                                currObject.put(HomeScreenActivity.KEY_LOCAL_PATH_FOR_APP_ICON, noAdsData.getPhonePathForAppIcon());
                                currObject.put(HomeScreenActivity.KEY_VERSION_NUMBER, noAdsData.getVersionNumber());
                                exitAppsArray.put(i, currObject);
                            }
                            rootObject.put("exit_ads", exitAppsArray);
                            exitAdsData = rootObject.toString();
                            if (exitAdsData != null) {
                                FileOutputStream outputStream = null;
                                try {
                                    File file = new File(pathForStoringExitAdsInPhone);
                                    File parentFile = file.getParentFile();
                                    parentFile.mkdirs();
                                    if (file.exists()) file.delete();
                                    outputStream = new FileOutputStream(file);
                                    outputStream.write(exitAdsData.getBytes());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (outputStream != null) {
                                        try {
                                            outputStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                writer.start();
                writer.join();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.out.println("AAAA Exit Thread Finally");
            notifyListeners(listener, 0);
        }
    }

    /**
     * Writes the catalogue together with its version on an unjoined thread. The next run's
     * getVersionNumberOfAllAppsData reads that version back to decide whether a server catalogue
     * is newer.
     */
    private void saveAllAppsDataToPhone(final int versionNumber, final ArrayList<AdsData> adsDataList) {
        if (adsDataList != null && adsDataList.size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject rootObject = new JSONObject();
                    JSONArray allAppsArray = new JSONArray();
                    String allAppsData;
                    try {
                        for (int i = 0; i < adsDataList.size(); i++) {
                            AdsData noAdsData = adsDataList.get(i);
                            JSONObject currObject = new JSONObject();
                            currObject.put(HomeScreenActivity.KEY_APP_NAME, noAdsData.getAppName());
                            currObject.put(HomeScreenActivity.KEY_APP_ICON_LINK, noAdsData.getAppIconServerLink());
                            currObject.put(HomeScreenActivity.KEY_APP_PLAY_STORE_LINK, noAdsData.getAppPlayStoreLink());
                            currObject.put(HomeScreenActivity.KEY_VERSION_NUMBER, noAdsData.getVersionNumber());
                            allAppsArray.put(i, currObject);
                        }
                        JSONObject versionObject = new JSONObject();
                        versionObject.put("number", versionNumber);

                        rootObject.put("version", versionObject);
                        rootObject.put("all_ads", allAppsArray);
                        allAppsData = rootObject.toString();
                        if (allAppsData != null) {
                            FileOutputStream outputStream = null;
                            try {
                                File file = new File(pathForStoringAllAppsInPhone);
                                File parentFile = file.getParentFile();
                                parentFile.mkdirs();
                                if (file.exists()) file.delete();
                                outputStream = new FileOutputStream(file);
                                outputStream.write(allAppsData.getBytes());
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (outputStream != null) {
                                    try {
                                        outputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }


    /**
     * Refreshes position j of the saved list from the catalogue entry for server number j,
     * changing the saved items in place and returning the same list object. Precondition: the
     * saved list has at least as many items as there are server numbers. For example, ["4","7"]
     * refreshes item 0 from "4.webp" and item 1 from "7.webp".
     */
    private ArrayList<AdsData> whenDataSizeEqual(ArrayList<AdsData> allAppsDataListFromAllSources, ArrayList<String> serverNumbersList, ArrayList<AdsData> exitNoAdsArrayList, ArrayList<AdsData> mainNoAdsArrayList, Context context, int exitOrMain) {
        for (int j = 0; j < serverNumbersList.size(); j++) {
            AdsData oldData;
            if (exitOrMain == 0)
                oldData = exitNoAdsArrayList.get(j);
            else
                oldData = mainNoAdsArrayList.get(j);
            String iconLink = serverNumbersList.get(j) + imageExtension;
            // The catalogue entry supplies name, store link and version. The icon name is rebuilt
            // from the number so it matches the catalogue's stored link.
            AdsData newData = allAppsDataListFromAllSources.get(findPosition(allAppsDataListFromAllSources, iconLink));
            saveLatestDataInPhone(oldData, newData, iconLink, context, exitOrMain);
        }
        if (exitOrMain == 0)
            return exitNoAdsArrayList;
        else
            return mainNoAdsArrayList;
    }

    /**
     * Used when the server lists more numbers than the phone. Positions beyond the saved list get
     * a new empty AdsData appended, and saveLatestDataInPhone then fills it. For example, 2 saved
     * items and server "4,7,9" refresh items 0 and 1 and fill a new item 2.
     */
    private ArrayList<AdsData> whenServerDataIsMore(ArrayList<AdsData> allAppsDataListFromAllSources, ArrayList<String> serverNumbersList, ArrayList<AdsData> exitNoAdsArrayList, ArrayList<AdsData> mainNoAdsArrayList, Context context, int exitOrMain) {
        for (int j = 0; j < serverNumbersList.size(); j++) {
            AdsData oldData;
            if (exitOrMain == 0) {
                if (j < exitNoAdsArrayList.size()) {
                    oldData = exitNoAdsArrayList.get(j);
                } else {
                    oldData = new AdsData();
                    exitNoAdsArrayList.add(oldData);
                }

            } else {
                if (j < mainNoAdsArrayList.size()) {
                    oldData = mainNoAdsArrayList.get(j);
                } else {
                    oldData = new AdsData();
                    mainNoAdsArrayList.add(oldData);
                }
            }
            String iconLink = serverNumbersList.get(j) + imageExtension;
            AdsData newData = allAppsDataListFromAllSources.get(findPosition(allAppsDataListFromAllSources, iconLink));
            saveLatestDataInPhone(oldData, newData, iconLink, context, exitOrMain);
        }
        if (exitOrMain == 0)
            return exitNoAdsArrayList;
        else
            return mainNoAdsArrayList;
    }

    /**
     * Used when the server lists fewer numbers. It loops over the saved list, refreshes positions
     * the server still covers and removes the rest. For example, 3 saved items and server "4,7"
     * refresh items 0 and 1, remove item 2, and end with 2 items.
     */
    private ArrayList<AdsData> whenServerDataIsLess(ArrayList<AdsData> allAppsDataListFromAllSources, ArrayList<String> serverNumbersList, ArrayList<AdsData> exitNoAdsArrayList, ArrayList<AdsData> mainNoAdsArrayList, Context context, int exitOrMain) {
        if (exitOrMain == 0) {
            for (int j = 0; j < exitNoAdsArrayList.size(); j++) {
                AdsData oldData;
                if (j < serverNumbersList.size()) {
                    oldData = exitNoAdsArrayList.get(j);
                    String iconLink = serverNumbersList.get(j) + imageExtension;
                    AdsData newData = allAppsDataListFromAllSources.get(findPosition(allAppsDataListFromAllSources, iconLink));
                    saveLatestDataInPhone(oldData, newData, iconLink, context, exitOrMain);
                } else {
                    exitNoAdsArrayList.remove(j);
                    // Stepping j back after a removal makes the item that shifted into slot j get
                    // checked instead of skipped.
                    j--;
                }
            }
        } else {
            for (int j = 0; j < mainNoAdsArrayList.size(); j++) {
                AdsData oldData;
                if (j < serverNumbersList.size()) {
                    oldData = mainNoAdsArrayList.get(j);
                    String iconLink = serverNumbersList.get(j) + imageExtension;
                    AdsData newData = allAppsDataListFromAllSources.get(findPosition(allAppsDataListFromAllSources, iconLink));
                    saveLatestDataInPhone(oldData, newData, iconLink, context, exitOrMain);
                } else {
                    mainNoAdsArrayList.remove(j);
                    j--;
                }
            }
        }
        if (exitOrMain == 0)
            return exitNoAdsArrayList;
        else
            return mainNoAdsArrayList;
    }

    /**
     * Updates oldData in place from newData and marks the matching list as changed. If the icon
     * file exists: a newer catalogue version than the phone's causes a new download; otherwise, a
     * changed name, store link or icon link causes the fields to be copied without a download;
     * otherwise nothing changes. If the icon file is missing, it is always downloaded.
     */
    private void saveLatestDataInPhone(AdsData oldData, AdsData newData, String iconLink, Context context, int exitOrMain) {
        boolean fileIsPresent = isFilePresent(iconLink);

        if (fileIsPresent) {
            // The version comes from the snapshots taken before this run changed the saved items,
            // so it reflects what the phone had.
            int versionNumberFromPhone = getCorrespondingVersionNumberFromPhoneData(iconLink, tempExitAdsArrayList, tempMainAdsArrayList);

            // A phone version of 0 means the icon was not in either saved list, so version-based
            // downloading is skipped. For example, phone 2 and catalogue 3 download again, while
            // phone 3 and catalogue 3 fall through to the field check.
            if (versionNumberFromPhone != 0 && newData.getVersionNumber() > versionNumberFromPhone) {//Data in phone is old
                try {
                    oldData.setPhonePathForAppIcon(saveImage(appIconServerPartialLink + iconLink, iconLink));
                    oldData.setAppName(newData.getAppName());
                    oldData.setAppIconServerLink(iconLink);
                    oldData.setAppPlayStoreLink(newData.getAppPlayStoreLink());
                    oldData.setVersionNumber(newData.getVersionNumber());
                    if (exitOrMain == 0) {
                        changeLocalExitFile = true;
                    } else if (exitOrMain == 1) {
                        changeLocalMainFile = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!(newData.getAppPlayStoreLink().equals(oldData.getAppPlayStoreLink())) || !(newData.getAppName().equals(oldData.getAppName())) || !(newData.getAppIconServerLink().equals(oldData.getAppIconServerLink()))) {//Data in phone is old

                // Reached when the version is not newer or is unknown but a text field differs.
                // The existing icon file is kept and the local path is rebuilt from the icon
                // directory.
                oldData.setAppName(newData.getAppName());
                oldData.setPhonePathForAppIcon(pathForStoringImagesInPhone + iconLink);
                oldData.setAppIconServerLink(iconLink);
                oldData.setAppPlayStoreLink(newData.getAppPlayStoreLink());
                oldData.setVersionNumber(newData.getVersionNumber());
                if (exitOrMain == 0)
                    changeLocalExitFile = true;
                else if (exitOrMain == 1)
                    changeLocalMainFile = true;
            }
        } else {
            // No icon file yet, so it is downloaded. saveImage returns null on a failed download,
            // which then becomes the stored local path.
            try {
                oldData.setPhonePathForAppIcon(saveImage(appIconServerPartialLink + iconLink, iconLink));
                oldData.setAppName(newData.getAppName());
                oldData.setAppIconServerLink(iconLink);
                oldData.setAppPlayStoreLink(newData.getAppPlayStoreLink());
                oldData.setVersionNumber(newData.getVersionNumber());
                if (exitOrMain == 0)
                    changeLocalExitFile = true;
                else if (exitOrMain == 1)
                    changeLocalMainFile = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Searches the exit snapshot first, then the main one, and returns the version of the first
     * entry whose icon link matches. It returns 0 when neither list contains the icon. The
     * parameters shadow the fields of the same names.
     */
    private int getCorrespondingVersionNumberFromPhoneData(String iconLink, ArrayList<AdsData> tempExitAdsArrayList, ArrayList<AdsData> tempMainAdsArrayList) {
        int vn = 0;
        for (int i = 0; i < tempExitAdsArrayList.size(); i++) {
            AdsData adsData = tempExitAdsArrayList.get(i);
            if (iconLink.equals(adsData.getAppIconServerLink())) {
                vn = adsData.getVersionNumber();
                return vn;
            }
        }
        for (int i = 0; i < tempMainAdsArrayList.size(); i++) {
            AdsData adsData = tempMainAdsArrayList.get(i);
            if (iconLink.equals(adsData.getAppIconServerLink())) {
                vn = adsData.getVersionNumber();
                return vn;
            }
        }
        return vn;
    }


    /**
     * Downloads the catalogue JSON from HomeScreenActivity.URL_SERVER with a plain
     * HttpURLConnection GET, joining lines without separators. Any IOException yields an empty
     * string rather than partial data.
     */
    private String getAdsStringFromServer() {
        BufferedInputStream inputStream = null;
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(HomeScreenActivity.URL_SERVER);
            urlConnection = (HttpURLConnection) url.openConnection();
            inputStream = new BufferedInputStream(urlConnection.getInputStream());
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String inputLine;
            while ((inputLine = reader.readLine()) != null) {
                builder.append(inputLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (builder.length() > 0)
                builder.delete(0, builder.length());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * Same download pattern as the catalogue fetch, but from URL_NUMBERS_SERVER. It returns the
     * numbers JSON, or an empty string on failure.
     */
    private String getAdsNumbersFromServer() {
        BufferedInputStream inputStream = null;
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(HomeScreenActivity.URL_NUMBERS_SERVER);
            urlConnection = (HttpURLConnection) url.openConnection();
            inputStream = new BufferedInputStream(urlConnection.getInputStream());
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String inputLine;
            while ((inputLine = reader.readLine()) != null) {
                builder.append(inputLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (builder.length() > 0)
                builder.delete(0, builder.length());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * Extracts the number string for one list from the numbers file: 0 reads "exit_ads" and any
     * other value reads "main_ads". The result is always a new AdsNumbers object; its numbers stay
     * unset when the JSON is invalid or a key is missing.
     */
    private AdsNumbers getAdsNumbersDataFromPhone(String numbers, int exitOrMain) {
        AdsNumbers item;
        if (exitOrMain == 0) {
            item = new AdsNumbers();
            try {
                JSONObject rootObject = new JSONObject(numbers);
                if (rootObject != JSONObject.NULL) {
                    JSONObject exitNumbers = rootObject.getJSONObject("exit_ads");
                    if (exitNumbers != JSONObject.NULL) {
                        item.setAppNumbers(exitNumbers.getString(KEY_APP_NUMBERS));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            item = new AdsNumbers();
            try {
                JSONObject rootObject = new JSONObject(numbers);
                if (rootObject != JSONObject.NULL) {
                    JSONObject mainNumbers = rootObject.getJSONObject("main_ads");
                    if (mainNumbers != JSONObject.NULL) {
                        item.setAppNumbers(mainNumbers.getString(KEY_APP_NUMBERS));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Identical parsing to the phone version, applied to the server's numbers JSON, which uses the
     * same layout.
     */
    private AdsNumbers getAdsNumbersDataFromServer(String numbers, int exitOrMain) {
        AdsNumbers item;
        if (exitOrMain == 0) {
            item = new AdsNumbers();
            try {
                JSONObject rootObject = new JSONObject(numbers);
                if (rootObject != JSONObject.NULL) {
                    JSONObject exitNumbers = rootObject.getJSONObject("exit_ads");
                    if (exitNumbers != JSONObject.NULL) {
                        item.setAppNumbers(exitNumbers.getString(KEY_APP_NUMBERS));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            item = new AdsNumbers();
            try {
                JSONObject rootObject = new JSONObject(numbers);
                if (rootObject != JSONObject.NULL) {
                    JSONObject mainNumbers = rootObject.getJSONObject("main_ads");
                    if (mainNumbers != JSONObject.NULL) {
                        item.setAppNumbers(mainNumbers.getString(KEY_APP_NUMBERS));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Needs the network-state permission. getActiveNetworkInfo returns null when no network is
     * active, which counts here as unavailable.
     */
    private boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


    /**
     * Reads the cached catalogue file. It returns an empty string when the file is missing or a
     * read fails, which makes loadAds treat the catalogue version as 0.
     */
    private String getAllAdsDataFromPhone() {
        StringBuilder adsString = new StringBuilder();
        File file = new File(pathForStoringAllAppsInPhone);
        if (file.exists()) {
            BufferedReader input = null;
            try {
                input = new BufferedReader(new FileReader(file));
                String line;
                while ((line = input.readLine()) != null) {
                    adsString.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (adsString.length() > 0) {
                    adsString.delete(0, adsString.length());
                }
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        return adsString.toString();

    }

    /**
     * Reads the numbers file the same way. An empty result leaves both phone number objects null
     * and selects the rebuild branch.
     */
    private String getAdsNumbersDataFromPhone() {
        StringBuilder adsString = new StringBuilder();
        File file = new File(pathForStoringAdsNumbersInPhone);
        if (file.exists()) {
            BufferedReader input = null;
            try {
                input = new BufferedReader(new FileReader(file));
                String line;
                while ((line = input.readLine()) != null) {
                    adsString.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (adsString.length() > 0) {
                    adsString.delete(0, adsString.length());
                }
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        return adsString.toString();
    }

    /**
     * Checks whether an icon with this file name already exists in the icon directory.
     * saveLatestDataInPhone uses it to choose between refreshing and downloading.
     */
    private boolean isFilePresent(String iconLink) {
        String path = pathForStoringImagesInPhone + "/" + iconLink;
        File file = new File(path);
        return file.exists();
    }


    /**
     * Downloads an icon into the icon directory under imageName and returns its absolute path. A
     * null URL returns an empty string. If the connection cannot be opened, an existing file's
     * path is returned untouched, or null if there is none. A failure while writing returns null.
     */
    private String saveImage(String myUrl, String imageName) {
        if (myUrl == null)
            return "";

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            URL url = new URL(myUrl);
            inputStream = ((HttpURLConnection) url.openConnection()).getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String path = null;

        try {
            File tempFile = new File(pathForStoringImagesInPhone + imageName);
            File parentFile = tempFile.getParentFile();
            parentFile.mkdirs();
            // A failed connection returns before the delete, so a previously downloaded icon is
            // kept rather than lost.
            if (inputStream == null) return tempFile.exists() ? tempFile.getAbsolutePath() : null;
            if (tempFile.exists()) tempFile.delete();
            outputStream = new FileOutputStream(tempFile);
            // The copy uses 4096-byte chunks and writes only the count each read returns. The path
            // is set only after the stream reaches its end, so a copy interrupted by an exception
            // returns null.
            byte[] buffer = new byte[4096];
            int data;
            if (inputStream != null) {
                while ((data = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, data);
                }
                path = tempFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

}
