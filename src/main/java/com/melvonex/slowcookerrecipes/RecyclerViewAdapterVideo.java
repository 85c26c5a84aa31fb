/*
 * Binds ItemObjectVideo entries to cardview_video cards with an HTML-rendered title and channel
 * name and a cross-faded, centre-cropped thumbnail. A tap goes to the static play method, which
 * videoCard in RecyclerViewAdapterHome also calls, so videos from both places open with the same
 * six intent extras. The Roboto typeface is held in a static field that each constructor reloads,
 * so all instances share whichever was loaded last.
 */
package com.melvonex.slowcookerrecipes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * Video cards for the kitchen stories, the video feed and the bookmarks. A tap starts the
 * VideoOriginalsFragment activity with the video's link and details.
 */
public class RecyclerViewAdapterVideo extends RecyclerView.Adapter<RecyclerViewAdapterVideo.VideoHolder> {
    private final List<Object> itemList;
    private final FragmentActivity context;
    /**
     * Static and shared across adapters; it must be set by a constructor before any bind, which
     * holds because binding needs an instance.
     */
    private static Typeface typeFace;

    public RecyclerViewAdapterVideo(FragmentActivity context, List<Object> itemList) {
        this.itemList = itemList;
        this.context = context;
        typeFace = ResourcesCompat.getFont(context, R.font.roboto);
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_video, parent, false);
        return new VideoHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        final ItemObjectVideo item = (ItemObjectVideo) itemList.get(position);
        // Html.fromHtml turns markup in the title into styled text, so tags are rendered instead
        // of shown as written.
        holder.storytitle.setText(Html.fromHtml(item.getStorytitle()));
        holder.storytitle.setTypeface(typeFace, Typeface.BOLD);
        holder.channelname.setText(Html.fromHtml(item.getAuther()));
        holder.channelname.setTypeface(typeFace);
        // DiskCacheStrategy.ALL keeps both the downloaded and the resized image on disk, so
        // scrolling back reuses them instead of fetching again.
        Glide.with(context).load(item.getStoryimgurl()).transition(DrawableTransitionOptions.withCrossFade()).apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.storyimg);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // context is the FragmentActivity given to the constructor, so play starts the
                // player from that activity.
                play(context, item);
            }
        });
    }

    /** Starts the video player with the video's extras. */
    static void play(Context context, ItemObjectVideo item) {
        // The class is started as an activity through an explicit Intent, so it must be registered
        // as one in the manifest.
        Intent intent = new Intent(context, VideoOriginalsFragment.class);
        intent.putExtra("storyurl", item.getStoryurl());
        intent.putExtra("storyimgurl", item.getStoryimgurl());
        intent.putExtra("auther", item.getAuther());
        intent.putExtra("autherimg", item.getAutherimg());
        intent.putExtra("storytitle", item.getStorytitle());
        intent.putExtra("storydesc", item.getStorydesc());
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView storyimg;
        final TextView storytitle, channelname;

        VideoHolder(View itemView) {
            super(itemView);
            storyimg = (ImageView) itemView.findViewById(R.id.storyimg);
            storytitle = (TextView) itemView.findViewById(R.id.storytitle);
            channelname = (TextView) itemView.findViewById(R.id.channelname);
        }
    }
}
