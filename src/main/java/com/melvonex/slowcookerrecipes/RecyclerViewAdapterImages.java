/*
 * Shows ItemObjectImage entries as card_recipeimage cards, each with the photo, a status text and
 * a delete button. Deleting takes two steps: the button opens a confirmation dialog, and only its
 * positive button calls RecipeImagesFragment.itemsonclick with the photo's id. The actual removal
 * and the list refresh are left to that fragment.
 */
package com.melvonex.slowcookerrecipes;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The user's uploaded recipe photos as cards, each saying whether it is still waiting for review;
 * Remove, once confirmed, asks the screen to delete the photo.
 */
public class RecyclerViewAdapterImages extends RecyclerView.Adapter<RecyclerViewAdapterImages.ViewHolder> {

    private final FragmentActivity activity;
    private final List<Object> items;
    private final RecipeImagesFragment fragment;

    public RecyclerViewAdapterImages(FragmentActivity activity, List<Object> items, RecipeImagesFragment fragment) {
        this.activity = activity;
        this.items = items;
        this.fragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_recipeimage, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so that the dialog's listener, which runs later, can still reach this entry's id.
        final ItemObjectImage item = (ItemObjectImage) items.get(position);
        // A status of exactly "0" selects the in-review text and any other value selects the shown
        // text; for example, "1" reads as shown.
        holder.status.setText(item.getImagestatus().equals("0") ? R.string.image_in_review : R.string.image_shown);
        Glide.with(activity).load(item.getImageurl()).into(holder.image);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is deleted at this point; No simply closes the dialog because its
                // listener is null.
                new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.sure_to_remove))
                        .setNegativeButton(activity.getString(R.string.no), null)
                        .setPositiveButton(activity.getString(R.string.remove), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The id is passed rather than the position, so the fragment
                                // identifies the photo however the card has moved in the list.
                                fragment.itemsonclick(item.getId());
                            }
                        }).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView status;
        final View delete;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.recipeimage_image);
            status = view.findViewById(R.id.recipeimage_status);
            delete = view.findViewById(R.id.recipeimage_delete);
        }
    }
}
