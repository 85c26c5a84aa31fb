/*
 * Shows a paged grid of recommended recipes fetched as JSON over HTTP, with native ad cells mixed
 * in every ITEMS_PER_AD positions for non-premium users. Each request URL is also a key into
 * DatabaseHandler: a cached response is parsed and shown at once, the network fetch still runs,
 * and the fresh response replaces the cached one, with a refresh prompt on the first page when the
 * two differ. asyncprocess appends ItemObjects to the shared allItems list and leaves photos empty
 * when nothing parsed. resultcode then builds the adapter and the scroll listener for the first
 * page, and resultcode2 refreshes the grid for later pages. Ad views are inserted by
 * addNativeExpressAds and filled one after another by a chained loader, and a failed fetch with no
 * cache behind it opens an offline dialog.
 */
package com.melvonex.slowcookerrecipes;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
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
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;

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

/**
 * All grid state lives in instance fields shared by the lifecycle callbacks, the two fetch tasks
 * and the ad callbacks; only doInBackground runs off the main thread, and it reads nothing but its
 * URL parameter.
 */
public class GridRecommendation extends Fragment {
    /**
     * Null until the first page renders; onActivityCreated uses null to tell a first creation from
     * a rebuilt view whose data is already held, and onDestroy uses it to decide whether to detach
     * the list.
     */
    RecyclerViewAdapter adapter = null;
    private GridLayoutManager lLayout;
    RecyclerView list;
    /**
     * Mixed list of ItemObject recipes and inflated NativeAdView cells, with ads at indexes 0,
     * ITEMS_PER_AD, 2*ITEMS_PER_AD and so on; the adapter is given this same list, so appended
     * items appear after notifyDataSetChanged.
     */
    List<Object> allItems = new ArrayList<>();
    String title,android_id;
    /**
     * Scratch fields overwritten for each parsed item; after asyncprocess, photos holds the last
     * item's image URL, or stays empty when the page had no items, which resultcode and
     * resultcode2 read as the "page had results" signal.
     */
    String photos,qphotos,pid,duration,calories,favcount;
    int scanAdIndex = 0;
    /**
     * Next position where addNativeExpressAds inserts an ad; it is kept across pages so each
     * appended page continues the ad spacing where the previous one stopped.
     */
    int insertAdIndex = 0;
    /**
     * Static and overwritten in onActivityCreated from the column count, so the value carries over
     * to later instances; 11 applies only when the span is outside 2 to 5 and no earlier instance
     * has changed it.
     */
    public static int ITEMS_PER_AD = 11;
    private static final int NATIVE_EXPRESS_AD_HEIGHT = 150;
    /**
     * The first request sends no pageno; the scroll listener increments before it builds its URL,
     * so the second page goes out with pageno=2.
     */
    int pageno = 1;
    DatabaseHandler db;
    GetData firstPageTask = null;
    GetData2 nextPageTask = null;
    /**
     * True while a next-page request is pending; the scroll listener ignores scrolling while it is
     * set, and it goes back to false in resultcode2 when a page yields items, or when the offline
     * dialog is cancelled.
     */
    boolean loading = false;
    ProgressBar loadprogress,loadprogress1;
    LinearLayout progressbacklin;
    /**
     * How close to the end the next page is requested; with 40 items, a last visible position of
     * 36 triggers a load because 40 <= 36 + 4.
     */
    int visibleThreshold = 4;
    int lastVisibleItem, totalItemCount;
    View rootView;
    Snackbar refreshsnackbar;
    private String mUrl;
    private String mTitle;
    private String mDescription;
    private static Typeface typeFace;
    private FirebaseAnalytics mFirebaseAnalytics;
    public GridRecommendation() {
        // Required empty public constructor
    }
    /**
     * Posted to the RecyclerView and run later on the main thread; it then starts the ad-loading
     * chain, and any exception inside is swallowed.
     */
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run()
        {
            try {
                while (scanAdIndex <= allItems.size()) {
                    final NativeAdView item = (NativeAdView) allItems.get(scanAdIndex);
                    scanAdIndex += ITEMS_PER_AD;
                }
                // Always starts at 0, so each call walks every ad slot from the top, including
                // slots already filled for earlier pages.
                loadNativeExpressAd(0);
            }catch (Exception e){}
        }
    };
    /**
     * Only inflates the root view and keeps it; all view lookups and data setup happen later in
     * onActivityCreated, which depends on rootView having been set here.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_gridrecycler, container, false);
        return rootView;
    }
    private void setUpAndLoadNativeExpressAds() {
        try {
            // Posting defers ad loading until the current call chain returns; in resultcode the
            // adapter is set after this call, so the loader runs once the adapter is attached.
            list.post(myRunnable);
        } catch (Exception e) {
        }
    }
    /**
     * Loads one ad into the NativeAdView at index, then, from either the loaded or the failed
     * callback, recurses to index + ITEMS_PER_AD, so one ad request is in flight at a time.
     * Example: with ads at 0, 8 and 16 in a 23-item list, the calls go 0, 8, 16, then 24 returns
     * at once.
     */
    private void loadNativeExpressAd(final int index) {
        // End of the chain once the index passes the list; this also covers an empty list.
        if (index >= allItems.size()) {
            return;
        }
        Object item = allItems.get(index);
        // Every index the chain visits must hold an ad view, which holds only while ads sit
        // exactly at multiples of ITEMS_PER_AD.
        if (!(item instanceof NativeAdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a Native"
                    + " Express ad.");
        }
        AdLoader.Builder builder = null;
        final NativeAdView nativeExpressAdView = (NativeAdView) item;
        builder = new AdLoader.Builder(getLifecycleActivity(), getLifecycleActivity().getString(R.string.native_ad_unit_content));
        NativeAdOptions adOptions = new NativeAdOptions.Builder().build();
        builder.withNativeAdOptions(adOptions);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                populateContentAdView(ad, nativeExpressAdView);
                // The chain moves on only after this ad has arrived, which keeps the requests
                // sequential.
                loadNativeExpressAd(index + ITEMS_PER_AD);
            }
        });
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // A failed load still advances, so one unfilled slot does not stop the later slots
                // from loading.
                loadNativeExpressAd(index + ITEMS_PER_AD);
            }

            @Override
            public void onAdClicked() {
            }
        }).build();
        int premium = Integer.valueOf(getLifecycleActivity().getSharedPreferences("pref", 0).getInt("termsaccept", 0));
        // Any value other than 2 under "termsaccept", including the default 0 for a missing key,
        // sends a plain request.
        if (premium != 2) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adLoader.loadAd(adRequest);
        } else{
            Bundle extras = new Bundle();
            // The "npa" extra set to "1" asks AdMob for non-personalized ads.
            extras.putString("npa", "1");
            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            adLoader.loadAd(adRequest);
        }
    }
    /**
     * Registers the headline, media and call-to-action views on the ad view, copies the headline
     * and call-to-action text into them, and calls setNativeAd last, after the asset views are
     * registered.
     */
    private void populateContentAdView(NativeAd nativeContentAd,
                                       NativeAdView adView) {
        adView.findViewById(R.id.contentad_call_to_action).setVisibility(View.VISIBLE);
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setMediaView((MediaView) adView.findViewById(R.id.contentad_image));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        List<NativeAd.Image> images = nativeContentAd.getImages();
        adView.setNativeAd(nativeContentAd);
    }
    /**
     * Inserts an ad view at insertAdIndex and steps by ITEMS_PER_AD while the index is within the
     * list, counting the ads just inserted. Example with ITEMS_PER_AD 8 and 20 recipes: inserts at
     * 0 (size 21), 8 (size 22) and 16 (size 23); 24 exceeds 23, so insertAdIndex stays 24 for the
     * next page.
     */
    private void addNativeExpressAds() {
        // Uses <=, so an ad can land at the very end of the list when the index equals its size.
        while (insertAdIndex <= allItems.size()) {
            // Inflated with no parent, so the adapter receives a detached view; the root of the ad
            // layout must be a NativeAdView or this cast throws.
            NativeAdView item = (NativeAdView) this.getLifecycleActivity().getLayoutInflater().inflate(R.layout.listview_row_ad,null);
            allItems.add(insertAdIndex, item);
            insertAdIndex += ITEMS_PER_AD;
        }
    }
    @Override
    public void onActivityCreated(final Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
           // The same resource integer becomes the grid's column count below, so both the column
           // count and the ad spacing follow the screen configuration.
           int span = this.getResources().getInteger(R.integer.screen_size_finder);
        // Maps columns to ad spacing: 2 gives 8, 3 gives 10, 4 and 5 give 12; any other value
        // keeps the current static value.
        if(span==2) {
            ITEMS_PER_AD = 8;
        }else if(span==3) {
            ITEMS_PER_AD = 10;
        }else if(span==4) {
            ITEMS_PER_AD = 12;
        }else if(span==5) {
            ITEMS_PER_AD = 12;
        }
        lLayout = new GridLayoutManager(getLifecycleActivity(), this.getResources().getInteger(R.integer.screen_size_finder));
        // Every position, ad or recipe, takes one column.
        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position % ITEMS_PER_AD == 0) {
                }
                return 1;
            }
        });
        list = (RecyclerView) rootView.findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);
        title = this.getLifecycleActivity().getString(R.string.recommended_title);
        // The device id becomes the userid query parameter of every request, and so part of every
        // cache key.
        android_id = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getLifecycleActivity());
        Bundle params = new Bundle();
        params.putString("grid_page","grid_page");
        mFirebaseAnalytics.logEvent("grid_page", params);
        // Used only for app indexing and the user action below and in onStop, never for fetching
        // data.
        mUrl = "http://www.site.example/recipes/" + title;
        mTitle = title ;
        mDescription =  mTitle;
        // Indexing reads mTitle, mUrl and mDescription, so it must come after the three
        // assignments above.
        indexRecipe();
        // Started here and ended in onStop when mUrl is set, with getAction building the same
        // action both times.
        FirebaseUserActions.getInstance().start(getAction());
        db = new DatabaseHandler(getLifecycleActivity());
        progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        // Hides both paging indicators; loadprogress1, the first-load indicator, keeps the state
        // it has in the layout until a result arrives.
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);
        // The guard keeps substring(0,1) from throwing on an empty title; otherwise the first
        // letter is upper-cased, so "abc" becomes "Abc".
        if(!title.isEmpty()) {
            ((MainActivity) this.getLifecycleActivity()).getSupportActionBar().setTitle(title.substring(0,1).toUpperCase()+title.substring(1));
        }
        ((MainActivity) this.getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) this.getLifecycleActivity()).result.setSelection(1L,false);
        ((MainActivity) this.getLifecycleActivity()).search.setVisibility(View.GONE);
        typeFace = ResourcesCompat.getFont(this.getLifecycleActivity(),R.font.roboto_light);
        // A null adapter means nothing has been shown yet, so the first page is requested;
        // otherwise the held allItems is wrapped in a new adapter and the scroll listener is
        // attached again.
        if (adapter == null) {
            loadingPopup();
        } else {
            loadprogress1.setVisibility(View.GONE);
            int premium = Integer.valueOf(getLifecycleActivity().getSharedPreferences("pref",0).getInt("premiumuser",0));
            if(premium==0) {
                // Inserts ads from insertAdIndex onward only; earlier ad slots are still in
                // allItems.
                addNativeExpressAds();
                setUpAndLoadNativeExpressAds();
            }
            adapter = new RecyclerViewAdapter(this.getLifecycleActivity(), allItems);
            list.setAdapter(adapter);
            // Duplicates the listener attached in resultcode; both share pageno, loading and
            // nextPageTask.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView,
                                       int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = lLayout.getItemCount();
                    lastVisibleItem = lLayout.findLastVisibleItemPosition();
                    // Fires when no request is pending and the last visible position is within
                    // visibleThreshold of the end.
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        pageno++;
                        progressbacklin.setVisibility(View.VISIBLE);
                        loadprogress.setVisibility(View.VISIBLE);
                        if (nextPageTask != null) {
                            // If the previous task is still pending, cancelling it makes it call
                            // onCancelled instead of onPostExecute, so its result never reaches
                            // the grid.
                            nextPageTask.cancel(true);
                        }
                        nextPageTask = new GetData2();
                        SharedPreferences sharedPreferences = getLifecycleActivity().getSharedPreferences("pref", 0);
                        String lang = sharedPreferences.getString("lang", "");
                        String region = sharedPreferences.getString("region", "");
                        // The full URL, page number included, is also the cache key in
                        // DatabaseHandler, so a change in lang, region or device id misses the
                        // pages cached earlier.
                        String data = "http://203.0.113.10/~appuser/videoapi/recommendgrid2.php?userid=" + android_id + "&pageno=" + Integer.toString(pageno) + "&lang=" + lang + "&region=" + region;
                        // Set before the cached page is rendered so that resultcode2 can clear it
                        // when the cached page has items.
                        loading = true;
                        // A cached page renders at once; the network fetch still runs and replaces
                        // the stored response without rendering it again, because GetData2 parses
                        // only when no cache entry exists.
                        if (db.getResponseCount(data) > 0) {
                            String storedata = db.getResponse(data);
                            asyncprocess(storedata);
                            resultcode2();
                        }
                        nextPageTask.execute(data);
                    }
                }
            });
        }
    }
    /**
     * Renders the cached first page at once when one exists, then always starts the network fetch;
     * GetData.onPostExecute decides whether the fresh response is shown or only stored.
     */
    private void loadingPopup() {
        firstPageTask = new GetData();
        final SharedPreferences sharedPreferences = getLifecycleActivity().getSharedPreferences("pref", 0);
        String lang = sharedPreferences.getString("lang", "");
        String region = sharedPreferences.getString("region", "");
        // The first-page key has no pageno parameter, which keeps it apart from the keys of later
        // pages.
        String data = "http://203.0.113.10/~appuser/videoapi/recommendgrid2.php?userid=" + android_id + "&lang=" + lang + "&region=" + region;
        if(db.getResponseCount(data)>0) {
            String storedata = db.getResponse(data);
            asyncprocess(storedata);
            resultcode();
        }
        firstPageTask.execute(data);
    }
    /**
     * Parses an object whose "data" array holds one entry per recipe and appends one ItemObject
     * per entry to allItems; source, qsource, id, duration, calories and favcount must all be
     * strings, or the casts throw. Any exception ends parsing silently and keeps the items
     * appended so far.
     */
    public void asyncprocess(String storedata){
        try {
            JSONObject jsonObject = new JSONObject(storedata);
            JSONArray results = (JSONArray) jsonObject.get("data");
            // Reset first, so an empty data array, or a failure before the first image URL is
            // read, leaves photos empty, which callers read as "no results".
            photos = "";
            qphotos  = "";
            pid = "";
            duration = "";
            calories = "";
            favcount = "";
            for (int i = 0; i < results.length(); i++) {
                JSONObject jsonresult = (JSONObject) results.get(i);
                photos = (String) jsonresult.get("source");
                // Rewrites size markers in the image URL so a larger image is requested, e.g.
                // "w_266" becomes "w_400" and "h_182" becomes "h_300"; replaceAll takes regular
                // expressions, but these patterns contain no special characters.
                photos = photos.replaceAll("width=266", "width=400");
                photos = photos.replaceAll("height=182", "height=300");
                photos = photos.replaceAll("w_266", "w_400");
                photos = photos.replaceAll("h_182", "h_300");
                qphotos  = (String) jsonresult.get("qsource");
                pid = (String) jsonresult.get("id");
                duration = (String) jsonresult.get("duration");
                calories = (String) jsonresult.get("calories");
                favcount = (String) jsonresult.get("favcount");
                // Arguments must follow the order of ItemObject's constructor; the rewritten
                // photos URL goes last.
                allItems.add(new ItemObject(pid, qphotos, calories, duration, favcount, photos));
            }
        }catch (Exception e){
        }
    }
    /**
     * Shows the first page: a "no matching recipe" snackbar when nothing parsed, otherwise ads for
     * non-premium users, a new adapter and the paging listener. Any exception deletes the cached
     * first page, so the next visit does not render the same response again.
     */
    public void resultcode() {
        try {
            loadprogress1.setVisibility(View.GONE);
            // An empty photos means the last asyncprocess produced no item.
            if (photos.equals("")) {
                Snackbar.make(rootView, getLifecycleActivity().getString(R.string.no_matching_recipe), Snackbar.LENGTH_LONG).show();
            } else {
                // A "premiumuser" value of 0, which is also the default, means ads are shown; any
                // other value skips ad insertion entirely.
                int premium = Integer.valueOf(getLifecycleActivity().getSharedPreferences("pref",0).getInt("premiumuser",0));
                if(premium==0) {
                    addNativeExpressAds();
                    setUpAndLoadNativeExpressAds();
                }
                adapter = new RecyclerViewAdapter(this.getLifecycleActivity(), allItems);
                list.setAdapter(adapter);
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView,
                                           int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = lLayout.getItemCount();
                        lastVisibleItem = lLayout.findLastVisibleItemPosition();
                        if (!loading
                                && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            pageno++;
                            progressbacklin.setVisibility(View.VISIBLE);
                            loadprogress.setVisibility(View.VISIBLE);
                            if (nextPageTask != null) {
                                nextPageTask.cancel(true);
                            }
                            nextPageTask = new GetData2();
                            SharedPreferences sharedPreferences = getLifecycleActivity().getSharedPreferences("pref", 0);
                            String lang = sharedPreferences.getString("lang", "");
                            String region = sharedPreferences.getString("region", "");
                            String data = "http://203.0.113.10/~appuser/videoapi/recommendgrid2.php?userid=" + android_id + "&pageno=" + Integer.toString(pageno) + "&lang=" + lang + "&region=" + region;
                            loading = true;
                            if (db.getResponseCount(data) > 0) {
                                String storedata = db.getResponse(data);
                                asyncprocess(storedata);
                                resultcode2();
                            }
                            nextPageTask.execute(data);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Skipped when no activity is available, because the preference lookup needs one.
            if(getLifecycleActivity()!=null) {
                SharedPreferences sharedPreferences = getLifecycleActivity().getSharedPreferences("pref", 0);
                String lang = sharedPreferences.getString("lang", "");
                String region = sharedPreferences.getString("region", "");
                String data = "http://203.0.113.10/~appuser/videoapi/recommendgrid2.php?userid=" + android_id + "&lang=" + lang + "&region=" + region;
                int count = db.getResponseCount(data);
                if (count > 0) {
                    db.deleteResponse(data);
                }
            }
        }
    }
    /**
     * Refreshes the grid after a later page is appended: hides all loaders and, when the page had
     * items, adds ads, notifies the adapter and clears loading. On an empty page loading stays
     * true, so the scroll listener requests no more pages.
     */
    public void resultcode2() {
        try {
            loadprogress1.setVisibility(View.GONE);
            progressbacklin.setVisibility(View.GONE);
            loadprogress.setVisibility(View.GONE);
            if(photos.length()!=0) {
                int premium = Integer.valueOf(getLifecycleActivity().getSharedPreferences("pref", 0).getInt("premiumuser", 0));
                if (premium == 0) {
                    addNativeExpressAds();
                    setUpAndLoadNativeExpressAds();
                }
                // Notifies the whole data set rather than a range, which covers both the appended
                // items and the ads inserted among them.
                adapter.notifyDataSetChanged();
                loading = false;
            }
        } catch (Exception e) {
            if(getLifecycleActivity()!=null) {
                SharedPreferences sharedPreferences = getLifecycleActivity().getSharedPreferences("pref", 0);
                String lang = sharedPreferences.getString("lang", "");
                String region = sharedPreferences.getString("region", "");
                // Deletes the cache entry for the current page, so a response that failed to
                // render is not used again.
                String data = "http://203.0.113.10/~appuser/videoapi/recommendgrid2.php?userid=" + android_id + "&pageno=" + Integer.toString(pageno) + "&lang=" + lang + "&region=" + region;
                int count = db.getResponseCount(data);
                if (count > 0) {
                    db.deleteResponse(data);
                }
            }
        }
    }
    /**
     * Fetches the first page: doInBackground returns the body, or null on any failure, and
     * onPostExecute then reports being offline, refreshes the cache, or renders and caches the
     * fresh response.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            URL url = null;
            BufferedReader reader = null;
            StringBuffer sb = null;
            try {
                // Plain GET with the default connection settings; the whole body is read line by
                // line.
                url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                BufferedInputStream ins = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(ins));
                sb = new StringBuffer("");
                String line = "";
                while ((line = reader.readLine()) != null) {
                    // Line breaks are dropped while joining; JSON parsing does not need them.
                    sb.append(line);
                }
                reader.close();
                // The close in finally runs again on an already closed reader, and any exception
                // from it is ignored.
                return sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }catch (Exception e) {

            }finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
            }
            // Reached only after an exception; null tells onPostExecute that the fetch failed.
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Network failure: the offline dialog appears only when no cached first page
                // exists; with a cache, the data already rendered stays and nothing more is shown.
                if(result==null) {
                    loadprogress1.setVisibility(View.GONE);
                    SharedPreferences sharedPreferences = getLifecycleActivity().getSharedPreferences("pref", 0);
                    String lang = sharedPreferences.getString("lang", "");
                    String region = sharedPreferences.getString("region", "");
                    String data = "http://203.0.113.10/~appuser/videoapi/recommendgrid2.php?userid=" + android_id + "&lang=" + lang + "&region=" + region;
                    int count = db.getResponseCount(data);
                    // An analytics event is logged for each failed load with no cache, before the
                    // dialog opens.
                    if (count == 0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle params = new Bundle();
                        params.putString("connection","error");
                        mFirebaseAnalytics.logEvent("connection_error_grid", params);
                        LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
                        View subView = inflater.inflate(R.layout.custom_offline_alertbox, null);
                        final TextView subtitleView1 = (TextView) subView.findViewById(R.id.item9);
                        final TextView subtitleView2 = (TextView) subView.findViewById(R.id.item10);
                        // Not cancelable, so the dialog closes only through retry, exit or cancel,
                        // or through one of the two links in the custom view.
                        final AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity())
                                .setTitle(getLifecycleActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(subView)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A new task is needed because an AsyncTask instance can
                                        // be executed only once.
                                        firstPageTask = new GetData();
                                        SharedPreferences sharedPreferences = getLifecycleActivity().getSharedPreferences("pref", 0);
                                        String lang = sharedPreferences.getString("lang", "");
                                        String region = sharedPreferences.getString("region", "");
                                        String data = "http://203.0.113.10/~appuser/videoapi/recommendgrid2.php?userid=" + android_id + "&lang=" + lang + "&region=" + region;
                                        loadprogress1.setVisibility(View.VISIBLE);
                                        firstPageTask.execute(data);
                                    }
                                })
                                .setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Exit finishes the whole activity; cancel below only goes
                                        // back.
                                        getLifecycleActivity().finish();
                                    }
                                })
                                .setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getLifecycleActivity().onBackPressed();
                                    }
                                }).create();
                        conDialog.show();
                        // The link pops this back-stack entry, puts FindPeopleFragment into
                        // frame_container under the tag "favorites", then dismisses the dialog.
                        subtitleView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                FindPeopleFragment fragment = new FindPeopleFragment();
                                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right).replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                        // Same pattern as the link above, opening ShoppinglistFragment under the
                        // tag "shoppinglist".
                        subtitleView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                ShoppinglistFragment fragment = new ShoppinglistFragment();
                                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right).replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                    }
                }else {
                    SharedPreferences sharedPreferences = getLifecycleActivity().getSharedPreferences("pref", 0);
                    String lang = sharedPreferences.getString("lang", "");
                    String region = sharedPreferences.getString("region", "");
                    String data = "http://203.0.113.10/~appuser/videoapi/recommendgrid2.php?userid=" + android_id + "&lang=" + lang + "&region=" + region;
                    int count = db.getResponseCount(data);
                    // A cache hit means the cached copy is already on screen, so the fresh
                    // response is not rendered; if it differs, an indefinite snackbar offers a
                    // refresh that reopens this fragment, which then renders from the newly stored
                    // entry.
                    if (count > 0) {
                        String cachedResponse = db.getResponse("http://203.0.113.10/~appuser/videoapi/recommendgrid2.php?userid=" + android_id + "&lang=" + lang + "&region=" + region);
                        if (!cachedResponse.equals(result)) {
                            refreshsnackbar = Snackbar.make(rootView, getLifecycleActivity().getString(R.string.new_content), Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getLifecycleActivity().getString(R.string.refresh), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                            GridRecommendation fragment = new GridRecommendation();
                                            FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                            // Pops this entry before adding the new
                                            // GridRecommendation, so the back stack does not
                                            // collect grid entries.
                                            fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right).replace(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();
                                        }
                                    });
                            refreshsnackbar.show();
                        }
                        // The old entry is deleted before the fresh response is stored below.
                        db.deleteResponse("http://203.0.113.10/~appuser/videoapi/recommendgrid2.php?userid=" + android_id + "&lang=" + lang + "&region=" + region);
                    } else if (count == 0) {
                        // No cache, so the fresh response is parsed and rendered now.
                        asyncprocess(result);
                        resultcode();
                    }
                    Contact c1 = new Contact("http://203.0.113.10/~appuser/videoapi/recommendgrid2.php?userid=" + android_id + "&lang=" + lang + "&region=" + region, result);
                    // In both branches the fresh response becomes the cached copy for the next
                    // visit.
                    db.addoffline(c1);
                }
            }catch (Exception e){
                // Any failure while handling the result logs an analytics event and deletes the
                // cached first page.
                if (getLifecycleActivity() != null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                    Bundle params = new Bundle();
                    params.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", params);
                    SharedPreferences sharedPreferences = getLifecycleActivity().getSharedPreferences("pref", 0);
                    String lang = sharedPreferences.getString("lang", "");
                    String region = sharedPreferences.getString("region", "");
                    String data = "http://203.0.113.10/~appuser/videoapi/recommendgrid2.php?userid=" + android_id + "&lang=" + lang + "&region=" + region;
                    if (db.getResponseCount(data) > 0) {
                        db.deleteResponse(data);
                    }
                }
            }
        }
    }
    /**
     * Same fetch as GetData, but for later pages: its callback hides the paging loaders, shows an
     * offline dialog when no cached page exists, or stores the response and renders it only when
     * there was no cached copy.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            URL url = null;
            BufferedReader reader = null;
            StringBuffer sb = null;
            try {
                url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                BufferedInputStream ins = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(ins));
                sb = new StringBuffer("");
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                return sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }catch (Exception e) {

            }finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }

                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // When a cached copy of this page was already rendered, a network failure passes
                // without a dialog.
                if(result==null) {
                    loadprogress1.setVisibility(View.GONE);
                    progressbacklin.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);
                    SharedPreferences sharedPreferences = getLifecycleActivity().getSharedPreferences("pref", 0);
                    String lang = sharedPreferences.getString("lang", "");
                    String region = sharedPreferences.getString("region", "");
                    String data = "http://203.0.113.10/~appuser/videoapi/recommendgrid2.php?userid="+android_id+"&pageno="+Integer.toString(pageno)+"&lang="+lang+"&region="+region;
                    int count = db.getResponseCount(data);
                    if (count == 0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle params = new Bundle();
                        params.putString("connection","error");
                        mFirebaseAnalytics.logEvent("connection_error_grid", params);
                        LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
                        View subView = inflater.inflate(R.layout.custom_offline_alertbox, null);
                        final TextView subtitleView1 = (TextView) subView.findViewById(R.id.item9);
                        final TextView subtitleView2 = (TextView) subView.findViewById(R.id.item10);
                        final AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity())
                                .setTitle(getLifecycleActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(subView)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retries the same pageno; loading is set again so that
                                        // scrolling does not start a parallel request.
                                        progressbacklin.setVisibility(View.VISIBLE);
                                        loadprogress.setVisibility(View.VISIBLE);
                                        nextPageTask = new GetData2();
                                        SharedPreferences sharedPreferences = getLifecycleActivity().getSharedPreferences("pref", 0);
                                        String lang = sharedPreferences.getString("lang", "");
                                        String region = sharedPreferences.getString("region", "");
                                        String data = "http://203.0.113.10/~appuser/videoapi/recommendgrid2.php?userid="+android_id+"&pageno="+Integer.toString(pageno)+"&lang="+lang+"&region="+region;
                                        nextPageTask.execute(data);
                                        loading = true;
                                    }
                                })
                                .setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Exit here only goes back, unlike the first-page dialog,
                                        // which finishes the activity.
                                        getLifecycleActivity().onBackPressed();
                                    }
                                })
                                .setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Rolls the page counter back and clears loading, so the
                                        // next scroll near the end requests this same page again.
                                        pageno--;
                                        loading = false;
                                    }
                                }).create();
                        conDialog.show();
                        subtitleView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                FindPeopleFragment fragment = new FindPeopleFragment();
                                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right).replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                        subtitleView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                ShoppinglistFragment fragment = new ShoppinglistFragment();
                                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right).replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                    }
                }else {
                    SharedPreferences sharedPreferences = getLifecycleActivity().getSharedPreferences("pref", 0);
                    String lang = sharedPreferences.getString("lang", "");
                    String region = sharedPreferences.getString("region", "");
                    String data = "http://203.0.113.10/~appuser/videoapi/recommendgrid2.php?userid="+android_id+"&pageno="+Integer.toString(pageno)+"&lang="+lang+"&region="+region;
                    int count = db.getResponseCount(data);
                    // A cached copy of this page was already appended by the scroll listener, so
                    // the fresh response is only stored, never appended a second time.
                    if (count > 0) {
                        db.deleteResponse(data);
                    } else if (count == 0) {
                        asyncprocess(result);
                        resultcode2();
                    }
                    // Stored under the same key, pageno included, that the scroll listener looks
                    // up.
                    Contact c1 = new Contact(data, result);
                    db.addoffline(c1);
                }
            }catch (Exception e){
                if(getLifecycleActivity()!=null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                    Bundle params = new Bundle();
                    params.putString("exception","exception");
                    mFirebaseAnalytics.logEvent("exception_page", params);
                    // On any failure while handling a page, an email chooser opens, prefilled with
                    // the exception, the class name and the raw response text.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getLifecycleActivity().getApplicationInfo().labelRes));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________" +
                            "\nException : " + e.toString()+
                            "\nLine no : " + e.getStackTrace()[0].getLineNumber() +
                            "\nClassname : " + getClass().getName().toString() +
                            "\n\nResponse Data : " + result +
                            "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                    getLifecycleActivity().startActivity(Intent
                            .createChooser(emailIntent,
                                    "Drop us a mail to resolve this issue and improve the app!"));
                }
            }
        }
    }
    /**
     * Ends the view action started in onActivityCreated and dismisses a refresh snackbar if one
     * was shown, since an indefinite snackbar would otherwise stay up.
     */
    @Override
    public void onStop() {
        if (mUrl != null) {
            FirebaseUserActions.getInstance().end(getAction());
        }
        if (refreshsnackbar != null) {
            refreshsnackbar.dismiss();
        }
        super.onStop();
    }
    /**
     * Publishes the title and the indexing URL as an Indexable; mTitle, mUrl and mDescription must
     * already be set.
     */
    private void indexRecipe() {
        Indexable noteToIndex = new Indexable.Builder()
                .setName(mTitle)
                .setUrl(mUrl)
                .setDescription(mDescription)
                .build();

        FirebaseAppIndex.getInstance().update(noteToIndex);
    }
    /**
     * Cancels both fetch tasks, so their onPostExecute does not run against destroyed views,
     * detaches the adapter and empties allItems.
     */
    @Override
    public void onDestroy() {
        try {
            if (firstPageTask != null) {
                firstPageTask.cancel(true);
            }
            if (nextPageTask != null) {
                nextPageTask.cancel(true);
            }
        } catch (final Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }
        if (loadprogress != null) {
            loadprogress.setVisibility(View.GONE);
        }
        if (adapter != null) {
            // A non-null adapter means onActivityCreated already assigned list, so list is safe to
            // dereference here.
            list.setAdapter(null);
        }
        allItems.clear();
        super.onDestroy();
    }

    /**
     * Builds a view action from the current title and indexing URL; onActivityCreated and onStop
     * each call it, so the start and the end use the same title and URL while these fields stay
     * unchanged.
     */
    public Action getAction() {
        return Actions.newView(mTitle, mUrl);
    }
    /**
     * Recipient list for the error-report email that GetData2 prepares.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@mail.example"};
    }
}
