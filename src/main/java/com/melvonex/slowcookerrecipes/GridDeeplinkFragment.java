/*
 * Shows the recipe search results for a query passed in the fragment arguments as a paginated
 * grid. It also hides the search box, logs an analytics event and may load a banner ad. Each page
 * is fetched from a remote search endpoint by an AsyncTask: GetData loads the first page and
 * GetData2 loads every later page. Both use the local DatabaseHandler as a response cache keyed by
 * the full request URL. A cached copy is rendered at once, while the network fetch still runs and
 * only replaces the stored copy. Parsed items build up in allItems, which the grid adapter reads,
 * and the fields pageno and loading coordinate the scroll-driven page requests.
 */
package com.melvonex.slowcookerrecipes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Grid fragment opened from a deep link. Its views are looked up in onActivityCreated, so
 * onCreateView must run first and rootView must stay set for the rest of the lifecycle.
 */
public class GridDeeplinkFragment extends Fragment {

    /**
     * Grid layout manager. Its column count comes from an integer resource, and the scroll
     * listeners also use it to find the last visible position.
     */
    private GridLayoutManager lLayout;
    RecyclerView list;
    RecyclerViewAdapterSearch adapter=null;
    ProgressBar loadprogress;
    ProgressBar loadprogress1;
    LinearLayout progressbacklin;
    /**
     * Scratch fields written by asyncprocess. After a parse, photos holds the image URL of the
     * last item read, or "" when the page had no items, and resultcode and resultcode2 test it to
     * see whether anything arrived.
     */
    String photos, qphotos, pid, searchquery;
    /**
     * Every item parsed from every page so far, in arrival order. The adapter reads this same
     * list, so new pages become visible through notifyDataSetChanged rather than a new adapter.
     */
    List<Object> allItems = new ArrayList<Object>();

    private FirebaseAnalytics mFirebaseAnalytics;

    int totalItemCount;
    DatabaseHandler db;
    View rootView;
    /**
     * Page number for the next-page request. It is incremented before each request, so the first
     * scroll fetch asks for page 2, because the first page is requested without a pageno
     * parameter.
     */
    int pageno = 1;
    /**
     * True while a next-page request is pending. Only resultcode2 (after a non-empty page) and the
     * Cancel button of the offline dialog set it back to false, so a page that returns no items
     * leaves it true and scrolling then requests no further pages.
     */
    boolean loading = false;
    /**
     * The two in-flight tasks are kept so that onDestroy can cancel them, and so that a new
     * next-page request cancels the previous one.
     */
    GetData2 nextPageTask;
    GetData firstPageTask;
    /**
     * Number of items from the end of the list at which the next page is requested.
     */
    int lastVisibleItem, visibleThreshold = 4;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // Only inflates the layout. All view lookups wait until onActivityCreated, which reads
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_searchrecycler, container, false);

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The column count is a resource integer, so it can differ by screen size qualifier
        // without changing code.
        lLayout = new GridLayoutManager(getLifecycleActivity(), getResources().getInteger(R.integer.screen_size_finder));
        list = rootView.findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        // Records one analytics event each time this grid is opened.
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString("deeplink_grid", "deeplink_grid");
        mFirebaseAnalytics.logEvent("deeplink_grid", analyticsBundle);

        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Reads a static view on MainActivity, so MainActivity must have initialised search before
        // this fragment is attached.
        MainActivity.search.setVisibility(View.GONE);

        db = new DatabaseHandler(getLifecycleActivity());

        // The unencoded query becomes the toolbar title. The copy kept in searchquery is then
        // changed for use in request URLs only.
        searchquery = getArguments().getString("searchquery");
        ((MainActivity)getLifecycleActivity()).getSupportActionBar().setTitle(searchquery);

        // Slashes are removed before encoding, and the encoded text is spliced directly into every
        // request URL and cache key. For example, "beef/stew pot" becomes "beefstew pot" and then
        // "beefstew+pot".
        searchquery = searchquery.replaceAll("/", "");
        try {
            // If encoding throws, the exception is ignored and searchquery keeps its
            // slash-stripped, unencoded form.
            searchquery = URLEncoder.encode(searchquery, "utf-8");
        } catch (Exception e) {
        }


        // The ad view starts hidden and is only shown from onAdLoaded, so a failed or skipped load
        // never leaves an empty banner on screen.
        final AdView adView = rootView.findViewById(R.id.adViewsearch);
        adView.setVisibility(View.GONE);
        SharedPreferences prefuser = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Ads are requested only when the premiumuser preference is 0. With any other value the
        // banner stays hidden and no request is made.
        Integer premiumuserad = prefuser.getInt("premiumuser", 0);
        if (premiumuserad == 0) {
            Integer accepted = prefuser.getInt("termsaccept", 0);
            // A termsaccept value of 2 selects the request below that carries the AdMob "npa"="1"
            // extra, which asks for non-personalised ads. Any other value sends a plain request.
            if (accepted != 2) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        // There are two progress indicators. progressbacklin with loadprogress covers next-page
        // loads and starts hidden, while loadprogress1 covers the first page and is left in its
        // layout state until a first-page result arrives.
        progressbacklin = rootView.findViewById(R.id.progressbacklin);
        loadprogress = rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);

        // A null adapter means no first page has been shown yet, so the first-page fetch starts.
        // Otherwise the items already in allItems are shown again without a network call.
        if(adapter == null) {
            loadingPopup();
        }
        else
        {
            loadprogress1.setVisibility(View.GONE);
            // Rebuilds the adapter over the existing allItems list and adds the same scroll-paging
            // listener that resultcode attaches after a first load.
            adapter = new RecyclerViewAdapterSearch(getLifecycleActivity(), allItems);
            list.setAdapter(adapter);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Checked on every scroll event. The total comes from the layout manager, so
                    // it matches what the adapter currently holds.
                    totalItemCount = lLayout.getItemCount();
                    lastVisibleItem = lLayout.findLastVisibleItemPosition();
                    // A page is requested once the last visible position is within
                    // visibleThreshold of the end. For example, with 20 items and position 16
                    // visible, 20 <= 16 + 4, so the next page loads. The loading flag stops
                    // repeated scroll events from starting overlapping requests.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                        // pageno is advanced before the URL is built, so the URL, the cache key
                        // and the later lookup in GetData2 all use the new page number.
                        pageno++;
                        progressbacklin.setVisibility(View.VISIBLE);
                        loadprogress.setVisibility(View.VISIBLE);
                        // Any previous next-page task is cancelled before it is replaced, so at
                        // most one is tracked.
                        if (nextPageTask != null) {
                            nextPageTask.cancel(true);
                        }
                        nextPageTask = new GetData2();
                        SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                        String lang = pref.getString("lang", "");
                        String region = pref.getString("region", "");
                        // The exact URL string doubles as the cache key. The same concatenation is
                        // repeated in GetData2 and resultcode2, and all copies must stay identical
                        // or cache lookups and deletes will miss.
                        String url = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&pageno=" + Integer.toString(pageno) + "&lang=" + lang + "&region=" + region;
                        // Set before the cache check, because resultcode2 may clear it again
                        // straight away when a cached page holds items.
                        loading = true;
                        // A cached copy of this page is rendered immediately. The network task
                        // below still runs, and on success it only refreshes the stored copy
                        // without rendering it again.
                        if (db.getResponseCount(url) > 0) {
                            String responsedata = db.getResponse(url);
                            asyncprocess(responsedata);
                            resultcode2();
                        }
                        // Always executed, even after a cache hit, so the cached response gets
                        // replaced by the current server response.
                        nextPageTask.execute(url);

                    }
                }
            });
        }



    }

    /**
     * Starts the first-page load. It builds the URL without pageno, renders a cached response for
     * that URL straight away if one exists, and then always starts GetData to fetch the same URL,
     * whose result either renders the page (no cache entry) or only refreshes the cache.
     */
    private void loadingPopup()
    {

        firstPageTask = new GetData();
        SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        String lang = pref.getString("lang", "");
        String region = pref.getString("region", "");
        // First-page URL and cache key. It has no pageno parameter, unlike the next-page URLs, so
        // the two sets of cache entries never collide.
        String url = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&lang=" + lang + "&region=" + region;
        if (db.getResponseCount(url) > 0) {
            String responsedata = db.getResponse(url);
            asyncprocess(responsedata);
            resultcode();
        }
        firstPageTask.execute(url);




    }

    /**
     * Parses one response of the form {"data":[{source, qsource, id}, ...]} and appends one
     * ItemObjectFav per entry to allItems. Any exception is swallowed, so entries read before a
     * failure stay in the list. If the JSON cannot be parsed at all, photos keeps its previous
     * value, which is null before the first successful parse.
     */
    public void asyncprocess(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // The cast expects "data" to be a JSON array. A missing key or a different type
            // throws, and the catch below absorbs it.
            JSONArray posts = (JSONArray) jsonObject.get("data");
            // Reset before the loop, so that after an empty "data" array photos is "" and the
            // result handlers treat the page as having no items.
            photos = "";
            qphotos = "";
            pid = "";
            for (int i = 0; i < posts.length(); i++) {
                JSONObject post = (JSONObject) posts.get(i);
                // After the loop, photos holds only the last entry's source, which is enough for
                // the callers' emptiness check.
                photos = (String) post.get("source");
                // Request larger image sizes than the listed ones
                photos = photos.replaceAll("width=266", "width=400");
                photos = photos.replaceAll("height=182", "height=300");

                // The same upscaling for the underscore style. For example, "w_266,h_182" becomes
                // "w_400,h_300". Other sizes are left unchanged.
                photos = photos.replaceAll("w_266", "w_400");
                photos = photos.replaceAll("h_182", "h_300");
                qphotos = (String) post.get("qsource");
                pid = (String) post.get("id");
                // Constructor order is id, qsource, then the rewritten source.
                allItems.add(new ItemObjectFav(pid, qphotos, photos));

            }

        }
        catch (Exception e)
        {}
    }

    /**
     * Shows the first page after asyncprocess. If nothing was parsed it shows a "no result"
     * snackbar. Otherwise it creates the adapter over allItems and attaches the scroll listener
     * that drives paging. If anything throws, the cached first-page response is deleted so a bad
     * entry is not rendered again.
     */
    public void resultcode() {
        try {
            loadprogress1.setVisibility(View.GONE);
            // Throws a NullPointerException when no parse has ever reset photos. That sends
            // control to the catch, which drops the cached first-page response.
            if (photos.length() == 0) {
                Snackbar snackbar = Snackbar
                        .make(rootView, getLifecycleActivity().getString(R.string.no_result), Snackbar.LENGTH_LONG);
                snackbar.show();

            } else {
                // The adapter is created here only once the first page has items, and its non-null
                // value is what onActivityCreated checks to skip refetching.
                adapter = new RecyclerViewAdapterSearch(getLifecycleActivity(), allItems);
                list.setAdapter(adapter);

                // Duplicates the paging listener from onActivityCreated. Changes to the threshold
                // logic or the URL must be made in both places.
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        totalItemCount = lLayout.getItemCount();
                        lastVisibleItem = lLayout.findLastVisibleItemPosition();
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                            pageno++;
                            progressbacklin.setVisibility(View.VISIBLE);
                            loadprogress.setVisibility(View.VISIBLE);
                            if (nextPageTask != null) {
                                nextPageTask.cancel(true);
                            }
                            nextPageTask = new GetData2();
                            SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                            String lang = pref.getString("lang", "");
                            String region = pref.getString("region", "");
                            String url = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&pageno=" + Integer.toString(pageno) + "&lang=" + lang + "&region=" + region;
                            loading = true;
                            if (db.getResponseCount(url) > 0) {
                                String responsedata = db.getResponse(url);
                                asyncprocess(responsedata);
                                resultcode2();
                            }
                            nextPageTask.execute(url);
                        }
                    }
                });
            }
        }
        catch (Exception e) {
            // The activity may be gone if the fragment was detached, and in that case nothing is
            // cleaned up.
            if(getLifecycleActivity()!=null) {
                SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                String lang = pref.getString("lang", "");
                String region = pref.getString("region", "");
                if (db.getResponseCount("http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&lang=" + lang + "&region=" + region) > 0) {
                    db.deleteResponse("http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&lang=" + lang + "&region=" + region);
                }
            }
        }
    }

    /**
     * Finishes a next-page load by hiding all progress indicators. Only when the page had items
     * does it refresh the grid and clear loading. An empty page leaves loading true, which stops
     * further scroll requests.
     */
    public void resultcode2() {
        try {
            loadprogress1.setVisibility(View.GONE);
            progressbacklin.setVisibility(View.GONE);
            loadprogress.setVisibility(View.GONE);

            // The adapter already holds allItems, so notifyDataSetChanged is enough to show the
            // appended items.
            if (photos.length() != 0) {
                adapter.notifyDataSetChanged();
                loading = false;
            }
        }
        catch (Exception e) {
            // On failure, the cached copy of the current page is deleted. The key uses the pageno
            // value at the moment of the failure.
            if(getLifecycleActivity()!=null) {
                SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                String lang = pref.getString("lang", "");
                String region = pref.getString("region", "");
                if (db.getResponseCount("http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&pageno=" + Integer.toString(pageno) + "&lang=" + lang + "&region=" + region) > 0) {
                    db.deleteResponse("http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&pageno=" + Integer.toString(pageno) + "&lang=" + lang + "&region=" + region);
                }
            }
        }
    }



    /**
     * Clears the shared item list and cancels both tasks. Since cancel happens before the result
     * is delivered, onPostExecute is skipped and never touches the destroyed views.
     */
    @Override
    public void onDestroy() {

        // Clearing allItems empties the list the adapter reads, so the adapter is detached below
        // as well.
        allItems.clear();
        try {
            // Cancellation passes true, so a task blocked on network reads may be interrupted.
            if (firstPageTask != null) {
                firstPageTask.cancel(true);
            }
            if(nextPageTask != null)
            {
                nextPageTask.cancel(true);
            }

        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }

        if (loadprogress1 != null) {
            loadprogress1.setVisibility(View.GONE);
        }

        // The adapter is detached only if one was ever created.
        if (adapter != null) {
            list.setAdapter(null);
        }
        super.onDestroy();

    }




    /**
     * Fetches the first page in the background and, on the main thread, renders it, refreshes the
     * cache, or shows the offline dialog.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        /**
         * Reads the whole response body and joins the lines without separators. It returns null on
         * any failure, and onPostExecute treats null as a connection failure.
         */
        @Override
        protected String doInBackground(String... uri) {
            BufferedReader reader = null;
            HttpURLConnection con = null;

            try {
                // Only the first URL argument is used.
                URL url = new URL(uri[0]);

                con = (HttpURLConnection) url.openConnection();
                BufferedInputStream buf = new BufferedInputStream(con.getInputStream());

                reader = new BufferedReader(new InputStreamReader(buf));

                StringBuffer sb = new StringBuffer("");
                String lines = "";

                // readLine drops line terminators, so a multi-line body arrives as one string.
                // JSON parsing still works because newlines are only whitespace.
                while ((lines = reader.readLine()) != null) {
                    sb.append(lines);
                }
                // The finally block closes the reader again. A second close, or a close on a null
                // reader, throws and is ignored there.
                reader.close();
                return sb.toString();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                try {
                    reader.close();
                } catch (Exception e) {
                }

            }
            // Reached only when an exception was caught.
            return null;
        }

        /**
         * Decides what to do with the first-page result by checking the cache entry for its URL.
         * With no response and no cache, it shows an offline dialog. With no response but a cache
         * entry, the cached page is already on screen and it returns. With a response, it either
         * renders and stores it (no cache) or only replaces the stored copy (cache).
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
 // The whole handler runs inside a try, because it touches views and the activity, which may
 // already be gone when the task finishes.
 try {  if (result == null) {
      loadprogress1.setVisibility(View.GONE);
      SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
      String lang = pref.getString("lang", "");
      String region = pref.getString("region", "");
      // With a cached copy present, that copy was already rendered by loadingPopup, so a failed
      // fetch is silent.
      if (db.getResponseCount("http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&lang=" + lang + "&region=" + region) == 0) {
          // Obtain the FirebaseAnalytics instance.
          mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
          Bundle analyticsBundle = new Bundle();
          analyticsBundle.putString("connection", "error");
          mFirebaseAnalytics.logEvent("connection_error_griddeeplink", analyticsBundle);

          LayoutInflater factory = LayoutInflater.from(getLifecycleActivity());
          View dialogView = factory.inflate(R.layout.custom_offline_alertbox, null);
          TextView shoppingText = dialogView.findViewById(R.id.item10);
          TextView favoritesText = dialogView.findViewById(R.id.item9);
          // The dialog cannot be cancelled, so the user must choose retry, exit or cancel, or one
          // of the two links in the custom view.
          final AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity())
                  .setTitle(getLifecycleActivity().getString(R.string.connection_error))
                  .setCancelable(false)
                  .setView(dialogView)
                  .setPositiveButton(getLifecycleActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          // Retry starts a fresh GetData for the same first-page URL, since an
                          // AsyncTask instance can only execute once, and shows the first-page
                          // spinner again.
                          firstPageTask = new GetData();
                          SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                          String lang = pref.getString("lang", "");
                          String region = pref.getString("region", "");
                          String url = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&lang=" + lang + "&region=" + region;
                          loadprogress1.setVisibility(View.VISIBLE);
                          firstPageTask.execute(url);
                      }
                  })
                  .setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          // Exit finishes the whole activity. The Cancel button below only goes
                          // back.
                          getLifecycleActivity().finish();
                      }
                  })
                  .setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          // Cancel simply goes back from this screen. The dialog dismisses itself
                          // after any button press.
                          getLifecycleActivity().onBackPressed();
                      }
                  })
                  .create();
          conDialog.show();

          // The item9 link in the offline layout pops this screen and opens FindPeopleFragment
          // tagged "favorites" in its place. The dialog is dismissed by hand, because clicks on
          // custom views do not close it.
          favoritesText.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                  // Pops the current back-stack entry before replacing, so back from the new
                  // screen does not return to this failed grid.
                  getLifecycleActivity().getSupportFragmentManager().popBackStack();
                  Fragment fragmentFav;
                  fragmentFav = new FindPeopleFragment();

                  FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                  FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                  fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                  fragmentTransaction.replace(R.id.frame_container, fragmentFav, "favorites").addToBackStack("favorites").commit();
                  try {
                      conDialog.dismiss();
                  } catch (Exception e) {
                      Log.e(e.getClass().getName(), e.getMessage(), e);
                  }
              }
          });

          // The item10 link does the same, but opens ShoppinglistFragment tagged "shoppinglist".
          shoppingText.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                  getLifecycleActivity().getSupportFragmentManager().popBackStack();
                  Fragment fragmentShopping;
                  fragmentShopping = new ShoppinglistFragment();

                  FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                  FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                  fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                  fragmentTransaction.replace(R.id.frame_container, fragmentShopping, "shoppinglist").addToBackStack("shoppinglist").commit();
                  try {
                      conDialog.dismiss();
                  } catch (Exception e) {
                      Log.e(e.getClass().getName(), e.getMessage(), e);
                  }
              }
          });

      }
      // Stops both failure cases (dialog shown, or cached page already displayed) from reaching
      // the success path below.
      return;
  }
     // From here on result is non-null. The cache count decides whether this response is rendered.
     SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
     String lang = pref.getString("lang", "");
     String region = pref.getString("region", "");
     // The count is read before any delete or insert. A positive count means loadingPopup already
     // rendered the cached copy.
     int count = db.getResponseCount("http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&lang=" + lang + "&region=" + region);
     // A cached copy was already shown, so the stored response is deleted and, below, replaced by
     // this one without re-rendering. The grid refreshes on the next visit.
     if (count > 0) {
         db.deleteResponse("http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&lang=" + lang + "&region=" + region);
     } else if (count == 0) {
         // Only a response that was not previously cached is parsed and shown.
         asyncprocess(result);
         resultcode();
     }
     // Stores the response under its URL in every case, so the next visit can render it at once.
     db.addoffline(new Contact("http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&lang=" + lang + "&region=" + region, result));
 }
 catch (Exception e)
 {
     // Any exception above is reported through an analytics event and an email chooser containing
     // the exception, the first stack frame's line, the class name and the raw response.
     if(getLifecycleActivity()!=null) {
         // Obtain the FirebaseAnalytics instance.
         mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
         Bundle analyticsBundle = new Bundle();
         analyticsBundle.putString("exception", "exception");
         mFirebaseAnalytics.logEvent("exception_page", analyticsBundle);

         // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps. The recipient
         // comes from getFeedbackEmailAddress and the subject is the app label.
         Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
         emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         emailIntent.setData(Uri.parse("mailto:"));
         emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
         emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getLifecycleActivity().getApplicationInfo().labelRes));
         // getStackTrace()[0] assumes a non-empty stack trace. If it is empty, the exception
         // escapes this catch.
         emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________" + "\n" + "Exception : " + e.toString() + "\n" + "Line no : " + e.getStackTrace()[0].getLineNumber() + "\n" + "Classname : " + this.getClass().getName().toString() + "\n\n" + "Response Data : " + result + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. " + "\n" + "_________________" + "\n\n");
         getLifecycleActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));

     }
 }
        }
    }

    /**
     * Fetches a next page in the background. Its download code is the same as GetData, but its
     * result handling uses the paged URL and resultcode2.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {

        /**
         * Same download logic as GetData.doInBackground: lines joined without separators, null on
         * any failure.
         */
        @Override
        protected String doInBackground(String... uri) {
            BufferedReader reader = null;
            HttpURLConnection con = null;

            try {
                URL url = new URL(uri[0]);

                con = (HttpURLConnection) url.openConnection();
                BufferedInputStream buf = new BufferedInputStream(con.getInputStream());
                reader = new BufferedReader(new InputStreamReader(buf));

                StringBuffer sb = new StringBuffer("");
                String lines = "";
                while ((lines = reader.readLine()) != null) {
                    sb.append(lines);
                }
                reader.close();
                return sb.toString();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
// Like GetData.onPostExecute but for the page in pageno. It hides the next-page spinners on
// failure and offers retry, back, or cancel of this page.
try
{  if (result == null) {
     loadprogress1.setVisibility(View.GONE);
     progressbacklin.setVisibility(View.GONE);
     loadprogress.setVisibility(View.GONE);
     SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
     String lang = pref.getString("lang", "");
     String region = pref.getString("region", "");
     // The key is built from pageno when the task finishes, so it matches the request only while
     // pageno has not changed since the request was made.
     if (db.getResponseCount("http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&pageno=" + Integer.toString(pageno) + "&lang=" + lang + "&region=" + region) == 0) {
         // Obtain the FirebaseAnalytics instance.
         mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
         Bundle analyticsBundle = new Bundle();
         analyticsBundle.putString("connection", "error");
         mFirebaseAnalytics.logEvent("connection_error_grid", analyticsBundle);

         LayoutInflater factory = LayoutInflater.from(getLifecycleActivity());
         View dialogView = factory.inflate(R.layout.custom_offline_alertbox, null);
         TextView shoppingText = dialogView.findViewById(R.id.item10);
         TextView favoritesText = dialogView.findViewById(R.id.item9);
         final AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity())
                 .setTitle(getLifecycleActivity().getString(R.string.connection_error))
                 .setCancelable(false)
                 .setView(dialogView)
                 .setPositiveButton(getLifecycleActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         // Retry requests the same page number again. pageno is not advanced, and
                         // loading stays true.
                         progressbacklin.setVisibility(View.VISIBLE);
                         loadprogress.setVisibility(View.VISIBLE);
                         // A new task is required, because an AsyncTask instance cannot be
                         // executed twice.
                         nextPageTask = new GetData2();
                         SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                         String lang = pref.getString("lang", "");
                         String region = pref.getString("region", "");
                         String url = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&pageno=" + Integer.toString(pageno) + "&lang=" + lang + "&region=" + region;
                         nextPageTask.execute(url);
                         // loading is set after execute, but both happen on the main thread, so no
                         // scroll event can run in between.
                         loading = true;
                     }
                 })
                 .setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         // The "exit" button here only goes back, unlike the first-page dialog,
                         // which finishes the activity.
                         getLifecycleActivity().onBackPressed();
                     }
                 })
                 .setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         // Cancel undoes the increment made before the request and clears loading.
                         // The next scroll near the end then asks for the same page again.
                         pageno--;
                         loading = false;
                     }
                 })
                 .create();
         conDialog.show();

         favoritesText.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {
                 getLifecycleActivity().getSupportFragmentManager().popBackStack();
                 Fragment fragmentFav;
                 fragmentFav = new FindPeopleFragment();

                 FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                 FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                 fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                 fragmentTransaction.replace(R.id.frame_container, fragmentFav, "favorites").addToBackStack("favorites").commit();
                 try {
                     conDialog.dismiss();
                 } catch (Exception e) {
                     Log.e(e.getClass().getName(), e.getMessage(), e);
                 }
             }
         });

         shoppingText.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {
                 getLifecycleActivity().getSupportFragmentManager().popBackStack();
                 Fragment fragmentShopping;
                 fragmentShopping = new ShoppinglistFragment();

                 FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                 FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                 fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                 fragmentTransaction.replace(R.id.frame_container, fragmentShopping, "shoppinglist").addToBackStack("shoppinglist").commit();
                 try {
                     conDialog.dismiss();
                 } catch (Exception e) {
                     Log.e(e.getClass().getName(), e.getMessage(), e);
                 }
             }
         });

     }
     // Both failure cases end here, and on a cache hit the cached page was already rendered by the
     // scroll listener.
     return;
 }
     SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
     String lang = pref.getString("lang", "");
     String region = pref.getString("region", "");
     // The same cache-first rule as the first page: a positive count means the cached page is
     // already displayed, so this response only replaces the stored copy.
     int count = db.getResponseCount("http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&pageno=" + Integer.toString(pageno) + "&lang=" + lang + "&region=" + region);
     // Deleting first keeps one stored copy per URL after the addoffline call below.
     if (count > 0) {
         db.deleteResponse("http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&pageno=" + Integer.toString(pageno) + "&lang=" + lang + "&region=" + region);
     } else if (count == 0) {
         // An uncached page is appended and shown, and resultcode2 clears loading when it had
         // items.
         asyncprocess(result);
         resultcode2();
     }
     // Stored under the paged URL, so revisiting the same query can render each page from the
     // cache.
     db.addoffline(new Contact("http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&pageno=" + Integer.toString(pageno) + "&lang=" + lang + "&region=" + region, result));
 }
    catch (Exception e)
    {
        // Same reporting as the first-page handler: an analytics event plus an email chooser with
        // the exception details and the raw response.
        if(getLifecycleActivity()!=null) {
            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putString("exception", "exception");
            mFirebaseAnalytics.logEvent("exception_page", analyticsBundle);

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getLifecycleActivity().getApplicationInfo().labelRes));
            emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________" + "\n" + "Exception : " + e.toString() + "\n" + "Line no : " + e.getStackTrace()[0].getLineNumber() + "\n" + "Classname : " + this.getClass().getName().toString() + "\n\n" + "Response Data : " + result + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. " + "\n" + "_________________" + "\n\n");
            getLifecycleActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));

        }
    }

        }

    }

    /**
     * Returns the recipient list for the feedback email as a one-element array, which is the form
     * Intent.EXTRA_EMAIL expects.
     */
    private static String[] getFeedbackEmailAddress() {

        return new String[]{"support@mail.example"};
    }


}
