/*
 * Stand-in for the AppIntro library's AppIntroFragment: one slide with a title, an image and a
 * description, in the colours and asset typefaces given.
 */
package com.github.paolorotolo.appintro;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class AppIntroFragment extends Fragment {

    public static AppIntroFragment newInstance(CharSequence title, String titleTypeface, CharSequence description,
                                               String descTypeface, int imageDrawable, int bgColor,
                                               int titleColor, int descColor) {
        AppIntroFragment slide = new AppIntroFragment();
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putString("title_typeface", titleTypeface);
        args.putCharSequence("desc", description);
        args.putString("desc_typeface", descTypeface);
        args.putInt("drawable", imageDrawable);
        args.putInt("bg_color", bgColor);
        args.putInt("title_color", titleColor);
        args.putInt("desc_color", descColor);
        slide.setArguments(args);
        return slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(48, 48, 48, 48);
        root.setBackgroundColor(args.getInt("bg_color"));
        TextView title = new TextView(getContext());
        title.setText(args.getCharSequence("title"));
        title.setTextSize(28);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(args.getInt("title_color"));
        // Unlike the library slide, which applies a typeface only when a non-empty name is given,
        // this stub always loads the named asset, here and for the description.
        title.setTypeface(Typeface.createFromAsset(getContext().getAssets(), args.getString("title_typeface")));
        ImageView image = new ImageView(getContext());
        image.setImageResource(args.getInt("drawable"));
        TextView desc = new TextView(getContext());
        desc.setText(args.getCharSequence("desc"));
        desc.setTextSize(16);
        desc.setGravity(Gravity.CENTER);
        desc.setTextColor(args.getInt("desc_color"));
        desc.setTypeface(Typeface.createFromAsset(getContext().getAssets(), args.getString("desc_typeface")));
        root.addView(title);
        root.addView(image, new LinearLayout.LayoutParams(-2, 0, 1f));
        root.addView(desc);
        return root;
    }
}
