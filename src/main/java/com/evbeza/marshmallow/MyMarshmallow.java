/*
 * Wraps the runtime storage permission. checkStorage either reports that write access is already
 * granted or asks for write and read access. The activity must then forward its permission result
 * to onRequestPermissionsResult, which picks the listener callback.
 */
package com.evbeza.marshmallow;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class MyMarshmallow {

    public static final int REQUEST_STORAGE = 101;

    public interface OnPermissionRequestListener {
        void onPermissionAvailable();
    }

    public interface OnRequestPermissionResultListener {
        void onCameraPermissionGranted();

        void onStoragePermissionGranted();

        void onDefaultListener();
    }

    // Runs the listener when storage is already granted, else asks for it; the answer comes to onRequestPermissionsResult.
    public static void checkStorage(Activity activity, OnPermissionRequestListener listener) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionAvailable();
        } else {
            // After a request, OnPermissionRequestListener is not called; the outcome arrives
            // later through onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults,
                                                  OnRequestPermissionResultListener listener) {
        // Only the first result is checked, which is write access, as listed first in the request.
        // An empty result array, as when the dialog is cancelled, goes to onDefaultListener.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.onStoragePermissionGranted();
        } else {
            listener.onDefaultListener();
        }
    }
}
