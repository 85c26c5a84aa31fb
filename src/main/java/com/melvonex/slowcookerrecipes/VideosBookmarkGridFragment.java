/*
 * Shows saved videos in a grid. onActivityCreated logs a page event, sets up the views and the
 * host's toolbar, and picks a column count. loadingPopup then reads the saved rows from
 * DatabaseHandler into allItems, where it either attaches a RecyclerViewAdapterVideo or shows the
 * empty-state texts. onDestroy empties the list, detaches the adapter and restores the default
 * toolbar title. The host must be a MainActivity, because the code casts to it and hides
 * MainActivity.search.
 */
package com.melvonex.slowcookerrecipes;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class VideosBookmarkGridFragment extends Fragment {


    /**
     * Handed to the adapter by reference, so clearing it here also empties the data the adapter
     * reads.
     */
    List<Object> allItems = new ArrayList<>();
    RecyclerViewAdapterVideo adapter;
    RecyclerView list;
    String storyurl, storytitle, storydesc, auther, storytype;
    String storyimgurl, autherimg;
    ProgressBar loadprogress,loadprogress1;
    LinearLayout progressbacklin;
    TextView noBookmarks,noBookmarksHint;
    private GridLayoutManager lLayout;
    private static Typeface typeFace;
    DatabaseHandler db;
    View rootView;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_videobookmarkrecycler, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared first so that running this method again on the same instance does not append the
        // bookmarks a second time.
        allItems.clear();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        Bundle bundle = new Bundle();
        bundle.putString("videospage", "videospage");
        mFirebaseAnalytics.logEvent("videospage", bundle);
        db = new DatabaseHandler(getLifecycleActivity());

        progressbacklin= (LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1= (ProgressBar)rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        // All the progress indicators start hidden. The database read that follows runs
        // synchronously, and nothing here shows them again.
        loadprogress1.setVisibility(View.GONE);
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);

        typeFace=ResourcesCompat.getFont(getLifecycleActivity(), R.font.roboto_light);

        noBookmarks= (TextView) rootView.findViewById(R.id.tv1);
        noBookmarksHint= (TextView) rootView.findViewById(R.id.tv2);
        noBookmarks.setTypeface(typeFace, Typeface.BOLD);
        noBookmarksHint.setTypeface(typeFace);

        ((MainActivity)getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.bookmarks));
        ((MainActivity)getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MainActivity.search.setVisibility(View.GONE);

        // A screen_size_finder value of 2 or less gives one column, and larger values give one
        // fewer column than the value; for example, 4 gives 3 columns.
        int numberColumns = getResources().getInteger(R.integer.screen_size_finder)<=2?1:getResources().getInteger(R.integer.screen_size_finder)-1;
        lLayout = new GridLayoutManager(getLifecycleActivity(), numberColumns);
        list = (RecyclerView) rootView.findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);
        // Kept null when the empty state is shown, so the null check in onDestroy skips detaching
        // an adapter that was never set.
        adapter = null;
        loadingPopup();
    }

    private void loadingPopup() {
        List<Contact> contacts = db.getstories();
        // storyurl doubles as the emptiness flag. It stays "" when the loop runs zero times,
        // because each pass overwrites it with that row's url.
        storyurl="";
        for (Contact cont : contacts) {
            storyurl= cont.getStoryurl();
            storyimgurl= cont.getStoryimgurl();
            storytitle = cont.getStorytitle();
            storydesc = cont.getStorydesc();
            auther = cont.getAuther();
            autherimg = cont.getAutherimg();
            // Every item built on this screen gets the type "0".
            storytype="0";
            allItems.add(new ItemObjectVideo(storyurl,storyimgurl,storytitle,storydesc,auther,autherimg,storytype));
        }
        if (storyurl.equals("")){
            noBookmarks.setVisibility(View.VISIBLE);
            noBookmarksHint.setVisibility(View.VISIBLE);
        }
        else {
            noBookmarks.setVisibility(View.GONE);
            noBookmarksHint.setVisibility(View.GONE);
            // The adapter is created only when the last row read has a non-empty url. Otherwise
            // the grid is left without an adapter.
            adapter = new RecyclerViewAdapterVideo(getLifecycleActivity(), allItems);
            list.setAdapter(adapter);
        }

    }

    @Override
    public void onDestroy() {
        allItems.clear();
        if (loadprogress!=null)loadprogress.setVisibility(View.GONE);
        // Guarded because an adapter is attached only when bookmarks were found. Setting null
        // removes the grid's rows before the fragment goes away.
        if (adapter!=null)list.setAdapter(null);
        ((MainActivity)getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }

}
