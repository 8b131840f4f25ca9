/*
 * Feeds a RecyclerView with frame_item cells from either in-memory bitmaps or file names stored
 * under an EvbeZa folder on external storage. The type value, chosen at construction, picks the
 * source for both binding and count. Each constructor fills only its own list, so type must agree
 * with the constructor used, or the other list is null when read.
 */
package com.evbeza;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

    private ArrayList<String> paths;
    private Context context;
    /**
     * Resolved once per adapter. File names are appended directly, so "a.png" loads from the
     * storage root plus "/EvbeZa/a.png".
     */
    private String mainPath = Environment.getExternalStorageDirectory().toString() + "/EvbeZa/";
    private ArrayList<Bitmap> bitmaps;
    private int type;//1 bitmaps in memory
    // otherwise file names under mainPath

    public RecyclerAdapter(Context context, ArrayList<String> paths, int type) {
        this.paths = paths;
        this.context = context;
        this.type = type;
    }

    public RecyclerAdapter(ArrayList<Bitmap> bitmaps, Context context, int type) {
        this.bitmaps = bitmaps;
        this.context = context;
        this.type = type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frame_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Bitmaps are set on the view directly with no loader, while file names go through Glide.
        if (type == 1) {
            holder.frameImage.setImageBitmap(bitmaps.get(position));
        } else {
            Glide.with(context)
                    .load(mainPath+paths.get(position))
                    .into(holder.frameImage);
        }
    }

    @Override
    public int getItemCount() {
        if(type == 1){
            return bitmaps.size();
        }
        else{
            return paths.size();
        }

    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView frameImage;

        MyViewHolder(View view) {
            super(view);
            frameImage = (ImageView) view.findViewById(R.id.frame);

        }
    }
}
