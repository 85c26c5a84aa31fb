/*
 * Shows a grid of newly added recipes, optionally filtered by a tag passed in the fragment
 * arguments. The recipes are fetched as JSON from a remote endpoint and cached in a local database
 * keyed by the request URL. onActivityCreated sets up the grid, analytics, the toolbar and a
 * native ad for non-premium users, then loadingPopup shows any cached response at once and starts
 * GetData in the background. GetData.onPostExecute either shows the fresh response (when nothing
 * was cached) or just replaces the stored copy for the next visit. It also shows an offline dialog
 * when the fetch fails and there is no cache. asyncprocess fills allItems, and resultcode binds
 * them to the grid through a new adapter.
 */
package com.melvonex.slowcookerrecipes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.google.android.gms.ads.nativead.NativeAdView;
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

public class NewArrivals extends Fragment{

    /**
     * Null until resultcode binds data; onActivityCreated checks for null to decide between
     * starting a load and reusing allItems.
     */
    RecyclerViewAdapterGrids adapter = null;
    RecyclerView list;
    ProgressBar loadprogress,loadprogress1;
    Snackbar refreshsnackbar;
    LinearLayout progressbacklin;
    DatabaseHandler db;
    View rootView;
    /**
     * Kept so onDestroy can cancel a running fetch and the retry button can replace it with a new
     * task.
     */
    GetData loadTask;
    /**
     * Grows with every asyncprocess call and is cleared only in onDestroy, so each new adapter is
     * built over the same list.
     */
    List<Object> allItems = new ArrayList<>();

    //grid
    private GridLayoutManager lLayout;
    /**
     * Scratch values overwritten for each JSON entry in asyncprocess; after the loop they hold
     * only the last entry's values.
     */
    String photos,qphotos,pid,duration,calories,favcount;
    /**
     * Sent as the catname query parameter. When it comes from the arguments it is URL-encoded,
     * e.g. "slow cooker" becomes "slow+cooker".
     */
    String tag="";
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_searchrecycler, container, false);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The column count comes from a resource integer, so screen-size resource qualifiers can
        // give the grid a different span.
        int span = getResources().getInteger(R.integer.screen_size_finder);
        lLayout = new GridLayoutManager(getLifecycleActivity(), span);
        list = (RecyclerView) rootView.findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        //Tracking how many times people are reaching this page
        Bundle bundle = new Bundle();
        bundle.putString("new_arrivals", "new_arrivals");
        mFirebaseAnalytics.logEvent("new_arrivals", bundle);

        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.banner2));
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MainActivity.result.setSelection(1L, false);
        MainActivity.search.setVisibility(View.GONE);
        progressbacklin=(LinearLayout)rootView.findViewById(R.id.progressbacklin);
        loadprogress=(ProgressBar)rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1=(ProgressBar)rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);
        db = new DatabaseHandler(getLifecycleActivity());
        // From here on loadprogress points to the same bar as loadprogress1, so every later show
        // or hide through loadprogress acts on that bar; the bar hidden above stays hidden.
        loadprogress=(ProgressBar)rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        SharedPreferences settings =getLifecycleActivity().getSharedPreferences("pref", 0);
        // Stays 0 when the preference was never set, and 0 is the case that requests an ad.
        Integer premiumuser=settings.getInt("premiumuser",0);
        final NativeAdView nativeadView2=( NativeAdView)rootView.findViewById(R.id.nativecontentad2);
        // Hidden until an ad actually loads, so premium users, and users for whom no ad arrives,
        // see no empty ad slot.
        nativeadView2.setVisibility(View.GONE);
        if (premiumuser==0) {
            AdLoader.Builder builder = new AdLoader.Builder(getLifecycleActivity(), getLifecycleActivity().getString(R.string.native_ad_unit_content));
            builder.forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            // Show the ad.
                            nativeadView2.setVisibility(View.VISIBLE);
                            populateContentAdView2(nativeAd, nativeadView2);
                        }
                    });
            AdLoader adLoader = builder.withAdListener(
                    new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError errorCode) {
                        }

                        @Override
                        public void onAdClicked() {
                        }
                    })
                    .build();
            Integer termsaccept=settings.getInt("termsaccept", 0);
            // A termsaccept value of 2 requests non-personalized ads through the npa extra; any
            // other value, including the unset default 0, sends a plain request.
            if (termsaccept!=2) {
                adLoader.loadAd(new AdRequest.Builder().build());
            } else if (termsaccept==2){
                // Request non-personalized ads
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adLoader.loadAd(new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build());
            }
        }


        final Bundle arguments = getArguments();
        // Without arguments, the default category name from resources is used as is and the banner
        // title stays. With arguments, the title becomes "#" plus the raw tag, and the tag is
        // encoded only afterwards.
        if( arguments == null) {
            tag=getLifecycleActivity().getString(R.string.catname);
        } else {
            tag = arguments.getString("tag");
            ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle("#"+tag);
            // If encoding throws, tag keeps its raw value.
            try {
                tag = URLEncoder.encode(tag, "UTF-8");
            } catch (Exception e) {
            }
        }


        // The adapter is an instance field, so it is non-null only when this same instance already
        // loaded data and its view is being rebuilt; then the retained items are shown again
        // without a new request.
        if (adapter == null) {
            loadingPopup();
        } else{
            loadprogress.setVisibility(View.GONE);
            adapter=new RecyclerViewAdapterGrids(getLifecycleActivity(), allItems);
            list.setAdapter(adapter);

        }

    }
    /**
     * The URL built from the stored lang and region plus tag is also the cache key, so it must be
     * built identically in GetData. With a cached copy, the list is shown at once; the network
     * fetch still runs, and onPostExecute then skips re-rendering.
     */
    private void loadingPopup() {
        loadTask = new GetData();
        SharedPreferences settings =getLifecycleActivity().getSharedPreferences("pref", 0);
        String lang=settings.getString("lang", "");
        String region=settings.getString("region", "");
        String url="http://203.0.113.10/~recipeshost/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/newarrivals2.php?lang="+lang+"&catname="+tag+"&region="+region;
        int dbcount=db.getResponseCount(url);
        if (dbcount>0){
            String response=db.getResponse(url);
            asyncprocess(response);
            resultcode();
        }
        loadTask.execute(url);
    }


    /**
     * Reads the URL in params[0] off the main thread and joins its lines; any failure returns
     * null, which onPostExecute treats as being offline.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params) {

            BufferedReader inStream = null;
            try {
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                inStream = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String temp;
                StringBuffer buffer = new StringBuffer("");
                // readLine drops line breaks, so the lines are joined directly; line breaks
                // between JSON tokens carry no meaning.
                while((temp=inStream.readLine()) != null){
                    buffer.append(temp);
                }
                inStream.close();
                return buffer.toString();
            } catch(IOException e){
                e.printStackTrace();
                return null;
            }catch(Exception e){

            } finally{
                if(inStream != null){
                    try{
                        inStream.close();
                    }catch(Exception e){
                    }

                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                // When the fetch failed but a cached copy exists, the grid that loadingPopup
                // already showed stays and nothing else happens; the error dialog appears only
                // when there is no cached copy.
                if (result== null) {
                    loadprogress.setVisibility(View.GONE);
                    SharedPreferences settings = getLifecycleActivity().getSharedPreferences("pref", 0);
                    String lang = settings.getString("lang", "");
                    String region = settings.getString("region", "");
                    String url = "http://203.0.113.10/~recipeshost/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/newarrivals2.php?lang=" + lang + "&catname=" + tag + "&region=" + region;
                    int dbreccount = db.getResponseCount(url);
                    if (dbreccount==0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_newarrivals", bundle);
                        LayoutInflater factory = LayoutInflater.from(getLifecycleActivity());
                        final View dialogView = factory.inflate(R.layout.custom_offline_alertbox, null);
                        final TextView item9 = (TextView) dialogView.findViewById(R.id.item9);
                        final TextView item10 = (TextView) dialogView.findViewById(R.id.item10);

                        // The dialog cannot be cancelled, so the user must choose retry, exit
                        // (finishes the activity) or cancel (goes back).
                        AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity())
                                .setTitle(getLifecycleActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(dialogView)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A new GetData is created because an AsyncTask instance
                                        // can execute only once; the URL is rebuilt from the
                                        // current preferences.
                                        loadTask = new GetData();
                                        SharedPreferences settings = getLifecycleActivity().getSharedPreferences("pref", 0);
                                        String lang = settings.getString("lang", "");
                                        String region = settings.getString("region", "");
                                        String url = "http://203.0.113.10/~recipeshost/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/newarrivals2.php?lang=" + lang + "&catname=" + tag + "&region=" + region;
                                        loadprogress.setVisibility(View.VISIBLE);
                                        loadTask.execute(url);
                                    }
                                })
                                .setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        getLifecycleActivity().finish();
                                    }
                                })
                                .setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        getLifecycleActivity().onBackPressed();
                                    }
                                }).create();

                        conDialog.show();

                        // Pops the current back-stack entry, then puts FindPeopleFragment in
                        // frame_container under the back-stack name "favorites", and closes the
                        // dialog.
                        item9.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                FindPeopleFragment fragment = new FindPeopleFragment();
                                FragmentTransaction transaction11 = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                transaction11.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                transaction11.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites")
                                        .commit();
                                try {
                                    conDialog.dismiss();
                                }catch (Exception e){
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                        // Same steps as item9, but opens ShoppinglistFragment under
                        // "shoppinglist".
                        item10.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                ShoppinglistFragment fragment = new ShoppinglistFragment();
                                FragmentTransaction transaction12 = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                transaction12.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                transaction12.replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist")
                                        .commit();
                                try {
                                    conDialog.dismiss();
                                }catch (Exception e){
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });


                    }
                } else {
                    SharedPreferences settings =getLifecycleActivity().getSharedPreferences("pref", 0);
                    String lang=settings.getString("lang", "");
                    String region=settings.getString("region", "");
                    String url="http://203.0.113.10/~recipeshost/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/newarrivals2.php?lang="+lang+"&catname="+tag+"&region="+region;
                    int dbcount = db.getResponseCount(url);
                    // If loadingPopup already showed a cached copy, the grid is not refreshed; the
                    // old row is deleted and the new body is stored below, so the next visit shows
                    // it. With no cached copy, the response is parsed and shown now.
                    if (dbcount > 0) {
                        String response = db.getResponse(url);
                        response.equals(result);
                        db.deleteResponse(url);
                    } else if (dbcount == 0) {
                        asyncprocess(result);
                        resultcode();
                    }
                    db.addoffline(new Contact(url, result));

                }
            } catch (Exception e){
                // Any failure while handling the result logs an analytics event and removes the
                // cached row for this URL, so the next load starts with no cached copy. The null
                // check covers the case where the fragment has lost its activity.
                if(getLifecycleActivity() !=null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", bundle);
                    SharedPreferences settings = getLifecycleActivity().getSharedPreferences("pref", 0);
                    String lang = settings.getString("lang", "");
                    String region = settings.getString("region", "");
                    String url = "http://203.0.113.10/~recipeshost/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/newarrivals2.php?lang=" + lang + "&catname=" + tag + "&region=" + region;
                    int dbcount = db.getResponseCount(url);
                    if (dbcount > 0) {
                        db.deleteResponse(url);
                    }
                }
            }
        }
    }
    /**
     * Reads the "data" array; each entry's source, qsource, id, duration, calories and favcount
     * strings become one ItemObject appended to allItems. A missing key or a non-string value
     * throws, and the exception is swallowed: entries before the bad one stay and later ones are
     * skipped.
     */
    public void asyncprocess(String result){
        try {
            JSONObject jsonResponse = new JSONObject(result);
            JSONArray jsonMainNode = (JSONArray) jsonResponse.get("data");
            photos="";qphotos="";pid="";duration="";calories="";favcount="";

            int lengthJsonArr = jsonMainNode.length();
            for(int i=0; i < lengthJsonArr; i++) {
                JSONObject jsonChildNode = (JSONObject) jsonMainNode.get(i);
                photos = (String) jsonChildNode.get("source");
                // For example "...width=266&height=182" becomes "...width=400&height=300", and
                // "w_266,h_182" becomes "w_400,h_300". replaceAll takes regular expressions, but
                // these patterns contain no special characters.
                photos = photos.replaceAll("width=266","width=400");
                photos = photos.replaceAll("height=182","height=300");
                photos=photos.replaceAll("w_266","w_400");
                photos=photos.replaceAll("h_182","h_300");
                qphotos = (String) jsonChildNode.get("qsource");
                pid = (String) jsonChildNode.get("id");
                duration = (String) jsonChildNode.get("duration");
                calories = (String) jsonChildNode.get("calories");
                favcount = (String) jsonChildNode.get("favcount");
                allItems.add(new ItemObject(pid, qphotos, calories, duration, favcount,photos));
            }

        } catch (Exception e){

        }
    }
    /**
     * Hides the progress bar and binds a fresh adapter over allItems. If that throws while the
     * activity is still reachable, the cached row for this URL is deleted.
     */
    public void resultcode(){
        try {
            loadprogress.setVisibility(View.GONE);
            adapter=new RecyclerViewAdapterGrids(getLifecycleActivity(), allItems);
            list.setAdapter(adapter);

        }catch (Exception e){
            if(getLifecycleActivity() !=null) {
                SharedPreferences settings = getLifecycleActivity().getSharedPreferences("pref", 0);
                String lang = settings.getString("lang", "");
                String region = settings.getString("region", "");
                String url = "http://203.0.113.10/~recipeshost/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/newarrivals2.php?lang=" + lang + "&catname=" + tag + "&region=" + region;
                int dbcount = db.getResponseCount(url);
                if (dbcount > 0) {
                    db.deleteResponse(url);
                }
            }
        }
    }

    @Override
    public void onStop() {
        if (refreshsnackbar!=null){
            refreshsnackbar.dismiss();
        }
        super.onStop();
    }
    @Override
    public void onDestroy() {
        // Cancelling with interruption keeps onPostExecute from running for an unfinished fetch.
        // The title goes back to toolbarname only when tag still equals the default category name;
        // otherwise it becomes "Trending".
        allItems.clear();
        if (loadTask!=null) {
            loadTask.cancel(true);
        }
        if (loadprogress!=null){
            loadprogress.setVisibility(View.GONE);
        }

        if (adapter != null){
            list.setAdapter(null);
        }
        if (tag.equals(getLifecycleActivity().getString(R.string.catname))) {
            ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.toolbarname));
        }else {
            ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle("Trending");
        }
        super.onDestroy();
    }
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@mail.example"};
    }

    /**
     * Registers the headline, media and call-to-action views and fills in their text. setNativeAd
     * comes last so that the SDK attaches its click and impression tracking to the views already
     * registered.
     */
    private void populateContentAdView2(NativeAd nativeAd, NativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline2));
        adView.setMediaView((com.google.android.gms.ads.nativead.MediaView)adView.findViewById(R.id.contentad_image2));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action2));
        ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView)adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        nativeAd.getImages();

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);

    }

}
