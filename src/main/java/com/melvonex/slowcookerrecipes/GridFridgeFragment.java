/*
 * Shows a grid of recipes for one category, taken from the fragment arguments, and loads them page
 * by page as JSON from a remote endpoint. Each raw response is also stored in a DatabaseHandler
 * table keyed by its full request URL. Each load first shows a cached response if one exists, then
 * runs a GetData (first page) or GetData2 (later pages) AsyncTask; that task either parses the
 * fresh response or only replaces the cached copy, and offers a refresh snackbar when the first
 * page changed. Recipes and ad placeholder views share the single allItems list behind the
 * adapter, and for non-premium users the placeholders are filled by a chain of AdLoader requests.
 * The loading and pageno fields gate scroll-triggered paging, and fetch failures with nothing
 * cached show a dialog to retry or go elsewhere.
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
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
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;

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
 * getLifecycleActivity() comes from the parent Fragment type; its result is used for resources,
 * preferences and fragment transactions, and is cast to MainActivity for the action bar.
 */
public class GridFridgeFragment extends Fragment {

    private static final int NATIVE_EXPRESS_AD_HEIGHT = 150;
    /**
     * Stays null until results are first shown. A non-null adapter in onActivityCreated means this
     * instance already holds items, so the list is rebuilt from allItems instead of being fetched
     * again.
     */
    RecyclerViewAdapter adapter = null;
    LinearLayout progressbacklin;
    /**
     * Holds ItemObject recipes and NativeAdView placeholders in one list. The adapter gets this
     * same list instance, so items appended by asyncprocess appear after notifyDataSetChanged.
     */
    List<Object> allItems = new ArrayList<>();
    RecyclerView list;
    /**
     * insertAdIndex is the next slot for a placeholder and scanAdIndex is the next slot the
     * runnable checks. Both keep their value across pages, so each call only touches the newly
     * grown tail of allItems.
     */
    int scanAdIndex = 0, insertAdIndex = 0;
    /**
     * Starts at 1. The first-page URL has no page parameter, so scroll requests send page=2, 3 and
     * so on.
     */
    int pageno = 1;
    /**
     * Both task references are kept so that a newer request can cancel an older one and onDestroy
     * can cancel whatever is still running.
     */
    GetData firstPageTask = null;
    GetData2 nextPageTask = null;
    /**
     * True while a next-page request is outstanding. Only resultcode2 (when the page had photos)
     * and the offline dialog's cancel button set it back to false.
     */
    boolean loading = false;
    /**
     * The spacing between ad placeholders. It is static, so the value that onActivityCreated picks
     * from the screen span applies to every instance of this fragment.
     */
    public static int ITEMS_PER_AD = 11;
    View rootView;
    /**
     * A next page is requested once the last visible position is within this many items of the
     * end. For example, with 24 items, scrolling to position 20 gives 24 <= 20 + 4 and triggers a
     * request.
     */
    int visibleThreshold = 4;
    int lastVisibleItem, totalItemCount;
    private GridLayoutManager lLayout;
    /**
     * Used for the app index entry and the view action, which onStop ends only when mUrl was set.
     */
    private String mUrl, mTitle, mDescription;
    /**
     * After asyncprocess these hold the values of the last parsed row. photos stays "" when no row
     * was parsed, which resultcode and resultcode2 use to tell an empty result.
     */
    String duration, calories, favcount, photos, pid, qphotos, category;
    Snackbar refreshsnackbar;
    ProgressBar loadprogress, loadprogress1;
    /**
     * Steps scanAdIndex through the placeholder positions and then starts the ad chain at index 0,
     * so every placeholder, including those filled on earlier pages, gets a new request. Any
     * exception from get or the cast, including an index equal to the list size, lands in the
     * empty catch and no ad load starts on that run.
     */
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                while (scanAdIndex <= allItems.size()) {
                    NativeAdView item = (NativeAdView) allItems.get(scanAdIndex);
                    scanAdIndex += ITEMS_PER_AD;
                }
                loadNativeExpressAd(0);
            } catch (Exception ignored) {

            }
        }
    };
    private FirebaseAnalytics mFirebaseAnalytics;
    private static Typeface typeFace;
    DatabaseHandler db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view. rootView
        // is kept because onActivityCreated looks up every child view through it.
        rootView = inflater.inflate(R.layout.fragment_gridrecycler, container,
                false);
        return rootView;
    }

    /**
     * Posting to the list's queue runs the runnable on the main thread after the current work, for
     * example after the adapter has just been set.
     */
    private void setUpAndLoadNativeExpressAds() {
        try {
            list.post(myRunnable);
        } catch (Exception E) {
            Toast.makeText(getLifecycleActivity(), "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads one ad into the placeholder at index, and only after it arrives requests the next one
     * ITEMS_PER_AD further on. The chain ends past the end of the list, or when a load fails,
     * since onAdFailedToLoad does nothing.
     */
    private void loadNativeExpressAd(final int index) {
        // Terminate when we reach the end of the list.
        if (index >= allItems.size()) {
            return;
        }

        Object item = allItems.get(index);
        // The positions index, index + ITEMS_PER_AD and so on must hold placeholders. This holds
        // while ITEMS_PER_AD has the value it had when addNativeExpressAds inserted them.
        if (!(item instanceof NativeAdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a Native"
                    + " Express ad.");
        }

        final NativeAdView adView = (NativeAdView) item;
        // The ad unit id comes from a string resource, and the builder is tied to the current
        // activity, which must not be null here.
        AdLoader.Builder builder1 = new AdLoader.Builder(getLifecycleActivity(), getLifecycleActivity().getString(R.string.native_ad_unit_content));
        AdLoader.Builder builder = builder1.withNativeAdOptions(new NativeAdOptions.Builder().build());
        AdLoader homebanner = builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        populateContentAdView(nativeAd, adView);
                        loadNativeExpressAd(index + ITEMS_PER_AD);
                    }
                }).withAdListener(
                new AdListener() {
                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                    }
                }).build();

        // The "termsaccept" preference chooses the request type. When it is 2, the request carries
        // an "npa" extra of "1" through AdMobAdapter, which asks AdMob for non-personalized ads;
        // any other value sends a plain request.
        Integer temp = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE)
                .getInt("termsaccept", 0);
        if (temp != 2) {

            // Load the Native Express ad.
            homebanner.loadAd(new AdRequest.Builder().build());
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            homebanner.loadAd(new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                    .build());
        }
    }

    /**
     * Registers the headline, media and call-to-action views and fills their text. It then binds
     * the ad with setNativeAd, which must come last so the SDK sees the registered views.
     */
    private void populateContentAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.findViewById(R.id.contentad_call_to_action).setVisibility(View.VISIBLE);
        // Set the media view. Media content will be automatically populated in the media view once
        // adView.setNativeAd() is called.

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        // The SDK fills this media view itself once setNativeAd runs.
        adView.setMediaView((MediaView) adView.findViewById(R.id.contentad_image));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

        // The headline is guaranteed to be in every native ad.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        List<NativeAd.Image> images = nativeAd.getImages();

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Inserts a placeholder at every ITEMS_PER_AD-th position up to the current end. For example,
     * with ITEMS_PER_AD 8 and 20 recipes, ads go in at 0, 8 and 16 (size 23) and insertAdIndex
     * stops at 24; a next page of 20 (size 43) adds ads at 24, 32 and 40.
     */
    private void addNativeExpressAds() {
        // Loop through the items array and place a new Native Express ad in every ith position in
        // the items List.
        while (insertAdIndex <= allItems.size()) {
            // Inflated with no parent, because the RecyclerView adapter attaches the view when it
            // is displayed.
            NativeAdView adView = (NativeAdView) getLifecycleActivity().getLayoutInflater()
                    .inflate(R.layout.listview_row_ad, null);
            allItems.add(insertAdIndex, adView);
            insertAdIndex += ITEMS_PER_AD;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The column count comes from an integer resource and sets the ad spacing: 2 columns give
        // 8, 3 give 10, and 4 or 5 give 12. Any other value keeps whatever ITEMS_PER_AD already
        // holds.
        int span = getResources().getInteger(R.integer.screen_size_finder);
        if (span == 2) {
            ITEMS_PER_AD = 8;
        } else if (span == 3) {
            ITEMS_PER_AD = 10;
        } else if (span == 4) {
            ITEMS_PER_AD = 12;
        } else if (span == 5) {
            ITEMS_PER_AD = 12;
        }
        // The grid uses the same resource value as its column count.
        lLayout = new GridLayoutManager(getLifecycleActivity(),
                getResources().getInteger(R.integer.screen_size_finder));
        // Returns 1 for every position, so ads and recipes each take one cell.
        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position % ITEMS_PER_AD == 0) {
                }
                return 1;
            }
        });
        list = rootView.findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);
        // The arguments must contain "category", otherwise the calls that follow throw a
        // NullPointerException.
        category = this.getArguments().getString("category");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        Bundle bundle = new Bundle();
        bundle.putString("grid_page", "grid_page");
        mFirebaseAnalytics.logEvent("grid_page", bundle);
        // Built from the raw category, before the encoding further down, so the index entry and
        // title keep the readable text.
        mUrl = "http://www.kitchen.example/recipes/" + category;
        mTitle = category;
        mDescription = category;
        // The index entry is updated and the view action started here. onStop ends the action
        // using the same title and URL from getAction.
        indexRecipe();
        FirebaseUserActions.getInstance().start(getAction());
        db = new DatabaseHandler(getLifecycleActivity());
        progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress = rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        // Hides the paging progress views, which the scroll listener shows again while it loads
        // the next page.
        progressbacklin.setVisibility(ProgressBar.GONE);
        loadprogress.setVisibility(ProgressBar.GONE);
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.kitchen_store));
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // search and result are static members of MainActivity, shared with whatever else sets
        // them.
        MainActivity.search.setVisibility(View.GONE);
        MainActivity.result.setSelection(1L, false);
        // Spaces become %20 and hyphens become %27 before category goes into request URLs. Doing
        // this again on an already encoded value changes nothing, since the encoded text has no
        // spaces or hyphens.
        category = category.replace(" ", "%20");
        category = category.replace("-", "%27");
        typeFace = ResourcesCompat.getFont(getLifecycleActivity(), R.font.roboto_light);
        // A null adapter means a fresh fetch. Otherwise the list is rebuilt from items this
        // instance already holds, and placeholders are added only after insertAdIndex.
        if (adapter == null) {
            loadingPopup();
        } else {
            loadprogress1.setVisibility(ProgressBar.GONE);
            Integer premiumuser = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE)
                    .getInt("premiumuser", 0);
            // A "premiumuser" value of 0 means ads are shown; any other value skips placeholders
            // and ad loading.
            if (premiumuser.equals(0)) {
                addNativeExpressAds();
                setUpAndLoadNativeExpressAds();
            }
            adapter = new RecyclerViewAdapter(getLifecycleActivity(), allItems);
            list.setAdapter(adapter);
            // Same paging logic as the listener that resultcode installs: near the end of the list
            // it requests the next page, first from the cache and then from the network.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView,
                                       int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = lLayout.getItemCount();
                    lastVisibleItem = lLayout.findLastVisibleItemPosition();
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached, load the next page
                        pageno = pageno + 1;
                        progressbacklin.setVisibility(ProgressBar.VISIBLE);
                        loadprogress.setVisibility(ProgressBar.VISIBLE);
                        // Cancelling with true stops any older page task from delivering
                        // onPostExecute.
                        if (nextPageTask != null) {
                            nextPageTask.cancel(true);
                        }
                        nextPageTask = new GetData2();
                        SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                        String lang = prefs.getString("lang", "");
                        String region = prefs.getString("region", "");
                        String loadstring = "http://203.0.113.10/~appdata/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj="
                                + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region;
                        // Set before the cache step, because resultcode2 may clear it right away
                        // when a cached page has photos.
                        loading = true;
                        // A cached page is appended and shown at once, but the network request
                        // still runs. GetData2 then only replaces the cache entry instead of
                        // appending the same items again.
                        int count = db.getResponseCount(loadstring);
                        if (count > 0) {
                            String response = db.getResponse(loadstring);
                            asyncprocess(response);
                            resultcode2();
                        }
                        nextPageTask.execute(loadstring);
                    }
                }
            });
        }
    }

    /**
     * The first page follows the same cache-then-network order. A cached copy is shown
     * immediately, and GetData decides later whether the fresh response differs from it.
     */
    private void loadingPopup() {
        firstPageTask = new GetData();
        SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        String lang = prefs.getString("lang", "");
        String region = prefs.getString("region", "");
        String loadurl = "http://203.0.113.10/~appdata/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj="
                + category + "&lang=" + lang + "&region=" + region;
        int count = db.getResponseCount(loadurl);
        if (count > 0) {
            String response = db.getResponse(loadurl);
            asyncprocess(response);
            resultcode();
        }
        firstPageTask.execute(loadurl);
    }

    /**
     * Expects {"data":[...]} with string fields source, qsource, id, duration, calories and
     * favcount, and appends one ItemObject per entry. The image URL has its size tokens rewritten,
     * for example "w_266" becomes "w_400". Malformed JSON, a missing key or a non-string value
     * ends parsing quietly, and entries added before that stay in the list.
     */
    public void asyncprocess(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray data = (JSONArray) jsonObject.get("data");
            // Resetting these first makes an empty or unparsable response leave photos as "",
            // which the result methods read as no data.
            photos = "";
            qphotos = "";
            pid = "";
            duration = "";
            calories = "";
            favcount = "";
            for (int i = 0; i < data.length(); i++) {
                JSONObject post = (JSONObject) data.get(i);
                photos = (String) post.get("source");
                photos = photos.replaceAll("width=266", "width=400");
                photos = photos.replaceAll("height=182", "height=300");
                photos = photos.replaceAll("w_266", "w_400");
                photos = photos.replaceAll("h_182", "h_300");
                qphotos = (String) post.get("qsource");
                pid = (String) post.get("id");
                duration = (String) post.get("duration");
                calories = (String) post.get("calories");
                favcount = (String) post.get("favcount");
                allItems.add(new ItemObject(pid, qphotos, calories, duration,
                        favcount, photos));
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Shows the first page. It builds the adapter and scroll listener when rows were parsed, or
     * shows a "no matching" snackbar when photos is empty.
     */
    public void resultcode() {
        try {
            loadprogress1.setVisibility(ProgressBar.GONE);
            if (photos.equals("")) {
                Snackbar.make(rootView, getLifecycleActivity().getString(R.string.no_matching_try_different), Snackbar.LENGTH_LONG)
                        .show();
            } else {
                Integer premiumuser = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE)
                        .getInt("premiumuser", 0);
                if (premiumuser.equals(0)) {
                    addNativeExpressAds();
                    setUpAndLoadNativeExpressAds();
                }
                adapter = new RecyclerViewAdapter(getLifecycleActivity(), allItems);
                list.setAdapter(adapter);

                // Every call adds another listener to the same list, so this method is expected to
                // run once per view.
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView,
                                           int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = lLayout.getItemCount();
                        lastVisibleItem = lLayout.findLastVisibleItemPosition();
                        if (!loading
                                && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            // End has been reached, load the next page
                            pageno = pageno + 1;
                            progressbacklin.setVisibility(ProgressBar.VISIBLE);
                            loadprogress.setVisibility(ProgressBar.VISIBLE);
                            if (nextPageTask != null) {
                                nextPageTask.cancel(true);
                            }
                            nextPageTask = new GetData2();
                            SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                            String lang = prefs.getString("lang", "");
                            String region = prefs.getString("region", "");
                            String loadstring = "http://203.0.113.10/~appdata/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj="
                                    + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region;
                            loading = true;
                            int count = db.getResponseCount(loadstring);
                            if (count > 0) {
                                String response = db.getResponse(loadstring);
                                asyncprocess(response);
                                resultcode2();
                            }
                            nextPageTask.execute(loadstring);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            if (getLifecycleActivity() != null) {
                SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                String lang = prefs.getString("lang", "");
                String region = prefs.getString("region", "");
                int count = db.getResponseCount(
                        "http://203.0.113.10/~appdata/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj=" + category
                                + "&lang=" + lang + "&region=" + region);
                if (count > 0) {
                    db.deleteResponse("http://203.0.113.10/~appdata/" + getLifecycleActivity().getString(R.string.hbrecipes2)
                            + "/commoncodes/fridgeprocess2.php?obj=" + category + "&lang=" + lang + "&region=" + region);
                }
            }
        }
    }

    /**
     * Shows an appended page. Ads are added, the adapter is notified and loading is cleared only
     * when the page had photos; an empty page leaves loading true, which stops further paging for
     * this view.
     */
    public void resultcode2() {
        try {
            loadprogress1.setVisibility(ProgressBar.GONE);
            progressbacklin.setVisibility(ProgressBar.GONE);
            loadprogress.setVisibility(ProgressBar.GONE);
            if (photos.length() != 0) {
                Integer premiumuser = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE)
                        .getInt("premiumuser", 0);
                if (premiumuser.equals(0)) {
                    addNativeExpressAds();
                    setUpAndLoadNativeExpressAds();
                }
                // The adapter already holds allItems, so notifying it is enough to show the
                // appended rows.
                adapter.notifyDataSetChanged();
                loading = false;
            }
        } catch (Exception ex) {
            if (getLifecycleActivity() != null) {
                SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                String lang = prefs.getString("lang", "");
                String region = prefs.getString("region", "");
                int count = db.getResponseCount(
                        "http://203.0.113.10/~appdata/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj="
                                + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region);
                if (count > 0) {
                    db.deleteResponse("http://203.0.113.10/~appdata/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj=" + category
                            + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region);
                }
            }
        }
    }

    /**
     * Ends the user action only if onActivityCreated started it, and dismisses the refresh
     * snackbar, which has no timeout of its own.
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
     * Publishes the category as an app index entry, using the readable title and web URL set in
     * onActivityCreated.
     */
    private void indexRecipe() {
        Indexable recipe = new Indexable.Builder()
                .setName(mTitle)
                .setUrl(mUrl)
                .setDescription(mDescription)
                .build();
        FirebaseAppIndex.getInstance().update(recipe);
    }

    /**
     * Cancelling with true makes AsyncTask call onCancelled instead of onPostExecute, so a late
     * result cannot touch views of a destroyed fragment.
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
        } catch (Exception ex) {
            Log.e(ex.getClass().getName(), ex.getMessage(), ex);
        }
        if (loadprogress != null) {
            loadprogress.setVisibility(ProgressBar.GONE);
        }
        // Detaching the adapter releases its hold on the list before allItems is cleared.
        if (adapter != null) {
            list.setAdapter(null);
        }
        allItems.clear();
        super.onDestroy();
    }

    /**
     * Builds the view action from mTitle and mUrl, so it depends on onActivityCreated having set
     * both.
     */
    public Action getAction() {
        return Actions.newView(mTitle, mUrl);
    }

    /**
     * Fetches the first page. doInBackground returns the whole body or null, and onPostExecute
     * compares it with the cached copy, updates the cache and shows either the data or an offline
     * dialog.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            StringBuffer sb = null;
            BufferedReader reader = null;
            String content = null;
            try {
                URL url1 = new URL(url[0]);

                HttpURLConnection conn = (HttpURLConnection) url1
                        .openConnection();
                InputStream stream = new BufferedInputStream(
                        conn.getInputStream());
                reader = new BufferedReader(new InputStreamReader(stream));
                sb = new StringBuffer("");
                String line = "";
                // readLine drops line breaks, so lines are joined with no separator, which leaves
                // JSON valid as long as no break falls inside a string.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                content = sb.toString();
                return content;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception ex) {
                return null;
            } finally {
                // Closing again in finally covers the error paths; a second close of a closed
                // BufferedReader does nothing.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (result == null) {

                    loadprogress1.setVisibility(ProgressBar.GONE);
                    SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    int count = db.getResponseCount(
                            "http://203.0.113.10/~appdata/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj="
                                    + category + "&lang=" + lang + "&region=" + region);
                    // No cached copy and no response means nothing can be shown, so a failure
                    // event is logged and a dialog that cannot be cancelled is offered.
                    if (count == 0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_grid", bundle1);
                        final View alertlayout = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.custom_offline_alertbox, null);
                        TextView favorites = alertlayout.findViewById(R.id.item9);
                        TextView shoppinglist = alertlayout.findViewById(R.id.item10);
                        final AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity())
                                .setTitle(getLifecycleActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(alertlayout)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    // Retry starts a fresh GetData for the same first-page URL and
                                    // shows the search spinner again; an AsyncTask instance cannot
                                    // be executed twice.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        firstPageTask = new GetData();
                                        SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                        String lang = prefs.getString("lang", "");
                                        String region = prefs.getString("region", "");
                                        String loadurl = "http://203.0.113.10/~appdata/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj="
                                                + category + "&lang=" + lang + "&region=" + region;
                                        loadprogress1.setVisibility(ProgressBar.VISIBLE);
                                        firstPageTask.execute(loadurl);
                                    }
                                })
                                .setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Exit finishes the whole activity, while the neutral
                                        // button only goes back.
                                        getLifecycleActivity().finish();
                                    }
                                })
                                .setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        getLifecycleActivity().onBackPressed();
                                    }
                                }).create();

                        conDialog.show();
                        // These links inside the dialog layout pop this grid off the back stack,
                        // then open another screen and dismiss the dialog themselves, since they
                        // are not dialog buttons.
                        favorites.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                final FragmentTransaction fragmentTransaction = getLifecycleActivity()
                                        .getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(
                                        R.anim.enter_from_right, R.anim.exit_to_left,
                                        R.anim.enter_from_left,
                                        R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception ex) {
                                    Log.e(ex.getClass().getName(), ex.getMessage(), ex);
                                }
                            }
                        });
                        shoppinglist.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new ShoppinglistFragment();
                                final FragmentTransaction fragmentTransaction = getLifecycleActivity()
                                        .getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(
                                        R.anim.enter_from_right, R.anim.exit_to_left,
                                        R.anim.enter_from_left,
                                        R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception ex) {
                                    Log.e(ex.getClass().getName(), ex.getMessage(), ex);
                                }
                            }
                        });
                    }
                } else {
                    SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    int count = db.getResponseCount(
                            "http://203.0.113.10/~appdata/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj="
                                    + category + "&lang=" + lang + "&region=" + region);
                    if (count > 0) {
                        String response = db.getResponse(
                                "http://203.0.113.10/~appdata/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj="
                                        + category + "&lang=" + lang + "&region=" + region);
                        // An identical response needs nothing more, because the cached copy on
                        // screen already matches.
                        if (response.equals(result)) {

                        } else {
                            // A changed response is not shown directly. The indefinite snackbar
                            // lets the user reload, which replaces this fragment with a new one
                            // for the same category that will parse the updated cache.
                            refreshsnackbar = Snackbar.make(rootView, getLifecycleActivity().getString(R.string.new_content), Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getLifecycleActivity().getString(R.string.refresh), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                            Fragment fragment = new GridFridgeFragment();
                                            Bundle bundle = new Bundle();
                                            // category is already encoded here, and the new
                                            // fragment's second encoding leaves it unchanged.
                                            bundle.putString("category", category);
                                            fragment.setArguments(bundle);
                                            final FragmentTransaction fragmentTransaction = getLifecycleActivity()
                                                    .getSupportFragmentManager().beginTransaction();
                                            fragmentTransaction.setCustomAnimations(
                                                    R.anim.enter_from_right, R.anim.exit_to_left,
                                                    R.anim.enter_from_left,
                                                    R.anim.exit_to_right);
                                            fragmentTransaction.replace(R.id.frame_container,
                                                    fragment, "gridpage").addToBackStack("gridpage").commit();
                                        }
                                    });
                            refreshsnackbar.show();
                        }
                        // Deleting before addoffline below keeps a single cache entry for this
                        // URL.
                        db.deleteResponse(
                                "http://203.0.113.10/~appdata/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj="
                                        + category + "&lang=" + lang + "&region=" + region);
                    } else if (count == 0) {
                        // With nothing cached, nothing is on screen yet, so the fresh response is
                        // parsed and displayed.
                        asyncprocess(result);
                        resultcode();
                    }
                    // Every successful response is stored under the first-page URL, so the next
                    // visit can show it before its own request completes.
                    db.addoffline(new Contact("http://203.0.113.10/~appdata/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj="
                            + category + "&lang=" + lang + "&region=" + region, result));
                }
            } catch (Exception Ex) {
                if (getLifecycleActivity() != null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());

                    Bundle bundle1 = new Bundle();
                    bundle1.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", bundle1);

                    SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    int count = db.getResponseCount(
                            "http://203.0.113.10/~appdata/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj="
                                    + category + "&lang=" + lang + "&region=" + region);
                    if (count > 0) {
                        db.deleteResponse("http://203.0.113.10/~appdata/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj="
                                + category + "&lang=" + lang + "&region=" + region);
                    }
                }
            }
        }
    }

    /**
     * Intent.EXTRA_EMAIL expects a String array, so the single recipient is wrapped in one.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@app.example"};
    }

    /**
     * Fetches a later page for the current pageno. Fresh data is appended only when that page was
     * not already shown from the cache.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            StringBuffer sb = null;
            BufferedReader reader = null;
            String content = null;
            try {
                URL url1 = new URL(url[0]);

                HttpURLConnection conn = (HttpURLConnection) url1
                        .openConnection();
                InputStream stream = new BufferedInputStream(
                        conn.getInputStream());
                reader = new BufferedReader(new InputStreamReader(stream));
                sb = new StringBuffer("");
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                content = sb.toString();
                return content;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception ex) {
                return null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Hides all progress views. The cache key uses pageno, which the scroll listener
                // has already advanced to the page that failed.
                if (result == null) {
                    loadprogress1.setVisibility(ProgressBar.GONE);
                    progressbacklin.setVisibility(ProgressBar.GONE);
                    loadprogress.setVisibility(ProgressBar.GONE);
                    SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    int count = db.getResponseCount(
                            "http://203.0.113.10/~appdata/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj="
                                    + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region);
                    // The dialog appears only when this page had no cached copy. When it had one,
                    // the cached rows are already appended and loading may already be false.
                    if (count == 0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_grid", bundle2);
                        final View alertlayout = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.custom_offline_alertbox, null);
                        TextView favorites = alertlayout.findViewById(R.id.item9);
                        TextView shoppinglist = alertlayout.findViewById(R.id.item10);
                        final AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity())
                                .setTitle(getLifecycleActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(alertlayout)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    // Retry requests the same pageno again and marks loading so
                                    // scrolling does not start another request.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        progressbacklin.setVisibility(ProgressBar.VISIBLE);
                                        loadprogress.setVisibility(ProgressBar.VISIBLE);
                                        nextPageTask = new GetData2();
                                        SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                        String lang = prefs.getString("lang", "");
                                        String region = prefs.getString("region", "");
                                        String loadstring = "http://203.0.113.10/~appdata/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj="
                                                + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region;
                                        nextPageTask.execute(loadstring);
                                        loading = true;
                                    }
                                })
                                .setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Unlike the first-page dialog, exit here only goes back
                                        // instead of finishing the activity.
                                        getLifecycleActivity().onBackPressed();
                                    }
                                })
                                .setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    // Cancel undoes the increment and clears loading, so the next
                                    // scroll asks for the same page again. For example, a failed
                                    // page 3 sets pageno back to 2, and the next trigger requests
                                    // 3.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        pageno--;
                                        loading = false;
                                    }
                                }).create();

                        conDialog.show();
                        favorites.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                final FragmentTransaction fragmentTransaction = getLifecycleActivity()
                                        .getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(
                                        R.anim.enter_from_right, R.anim.exit_to_left,
                                        R.anim.enter_from_left,
                                        R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception ex) {
                                    Log.e(ex.getClass().getName(), ex.getMessage(), ex);
                                }
                            }
                        });
                        shoppinglist.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new ShoppinglistFragment();
                                final FragmentTransaction fragmentTransaction = getLifecycleActivity()
                                        .getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(
                                        R.anim.enter_from_right, R.anim.exit_to_left,
                                        R.anim.enter_from_left,
                                        R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception ex) {
                                    Log.e(ex.getClass().getName(), ex.getMessage(), ex);
                                }
                            }
                        });
                    }
                } else {
                    SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    int count = db.getResponseCount(
                            "http://203.0.113.10/~appdata/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj="
                                    + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region);
                    // A cached copy of this page was already appended, so only the cache is
                    // refreshed. A changed response gets no refresh snackbar on later pages.
                    if (count > 0) {
                        db.deleteResponse(
                                "http://203.0.113.10/~appdata/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj="
                                        + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region);
                    } else if (count == 0) {
                        // With nothing cached for this page, the fresh rows are appended and
                        // shown.
                        asyncprocess(result);
                        resultcode2();
                    }
                    db.addoffline(new Contact("http://203.0.113.10/~appdata/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj="
                            + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region, result));
                }
            } catch (Exception Ex) {
                if (getLifecycleActivity() != null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());

                    Bundle bundle1 = new Bundle();
                    bundle1.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", bundle1);

                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sendIntent.setData(Uri.parse("mailto:")); // This ensures only email apps get handled.
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    // The subject is the application's label, read through its labelRes resource
                    // id.
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getLifecycleActivity().getApplicationInfo().labelRes));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "_________________\n" +
                            "Exception : " + Ex.toString() + "\n" +
                            "Line no : " + Ex.getStackTrace()[0].getLineNumber() + "\n" +
                            "Classname : " + getClass().getName().toString() + "\n\n" +
                            "Response Data : " + result + "\n\n" +
                            "Please leave this data in the email to help us improve the app issues and write below here. \n" +
                            "_________________\n\n");
                    getLifecycleActivity().startActivity(Intent.createChooser(sendIntent, "Drop us a mail to resolve this issue and improve the app!"));
                }
            }
        }

    }
}
