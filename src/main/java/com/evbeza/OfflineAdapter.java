/*
 * Feeds a RecyclerView with square_frame_item cells whose image comes either from file paths or
 * from drawable resource ids, loaded by Glide. The ispaths flag, fixed at construction, picks the
 * source for both binding and item count. It must match the constructor used, because the path
 * constructor leaves thumbs null and the resource constructor leaves the list null.
 */
package com.evbeza;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class OfflineAdapter extends RecyclerView.Adapter<OfflineAdapter.MyViewHolder> {

    private ArrayList<String> moviesList;
    private Context context;
    private int[] thumbs;
    private boolean ispaths;

    /**
     * The caller's list is stored by reference, so later changes to it appear once the adapter is
     * notified.
     */
    OfflineAdapter(Context context, ArrayList<String> moviesList, boolean ispaths) {
        this.moviesList = moviesList;
        this.context = context;
        this.ispaths = ispaths;
    }

    public OfflineAdapter(Context context, boolean ispaths, int thumbs[]) {
        this.context = context;
        this.ispaths = ispaths;
        this.thumbs = thumbs;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.square_frame_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {


        // The path is wrapped as a file Uri; thumbnail(0.5f) shows a half-resolution version while
        // the full image loads.
        if (ispaths) {
            Uri path = Uri.fromFile(new File(moviesList.get(position)));

            Glide.with(context)
                    .load(path)
                    .thumbnail(0.5f)
                    .into(holder.themeImage);
        } else {
            Glide.with(context)
                    .load(thumbs[position])
                    .thumbnail(0.5f)
                    .into(holder.themeImage);
        }
    }

    @Override
    public int getItemCount() {

        // The count comes from the same source that onBindViewHolder reads, so bound positions
        // stay within it.
        if (ispaths)
            return moviesList.size();
        else
            return thumbs.length;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView themeImage;

        MyViewHolder(View view) {
            super(view);
            themeImage = (ImageView) view.findViewById(R.id.theme_img);


        }
    }
}
