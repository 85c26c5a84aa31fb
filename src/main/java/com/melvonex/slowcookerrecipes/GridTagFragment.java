/*
 * Shows a grid of recipes for one category, loaded page by page from a server, with native ad
 * slots mixed in when the "premiumuser" preference is 0. onActivityCreated sets up the grid,
 * analytics and app indexing, then loadingPopup shows any response stored in db for the first-page
 * URL before GetData fetches that URL again. Scrolling near the end raises pageno and starts
 * GetData2 for the next page. Both paths call asyncprocess, which appends ItemObjects to the
 * shared allItems list, then resultcode or resultcode2, which insert ad placeholders and bind or
 * refresh the adapter. The fields photos, loading, pageno and the two ad indexes carry state
 * between these calls, and each successful response is written back to db under its URL.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridTagFragment extends Fragment {

    RecyclerView list;
    RecyclerViewAdapter adapter = null;

    /**
     * Hold the fields of the last parsed item; asyncprocess sets them all to empty before parsing,
     * so an empty photos afterwards means the response had no items, and resultcode and
     * resultcode2 test exactly that.
     */
    String photos, pid, duration, calories, qphotos;
    String favcount;
    /**
     * Holds raw responses under their request URL; it is read before each fetch so stored content
     * appears at once, and it is rewritten after each successful fetch.
     */
    DatabaseHandler db;
    LinearLayout progressbacklin;
    ProgressBar loadprogress,loadprogress1;
    private GridLayoutManager lLayout;

    /**
     * Distance in list positions from one ad slot to the next; being static, the value picked from
     * the screen span in onActivityCreated is shared by every instance of this fragment.
     */
    public static int ITEMS_PER_AD = 11;

    /**
     * Mixed list handed to the adapter: ItemObject entries for recipes and NativeAdView entries
     * for ad slots at positions 0, ITEMS_PER_AD, twice ITEMS_PER_AD and so on.
     */
    List<Object> allItems = new ArrayList<>();

    private static final int NATIVE_EXPRESS_AD_HEIGHT = 150;

    private static Typeface typeFace;
    /**
     * Next ad position to scan or to fill; both keep their value across pages so slots placed for
     * earlier pages are not inserted a second time.
     */
    int scanAdIndex = 0, insertAdIndex = 0;
    View rootView;
    /**
     * Starts at 1 while the first request carries no page parameter, so the first paged request
     * the scroll listener sends asks for page 2.
     */
    int pageno = 1;
    String category;

    /**
     * Kept so onDestroy can cancel a fetch still running; every retry and every page uses a new
     * task because an AsyncTask instance can execute only once.
     */
    GetData firstPageTask = null;
    GetData2 nextPageTask = null;
    Snackbar refreshsnackbar;

    private String mTitle;
    private String mDescription;
    private String mUrl;

    /**
     * True while a next page is being fetched; the scroll listener starts no other page request
     * while it is set.
     */
    boolean loading = false;

    int lastVisibleItem, totalItemCount;
    /**
     * How close, in items, the last visible position may come to the end before the next page is
     * requested.
     */
    int visibleThreshold =4;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_gridrecycler,
                container, false);
        return rootView;

    }
    /**
     * Posts its work to the list so it runs on the UI thread after pending layout; it walks
     * scanAdIndex forward over the ad slots, casting each one, then starts the one-at-a-time load
     * chain, and any exception inside is swallowed.
     */
    private void setUpAndLoadNativeExpressAds() {


            try {
                list.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // scanAdIndex keeps its position across calls
                            for (; scanAdIndex <= allItems

                                    .size(); scanAdIndex += ITEMS_PER_AD) {
                                final NativeAdView adView = (NativeAdView) allItems.get(scanAdIndex);

                            }
                            // The chain always starts at index 0, so each call requests ads for
                            // every slot, including slots filled on earlier pages.
                            loadNativeExpressAd(0);
                        }
                        catch (Exception k)
                        {

                        }

                    }
                });
            }
            catch (Exception k)
            {

            }

    }

    /**
     * Loads the Native Express ads in the items list.
     */
    private void loadNativeExpressAd(final int index) {

        // Ends the chain once the index passes the list; with ITEMS_PER_AD 8 and 30 entries the
        // chain visits 0, 8, 16 and 24 and stops at 32.
        if (index >= allItems.size()) {
            return;
        }

        Object item = allItems.get(index);
        // Each index the chain reaches must hold an ad view, which holds as long as ITEMS_PER_AD
        // is unchanged since addNativeExpressAds placed the slots.
        if (!(item instanceof NativeAdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a Native"
                    + " Express ad.");
        }

        final NativeAdView adView = (NativeAdView) item;

        // Set the ad unit ID for the Native Express ad.


        AdLoader.Builder builder = new AdLoader.Builder(getLifecycleActivity(), getLifecycleActivity().getString(R.string.native_ad_unit_content));

        builder.withNativeAdOptions(new NativeAdOptions.Builder().build());

       // On success the ad is bound to its slot and only then is the next slot requested, so ads
       // load one after another rather than all at once.
       builder .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        populateContentAdView(ad, adView);
                        loadNativeExpressAd(index + ITEMS_PER_AD);
                    }
                });
        // A failed load still moves the chain on, so one empty slot does not stop the slots after
        // it.
        AdLoader adLoader =  builder  .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        // Move on to the next ad slot.
                        loadNativeExpressAd(index + ITEMS_PER_AD);
                    }

                    @Override
                    public void onAdClicked() {
                    }
                })
                .build();

        // A termsaccept value of 2 selects the request with the npa extra; any other value,
        // including the default 0, sends a plain request.
        SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
        Integer acceptedRV = Integer.valueOf(sp.getInt("termsaccept", 0));

        if(acceptedRV.intValue() != 2) {

            AdRequest adRequest = new AdRequest.Builder().build();
            // Start loading ads here...
            adLoader.loadAd(adRequest);
        }else{

            // Non-personalized ads

            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            // Start loading ads here...
            adLoader.loadAd(adRequest);
        }



    }

    /**
     * Registers the headline, media and call-to-action views on the ad view and fills the two text
     * views before setNativeAd hands the ad over; the call-to-action view is made visible first
     * because the layout may hide it.
     */
    private void populateContentAdView(NativeAd nativeAd,
                                       NativeAdView adView) {


        adView.findViewById(R.id.contentad_call_to_action).setVisibility(View.VISIBLE);


        // Some assets are guaranteed to be in every NativeAd.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setMediaView((MediaView) adView.findViewById(R.id.contentad_image));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());


        List<NativeAd.Image> imageList = nativeAd.getImages();

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

    }

    /**
     * Inserts one inflated ad view at each ad position, re-reading the size after every insert;
     * with 20 recipes and ITEMS_PER_AD 8 it inserts at 0, 8 and 16, leaving 23 entries and
     * insertAdIndex at 24, and after 20 more recipes (43 entries) it continues at 24, 32 and 40.
     */
    private void addNativeExpressAds() {
       // insertAdIndex keeps its position across calls
       for (; insertAdIndex <= allItems.size(); insertAdIndex += ITEMS_PER_AD) {

            NativeAdView  adView = (NativeAdView) getLifecycleActivity().getLayoutInflater()
                   .inflate(R.layout.listview_row_ad, null);
           allItems.add(insertAdIndex, adView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Maps the column count to the ad spacing: 2 columns give 8, 3 give 10, 4 or 5 give 12,
        // and any other count keeps the current static value.
        int span = getResources().getInteger(R.integer.screen_size_finder);

        if (span == 2) {
            ITEMS_PER_AD = 8;
        } else if (span == 3) {
            ITEMS_PER_AD = 10;
        } else if (span == 4) {
            ITEMS_PER_AD = 12;
        } else if( span == 5){
            ITEMS_PER_AD = 12;
        }
        lLayout = new GridLayoutManager(getLifecycleActivity(), getResources().getInteger(R.integer.screen_size_finder));
        // Every position takes one column, ad slots included, so an ad fills a single grid cell.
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
        // The arguments must carry "category"; the index URL, title and description below use it
        // as passed, before the "#" stripping and encoding further down.
        category = getArguments().getString("category");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        Bundle bundle = new Bundle();
        bundle.putString("grid_page", "grid_page");
        mFirebaseAnalytics.logEvent("grid_page", bundle);

        mUrl = "http://www.sample-kitchen.example/recipes/" + category;
        mDescription = mTitle = category;
        // indexRecipe and getAction read mTitle, mUrl and mDescription, so these must be set
        // before both calls.
        indexRecipe();
        // The user action started here is ended in onStop while mUrl is set.
        FirebaseUserActions.getInstance().start(getAction());
        db = new DatabaseHandler(getLifecycleActivity());
        progressbacklin = (LinearLayout) rootView.
                findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininate);

        loadprogress1 = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);

        // Only the footer progress views are hidden; loadprogress1 stays as the layout set it
        // until the first result or error hides it.
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(category);
        (( MainActivity) getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        (( MainActivity) getLifecycleActivity()).result.setSelection(1L,false);
        (( MainActivity) getLifecycleActivity()).search.setVisibility(View.GONE);

        category = category.replace("#", "");
        // Stripping "#" can leave nothing, as for "#" alone; then a message is shown and the
        // fragment is popped instead of loading.
        if (category.equals("")) {
            Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            getLifecycleActivity().getSupportFragmentManager().popBackStack();
        } else {
            try {
                // Encodes for the query string, so "Beef Stew" becomes "Beef+Stew"; if encoding
                // throws, category keeps its unencoded value.
                category = URLEncoder.encode(category, "UTF-8");

            } catch (Exception v) {


            }

            typeFace = ResourcesCompat.getFont(getLifecycleActivity(), R.font.roboto_light);
            // A new fragment has no adapter yet and takes the loading path; otherwise the existing
            // allItems are bound again with the same ad and paging setup as resultcode.
            if (adapter == null) {
                loadingPopup();
            } else {
                loadprogress1.setVisibility(View.GONE);
                SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
                Integer premium = Integer.valueOf(sp.getInt("premiumuser", 0));
                if(premium.intValue() == 0) {
                    addNativeExpressAds();
                    setUpAndLoadNativeExpressAds();
                }

                adapter = new RecyclerViewAdapter(getLifecycleActivity(), allItems);
                list.setAdapter(adapter);
                // Requests the next page when the last visible position is within visibleThreshold
                // of the end: with 30 items, position 26 gives 30 <= 30 and triggers, while 25
                // does not.
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = lLayout.getItemCount();
                        lastVisibleItem = lLayout
                                .findLastVisibleItemPosition();
                        if (!loading
                                && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            pageno++;

                            progressbacklin.setVisibility(View.VISIBLE);
                            loadprogress.setVisibility(View.VISIBLE);
                            // Any older next-page task is cancelled first, so only the newest
                            // request can deliver its result.
                            if (nextPageTask != null) {
                                nextPageTask.cancel(true);
                            }

                            nextPageTask = new GetData2();
                            SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
                            String lang = sp.getString("lang", "");
                            String region = sp.getString("region", "");


                            String url = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region;
                            loading = true;
                            // A stored copy of this page is shown at once; the network fetch still
                            // runs, and GetData2 then replaces the stored copy without showing the
                            // page again.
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
    }

    /**
     * Builds the first-page URL, which has no page parameter, shows any stored copy of it at once,
     * then always starts GetData; GetData.onPostExecute decides whether the fresh result is shown
     * or offered through a refresh prompt.
     */
    private void loadingPopup() {
        firstPageTask = new GetData();
        SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
        String lang = sp.getString("lang", "");
        String region = sp.getString("region", "");
        String url = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang + "&region=" + region;
        if (db.getResponseCount(url) > 0) {
            String responsedata = db.getResponse(url);
            asyncprocess(responsedata);
            resultcode();
        }

        firstPageTask.execute(url);
    }

    /**
     * Expects a JSON object whose "data" array holds string fields source, qsource, id, duration,
     * calories and favcount; each element becomes one ItemObject appended to allItems.
     */
    public void asyncprocess(String result) {
        try {
            JSONObject json;
            JSONArray data;

            json = new JSONObject(result);
            data = (JSONArray) json.get("data");
            // The reset comes before the loop so that an empty "data" array leaves photos empty,
            // which the result methods read as no items.
            photos = "";
            qphotos = "";
            pid = "";
            duration = "";
            calories = "";
            favcount = "";

            for (int i = 0; i < data.length(); i++) {

                JSONObject details = (JSONObject) data.get(i);

                // Swaps the size markers in the image URL for larger ones, so "...w_266,h_182..."
                // becomes "...w_400,h_300..."; these patterns contain no regular-expression
                // metacharacters, so replaceAll matches them literally.
                photos = (String) details.get("source");
                photos = photos.replaceAll("width=266", "width=400");
                photos = photos.replaceAll("height=182", "height=300");
                photos = photos.replaceAll("w_266", "w_400");
                photos = photos.replaceAll("h_182", "h_300");

                // Each field is cast to String, so a numeric value or a missing key throws and
                // silently ends the loop; items appended before that point stay in allItems.
                qphotos = (String) details.get("qsource");
                pid = (String) details.get("id");

                duration = (String) details.get("duration");
                calories = (String) details.get("calories");
                favcount = (String) details.get("favcount");

                // The constructor takes the values in a different order from the order they are
                // read: id, qsource, calories, duration, favcount, then source.
                allItems.add(new ItemObject(pid, qphotos, calories, duration, favcount, photos));
            }


        } catch (final Exception e) {

        }

    }

    /**
     * Hides the first-load spinner, then either reports that nothing matched or inserts ads, binds
     * a new adapter over allItems and attaches the paging listener.
     */
    public void resultcode() {
        try {
            loadprogress1.setVisibility(View.GONE);
            if (photos.equals("")) {

                Snackbar.make(rootView, getLifecycleActivity().getString(R.string.no_matching_recipe), Snackbar.LENGTH_LONG).show();
            } else {


                SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
                Integer premium = Integer.valueOf(sp.getInt("premiumuser", 0));
                if(premium.intValue() == 0) {
                    addNativeExpressAds();
                    setUpAndLoadNativeExpressAds();
                }

                adapter = new RecyclerViewAdapter(getLifecycleActivity(), allItems);
                list.setAdapter(adapter);

                // Same paging rule as the listener attached in onActivityCreated.
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = lLayout.getItemCount();
                        lastVisibleItem = lLayout
                                .findLastVisibleItemPosition();
                        if (!loading
                                && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            pageno++;
                            progressbacklin.setVisibility(View.VISIBLE);
                            loadprogress.setVisibility(View.VISIBLE);
                            if (nextPageTask != null) {
                                nextPageTask.cancel(true);
                            }

                            nextPageTask = new GetData2();
                            SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
                            String lang = sp.getString("lang", "");
                            String region = sp.getString("region", "");

                            String url = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region;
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
        } catch (final Exception e) {
            // If anything above throws, the stored first-page response is deleted so the next
            // visit fetches it again instead of reusing it.
            if (getLifecycleActivity() == null)
                return;
            SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
            String lang = sp.getString("lang", "");
            String region = sp.getString("region", "");
            String url = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang + "&region=" + region;
            if (db.getResponseCount(url) > 0) {
                db.deleteResponse(url);
            }

        }
    }

    /**
     * Finishes a page load: it hides all three progress views, and when the page had items it adds
     * ad slots for them and refreshes the adapter.
     */
    public void resultcode2() {
        try {

            loadprogress1.setVisibility(View.GONE);
            progressbacklin.setVisibility(View.GONE);
            loadprogress.setVisibility(View.GONE);
            // An empty page leaves loading true, so the scroll listener stops requesting further
            // pages.
            if (photos.length() != 0) {

                SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
                Integer premium = Integer.valueOf(sp.getInt("premiumuser", 0));
                if(premium.intValue() == 0) {
                    addNativeExpressAds();
                    setUpAndLoadNativeExpressAds();
                }


                // The adapter already holds the allItems list, so a change notification is enough
                // to show the appended entries.
                adapter.notifyDataSetChanged();
                // Cleared only after the new items are in place, which lets the next scroll near
                // the end start the next page.
                loading = false;
            }
        } catch (final Exception e) {
            if (getLifecycleActivity() == null)
                return;
            SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
            String lang = sp.getString("lang", "");
            String region = sp.getString("region", "");
            // On failure the stored copy of this page is deleted so a later request does not reuse
            // it.
            String url = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region;
            if (db.getResponseCount(url) > 0) {
                db.deleteResponse(url);
            }

        }
    }

    /**
     * Fetches the first page in the background and, on the UI thread, either shows it, offers a
     * refresh when it differs from the stored copy, or shows the offline dialog.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... arg0) {

            BufferedReader bufferedReader = null;

            try {

                URL url = new URL(arg0[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                BufferedInputStream stream = new BufferedInputStream(urlConnection.getInputStream());

                bufferedReader =
                        new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";

                // Lines are joined without their line breaks, which still leaves valid JSON
                // because raw line breaks can only appear between JSON tokens.
                while ((line = bufferedReader.readLine()) != null) {
                    buffer.append(line);
                }

                String finalJson = buffer.toString();

                return finalJson;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (Exception e) {
                }
            }
            // Any failure returns null, which onPostExecute treats as a connection error.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result == null) {
                    loadprogress1.setVisibility(View.GONE);
                    SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
                    String lang = sp.getString("lang", "");
                    String region = sp.getString("region", "");

                    String url = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang + "&region=" + region;

                    // The offline dialog appears only when nothing is stored for this URL, since
                    // stored content was already shown by loadingPopup.
                    if ((db.getResponseCount(url) == 0)) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_grid", bundle);

                        final View dialogView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.custom_offline_alertbox, null);


                        TextView item9 = (TextView) dialogView.findViewById(R.id.item9);

                        TextView item10 = (TextView) dialogView.findViewById(R.id.item10);


                        // The dialog cannot be cancelled by touching outside it, so the user must
                        // pick Retry, Exit, Cancel or one of the two links in its layout.
                        final AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity()).setTitle(getLifecycleActivity().getString(R.string.connection_error)).setCancelable(false).setView(dialogView).setPositiveButton(getLifecycleActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Retry needs a fresh GetData because the finished task cannot run
                                // again; loadprogress1 is shown again until the new result
                                // arrives.
                                firstPageTask = new GetData();
                                SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
                                String lang = sp.getString("lang", "");
                                String region = sp.getString("region", "");
                                String url = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang + "&region=" + region;
                                loadprogress1.setVisibility(View.VISIBLE);
                                firstPageTask.execute(url);

                            }
                        }).setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                getLifecycleActivity().finish();

                            }
                        }).setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                getLifecycleActivity().onBackPressed();

                            }
                        }).create();

                        conDialog.show();

                        // Pops this fragment, opens the fragment tagged "favorites" in its place,
                        // then dismisses the dialog.
                        item9.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                Fragment frag = new FindPeopleFragment();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, frag, "favorites").addToBackStack(
                                        "favorites").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (final Exception e) {
                                    Log.e(e.getClass().getName(),
                                            e.getMessage(), e);
                                }
                            }
                        });

                        item10.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                Fragment frag = new ShoppinglistFragment();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, frag, "shoppinglist").addToBackStack(
                                        "shoppinglist").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (final Exception e) {
                                    Log.e(e.getClass().getName(),
                                            e.getMessage(), e);
                                }
                            }
                        });
                    }

                } else {

                    SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
                    String lang = sp.getString("lang", "");

                    String region = sp.getString("region", "");
                    String url = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang + "&region=" + region;
                    int count = db.getResponseCount(url);
                    if (count > 0) {

                        // A stored copy is already on screen, so a different fresh result is not
                        // shown directly; the indefinite snackbar offers a refresh instead.
                        if (!db.getResponse(url).equals(result)) {
                            refreshsnackbar = Snackbar.make(rootView, getLifecycleActivity().getString(R.string.new_content), Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getLifecycleActivity().getString(R.string.refresh), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The category is read again from the arguments
                                            // because the field is already URL-encoded; passing
                                            // "Beef+Stew" on would be encoded a second time to
                                            // "Beef%2BStew".
                                            category = getArguments().getString("category");
                                            getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                            Fragment newFragment = new GridTagFragment();
                                            Bundle args = new Bundle();
                                            args.putString("category", category);
                                            newFragment.setArguments(args);
                                            FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                            transaction.replace(R.id.frame_container, newFragment, "gridpage").addToBackStack("gridpage")
                                                    .commit();
                                        }
                                    });

                            refreshsnackbar.show();
                        }
                        // The stored copy is always deleted here and the fresh result is written
                        // back below, so db ends up holding the latest response.
                        db.deleteResponse(url);
                    } else if (count == 0) {
                        // With nothing stored, nothing is on screen yet, so the fresh result is
                        // parsed and displayed here.
                        asyncprocess(result);
                        resultcode();
                    }
                    db.addoffline(new Contact(url, result));

                }
            } catch (final Exception e) {
                // On any exception the event is logged and the stored first-page response is
                // deleted so it is not reused.
                if (getLifecycleActivity() == null)
                    return;
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                Bundle bundle = new Bundle();
                bundle.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", bundle);
                SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
                String lang = sp.getString("lang", "");
                String region = sp.getString("region", "");
                String url = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang + "&region=" + region;
                if (db.getResponseCount(url) > 0) {
                    db.deleteResponse(url);
                }



            }


        }
    }

    /**
     * Fetches one further page in the background; its result handling mirrors GetData but appends
     * to the existing list instead of building the grid.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... arg0) {

            BufferedReader bufferedReader = null;

            try {

                URL url = new URL(arg0[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                BufferedInputStream stream = new BufferedInputStream(urlConnection.getInputStream());

                bufferedReader =
                        new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = bufferedReader.readLine()) != null) {
                    buffer.append(line);
                }

                String finalJson = buffer.toString();

                return finalJson;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A failed page hides all progress views, and the dialog appears only when no
                // stored copy of this page exists.
                if (result == null) {
                    loadprogress1.setVisibility(View.GONE);
                    progressbacklin.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);
                    SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
                    String lang = sp.getString("lang", "");
                    String region = sp.getString("region", "");

                    String url = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region;
                    if ((db.getResponseCount(url) == 0)) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_grid", bundle);

                        final View dialogView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.custom_offline_alertbox, null);

                        TextView item9 = (TextView) dialogView.findViewById(R.id.item9);

                        TextView item10 = (TextView) dialogView.findViewById(R.id.item10);

                        final AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity()).setTitle(getLifecycleActivity().getString(R.string.connection_error)).setCancelable(false).setView(dialogView).setPositiveButton(getLifecycleActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                progressbacklin.setVisibility(View.VISIBLE);
                                loadprogress.setVisibility(View.VISIBLE);

                                // Retry requests the same pageno again with a new task and sets
                                // loading so scrolling does not start a second request meanwhile.
                                nextPageTask = new GetData2();
                                SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
                                String lang = sp.getString("lang", "");
                                String region = sp.getString("region", "");

                                String url = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region;
                                nextPageTask.execute(url);
                                loading = true;


                            }
                        }).setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                getLifecycleActivity().onBackPressed();

                            }
                        }).setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel gives up this page: pageno goes back by one and loading
                                // is cleared, so if page 3 failed, pageno returns to 2 and the
                                // next scroll requests page 3 again.
                                pageno--;
                                loading = false;
                            }
                        }).create();
                        conDialog.show();
                        item9.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                Fragment frag = new FindPeopleFragment();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, frag, "favorites").addToBackStack(
                                        "favorites").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (final Exception e) {
                                    Log.e(e.getClass().getName(),
                                            e.getMessage(), e);
                                }
                            }
                        });

                        item10.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                Fragment frag = new ShoppinglistFragment();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, frag, "shoppinglist").addToBackStack(
                                        "shoppinglist").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (final Exception e) {
                                    Log.e(e.getClass().getName(),
                                            e.getMessage(), e);
                                }
                            }
                        });

                    }
                } else {

                    SharedPreferences sp = getLifecycleActivity().getSharedPreferences("pref", 0);
                    String lang = sp.getString("lang", "");
                    String region = sp.getString("region", "");

                    String url = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region;
                    int count = db.getResponseCount(url);
                    // When a stored copy exists it was already shown by the scroll listener, so it
                    // is only replaced by the fresh result, not shown a second time.
                    if (count > 0) {
                        db.deleteResponse(url);
                    } else if (count == 0) {
                        asyncprocess(result);
                        resultcode2();
                    }
                    db.addoffline(new Contact(url, result));

                }
            } catch (final Exception e) {
                // An exception while handling the page opens an email chooser whose body carries
                // the exception, the line of its first stack frame, this class name and the raw
                // response.
                if (getLifecycleActivity() == null)
                    return;
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                Bundle bundle = new Bundle();
                bundle.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", bundle);
                final Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SENDTO);
                // The flag lets the intent start as its own task.
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        getFeedbackEmailAddress());
                emailIntent
                        .putExtra(
                                android.content.Intent.EXTRA_SUBJECT,
                                getString(getLifecycleActivity()
                                        .getApplicationInfo().labelRes));
                emailIntent
                        .putExtra(
                                android.content.Intent.EXTRA_TEXT,
                                "_________________\n"
                                        + "Exception : "
                                        + e.toString()
                                        + "\n"
                                        + "Line no : "
                                        + e.getStackTrace()[0].getLineNumber()
                                        + "\n"
                                        + "Classname : "
                                        + this.getClass().getName().toString()
                                        + "\n"
                                        + "\n"
                                        + "Response Data : "
                                        + result
                                        + "\n"
                                        + "\n"
                                        + "Please leave this data in the email to help us improve the app issues and write below here. "
                                        + "\n_________________\n\n");
                getLifecycleActivity().startActivity(Intent.createChooser(emailIntent,
                        "Drop us a mail to resolve this issue and improve the app!"));

            }


        }
    }

    /**
     * Ends the user action begun in onActivityCreated and dismisses the refresh snackbar, which
     * would otherwise stay up because it is indefinite.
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
     * Publishes the category page to the app index from mTitle, mUrl and mDescription, which must
     * be set before it is called.
     */
    private void indexRecipe() {
        Indexable recipeToIndex = new Indexable.Builder()
                .setName(mTitle)
                .setUrl(mUrl)
                .setDescription(mDescription)
                .build();

        FirebaseAppIndex.getInstance().update(recipeToIndex);
    }

    /**
     * Cancels both fetch tasks with interruption so their results are not delivered after the
     * fragment is destroyed, then detaches the adapter and empties allItems.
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
            list.setAdapter(null);
        }
        allItems.clear();

        super.onDestroy();
    }

    /**
     * Builds a view action from the current title and URL; the start and end calls each build
     * their own instance from these same values.
     */
    public Action getAction() {
        return Actions.newView(mTitle, mUrl);
    }

    /**
     * Recipients for the error report email built in GetData2.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"support@app-mail.example"};
    }
}
