package com.melvonex.slowcookerrecipes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

/**
 * A recipe grid: ItemObject cards, and the ad views (NativeAdView) the grid puts between them,
 * each shown in its own cell.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int RECIPE = 0;
    private static final int AD = 1;
    private final FragmentActivity activity;
    private final List<Object> items;

    public RecyclerViewAdapter(FragmentActivity activity, List<Object> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof NativeAdView ? AD : RECIPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == AD) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new AdHolder(frame);
        }
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_recipe, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdHolder) {
            // The ad view is one object kept in the list, so it leaves the cell it was shown in last.
            NativeAdView adView = (NativeAdView) items.get(position);
            ViewGroup frame = (ViewGroup) holder.itemView;
            frame.removeAllViews();
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            frame.addView(adView);
            return;
        }
        ItemObject item = (ItemObject) items.get(position);
        CardHolder card = (CardHolder) holder;
        card.title.setText(item.getTitle());
        card.duration.setText(item.getDuration());
        card.calories.setText(item.getCalories() + " " + activity.getString(R.string.calories));
        card.favcount.setText(item.getFavcount() + " " + activity.getString(R.string.favourites));
        Glide.with(activity).load(item.getImageUrl()).into(card.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, duration, calories, favcount;

        CardHolder(View view) {
            super(view);
            image = view.findViewById(R.id.card_image);
            title = view.findViewById(R.id.card_title);
            duration = view.findViewById(R.id.card_duration);
            calories = view.findViewById(R.id.card_calories);
            favcount = view.findViewById(R.id.card_favcount);
        }
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        AdHolder(View view) {
            super(view);
        }
    }
}
