/*
 * Builds the home screen: a grid of recipe categories under one header row made from a banner,
 * personal picks and video stories, with native ad rows for non-premium users, and it also drives
 * the shared search box. loadingPopup builds one request URL that also keys the database response
 * cache; a cached copy is parsed by asyncprocess and rendered by resultcode at once, while GetData
 * fetches the live copy and decides whether to render it, cache it or offer a refresh. Parsed
 * values pass from asyncprocess to resultcode through string fields, with lists joined by
 * "xstream" and split again, and every row ends up in allItems, which the adapter reads. Typing
 * three characters starts GetData2 for suggestions, and searches, suggestion picks and voice
 * results each open SearchResults with the query under "searchquery".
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
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;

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

public class HomeFragment extends Fragment {

    private FirebaseAnalytics mFirebaseAnalytics;
    RecyclerView list;
    ProgressBar loadprogress;
    String android_id;
    /**
     * Scratch values written by asyncprocess and read by resultcode. The p-prefixed and story
     * fields hold lists joined with "xstream", the t-prefixed ones hold the first banner entry,
     * and photos, qphotos and headings keep only the last category parsed.
     */
    String pphotos,pqphotos,pheadings,tphotos,tqphotos,theadings,pduration,qphotos,photos,headings,storyurl,storyimgurl,storytitle,storydesc,auther,autherimg;
    private GridLayoutManager lLayout;
    /**
     * Both tasks are kept so onDestroy can cancel them, and so a new suggestion request can cancel
     * the one before it.
     */
    GetData homeTask;
    GetData2 predictionTask;
    DatabaseHandler db;
    /**
     * Split from the joined personal strings in resultcode and passed to the header item in the
     * same order, so entry i of each array describes the same personal recipe.
     */
    String[] personalImages, personalTitles, personalIds, personalDurations;
    View rootView;
    Snackbar refreshsnackbar;
    private static Typeface itypeFace;
    /**
     * Stays null until a feed has been rendered; onActivityCreated checks it together with
     * allItems to decide whether a reload is needed.
     */
    RecyclerViewAdapterHome adapter=null;

    /**
     * Grid rows: index 0 is the header item added by resultcode, followed by one ItemObjectFav per
     * category, with NativeAdView rows placed at 3 and 10 for non-premium users. The list belongs
     * to the fragment rather than its view, so it survives view recreation and is emptied only in
     * onDestroy.
     */
    List<Object> allItems = new ArrayList<Object>();

    /**
     * Cursors over the two ad positions: each starts at 3, moves to 10 once slot 3 is handled, and
     * then stays at 10.
     */
    int scanAdIndex=3,insertAdIndex=3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView because onActivityCreated looks up the list and the progress bar in it,
        // and GetData anchors its snackbar on it.
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        this.rootView=rootView;

        return rootView;

    }

    /**
     * Inflates one ad layout per slot. With insertAdIndex at 3 it inserts at 3, switches to 10,
     * loops once more, inserts at 10 and breaks, leaving the cursor at 10. Example: [header, c1,
     * c2, c3, ...] becomes [header, c1, c2, ad, c3, ...], and the second ad lands at 10 counting
     * the first one, so nine non-ad rows precede it.
     */
    private void addNativeExpressAds() {
        // Place a Native ad view at positions 3 and 10 in the items List.
        while(insertAdIndex==3||insertAdIndex==10) {
            NativeAdView nv = (NativeAdView) getLifecycleActivity().getLayoutInflater().inflate(
                    R.layout.ad_content_install, null);
            allItems.add(insertAdIndex, nv);

            if(insertAdIndex==3)
                insertAdIndex=10;
            else
                break;
        }
    }

    /**
     * If posting throws, the exception is dropped and no ad is requested, so the inserted ad rows
     * stay unpopulated.
     */
    private void setUpAndLoadNativeExpressAds() {
        // Use a Runnable so that the RecyclerView has been laid out before the ads are loaded.
        try {
            list.post(myRunnable);
        }catch(Exception e)
        {
        }


    }

    /**
     * Runs after the post. It walks scanAdIndex over 3 and 10 and casts each row to NativeAdView,
     * so a row that is not an ad view at either position throws into the empty catch and no
     * request is made; otherwise it starts the request chain at slot 3.
     */
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                while (scanAdIndex == 3||scanAdIndex==10)
                {
                    final NativeAdView nv = (NativeAdView) allItems.get(scanAdIndex);
                    if(scanAdIndex==3)
                        scanAdIndex=10;
                    else
                        break;
                }
                loadNativeExpressAd(3);
            } catch (Exception e) {
            }

        }
    };
    /**
     * Requests one ad for the row at index. Both the loaded and the failed callbacks move on to
     * index 10, so the two slots are requested one after the other and the chain ends at 10.
     * Example: loadNativeExpressAd(3) fails, loadNativeExpressAd(10) runs, and its callbacks see
     * index 10 and stop.
     */
    private void loadNativeExpressAd(final int index) {

        try {
            final Object o = allItems.get(index);
            // A row that is not an ad view becomes an exception, which the outer catch swallows,
            // so nothing is requested for that slot.
            if (!(o instanceof NativeAdView)) {
                throw new ClassCastException("Expected item at index " + index + " to be a Native"
                        + " Express ad.");
            }

            final NativeAdView adView = (NativeAdView) o;

            // Load the Native ad.
            final AdLoader.Builder builder = new AdLoader.Builder(getLifecycleActivity(), getLifecycleActivity().getString(R.string.native_ad_unit_content));

            // The loaded ad fills this row's views before the next slot is requested.
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                // OnLoadedListener implementation.
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {

                    populateContentAdView(nativeAd, adView);

                    if (index != 10) {
                        loadNativeExpressAd(10);
                    }
                }
            });


            // Failure also continues to slot 10, so one failed request does not leave the second
            // slot unrequested.
            final AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    if (index != 10) {
                        loadNativeExpressAd(10);
                    }
                }

                @Override
                public void onAdClicked() {

                }
            }).build();



            // Consent value saved under "termsaccept": a value of 2 sends the request with the
            // AdMob "npa" extra set to "1", asking for non-personalized ads; any other value,
            // including the default 0, sends a plain request.
            int status = Integer.valueOf(getLifecycleActivity().getSharedPreferences
                                ("pref", 0).getInt("termsaccept", 0));
            if(status!=2) {
                final AdRequest adRequest = new AdRequest.Builder().build();
                adLoader.loadAd(adRequest);
            }else
            {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                final AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                adLoader.loadAd(adRequest);
            }

        }
        catch (Exception e)
        {
        }
    }

    /**
     * Binds the inflated ad layout to one NativeAd: it registers which child views hold the
     * headline, media and call-to-action, fills the two text assets, then hands the ad to the
     * view.
     */
    private void populateContentAdView(NativeAd nativeAd,
                                       NativeAdView adView) {


        // Set ad assets.
        adView.findViewById(R.id.contentad_call_to_action).setVisibility(View.VISIBLE);

        // The asset views are registered on the NativeAdView before their text is set, so
        // getHeadlineView and getCallToActionView below return these same children.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setMediaView((MediaView) adView.findViewById(R.id.contentad_image));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

        // The headline and mediaContent are guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        nativeAd.getImages();

        // This method tells the Google Mobile Ads SDK that you have finish populating your
        // native ad view with this native ad. The SDK will populate the adView's MediaView
        // with the media content from this native ad.
        adView.setNativeAd(nativeAd);

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Column count: a screen_size_finder resource equal to 2 gives one column, and any other
        // value gives two; the starting value of 1 is overwritten in both branches.
        int screensize=1;
         if(getResources().getInteger(R.integer.screen_size_finder) ==2)
            screensize=1;
        else
            screensize=2;


        // A final copy is needed because the span lookup below is an anonymous class and can only
        // read effectively final locals.
        final int finalScreensize = screensize;
        lLayout = new GridLayoutManager(getLifecycleActivity(), screensize);

        // Row 0, the header, spans every column; all other rows take one. With two columns the
        // header fills the width and the category and ad rows pair up below it; with one column
        // every row spans the single column.
        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(position==0)
                    return finalScreensize;
                else
                    return 1;
            }
        });

        list=(RecyclerView) rootView.findViewById(R.id.list);

        list.setHasFixedSize(true);

        list.setLayoutManager(lLayout);

        itypeFace = ResourcesCompat.getFont(getLifecycleActivity(), R.font.roboto);


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        Bundle bundle = new Bundle();
        bundle.putString("home", "home");
        mFirebaseAnalytics.logEvent("home_page", bundle);


        // The device's ANDROID_ID is sent as the userid parameter of the feed URL, so it is part
        // of the cache key as well.
        android_id = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        db=new DatabaseHandler(getLifecycleActivity());

        loadprogress=(ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatehome);

        // MainActivity.search is a shared static box that this fragment reconfigures whenever its
        // activity is created: stored history becomes suggestions with the history icon, the hint
        // and logo text are set, the menu button opens the drawer, and drawer entry 1 is marked
        // selected.
        MainActivity.search.setVisibility(View.VISIBLE);

        MainActivity.search.clearSearchable();
        for(Contact c :db.getallsearches()) {
            SearchResult option = new SearchResult(c.getSearches(), getResources().getDrawable(R.drawable.ic_history));
            MainActivity.search.addSearchable(option);
        }

        MainActivity.search.setLogoText(getLifecycleActivity().getString(R.string.search_for_recipes));

        MainActivity.search.setHint(getLifecycleActivity().getString(R.string.search_for_recipes));

        MainActivity.search.setMenuListener(new SearchBox.MenuListener() {
            @Override
            public void onMenuClick() {
                MainActivity.result.openDrawer();
            }
        });
        MainActivity.result.setSelection(1L,false);

        MainActivity.search.setSearchListener(new SearchBox.SearchListener() {

            // History is reloaded each time the box opens, so queries added since the last load
            // are offered too.
            @Override
            public void onSearchOpened() {
                MainActivity.search.clearSearchable();
                for(Contact c :db.getallsearches()) {
                    SearchResult option = new SearchResult(c.getSearches(), getResources().getDrawable(R.drawable.ic_history));
                    MainActivity.search.addSearchable(option);
                }
            }

            @Override
            public void onSearchClosed() {
                // When the box closes it is hidden unless the top back stack entry is named
                // "home", so it stays visible only over the home screen.
                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                if(!fm.getBackStackEntryAt(fm.getBackStackEntryCount()-1).getName().equals("home"))
                    MainActivity.search.hideCircularly(getLifecycleActivity());
            }

            @Override
            public void onSearchCleared() {

            }

            @Override
            public void onSearchTermChanged(String s) {
                // Suggestions are fetched only when the text is exactly three characters long:
                // typing a fourth character does not fetch again, while deleting back to three
                // does. The history is reloaded first so remote suggestions are appended after it.
                if(s.length()==3) {
                    MainActivity.search.clearSearchable();
                    for(Contact c :db.getallsearches()) {
                        SearchResult option = new SearchResult(c.getSearches(), getResources().getDrawable(R.drawable.ic_history));
                        MainActivity.search.addSearchable(option);
                    }
                    // A cancelled AsyncTask skips onPostExecute, so an older request cannot add
                    // its suggestions after a newer one starts.
                    if(predictionTask!=null)
                        predictionTask.cancel(true);
                    predictionTask = new GetData2();
                    // Cleared here because GetData2 appends its results to this shared list.
                    searches.clear();
                    try {
                        // If encoding throws, the raw text is sent unencoded.
                        s = URLEncoder.encode(s, "UTF-8");
                    } catch (Exception e) {
                    }
                    String predictionUrl="http://203.0.113.10/~appuser/"+ "recipes2"+"/searchprediction.php?query="+s;
                    predictionTask.execute(predictionUrl);
                }
            }

            @Override
            public void onSearch(String s) {
                try {
                    // A query is stored in history only when its count is 0, so each text appears
                    // once; database errors are swallowed so navigation still happens.
                    if(db.searchcount(s)==0)
                        db.addsearches(s);
                }catch(Exception e)
                {

                }
                Fragment fragment = new SearchResults();
                Bundle b=new Bundle();
                b.putString("searchquery",s);
                fragment.setArguments(b);
                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,R.anim.enter_from_left, R.anim.exit_to_right);
                // The back stack name "search" is what onSearchClosed compares against "home".
                // commitAllowingStateLoss lets the switch proceed even after the activity has
                // saved its state.
                ft.replace(R.id.frame_container,fragment,"search").addToBackStack("search").commitAllowingStateLoss();

            }

            @Override
            public void onResultClick(SearchResult searchResult) {
                try {
                    // The suggestion's toString text serves as the history entry, the toolbar
                    // title and the query.
                    if(db.searchcount(searchResult.toString())==0)
                        db.addsearches(searchResult.toString());
                    ((MainActivity)getLifecycleActivity()).toolbar.setTitle(searchResult.toString());
                }catch(Exception e)
                {

                }
                Fragment fragment = new SearchResults();
                Bundle b=new Bundle();
                b.putString("searchquery",searchResult.toString());
                fragment.setArguments(b);
                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,R.anim.enter_from_left, R.anim.exit_to_right);
                ft.replace(R.id.frame_container,fragment,"search").addToBackStack("search").commit();
            }

        });

        // A first creation, or one after allItems was emptied, triggers a full load. Otherwise the
        // rows kept from the earlier load are shown again under a new adapter without any network
        // call.
        if(adapter==null||allItems.size()==0)
            loadingPopup();
        else {
            loadprogress.setVisibility(View.GONE);
            adapter = new RecyclerViewAdapterHome(getLifecycleActivity(), allItems);
            list.setAdapter(adapter);
        }

    }

    /**
     * Suggestion texts from GetData2; emptied each time a new prediction request starts.
     */
    List<String> searches=new ArrayList<>();

    private void loadingPopup()
    {
        homeTask=new GetData();
        // Language and region come from the "pref" store and default to empty strings, which are
        // still sent as empty parameters.
        android.content.SharedPreferences simpleSaveddata = getLifecycleActivity().getSharedPreferences("pref", 0);

        String language = simpleSaveddata.getString("lang", "");
        String region = simpleSaveddata.getString("region", "");
        // The full URL doubles as the cache key, so GetData and resultcode must build exactly the
        // same string, or their lookups and deletions miss the cached row.
        String getValueUrl="http://203.0.113.10/~appuser/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/newcategories4.php?userid="+android_id+"&appname="+getLifecycleActivity().getString(R.string.appname)+"&lang="+language+"&region="+region+"&catname="+getLifecycleActivity().getString(R.string.catname)+"&appvideos="+getLifecycleActivity().getString(R.string.appvideos);


       // With a cached copy the screen is filled before the network answer arrives; GetData then
       // compares that copy with the live one.
       int count=db.getResponseCount(getValueUrl);
       if (count > 0) {

           asyncprocess(db.getResponse(getValueUrl));

           resultcode();
       }
       // Always fetch fresh data; a cached response is shown meanwhile.
       homeTask.execute(getValueUrl);
    }

    /**
     * Parses the feed JSON, which needs "data", "banner", "personaldata" and "videofeed". A
     * missing key throws before any field is reset, and the error is swallowed. Categories are
     * appended to allItems one at a time, so a failure part-way leaves the earlier ones in the
     * list. Only the first banner entry is read, and an empty banner array throws.
     */
    public void asyncprocess(String jSON)
    {
        try {
            JSONObject json = new JSONObject(jSON);
            JSONArray dataArray = (JSONArray) json.get("data");
            JSONArray bannerArray = (JSONArray) json.get("banner");
            JSONArray personalArray = (JSONArray) json.get("personaldata");
            JSONArray videoFeedArray = (JSONArray) json.get("videofeed");
            photos = "";
            qphotos = "";

            headings = "";

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject h = (JSONObject) dataArray.get(i);

                photos=(String)h.get("source");
                qphotos=(String)h.get("qsource");
                headings=(String)h.get("lang");
                allItems.add(new ItemObjectFav(headings,qphotos,photos));
            }
            tphotos="";
            tqphotos="";
            theadings="";
            JSONObject t = (JSONObject) bannerArray.get(0);
            tphotos=(String)t.get("img");
            tqphotos=(String)t.get("idstring");
            theadings=(String)t.get("title");
            pphotos = "";
            pqphotos = "";
            pheadings = "";
            pduration="";
            for (int i = 0; i < personalArray.length(); i++) {
                JSONObject p = (JSONObject) personalArray.get(i);
                // Each value is followed by "xstream". Example: sources "a" and "b" give
                // "axstreambxstream", which resultcode splits back into ["a", "b"].
                pphotos += (String) p.get("source") + "xstream";
                pqphotos += (String) p.get("qsource") + "xstream";
                pheadings += (String) p.get("lang") + "xstream";
                String duration=(String) p.get("duration");
                // An empty duration becomes a space because String.split drops trailing empty
                // strings: "5xstreamxstream" would split to just ["5"], leaving durations one
                // short of the other arrays, while "5xstream xstream" keeps two entries.
                if (!duration.equals(""))
                    pduration += (String) p.get("duration") + "xstream";
                else
                    pduration +=" "+"xstream";
            }
            storyurl="";
            storyimgurl="";
            storytitle="";
            storydesc="";
            auther="";
            autherimg="";
            for (int i = 0; i < videoFeedArray.length(); i++) {
                JSONObject s = (JSONObject) videoFeedArray.get(i);
                storyurl += (String) s.get("storyurl") + "xstream";
                storyimgurl += (String) s.get("storyimgurl") + "xstream";
                storytitle += (String) s.get("storytitle") + "xstream";
                storydesc += (String) s.get("storydesc") + "xstream";
                auther += (String) s.get("auther") + "xstream";
                autherimg += (String) s.get("autherimg") + "xstream";
            }

        }catch(Exception e)
        {

        }
    }

    /**
     * Turns the parsed fields into grid rows: it splits the joined lists, puts the header row at
     * index 0, adds ad rows for non-premium users, then attaches a new adapter. If any step
     * throws, the stack trace is printed, no adapter is set, and the cached response for the
     * current URL is deleted, so the next loadingPopup does not render that copy again.
     */
    public void resultcode()
    {

        try {
            loadprogress.setVisibility(View.GONE);

            // With no personal or story entries the joined string is empty, and "".split gives
            // [""], an array of length 1 rather than 0.
            personalImages = pphotos.split("xstream");
            personalTitles = pqphotos.split("xstream");
            personalIds = pheadings.split("xstream");
            personalDurations = pduration.split("xstream");


            String[] pmstoryurl = storyurl.split("xstream");
            String[] pmstoryimgurl = storyimgurl.split("xstream");
            String[] pmstorytitle = storytitle.split("xstream");
            String[] pmstorydesc = storydesc.split("xstream");
            String[] pmauther = auther.split("xstream");
            String[] pmautherimg = autherimg.split("xstream");


            // The header is inserted in front of the categories, so the ad positions 3 and 10 are
            // counted with the header at 0.
            allItems.add(0, new ItemObjectHome(tphotos, tqphotos, theadings, personalImages, personalTitles, personalIds, personalDurations, pmstoryurl, pmstoryimgurl, pmstorytitle, pmstorydesc, pmauther, pmautherimg));
            // "premiumuser" defaults to 0, so ads are added unless the flag has been set to some
            // other value.
            if (Integer.valueOf(getLifecycleActivity().getSharedPreferences
                    ("pref", 0).getInt("premiumuser", 0)) == 0) {
                addNativeExpressAds();
                setUpAndLoadNativeExpressAds();
            }
            adapter = new RecyclerViewAdapterHome(getLifecycleActivity(), allItems);
            list.setAdapter(adapter);
        }catch(final Exception e) {
            if(getLifecycleActivity()!=null) {
                e.printStackTrace();
                android.content.SharedPreferences simpleSaveddata = getLifecycleActivity().getSharedPreferences("pref", 0);
                String language = simpleSaveddata.getString("lang", "");
                String region = simpleSaveddata.getString("region", "");

                int count1 = db.getResponseCount("http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories4.php?userid=" + android_id + "&appname=" + getLifecycleActivity().getString(R.string.appname) + "&lang=" + language + "&region=" + region + "&catname=" + getLifecycleActivity().getString(R.string.catname) + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos));
                if (count1 > 0) {
                    db.deleteResponse("http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories4.php?userid=" + android_id + "&appname=" + getLifecycleActivity().getString(R.string.appname) + "&lang=" + language + "&region=" + region + "&catname=" + getLifecycleActivity().getString(R.string.catname) + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos));
                }
            }
        }
    }

    @Override
    public void onStop() {

        // An indefinite snackbar only goes away when dismissed, so it is closed here before the
        // fragment stops.
        if(refreshsnackbar!=null)
            refreshsnackbar.dismiss();
        super.onStop();
    }

    /**
     * Cancelling both tasks means their onPostExecute, which uses the activity and views, is
     * skipped once the fragment is destroyed. The adapter is detached and the rows are cleared
     * before teardown.
     */
    @Override
    public void onDestroy() {
        if(homeTask!=null)
            homeTask.cancel(true);
        if(predictionTask!=null)
            predictionTask.cancel(true);
        if(loadprogress!=null)
            loadprogress.setVisibility(View.GONE);
        if(adapter!=null)
            list.setAdapter(null);
        allItems.clear();
        super.onDestroy();

    }

    /**
     * Downloads the home feed and returns its body, or null on any failure, which onPostExecute
     * treats as being offline. Lines are appended without separators, which leaves the JSON still
     * parseable.
     */
    public class GetData extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... strings) {

            BufferedReader reader=null;
            try
            {

                URL url = new URL(strings[0]);

                // Get the server response

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                BufferedInputStream buf = new BufferedInputStream(conn.getInputStream());
                // The body is decoded as UTF-8.
                reader= new BufferedReader(new InputStreamReader(buf, "UTF-8"));
                StringBuffer buffer=new StringBuffer("");
                String line = null;

                // Read Server Response
                while((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    buffer.append(line);
                }


                String response = buffer.toString();
                // Closed here and again in finally; the second close does nothing on an already
                // closed BufferedReader.
                reader.close();
                return response;
            }
            catch(IOException ex)
            {
                ex.printStackTrace();
            }
            catch(Exception ex)
            {
                // If the failure came before the reader was created, reader is null, and the
                // resulting NullPointerException is swallowed here and again in finally.
                try {
                    reader.close();
                }catch(Exception e)
                {

                }

            }
            finally
            {
                try
                {

                    reader.close();
                }

                catch(Exception ex) {
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String data) {

            super.onPostExecute(data);

            try {

                if (data == null) {

                    loadprogress.setVisibility(View.GONE);
                    android.content.SharedPreferences simpleSaveddata = getLifecycleActivity().getSharedPreferences("pref", 0);
                    String language = simpleSaveddata.getString("lang", "");
                    String region = simpleSaveddata.getString("region", "");
                    String getValueUrl = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories4.php?userid=" + android_id + "&appname=" + getLifecycleActivity().getString(R.string.appname) + "&lang=" + language + "&region=" + region + "&catname=" + getLifecycleActivity().getString(R.string.catname) + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos);

                    // Offline with nothing cached: offer retry or the offline sections.
                    if (db.getResponseCount(getValueUrl) == 0) {

                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_home", bundle);

                        View alertView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.custom_offline_alertbox, null);
                        TextView favorites = (TextView) alertView.findViewById(R.id.item9);
                        TextView shoppinglist = (TextView) alertView.findViewById(R.id.item10);

                        // The dialog cannot be dismissed with back or an outside tap, so the user
                        // must pick retry, exit, cancel, or one of the offline sections.
                        final AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity())
                                .setTitle(getLifecycleActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(alertView)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // An AsyncTask instance can run only once, so a retry
                                        // needs a new GetData; the URL is rebuilt from the current
                                        // preferences and the progress bar is shown again.
                                        homeTask = new GetData();
                                        android.content.SharedPreferences simpleSaveddata = getLifecycleActivity().getSharedPreferences("pref", 0);
                                        String language = simpleSaveddata.getString("lang", "");
                                        String region = simpleSaveddata.getString("region", "");
                                        String retryUrl = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories4.php?userid=" + android_id + "&appname=" + getLifecycleActivity().getString(R.string.appname) + "&lang=" + language + "&region=" + region + "&catname=" + getLifecycleActivity().getString(R.string.catname) + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos);
                                        loadprogress.setVisibility(View.VISIBLE);
                                        homeTask.execute(retryUrl);
                                    }
                                })
                                .setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getLifecycleActivity().finish();
                                    }
                                })
                                .setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getLifecycleActivity().onBackPressed();
                                    }
                                })
                                .create();
                        conDialog.show();

                        // Each offline shortcut clears the back stack by queuing one pop per entry
                        // present, shows its screen under its own tag, and then closes the dialog.
                        favorites.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FindPeopleFragment fragment = new FindPeopleFragment();
                                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                                for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                                    fm.popBackStack();
                                }
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.enter_from_right, R.anim.exit_to_right, R.anim.exit_to_right);
                                ft.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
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
                                ShoppinglistFragment fragment = new ShoppinglistFragment();
                                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                                for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                                    fm.popBackStack();
                                }
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.enter_from_right, R.anim.exit_to_right, R.anim.exit_to_right);
                                ft.replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                    }

                } else {

                    android.content.SharedPreferences simpleSaveddata = getLifecycleActivity().getSharedPreferences("pref", 0);
                    String language = simpleSaveddata.getString("lang", "");
                    String region = simpleSaveddata.getString("region", "");
                    String getValueUrl = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories4.php?userid=" + android_id + "&appname=" + getLifecycleActivity().getString(R.string.appname) + "&lang=" + language + "&region=" + region + "&catname=" + getLifecycleActivity().getString(R.string.catname) + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos);

                    int count = db.getResponseCount(getValueUrl);
                    // The cached copy is already on screen from loadingPopup, so the fresh data is
                    // not rendered now; it only replaces the cache.
                    if (count > 0) {
                        // Cached content is shown; offer a refresh when the server has something new.
                        if (!db.getResponse(getValueUrl).equals(data)) {
                            refreshsnackbar = Snackbar.make(rootView, getLifecycleActivity().getString(R.string.new_content), Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getLifecycleActivity().getString(R.string.refresh), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Refresh swaps in a new HomeFragment, which loads the
                                            // copy stored below from the cache.
                                            getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                            HomeFragment fragment = new HomeFragment();
                                            FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                            ft.replace(R.id.frame_container, fragment, "home").addToBackStack("home").commit();
                                        }
                                    });
                            refreshsnackbar.show();
                        }
                        // Deleting before addoffline below keeps a single cached row per URL.
                        db.deleteResponse(getValueUrl);
                    } else if (count == 0) {
                        asyncprocess(data);
                        resultcode();
                    }
                    // The fresh response is stored in both branches, so the next launch starts
                    // from it.
                    db.addoffline(new Contact(getValueUrl, data));
                }

            }catch (Exception e)
            {
                // On any error the event is logged and the cached response is deleted, so the next
                // load does not start from that copy.
                if (getLifecycleActivity() != null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", bundle);
                    android.content.SharedPreferences simpleSaveddata = getLifecycleActivity().getSharedPreferences("pref", 0);
                    String language = simpleSaveddata.getString("lang", "");
                    String region = simpleSaveddata.getString("region", "");

                    if (db.getResponseCount("http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories4.php?userid=" + android_id + "&appname=" + getLifecycleActivity().getString(R.string.appname) + "&lang=" + language + "&region=" + region + "&catname=" + getLifecycleActivity().getString(R.string.catname) + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos)) > 0) {
                        db.deleteResponse("http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories4.php?userid=" + android_id + "&appname=" + getLifecycleActivity().getString(R.string.appname) + "&lang=" + language + "&region=" + region + "&catname=" + getLifecycleActivity().getString(R.string.catname) + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos));
                    }
                }
            }
        }
    }

    /**
     * Fetches search suggestions: in the background it downloads the response and collects the
     * "qsource" text of each "data" entry into found, then returns the raw body, or null on
     * failure. If parsing fails part-way, found may hold some entries, but null is returned and
     * onPostExecute does not use them.
     */
    public class GetData2 extends AsyncTask<String, Void, String>
    {
        /**
         * One list per task instance; each three-character trigger creates a new task and
         * therefore a fresh list.
         */
        List<String> found = new ArrayList<>();
        @Override
        protected String doInBackground(String... strings) {

            BufferedReader reader=null;
            try
            {

                URL url = new URL(strings[0]);

                // Get the server response

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                BufferedInputStream buf = new BufferedInputStream(conn.getInputStream());
                reader= new BufferedReader(new InputStreamReader(buf, "UTF-8"));
                StringBuffer buffer=new StringBuffer("");
                String line = null;

                // Read Server Response
                while((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    buffer.append(line);
                }


                String response = buffer.toString();
                reader.close();

                JSONObject json = new JSONObject(response);
                JSONArray dataArray = (JSONArray) json.get("data");

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject h = (JSONObject) dataArray.get(i);

                    String qphotos=(String)h.get("qsource");
                    found.add(qphotos);
                }
                // A non-null return signals success to onPostExecute; the body itself is reused
                // there only in an error report.
                return response;
            }
            catch(IOException ex)
            {
                ex.printStackTrace();
            }
            catch(Exception ex)
            {
                try {
                    reader.close();
                }catch(Exception e)
                {

                }

            }
            finally
            {
                try
                {

                    reader.close();
                }

                catch(Exception ex) {
                }
            }

            return null;
        }
        @Override
        protected void onPostExecute(String data) {

            super.onPostExecute(data);



            try {

                if (data != null) {



                    // Remote suggestions, shown with the search icon, are appended after the
                    // history entries added in onSearchTermChanged; searches was emptied when this
                    // task was created, so it holds only this task's results.
                    searches.addAll(found);
                    for(int i=0;i<searches.size();i++)
                    {

                        SearchResult option = new SearchResult(searches.get(i), getResources().getDrawable(R.drawable.ic_search));
                        MainActivity.search.addSearchable(option);
                    }






                }


            }catch (Exception e)
            {

                    // On failure it logs an event and opens a mail chooser prefilled with the
                    // exception, the line number of its first stack frame, this class name and the
                    // response text. The activity is checked first because getLifecycleActivity
                    // can be null once the fragment is detached.
                    if (getLifecycleActivity() != null) {


                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString("exception", "exception");
                        mFirebaseAnalytics.logEvent("exception_page", bundle);
                        Intent i = new Intent(Intent.ACTION_SENDTO);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setData(Uri.parse("mailto:"));
                        i.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                        i.putExtra(Intent.EXTRA_SUBJECT, getString(getLifecycleActivity().getApplicationInfo().labelRes));
                        i.putExtra(Intent.EXTRA_TEXT, "_________________\nException : " + e.toString() + "\nLine no : " + e.getStackTrace()[0].getLineNumber() + "\nClassname : " + this.getClass().getName().toString() + "\n\nResponse Data : " + data + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                        getLifecycleActivity().startActivity(Intent.createChooser(i, "Drop us a mail to resolve this issue and improve the app!"));
                      }
            }



        }
    }

    /**
     * The recipient list put into EXTRA_EMAIL for the error report.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@recipes.example"};
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100 is handled: on RESULT_OK with non-null data, the first entry of
        // the RecognizerIntent.EXTRA_RESULTS list becomes the query. Any other code, or a
        // cancelled result, is ignored.
        switch (requestCode) {
            case 100:
                if (resultCode ==getLifecycleActivity().RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

/*Displaying the results*/
                    Fragment fragment = new SearchResults();
                    Bundle b = new Bundle();
                    b.putString("searchquery", result.get(0));
                    fragment.setArguments(b);
                    FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                    // Uses the same "search" back stack name as a typed search, so the search box
                    // reacts the same way when it is closed.
                    ft.replace(R.id.frame_container, fragment, "search").addToBackStack("search").commitAllowingStateLoss();
                }
                break;
        }

    }

}
