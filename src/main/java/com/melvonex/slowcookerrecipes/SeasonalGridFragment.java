/*
 * Shows a paginated grid of recipes for one category, fetched as JSON from a remote endpoint and
 * cached in a local database under the full request URL. onActivityCreated sets up the grid,
 * analytics and a banner ad, then either starts the first-page load through loadingPopup or
 * reattaches the items it already holds. Each load first renders any cached response for its URL,
 * then runs a background task: GetData for the first page and GetData2 for later pages. Both tasks
 * feed asyncprocess, which appends to the shared allItems list, and then resultcode (attach the
 * adapter) or resultcode2 (refresh it). The pageno counter and loading flag are shared with the
 * scroll listener, which asks for a new page only while loading is false.
 */
package com.melvonex.slowcookerrecipes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeasonalGridFragment extends Fragment {
    /**
     * Scratch values written by asyncprocess for each parsed item. After a successful array read,
     * photos holds the last item's image source, or "" when the array was empty, and resultcode
     * and resultcode2 test its length to decide whether a page held any items. category holds the
     * argument value, later URL-encoded.
     */
    String favcount,photos,qphotos,pid,duration,category,calories;
    /**
     * Stays null until the first page with items is shown; onActivityCreated uses null to decide
     * between fetching and reattaching.
     */
    RecyclerViewAdapterGrids adapter =null;
    /**
     * Collects the items of every page parsed, from the cache or the network, in display order; it
     * is cleared only in onDestroy.
     */
    List<Object> allItems = new ArrayList<Object>();
    private GridLayoutManager lLayout;
    /**
     * The first request sends no page parameter, and each scroll-triggered request increments this
     * before building its URL, so the first such request asks for page 2.
     */
    int pageno=1;
    /**
     * Kept so onDestroy can cancel the task; a new instance is created for each request because an
     * AsyncTask can execute only once.
     */
    GetData firstPageTask=null;
    GetData2 nextPageTask=null;
    DatabaseHandler db;
    View rootView;
    ProgressBar loadprogress,loadprogress1;
    /**
     * True while a next-page request is pending, so the scroll listener does not start another
     * one.
     */
    boolean loading=false;
    LinearLayout progressbacklin;
    /**
     * With 4, the next page is requested once the item count is at most the last visible position
     * plus 4; for example, 20 items with position 16 visible gives 20 <= 20, which triggers it.
     */
    int visibleThreshold = 4;
    int lastVisibleItem, totalItemCount;
    RecyclerView list;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Loaded from resources in onActivityCreated; being static, it is shared by all instances of
     * this fragment.
     */
    private static Typeface typeFace;


    /**
     * Only inflates the layout; the views are wired up in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_searchrecycler, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The span count comes from an integer resource, so the number of columns can differ by
        // screen configuration.
        lLayout = new GridLayoutManager(getLifecycleActivity(),getResources().getInteger(R.integer.screen_size_finder));
        list = (RecyclerView)rootView.findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);

        // The arguments must carry a non-empty "category": the substring call below throws on a
        // null or empty value.
        category = getArguments().getString("category");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        Bundle params2 = new Bundle();
        params2.putString("seasonal_grid", "seasonal_grid");
        mFirebaseAnalytics.logEvent("seasonal_grid", params2);

        db = new DatabaseHandler(getLifecycleActivity());
        progressbacklin = (LinearLayout)rootView.findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBar)rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = (ProgressBar)rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);
        // Capitalizes only the first character for the title, for example "summer soups" becomes
        // "Summer soups"; this runs before the encoding below so the title keeps its spaces.
        String cat = category.substring(0, 1).toUpperCase() + category.substring(1);
        ((MainActivity)getLifecycleActivity()).getSupportActionBar().setTitle(cat);
        ((MainActivity)getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Uses static views on MainActivity, and the casts above need the host activity to be a
        // MainActivity.
        MainActivity.search.setVisibility(View.GONE);
        MainActivity.result.setSelection(1L,false);
        // Encodes the category for the query string after the title is set: "summer soups" becomes
        // "summer%20soups", and each hyphen becomes "%27".
        category = category.replace(" ", "%20");
        category = category.replace("-", "%27");

        typeFace = ResourcesCompat.getFont(getLifecycleActivity(), R.font.roboto_light);
        AdView mAdView= (AdView) rootView.findViewById(R.id.adViewsearch);
        // The ad view stays hidden until the listener below reports a loaded ad.
        mAdView.setVisibility(View.GONE);
        SharedPreferences prefs2 = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // A non-zero "premiumuser" preference skips the ad request entirely.
        Integer premium = Integer.valueOf(prefs2.getInt("premiumuser", 0));
        if(premium==0){
            Integer interst = Integer.valueOf(prefs2.getInt("termsaccept",0));
            // A "termsaccept" value of 2 sends the npa=1 extra, which asks AdMob for
            // non-personalized ads; any other value sends a plain request.
            if(interst==2){

                // non-personalized ads
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                mAdView.loadAd(adRequest);

                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mAdView.setVisibility(View.VISIBLE);
                    }
                });
            }
            else{
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mAdView.loadAd(adRequest);

                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mAdView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        // A null adapter means no page has been shown yet, so the first page is fetched. Otherwise
        // the fragment instance kept allItems while its view was rebuilt, so a new adapter is
        // created over the same list and the scroll listener is added again, with no network
        // request.
        if(adapter==null) {

            loadingPopup();
        }
        else{
            loadprogress1.setVisibility(View.GONE);
            adapter = new RecyclerViewAdapterGrids(getLifecycleActivity(), allItems);
            list.setAdapter(adapter);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = lLayout.getItemCount();
                    lastVisibleItem = lLayout.findLastVisibleItemPosition();
                    // Requests the next page only when no request is pending and the last visible
                    // item is within visibleThreshold of the end of the list.
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // Incremented before the URL is built, so the URL names the page being
                        // requested.
                        pageno++;
                        progressbacklin.setVisibility(View.VISIBLE);
                        loadprogress.setVisibility(View.VISIBLE);
                        // Any earlier next-page task is cancelled before the field is replaced, so
                        // a late result from it is not delivered to onPostExecute.
                        if(nextPageTask!=null)
                            nextPageTask.cancel(true);
                        nextPageTask = new GetData2();
                        SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                        String newlang = prefs.getString("lang", "");
                        String region = prefs.getString("region", "");
                        String insUrl = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang="+newlang+"&appname=" + getLifecycleActivity().getString(R.string.appname) + "&page="+ String.valueOf(pageno)+  "&region=" + region;
                        // Set before the cache check. If a cached page parses with items,
                        // resultcode2 clears it again right away, so more scrolling can request
                        // the following page while this network task is still running.
                        loading = true;
                        // Cache entries are keyed by the whole URL string, so page, language and
                        // region each give a separate entry.
                        int count = db.getResponseCount(insUrl);
                        if(count>0)
                        {
                            String response = db.getResponse(insUrl);
                            asyncprocess(response);
                            resultcode2();
                        }

                        // The network request runs even when a cached copy was shown; GetData2
                        // then replaces the cache entry with the fresh body.
                        nextPageTask.execute(insUrl);
                    }

                }
            });
        }
    }


    /**
     * Loads the first page. Its URL has no page parameter, so its cache key differs from every
     * later page's key. A cached copy is parsed and shown at once, then GetData is started to
     * refresh the cache.
     */
    private void loadingPopup(){
        firstPageTask = new GetData();
        SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        String newlang = prefs.getString("lang", "");
        String region = prefs.getString("region", "");
        String insUrl = "http://203.0.113.10/~appuser/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/seasonalgrid.php?category="+category+"&lang="+newlang+"&appname="+getLifecycleActivity().getString(R.string.appname)+"&region="+region;
        // show the cached response first, then refresh from the network
        int count = db.getResponseCount(insUrl);
        if(count>0)
        {
            String response = db.getResponse(insUrl);
            asyncprocess(response);
            resultcode();
        }
        firstPageTask.execute(insUrl);
    }


    /**
     * Fetches one URL off the main thread and hands the body to onPostExecute, where null means
     * the fetch failed and anything else is cached and possibly displayed as the first page.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            URL url = null;
            BufferedReader reader = null;
            String result = null;
            try {
                /* forming th java.net.URL object */
                url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                // HttpURLConnection throws from getInputStream for HTTP error statuses, so those
                // also end in the null result.
                BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer("");
                String line = "";
                // readLine strips line breaks, so the body is joined without separators; this is
                // harmless for the JSON parsed later.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                result = buffer.toString();

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                return null;
            } finally {
                // Closes the reader when an exception was thrown after it was created; closing a
                // BufferedReader that is already closed has no effect.
                try {

                    if (reader != null) {
                        reader.close();
                    }

                } catch (Exception e) {

                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if(result==null) {
                    loadprogress1.setVisibility(View.GONE);
                    SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String newlang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    // Rebuilt from the current preferences, so it matches the key used by
                    // loadingPopup only while "lang" and "region" are unchanged.
                    String insUrl = "http://203.0.113.10/~appuser/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/seasonalgrid.php?category="+category+"&lang="+newlang+"&appname="+getLifecycleActivity().getString(R.string.appname)+"&region="+region;
                    int count = db.getResponseCount(insUrl);
                    if (count == 0) {

                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle params2 = new Bundle();
                        params2.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_seasonal_grid", params2);

                        LayoutInflater li = LayoutInflater.from(getLifecycleActivity());
                        final View promptsView = li.inflate(R.layout.custom_offline_alertbox, null);
                        final TextView item9 = (TextView) promptsView.findViewById(R.id.item9);
                        final TextView item10 = (TextView) promptsView.findViewById(R.id.item9);

                        // Not cancelable, so the user must choose a button: retry starts a new
                        // GetData and shows the spinner, exit finishes the activity, and cancel
                        // acts as a back press.
                        final AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity())
                                .setTitle(getLifecycleActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(promptsView)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // A new task is created because an AsyncTask instance can
                                        // execute only once.
                                        firstPageTask = new GetData();
                                        SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                        String newlang = prefs.getString("lang", "");
                                        String region = prefs.getString("region", "");
                                        String insUrl = "http://203.0.113.10/~appuser/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/seasonalgrid.php?category="+category+"&lang="+newlang+"&appname="+getLifecycleActivity().getString(R.string.appname)+"&region="+region;
                                        loadprogress1.setVisibility(View.VISIBLE);
                                        firstPageTask.execute(insUrl);
                                    }
                                })
                                .setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        getLifecycleActivity().finish();
                                    }
                                })
                                .setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        getLifecycleActivity().onBackPressed();
                                    }
                                })
                                .create();

                        conDialog.show();

                        item9.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {

                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                FragmentTransaction transaction  = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                transaction.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
                                try {
                                    conDialog.dismiss();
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
                                FragmentTransaction transaction  = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                transaction.replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();

                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                    }
                }
                else {
                    SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String newlang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    String insUrl = "http://203.0.113.10/~appuser/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/seasonalgrid.php?category="+category+"&lang="+newlang+"&appname="+getLifecycleActivity().getString(R.string.appname)+"&region="+region;
                    int count = db.getResponseCount(insUrl);
                    // When a cached copy exists, loadingPopup already parsed and showed it, so the
                    // fresh body is not parsed again, which would append the same items twice;
                    // only the cache entry is replaced, and the new content appears on a later
                    // visit. With no cached copy, the body is parsed and shown now.
                    if(count>0)
                    {
                        db.deleteResponse(insUrl);
                    }
                    else if(count==0)
                    {
                        asyncprocess(result);
                        resultcode();
                    }
                    // Contact pairs the URL key with the response body for the offline cache; the
                    // body is stored in both branches.
                    Contact cc = new Contact(insUrl, result);
                    db.addoffline(cc);
                }}
            catch(Exception e){
                if(getLifecycleActivity()!=null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                    Bundle params2 = new Bundle();
                    params2.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", params2);
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    // The app's version name goes into the subject, with a placeholder when the
                    // package lookup fails.
                    String version;
                    try {
                        PackageInfo pInfo = getLifecycleActivity().getPackageManager().getPackageInfo(getLifecycleActivity().getPackageName(), 0);
                        version = pInfo.versionName;
                    } catch (PackageManager.NameNotFoundException ex) {
                        version = "vX.XX";
                    }
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getLifecycleActivity().getApplicationInfo().labelRes)+" v"+version);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________" + "\n" + "Exception : " + e.toString() + "\n" + "Line no : " + e.getStackTrace()[0].getLineNumber() + "\n" + "Classname : " + this.getClass().getName().toString() + "\n\nResponse Data : " + result + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");

                    getLifecycleActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
                }

            }
        }
    }



    /**
     * Fetches a later page with the same reading logic as GetData. Its onPostExecute differs: on
     * failure it also hides the bottom progress views, and its dialog can retry the same page or
     * roll the page counter back; on success it calls resultcode2 to refresh the existing adapter.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            URL url = null;
            BufferedReader reader = null;
            String result = null;
            try {
                /* forming th java.net.URL object */
                url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer("");
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                result = buffer.toString();

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                return null;
            } finally {
                try {

                    if (reader != null) {
                        reader.close();
                    }

                } catch (Exception e) {

                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if(result==null) {
                    loadprogress1.setVisibility(View.GONE);
                    progressbacklin.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);
                    SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String newlang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    // Built with the current pageno, so the cache check matches the request only
                    // if pageno has not changed since the task started.
                    String insUrl = "http://203.0.113.10/~appuser/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/seasonalgrid.php?category="+category+"&lang="+newlang+"&appname="+getLifecycleActivity().getString(R.string.appname)+"&page="+ String.valueOf(pageno)+"&region="+region;
                    int count = db.getResponseCount(insUrl);
                    if (count == 0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle params2 = new Bundle();
                        params2.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_grid", params2);

                        LayoutInflater li = LayoutInflater.from(getLifecycleActivity());
                        final View promptsView = li.inflate(R.layout.custom_offline_alertbox, null);
                        final TextView item9 = (TextView) promptsView.findViewById(R.id.item9);
                        final TextView item10 = (TextView) promptsView.findViewById(R.id.item9);

                        final AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity())
                                .setTitle(getLifecycleActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(promptsView)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    // Retries the same pageno with a new task and marks a request
                                    // as pending again.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        progressbacklin.setVisibility(View.VISIBLE);
                                        loadprogress.setVisibility(View.VISIBLE);
                                        nextPageTask = new GetData2();
                                        SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                        String newlang = prefs.getString("lang", "");
                                        String region = prefs.getString("region", "");
                                        String insUrl = "http://203.0.113.10/~appuser/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/seasonalgrid.php?category="+category+"&lang="+newlang+"&appname="+getLifecycleActivity().getString(R.string.appname)+"&page="+ String.valueOf(pageno)+"&region="+region;
                                        nextPageTask.execute(insUrl);
                                        loading = true;
                                    }
                                })
                                .setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Unlike the first-page dialog, exit here acts as a back
                                        // press rather than finishing the activity.
                                        getLifecycleActivity().onBackPressed();
                                    }
                                })
                                .setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    // Undoes the increment from the scroll listener and clears
                                    // loading, so the next qualifying scroll requests the same
                                    // page again; for example, a failed page 3 sets pageno back to
                                    // 2, and the next scroll moves it to 3.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        pageno--;
                                        loading = false;
                                    }
                                })
                                .create();

                        conDialog.show();

                        item9.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {

                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                FragmentTransaction transaction  = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                transaction.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
                                try {
                                    conDialog.dismiss();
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
                                FragmentTransaction transaction  = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                transaction.replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();

                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                    }
                }
                else {
                    SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String newlang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    String insUrl = "http://203.0.113.10/~appuser/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/seasonalgrid.php?category="+category+"&lang="+newlang+"&appname="+getLifecycleActivity().getString(R.string.appname)+"&page="+ String.valueOf(pageno)+"&region="+region;
                    int count = db.getResponseCount(insUrl);
                    // Same cache rule as the first page: if a cached copy was already shown by the
                    // scroll listener, only the cache entry is replaced; otherwise the page is
                    // parsed and the grid is refreshed.
                    if(count>0)
                    {
                        db.deleteResponse(insUrl);
                    }
                    else if(count==0)
                    {
                        asyncprocess(result);
                        resultcode2();
                    }
                    Contact cc = new Contact(insUrl, result);
                    db.addoffline(cc);
                }}
            catch(Exception e){
                if(getLifecycleActivity()!=null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                    Bundle params2 = new Bundle();
                    params2.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", params2);
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    // Unlike the first-page handler, the subject carries only the app label, with
                    // no version.
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getLifecycleActivity().getApplicationInfo().labelRes));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________" + "\n" + "Exception : " + e.toString() + "\n" + "Line no : " + e.getStackTrace()[0].getLineNumber() + "\n" + "Classname : " + this.getClass().getName().toString() + "\n\nResponse Data : " + result + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");

                    getLifecycleActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
                }

            }
        }
    }



    /**
     * Expects an object whose "data" array holds objects with string fields source, qsource, id,
     * duration, calories and favcount, and appends one ItemObject per entry to allItems. Any
     * exception, including a ClassCastException when a field is not a string, is swallowed, and
     * items appended before the failure remain.
     */
    public void asyncprocess(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray photoArray = (JSONArray) jsonObject.get("data");
            // Reset only once "data" has been read, so an empty array leaves photos as "", which
            // the result methods treat as no items.
            photos="";
            qphotos="";
            pid="";
            duration="";
            calories="";
            favcount="";
            for (int i = 0; i <  photoArray.length(); i++) {
                JSONObject jsphoto = (JSONObject) photoArray.get(i);
                // request larger image sizes than the server default
                photos = (String) jsphoto.get("source");
                // Rewrites size markers in the image URL, for example "w_266,h_182" becomes
                // "w_400,h_300"; these patterns contain no regex metacharacters, so replaceAll
                // matches them literally.
                photos = photos.replaceAll("width=266", "width=400");
                photos = photos.replaceAll("height=182", "height=300");
                photos = photos.replaceAll("w_266", "w_400");
                photos = photos.replaceAll("h_182", "h_300");
                qphotos = (String) jsphoto.get("qsource");
                pid = (String) jsphoto.get("id");
                duration = (String) jsphoto.get("duration");
                calories = (String) jsphoto.get("calories");
                favcount = (String) jsphoto.get("favcount");
                // The constructor takes id, qsource, calories, duration, favcount and source in
                // that order, which is not the order the fields are read above.
                allItems.add(new ItemObject(pid,qphotos,calories,duration,favcount,photos));
            }
        } catch (Exception e) {

        }
    }




    /**
     * Shows the first page. It hides the main spinner and, when the last parse found items,
     * creates the adapter over allItems and adds the scroll listener that drives paging. Otherwise
     * it shows a snackbar saying there is no matching recipe.
     */
    public void resultcode(){
        try {
            loadprogress1.setVisibility(View.GONE);
            if(photos.length()!=0) {

                adapter = new RecyclerViewAdapterGrids(getLifecycleActivity(), allItems);
                list.setAdapter(adapter);
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = lLayout.getItemCount();
                        lastVisibleItem = lLayout.findLastVisibleItemPosition();
                        if (!loading
                                && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            // Same paging steps as the listener added in onActivityCreated:
                            // increment the page, show the bottom progress views, show any cached
                            // copy, then fetch from the network.
                            pageno++;
                            progressbacklin.setVisibility(View.VISIBLE);
                            loadprogress.setVisibility(View.VISIBLE);
                            if(nextPageTask!=null)
                                nextPageTask.cancel(true);
                            nextPageTask = new GetData2();
                            SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                            String newlang = prefs.getString("lang", "");
                            String region = prefs.getString("region", "");
                            String insUrl = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + newlang + "&appname=" + getLifecycleActivity().getString(R.string.appname) + "&page=" + String.valueOf(pageno) + "&region=" + region;
                            loading = true;
                            int count = db.getResponseCount(insUrl);
                            if(count>0)
                            {
                                String response = db.getResponse(insUrl);
                                asyncprocess(response);
                                resultcode2();
                            }

                            nextPageTask.execute(insUrl);
                        }

                    }
                });
            }
            else{
                Snackbar.make(rootView,getLifecycleActivity().getString(R.string.no_matching_recipe), Snackbar.LENGTH_LONG).show();
            }
        }
        catch(Exception e){

            // On an exception, the cached first-page response is deleted, so the next load does
            // not replay that body from the cache.
            if(getLifecycleActivity()!=null) {
                SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                String newlang = prefs.getString("lang", "");
                String region = prefs.getString("region", "");
                String insUrl = "http://203.0.113.10/~appuser/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/seasonalgrid.php?category="+category+"&lang="+newlang+"&appname="+getLifecycleActivity().getString(R.string.appname)+"&region="+region;
                int count = db.getResponseCount(insUrl);
                if(count>0)
                {
                    db.deleteResponse(insUrl);
                }
            }
        }
    }


    /**
     * Refreshes the grid after a later page is appended. loading is cleared only when that page
     * had items; after an empty page it stays true, so the scroll listener stops requesting
     * further pages.
     */
    public void resultcode2(){
        try {
            loadprogress1.setVisibility(View.GONE);
            progressbacklin.setVisibility(View.GONE);
            loadprogress.setVisibility(View.GONE);
            if(photos.length()!=0) {
                adapter.notifyDataSetChanged();
                loading = false;
            }
        }
        catch(Exception e){
            // On an exception, the cached response for the current page is deleted.
            if(getLifecycleActivity()!=null) {
                SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                String newlang = prefs.getString("lang", "");
                String region = prefs.getString("region", "");
                String insUrl = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + newlang + "&appname=" + getLifecycleActivity().getString(R.string.appname) + "&page=" + String.valueOf(pageno) + "&region=" + region;
                int count = db.getResponseCount(insUrl);
                if(count>0)
                {
                    db.deleteResponse(insUrl);
                }
            }
        }
    }



    /**
     * Clears the shared item list, cancels both tasks so their results are not delivered, and
     * detaches the adapter from the RecyclerView before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        allItems.clear();
        try {
            if(firstPageTask!=null)
                firstPageTask.cancel(true);
            if(nextPageTask!=null)
                nextPageTask.cancel(true);
        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }
        if(loadprogress!=null) {
            loadprogress.setVisibility(View.GONE);
        }
        if (adapter!=null){
            list.setAdapter(null);
        }
        super.onDestroy();
    }


    /**
     * Returns an array because Intent.EXTRA_EMAIL expects a String[] of recipients.
     */
    private static String[] getFeedbackEmailAddress()
    {
        return new String[] {"feedback@recipes.example"};
    }
}
