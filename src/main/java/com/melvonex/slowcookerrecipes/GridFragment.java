/*
 * Shows one recipe category as a scrolling grid that loads one page at a time, with optional
 * native ads mixed in. onActivityCreated sets up the grid and reads the category and title
 * arguments, then loadingPopup fetches the first page with GetData; scrolling near the end raises
 * pageno and fetches the next page with GetData2. Each response is cached through DatabaseHandler
 * under its full request URL, so a cached copy is shown first and the network result then replaces
 * it in the cache. asyncprocess parses each page into allItems, and resultcode or resultcode2 then
 * attaches or refreshes the adapter. For non-premium users, addNativeExpressAds first inserts ad
 * views, which loadNativeExpressAd then fills one after another.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
 * Nearly all fields are shared between lifecycle callbacks, scroll listeners, dialog buttons and
 * the onPostExecute methods of the two tasks, which all run on the main thread. The only work done
 * off it is each task's doInBackground, which touches no field, so the list, the flags and the
 * page counter are only ever changed on the main thread.
 */
public class GridFragment extends Fragment {

    /**
     * Spacing between ad slots in allItems, counted in list positions including the ad itself.
     * With 11, ads sit at positions 0, 11, 22 and so on. It is static and onActivityCreated
     * overwrites it from the span resource, so the value is shared by every instance, and a span
     * with no matching branch keeps whatever the last instance set.
     */
    public static int ITEMS_PER_AD = 11;
    RecyclerView list;
    private GridLayoutManager lLayout;
    /**
     * Starts null, so the first onActivityCreated on an instance takes the fetch path. If the view
     * is rebuilt on the same instance, for example when returning from the back stack, adapter is
     * still set and allItems still holds the loaded rows, so the grid is rebuilt from them without
     * fetching.
     */
    RecyclerViewAdapter adapter = null;
    /**
     * Mixed list read by RecyclerViewAdapter: ItemObject rows from asyncprocess and NativeAdView
     * slots from addNativeExpressAds, at positions the ad indices control.
     */
    List<Object> allItems = new ArrayList<>();
    /**
     * scanAdIndex is the next ad slot setUpAndLoadNativeExpressAds will check, and insertAdIndex
     * is the next index addNativeExpressAds will insert at. Both only grow, so each page of
     * results gets ads only past the slots already filled.
     */
    int scanAdIndex = 0;
    int insertAdIndex = 0;
    /**
     * category is rewritten in place to its percent-encoded query form in onActivityCreated, and
     * is decoded again before it is passed to a new instance. photos doubles as the "page had
     * results" flag read by resultcode and resultcode2.
     */
    String category, photos, title, qphotos, duration, calories, favcount, pid;
    ProgressBar loadprogress, loadprogress1;
    View rootView;
    DatabaseHandler db;
    LinearLayout progressbacklin;
    Snackbar refreshsnackbar;
    private static final int NATIVE_EXPRESS_AD_HEIGHT = 150;
    /**
     * The first-page URL carries no page parameter at all, so the first scroll-triggered request
     * asks for page 2.
     */
    int pageno = 1;
    /**
     * Both tasks are kept so that onDestroy, and a later scroll in the case of nextPageTask, can
     * cancel them.
     */
    GetData firstPageTask = null;
    GetData2 nextPageTask = null;
    /**
     * Sort choice 0, 1 or 2, matching radio1, radio2 and radio3 in the sort dialog. It is read
     * from preferences only in onActivityCreated and is part of every request URL and cache key.
     */
    Integer sortorder = 0;
    int lastVisibleItem, totalItemCount;
    /**
     * Gate that stops the scroll listener from starting another page request. It is set before
     * each next-page request and cleared only when a page with items is shown, or when the user
     * presses Cancel in the connection dialog.
     */
    boolean loading = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    private static Typeface typeFace;
    private String mUrl, mDescription, mTitle;
    /**
     * A next-page fetch starts once the last visible position comes within this many of the item
     * count. With 40 items and position 36 visible, 40 <= 36 + 4 triggers it.
     */
    int visibleThreshold = 4;
    FloatingActionButton buttonsort;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is kept so later code can look up views in it and anchor Snackbars to it.
        rootView = inflater.inflate(R.layout.fragment_gridrecycler, container, false);
        return rootView;
    }


    /**
     * Posts the ad setup to the list's message queue, so it runs on the main thread after the list
     * has handled the work already queued. That includes the adapter change the callers make right
     * after calling this.
     */
    private void setUpAndLoadNativeExpressAds() {
        try {
            list.post(new Runnable() {
                @Override
                public void run() {
                    // Walk the ad positions checking each holds an ad view, then start loading ads.
                    try {
                        // The loop runs while scanAdIndex <= size, so its last pass can call
                        // get(size) and throw. The catch below then swallows that, so
                        // loadNativeExpressAd(0) never runs once the walk goes past the end. Each
                        // cast also throws if a slot holds something other than an ad view.
                        for (; scanAdIndex <= allItems.size(); scanAdIndex += ITEMS_PER_AD) {

                            final NativeAdView nativeAdviews = (NativeAdView) allItems.get(scanAdIndex);
                        }

                        loadNativeExpressAd(0);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Fills the ad slot at index, and on success moves on to index + ITEMS_PER_AD, so ads are
     * requested one at a time and never in parallel. With 50 items and a spacing of 11, it loads
     * 0, 11, 22, 33 and 44, and the call for 55 returns at the size check below.
     */
    private void loadNativeExpressAd(final int index) {
        if (index >= allItems.size()) {
            return;
        }

        Object item = allItems.get(index);
        // The slot must hold one of the views that addNativeExpressAds inserted. For the first
        // call, any ClassCastException thrown here is absorbed by the catch in
        // setUpAndLoadNativeExpressAds.
        if (!(item instanceof NativeAdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a Native"
                    + " Express ad.");
        }

        // Held final so the load callback fills this exact view, even if allItems changes before
        // the ad arrives.
        final NativeAdView adView = (NativeAdView) item;

        // A new AdLoader is built for every slot, using the ad unit id from a string resource and
        // the current activity as context.
        AdLoader.Builder builder = new AdLoader.Builder(getLifecycleActivity(), getLifecycleActivity().getString(R.string.native_ad_unit_content));

        builder.withNativeAdOptions(
                new NativeAdOptions.Builder()
                        .build());


        // The success handler binds the ad and then starts the next slot, so the chain advances
        // only as ads arrive.
        AdLoader adLoader = builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        populateContentAdView(nativeAd, adView);
                        loadNativeExpressAd(index + ITEMS_PER_AD);
                    }
                }).withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            // Nothing is done on failure, so the chain stops at the first slot that fails and the
            // slots after it stay unfilled.
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }
        }).build();


        SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref",
                getLifecycleActivity().MODE_PRIVATE);
        // termsaccept defaults to 0. Only the value 2 switches to a request carrying the AdMob npa
        // extra, which asks the adapter for non-personalized ads; every other value sends a plain
        // request.
        Integer termscheck = Integer.valueOf(pref.getInt("termsaccept", 0));

        if (termscheck != 2) {
            adLoader.loadAd(new AdRequest.Builder().build());
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            // Build bundle and request Google Mobile Ads.
            adLoader.loadAd(new AdRequest.Builder().
                    addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
        }

    }

    /**
     * Registers the headline, media and call-to-action children with the ad view, fills the two
     * text assets, and calls setNativeAd last so the ad is bound to the views registered just
     * above.
     */
    private void populateContentAdView(NativeAd nativeAd,
                                       NativeAdView adView) {

        // The call-to-action view is made visible only here, so a slot whose ad never loads keeps
        // whatever visibility the row layout gives it.
        adView.findViewById(R.id.contentad_call_to_action).setVisibility(View.VISIBLE);

        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setMediaView((MediaView) adView.findViewById(R.id.contentad_image));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        nativeAd.getImages();


        adView.setNativeAd(nativeAd);
    }


    /**
     * Inserts an inflated ad view at every ITEMS_PER_AD-th position from insertAdIndex up to the
     * current size. Each insert shifts the later recipe items along by one, which keeps the fixed
     * spacing. It runs again after every page, so it continues from where insertAdIndex stopped.
     */
    private void addNativeExpressAds() {
        // The condition is <=, so a slot is also added at the end position, including position 0
        // when the list is empty. Trace with spacing 11 and 25 recipes from index 0: inserts go at
        // 0 (size 26), 11 (size 27) and 22 (size 28), then 33 > 28 stops with insertAdIndex at 33.
        // A next page of 24 items makes the size 52, so inserts go at 33 and 44, and then 55 > 54
        // stops.
        while (insertAdIndex <= allItems.size()) {
            // Each slot is inflated with no parent; the adapter is left to attach it when the row
            // is shown.
            NativeAdView adview = (NativeAdView) getLifecycleActivity().getLayoutInflater()
                    .inflate(R.layout.listview_row_ad, null);

            allItems.add(insertAdIndex, adview);
            insertAdIndex += ITEMS_PER_AD;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // All setup happens here, where both the inflated rootView and the host activity are
        // available.
        super.onActivityCreated(savedInstanceState);

        // The same integer resource sets both the ad spacing and the grid column count below.
        // Spans 2 to 5 give spacings of 8, 10, 12 and 12.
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

        lLayout = new GridLayoutManager(getLifecycleActivity(), getResources().getInteger(R.integer.screen_size_finder));

        // Every position, ads included, takes one column, so an ad slot fills a single grid cell
        // like a recipe.
        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                return 1;
            }
        });
        list = (RecyclerView) rootView.findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);


        // Both arguments are required; title is dereferenced unchecked further down.
        category = getArguments().getString("category");
        title = getArguments().getString("title");
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        // Log a grid page event.
        Bundle bundle = new Bundle();
        bundle.putString("grid_page", "grid_page");
        mFirebaseAnalytics.logEvent("grid_page", bundle);

        // mUrl and the indexing title are built here, before category is percent-encoded further
        // down, so they use the raw category text.
        mUrl = "http://www.appsite.example/recipes/" + category;
        mDescription = mTitle = category;

        // Indexes this page and starts a view action built from mTitle and mUrl; onStop ends a
        // matching action.
        indexRecipe();
        FirebaseUserActions.getInstance().start(getAction());


        // Local store of raw responses keyed by the exact request URL, used as an offline cache.
        db = new DatabaseHandler(getLifecycleActivity());
        progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        // Only the bottom paging indicators are hidden here; loadprogress1 stays as the layout
        // sets it until a result or a failure hides it.
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);


        buttonsort = (FloatingActionButton) rootView.findViewById(R.id.buttonsort);

        // If anything in this block throws, sortorder keeps its initial 0 and the fragment carries
        // on.
        try {
            buttonsort.setVisibility(View.VISIBLE);

            SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", getLifecycleActivity().MODE_PRIVATE);
            sortorder = pref.getInt("sortorder", 0);
        } catch (Exception e) {
        }

        // Opens the sort dialog. Choosing an option saves it and reloads the category in a fresh
        // fragment, because sortorder is only read during onActivityCreated.
        buttonsort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                LayoutInflater inflater1 = LayoutInflater.from(getLifecycleActivity());
                View Viewlayout1 = inflater1.inflate(R.layout.sort_popup, null);

                final AlertDialog alertD = new AlertDialog.Builder(getLifecycleActivity()).setCancelable(true).setView(Viewlayout1).create();
                alertD.show();
                RadioGroup radioGroup1 = (RadioGroup) Viewlayout1.findViewById(R.id.radioGroup1);
                RadioButton radio1 = (RadioButton) Viewlayout1.findViewById(R.id.radio1);
                RadioButton radio2 = (RadioButton) Viewlayout1.findViewById(R.id.radio2);
                RadioButton radio3 = (RadioButton) Viewlayout1.findViewById(R.id.radio3);


                // Pre-checks the radio for the saved order; any value other than 1 or 2 shows
                // radio1.
                if (sortorder == 2) {
                    radio3.setChecked(true);
                } else if (sortorder == 1) {
                    radio2.setChecked(true);
                } else {
                    radio1.setChecked(true);
                }

                radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", getLifecycleActivity().MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // Writes the preference synchronously with commit, so the new fragment
                        // created below reads the new value in its own onActivityCreated.
                        if (checkedId == R.id.radio3) {
                            editor.putInt("sortorder", 2);
                            editor.commit();
                        } else if (checkedId == R.id.radio2) {
                            editor.putInt("sortorder", 1);
                            editor.commit();
                        } else {
                            editor.putInt("sortorder", 0);
                            editor.commit();
                        }
                        alertD.dismiss();
                        // The pop and the new replace transaction are queued in that order, so the
                        // new grid takes this entry's place on the back stack instead of being
                        // stacked on top of it.
                        getLifecycleActivity().getSupportFragmentManager().popBackStack();
                        Fragment fragment = new GridFragment();

                        Bundle args = new Bundle();

                        args.putString("category", category);
                        args.putString("title", title);
                        fragment.setArguments(args);

                        final FragmentTransaction transaction1 = getLifecycleActivity().getSupportFragmentManager()
                                .beginTransaction();
                        transaction1.setCustomAnimations(
                                R.anim.enter_from_right,
                                R.anim.exit_to_left,
                                R.anim.enter_from_left,
                                R.anim.exit_to_right);
                        transaction1.replace(R.id.frame_container, fragment,
                                "gridpage").addToBackStack("gridpage").commit();
                    }
                });
            }
        });
        // Capitalizes only the first character of the title, so "beef stew" shows as "Beef stew".
        if (!title.isEmpty()) {
            ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(title.substring(0, 1).toUpperCase() + title.substring(1));
        }

        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // These calls assume the host is MainActivity; any other host makes the casts throw. The
        // first passes 1L and false to the host's result.setSelection, and the second hides the
        // host's search view.
        MainActivity mainActivity = (MainActivity) getLifecycleActivity();
        mainActivity.result.setSelection(1L, false);
        MainActivity mainActivity2 = (MainActivity) getLifecycleActivity();
        mainActivity2.search.setVisibility(View.GONE);

        // Every URL and cache key built later uses this form: each space becomes %20 and each
        // hyphen %27. For example, "pot-roast beef" becomes "pot%27roast%20beef".
        category = category.replace(" ", "%20");
        category = category.replace("-", "%27");

        typeFace = ResourcesCompat.getFont(getLifecycleActivity(), R.font.roboto_light);

        // A fresh instance fetches page one. A reused instance skips the network and only shows
        // again the rows it already holds.
        if (adapter == null) {
            loadingPopup();
        } else {
            loadprogress1.setVisibility(View.GONE);

            SharedPreferences pref2 = getLifecycleActivity().getSharedPreferences("pref",
                    getLifecycleActivity().MODE_PRIVATE);
            Integer pre = Integer.valueOf(pref2.getInt("premiumuser", 0));

            // Inserts ad slots only for rows added past insertAdIndex; slots inserted earlier are
            // still in allItems, so they are not added twice.
            if (pre == 0) {
                addNativeExpressAds();
                setUpAndLoadNativeExpressAds();
            }
            adapter = new RecyclerViewAdapter(getLifecycleActivity(), allItems);
            list.setAdapter(adapter);
            // Scroll listener for the reused grid. It matches the one resultcode installs, so
            // paging works the same on both paths.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);


                    totalItemCount = lLayout.getItemCount();
                    lastVisibleItem = lLayout.findLastVisibleItemPosition();
                    // lastVisibleItem is -1 when nothing is visible, so an empty adapter also
                    // meets the threshold unless loading is already set.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        pageno++;
                        progressbacklin.setVisibility(View.VISIBLE);
                        loadprogress.setVisibility(View.VISIBLE);
                        if (nextPageTask != null) {
                            nextPageTask.cancel(true);
                        }
                        nextPageTask = new GetData2();

                        SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref",
                                getLifecycleActivity().MODE_PRIVATE);
                        String lang = pref.getString("lang", "");
                        String region = pref.getString("region", "");


                        // This string is both the request and the cache key.
                        // GetData2.onPostExecute rebuilds it from the same fields, so the two
                        // match only while category, preferences, pageno and sortorder are
                        // unchanged.
                        String url = "http://203.0.113.10/~appuser/"
                                + getLifecycleActivity().getString(R.string.hbrecipes2) + "/"
                                + getLifecycleActivity().getString(R.string.gridfile)
                                + "?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno)
                                + "&region=" + region + "&sort=" + sortorder;
                        // Set before the cache check. When a cached page holds items, resultcode2
                        // clears it again at once, while the network task started below is still
                        // running.
                        loading = true;

                        // A cached page is appended and shown immediately. The network copy
                        // fetched next then only replaces the cache row and is not appended, so
                        // the page is not shown twice.
                        int countcheck = db.getResponseCount(url);
                        if (countcheck > 0) {
                            String result = db.getResponse(url);
                            asyncprocess(result);
                            resultcode2();
                        }
                        // Each AsyncTask instance can be executed only once, which is why a new
                        // GetData2 is created for every page.
                        nextPageTask.execute(url);

                    }
                }
            });
        }


    }

    /**
     * Loads page one: it shows any cached copy first, then always fetches the network copy for
     * GetData to reconcile.
     */
    private void loadingPopup() {
        firstPageTask = new GetData();
        //get api url

        SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref",
                getLifecycleActivity().MODE_PRIVATE);
        String lang = pref.getString("lang", "");
        String region = pref.getString("region", "");

        String url = "http://203.0.113.10/~appuser/"
                + getLifecycleActivity().getString(R.string.hbrecipes2)
                + "/" + getLifecycleActivity().getString(R.string.gridfile)
                + "?category=" + category + "&lang=" + lang
                + "&region=" + region + "&sort=" + sortorder;

        // resultcode runs here only on a cache hit; otherwise GetData.onPostExecute calls it when
        // the network response arrives.
        int countcheck = db.getResponseCount(url);
        if (countcheck > 0) {
            String result = db.getResponse(url);
            asyncprocess(result);
            resultcode();
        }
        firstPageTask.execute(url);
    }

    /**
     * Fetches page one off the main thread and reconciles the result with the cache on the main
     * thread.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            // Returns the whole response body as one string, or null when anything fails. null is
            // what sends onPostExecute to the offline branch.
            HttpURLConnection urlConnection = null;
            StringBuffer sb = null;
            BufferedReader bufferedReader = null;
            String result = null;

            try {

                URL url2 = new URL(params[0]);
                urlConnection = (HttpURLConnection) url2.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                bufferedReader = new BufferedReader(new InputStreamReader(in));

                String line = "";
                sb = new StringBuffer("");
                // readLine drops line breaks, so the lines are joined without them; JSON parsing
                // does not depend on them.
                while ((line = bufferedReader.readLine()) != null) {
                    sb = sb.append(line);
                }

                bufferedReader.close();
                result = sb.toString();

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    bufferedReader.close();
                } catch (Exception e) {

                }
            }

            return result;


        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    SharedPreferences pref2 = getLifecycleActivity().getSharedPreferences("pref",
                            getLifecycleActivity().MODE_PRIVATE);
                    String lang = pref2.getString("lang", "");
                    String region = pref2.getString("region", "");

                    // Rebuilds the key that loadingPopup used, from the current field values.
                    int countcheck = db.getResponseCount("http://203.0.113.10/~appuser/"
                            + getLifecycleActivity().getString(R.string.hbrecipes2)
                            + "/" + getLifecycleActivity().getString(R.string.gridfile)
                            + "?category=" + category + "&lang=" + lang
                            + "&region=" + region + "&sort=" + sortorder);

                    // The screen already shows the cached copy. It is left as it is, and the user
                    // is offered a reload only when the fresh body differs.
                    if (countcheck > 0) {
                        String url = "http://203.0.113.10/~appuser/"
                                + getLifecycleActivity().getString(R.string.hbrecipes2)
                                + "/" + getLifecycleActivity().getString(R.string.gridfile)
                                + "?category=" + category + "&lang=" + lang
                                + "&region=" + region + "&sort=" + sortorder;
                        if (!db.getResponse(url).equals(result)) {
                            // Stays up until its action is used or onStop dismisses it.
                            refreshsnackbar = Snackbar.make(rootView, getLifecycleActivity().getString(R.string.new_content), Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getLifecycleActivity().getString(R.string.refresh), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // Reverses the encoding done in onActivityCreated,
                                            // because the new instance encodes its argument again.
                                            // "pot%27roast%20beef" goes back to "pot-roast beef".
                                            // The change also applies to this instance's own
                                            // category field.
                                            category = category.replace("%20", " ");
                                            category = category.replace("%27", "-");

                                            getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                            Fragment fragment = new GridFragment();

                                            Bundle args = new Bundle();

                                            args.putString("category", category);
                                            args.putString("title", title);
                                            fragment.setArguments(args);

                                            final FragmentTransaction transaction2 = getLifecycleActivity().getSupportFragmentManager()
                                                    .beginTransaction();
                                            transaction2.setCustomAnimations(
                                                    R.anim.enter_from_right,
                                                    R.anim.exit_to_left,
                                                    R.anim.enter_from_left,
                                                    R.anim.exit_to_right);
                                            transaction2.replace(R.id.frame_container, fragment,
                                                    "gridpage").addToBackStack("gridpage").commit();
                                        }
                                    });

                            refreshsnackbar.show();
                        }
                        // The old row is deleted here and the fresh result is stored just below,
                        // so the next open of this category reads the latest network copy.
                        db.deleteResponse("http://203.0.113.10/~appuser/"
                                + getLifecycleActivity().getString(R.string.hbrecipes2) + "/" + getLifecycleActivity().getString(R.string.gridfile)
                                + "?category=" + category + "&lang=" + lang
                                + "&region=" + region + "&sort=" + sortorder);


                    } else if (countcheck == 0) {
                        // Nothing cached, so this network result is the first display of page one.
                        asyncprocess(result);
                        resultcode();
                    }

                    // Stored in both branches above, keyed by the same URL string.
                    db.addoffline(new Contact("http://203.0.113.10/~appuser/"
                            + getLifecycleActivity().getString(R.string.hbrecipes2)
                            + "/" + getLifecycleActivity().getString(R.string.gridfile)
                            + "?category=" + category + "&lang=" + lang
                            + "&region=" + region + "&sort=" + sortorder, result));
                } else {

                    // A failed fetch with a cached copy only hides the indicator, because the
                    // cached page is already on screen.
                    loadprogress1.setVisibility(View.GONE);


                    SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref",
                            getLifecycleActivity().MODE_PRIVATE);
                    String lang = pref.getString("lang", "");
                    String region = pref.getString("region", "");

                    int countcheck = db.getResponseCount("http://203.0.113.10/~appuser/"
                            + getLifecycleActivity().getString(R.string.hbrecipes2)
                            + "/" + getLifecycleActivity().getString(R.string.gridfile)
                            + "?category=" + category + "&lang=" + lang
                            + "&region=" + region + "&sort=" + sortorder);
                    // No cached copy and no network. The dialog cannot be dismissed by tapping
                    // outside it: Retry runs a new GetData with the same key, Exit finishes the
                    // activity, and Cancel goes back.
                    if (countcheck == 0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_grid", bundle);
                        LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
                        View Viewlayout = inflater.inflate(R.layout.custom_offline_alertbox, null);

                        TextView item9 = Viewlayout.findViewById(R.id.item9);
                        TextView item10 = Viewlayout.findViewById(R.id.item10);
                        AlertDialog alertD = new AlertDialog.Builder(getLifecycleActivity()).setTitle(getLifecycleActivity().getString(R.string.connection_error)).setCancelable(false).setView(Viewlayout)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {

                                        // A new task is needed because the finished one cannot be
                                        // executed again.
                                        firstPageTask = new GetData();

                                        SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref",
                                                getLifecycleActivity().MODE_PRIVATE);
                                        String lang = pref.getString("lang", "");
                                        String region = pref.getString("region", "");

                                        String url = "http://203.0.113.10/~appuser/"
                                                + getLifecycleActivity().getString(R.string.hbrecipes2)
                                                + "/" + getLifecycleActivity().getString(R.string.gridfile)
                                                + "?category=" + category + "&lang=" + lang
                                                + "&region=" + region + "&sort=" + sortorder;
                                        loadprogress1.setVisibility(View.VISIBLE);
                                        firstPageTask.execute(url);
                                    }

                                })
                                .setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {

                                        getLifecycleActivity().finish();
                                    }

                                })
                                .setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {

                                        getLifecycleActivity().onBackPressed();
                                    }

                                })
                                .create();
                        alertD.show();


                        // The two links in the dialog body swap the container to another fragment
                        // and then close the dialog, so the user can leave the failed page.
                        item9.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {

                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                final FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager()
                                        .beginTransaction();
                                transaction.setCustomAnimations(
                                        R.anim.enter_from_right,
                                        R.anim.exit_to_left,
                                        R.anim.enter_from_left,
                                        R.anim.exit_to_right);
                                transaction.replace(R.id.frame_container, fragment,
                                        "favorites").addToBackStack("favorites").commit();
                                try {
                                    alertD.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }

                            }

                        });
                        item10.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {

                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new ShoppinglistFragment();
                                final FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager()
                                        .beginTransaction();
                                transaction.setCustomAnimations(
                                        R.anim.enter_from_right,
                                        R.anim.exit_to_left,
                                        R.anim.enter_from_left,
                                        R.anim.exit_to_right);
                                transaction.replace(R.id.frame_container, fragment,
                                        "shoppinglist").addToBackStack("shoppinglist").commit();
                                try {
                                    alertD.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }

                        });

                    }
                }
            } catch (Exception e) {
                // Reached on any failure during reconciliation. Dropping the cached row for this
                // key makes the next open fetch page one fresh instead of reading the cache again.
                if (getLifecycleActivity() != null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", bundle);
                    SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref",
                            getLifecycleActivity().MODE_PRIVATE);
                    String lang = pref.getString("lang", "");
                    String region = pref.getString("region", "");
                    int countcheck = db.getResponseCount("http://203.0.113.10/~appuser/"
                            + getLifecycleActivity().getString(R.string.hbrecipes2)
                            + "/" + getLifecycleActivity().getString(R.string.gridfile)
                            + "?category=" + category + "&lang=" + lang
                            + "&region=" + region + "&sort=" + sortorder);
                    if (countcheck > 0) {
                        db.deleteResponse("http://203.0.113.10/~appuser/"
                                + getLifecycleActivity().getString(R.string.hbrecipes2) + "/" + getLifecycleActivity().getString(R.string.gridfile)
                                + "?category=" + category + "&lang=" + lang
                                + "&region=" + region + "&sort=" + sortorder);
                    }
                }

            }

        }
    }

    /**
     * Appends one ItemObject per entry of "data" to allItems. photos holds the last
     * source parsed and stays "" when no item was added, and resultcode and resultcode2 read it as
     * the "anything found" flag.
     */
    public void asyncprocess(String result) {
        try {
            // Parsing stops at the first missing key or wrong type, and the catch below ends it
            // silently. Rows added before that point stay in allItems. The reset to "" only
            // happens after "data" is read, so a body that fails to parse leaves photos with the
            // previous call's value.
            JSONObject jsonObject = new JSONObject(result);

            JSONArray postsArray = (JSONArray) jsonObject.get("data");

            photos = "";
            qphotos = "";
            pid = "";
            duration = "";
            calories = "";
            favcount = "";

            for (int i = 0; i < postsArray.length(); i++) {

                JSONObject post = (JSONObject) postsArray.get(i);

                photos = (String) post.get("source");
                // The patterns contain no regex metacharacters, so they act as literal
                // replacements of size parameters. A source ending in "?width=266&height=182"
                // becomes "?width=400&height=300".
                photos = photos.replaceAll("width=266", "width=400");
                photos = photos.replaceAll("height=182", "height=300");
                photos = photos.replaceAll("w_266", "w_400");
                photos = photos.replaceAll("h_182", "h_300");

                qphotos = (String) post.get("qsource");
                pid = (String) post.get("id");
                duration = (String) post.get("duration");
                calories = (String) post.get("calories");
                favcount = (String) post.get("favcount");

                // The constructor takes the fields in a different order from the one they are
                // parsed in, so keep this order when changing either side.
                allItems.add(new ItemObject(pid, qphotos, calories, duration, favcount, photos));


            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches one further page. Unlike GetData, a cached page is not compared with the new one and
     * no reload is offered; its cache row is simply renewed.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection urlConnection = null;
            StringBuffer sb = null;
            BufferedReader bufferedReader = null;
            String result = null;

            try {

                URL url2 = new URL(params[0]);
                urlConnection = (HttpURLConnection) url2.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                bufferedReader = new BufferedReader(new InputStreamReader(in));

                String line = "";
                sb = new StringBuffer("");
                while ((line = bufferedReader.readLine()) != null) {
                    sb = sb.append(line);
                }

                bufferedReader.close();
                result = sb.toString();

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    bufferedReader.close();
                } catch (Exception e) {

                }
            }

            return result;


        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {

                    SharedPreferences pref2 = getLifecycleActivity().getSharedPreferences("pref",
                            getLifecycleActivity().MODE_PRIVATE);
                    String lang = pref2.getString("lang", "");
                    String region = pref2.getString("region", "");

                    // The page number is part of the key, so each page has its own cache row.
                    int countcheck = db.getResponseCount("http://203.0.113.10/~appuser/"
                            + getLifecycleActivity().getString(R.string.hbrecipes2)
                            + "/" + getLifecycleActivity().getString(R.string.gridfile)
                            + "?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno)
                            + "&region=" + region + "&sort=" + sortorder);


                    // If the page was cached, the scroll handler has already appended it, so the
                    // new body only replaces the row. If not, the body is parsed, appended and
                    // shown.
                    if (countcheck > 0) {
                        db.deleteResponse("http://203.0.113.10/~appuser/"
                                + getLifecycleActivity().getString(R.string.hbrecipes2) + "/" + getLifecycleActivity().getString(R.string.gridfile)
                                + "?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno)
                                + "&region=" + region + "&sort=" + sortorder);

                    } else if (countcheck == 0) {
                        asyncprocess(result);
                        resultcode2();
                    }


                    db.addoffline(new Contact("http://203.0.113.10/~appuser/"
                            + getLifecycleActivity().getString(R.string.hbrecipes2)
                            + "/" + getLifecycleActivity().getString(R.string.gridfile)
                            + "?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno)
                            + "&region=" + region + "&sort=" + sortorder, result));
                } else {
                    // All three indicators are hidden so that no spinner stays after a failed
                    // page.
                    loadprogress1.setVisibility(View.GONE);
                    progressbacklin.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);
                    SharedPreferences pref2 = getLifecycleActivity().getSharedPreferences("pref",
                            getLifecycleActivity().MODE_PRIVATE);
                    String lang = pref2.getString("lang", "");
                    String region = pref2.getString("region", "");

                    int countcheck = db.getResponseCount("http://203.0.113.10/~appuser/"
                            + getLifecycleActivity().getString(R.string.hbrecipes2)
                            + "/" + getLifecycleActivity().getString(R.string.gridfile)
                            + "?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno)
                            + "&region=" + region + "&sort=" + sortorder);
                    // The dialog only appears when this page has no cached copy. Exit here goes
                    // back rather than finishing the activity.
                    if (countcheck == 0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_grid", bundle);
                        LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
                        View Viewlayout = inflater.inflate(R.layout.custom_offline_alertbox, null);

                        TextView item9 = Viewlayout.findViewById(R.id.item9);
                        TextView item10 = Viewlayout.findViewById(R.id.item10);
                        AlertDialog alertD = new AlertDialog.Builder(getLifecycleActivity()).setTitle(getLifecycleActivity().getString(R.string.connection_error)).setCancelable(false).setView(Viewlayout)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {


                                        progressbacklin.setVisibility(View.VISIBLE);
                                        loadprogress.setVisibility(View.VISIBLE);
                                        // Retries the same pageno with a fresh task, since an
                                        // executed AsyncTask cannot run again.
                                        nextPageTask = new GetData2();

                                        SharedPreferences pref2 = getLifecycleActivity().getSharedPreferences("pref",
                                                getLifecycleActivity().MODE_PRIVATE);
                                        String lang = pref2.getString("lang", "");
                                        String region = pref2.getString("region", "");

                                        String url = "http://203.0.113.10/~appuser/"
                                                + getLifecycleActivity().getString(R.string.hbrecipes2)
                                                + "/" + getLifecycleActivity().getString(R.string.gridfile)
                                                + "?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno)
                                                + "&region=" + region + "&sort=" + sortorder;

                                        nextPageTask.execute(url);
                                        // Setting the flag after execute is still in time, because
                                        // the result can only be handled later on this same main
                                        // thread.
                                        loading = true;
                                    }

                                })
                                .setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {

                                        getLifecycleActivity().onBackPressed();
                                    }

                                })
                                .setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // The next scroll asks for the same page again.
                                        pageno--;
                                        loading = false;
                                    }

                                })
                                .create();
                        alertD.show();


                        item9.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {

                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                final FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager()
                                        .beginTransaction();
                                transaction.setCustomAnimations(
                                        R.anim.enter_from_right,
                                        R.anim.exit_to_left,
                                        R.anim.enter_from_left,
                                        R.anim.exit_to_right);
                                transaction.replace(R.id.frame_container, fragment,
                                        "favorites").addToBackStack("favorites").commit();
                                try {
                                    alertD.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }

                            }

                        });
                        item10.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {

                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new ShoppinglistFragment();
                                final FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager()
                                        .beginTransaction();
                                transaction.setCustomAnimations(
                                        R.anim.enter_from_right,
                                        R.anim.exit_to_left,
                                        R.anim.enter_from_left,
                                        R.anim.exit_to_right);
                                transaction.replace(R.id.frame_container, fragment,
                                        "shoppinglist").addToBackStack("shoppinglist").commit();
                                try {
                                    alertD.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }

                        });

                    }

                }
            } catch (Exception e) {
                // On any failure while handling a page, this opens an email chooser with the
                // exception, the line of its first stack frame, the class name and the raw
                // response body already in the message text.
                if (getLifecycleActivity() != null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", bundle);
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    // The intent is started from the activity, and FLAG_ACTIVITY_NEW_TASK puts it
                    // in a new task.
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle
                    // mailto.
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getLifecycleActivity().getApplicationInfo().labelRes));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________\n" +
                            "Exception : " + e.toString() + "\n" + "Line no : " + e.getStackTrace()[0].getLineNumber() + "\n" + "Classname : " + getClass().getName().toString() +
                            "\n" + "\nResponse Data : " + result +
                            "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                    getLifecycleActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
                }

            }
        }
    }


    /**
     * Runs once page one has been parsed, from either the cache or the network. An empty result
     * shows a Snackbar and attaches nothing; otherwise ads are added, the adapter is attached and
     * paging is enabled.
     */
    public void resultcode() {
        try {
            loadprogress1.setVisibility(View.GONE);


            // photos is still "" only when asyncprocess added no item.
            if (photos.equals("")) {
                Snackbar.make(rootView, getLifecycleActivity().getString(R.string.no_matching_recipe), Snackbar.LENGTH_LONG)
                        .show();
            } else {

                SharedPreferences pref2 = getLifecycleActivity().getSharedPreferences("pref",
                        getLifecycleActivity().MODE_PRIVATE);
                Integer pre = Integer.valueOf(pref2.getInt("premiumuser", 0));
                if (pre == 0) {
                    addNativeExpressAds();
                    setUpAndLoadNativeExpressAds();
                }
                adapter = new RecyclerViewAdapter(getLifecycleActivity(), allItems);
                list.setAdapter(adapter);
                // Installs paging. Each call adds another listener, and every listener reads the
                // shared loading flag.
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);


                        totalItemCount = lLayout.getItemCount();
                        lastVisibleItem = lLayout.findLastVisibleItemPosition();
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            // End has been reached
                            pageno++;
                            progressbacklin.setVisibility(View.VISIBLE);
                            loadprogress.setVisibility(View.VISIBLE);
                            if (nextPageTask != null) {
                                nextPageTask.cancel(true);
                            }
                            nextPageTask = new GetData2();
                            //get api url
                            SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref",
                                    getLifecycleActivity().MODE_PRIVATE);
                            String lang = pref.getString("lang", "");
                            String region = pref.getString("region", "");

                            String url = "http://203.0.113.10/~appuser/"
                                    + getLifecycleActivity().getString(R.string.hbrecipes2)
                                    + "/" + getLifecycleActivity().getString(R.string.gridfile)
                                    + "?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno)
                                    + "&region=" + region + "&sort=" + sortorder;

                            // Set before the cache lookup, for the same reason as in the reuse
                            // path in onActivityCreated.
                            loading = true;
                            int countcheck = db.getResponseCount(url);
                            if (countcheck > 0) {
                                String result = db.getResponse(url);
                                asyncprocess(result);
                                resultcode2();
                            }
                            nextPageTask.execute(url);

                        }
                    }
                });
            }
        } catch (Exception e) {
            // Drops the cached page-one row so that a failing body is not read from the cache
            // again on the next open.
            if (getLifecycleActivity() != null) {
                SharedPreferences pref2 = getLifecycleActivity().getSharedPreferences("pref",
                        getLifecycleActivity().MODE_PRIVATE);
                String lang = pref2.getString("lang", "");
                String region = pref2.getString("region", "");
                int countcheck = db.getResponseCount("http://203.0.113.10/~appuser/"
                        + getLifecycleActivity().getString(R.string.hbrecipes2)
                        + "/" + getLifecycleActivity().getString(R.string.gridfile)
                        + "?category=" + category + "&lang=" + lang
                        + "&region=" + region + "&sort=" + sortorder);
                if (countcheck > 0) {
                    db.deleteResponse("http://203.0.113.10/~appuser/"
                            + getLifecycleActivity().getString(R.string.hbrecipes2) + "/" + getLifecycleActivity().getString(R.string.gridfile)
                            + "?category=" + category + "&lang=" + lang
                            + "&region=" + region + "&sort=" + sortorder);

                }
            }
        }
    }

    /**
     * Runs after a further page is parsed. With items, ads are added for the new rows, the adapter
     * is refreshed and loading is cleared. With an empty page, loading stays true, so later
     * scrolling sends no more requests.
     */
    public void resultcode2() {
        try {
            loadprogress1.setVisibility(View.GONE);

            progressbacklin.setVisibility(View.GONE);
            loadprogress.setVisibility(View.GONE);
            if (photos.length() != 0) {


                SharedPreferences pref2 = getLifecycleActivity().getSharedPreferences("pref",
                        getLifecycleActivity().MODE_PRIVATE);
                Integer pre = Integer.valueOf(pref2.getInt("premiumuser", 0));
                if (pre == 0) {
                    addNativeExpressAds();
                    setUpAndLoadNativeExpressAds();
                }

                // A full refresh is used because ad slots may have been inserted among the new
                // rows, which shifts positions.
                adapter.notifyDataSetChanged();
                loading = false;
            }

        } catch (Exception e) {
            // Drops the cache row for the current pageno, the page whose handling failed.
            if (getLifecycleActivity() != null) {
                SharedPreferences pref2 = getLifecycleActivity().getSharedPreferences("pref",
                        getLifecycleActivity().MODE_PRIVATE);
                String lang = pref2.getString("lang", "");
                String region = pref2.getString("region", "");
                int countcheck = db.getResponseCount("http://203.0.113.10/~appuser/"
                        + getLifecycleActivity().getString(R.string.hbrecipes2)
                        + "/" + getLifecycleActivity().getString(R.string.gridfile)
                        + "?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno)
                        + "&region=" + region + "&sort=" + sortorder);

                if (countcheck > 0) {

                    db.deleteResponse("http://203.0.113.10/~appuser/"
                            + getLifecycleActivity().getString(R.string.hbrecipes2) + "/" + getLifecycleActivity().getString(R.string.gridfile)
                            + "?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno)
                            + "&region=" + region + "&sort=" + sortorder);

                }
            }

        }

    }

    /**
     * Ends the view action started in onActivityCreated and removes a reload Snackbar that is
     * still showing.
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
     * Indexes the page with the raw category as its name and description and mUrl as its address.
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
     * Cancelled tasks skip onPostExecute, so no result handling runs after destroy. The adapter is
     * detached and the shared list emptied.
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
        } catch (Exception e) {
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
     * A new action is built on every call from mTitle and mUrl, so start and end refer to equal
     * values as long as those fields are unchanged.
     */
    public Action getAction() {
        return Actions.newView(mTitle, mUrl);
    }

    /**
     * Recipients for the feedback email in GetData2's exception handler.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@app.example"};
    }
}
