/*
 * Lets the user pick a region of an image with a fixed aspect ratio, writes that region as a PNG
 * in the cache folder and hands its path to the next screen. Intent extras drive it: image-path
 * names the source, aspectX and aspectY (default 1) shape the box in CropImageView, scale with
 * outputX and outputY resizes the result, and pos chooses the next activity. The decoded bitmap is
 * kept in a field because saveAndNext cuts the crop from it in bitmap pixels.
 */
package com.evbeza.Crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.evbeza.FramesSelection;
import com.evbeza.GreetingSelection;
import com.evbeza.R;
import com.evbeza.SquareFramesSelection;

import java.io.File;
import java.io.FileOutputStream;

public class CropImage extends AppCompatActivity {

    private Bitmap bitmap;
    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.crop_image);

        bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("image-path"));
        // A missing or undecodable file yields null, and the activity closes before the crop view
        // is ever given an image.
        if (bitmap == null) {
            Toast.makeText(this, "Unable to load the image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        cropView = (CropImageView) findViewById(R.id.image);
        cropView.setImage(bitmap, getIntent().getIntExtra("aspectX", 1), getIntent().getIntExtra("aspectY", 1));

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndNext();
            }
        });
    }

    private void saveAndNext() {
        Rect r = cropView.getCropRect();
        Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        // Without scale the output keeps the crop's own pixel size. With scale, a missing outputX
        // or outputY falls back to that size, so only the axis that was given changes.
        if (getIntent().getBooleanExtra("scale", false)) {
            cropped = Bitmap.createScaledBitmap(cropped, getIntent().getIntExtra("outputX", r.width()),
                    getIntent().getIntExtra("outputY", r.height()), true);
        }
        // The same cache name is used on every save, so each save overwrites the previous crop.
        File file = new File(getCacheDir(), "cropped.png");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            Toast.makeText(this, "Unable to save the image", Toast.LENGTH_SHORT).show();
            return;
        }

        // A pos of 1 leads to FramesSelection, 2 to GreetingSelection, and any other value to
        // SquareFramesSelection; a missing pos counts as 1.
        int pos = getIntent().getIntExtra("pos", 1);
        Class<?> next = pos == 1 ? FramesSelection.class : pos == 2 ? GreetingSelection.class : SquareFramesSelection.class;
        Intent intent = new Intent(getApplicationContext(), next);
        intent.putExtra("path", file.getPath());
        startActivity(intent);
        finish();
    }
}
