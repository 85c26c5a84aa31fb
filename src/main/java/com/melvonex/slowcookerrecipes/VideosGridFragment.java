/*
 * Shows a paged grid of video stories read from a remote JSON feed, with each fetched page also
 * kept in the local response store keyed by its request URL. The first page comes from
 * loadingPopup through GetData, and later pages come from a scroll listener through GetData2. Both
 * paths draw the cached copy at once when one exists, then fetch the network copy and swap it into
 * the cache. asyncprocess appends parsed items to the shared allItems list, and resultcode or
 * resultcode2 then attaches or refreshes the adapter. The loading flag and pageno coordinate the
 * scroll listener with the background tasks.
 */
package com.melvonex.slowcookerrecipes;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists video stories and pages through them. The FAB opens the bookmarked-videos screen, and a
 * failed load offers favorites or the shopping list instead.
 */
public class VideosGridFragment extends Fragment {

    RecyclerView list;
    RecyclerViewAdapterVideo adapter = null;
    /**
     * Backing list handed to the adapter. asyncprocess only appends to it, so every page
     * accumulates here until onDestroy clears it.
     */
    List<Object> allItems = new ArrayList<>();
    /**
     * Scratch fields for the item being parsed. After asyncprocess, storyurl holds the last parsed
     * item's URL, or "" when nothing was parsed, and resultcode and resultcode2 test it for that.
     */
    String storyurl, storyimgurl, storytitle, storydesc, auther, autherimg, storytype;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Zero means the first page, whose URL carries no page parameter. Each scroll-triggered load
     * increments it first, so the first extra request asks for page=1.
     */
    int pageno = 0;
    LinearLayout progressbacklin;
    GetData firstPageTask = null;
    GetData2 nextPageTask = null;
    /**
     * True while a next-page load is pending. The scroll listeners start no new load while it is
     * set, and only a page with items clears it in resultcode2.
     */
    boolean loading = false;
    private static Typeface typeFace;
    ProgressBar loadprogress, loadprogress1;
    Button btnLoadMore;
    Snackbar refreshsnackbar;
    private GridLayoutManager lLayout;
    int totalItemCount;
    int lastVisibleItem;
    /**
     * Number of rows of slack before the end of the list at which the next page is requested.
     */
    int visibleThreshold = 4;
    DatabaseHandler db;
    View rootView;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_videorecycler, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Column count from the screen-size integer resource: a value of 2 or less gives one
        // column, and larger values give one fewer, so 4 gives 3 columns.
        int spanCount = getResources().getInteger(R.integer.screen_size_finder) <= 2 ? 1 : getResources().getInteger(R.integer.screen_size_finder) - 1;
        lLayout = new GridLayoutManager(getLifecycleActivity(), spanCount);

        list = rootView.findViewById(R.id.list);
        // The RecyclerView's own size does not depend on how many items it holds, so adding pages
        // does not force a relayout of the list view itself.
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        Bundle bundle = new Bundle();
        bundle.putString("videospage", "videospage");
        // Records one analytics event each time this screen's activity setup runs.
        mFirebaseAnalytics.logEvent("videospage", bundle);

        db = new DatabaseHandler(getLifecycleActivity());
        progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress = rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);

        // Spinners start hidden. loadingPopup and the scroll listener show them only while a
        // request is pending.
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.kitchen_stories));
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Relies on MainActivity exposing a static search view that this screen hides.
        MainActivity.search.setVisibility(View.GONE);
        typeFace = ResourcesCompat.getFont(getLifecycleActivity(), R.font.roboto_light);

        /*  CLICK FAB */
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.buttonFloat);
        // Replaces this fragment with the bookmarks grid under the back-stack name "videosgrid",
        // so Back returns here.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                VideosBookmarkGridFragment fragment = new VideosBookmarkGridFragment();
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left,R.anim.enter_from_left,R.anim.exit_to_right);
                fragmentTransaction.replace(R.id.frame_container, fragment, "videosgrid").addToBackStack("videosgrid").commit();

            }
        });

        // A fresh fragment has no adapter yet and loads page one. When only the view is rebuilt,
        // for example on return from the back stack, the adapter and allItems survive, and the
        // else branch re-binds the items already loaded.
        if (adapter == null) {
            loadingPopup();

        } else {
            loadprogress1.setVisibility(View.GONE);

            // A new adapter over the same allItems list is needed because the rebuilt RecyclerView
            // has none attached.
            adapter = new RecyclerViewAdapterVideo(getLifecycleActivity(), allItems);
            list.setAdapter(adapter);
            // Infinite scroll. Once the last visible position comes within visibleThreshold of the
            // item count, the next page is requested.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = lLayout.getItemCount();/// whole items
                    lastVisibleItem = lLayout.findLastVisibleItemPosition(); ///last visible items

                    // Example: with 20 items and last visible position 16, 20 <= 16 + 4 holds, so
                    // page pageno+1 is loaded unless a load is already pending.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                        pageno++;

                        progressbacklin.setVisibility(View.VISIBLE);
                        loadprogress.setVisibility(View.VISIBLE);
                        // Cancelling the earlier task keeps its onPostExecute from running, so
                        // only the newest page request reports back.
                        if (nextPageTask != null) {
                            nextPageTask.cancel(true);
                        }
                        nextPageTask = new GetData2();
                        SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
                        String lang = sp.getString("lang", "");
                        // The page URL also serves as the cache key in the database, so it must be
                        // built exactly as GetData2 rebuilds it.
                        final String myurl = "http://203.0.113.10/~appuser/videofeed/videosgrid.php" + "?lang=" + lang + "&page=" + String.valueOf(pageno);
                        // Set before the cached branch, so resultcode2 can clear it again when the
                        // cache supplies items.
                        loading = true;

                        //LOAD FROM OFFLINE

                        if (db.getResponseCount(myurl) > 0) {

                            // The cached page is appended and shown at once. The network fetch
                            // below still runs and only refreshes the cache, since GetData2 skips
                            // parsing when a cached copy exists.
                            String existingresponse = db.getResponse(myurl);
                            asyncprocess(existingresponse);
                            resultcode2();

                        }
                        nextPageTask.execute(myurl);
                    }
                }
            });

        }
    }

    /**
     * Starts the first-page load. A cached copy is drawn immediately, and GetData then fetches the
     * live copy to refresh the cache or draw it if nothing was cached.
     */
    private void loadingPopup() {
        firstPageTask = new GetData();

        SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
        String lang = sp.getString("lang", "");
        // This first-page URL has no page parameter. It is the cache key that GetData, resultcode
        // and the retry dialog rebuild identically.
        final String myurl = "http://203.0.113.10/~appuser/videofeed/videosgrid.php" + "?lang=" + lang;

        //LOAD FROM OFFLINE

        if (db.getResponseCount(myurl) > 0) {

            String existingresponse = db.getResponse(myurl);
            asyncprocess(existingresponse);
            resultcode();

        }
        // Runs even after a cache hit, so the stored copy is compared with the server's and
        // replaced.
        firstPageTask.execute(myurl);
    }

    /**
     * Parses a feed response of the form {"data":[{...},...]} and appends one ItemObjectVideo per
     * element to allItems. Any parse or cast failure is swallowed, and items added before the
     * failure stay in the list.
     */
    public void asyncprocess(String data) {
        try {
            JSONObject json = new JSONObject(data);

            JSONArray dataarray = (JSONArray) json.get("data");
            // Reset first so that an empty or unparseable response leaves storyurl as "", which
            // the result methods read as "no items".
            storyurl = "";
            storyimgurl = "";
            storytitle = "";
            storydesc = "";
            auther = "";
            autherimg = "";
            storytype = "";

            for (int i = 0; i < dataarray.length(); i++) {
                JSONObject c = (JSONObject) dataarray.get(i);
                // Each field is cast straight to String, so a missing key or a non-string value
                // throws and ends parsing at this element.
                storyurl = (String) c.get("storyurl");
                storyimgurl = (String) c.get("storyimgurl");
                storytitle = (String) c.get("storytitle");
                storydesc = (String) c.get("storydesc");
                auther = (String) c.get("auther");
                autherimg = (String) c.get("autherimg");
                storytype = (String) c.get("storytype");
                allItems.add(new ItemObjectVideo(storyurl, storyimgurl, storytitle, storydesc, auther, autherimg, storytype));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Finishes the first-page load. It hides the first-load spinner and then either reports an
     * empty result or attaches the adapter and the paging scroll listener.
     */
    public void resultcode() {
        try {
            loadprogress1.setVisibility(View.GONE);

            // Only an empty storyurl means no item was parsed, either because the feed was empty
            // or because parsing failed at the first element.
            if (storyurl.equals("")) {
                Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.no_matching_recipe), Toast.LENGTH_LONG).show();

            } else {

                // The adapter is created only here and in onActivityCreated. Later pages reuse it
                // through notifyDataSetChanged in resultcode2.
                adapter = new RecyclerViewAdapterVideo(getLifecycleActivity(), allItems);
                list.setAdapter(adapter);
                // Same paging listener as in onActivityCreated. It is attached only after the
                // first page has produced items.
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        totalItemCount = lLayout.getItemCount();/// whole items
                        lastVisibleItem = lLayout.findLastVisibleItemPosition(); ///last visible items

                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                            pageno++;

                            progressbacklin.setVisibility(View.VISIBLE);
                            loadprogress.setVisibility(View.VISIBLE);
                            if (nextPageTask != null) {
                                nextPageTask.cancel(true);
                            }
                            nextPageTask = new GetData2();
                            SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
                            String lang = sp.getString("lang", "");
                            final String myurl = "http://203.0.113.10/~appuser/videofeed/videosgrid.php" + "?lang=" + lang + "&page=" + String.valueOf(pageno);
                            loading = true;

                            //LOAD FROM OFFLINE

                            if (db.getResponseCount(myurl) > 0) {
                                // Draws the cached page right away. resultcode2 clears loading, so
                                // the in-flight network task is used only to refresh the stored
                                // copy.
                                String existingresponse = db.getResponse(myurl);
                                asyncprocess(existingresponse);
                                resultcode2();
                            }
                            nextPageTask.execute(myurl);
                        }
                    }
                });

            }
        } catch (Exception e) {
            // The fragment may already be detached when this runs from a late task callback, and
            // in that case there is no context to reach preferences or the database.
            if(getLifecycleActivity()==null){
            return;
        }
        // On any failure while showing page one, the cached first page is deleted, so the next
        // visit fetches it fresh instead of replaying the same data.
        SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
        String lang = sp.getString("lang", "");
        final String myurl = "http://203.0.113.10/~appuser/videofeed/videosgrid.php" + "?lang=" + lang;
        if (db.getResponseCount(myurl) > 0) {
            db.deleteResponse(myurl);
        }
    }
}

    /**
     * Finishes a next-page load. It hides all spinners and refreshes the grid, and it clears
     * loading only when the page produced items.
     */
    public void resultcode2() {
        try {
            loadprogress1.setVisibility(View.GONE);
            progressbacklin.setVisibility(View.GONE);
            loadprogress.setVisibility(View.GONE);
            // An empty page leaves loading set, so the scroll listeners request no further pages
            // after the feed runs out.
            if (storyurl.length() != 0) {
                // Requires the adapter created in resultcode or onActivityCreated. A null adapter
                // throws here and lands in the catch below.
                adapter.notifyDataSetChanged();
                loading = false;

            }
        } catch (Exception e) {
            if(getLifecycleActivity()==null){
            return;
        }
        SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
        String lang = sp.getString("lang", "");
        // Rebuilt from the current pageno, so this deletes the cache entry for the page being
        // shown.
        final String myurl = "http://203.0.113.10/~appuser/videofeed/videosgrid.php" + "?lang=" + lang + "&page=" + String.valueOf(pageno);
        if (db.getResponseCount(myurl) > 0) {
            db.deleteResponse(myurl);
        }
    }
}

    /**
     * Background fetch of the first page. It returns the body as a string, or null on any failure,
     * and onPostExecute reconciles that with the cache.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                InputStream is = new BufferedInputStream(urlConnection.getInputStream());
                // Get the server response

                reader = new BufferedReader(new InputStreamReader(is));
                StringBuffer buffer = new StringBuffer("");
                String line = "";
                // readLine strips line breaks, so a multi-line body is joined into one line. This
                // is harmless for JSON.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);

                }
                reader.close();


                return buffer.toString();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                // Runs after the early close on success as well, so the reader is closed again
                // there and any error from that is ignored.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception exc) {
                    }
                }
            }
            // Reached only after an exception, and a null result is what onPostExecute treats as a
            // connection failure.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // A failed fetch shows the offline dialog only when nothing is cached. With a
                // cached copy already drawn by loadingPopup, the spinner is just hidden.
                if (result == null) {
                    loadprogress1.setVisibility(View.GONE);
                    SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
                    String lang = sp.getString("lang", "");
                    final String myurl = "http://203.0.113.10/~appuser/videofeed/videosgrid.php" + "?lang=" + lang;

                    if (db.getResponseCount(myurl) == 0) {

                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_notification", bundle);
                        // Custom dialog body with two text links, item9 and item10, which lead to
                        // screens that can be used without the network.
                        View mView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.custom_offline_alertbox, null);
                        TextView favoritesLink = (TextView) mView.findViewById(R.id.item9);
                        TextView shoppingListLink = (TextView) mView.findViewById(R.id.item10);

                        AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity()).setTitle(getLifecycleActivity().getString(R.string.connection_error))
                                .setCancelable(false).setView(mView)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        // A new task is required because an AsyncTask instance can
                                        // be executed only once.
                                        firstPageTask = new GetData();
                                        SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
                                        String lang = sp.getString("lang", "");
                                        final String myurl = "http://203.0.113.10/~appuser/videofeed/videosgrid.php" + "?lang=" + lang;

                                        loadprogress1.setVisibility(View.VISIBLE);
                                        firstPageTask.execute(myurl);

                                    }
                                })
                                .setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Exit closes the hosting activity, while the neutral
                                        // button below only goes back.
                                        getLifecycleActivity().finish();
                                    }
                                }).setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getLifecycleActivity().onBackPressed();
                                    }
                                })
                                .create();
                        conDialog.show();
                        favoritesLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Pops this screen before opening favorites, so Back from
                                // favorites does not return to the failed grid.
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                FindPeopleFragment favorites = new FindPeopleFragment();
                                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, favorites, "favorites").addToBackStack("favorites").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                        shoppingListLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                ShoppinglistFragment shopping = new ShoppinglistFragment();
                                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, shopping, "shoppinglist").addToBackStack("shoppinglist").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);

                                }
                            }
                        });
                    }

                } else {

                    // A live response is compared with what loadingPopup drew from cache, and the
                    // cache is then replaced with it.
                    SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
                    String lang = sp.getString("lang", "");
                    final String myurl = "http://203.0.113.10/~appuser/videofeed/videosgrid.php" + "?lang=" + lang;
                    int count = db.getResponseCount(myurl);

                    if (count > 0) {
                        String existingresponse = db.getResponse(myurl);
                        // Only a changed response offers the refresh. An identical one changes
                        // nothing on screen.
                        if (!existingresponse.equals(result)) {
                            // Indefinite so it stays until the user acts or onStop dismisses it.
                            // Refresh swaps in a new instance whose loadingPopup draws from the
                            // response stored just below.
                            refreshsnackbar = Snackbar.make(rootView, getLifecycleActivity().getString(R.string.new_content), Snackbar.LENGTH_INDEFINITE).setAction(getLifecycleActivity().getString(R.string.refresh), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                    VideosGridFragment fragment = new VideosGridFragment();
                                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                    fragmentTransaction.replace(R.id.frame_container, fragment, "videosgrid").addToBackStack("videosgrid").commit();
                                }
                            });
                            refreshsnackbar.show();
                        }
                        // Deleting before the add below keeps a single stored response per URL.
                        db.deleteResponse(myurl);
                    } else if (count == 0) {
                        // Nothing was cached, so nothing is on screen yet, and this response is
                        // parsed and shown directly.
                        asyncprocess(result);
                        resultcode();

                    }
                    // Runs on both branches, so after any successful fetch the cache holds the
                    // newest server response.
                    db.addoffline(new Contact(myurl, result));
                }

            } catch (Exception e) {
                // Failures here are logged, and the cached first page is dropped so that a
                // possibly bad copy is not replayed next time.
                if (getLifecycleActivity()!=null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", bundle);

                    SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
                    String lang = sp.getString("lang", "");
                    final String myurl = "http://203.0.113.10/~appuser/videofeed/videosgrid.php" + "?lang=" + lang;
                    if (db.getResponseCount(myurl) > 0) {
                        db.deleteResponse(myurl);
                    }
                }


            }
        }
    }

    /**
     * Background fetch of page pageno. Its body matches GetData, and onPostExecute appends new
     * items to the existing grid instead of building it.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                InputStream is = new BufferedInputStream(urlConnection.getInputStream());
                // Get the server response

                reader = new BufferedReader(new InputStreamReader(is));
                StringBuffer buffer = new StringBuffer("");
                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();

                return buffer.toString();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception exc) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Same rule as the first page. The dialog appears only when this page has no
                // cached copy already on screen.
                if (result == null) {
                    loadprogress1.setVisibility(View.GONE);
                    SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
                    String lang = sp.getString("lang", "");
                    // Uses pageno as it is now, which still matches the fetched page because the
                    // scroll listener cancels this task before it increments pageno.
                    final String myurl = "http://203.0.113.10/~appuser/videofeed/videosgrid.php" + "?lang=" + lang + "&page=" + String.valueOf(pageno);

                    if (db.getResponseCount(myurl) == 0) {

                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_grid", bundle);

                        View mView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.custom_offline_alertbox, null);
                        TextView favoritesLink = (TextView) mView.findViewById(R.id.item9);
                        TextView shoppingListLink = (TextView) mView.findViewById(R.id.item10);

                        AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity()).setTitle(getLifecycleActivity().getString(R.string.connection_error))
                                .setCancelable(false).setView(mView)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        // Retry shows the spinners again and re-requests the same
                                        // pageno, keeping loading set so scrolling cannot start a
                                        // second request.
                                        progressbacklin.setVisibility(View.VISIBLE);
                                        loadprogress.setVisibility(View.VISIBLE);
                                        nextPageTask = new GetData2();
                                        SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
                                        String lang = sp.getString("lang", "");
                                        final String myurl = "http://203.0.113.10/~appuser/videofeed/videosgrid.php" + "?lang=" + lang + "&page=" + String.valueOf(pageno);
                                        nextPageTask.execute(myurl);
                                        loading = true;

                                    }
                                }).setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Exit here leaves only this screen, unlike the first-page
                                        // dialog, which finishes the activity.
                                        getLifecycleActivity().onBackPressed();
                                    }
                                }).setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The next scroll asks for the failed page again.
                                        pageno--;
                                        loading = false;
                                        progressbacklin.setVisibility(View.GONE);
                                        loadprogress.setVisibility(View.GONE);
                                    }
                                })
                                .create();
                        conDialog.show();
                        favoritesLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                FindPeopleFragment favorites = new FindPeopleFragment();
                                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, favorites, "favorites").addToBackStack("favorites").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                        shoppingListLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                ShoppinglistFragment shopping = new ShoppinglistFragment();
                                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, shopping, "shoppinglist").addToBackStack("shoppinglist").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);

                                }
                            }
                        });

                    }
                } else {
                    SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
                    String lang = sp.getString("lang", "");
                    final String myurl = "http://203.0.113.10/~appuser/videofeed/videosgrid.php" + "?lang=" + lang + "&page=" + String.valueOf(pageno);

                    // When the scroll listener already drew a cached copy, the live one only
                    // replaces the cache, so no items are appended twice.
                    int count = db.getResponseCount(myurl);
                    if (count > 0) {
                        db.deleteResponse(myurl);
                    } else if (count == 0) {
                        // No cached copy was drawn, so this response is appended and the grid
                        // refreshed.
                        asyncprocess(result);
                        resultcode2();
                    }
                    // Always stores the latest response for the page URL, replacing any copy
                    // deleted above.
                    db.addoffline(new Contact(myurl, result));
                }
            } catch (Exception e) {
                // Instead of dropping the cache, a failure here opens an email draft to the
                // feedback address with diagnostic text.
                if (getLifecycleActivity()!=null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", bundle);
                    // SENDTO with a "mailto:" URI limits the chooser to email apps. NEW_TASK lets
                    // the chooser launch from this callback.
                    Intent message = new Intent(Intent.ACTION_SENDTO);
                    message.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    message.setData(Uri.parse("mailto:"));
                    message.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    message.putExtra(Intent.EXTRA_SUBJECT, getString(getLifecycleActivity().getApplicationInfo().labelRes));
                    // The body carries the exception, its top stack frame, this task's class name
                    // and the raw response, so the report arrives with the data that failed.
                    message.putExtra(Intent.EXTRA_TEXT, "_________________" +
                            "\nException : " + e.toString() + "\nLine no : " + e.getStackTrace()[0].getLineNumber() + "\nClassname : " + this.getClass().getName().toString() + "\n\nResponse Data : " + result +
                            "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                    getLifecycleActivity().startActivity(Intent.createChooser(message, "Drop us a mail to resolve this issue and improve the app!"));
                }


            }
        }
    }

    /**
     * The refresh snackbar is indefinite, so it is dismissed here to keep it from outliving the
     * screen.
     */
    @Override
    public void onStop() {
        if (refreshsnackbar != null) {
            refreshsnackbar.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Clears items only when the fragment itself ends, so a view rebuilt from the back stack
        // still re-binds the loaded pages.
        allItems.clear();
        try {
            // Both tasks are cancelled so their onPostExecute cannot touch this fragment's views
            // or data after it is destroyed.
            if (firstPageTask != null) {
                firstPageTask.cancel(true);
            }
            if (nextPageTask != null) {
                nextPageTask.cancel(true);
            }
        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }

        if (loadprogress != null) {
            loadprogress.setVisibility(View.GONE);
        }
        // Detaches the adapter from the list before the fragment goes away.
        if (adapter != null) {
            list.setAdapter(null);
        }
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }

    /**
     * Returns a String array because EXTRA_EMAIL takes a list of recipients.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"support@feedback.example"};
    }
}
