/*
 * Binds search results of three kinds to one RecyclerView and tells them apart by class: a video
 * list becomes a horizontal strip, a NativeAdView an ad cell, and anything else a recipe card. Ad
 * cells, recipe cards, video cards and opening a recipe all come from RecyclerViewAdapterHome, so
 * this adapter only chooses and fills them.
 */
package com.melvonex.slowcookerrecipes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

/**
 * Search results: the videos found as a horizontal strip (ItemObjectVideoList, at position 0),
 * then the recipes found as cards (ItemObjectFav) with native ad rows between them.
 */
public class RecyclerViewAdapterAllSearch extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIDEOS = 0, RECIPE = 1, AD = 2;

    private final FragmentActivity activity;
    private final List<Object> items;

    public RecyclerViewAdapterAllSearch(FragmentActivity activity, List<Object> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Checked before the ad test; every element that is neither must be an ItemObjectFav, as
        // the bind step casts it to one.
        if (item instanceof ItemObjectVideoList)
            return VIDEOS;
        if (item instanceof NativeAdView)
            return AD;
        return RECIPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIDEOS)
            return new VideosHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_strip, parent, false));
        if (viewType == AD)
            return new RecyclerViewAdapterHome.AdHolder(parent);
        return new RecyclerViewAdapterHome.CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (holder instanceof VideosHolder) {
            LinearLayout strip = ((VideosHolder) holder).strip;
            // The holder may be reused, so the old cards are cleared first; without this, each
            // bind would append another set of videos.
            strip.removeAllViews();
            for (Object o : ((ItemObjectVideoList) item).getAllitems()) {
                // Each element of the list is cast to ItemObjectFav, and its id is appended to a
                // YouTube watch URL for the video card; the other fields are passed empty or
                // fixed.
                ItemObjectFav video = (ItemObjectFav) o;
                strip.addView(RecyclerViewAdapterHome.videoCard(activity, strip, new ItemObjectVideo(
                        "https://www.youtube.com/watch?v=" + video.getId(), video.getImageUrl(), video.getTitle(), "", "", "", "0")));
            }
        } else if (holder instanceof RecyclerViewAdapterHome.AdHolder) {
            RecyclerViewAdapterHome.AdHolder.show((ViewGroup) holder.itemView, (NativeAdView) item);
        } else {
            final ItemObjectFav recipe = (ItemObjectFav) item;
            RecyclerViewAdapterHome.CardHolder card = (RecyclerViewAdapterHome.CardHolder) holder;
            card.title.setText(recipe.getTitle());
            Glide.with(activity).load(recipe.getImageUrl()).into(card.image);
            card.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the recipe by the id of the card bound last, as the listener is
                    // replaced on each bind.
                    RecyclerViewAdapterHome.openRecipe(activity, recipe.getId());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class VideosHolder extends RecyclerView.ViewHolder {
        final LinearLayout strip;

        /**
         * Holds only the strip container; its children are rebuilt on every bind.
         */
        VideosHolder(View view) {
            super(view);
            strip = view.findViewById(R.id.video_strip);
        }
    }
}
