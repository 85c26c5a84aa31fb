/*
 * Binds a mixed list of recipes and ready-made ad views to a RecyclerView. getItemViewType sorts
 * each element by its class, onCreateViewHolder builds the matching holder, and onBindViewHolder
 * fills it. Ad cells and opening a recipe on tap come from RecyclerViewAdapterHome, so both grids
 * look and act alike. The list is held by reference, so the caller's later changes show after a
 * notify call.
 */
package com.melvonex.slowcookerrecipes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
        // Every element that is not a NativeAdView must be an ItemObject, since it is cast to one
        // when bound.
        return items.get(position) instanceof NativeAdView ? AD : RECIPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == AD)
            return new RecyclerViewAdapterHome.AdHolder(parent);
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_recipe, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecyclerViewAdapterHome.AdHolder) {
            RecyclerViewAdapterHome.AdHolder.show((ViewGroup) holder.itemView, (NativeAdView) items.get(position));
            return;
        }
        final ItemObject item = (ItemObject) items.get(position);
        CardHolder card = (CardHolder) holder;
        card.title.setText(item.getTitle());
        card.duration.setText(item.getDuration());
        // For example, calories 250 shows as 250 followed by the localized calories label.
        card.calories.setText(item.getCalories() + " " + activity.getString(R.string.calories));
        card.favcount.setText(item.getFavcount() + " " + activity.getString(R.string.favourites));
        Glide.with(activity).load(item.getImageUrl()).into(card.image);
        // The listener is set on every bind because holders are reused; the final item makes each
        // click open the card's current recipe.
        card.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecyclerViewAdapterHome.openRecipe(activity, item.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the card's views once per holder, so binding does not search the layout again.
     */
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
}
