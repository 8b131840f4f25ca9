/*
 * Shows one saved picture, a native ad when one is ready, and a share button that sends the file
 * to an app the user picks. The image path arrives in the path extra and is kept in imagePath for
 * the button's handler.
 */
package com.evbeza;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbeza.unified.NativeAdsUtils;

import java.io.File;

public class ShareActivity extends AppCompatActivity {

    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.share);

        imagePath = getIntent().getStringExtra("path");
        ImageView shareImage = (ImageView) findViewById(R.id.shareImage);
        shareImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));

        // The ad is shown only when the device is online and the preloaded share ad has arrived;
        // otherwise the ad frame keeps its layout content.
        if (NativeAdsUtils.isOnline(getApplicationContext()) && NativeAdsUtils.shareNativeAd != null
                && NativeAdsUtils.shareNativeAd.isUnifiedNativeAppAdLoaded()) {
            NativeAdsUtils.getInstance().showUnifiedNativeAd(getApplicationContext(), (FrameLayout) findViewById(R.id.frameLayout),
                    (TextView) findViewById(R.id.adload), NativeAdsUtils.shareNativeAd.getUnifiedNativeAppAd());
        }

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                // The picture goes out as a file Uri with a PNG type, through a chooser, so the
                // user picks the target app each time.
                share.setType("image/png");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                startActivity(Intent.createChooser(share, getString(R.string.share_with)));
            }
        });
    }
}
