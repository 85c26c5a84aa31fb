package com.melvonex.slowcookerrecipes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The signed-in user's own recipes as cards; a tap opens the recipe to read, edit or delete it.
 */
public class RecyclerViewAdapterMyrecipe extends RecyclerView.Adapter<RecyclerViewAdapterMyrecipe.ViewHolder> {

    private final FragmentActivity activity;
    private final List<Object> items;

    public RecyclerViewAdapterMyrecipe(FragmentActivity activity, List<Object> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ItemObjectFav item = (ItemObjectFav) items.get(position);
        holder.title.setText(item.getTitle());
        Glide.with(activity).load(item.getImageUrl()).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new MyRecipedetailFragment();
                Bundle b = new Bundle();
                b.putString("ids", item.getId());
                fragment.setArguments(b);
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                ft.replace(R.id.frame_container, fragment, "myrecipedetail").addToBackStack("myrecipedetail").commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.card_image);
            title = view.findViewById(R.id.card_title);
        }
    }
}
