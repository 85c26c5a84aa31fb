/*
 * Shows search results for a query passed in the fragment arguments as a grid: a row of YouTube
 * videos at position 0, recipe cards from the app's search endpoint after it, and native ad views
 * at fixed spacing for users whose premiumuser value is 0. Loading runs as a chain. loadingPopup
 * fetches the videos, resultcode3 then fetches the first recipe page, and a scroll listener
 * fetches further pages through GetData2. Each response is stored in DatabaseHandler under its
 * full request URL. A stored copy is shown at once while the network request still runs, and a
 * fresh response then only replaces the stored copy without redrawing. The adapter, the ad
 * inserter and the ad load chain all index the same allItems list, so list positions and ad slots
 * must stay in step.
 */
package com.melvonex.slowcookerrecipes;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onCreateView only inflates the layout. All wiring and loading happens in onActivityCreated,
 * which searches rootView for its widgets, so the view must exist before that runs.
 */
public class SearchResults extends Fragment {

    /**
     * Query from the arguments with every '/' removed and then URL-encoded. It is pasted into
     * every request URL and so into every cache key.
     */
    String searchquery;
    View rootView;
    /**
     * Spacing between ad slots in allItems. It is static and reassigned in onActivityCreated for
     * screen sizes 2 to 5, so a value set by one instance carries over to the next; other sizes
     * keep whatever is there, which is 11 at class load.
     */
    public static int ITEMS_PER_AD = 11;

    /**
     * Stays null until the first recipe page renders. onActivityCreated uses null versus non-null
     * to choose between starting the fetch chain and rebuilding the grid from allItems.
     */
    RecyclerViewAdapterAllSearch adapter = null;
    /**
     * Single backing list for the grid: the video row at index 0 when one was parsed, then recipe
     * items, with NativeAdView objects inserted at every ITEMS_PER_AD-th index.
     */
    List<Object> allItems = new ArrayList<>();
    /**
     * Video entries parsed by asyncprocess2. The video row wraps this list, and resultcode reads
     * its size to decide whether anything was found at all.
     */
    List<Object> videoItems = new ArrayList<>();
    RecyclerView list;

    RecyclerView videolist;

    /**
     * Current first-page request, kept so onDestroy can cancel it.
     */
    GetData firstPageTask;

    DatabaseHandler db;
    /**
     * Image URL of the last recipe parsed by asyncprocess. It is reset to empty once the data
     * array is read, so a page with no entries leaves it empty. resultcode and resultcode2 use its
     * length as the sign that recipes arrived.
     */
    String photos = "", qphotos, pid;

    /**
     * Page of recipe results last requested. The first-page URL carries no pageno parameter, and
     * each scroll trigger raises this value before building its URL, so the first extra request
     * asks for page 2.
     */
    int pageno = 1;
    /**
     * Only one next-page request is kept. A new trigger cancels the previous one before replacing
     * it, so GetData2 can rebuild its URL from the current pageno.
     */
    GetData2 nextPageTask;

    /**
     * loadprogress1 is the first-load spinner. progressbacklin and loadprogress show while a
     * further page loads, and resultcode2 hides all three.
     */
    LinearLayout progressbacklin;
    ProgressBar loadprogress, loadprogress1;
    /**
     * Column layout shared with the scroll listeners, which read its item count and last visible
     * position.
     */
    private GridLayoutManager lLayout;

    /**
     * Written by the scroll listeners on each scroll event and read only there.
     */
    int totalItemCount, lastVisibleItem;
    /**
     * Set true when a next-page request starts and back to false in resultcode2 after a page that
     * produced recipes, or when the failed page's dialog is cancelled. Until then, further scroll
     * triggers are ignored.
     */
    boolean loading = false;
    /**
     * How near the end the last visible position must be before the next page is requested.
     * Example: with 30 items the fetch starts once position 26 is visible, since 30 <= 26 + 4.
     */
    int visibleThreshold = 4;

    /**
     * Region sent to the video search. It is kept in a field so GetData3 rebuilds exactly the URL,
     * and so the cache key, that loadingPopup used.
     */
    String regionCode;
    GetData3 videoSearchTask;

    private static final int NATIVE_EXPRESS_AD_HEIGHT = 150;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Next ad position for the load chain. Unlike insertAdIndex, it is carried across calls.
     */
    int scanAdIndex = 0;
    /**
     * Next position where addNativeExpressAds inserts an ad. It is never reset, so each call only
     * fills slots beyond the ones already placed.
     */
    int insertAdIndex = 0;

    /**
     * Runs after layout. It advances scanAdIndex over the slot positions and then restarts the
     * load chain from index 0, which walks every slot in allItems again.
     */
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The size is read on every pass. With 21 items the loop visits 0 and 11, then
                // stops once the index reaches 22.
                while (scanAdIndex <= allItems.size()) {
                    if (scanAdIndex != 0) {
                        final NativeAdView adView = (NativeAdView) allItems.get(scanAdIndex);
                    }
                    scanAdIndex = scanAdIndex + ITEMS_PER_AD;
                }
                loadNativeExpressAd(0);
            } catch (Exception e) {
            }

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(
                R.layout.fragment_searchrecyclerwithvideo, container, false);

        return rootView;

    }

    /**
     * Called right after addNativeExpressAds, which must run first so that every slot the load
     * chain reaches already holds a NativeAdView.
     */
    private void setUpAndLoadNativeExpressAds() {
        // Post to the RecyclerView so the ads are loaded after it has been laid out.
        try {


            // The runnable runs on the main thread once the RecyclerView has processed its pending
            // layout.
            list.post(myRunnable);
        } catch (Exception e) {
        }
    }

    /**
     * Loads the native ad at the given position and then moves on to the next one.
     */
    private void loadNativeExpressAd(final int index) {

        // End of the chain: once the index passes the last position, no further ad request is
        // made.
        if (index >= allItems.size()) {
            return;
        }

        // addNativeExpressAds never places an ad at 0, so the chain jumps straight to the first
        // slot. Example with 11 per ad and 41 items: 0, 11, 22, 33, then 44 ends the chain.
        if (index == 0) {
            // Load the next Native Express ad in the items list.
            loadNativeExpressAd(index + ITEMS_PER_AD);
        } else {


            // Get the Native Express ad from the items list.
            Object item = allItems.get(index);

            // A slot holding anything else throws here, and no later slot is requested in this
            // run.
            if (!(item instanceof NativeAdView)) {
                throw new ClassCastException("Expected item at index " + index
                        + " to be a Native Express ad.");
            }
            final NativeAdView adView = (NativeAdView) item;

            // Set the Native Express ad's AdListener to request the next ad in the list.
            AdLoader.Builder builder = new AdLoader.Builder(getLifecycleActivity(), getLifecycleActivity().getString(R.string.native_ad_unit_content));
            // Default native options: no asset preferences are set on the request.
            builder.withNativeAdOptions(new NativeAdOptions.Builder().build());

            // Only one ad request is in flight at a time. The next slot is requested from this
            // success callback or from onAdFailedToLoad, so the chain moves on whether or not this
            // ad fills.
            builder.forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        // OnLoadedListener implementation.
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            // Fills the same view object that sits in allItems, so no list change
                            // or adapter notification is made here.
                            populateContentAdView(ad, adView);
                            // Load the next Native Express ad in the items list.
                            loadNativeExpressAd(index + ITEMS_PER_AD);
                        }
                    });

            // The failure callback only continues the chain. The slot keeps its inflated but empty
            // ad view.
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    // The previous Native Express ad failed to load. Call
                    // loadNativeExpressAd() again to attempt to
                    // load the next Native Express ad in the items list.
                    loadNativeExpressAd(index + ITEMS_PER_AD);
                }

                @Override
                public void onAdClicked() {
                }
            }).build();

            // The stored termsaccept value picks the request type. Only the value 2 adds the npa
            // extra, which AdMob reads as a request for non-personalized ads; any other value,
            // including the default 0, sends a plain request.
            SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MainActivity.MODE_PRIVATE);
            final Integer optinvalue = pref.getInt("termsaccept", 0);
            if (optinvalue != 2) {
                adLoader.loadAd(new AdRequest.Builder().build());
            } else {

                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
            }
        }
    }

    /**
     * Populates a {@link NativeAdView} with data from a given {@link NativeAd}.
     *
     * @param nativeContentAd The object containing the ad's assets.
     * @param adView          The view to be populated.
     */
    private void populateContentAdView(NativeAd nativeContentAd,
                                       NativeAdView adView) {
        // The call-to-action view is made visible and each asset view is registered with the
        // NativeAdView before setNativeAd, which binds the ad's assets and click handling to the
        // registered views.
        adView.findViewById(R.id.contentad_call_to_action).setVisibility(View.VISIBLE);

        // Set the media view. Media content will be automatically populated in the media view once
        // adView.setNativeAd() is called.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        // The media view shows the ad's main image or video once setNativeAd runs, so no image is
        // set by hand.
        adView.setMediaView((MediaView) adView.findViewById(R.id.contentad_image));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());

        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        nativeContentAd.getImages();


        // This method sets the mediaContent of the MediaView and handles the case where the
        // mediaContent is a video vs. an image.
        adView.setNativeAd(nativeContentAd);

    }

    /**
     * Inserts an inflated ad view at 11, 22, ... (for ITEMS_PER_AD 11). Each insert grows the
     * list, so the size check sees the grown list. Example: with 20 items, an ad goes in at 11
     * (size becomes 21), insertAdIndex moves to 22 and the loop stops. After a second page of
     * 20 recipes (size 41), ads go in at 22 and 33.
     */
    private void addNativeExpressAds() {
        // Loop through the items array and place a new Native Express ad in every ith position in
        // the items List.
        NativeAdView adView;
        while (insertAdIndex <= allItems.size()) {
            // Position 0 is skipped because the video row sits there, so with the row present the
            // first ad follows ITEMS_PER_AD - 1 recipes.
            if (insertAdIndex != 0) {


                // The root of the row layout must be a NativeAdView for this cast to succeed.
                adView =
                        (NativeAdView) getLifecycleActivity().getLayoutInflater().inflate(R.layout.listview_row_search_ad, null);
                // Inserting shifts every later item one place right, which is why insertAdIndex
                // counts positions in the grown list rather than in recipes.
                allItems.add(insertAdIndex, adView);
            }
            insertAdIndex = insertAdIndex + ITEMS_PER_AD;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The same resource integer gives the column count below. Values 2 to 5 pick spacings of
        // 8, 10, 12 and 12; any other value leaves ITEMS_PER_AD unchanged.
        if (getResources().getInteger(R.integer.screen_size_finder) == 2) {
            ITEMS_PER_AD = 8;
        } else if (getResources().getInteger(R.integer.screen_size_finder) == 3) {
            ITEMS_PER_AD = 10;
        } else if (getResources().getInteger(R.integer.screen_size_finder) == 4) {
            ITEMS_PER_AD = 12;
        } else if (getResources().getInteger(R.integer.screen_size_finder) == 5) {
            ITEMS_PER_AD = 12;

        }


        // One grid column per unit of screen_size_finder.
        lLayout = new GridLayoutManager(getLifecycleActivity(), getResources().getInteger(R.integer.screen_size_finder));
        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0, where asyncprocess2 puts the video row, spans the full row. With 3
                // columns it takes 3 cells, and every recipe or ad takes 1.
                if (position == 0)
                    return getResources().getInteger(R.integer.screen_size_finder);
                return 1;
            }
        });

        list = (RecyclerView) rootView.findViewById(R.id.list);

        // Tells the RecyclerView that adapter changes do not alter its own size, so item updates
        // skip a full relayout of the list view.
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);


        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());

        // One analytics event is logged each time this screen is set up.
        Bundle params = new Bundle();
        params.putString("search_results", "search_results");

        mFirebaseAnalytics.logEvent("search_results", params);


        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Bringing database connectivity for offline mode
        db = new DatabaseHandler(getLifecycleActivity());

        //Search query passed in the fragment arguments
        Bundle extras = getArguments();
        // The arguments must carry searchquery. It also becomes the toolbar title before any
        // cleaning.
        String getsearch = extras.getString("searchquery");
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getsearch);
        searchquery = getsearch;

        // Hides the search view held in MainActivity's static field while the results are shown.
        MainActivity.search.setVisibility(View.GONE);

        // Slashes are stripped before encoding, so 'a/b' is sent as 'ab'.
        searchquery = searchquery.replaceAll("/", "");

        try {
            // Encoding turns spaces into '+' and other reserved characters into %XX sequences, so
            // 'beef stew' becomes 'beef+stew'. If encoding throws, the query keeps its unencoded
            // form.
            searchquery = URLEncoder.encode(searchquery, "utf-8");
        } catch (Exception e) {
        }

        //Showing loading progress
        progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        // Only the paging indicators are hidden here. loadprogress1 stays as the layout sets it
        // until the first result or a failure hides it.
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);

        //If sticky adapter has no data
        if (adapter == null) {

            // First setup: start the chain with the video search. The recipe search only begins
            // after the video step completes, in resultcode3.
            loadingPopup();

        }
        //if sticky adapter has data to show
        else {

            // The fragment still holds its data, so nothing is fetched and the grid is rebuilt
            // from allItems.
            loadprogress1.setVisibility(View.GONE);


            SharedPreferences pref1 = getLifecycleActivity().getSharedPreferences("pref", MainActivity.MODE_PRIVATE);
            // Only a premiumuser value of 0 gets ad slots; any other value skips ads.
            final Integer value1 = pref1.getInt("premiumuser", 0);
            if (value1 == 0) {
                // Runs again on a rebuilt view, but insertAdIndex has already passed the existing
                // slots, so only slots beyond the current size are added.
                addNativeExpressAds();
                setUpAndLoadNativeExpressAds();
            }


            // A new adapter over the same allItems list that the earlier view used.
            adapter = new RecyclerViewAdapterAllSearch(getLifecycleActivity(), allItems);

            // Assign adapter to list
            list.setAdapter(adapter);

            //for pagination loading next pages
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView,
                                       int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Counts include the video row and ad views, not only recipes.
                    totalItemCount = lLayout.getItemCount();
                    lastVisibleItem = lLayout.findLastVisibleItemPosition();
                    // Example: with 30 items and position 26 visible, 30 <= 30 holds, so the next
                    // page is requested if none is pending.
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                        // The page number is raised before the URL is built, so the request and
                        // its cache key name the new page.
                        pageno = pageno + 1;
                        progressbacklin.setVisibility(View.VISIBLE);
                        loadprogress.setVisibility(View.VISIBLE);

                        // Any earlier paging request is cancelled, so only the newest one reaches
                        // onPostExecute.
                        if (nextPageTask != null)
                            nextPageTask.cancel(true);
                        nextPageTask = new GetData2();
                        SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MainActivity.MODE_PRIVATE);
                        String mylanguage = pref.getString("lang", "");
                        String region = pref.getString("region", "");

                        // The paging URL differs from the first-page URL only by the trailing
                        // pageno parameter. GetData2 rebuilds the identical string to find the
                        // cache entry.
                        String urlwww = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) +
                                "/commoncodes/foodsearch2.php?q=" + searchquery + "&lang=" + mylanguage + "&region=" + region + "&pageno=" + Integer.toString(pageno);
                        // Set before the cache replay below, because resultcode2 may clear it
                        // again for a page that had recipes.
                        loading = true;


                        // A cached page is appended and shown at once. The network request below
                        // still runs, but it only refreshes the stored copy.
                        if (db.getResponseCount(urlwww) > 0) {
                            String response = db.getResponse(urlwww);

                            asyncprocess(response);
                            resultcode2();

                        }

                        // Runs even when the cache was used, so the stored page is replaced with a
                        // fresh copy.
                        nextPageTask.execute(urlwww);


                    }
                }
            });
        }


    }

    /**
     * Picks a region for the video search from the stored language and region, then starts the
     * video request. The recipe search follows in resultcode3.
     */
    private void loadingPopup() {
        SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MainActivity.MODE_PRIVATE);
        String mylanguage = pref.getString("lang", "");
        String region = pref.getString("region", "");

        regionCode = "";
        // Example traces: lang en with region SA gives BR; lang en with region AS gives IN; lang
        // en with an empty or unlisted region gives US; lang fr gives IN whatever the region.
        if (mylanguage.equals("en")) {
            if (region.equals("IN") || region.equals("AS")) {
                regionCode = "IN";
            } else if (region.equals("NA")) {
                regionCode = "US";
            } else if (region.equals("SA")) {
                regionCode = "BR";
            } else if (region.equals("AF")) {
                regionCode = "ZA";
            } else if (region.equals("OC")) {
                regionCode = "AU";
            } else {
                regionCode = "US";
            }

        } else if (mylanguage.equals("pt-BR")) {
            // pt-BR maps to the lowercase code 'br', unlike the uppercase codes in the English
            // branch.
            regionCode = "br";
        } else {
            regionCode = "IN";
        }

        videoSearchTask = new GetData3();
        // The recipes string resource is appended straight after the encoded query with no
        // separator added here, the search asks for up to 50 videos, and the API key comes from
        // resources.
        String urlwww = "https://www.googleapis.com/youtube/v3/search?part=id,snippet&maxResults=50&q=" + searchquery + getLifecycleActivity().getString(R.string.recipes) + "&regionCode=" + regionCode + "&type=video&key=" + getLifecycleActivity().getString(R.string.youtube_key);

        // A cached video response builds the video row and moves on to the recipe search at once.
        // The network request below still runs.
        if (db.getResponseCount(urlwww) > 0) {
            String response = db.getResponse(urlwww);
            asyncprocess2(response);
            resultcode3();
        }

        // Runs even when the cache was used. GetData3 then only refreshes the stored copy.
        videoSearchTask.execute(urlwww);

    }

    //Fetches the YouTube video results for the search query
    public class GetData3 extends AsyncTask<String, Void, String> {

        /**
         * Runs on a background thread. It reads the whole body line by line, joining the lines
         * without separators. Any exception returns null; an HTTP error status makes
         * getInputStream throw, so it also yields null.
         */
        protected String doInBackground(String... urls) {

            BufferedReader reader = null;
            try {

                URL url = new URL(urls[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream stream = new BufferedInputStream(con.getInputStream());
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer("");

                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);

                }
                reader.close();
                return buffer.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception es) {

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception es) {
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the main thread with the body, or null when the request failed.
         */
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {

                // A null body, a quota error or any "error" key all count as a failed search.
                boolean failed = response==null || response.contains("dailyLimitExceeded") || response.contains("\"error\"");
                if(failed){
                    // The failure is replaced by an empty result list, so the rest of the path
                    // runs as if zero videos were found and the recipe search still starts.
                    response="{\n" +
                            " \"kind\": \"youtube#searchListResponse\",\n" +
                            " \"etag\": \"\\\"dummy\\\"\",\n" +
                            " \"regionCode\": \"IN\",\n" +
                            " \"pageInfo\": {\n" +
                            "  \"totalResults\": 0,\n" +
                            "  \"resultsPerPage\": 50\n" +
                            " },\n" +
                            " \"items\": []\n" +
                            "}";
                }

                // Always true here, since a null response was replaced above.
                if (response != null) {

                    SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MainActivity.MODE_PRIVATE);
                    String mylanguage = pref.getString("lang", "");
                    String region = pref.getString("region", "");

                    // Rebuilt from the same query, resource strings and regionCode field as in
                    // loadingPopup, so it matches the stored key.
                    String urlwww = "https://www.googleapis.com/youtube/v3/search?part=id,snippet&maxResults=50&q=" + searchquery + getLifecycleActivity().getString(R.string.recipes) + "&regionCode=" + regionCode + "&type=video&key=" + getLifecycleActivity().getString(R.string.youtube_key);
                    // When the entry existed, the screen was already built from it in
                    // loadingPopup. The entry is only replaced and not rendered again, and a failed
                    // search keeps it. With no entry, this response is rendered first and then
                    // stored. The empty substitute is stored too.
                    if (db.getResponseCount(urlwww) > 0) {
                        if (failed) return;
                        db.deleteResponse(urlwww);

                    } else if (db.getResponseCount(urlwww) == 0) {
                        asyncprocess2(response);
                        resultcode3();
                    }

                    // Reached either after the old entry was deleted or when none existed.
                    db.addoffline(new Contact(urlwww, response));
                }
            } catch (final Exception e) {
                // Any exception in the handling above logs an analytics event and, if the fragment
                // is still attached, opens an email chooser prefilled with the exception, its top
                // stack line, the class name and the raw response.
                if (getLifecycleActivity() != null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());

                    Bundle params = new Bundle();
                    params.putString("exception", "exception");


                    mFirebaseAnalytics.logEvent("exception_page", params);

                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse("mailto:"));
                    i.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    // Text used as the version when the package lookup fails.
                    String version = "vX.XX";
                    try {
                        version = getLifecycleActivity().getPackageManager()
                                .getPackageInfo(getLifecycleActivity().getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e1) {
                    }
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(getLifecycleActivity().getApplicationInfo().labelRes) + " v" + version);
                    // The raw response is included in full, so a large body makes a large email.
                    i.putExtra(Intent.EXTRA_TEXT, "_________________" + "\n" + "Exception : " + e.toString() + "\n" + "Line no : " + e.getStackTrace()[0].getLineNumber() + "\n" + "Classname : " + getClass().getName().toString() + "\n\n" + "Response Data : " + response + "\n\n" + "Please leave this data in the email to help us improve the app issues and write below here." + " \n_________________\n\n");

                    getLifecycleActivity().startActivity(Intent.createChooser(i, "Drop us a mail to resolve this issue and improve the app!"));
                }
            }
        }
    }

    //will run on loading more results
    public class GetData2 extends AsyncTask<String, Void, String> {

        /**
         * Same reading as the video task: lines are joined without separators, and any failure,
         * including an HTTP error status, returns null.
         */
        protected String doInBackground(String... urls) {

            BufferedReader reader = null;
            try {


                URL url = new URL(urls[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream stream = new BufferedInputStream(con.getInputStream());
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer("");

                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);

                }
                reader.close();
                return buffer.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception es) {

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception es) {
                    }
                }
            }
            return null;
        }

        /**
         * Builds the key from the current pageno, which matches the page this task fetched because
         * only one paging request is kept running.
         */
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                if (response != null) {

                    SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MainActivity.MODE_PRIVATE);
                    String mylanguage = pref.getString("lang", "");
                    String region = pref.getString("region", "");

                    String urlwww = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) +
                            "/commoncodes/foodsearch2.php?q=" + searchquery + "&lang=" + mylanguage + "&region=" + region + "&pageno=" + Integer.toString(pageno);

                    // A cached page was already appended by the scroll listener, so the fresh copy
                    // only replaces the stored one.
                    if (db.getResponseCount(urlwww) > 0) {
                        db.deleteResponse(urlwww);

                    } else if (db.getResponseCount(urlwww) == 0) {
                        // With nothing cached, this response is appended and rendered now, then
                        // stored below.
                        asyncprocess(response);
                        resultcode2();
                    }

                    db.addoffline(new Contact(urlwww, response));
                } else {
                    // On a failed page all indicators are hidden. loading stays true until the
                    // user answers the dialog, so scrolling does not retry on its own.
                    loadprogress1.setVisibility(View.GONE);
                    progressbacklin.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);
                    SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MainActivity.MODE_PRIVATE);
                    String mylanguage = pref.getString("lang", "");
                    String region = pref.getString("region", "");

                    String urlwww = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) +
                            "/commoncodes/foodsearch2.php?q=" + searchquery + "&lang=" + mylanguage + "&region=" + region + "&pageno=" + Integer.toString(pageno);

                    // The dialog appears only when nothing is stored for this page. With a cached
                    // copy, that copy was already shown and the failure passes silently.
                    if (db.getResponseCount(urlwww) == 0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());

                        Bundle params = new Bundle();
                        params.putString("connection", "error");


                        mFirebaseAnalytics.logEvent("connection_error_grid", params);


                        LayoutInflater li = LayoutInflater.from(getLifecycleActivity());
                        View view = li.inflate(R.layout.custom_offline_alertbox, null);

                        TextView favoritesLink = (TextView) view.findViewById(R.id.item9);
                        TextView shoppingListLink = (TextView) view.findViewById(R.id.item10);

                        // Not cancelable, so the dialog closes only through a button or one of the
                        // two links.
                        final AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity())
                                .setTitle(getLifecycleActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(view)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Retry requests the same page number again and does
                                                // not cancel any earlier task.
                                                progressbacklin.setVisibility(View.VISIBLE);
                                                loadprogress.setVisibility(View.VISIBLE);
                                                nextPageTask = new GetData2();
                                                SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MainActivity.MODE_PRIVATE);
                                                String mylanguage = pref.getString("lang", "");
                                                String region = pref.getString("region", "");

                                                String urlwww = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) +
                                                        "/commoncodes/foodsearch2.php?q=" + searchquery + "&lang=" + mylanguage + "&region=" + region + "&pageno=" + Integer.toString(pageno);
                                                nextPageTask.execute(urlwww);

                                                // Set after execute, but still before the result
                                                // arrives, since onPostExecute runs later on the
                                                // main thread.
                                                loading=true;


                                            }
                                        })
                                .setNegativeButton(getLifecycleActivity().getString(R.string.exit),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Exit leaves this screen through a back press
                                                // rather than finishing the activity.
                                                getLifecycleActivity().onBackPressed();
                                            }
                                        })
                                .setNeutralButton(getLifecycleActivity().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The next scroll asks for the failed page again.
                                                pageno--;
                                                loading = false;
                                            }
                                        })
                                .create();
                        conDialog.show();

                        // The link pops the current back stack entry, shows the favorites fragment
                        // with slide animations under a back stack name, then dismisses the
                        // dialog.
                        favoritesLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //Go to favorite fragment
                                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                                fm.popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right,
                                        R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();

                                try {
                                    conDialog.dismiss();
                                } catch (final Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });

                        // Same steps as the favorites link, but for the shopping list fragment.
                        shoppingListLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //Go to shopping list fragment
                                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                                fm.popBackStack();
                                Fragment fragment = new ShoppinglistFragment();
                                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right,
                                        R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();

                                try {
                                    conDialog.dismiss();
                                } catch (final Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                    }
                }
            } catch (final Exception e) {
                // Same report as in the video task, except the subject holds only the app label,
                // with no version.
                if (getLifecycleActivity() != null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());

                    Bundle params = new Bundle();
                    params.putString("exception", "exception");


                    mFirebaseAnalytics.logEvent("exception_page", params);

                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse("mailto:"));
                    i.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(getLifecycleActivity().getApplicationInfo().labelRes));
                    i.putExtra(Intent.EXTRA_TEXT, "_________________" + "\n" + "Exception : " + e.toString() + "\n" + "Line no : " + e.getStackTrace()[0].getLineNumber() + "\n" + "Classname : " + getClass().getName().toString() + "\n\n" + "Response Data : " + response + "\n\n" + "Please leave this data in the email to help us improve the app issues and write below here." + " \n_________________\n\n");

                    getLifecycleActivity().startActivity(Intent.createChooser(i, "Drop us a mail to resolve this issue and improve the app!"));
                }
            }
        }
    }

    /**
     * Appends recipe cards from the server's "data" array, one per entry. Any parse error ends the
     * loop and keeps the items added so far.
     */
    public void asyncprocess(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONArray dataArray = (JSONArray) json.get("data");
            // The reset happens only after the data array is read. A response that is not JSON, or
            // lacks data, leaves photos and the list untouched.
            photos = "";
            qphotos = "";
            pid = "";
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject entry = (JSONObject) dataArray.get(i);
                // Each entry must have string values for source, qsource and id. Any other type
                // ends the loop through the cast.
                photos = (String) entry.get("source");

                // Resizes the image parameters in both URL forms: '...w_266,h_182...' becomes
                // '...w_400,h_300...', and 'width=266&height=182' becomes 'width=400&height=300'.
                // replaceAll takes a regular expression, and these patterns contain no special
                // characters.
                photos = photos.replaceAll("width=266", "width=400");
                photos = photos.replaceAll("height=182", "height=300");
                photos = photos.replaceAll("w_266", "w_400");
                photos = photos.replaceAll("h_182", "h_300");
                qphotos = (String) entry.get("qsource");
                pid = (String) entry.get("id");
                // Appended at the end of allItems, after any ads already placed.
                // addNativeExpressAds later fills the new slots.
                allItems.add(new ItemObjectFav(pid, qphotos, photos));
            }

        } catch (Exception e) {

        }
    }

    /**
     * Parses YouTube search items into videoItems and puts one row object wrapping them at the
     * head of allItems. Each item must have id.videoId and snippet.title as strings. The first
     * item lacking one ends the loop, and the row is then not inserted, although the entries read
     * so far stay in videoItems.
     */
    public void asyncprocess2(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONArray items = (JSONArray) json.get("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject entry = (JSONObject) items.get(i);

                JSONObject idObject = (JSONObject) entry.get("id");
                String id = (String) idObject.get("videoId");

                JSONObject snippet = (JSONObject) entry.get("snippet");
                String title = (String) snippet.get("title");
                // The thumbnail URL is built from the video id rather than read from the snippet.
                String image = "https://i.ytimg.com/vi/" + id + "/hqdefault.jpg";

                videoItems.add(new ItemObjectFav(id, title, image));

            }

            // Inserting at 0 shifts any existing items by one place. In the normal chain this runs
            // before any recipes arrive. An empty items array still inserts a row, with no videos.
            allItems.add(0, new ItemObjectVideoList(videoItems));

        } catch (Exception e) {

        }
    }

    /**
     * Renders the first recipe page. It runs once for each first-page result that is shown, either
     * from the cache replay in resultcode3 or from GetData when nothing was cached.
     */
    public void resultcode() {


        try {
            loadprogress1.setVisibility(View.GONE);
            // Nothing found anywhere, meaning no recipe image and no videos: only a snackbar is
            // shown. No adapter is set, so adapter stays null and the grid stays empty.
            if (photos.length() == 0 && videoItems.size() == 0) {
                Snackbar error = Snackbar
                        .make(rootView, getLifecycleActivity().getString(R.string.no_result), Snackbar.LENGTH_LONG);

                error.show();
            } else {


                SharedPreferences pref1 = getLifecycleActivity().getSharedPreferences("pref", MainActivity.MODE_PRIVATE);
                final Integer value1 = pref1.getInt("premiumuser", 0);
                // Ad slots are inserted before the adapter is created, so the first layout already
                // includes them.
                if (value1 == 0) {
                    addNativeExpressAds();
                    setUpAndLoadNativeExpressAds();
                }


                // The adapter reads allItems directly. Later pages append to the same list and
                // call notifyDataSetChanged.
                adapter = new RecyclerViewAdapterAllSearch(getLifecycleActivity(), allItems);

                // Assign adapter to list
                list.setAdapter(adapter);

                //for pagination loading next pages
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(RecyclerView recyclerView,
                                           int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        totalItemCount = lLayout.getItemCount();
                        lastVisibleItem = lLayout.findLastVisibleItemPosition();
                        if (!loading
                                && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                            // Raised before the URL is built. The Cancel button in the failure
                            // dialog lowers it again.
                            pageno = pageno + 1;
                            progressbacklin.setVisibility(View.VISIBLE);
                            loadprogress.setVisibility(View.VISIBLE);

                            if (nextPageTask != null)
                                nextPageTask.cancel(true);
                            nextPageTask = new GetData2();
                            SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MainActivity.MODE_PRIVATE);
                            String mylanguage = pref.getString("lang", "");
                            String region = pref.getString("region", "");

                            String urlwww = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) +
                                    "/commoncodes/foodsearch2.php?q=" + searchquery + "&lang=" + mylanguage + "&region=" + region + "&pageno=" + Integer.toString(pageno);
                            // Set before the cache replay, because resultcode2 may clear it again.
                            loading = true;


                            // A cached page is appended at once. The network request still runs
                            // and only refreshes the stored copy.
                            if (db.getResponseCount(urlwww) > 0) {
                                String response = db.getResponse(urlwww);

                                asyncprocess(response);
                                resultcode2();

                            }

                            nextPageTask.execute(urlwww);


                        }
                    }
                });
            }


        } catch (final Exception e) {

            // Any failure while rendering deletes the stored first page, so the next visit finds
            // no cache in resultcode3 and does not replay the same data.
            if (getLifecycleActivity() != null) {
                SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MainActivity.MODE_PRIVATE);
                String mylanguage = pref.getString("lang", "");
                String region = pref.getString("region", "");

                // First-page key, which has no pageno parameter.
                String urlwww = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch2.php?q=" + searchquery + "&lang=" + mylanguage + "&region=" + region;
                if (db.getResponseCount(urlwww) > 0) {
                    db.deleteResponse(urlwww);

                }
            }

        }
    }

    /**
     * Finishes a next-page load: it hides all three indicators and, if the page had recipes, adds
     * ad slots for the new length and redraws.
     */
    public void resultcode2() {
        try {
            loadprogress1.setVisibility(View.GONE);
            progressbacklin.setVisibility(View.GONE);
            loadprogress.setVisibility(View.GONE);


            // When photos is empty the flag is left true, so the listeners stop asking for pages
            // for the rest of this screen.
            if (photos.length() != 0) {
                SharedPreferences pref1 = getLifecycleActivity().getSharedPreferences("pref", MainActivity.MODE_PRIVATE);
                final Integer value1 = pref1.getInt("premiumuser", 0);
                if (value1 == 0) {
                    addNativeExpressAds();
                    setUpAndLoadNativeExpressAds();
                }

                // A full refresh, since recipes and ads were inserted at several positions.
                adapter.notifyDataSetChanged();

                loading = false;
            }


        } catch (final Exception e) {


            // A failure while rendering a page deletes that page's stored copy, keyed with the
            // current pageno.
            if (getLifecycleActivity() != null) {
                SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MainActivity.MODE_PRIVATE);
                String mylanguage = pref.getString("lang", "");
                String region = pref.getString("region", "");

                String urlwww = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) +
                        "/commoncodes/foodsearch2.php?q=" + searchquery + "&lang=" + mylanguage + "&region=" + region + "&pageno=" + Integer.toString(pageno);

                if (db.getResponseCount(urlwww) > 0) {
                    db.deleteResponse(urlwww);

                }
            }

        }
    }


    /**
     * Second step of the chain, called once the video row exists. It replays a stored first page
     * if there is one, then always requests the page from the network.
     */
    public void resultcode3() {
        //Loading the recipe results for the search query
        try {

            // Replaces the task reference so onDestroy cancels the newest request.
            firstPageTask = new GetData();
            SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MainActivity.MODE_PRIVATE);
            String mylanguage = pref.getString("lang", "");
            String region = pref.getString("region", "");

            // First-page key: the same parts as the paging URL, without pageno.
            String urlwww = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch2.php?q=" + searchquery + "&lang=" + mylanguage + "&region=" + region;
            if (db.getResponseCount(urlwww) > 0) {
                String response = db.getResponse(urlwww);
                asyncprocess(response);
                resultcode();

            }

            firstPageTask.execute(urlwww);

        } catch (final Exception e) {

        }
    }

    /**
     * Fetches the first recipe page. On success it renders only when nothing was stored. On
     * failure with nothing stored, it shows the connection dialog.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        /**
         * Same reading as the other tasks: any failure, including an HTTP error status, returns
         * null.
         */
        protected String doInBackground(String... urls) {

            BufferedReader reader = null;
            try {

                URL url = new URL(urls[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream stream = new BufferedInputStream(con.getInputStream());
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer("");

                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);

                }
                reader.close();
                return buffer.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception es) {

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception es) {
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the main thread with the body, or null when the request failed.
         */
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            try {
                if (response != null) {

                    SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MainActivity.MODE_PRIVATE);
                    String mylanguage = pref.getString("lang", "");
                    String region = pref.getString("region", "");

                    String urlwww = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch2.php?q=" + searchquery + "&lang=" + mylanguage + "&region=" + region;
                    // A stored page was already rendered by resultcode3, so the fresh copy only
                    // replaces it.
                    if (db.getResponseCount(urlwww) > 0) {
                        db.deleteResponse(urlwww);

                    } else if (db.getResponseCount(urlwww) == 0) {
                        // With nothing stored, this response is parsed and rendered now, then
                        // stored below.
                        asyncprocess(response);
                        resultcode();
                    }

                    db.addoffline(new Contact(urlwww, response));
                } else {
                    // The first-load spinner is hidden on failure whether or not a stored page
                    // exists.
                    loadprogress1.setVisibility(View.GONE);
                    SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MainActivity.MODE_PRIVATE);
                    String mylanguage = pref.getString("lang", "");
                    String region = pref.getString("region", "");

                    String urlwww = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch2.php?q=" + searchquery + "&lang=" + mylanguage + "&region=" + region;
                    // The dialog appears only when nothing is stored, so a screen already built
                    // from a stored copy keeps working offline.
                    if (db.getResponseCount(urlwww) == 0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());

                        Bundle params = new Bundle();
                        params.putString("connection", "error");


                        mFirebaseAnalytics.logEvent("connection_error_searchresult", params);


                        LayoutInflater li = LayoutInflater.from(getLifecycleActivity());
                        View view = li.inflate(R.layout.custom_offline_alertbox, null);

                        TextView favoritesLink = (TextView) view.findViewById(R.id.item9);
                        TextView shoppingListLink = (TextView) view.findViewById(R.id.item10);

                        // Not cancelable, so the dialog closes only through a button or one of the
                        // two links.
                        final AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity())
                                .setTitle(getLifecycleActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(view)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Retry shows the spinner again and reruns the same
                                                // first-page request with a new task.
                                                firstPageTask = new GetData();
                                                SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MainActivity.MODE_PRIVATE);
                                                String mylanguage = pref.getString("lang", "");
                                                String region = pref.getString("region", "");

                                                String urlwww = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch2.php?q=" + searchquery + "&lang=" + mylanguage + "&region=" + region;
                                                loadprogress1.setVisibility(View.VISIBLE);
                                                firstPageTask.execute(urlwww);

                                            }
                                        })
                                .setNegativeButton(getLifecycleActivity().getString(R.string.exit),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Exit here finishes the whole activity, unlike the
                                                // paging dialog, which only presses back.
                                                getLifecycleActivity().finish();
                                            }
                                        })
                                .setNeutralButton(getLifecycleActivity().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancel leaves this screen through a back press,
                                                // since there is no page to stay on.
                                                getLifecycleActivity().onBackPressed();
                                            }
                                        })
                                .create();
                        conDialog.show();

                        // The link pops the current back stack entry, shows the favorites fragment
                        // with slide animations, then dismisses the dialog.
                        favoritesLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //Go to favorite fragment
                                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                                fm.popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right,
                                        R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();

                                try {
                                    conDialog.dismiss();
                                } catch (final Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });

                        // Same steps as the favorites link, but for the shopping list fragment.
                        shoppingListLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //Go to shopping list fragment
                                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                                fm.popBackStack();
                                Fragment fragment = new ShoppinglistFragment();
                                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right,
                                        R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();

                                try {
                                    conDialog.dismiss();
                                } catch (final Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                    }
                }
            } catch (final Exception e) {
                // Same report as in the video task, with the app version in the subject.
                if (getLifecycleActivity() != null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());

                    Bundle params = new Bundle();
                    params.putString("exception", "exception");


                    mFirebaseAnalytics.logEvent("exception_page", params);

                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse("mailto:"));
                    i.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    String version = "vX.XX";
                    try {
                        version = getLifecycleActivity().getPackageManager()
                                .getPackageInfo(getLifecycleActivity().getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e1) {
                    }
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(getLifecycleActivity().getApplicationInfo().labelRes) + " v" + version);
                    i.putExtra(Intent.EXTRA_TEXT, "_________________" + "\n" + "Exception : " + e.toString() + "\n" + "Line no : " + e.getStackTrace()[0].getLineNumber() + "\n" + "Classname : " + getClass().getName().toString() + "\n\n" + "Response Data : " + response + "\n\n" + "Please leave this data in the email to help us improve the app issues and write below here." + " \n_________________\n\n");

                    getLifecycleActivity().startActivity(Intent.createChooser(i, "Drop us a mail to resolve this issue and improve the app!"));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Both lists are emptied first, so an instance reused later starts with no items, while
        // adapter and the ad indexes keep their values.
        allItems.clear();
        videoItems.clear();
        try {
            // Cancelling an AsyncTask means onCancelled runs instead of onPostExecute, so a late
            // response does not reach this fragment's handlers.
            if (firstPageTask != null)
                firstPageTask.cancel(true);
            if (nextPageTask != null)
                nextPageTask.cancel(true);
            if (videoSearchTask != null)
                videoSearchTask.cancel(true);
        } catch (final Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }

        if (loadprogress1 != null)
            loadprogress1.setVisibility(View.GONE);

        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.toolbarname));
        // Detaching the adapter drops the RecyclerView's hold on allItems and its views.
        if (adapter != null) {
            list.setAdapter(null);
        }

        super.onDestroy();


    }

    /**
     * EXTRA_EMAIL expects a String array, so the single address is wrapped in a one-element array.
     */
    private static String[] getFeedbackEmailAddress() {
        String[] emails = new String[1];
        emails[0] = "feedback@mail.example";
        return emails;
    }

}
