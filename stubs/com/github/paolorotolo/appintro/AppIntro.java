/*
 * Stand-in for the AppIntro library's AppIntro activity (not served by a registry in a version that
 * fits): a small working replacement with the members IntroActivity calls. Slides are shown one at a
 * time above a bar with Skip, the page dots and Next, which becomes Done on the last slide.
 */
package com.github.paolorotolo.appintro;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {

    private final List<Fragment> slides = new ArrayList<>();
    private int current = -1;
    private LinearLayout bar;
    private View separator;
    private Button skip, next;
    private TextView dots;
    private int selectedDot, unselectedDot;
    private CharSequence doneText = "Done";
    private boolean progressButtonEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout pager = new FrameLayout(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(-1, 0, 1f));
        separator = new View(this);
        root.addView(separator, new LinearLayout.LayoutParams(-1, 2));
        bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        skip = new Button(this, null, android.R.attr.borderlessButtonStyle);
        skip.setText("Skip");
        dots = new TextView(this);
        dots.setGravity(Gravity.CENTER);
        next = new Button(this, null, android.R.attr.borderlessButtonStyle);
        next.setText("\u2192");
        bar.addView(skip, new LinearLayout.LayoutParams(0, -2, 1f));
        bar.addView(dots, new LinearLayout.LayoutParams(0, -2, 1f));
        bar.addView(next, new LinearLayout.LayoutParams(0, -2, 1f));
        root.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
        pager.post(() -> {
            if (current < 0 && !slides.isEmpty()) showSlide(0, pager.getId());
        });
        skip.setOnClickListener(v -> onSkipPressed(slides.isEmpty() ? null : slides.get(current)));
        next.setOnClickListener(v -> {
            if (current >= slides.size() - 1) onDonePressed(slides.isEmpty() ? null : slides.get(current));
            else showSlide(current + 1, pager.getId());
        });
    }

    private void showSlide(int index, int containerId) {
        Fragment old = current >= 0 ? slides.get(current) : null;
        current = index;
        getSupportFragmentManager().beginTransaction().replace(containerId, slides.get(index)).commitNow();
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (int i = 0; i < slides.size(); i++) {
            int start = sb.length();
            sb.append(i == index ? "\u25CF " : "\u25CB ");
            sb.setSpan(new ForegroundColorSpan(i == index ? selectedDot : unselectedDot), start, sb.length(), 0);
        }
        dots.setText(sb);
        boolean last = index == slides.size() - 1;
        next.setText(last ? doneText : "\u2192");
        next.setVisibility(progressButtonEnabled ? View.VISIBLE : View.INVISIBLE);
        onSlideChanged(old, slides.get(index));
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
    }

    public void setBarColor(int color) {
        bar.setBackground(new ColorDrawable(color));
    }

    public void setSeparatorColor(int color) {
        separator.setBackgroundColor(color);
    }

    public void setColorSkipButton(int color) {
        skip.setTextColor(color);
    }

    public void setColorDoneText(int color) {
        next.setTextColor(color);
    }

    public void setIndicatorColor(int selectedIndicatorColor, int unselectedIndicatorColor) {
        selectedDot = selectedIndicatorColor;
        unselectedDot = unselectedIndicatorColor;
    }

    /**
     * In this stub this colours the text of the same Next/Done button as setColorDoneText, so
     * whichever is called last wins; the library tints its arrow button and colours its separate
     * Done text.
     */
    public void setNextArrowColor(int color) {
        next.setTextColor(color);
    }

    public void showSkipButton(boolean show) {
        skip.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSkipText(CharSequence text) {
        skip.setText(text);
    }

    public void setDoneText(CharSequence text) {
        doneText = text;
    }

    public void setProgressButtonEnabled(boolean enabled) {
        progressButtonEnabled = enabled;
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
    }
}
