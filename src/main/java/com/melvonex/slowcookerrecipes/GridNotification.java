/*
 * Shows a grid of recipe items loaded page by page from a remote JSON endpoint, with each page's
 * last response cached in DatabaseHandler under its request URL. A cached copy is shown at once
 * and the network result then replaces it. The first page runs loadingPopup, then GetData, then
 * asyncprocess and resultcode; resultcode creates the adapter and attaches the scroll listener.
 * Later pages run from that listener through GetData2, asyncprocess and resultcode2. Parsed
 * recipes and ad placeholder views share the one allItems list shown by the adapter; for users
 * whose premiumuser preference is 0, ad views are spliced in at fixed intervals and filled one at
 * a time. The loading flag and pageno decide when the listener may ask for the next page.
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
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
 * Instance fields hold the grid's state: allItems, the adapter, both ad cursors and the paging
 * counters. When adapter is already set, onActivityCreated rebuilds the list from these fields
 * instead of fetching again.
 */
public class GridNotification extends Fragment {

    /**
     * Response cache keyed by the full request URL; this class uses only getResponseCount,
     * getResponse, deleteResponse and addoffline on it.
     */
    DatabaseHandler db;

    RecyclerView list;

    /**
     * Bottom indicator shown, together with progressbacklin, while a later page is loading.
     */
    ProgressBar loadprogress;

    /**
     * Indicator for the first page; resultcode, resultcode2 and the failure paths hide it.
     */
    ProgressBar loadprogress1;

    LinearLayout progressbacklin;

    /**
     * These fields are overwritten for every parsed item, so after asyncprocess they hold the last
     * item's values. photos in particular stays "" when a page had no items, and resultcode and
     * resultcode2 read that as an empty page.
     */
    String photos, qphotos, title, category, duration, calories, pid, favcount;

    private static Typeface typeFace;

    /**
     * Kept so onDestroy can cancel the first-page request.
     */
    GetData firstPageTask = null;

    /**
     * Kept so a new page request or onDestroy can cancel the one still running.
     */
    GetData2 nextPageTask = null;

    private GridLayoutManager lLayout;
    /**
     * Scratch values refreshed on every scroll event, before the near-the-end test.
     */
    int totalItemCount;
    int lastVisibleItem;
    /**
     * True from the moment a page request starts until resultcode2 or the dialog's cancel button
     * clears it; while true, scrolling requests nothing.
     */
    boolean loading = false;
    /**
     * pageno starts at 1 and the first-page URL carries no page parameter, so the first
     * scroll-triggered request asks for page=2; visibleThreshold is how many items from the end
     * the next page is requested.
     */
    int visibleThreshold = 4, pageno = 1;

    View rootView;
    /**
     * Indefinite snackbar offering a refresh when fresh first-page data differs from the cache;
     * onStop dismisses it.
     */
    Snackbar refreshsnackbar;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Set in onActivityCreated from the unencoded category and used for both app indexing and the
     * user action, so they must not change between start and end.
     */
    private String mUrl, mTitle, mDescription;

    /**
     * Static, so every instance shares it; onActivityCreated resets it from the span count, and
     * for a span value with no matching branch it keeps whatever value it last had.
     */
    public static int ITEMS_PER_AD = 11;

    /**
     * Posted by setUpAndLoadNativeExpressAds to start filling ad slots once they are in allItems.
     */
    private Runnable myRunnable;

    private static final int NATIVE_EXPRESS_AD_HEIGHT = 150;

    /**
     * Non-null once this instance has shown a first page; onActivityCreated uses that to choose
     * between fetching and reusing allItems.
     */
    RecyclerViewAdapter adapter = null;

    /**
     * Mixed list: recipe ItemObjects and NativeAdView placeholders, in display order. The adapter
     * reads this same list, so appends must be followed by notifyDataSetChanged.
     */
    List<Object> allItems = new ArrayList<>();

    /**
     * Position reached by the runnable's scan of ad slots; it is never reset, so each run resumes
     * where the last one stopped.
     */
    int scanAdIndex = 0;

    /**
     * Next position where addNativeExpressAds will insert an ad. It persists across pages, so ads
     * already placed are not inserted twice.
     */
    int insertAdIndex = 0;

    public GridNotification() {
        // Built once per instance, and every setUpAndLoadNativeExpressAds call posts this same
        // runnable.
        myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The scan starts at scanAdIndex and steps by ITEMS_PER_AD, so scanAdIndex ends
                    // just past the last ad slot; the cast throws if a slot holds something other
                    // than an ad view, and get() throws once scanAdIndex equals allItems.size(),
                    // which the catch below swallows. Because of that, loadNativeExpressAd(0) is
                    // only reached when the loop exits normally.
                    while (scanAdIndex <= allItems.size()) {
                        NativeAdView nativeExpressAdView = (NativeAdView) allItems.get(scanAdIndex);
                        scanAdIndex += ITEMS_PER_AD;
                    }
                    loadNativeExpressAd(0);
                } catch (Exception ignored) {
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the view here; the rest of the setup needs the activity, so it waits for
        // onActivityCreated.
        rootView = inflater.inflate(R.layout.fragment_gridrecycler, container, false);
        return rootView;
    }

    /**
     * Set up the Native Express ad and load the ad.
     */
    private void setUpAndLoadNativeExpressAds() {
        try {
            // Posting queues the runnable on the RecyclerView's thread, so it runs after the
            // current callback returns, when the newly inserted ad views are in allItems. A null
            // list or any other failure here is ignored.
            list.post(myRunnable);
        } catch (Exception ignored) {
        }
    }

    /**
     * Fills the ad view at index and then, from its own load callbacks, the slot ITEMS_PER_AD
     * further on. Only one ad request is outstanding at a time.
     */
    private void loadNativeExpressAd(final int index) {

        // Ends the chain. With 25 items and 11 per ad, slots 0, 11 and 22 are requested one after
        // another, and the call for 33 returns here.
        if (index >= allItems.size()) {
            return;
        }

        Object item = allItems.get(index);
        // The explicit check turns a slot that holds a recipe instead of an ad view into an
        // exception with the index in its message, which stops the chain there.
        if (!(item instanceof NativeAdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a Native Express ad.");
        }

        final NativeAdView adView = (NativeAdView) item;

        // The ad unit id comes from a string resource, and the builder is tied to the hosting
        // activity.
        AdLoader.Builder builder = new AdLoader.Builder(getLifecycleActivity(), getLifecycleActivity().getString(R.string.native_ad_unit_content));

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // Show the ad.
                populateContentAdView(nativeAd, adView);
                // Starting the next slot only after this one has loaded keeps the requests in
                // sequence.
                loadNativeExpressAd(index + ITEMS_PER_AD);
            }
        });

        NativeAdOptions adOptions = new NativeAdOptions.Builder().build();
        builder.withNativeAdOptions(adOptions);
        // Failures continue the chain too, so one empty slot keeps its inflated but unfilled view
        // and later slots still get ads.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                // Move on to the next ad slot.
                loadNativeExpressAd(index + ITEMS_PER_AD);
            }

            @Override
            public void onAdClicked() {
            }
        }).build();

        SharedPreferences prefs1 = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // termsaccept defaults to 0 when never stored, which takes the personalized branch.
        int reqadtype = Integer.valueOf(prefs1.getInt("termsaccept", 0));
        // Only the value 2 asks for non-personalized ads through AdMob's npa extra; every other
        // value sends a plain request.
        if (reqadtype != 2) {
            adLoader.loadAd(new AdRequest.Builder().build());
        } else {
            // Request non-personalized ads.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adLoader.loadAd(new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build());
        }
    }

    /**
     * Binds one loaded native ad to one placeholder view: it registers the asset views first and
     * passes the ad last, so the SDK knows where each asset goes.
     */
    private void populateContentAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view. Media content will be automatically populated in the media view once
        // adView.setNativeAd() is called.
        adView.findViewById(R.id.contentad_call_to_action).setVisibility(View.VISIBLE);
        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        // The media view must be registered before setNativeAd, as the existing note says, for the
        // SDK to fill it.
        adView.setMediaView((MediaView) adView.findViewById(R.id.contentad_image));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        nativeAd.getImages();

        // This method sets the text, images and the native ad, etc into the ad view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Inserts an ad view at positions insertAdIndex, insertAdIndex + ITEMS_PER_AD, and so on.
     * Because each insertion shifts later items by one, every ad is followed by ITEMS_PER_AD - 1
     * recipes. With 11: ads at 0, 11, 22, and recipes at 1–10 and 12–21.
     */
    private void addNativeExpressAds() {
        // Loop through the items array and place a new Native Express ad in every ith position in
        // the items List.
        while (insertAdIndex <= allItems.size()) {
            // The loop uses <=, so when insertAdIndex equals the size an ad is appended at the very
            // end; for an empty list one ad is added at 0. insertAdIndex persists across pages, so
            // later calls only fill in slots beyond those already placed.
            final NativeAdView adView =
                    (NativeAdView) getLifecycleActivity().getLayoutInflater().inflate(R.layout.listview_row_ad, null);
            // The row layout's root must be a NativeAdView or the cast above throws. The view is
            // inflated with no parent, and the RecyclerView attaches it later.
            allItems.add(insertAdIndex, adView);
            insertAdIndex += ITEMS_PER_AD;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The same integer resource sets the grid's column count below. For example, 3 columns
        // gives ITEMS_PER_AD 10, so ads go at 0, 10 and 20 with 9 recipes between them.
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

        // Column count equals the span value read above, so the ad interval and the grid width
        // change together.
        lLayout = new GridLayoutManager(getLifecycleActivity(), getResources().getInteger(R.integer.screen_size_finder));
        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position % ITEMS_PER_AD == 0) {
                }
                // Every item, ad or not, takes a single span.
                return 1;
            }
        });

        list = (RecyclerView) rootView.findViewById(R.id.list);
        // The RecyclerView's own size does not change with its content, so item changes do not
        // force it to re-measure itself.
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);

        // A missing argument gives null and the title check below throws.
        category = getArguments().getString("category");
        title = getArguments().getString("title");
        // An analytics event is logged each time this fragment's view is set up.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        Bundle bundle = new Bundle();
        bundle.putString("grid_page", "grid_page");
        mFirebaseAnalytics.logEvent("grid_page", bundle);

        // The indexing URL and title use the category before the percent replacements made further
        // down.
        mUrl = "http://www.sample-kitchen.example/recipes/" + category;
        mDescription = mTitle = category;
        // Registers this category page in the app index, then starts a view action that onStop
        // ends with an equal Action from getAction.
        indexRecipe();
        FirebaseUserActions.getInstance().start(getAction());

        db = new DatabaseHandler(getLifecycleActivity());
        progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        // The paging indicator starts hidden; the scroll listener shows it when it requests a
        // page.
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);

        // Capitalizes only the first character, e.g. "beef stew" becomes "Beef stew"; an empty
        // title leaves the action bar title unchanged.
        if (!title.isEmpty()) {
            ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(title.substring(0, 1).toUpperCase() + title.substring(1));
        }

        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MainActivity.result.setSelection(1L, false);
        // The search view on MainActivity is hidden while this grid is shown.
        MainActivity.search.setVisibility(View.GONE);

        // The refresh action in GetData reverses both replacements before passing the category to
        // a new instance.
        category = category.replace(" ", "%20");
        category = category.replace("-", "%27");

        typeFace = ResourcesCompat.getFont(getLifecycleActivity(), R.font.roboto_light);

        // A null adapter means nothing has been shown yet, so the first page is fetched. Otherwise
        // this instance already holds data, and the view is rebuilt from allItems without a new
        // request.
        if (adapter == null) {
            loadingPopup();
        } else {
            loadprogress1.setVisibility(View.GONE);
            SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            int premiumuser = Integer.valueOf(prefs.getInt("premiumuser", 0));
            // For non-premium users, only slots past insertAdIndex receive new ad views, and the
            // scan re-fills ads from slot 0.
            if (premiumuser == 0) {
                // Load the Native Express ad.
                addNativeExpressAds();
                setUpAndLoadNativeExpressAds();
            }
            // A fresh adapter over the same allItems list, since the previous RecyclerView is not
            // reused.
            adapter = new RecyclerViewAdapter(getLifecycleActivity(), allItems);
            list.setAdapter(adapter);

            // Same paging logic as the listener in resultcode, attached here because the rebuilt
            // RecyclerView has no listeners.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView,
                                       int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // The count includes ad views, so the near-the-end test counts ads as items.
                    totalItemCount = lLayout.getItemCount();
                    lastVisibleItem = lLayout.findLastVisibleItemPosition();
                    // With 33 items, the test is met once the last visible position reaches 29,
                    // since 33 <= 29 + 4.
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        pageno = pageno + 1;
                        //Do pagination.. i.e. fetch new data

                        progressbacklin.setVisibility(View.VISIBLE);
                        loadprogress.setVisibility(View.VISIBLE);

                        if (nextPageTask != null) {
                            // A cancelled AsyncTask skips onPostExecute, so a superseded page
                            // request cannot append its results.
                            nextPageTask.cancel(true);
                        }

                        nextPageTask = new GetData2();

                        SharedPreferences prefs2 = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                        String lang = prefs2.getString("lang", "");
                        String reg = prefs2.getString("region", "");
                        // Every lookup, delete and store for a page rebuilds this exact string
                        // with the current pageno. Changing its format in one place only would
                        // make the cache keys stop matching.
                        String url = "http://203.0.113.10/~" + "appdata" + "/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + reg + "&page=" + String.valueOf(pageno);

                        // Set before the cache check so that resultcode2, run for a cached page
                        // with items, can clear it again in the same call.
                        loading = true;
                        if (db.getResponseCount(url) > 0) {
                            String data = db.getResponse(url);
                            // A cached copy of the page is appended and shown at once, before the
                            // network answers.
                            asyncprocess(data);
                            resultcode2();
                        }
                        // The request runs even after a cache hit, so the stored copy is
                        // refreshed.
                        nextPageTask.execute(url);
                    }
                }
            });

        }

    }

    /**
     * Starts the first-page load: it shows any cached copy immediately, then always fetches from
     * the network.
     */
    private void loadingPopup() {

        firstPageTask = new GetData();

        SharedPreferences prefs2 = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        String lang = prefs2.getString("lang", "");
        String reg = prefs2.getString("region", "");
        // Language and region come from preferences and default to empty. The same string is
        // rebuilt in resultcode's catch and in GetData's callbacks as the first page's cache key,
        // so all copies must stay identical.
        String url = "http://203.0.113.10/~" + "appdata" + "/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + reg;

        // A cache hit displays through resultcode right away; GetData's callback then compares the
        // fresh response with this copy.
        if (db.getResponseCount(url) > 0) {
            String data = db.getResponse(url);
            asyncprocess(data);
            resultcode();
        }
        firstPageTask.execute(url);

    }

    /**
     * Appends one ItemObject per element of the response's "data" array to allItems.
     */
    public void asyncprocess(String result) {

        try {
            // Any parse failure, missing key or non-string value is swallowed, and items appended
            // before the failure stay in allItems.
            JSONObject jsonObject = new JSONObject(result);
            JSONArray response = (JSONArray) jsonObject.get("data");

            // These are reset before the loop so an empty "data" array leaves photos as "", which
            // the result handlers treat as an empty page.
            photos = "";
            qphotos = "";
            pid = "";
            duration = "";
            calories = "";
            favcount = "";

            for (int i = 0; i < response.length(); i++) {

                JSONObject object = (JSONObject) response.get(i);
                photos = (String) object.get("source");
                // Rewrites the image size parameters, e.g. "w_266,h_182" becomes "w_400,h_300" and
                // "width=266" becomes "width=400". replaceAll takes a regex, but these patterns
                // contain no special characters.
                photos = photos.replaceAll("width=266", "width=400");
                photos = photos.replaceAll("height=182", "height=300");
                photos = photos.replaceAll("w_266", "w_400");
                photos = photos.replaceAll("h_182", "h_300");
                qphotos = (String) object.get("qsource");
                pid = (String) object.get("id");
                duration = (String) object.get("duration");
                calories = (String) object.get("calories");
                favcount = (String) object.get("favcount");
                // Constructor order differs from the read order: id, qsource, calories, duration,
                // favcount, then the rewritten source.
                allItems.add(new ItemObject(pid, qphotos, calories, duration, favcount, photos));

            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the first page after asyncprocess has filled allItems: it adds ads, creates the
     * adapter and attaches the paging listener.
     */
    public void resultcode() {

        try {

            loadprogress1.setVisibility(View.GONE);

            // An empty first page only shows a snackbar; no adapter or scroll listener is set, so
            // no further pages are ever requested.
            if (photos.equals("")) {
                Snackbar snackbar = Snackbar.make(rootView, getLifecycleActivity().getString(R.string.no_matching_recipe), Snackbar.LENGTH_LONG);
                snackbar.show();
            } else {

                SharedPreferences prefs1 = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                int premiumuser = Integer.valueOf(prefs1.getInt("premiumuser", 0));
                if (premiumuser == 0) {
                    // Load the Native Express ad.
                    addNativeExpressAds();
                    setUpAndLoadNativeExpressAds();
                }
                // The adapter is created here rather than in onActivityCreated, so its presence
                // marks that a first page has been displayed.
                adapter = new RecyclerViewAdapter(getLifecycleActivity(), allItems);
                list.setAdapter(adapter);

                // Triggers the next page once the last visible item is within visibleThreshold of
                // the end and no request is pending.
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView,
                                           int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        totalItemCount = lLayout.getItemCount();
                        lastVisibleItem = lLayout.findLastVisibleItemPosition();
                        if (!loading
                                && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            // End has been reached
                            pageno = pageno + 1;
                            //Do pagination.. i.e. fetch new data

                            progressbacklin.setVisibility(View.VISIBLE);
                            loadprogress.setVisibility(View.VISIBLE);

                            if (nextPageTask != null) {
                                nextPageTask.cancel(true);
                            }

                            nextPageTask = new GetData2();

                            SharedPreferences prefs2 = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                            String lang = prefs2.getString("lang", "");
                            String reg = prefs2.getString("region", "");
                            String url = "http://203.0.113.10/~" + "appdata" + "/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + reg + "&page=" + String.valueOf(pageno);

                            loading = true;
                            if (db.getResponseCount(url) > 0) {
                                String data = db.getResponse(url);
                                asyncprocess(data);
                                resultcode2();
                            }
                            nextPageTask.execute(url);
                        }
                    }
                });

            }
        } catch (Exception ignored) {
            // Any failure while displaying removes the cached first page, so a cached response
            // that breaks the display is not replayed on the next visit. The activity check covers
            // the fragment no longer having one.
            if (getLifecycleActivity() != null) {
                SharedPreferences prefs2 = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                String lang = prefs2.getString("lang", "");
                String reg = prefs2.getString("region", "");
                if (db.getResponseCount("http://203.0.113.10/~" + "appdata" + "/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + reg) > 0) {
                    db.deleteResponse("http://203.0.113.10/~" + "appdata" + "/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + reg);
                }
            }
        }
    }

    /**
     * Shows an appended page: it hides both indicators, adds ads for the new positions and
     * notifies the adapter.
     */
    public void resultcode2() {

        try {

            loadprogress1.setVisibility(View.GONE);
            progressbacklin.setVisibility(View.GONE);
            loadprogress.setVisibility(View.GONE);

            // An empty page leaves loading true, so the scroll listener stops requesting pages
            // after the last one.
            if (photos.length() != 0) {

                SharedPreferences prefs1 = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                int premiumuser = Integer.valueOf(prefs1.getInt("premiumuser", 0));
                if (premiumuser == 0) {
                    // Load the Native Express ad.
                    addNativeExpressAds();
                    setUpAndLoadNativeExpressAds();
                }
                // allItems was appended in place, so a full data-set change notice is enough for
                // the adapter to show the new rows and ads.
                adapter.notifyDataSetChanged();
                loading = false;
            }

        } catch (Exception ignored) {
            if (getLifecycleActivity() != null) {
                SharedPreferences prefs2 = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                String lang = prefs2.getString("lang", "");
                String reg = prefs2.getString("region", "");
                // On failure, the cached copy for the current pageno is removed so it is not
                // reused.
                if (db.getResponseCount("http://203.0.113.10/~" + "appdata" + "/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + reg + "&page=" + String.valueOf(pageno)) > 0) {
                    db.deleteResponse("http://203.0.113.10/~" + "appdata" + "/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + reg + "&page=" + String.valueOf(pageno));
                }
            }
        }
    }

    @Override
    public void onStop() {
        // mUrl is set only in onActivityCreated, so the user action is ended only if it was
        // started.
        if (mUrl != null) {
            // End the view action started in onActivityCreated.
            FirebaseUserActions.getInstance().end(getAction());
        }
        if (refreshsnackbar != null) {
            // The refresh snackbar is indefinite and would otherwise stay after this screen stops.
            refreshsnackbar.dismiss();
        }
        super.onStop();
    }

    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@mail.example"};
    }

    /**
     * Fetches the first page off the main thread and, on the main thread, reconciles the result
     * with the cache and the display.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            BufferedReader reader = null;
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                // The stream is decoded with the platform default charset. For HTTP error statuses
                // getInputStream throws, which leads to a null result.
                reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(con.getInputStream())));
                StringBuffer buffer = new StringBuffer("");
                String line = "";
                // Lines are joined without separators; JSON keeps its meaning because newlines can
                // only sit between tokens.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                return buffer.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ignored) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }

            }
            // null is the only failure signal onPostExecute checks.
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            try {

                // null means the request failed.
                if (result == null) {

                    // The spinner is hidden even when a cached copy is already on screen.
                    loadprogress1.setVisibility(View.GONE);

                    SharedPreferences prefs2 = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = prefs2.getString("lang", "");
                    String reg = prefs2.getString("region", "");

                    // The error dialog appears only when nothing is cached; with a cached copy the
                    // user already sees data, so the failure stays silent.
                    if (db.getResponseCount("http://203.0.113.10/~" + "appdata" + "/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + reg) == 0) {

                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_grid", bundle);

                        LayoutInflater li = LayoutInflater.from(getLifecycleActivity());
                        View promptsView = li.inflate(R.layout.custom_offline_alertbox, null);

                        TextView favorites = (TextView) promptsView.findViewById(R.id.item9);
                        TextView shoppinglist = (TextView) promptsView.findViewById(R.id.item10);

                        // Not cancelable, so the dialog closes only through one of its three
                        // buttons or the two shortcut items in its custom view.
                        AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity())
                                .setTitle(getLifecycleActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(promptsView)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Retry starts a fresh task, since an AsyncTask
                                                // instance can execute only once. It also shows the
                                                // spinner again but does not reread the cache.
                                                firstPageTask = new GetData();
                                                SharedPreferences prefs2 = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                                String lang = prefs2.getString("lang", "");
                                                String reg = prefs2.getString("region", "");
                                                String url = "http://203.0.113.10/~" + "appdata" + "/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + reg;
                                                loadprogress1.setVisibility(View.VISIBLE);
                                                firstPageTask.execute(url);
                                            }
                                        })

                                .setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The first-page dialog's exit button finishes the whole
                                        // activity, whereas the page dialog's exit only goes back.
                                        getLifecycleActivity().finish();
                                    }
                                })

                                .setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancel leaves by going back instead of retrying.
                                        getLifecycleActivity().onBackPressed();
                                    }
                                })

                                .create();

                        conDialog.show();

                        // The listeners are attached after show(); the views come from
                        // promptsView, which already exists, so the order does not matter. The
                        // dialog reference is captured for dismissal.
                        favorites.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The current back-stack entry is popped before FindPeopleFragment
                                // replaces the container under the "favorites" tag.
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });

                        shoppinglist.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same navigation as above, to ShoppinglistFragment under the
                                // "shoppinglist" tag.
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new ShoppinglistFragment();
                                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                    }

                } else {

                    SharedPreferences prefs2 = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = prefs2.getString("lang", "");
                    String reg = prefs2.getString("region", "");
                    int count = db.getResponseCount("http://203.0.113.10/~" + "appdata" + "/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + reg);
                    // A positive count means the cached copy was already displayed by
                    // loadingPopup, so the fresh result is not appended a second time.
                    if (count > 0) {
                        String offlinedata = db.getResponse("http://203.0.113.10/~" + "appdata" + "/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + reg);
                        // Identical data changes nothing on screen; different data only offers a
                        // refresh, and the grid keeps showing the cached version until the user
                        // accepts.
                        if (!offlinedata.equals(result)) {

                            refreshsnackbar = Snackbar
                                    .make(rootView, getLifecycleActivity().getString(R.string.new_content), Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getLifecycleActivity().getString(R.string.refresh), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // The percent replacements from onActivityCreated are
                                            // undone so the new instance receives the category as
                                            // originally passed.
                                            category = category.replace("%20", " ");
                                            category = category.replace("%27", "-");
                                            getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                            // Refresh replaces this screen with a new instance
                                            // that has an empty allItems and a null adapter, so it
                                            // fetches again and finds the fresh response in the
                                            // cache.
                                            Fragment fragment = new GridNotification();
                                            Bundle args = new Bundle();
                                            args.putString("category", category);
                                            args.putString("title", title);
                                            fragment.setArguments(args);
                                            FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                            fragmentTransaction.replace(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();
                                        }
                                    });

                            refreshsnackbar.show();

                        }

                        // Deleting before the store at the end keeps a single cache row for this
                        // URL.
                        db.deleteResponse("http://203.0.113.10/~" + "appdata" + "/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + reg);
                    } else if (count == 0) {
                        // With no cached copy, the fresh result is what gets displayed.
                        asyncprocess(result);
                        resultcode();
                    }
                    // Runs on both branches, so after a successful fetch the cache always holds
                    // the newest response.
                    db.addoffline(new Contact("http://203.0.113.10/~" + "appdata" + "/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + reg, result));
                }
            } catch (Exception e) {
                // Any failure drops the cached first page and logs an analytics event; the
                // activity check covers a fragment that is no longer attached.
                if (getLifecycleActivity() != null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", bundle);

                    SharedPreferences prefs2 = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = prefs2.getString("lang", "");
                    String reg = prefs2.getString("region", "");
                    if (db.getResponseCount("http://203.0.113.10/~" + "appdata" + "/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + reg) > 0) {
                        db.deleteResponse("http://203.0.113.10/~" + "appdata" + "/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + reg);
                    }

                }
            }


        }
    }

    /**
     * Fetches a later page. Its background step is the same as GetData's, but its callback works
     * with the current pageno.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            BufferedReader reader = null;
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(con.getInputStream())));
                StringBuffer buffer = new StringBuffer("");
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                return buffer.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ignored) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }

            }
            // null signals failure to onPostExecute, as in GetData.
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            try {

                if (result == null) {
                    // All indicators are hidden whether or not the error dialog follows.
                    loadprogress1.setVisibility(View.GONE);
                    progressbacklin.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);

                    SharedPreferences prefs2 = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = prefs2.getString("lang", "");
                    String reg = prefs2.getString("region", "");

                    // Only a page with no cached copy gets the error dialog; its cancel lets the
                    // next scroll ask for the page again.
                    if (db.getResponseCount("http://203.0.113.10/~" + "appdata" + "/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + reg + "&page=" + String.valueOf(pageno)) == 0) {

                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_grid", bundle);

                        LayoutInflater li = LayoutInflater.from(getLifecycleActivity());
                        View promptsView = li.inflate(R.layout.custom_offline_alertbox, null);

                        TextView favorites = (TextView) promptsView.findViewById(R.id.item9);
                        TextView shoppinglist = (TextView) promptsView.findViewById(R.id.item10);

                        AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity())
                                .setTitle(getLifecycleActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(promptsView)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Retry repeats the same pageno; it does not
                                                // increment it.
                                                progressbacklin.setVisibility(View.VISIBLE);
                                                loadprogress.setVisibility(View.VISIBLE);

                                                nextPageTask = new GetData2();

                                                SharedPreferences prefs2 = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                                String lang = prefs2.getString("lang", "");
                                                String reg = prefs2.getString("region", "");
                                                String url = "http://203.0.113.10/~" + "appdata" + "/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + reg + "&page=" + String.valueOf(pageno);

                                                nextPageTask.execute(url);
                                                // loading stays true until resultcode2 clears it for
                                                // a page with items.
                                                loading = true;

                                            }
                                        })

                                .setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Exit only goes back, unlike the first-page dialog, which
                                        // finishes the activity.
                                        getLifecycleActivity().onBackPressed();
                                    }
                                })

                                .setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // A failed page=3 drops pageno back to 2, so the next
                                        // scroll asks for page 3 again.
                                        pageno--;
                                        loading = false;
                                    }
                                })

                                .create();

                        conDialog.show();

                        favorites.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });

                        shoppinglist.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new ShoppinglistFragment();
                                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                    }
                } else {
                    SharedPreferences prefs2 = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = prefs2.getString("lang", "");
                    String reg = prefs2.getString("region", "");
                    int count = db.getResponseCount("http://203.0.113.10/~" + "appdata" + "/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + reg + "&page=" + String.valueOf(pageno));
                    // A cached copy of this page was already appended by the scroll listener, so
                    // the fresh result only replaces the cache entry and is not shown until a
                    // later visit.
                    if (count > 0) {
                        db.deleteResponse("http://203.0.113.10/~" + "appdata" + "/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + reg + "&page=" + String.valueOf(pageno));
                    } else if (count == 0) {
                        // With no cached copy, the fresh page is parsed, appended and shown.
                        asyncprocess(result);
                        resultcode2();
                    }
                    // Runs on both branches, so the stored page always becomes the latest
                    // response.
                    db.addoffline(new Contact("http://203.0.113.10/~" + "appdata" + "/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + reg + "&page=" + String.valueOf(pageno), result));
                }
            } catch (Exception e) {
                if (getLifecycleActivity() != null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", bundle);
                    // Instead of dropping the cache, a failure here opens a chooser for an email
                    // draft. NEW_TASK lets the chooser start from this context.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this

                    emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    // The subject is the app's label, read from the application's label resource.
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getLifecycleActivity().getApplicationInfo().labelRes));
                    // The body includes the exception, the line number of its top stack frame,
                    // this task's class name (the inner GetData2 class) and the raw response that
                    // failed.
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________\nException : " + e.toString() + "\nLine no : " + e.getStackTrace()[0].getLineNumber() + "\nClassname : " + this.getClass().getName().toString() + "\n\nResponse Data : " + result + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");

                    getLifecycleActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
                }
            }

        }
    }

    /**
     * Indexes this category page with its name and description both equal to the category, under
     * mUrl.
     */
    private void indexRecipe() {
        Indexable recipe =
                new Indexable.Builder()
                        .setName(mTitle)
                        .setUrl(mUrl)
                        .setDescription(mDescription)
                        .build();
        FirebaseAppIndex.getInstance().update(recipe);
    }

    @Override
    public void onDestroy() {
        try {
            // Cancelling keeps a finished request's onPostExecute from running against this
            // destroyed fragment.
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

        // A non-null adapter implies list was assigned, since the adapter is created only after
        // onActivityCreated sets list.
        if (adapter != null) {
            list.setAdapter(null);
        }

        // Clearing resets the data, but scanAdIndex and insertAdIndex keep their old offsets.
        allItems.clear();

        super.onDestroy();
    }

    /**
     * Builds a new view Action on each call; the start in onActivityCreated and the end in onStop
     * get equal actions only while mTitle and mUrl stay unchanged.
     */
    public Action getAction() {
        return Actions.newView(mTitle, mUrl);
    }
}
