/*
 * Lists the app's libraries and their licences in a plain ListView, and sets the toolbar title to
 * the licences label.
 */
package com.melvonex.slowcookerrecipes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Open-source licences screen, opened from settings: the libraries the app is built with and the
 * licence each one is under.
 */
public class OpenSourceLicenses extends Fragment {
    /**
     * Each entry is a library name and its licence joined by a newline, shown as one row of
     * simple_list_item_1.
     */
    private static final String[] LIBRARIES = {
            "AndroidX (AppCompat, Core, Fragment, RecyclerView, CardView)\nApache License 2.0",
            "Material Components for Android\nApache License 2.0",
            "Glide\nSimplified BSD License, parts under Apache License 2.0",
            "MaterialDrawer\nApache License 2.0",
            "TagGroup\nApache License 2.0"};
    View rootView;

    public OpenSourceLicenses() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_opensource, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreateView, so rootView is already set; the cast needs the host to be
        // MainActivity.
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.open_source_licences));
        ListView list = (ListView) rootView.findViewById(R.id.licenses);
        list.setAdapter(new ArrayAdapter<String>(getLifecycleActivity(), android.R.layout.simple_list_item_1, LIBRARIES));
    }
}
