package com.melvonex.slowcookerrecipes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Rows of the reviews and chef community lists: the writer's photo and name above the message.
 */
public class LazyImageCommunity extends BaseAdapter {

    private final FragmentActivity activity;
    private final String[] msgs;
    private final String[] names;
    private final String[] photoUrls;

    public LazyImageCommunity(FragmentActivity activity, String[] msgs, String[] names, String[] photoUrls) {
        this.activity = activity;
        this.msgs = msgs;
        this.names = names;
        this.photoUrls = photoUrls;
    }

    @Override
    public int getCount() {
        // The row count follows msgs; names and photoUrls may be shorter.
        return msgs.length;
    }

    @Override
    public Object getItem(int position) {
        return msgs[position];
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids; the adapter has no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused; every field is set below, so nothing of its earlier writer
        // remains.
        if (row == null)
            row = LayoutInflater.from(activity).inflate(R.layout.community_item, parent, false);
        ImageView photo = row.findViewById(R.id.photo);
        TextView name = row.findViewById(R.id.name);
        TextView message = row.findViewById(R.id.message);
        // The lists come from String.split, which drops empty entries at the end (a writer without a
        // name or photo): those rows show none.
        name.setText(position < names.length ? names[position] : "");
        // Messages are HTML and are shown rendered, not as raw markup.
        message.setText(HtmlCompat.fromHtml(msgs[position], HtmlCompat.FROM_HTML_MODE_LEGACY));
        // Loading into a reused row's photo replaces its earlier Glide request, so a late image
        // does not land in the wrong row.
        Glide.with(activity)
                .load(position < photoUrls.length ? photoUrls[position] : "")
                .circleCrop()
                .into(photo);
        return row;
    }
}
