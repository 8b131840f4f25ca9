/*
 * Shows the files found directly in the EvbeZa folder of external storage as a two-column grid,
 * and opens the tapped one in ShareActivity. onCreate fills fileNames from the folder listing and
 * hands that same list to the adapter. The tap handler builds each share path by joining mainPath,
 * which ends in a slash, with the name at the tapped position, so grid positions and list indices
 * must stay in step.
 */
package com.evbeza;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;

// My creations: the pictures saved under EvbeZa/ on external storage.
public class AppGallery extends AppCompatActivity {

    String mainPath = Environment.getExternalStorageDirectory().toString() + "/EvbeZa/";
    ArrayList<String> fileNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.app_gallery);

        // listFiles returns null when the folder is missing or unreadable; the check then leaves
        // fileNames empty, giving an empty grid instead of a crash. Names come in the order the
        // listing returns them, not sorted.
        File[] files = new File(mainPath).listFiles();
        if (files != null) {
            for (File file : files) {
                fileNames.add(file.getName());
            }
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.galleryRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        recyclerView.setAdapter(new RecyclerAdapter(getApplicationContext(), fileNames, 2));
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                intent.putExtra("path", mainPath + fileNames.get(position));
                startActivity(intent);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }
}
