/*
 * Chooses a row type from each entry's class: an ItemObjectHome becomes the large top row, a
 * NativeAdView an ad row, and anything else is cast to ItemObjectFav and drawn as a category card.
 * The top row is built by bindTop, which fills the banner and rebuilds the two horizontal strips
 * from parallel arrays on the ItemObjectHome. The static helpers open, openRecipe and videoCard
 * are shared with other adapters in the package, which route their fragment changes through open.
 */
package com.melvonex.slowcookerrecipes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

/**
 * The home screen: at position 0 the banner recipe, the personal recipes and the video strip
 * (ItemObjectHome), then the recipe categories as cards (ItemObjectFav) with native ad rows
 * between them.
 */
public class RecyclerViewAdapterHome extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids; they only need to differ, since getItemViewType and onCreateViewHolder are
     * the only places that compare them.
     */
    private static final int TOP = 0, CATEGORY = 1, AD = 2;

    private final FragmentActivity activity;
    private final List<Object> items;

    public RecyclerViewAdapterHome(FragmentActivity activity, List<Object> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Anything that is neither ItemObjectHome nor NativeAdView falls through to CATEGORY and
        // must be an ItemObjectFav, or the cast in onBindViewHolder fails.
        if (item instanceof ItemObjectHome)
            return TOP;
        if (item instanceof NativeAdView)
            return AD;
        return CATEGORY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TOP)
            return new TopHolder(inflater.inflate(R.layout.row_home_top, parent, false));
        if (viewType == AD)
            return new AdHolder(parent);
        return new CardHolder(inflater.inflate(R.layout.card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopHolder) {
            bindTop((TopHolder) holder, (ItemObjectHome) items.get(position));
        } else if (holder instanceof AdHolder) {
            AdHolder.show((ViewGroup) holder.itemView, (NativeAdView) items.get(position));
        } else {
            final ItemObjectFav category = (ItemObjectFav) items.get(position);
            CardHolder card = (CardHolder) holder;
            card.title.setText(category.getTitle());
            Glide.with(activity).load(category.getImageUrl()).into(card.image);
            card.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    // The grid screen receives both the category id and its title in its
                    // arguments.
                    b.putString("category", category.getId());
                    b.putString("title", category.getTitle());
                    open(activity, new GridFragment(), b, "gridpage");
                }
            });
        }
    }

    /**
     * Runs on every bind of the top row, so every listener is set anew and both strips are cleared
     * before being refilled.
     */
    private void bindTop(TopHolder holder, final ItemObjectHome home) {
        holder.bannerTitle.setText(home.getBannerTitle());
        Glide.with(activity).load(home.getBannerImage()).into(holder.bannerImage);
        holder.banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("category", home.getBannerCategory());
                open(activity, new SeasonalGridFragment(), b, "gridpage");
            }
        });

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Clearing first keeps a recycled or rebound top row from showing each personal card
        // twice.
        holder.personal.removeAllViews();
        String[] titles = home.getPersonalTitles();
        for (int i = 0; i < titles.length; i++) {
            // The personal arrays are parallel and read by the same index, and a title of length
            // zero marks a slot to skip. For example, titles of lengths 5, 0 and 4 yield two cards
            // built from indexes 0 and 2.
            if (titles[i].length() == 0)
                continue;
            View card = inflater.inflate(R.layout.row_home_recipe, holder.personal, false);
            ((TextView) card.findViewById(R.id.recipe_title)).setText(titles[i]);
            ((TextView) card.findViewById(R.id.recipe_duration)).setText(home.getPersonalDurations()[i]);
            Glide.with(activity).load(home.getPersonalImages()[i]).into((ImageView) card.findViewById(R.id.recipe_image));
            // Copied into a final local so the click listener keeps this card's id instead of
            // reading the array later.
            final String id = home.getPersonalIds()[i];
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRecipe(activity, id);
                }
            });
            holder.personal.addView(card);
        }

        holder.videos.removeAllViews();
        String[] storytitles = home.getDstorytitle();
        for (int i = 0; i < storytitles.length; i++) {
            // Same skipping rule as the personal strip; the other story arrays must be at least as
            // long as the titles array.
            if (storytitles[i].length() == 0)
                continue;
            final ItemObjectVideo video = new ItemObjectVideo(home.getDstoryurl()[i], home.getDstoryimgurl()[i], storytitles[i],
                    home.getDstorydesc()[i], home.getDauther()[i], home.getDautherimg()[i], "0");
            // Built with the shared videoCard helper, so a tap here plays the video the same way
            // feed cards do.
            holder.videos.addView(videoCard(activity, holder.videos, video));
        }
        holder.personalHeading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(activity, new GridRecommendation(), null, "gridpage");
            }
        });
        holder.videosHeading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(activity, new VideosFeedGridFragment(), null, "videosgrid");
            }
        });
    }

    /** Opens the recipe's screen, as a card does. */
    static void openRecipe(FragmentActivity activity, String id) {
        Bundle b = new Bundle();
        b.putString("ids", id);
        open(activity, new DetailsSearchFragment(), b, "detailpage");
    }

    /** Shows a screen in the frame as the screens do, with Back returning here. */
    static void open(FragmentActivity activity, Fragment fragment, Bundle args, String tag) {
        // Callers may pass null args, as the strip headings do.
        fragment.setArguments(args);
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, so Back slides the screens
        // the opposite way.
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        // replace swaps out whatever fills frame_container, and addToBackStack under the same tag
        // lets Back restore it; without it Back would not return to the replaced screen.
        ft.replace(R.id.frame_container, fragment, tag).addToBackStack(tag).commit();
    }

    /** One card of a horizontal video strip: the video's picture and title; a tap plays it. */
    static View videoCard(final FragmentActivity activity, ViewGroup strip, final ItemObjectVideo video) {
        View card = LayoutInflater.from(activity).inflate(R.layout.card_item, strip, false);
        // Sets a fixed 200 dp width, converted to pixels, for the horizontal strip; for example,
        // density 2.0 gives 400 px and 3.0 gives 600 px.
        card.getLayoutParams().width = (int) (200 * activity.getResources().getDisplayMetrics().density);
        ((TextView) card.findViewById(R.id.card_title)).setText(video.getStorytitle());
        Glide.with(activity).load(video.getStoryimgurl()).into((ImageView) card.findViewById(R.id.card_image));
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecyclerViewAdapterVideo.play(activity, video);
            }
        });
        return card;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TopHolder extends RecyclerView.ViewHolder {
        /** The banner card and the strips' headings: the taps that open the season's recipes, the recommendations and the video feed. */
        final View banner, personalHeading, videosHeading;
        final ImageView bannerImage;
        final TextView bannerTitle;
        final LinearLayout personal, videos;

        TopHolder(View view) {
            super(view);
            banner = view.findViewById(R.id.banner);
            bannerImage = view.findViewById(R.id.banner_image);
            bannerTitle = view.findViewById(R.id.banner_title);
            personal = view.findViewById(R.id.personal_strip);
            personalHeading = view.findViewById(R.id.personal_heading);
            videosHeading = view.findViewById(R.id.videos_heading);
            videos = view.findViewById(R.id.video_strip);
        }
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        CardHolder(View view) {
            super(view);
            image = view.findViewById(R.id.card_image);
            title = view.findViewById(R.id.card_title);
        }
    }

    /** A row holding one of the list's native ad views, moved into it when bound. */
    static class AdHolder extends RecyclerView.ViewHolder {
        AdHolder(ViewGroup parent) {
            // The row view is an empty FrameLayout sized to full width and content height; its
            // content comes only from show.
            super(new FrameLayout(parent.getContext()));
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        static void show(ViewGroup row, NativeAdView adView) {
            // Clears the previous ad out of a recycled row first.
            row.removeAllViews();
            // A view can have only one parent, and the same NativeAdView may still sit in another
            // row, so it is detached there before being added here; addView would throw otherwise.
            if (adView.getParent() != null)
                ((ViewGroup) adView.getParent()).removeView(adView);
            row.addView(adView);
        }
    }
}
