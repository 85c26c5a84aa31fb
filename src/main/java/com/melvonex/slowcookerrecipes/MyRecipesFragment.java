/*
 * Shows the signed-in user's own recipes as a paged grid, fetched from a remote PHP endpoint that
 * is keyed by the stored email. GetData loads the first page and fills allItems on a background
 * thread. It caches the raw JSON in DatabaseHandler under the exact request URL. On failure it
 * rebuilds the list from that cache, or shows a retry dialog when nothing is cached. After a fresh
 * first page has been shown, a scroll listener starts GetData2 for page pageno+1 once the last
 * visible item is near the end, and the loading flag holds back further requests until that page
 * settles. A banner ad is requested only for non-premium users, and the floating button opens
 * AddRecipeFragment.
 */
package com.melvonex.slowcookerrecipes;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRecipesFragment extends Fragment {
    View rootView;
    /**
     * Items backing the adapter. GetData appends to it from its background thread, and GetData2
     * appends a whole page on the main thread. onDestroy clears it.
     */
    List<Object> allItems = new ArrayList<>();
    /**
     * Besides holding the URL being parsed, this doubles as a result flag. Each parse resets it to
     * "" before its loop, so it stays empty after a response whose data array has no items.
     */
    String imageUrl;
    private TextView emptyTitle, emptyHint;
    private static Typeface typeFace;
    RecyclerView list;
    LinearLayout progressbacklin;
    ProgressBar loadprogress;
    ProgressBar loadprogress1;
    GetData firstPageTask;
    GetData2 nextPageTask;
    /**
     * Null means no list has been shown by this instance yet. onActivityCreated uses this to
     * choose between fetching the first page and reusing allItems.
     */
    RecyclerViewAdapterMyrecipe adapter = null;
    /**
     * Last page number requested. The first request sends no page parameter, so scroll-triggered
     * requests start at page 2.
     */
    int pageno = 1;
    private GridLayoutManager lLayout;
    /**
     * True while a next-page request is pending. This blocks the scroll listener from starting
     * another one.
     */
    boolean loading = false;
    int totalItemCount;
    int lastVisibleItem;
    String email;
    String recipeId;
    String title;
    /**
     * Paging starts once the last visible position is within this many items of the end. For
     * example, with 20 items the last visible index 16 gives 20 <= 16 + 4, which triggers a
     * request.
     */
    int visibleThreshold = 4;
    DatabaseHandler db;
    private FirebaseAnalytics mFirebaseAnalytics;

    public MyRecipesFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_myrecipes, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The span count comes from an integer resource, so the number of grid columns can differ
        // between screen-size resource qualifiers.
        lLayout = new GridLayoutManager(getLifecycleActivity(), getResources().getInteger(R.integer.screen_size_finder));
        list = (RecyclerView) rootView.findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        Bundle bundle = new Bundle();
        bundle.putString("search_results", "search_results");
        mFirebaseAnalytics.logEvent("myrecipes", bundle);
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        typeFace = ResourcesCompat.getFont(getLifecycleActivity(), R.font.roboto_light);
        emptyTitle = (TextView) rootView.findViewById(R.id.tv1);
        emptyHint = (TextView) rootView.findViewById(R.id.tv2);
        emptyTitle.setTypeface(typeFace, Typeface.BOLD);
        emptyHint.setTypeface(typeFace);
        emptyTitle.setVisibility(View.GONE);
        emptyHint.setVisibility(View.GONE);
        db = new DatabaseHandler(getLifecycleActivity());
        String screenTitle = getLifecycleActivity().getString(R.string.my_recipes);
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(screenTitle);
        // Hides a search view held statically on MainActivity, because this screen offers no
        // search.
        MainActivity.search.setVisibility(View.GONE);
        final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
        // The banner stays hidden until an ad actually loads, so a failed or skipped request
        // leaves no empty space.
        adView.setVisibility(View.GONE);
        final SharedPreferences sharedPreferences = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // A missing key reads as 0, so users are treated as non-premium by default, and any other
        // value skips the ad request entirely.
        Integer premium = Integer.valueOf(sharedPreferences.getInt("premiumuser", 0));
        if (premium == 0) {
            Integer termsaccept = Integer.valueOf(sharedPreferences.getInt("termsaccept", 0));
            // Any value other than 2, including the default 0, requests a standard ad. Only 2 adds
            // the extras below.
            if (termsaccept != 2) {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }

                });
            } else {
                // non-personalized ads
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }

                });

            }
        }

        progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        // These two views belong to next-page loading. The first-page spinner, loadprogress1, is
        // left as laid out until GetData finishes.
        progressbacklin.setVisibility(View.INVISIBLE);
        loadprogress.setVisibility(View.INVISIBLE);
        SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // URL-encoding keeps characters such as '+' or '@' intact in the query string. With no
        // stored email the query becomes "email=".
        email = Uri.encode(pref.getString("email", ""));
        // A fresh instance has no adapter, so it fetches page one. An instance coming back from
        // the back stack still holds its adapter and allItems.
        if (adapter == null) {
            loadingPopup();
        } else {
            // Reuses the items already loaded instead of refetching. pageno and loading keep their
            // earlier values, so paging continues where it stopped.
            loadprogress1.setVisibility(View.INVISIBLE);
            adapter = new RecyclerViewAdapterMyrecipe(getLifecycleActivity(), allItems);
            list.setAdapter(adapter);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = lLayout.getItemCount();
                    lastVisibleItem = lLayout.findLastVisibleItemPosition();
                    // Both values come from the layout manager on every scroll callback. A request
                    // is made only when none is pending and the end of the list is near.
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // pageno is advanced before the request. GetData2 steps it back if the
                        // page fails.
                        pageno++;
                        progressbacklin.setVisibility(View.VISIBLE);
                        loadprogress.setVisibility(View.VISIBLE);
                        nextPageTask = new GetData2();
                        String url = "https://203.0.113.10/~appfiles/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email=" + email + "&page=" + Integer.toString(pageno);
                        nextPageTask.execute(url);
                        // This is set right after execute, but both run on the main thread, so no
                        // other scroll callback can run between them.
                        loading = true;
                    }
                }
            });
        }

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.buttonFloat);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Fragment fr = new AddRecipeFragment();
                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                fragmentTransaction.replace(R.id.frame_container, fr, "addrecipe");
                // Adding the transaction to the back stack lets Back return to this fragment,
                // which then takes the adapter-reuse branch above.
                fragmentTransaction.addToBackStack("addrecipe").commit();

            }
        });
    }

    /**
     * Starts the first-page fetch with no page parameter. This URL string must match the cache key
     * built in GetData.onPostExecute character for character, or cached responses are never found.
     */
    private void loadingPopup() {
        firstPageTask = new GetData();
        String url = "https://203.0.113.10/~appfiles/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email=" + email;
        firstPageTask.execute(url);

    }


    /**
     * Fetches the first page. doInBackground returns the raw JSON, or null on any failure.
     * onPostExecute then picks between showing fresh data, showing cached data, or showing an
     * offline dialog.
     */
    public class GetData extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // getInputStream throws an IOException for HTTP error statuses, so those responses
                // also end in a null return.
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer buffer = new StringBuffer("");
                String line = "";
                // readLine drops line breaks, so the lines are joined without separators. That is
                // harmless for JSON.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                String json = buffer.toString();
                JSONObject jsonobject = new JSONObject(json);
                // A missing "data" key, or a value that is not an array, throws an exception. The
                // generic catch below turns it into null, which is handled the same way as being
                // offline.
                JSONArray jarray = (JSONArray) jsonobject.get("data");
                imageUrl = "";
                title = "";
                recipeId = "";
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject object = jarray.getJSONObject(i);
                    imageUrl = (String) object.get("source");
                    // request larger image sizes
                    imageUrl = imageUrl.replaceAll("width=266", "width=400");
                    imageUrl = imageUrl.replaceAll("height=182", "height=300");
                    imageUrl = imageUrl.replaceAll("w_266", "w_400");
                    imageUrl = imageUrl.replaceAll("h_182", "h_300");
                    // Titles come from "qsource" and ids from "id". Each cast throws if the server
                    // sends a non-string value, which also makes the whole result null.
                    title = (String) object.get("qsource");

                    recipeId = (String) object.get("id");
                    // Items go straight into the shared list here. If parsing fails partway, the
                    // items added before the failure stay in allItems even though null is
                    // returned.
                    allItems.add(new ItemObjectFav(recipeId, title, imageUrl));
                }

                return json;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ignored) {
            }
            finally {
                if (urlConnection != null) urlConnection.disconnect();
                if (reader != null) {
                    try {

                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            // Reached only after an exception. Null is how onPostExecute learns that the fetch or
            // parse failed.
            return null;

        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            loadprogress1.setVisibility(View.INVISIBLE);
            try {
                // A null response means the network fetch or parse failed, so the code tries the
                // cache before bothering the user.
                if (response == null) {
                    // offline: fall back to the cached response if there is one
                    int responseCount = db.getResponseCount("https://203.0.113.10/~appfiles/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email=" + email);
                    if (responseCount > 0) {
                        String responseFromDb = db.getResponse("https://203.0.113.10/~appfiles/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email=" + email);
                        try {
                            JSONObject jsonobject = new JSONObject(responseFromDb);
                            JSONArray jarray = (JSONArray) jsonobject.get("data");
                            // Resetting before the loop means a cached response with an empty data
                            // array leaves imageUrl empty, which triggers the no-result snackbar.
                            imageUrl = "";
                            title = "";
                            recipeId = "";
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject object = jarray.getJSONObject(i);
                                imageUrl = (String) object.get("source");
                                imageUrl = imageUrl.replaceAll("width=266", "width=400");
                                imageUrl = imageUrl.replaceAll("height=182", "height=300");
                                imageUrl = imageUrl.replaceAll("w_266", "w_400");
                                imageUrl = imageUrl.replaceAll("h_182", "h_300");
                                title = (String) object.get("qsource");
                                recipeId = (String) object.get("id");
                                allItems.add(new ItemObjectFav(recipeId, title, imageUrl));
                            }
                        } catch (Exception e) {

                        }
                        if(imageUrl.length()==0)
                            Snackbar.make(rootView, getLifecycleActivity().getString(R.string.no_result), Snackbar.LENGTH_LONG).show();
                        // The cached list is shown without a scroll listener. Paging stays off
                        // until a fresh first page is loaded.
                        adapter = new RecyclerViewAdapterMyrecipe(getLifecycleActivity(), allItems);
                        list.setAdapter(adapter);
                    } else {
                        // There is no cache to fall back on, so the failure is logged to analytics
                        // and the user is asked how to continue.
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_searchresult", bundle);
                        LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
                        final View layout = inflater.inflate(R.layout.custom_offline_alertbox, null);
                        TextView item9 = (TextView) layout.findViewById(R.id.item9);
                        TextView item10 = (TextView) layout.findViewById(R.id.item10);
                        // The dialog cannot be cancelled, so the user must retry, exit, go back,
                        // or use one of the two links in the custom layout.
                        AlertDialog alertD = new AlertDialog.Builder(getLifecycleActivity())
                                .setTitle(getLifecycleActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(layout)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // An AsyncTask instance can execute only once, so a retry
                                        // needs a new GetData. The spinner is shown again while it
                                        // runs.
                                        firstPageTask = new GetData();
                                        String url = "https://203.0.113.10/~appfiles/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email=" + email;
                                        loadprogress1.setVisibility(View.VISIBLE);
                                        firstPageTask.execute(url);
                                    }
                                })
                                .setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Exit closes the whole hosting activity, not just this
                                        // screen.
                                        getLifecycleActivity().finish();
                                    }
                                })
                                .setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        getLifecycleActivity().onBackPressed();
                                    }
                                })
                                .create();
                        alertD.show();
                        item9.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Pops this screen off the back stack first, so that Back from the
                                // next screen does not return to the failed list.
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                final Fragment fr = new FindPeopleFragment();
                                final FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fr, "favorites");
                                fragmentTransaction.addToBackStack("favorites").commit();
                                try {
                                    // The dialog is dismissed after navigating. A failure to
                                    // dismiss is only logged.
                                    alertD.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }

                            }
                        });
                        item10.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Follows the same pattern as the link above, but opens the
                                // shopping list instead.
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                final Fragment fr = new ShoppinglistFragment();
                                final FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fr, "shoppinglist");
                                fragmentTransaction.addToBackStack("shoppinglist").commit();
                                try {
                                    alertD.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }

                            }
                        });
                    }
                } else {

                    loadprogress1.setVisibility(View.INVISIBLE);
                    // replace the cached response with the fresh one
                    int responseCount = db.getResponseCount("https://203.0.113.10/~appfiles/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email=" + email);
                    if (responseCount > 0) {
                        db.deleteResponse("https://203.0.113.10/~appfiles/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email=" + email);
                    }
                    // The raw JSON is stored as is, so the offline branch above reparses it with
                    // the same rules.
                    db.addoffline(new Contact("https://203.0.113.10/~appfiles/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email=" + email, response));
                    // An empty imageUrl means the fresh response had no items. In that case the
                    // empty-state texts are shown and no adapter is set, so adapter stays null.
                    if(imageUrl.length()==0){
                        emptyTitle.setVisibility(View.VISIBLE);
                        emptyHint.setVisibility(View.VISIBLE);
                    }
                    else {
                        emptyTitle.setVisibility(View.GONE);
                        emptyHint.setVisibility(View.GONE);
                        // The adapter and scroll listener are set up only when there are items.
                        // This is the point where paging becomes possible.
                        adapter = new RecyclerViewAdapterMyrecipe(getLifecycleActivity(), allItems);
                        list.setAdapter(adapter);
                        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            totalItemCount = lLayout.getItemCount();
                            lastVisibleItem = lLayout.findLastVisibleItemPosition();
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                // This listener follows the same trigger rule as the one in
                                // onActivityCreated. Both build the next-page URL from the same
                                // base plus the page number.
                                pageno = pageno + 1;
                                progressbacklin.setVisibility(View.VISIBLE);
                                loadprogress.setVisibility(View.VISIBLE);
                                nextPageTask = new GetData2();
                                String url = "https://203.0.113.10/~appfiles/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email=" + email + "&page=" + Integer.toString(pageno);
                                nextPageTask.execute(url);
                                loading = true;
                            }
                        }
                    });

                    }
                }
            } catch (Exception e) {
                // getLifecycleActivity() may be null if the fragment has detached. In that case
                // the error is swallowed without any report.
                if (getLifecycleActivity() != null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", bundle);
                    // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to email apps.
                    // The recipient list comes from the extra instead.
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                            getString(getLifecycleActivity().getApplicationInfo().labelRes));
                    // The body carries the exception, the line number of its first stack frame,
                    // the class name and the raw response, so the report can be traced back.
                    emailIntent.putExtra(Intent.EXTRA_TEXT,
                            "_________________"
                                    + "\n" + "Exception : "
                                    + e.toString()
                                    + "\nLine no : "
                                    + e.getStackTrace()[0].getLineNumber()
                                    + "\nClassname : "
                                    + getClass().getName().toString()
                                    + "\n\nResponse Data : "
                                    + response
                                    + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                    getLifecycleActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
                }
            }
        }
    }

    /**
     * Fetches one later page. It collects that page's items into its own list so that nothing
     * reaches allItems until onPostExecute runs on the main thread.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {
        /**
         * Each scroll trigger creates a new task, so every page gets a fresh list.
         */
        List<Object> pageItems = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer buffer = new StringBuffer("");
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                String json = buffer.toString();
                JSONObject jsonobject = new JSONObject(json);
                JSONArray jarray = (JSONArray) jsonobject.get("data");
                // This resets the shared imageUrl field, which onPostExecute reads to tell whether
                // this page had any items.
                imageUrl = "";
                title = "";
                recipeId = "";
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject object = jarray.getJSONObject(i);
                    imageUrl = (String) object.get("source");
                    imageUrl = imageUrl.replaceAll("width=266", "width=400");
                    imageUrl = imageUrl.replaceAll("height=182", "height=300");
                    imageUrl = imageUrl.replaceAll("w_266", "w_400");
                    imageUrl = imageUrl.replaceAll("h_182", "h_300");
                    title = (String) object.get("qsource");
                    recipeId = (String) object.get("id");
                    // Unlike GetData, the parsed items stay in pageItems. A page that fails
                    // partway therefore adds nothing to the visible list.
                    pageItems.add(new ItemObjectFav(recipeId, title, imageUrl));
                }
                return json;
            } catch (IOException e) {
                e.printStackTrace();
            }catch (Exception ignored){}
             finally {
                if (urlConnection != null) urlConnection.disconnect();
                if (reader != null) {
                    try {

                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The first-page spinner is hidden here as well, in case it was still visible.
            loadprogress1.setVisibility(View.INVISIBLE);
            try {
                if (response != null) {
                    progressbacklin.setVisibility(View.INVISIBLE);
                    loadprogress.setVisibility(View.INVISIBLE);
                    // an empty page leaves loading set, so no further pages are requested
                    if (imageUrl.length() != 0) {
                        emptyTitle.setVisibility(View.GONE);
                        emptyHint.setVisibility(View.GONE);
                        // The whole page is appended at once, and then the adapter is told to
                        // redraw the complete data set.
                        allItems.addAll(pageItems);
                        adapter.notifyDataSetChanged();
                        // Clearing the flag re-enables the scroll listener for the next page.
                        loading = false;
                    }

                } else {
                    // the page failed: hide the spinner and ask for the same page on the next scroll
                    progressbacklin.setVisibility(View.INVISIBLE);
                    loadprogress.setVisibility(View.INVISIBLE);
                    // For example, if the request for page 3 fails, pageno goes back to 2, and the
                    // next scroll trigger asks for page 3 again.
                    pageno--;
                    loading = false;
                }
            } catch (Exception e) {
                // Builds the same email report as GetData, so either loader's failure reaches the
                // feedback address in one format.
                if (getLifecycleActivity() != null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", bundle);
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                            getString(getLifecycleActivity().getApplicationInfo().labelRes));
                    emailIntent.putExtra(Intent.EXTRA_TEXT,
                            "_________________"
                                    + "\n" + "Exception : "
                                    + e.toString()
                                    + "\nLine no : "
                                    + e.getStackTrace()[0].getLineNumber()
                                    + "\nClassname : "
                                    + getClass().getName().toString()
                                    + "\n\nResponse Data : "
                                    + response
                                    + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                    getLifecycleActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
                }

            }
        }
    }
    /**
     * Returns a new array on each call. EXTRA_EMAIL expects a String array rather than a single
     * string.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@mailbox.example"};
    }

    /**
     * Clears the list and cancels both tasks. A cancelled AsyncTask does not call onPostExecute,
     * so no view updates arrive after this point.
     */
    @Override
    public void onDestroy() {
        allItems.clear();
        try {
            if (firstPageTask != null)
                firstPageTask.cancel(true);
            if (nextPageTask != null)
                nextPageTask.cancel(true);
        }catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }
        if (adapter != null) {
            // Detaching the adapter releases the RecyclerView's hold on it before the fragment is
            // destroyed.
            list.setAdapter(null);
        }

        super.onDestroy();
    }
}
