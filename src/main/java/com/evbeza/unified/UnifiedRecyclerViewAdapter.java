/*
 * Binds a mixed list to two row types, checking each item with instanceof on every call. An
 * Integer selects a bitmap from frames and is shown in frame_item. Anything else is cast to
 * UnifiedNativeAd and shown in ad_row through NativeAdsUtils.showUnifiedNativeAd. For items [0, 1,
 * ad, 2], the rows are frames 0 and 1, then the ad, then frame 2.
 */
package com.evbeza.unified;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbeza.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

// Frames in a grid with native ad rows between them: an Integer item is a frame's index, any other item an ad.
public class UnifiedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int FRAME_VIEW_TYPE = 0;
    private static final int NATIVE_AD_VIEW_TYPE = 1;

    /**
     * Used to inflate the ad view on each ad bind; the row layouts themselves use the parent's
     * context.
     */
    private Context context;
    private List<Object> recyclerViewItems;
    private ArrayList<Bitmap> frames;

    public UnifiedRecyclerViewAdapter(Context context, List<Object> recyclerViewItems, List<Object> itemPositions,
                                      ArrayList<Bitmap> frames, boolean showAds) {
        this.context = context;
        this.recyclerViewItems = recyclerViewItems;
        this.frames = frames;
    }

    @Override
    public int getItemViewType(int position) {
        // Only an Integer means a frame. Every other object is treated as an ad, so an item of any
        // other type fails with a ClassCastException when it is bound.
        return recyclerViewItems.get(position) instanceof Integer ? FRAME_VIEW_TYPE : NATIVE_AD_VIEW_TYPE;
    }

    @Override
    public int getItemCount() {
        return recyclerViewItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == NATIVE_AD_VIEW_TYPE) {
            return new AdViewHolder(inflater.inflate(R.layout.ad_row, parent, false));
        }
        return new FrameViewHolder(inflater.inflate(R.layout.frame_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An ad row is rebuilt on every bind: showUnifiedNativeAd inflates a new ad view and
        // replaces whatever the recycled holder's frame held. A frame item's Integer must be a
        // valid index into frames.
        if (getItemViewType(position) == NATIVE_AD_VIEW_TYPE) {
            AdViewHolder adHolder = (AdViewHolder) holder;
            NativeAdsUtils.getInstance().showUnifiedNativeAd(context, adHolder.adFrame, adHolder.adLoadText,
                    (UnifiedNativeAd) recyclerViewItems.get(position));
        } else {
            ((FrameViewHolder) holder).frameImage.setImageBitmap(frames.get((Integer) recyclerViewItems.get(position)));
        }
    }

    class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView frameImage;

        FrameViewHolder(View view) {
            super(view);
            frameImage = (ImageView) view.findViewById(R.id.frame);
        }
    }

    /**
     * Holds the frame that receives the ad view and the loading text that is hidden once the ad is
     * shown.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        FrameLayout adFrame;
        TextView adLoadText;

        AdViewHolder(View view) {
            super(view);
            adFrame = (FrameLayout) view.findViewById(R.id.frameLayout);
            adLoadText = (TextView) view.findViewById(R.id.adload);
        }
    }
}
