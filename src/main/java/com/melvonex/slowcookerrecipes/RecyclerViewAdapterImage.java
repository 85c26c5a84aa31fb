/*
 * Binds ItemObjectImg entries to card_photo cards, showing each sender's username and loading the
 * photo URL with Glide into the card's image; the cards have no tap handling.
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

import java.util.List;

/**
 * The users' photos of a recipe as a row of cards, each with the photo and who sent it.
 */
public class RecyclerViewAdapterImage extends RecyclerView.Adapter<RecyclerViewAdapterImage.ViewHolder> {

    private final FragmentActivity activity;
    private final List<Object> items;

    public RecyclerViewAdapterImage(FragmentActivity activity, List<Object> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each entry must be an ItemObjectImg; any other type in the list fails this cast.
        ItemObjectImg item = (ItemObjectImg) items.get(position);
        holder.user.setText(item.getUsername());
        // Glide loads asynchronously and replaces any earlier request on this recycled ImageView.
        Glide.with(activity).load(item.getImageurl()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the two views looked up once per inflated card, so binding does not search the layout
     * again when rows are recycled.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView user;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.photo_image);
            user = view.findViewById(R.id.photo_user);
        }
    }
}
