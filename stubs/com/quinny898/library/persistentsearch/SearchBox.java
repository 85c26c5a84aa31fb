/*
 * Stand-in for the persistentsearch library's SearchBox (not served by a registry): a small working
 * replacement with the members the app calls. Closed, it shows the menu button, the logo text and the
 * mic; a tap on the logo opens it for typing, with the suggestions that match the text below it.
 * Enter searches, a suggestion is picked by a tap, and the mic starts voice recognition from the
 * hosting activity with VOICE_RECOGNITION_CODE.
 */
package com.quinny898.library.persistentsearch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SearchBox extends LinearLayout {

    public static final int VOICE_RECOGNITION_CODE = 100;

    public interface MenuListener {
        void onMenuClick();
    }

    public interface SearchListener {
        void onSearchOpened();

        void onSearchCleared();

        void onSearchClosed();

        void onSearchTermChanged(String term);

        void onSearch(String result);

        void onResultClick(SearchResult result);
    }

    private final List<SearchResult> searchables = new ArrayList<>();
    private final TextView logo;
    private final EditText search;
    private final LinearLayout results;
    private MenuListener menuListener;
    private SearchListener listener;
    private boolean searchOpen;

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        ImageButton menu = new ImageButton(context);
        menu.setImageResource(android.R.drawable.ic_menu_sort_by_size);
        menu.setContentDescription("menu");
        logo = new TextView(context);
        logo.setPadding(16, 24, 16, 24);
        search = new EditText(context);
        search.setSingleLine(true);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setVisibility(GONE);
        ImageButton mic = new ImageButton(context);
        mic.setImageResource(android.R.drawable.ic_btn_speak_now);
        mic.setContentDescription("mic");
        row.addView(menu);
        row.addView(logo, new LayoutParams(0, -2, 1f));
        row.addView(search, new LayoutParams(0, -2, 1f));
        row.addView(mic);
        addView(row, new LayoutParams(-1, -2));
        results = new LinearLayout(context);
        results.setOrientation(VERTICAL);
        addView(results, new LayoutParams(-1, -2));

        menu.setOnClickListener(v -> {
            if (searchOpen) closeSearch();
            else if (menuListener != null) menuListener.onMenuClick();
        });
        logo.setOnClickListener(v -> openSearch());
        mic.setOnClickListener(v -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            try {
                ((Activity) getContext()).startActivityForResult(intent, VOICE_RECOGNITION_CODE);
            } catch (ActivityNotFoundException e) {
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    if (s.length() == 0) listener.onSearchCleared();
                    listener.onSearchTermChanged(s.toString());
                }
                updateResults();
            }
        });
        search.setOnEditorActionListener((v, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                String term = search.getText().toString();
                if (term.length() > 0) {
                    closeSearch();
                    if (listener != null) listener.onSearch(term);
                }
                return true;
            }
            return false;
        });
    }

    public void openSearch() {
        searchOpen = true;
        logo.setVisibility(GONE);
        search.setVisibility(VISIBLE);
        search.requestFocus();
        if (listener != null) listener.onSearchOpened();
        updateResults();
    }

    public void closeSearch() {
        searchOpen = false;
        search.setText("");
        search.setVisibility(GONE);
        logo.setVisibility(VISIBLE);
        results.removeAllViews();
        if (listener != null) listener.onSearchClosed();
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    /** Shows the suggestions that contain the typed text, as rows a tap picks. */
    private void updateResults() {
        results.removeAllViews();
        if (!searchOpen) return;
        String term = search.getText().toString().toLowerCase();
        for (final SearchResult r : searchables) {
            if (!r.title.toLowerCase().contains(term)) continue;
            TextView row = new TextView(getContext());
            row.setText(r.title);
            row.setPadding(24, 20, 24, 20);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setCompoundDrawablesWithIntrinsicBounds(r.icon, null, null, null);
            row.setCompoundDrawablePadding(24);
            row.setOnClickListener(v -> {
                closeSearch();
                if (listener != null) listener.onResultClick(r);
            });
            results.addView(row);
        }
    }

    public void addSearchable(SearchResult result) {
        for (SearchResult r : searchables)
            if (r.title.equals(result.title)) return;
        searchables.add(result);
        updateResults();
    }

    public void clearSearchable() {
        searchables.clear();
        updateResults();
    }

    public void setLogoText(String text) {
        logo.setText(text);
    }

    public void setHint(String hint) {
        search.setHint(hint);
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setSearchListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * The real SearchBox hides itself with a circular reveal animation; this stub ignores the
     * activity and only sets the view to GONE, with no animation.
     */
    public void hideCircularly(Activity activity) {
        setVisibility(GONE);
    }
}
