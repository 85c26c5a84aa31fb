/*
 * Shows the user's locally stored favorite recipes in a grid and keeps them in step with a remote
 * copy tied to the saved email. Once the activity exists, it logs an analytics event, sets up the
 * toolbar, optionally loads a native ad for non-premium users, and then reads the local database.
 * With favorites present, it shows the grid and uploads their ids. With none, it either asks the
 * server to delete its copy or downloads the saved ids, fetches and stores each recipe, and
 * reloads the fragment when the last one arrives. The favoriteempty flag in the "pref" preferences
 * decides between delete and download.
 */
package com.melvonex.slowcookerrecipes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.ads.nativead.NativeAdView;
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

public class FindPeopleFragment extends Fragment {

    View rootView;
    DatabaseHandler db;
    /**
     * Grid items built from the database rows. They are cleared at the start of onActivityCreated
     * so a re-created view does not duplicate entries.
     */
    List<Object> allItems = new ArrayList<>();
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Scratch values for the favorite loop. recipeId stays empty only when the database returned
     * no rows, which is how loadingPopup detects an empty list. joinedIds collects each id
     * followed by the xstream separator. lastfav holds the last id returned by the server
     * download.
     */
    String imageUrl,title,recipeId,joinedIds,lastfav;
    RecyclerView list;
    private GridLayoutManager lLayout;
    RecyclerViewAdapterFav adapter;
    /**
     * GetData posts the sync or delete request, GetData2 downloads the saved id list, and GetData3
     * fetches one recipe per id.
     */
    GetData favoriteSyncTask;
    GetData2 favoriteLoadTask;
    GetData3 favoriteRecipeTask;
    /**
     * Static, so the font loaded here is shared by every instance of this fragment.
     */
    private static Typeface typeFace;
    TextView emptyTitle,emptyHint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favgridcycler, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        allItems.clear();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        Bundle bundle = new Bundle();
        bundle.putString("favorites","favorites");
        mFirebaseAnalytics.logEvent("favorites",bundle);

        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.favourites));
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MainActivity.result.setSelection(3L, false);

        MainActivity.search.setVisibility(View.GONE);
        db = new DatabaseHandler(getLifecycleActivity());

        typeFace = ResourcesCompat.getFont(getLifecycleActivity(),R.font.roboto_light);

        emptyTitle = (TextView) rootView.findViewById(R.id.tv1);
        emptyHint = (TextView) rootView.findViewById(R.id.tv2);
        emptyTitle.setTypeface(typeFace, Typeface.BOLD);
        emptyHint.setTypeface(typeFace);

        SharedPreferences sharedPreferences = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // A stored premiumuser of 0, which is also the default when the key is unset, means an ad
        // is requested; any other value skips the ad request entirely.
        Integer premiumuser = sharedPreferences.getInt("premiumuser", 0);

        final NativeAdView nativeadView2 = rootView.findViewById(R.id.nativecontentad2);
        // Hidden until an ad actually loads, so a skipped or failed load leaves no empty block on
        // screen.
        nativeadView2.setVisibility(View.GONE);
        if(premiumuser==0) {
            AdLoader.Builder builder2 = new AdLoader.Builder(getLifecycleActivity(), getLifecycleActivity().getString(R.string.native_ad_unit_content));
            builder2.forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                            nativeadView2.setVisibility(View.VISIBLE);
                            populateContentAdView2(unifiedNativeAd, nativeadView2);
                        }
                    });
            // The failure and click callbacks are empty, so a failed load just leaves the ad view
            // hidden.
            AdLoader adLoader2 = builder2.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                }

                @Override
                public void onAdClicked() {
                }
            }).build();

            Integer persmss = Integer.valueOf(sharedPreferences.getInt("termsaccept", 0));
            // A termsaccept value of 2 asks for non-personalized ads through the AdMob npa extra;
            // 0, 1 or any other value sends a standard request.
            if (persmss != 2) {
                adLoader2.loadAd(new AdRequest.Builder().build());
            } else {
                Bundle extras2 = new Bundle();
                extras2.putString("npa", "1");
                AdRequest request2 = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras2)
                        .build();
                adLoader2.loadAd(request2);
            }
        }

        // Runs last because loadingPopup toggles emptyTitle and emptyHint, which must already be
        // bound.
        loadingPopup();
    }

    /**
     * Fills allItems from the local database. It then either shows the grid and uploads the ids,
     * or shows the empty state and sends a server request.
     */
    private void loadingPopup() {
        imageUrl="";title="";recipeId="";joinedIds="";
        List<Contact> fav = db.getAllContacts();
        for (Contact cn : fav) {
            imageUrl = cn.getImageurl();
            title = cn.getName();
            recipeId = Integer.toString(cn.getID());
            joinedIds = joinedIds + recipeId + "xstream";
            allItems.add(new ItemObjectFav(recipeId, title, imageUrl));
        }

        // Empty only when the loop ran zero times, since Integer.toString never yields an empty
        // string.
        if (recipeId.equals("")) {
            emptyTitle.setVisibility(View.VISIBLE);emptyHint.setVisibility(View.VISIBLE);
            SharedPreferences sharedpreferences = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            String email = sharedpreferences.getString("email", "");
            int favoriteempty = sharedpreferences.getInt("favoriteempty", 0);

            // Local favorites are empty: clear them on the server if they were synced before, otherwise restore them
            if(!email.equals("")&&favoriteempty==1) {
                favoriteSyncTask = new GetData();
                String newurl = "https://203.0.113.10/~recipes/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/favoritedelete.php";
                // Both server requests prefix the email with the app name resource and URL-encode
                // the result, so characters such as @ or + survive the query string.
                String requestUrl = newurl + "?email=" + Uri.encode(getLifecycleActivity().getString(R.string.appname) + "-" + email);
                favoriteSyncTask.execute(requestUrl);
            }
            else if(!email.equals("")&&favoriteempty!=1){
                favoriteLoadTask = new GetData2();
                String newurl = "https://203.0.113.10/~recipes/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/favoriteload.php";
                String requestUrl = newurl + "?email=" + Uri.encode(getLifecycleActivity().getString(R.string.appname) + "-" + email);
                favoriteLoadTask.execute(requestUrl);
            }
        }
        else {
            emptyTitle.setVisibility(View.GONE);emptyHint.setVisibility(View.GONE);
            // The column count comes from an integer resource, so it can change with the screen
            // size qualifier.
            lLayout = new GridLayoutManager(getLifecycleActivity(), getResources().getInteger(R.integer.screen_size_finder));
            list = (RecyclerView) rootView.findViewById(R.id.list);
            list.setHasFixedSize(true);
            list.setLayoutManager(lLayout);
            adapter = new RecyclerViewAdapterFav(getLifecycleActivity(), allItems);
            list.setAdapter(adapter);
            // For ids 12 and 40, joinedIds is "12xstream40xstream", the replace gives "12,40," and
            // the substring drops the trailing comma, leaving "12,40". This only runs in the
            // non-empty branch, so there is always a character to remove.
            String recipeids = joinedIds.replaceAll("xstream", ",");
            recipeids = recipeids.substring(0, recipeids.length() - 1);

            String email = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("email", "");
            if (!email.equals("")) {
                SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                // Records that the server now holds a copy, so a later visit with an empty list
                // sends a delete instead of a download.
                editor.putInt("favoriteempty", 1);
                // commit writes synchronously, so the flag is stored before the sync request goes
                // out.
                editor.commit();

                favoriteSyncTask = new GetData();
                String newurl = "https://203.0.113.10/~recipes/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/favoritesync.php";
                String requestUrl = newurl + "?email=" + Uri.encode(getLifecycleActivity().getString(R.string.appname) + "-" + email) + "&recipeids=" + recipeids;
                favoriteSyncTask.execute(requestUrl);
            }
        }
    }

    @Override
    public void onDestroy() {
        // adapter and list are only assigned in the non-empty branch, so this check keeps the
        // empty case from touching list. Detaching the adapter lets the RecyclerView release its
        // item views.
        if(adapter!=null) {
            list.setAdapter(null);
        }
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }

    private void populateContentAdView2(NativeAd nativeAd, NativeAdView adView) {
        // These views are registered on the NativeAdView before setNativeAd so the SDK can track
        // impressions and clicks on them.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline2));
        adView.setMediaView((MediaView) adView.findViewById(R.id.contentad_image2));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action2));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        nativeAd.getImages();
        adView.setNativeAd(nativeAd);
    }

    /**
     * Sends a sync or delete request and only reacts when the body is exactly "deleted".
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            // Stays null on any exception, which onPostExecute treats as no response.
            String regStatus = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                BufferedInputStream is = new BufferedInputStream(con.getInputStream());
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line = null;
                StringBuffer buffer = new StringBuffer();
                // Lines are appended without separators, so a multi-line body arrives as one
                // string. The comparison in onPostExecute relies on this exact text.
                while ((line = reader.readLine()) != null)
                    buffer.append(line);
                reader.close();
                regStatus = buffer.toString();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            return regStatus;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread after the request, and the activity check covers a fragment
            // detached in the meantime. Resetting favoriteempty to 0 means the next empty visit
            // downloads instead of deleting again.
            if(s!=null&&s.equals("deleted")&&getLifecycleActivity()!=null){
                getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putInt("favoriteempty", 0).apply();
            }
        }
    }

    /**
     * Downloads the comma-separated list of favorite ids saved on the server and starts one
     * GetData3 per id.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            String regStatus = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                BufferedInputStream is = new BufferedInputStream(con.getInputStream());
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line = null;
                StringBuffer buffer = new StringBuffer();
                while ((line = reader.readLine()) != null)
                    buffer.append(line);
                reader.close();
                regStatus = buffer.toString();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            return regStatus;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A null or empty body means nothing is saved remotely, so the empty state stays
                // as it is.
                if (s != null && !s.equals("")) {
                    Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.favorite_sync), Toast.LENGTH_LONG).show();
                    String[] ids = s.split(",");
                    // For a body of "5,9", this starts two fetches and sets lastfav to "9".
                    // Default AsyncTask.execute runs tasks one at a time in submission order.
                    // lastfav is assigned before any of their onPostExecute calls can run, because
                    // those run later on this same main thread.
                    for (int i = 0; i < ids.length; i++) {
                        favoriteRecipeTask = new GetData3();
                        String lang = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("lang", "");
                        String newurl = "http://203.0.113.10/~recipes/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/favoritesbyid.php";
                        String requestUrl = newurl + "?id=" + ids[i]+"&lang="+lang;
                        favoriteRecipeTask.execute(requestUrl);
                    }
                    lastfav = ids[ids.length-1];
                }
            }
            catch (Exception e){
                // Any failure while scheduling, including a missing activity, shows the
                // sync-failed toast only if an activity is still attached.
                if(getLifecycleActivity()!=null) {
                    Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.sync_failed), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fetches one recipe by id, parses the data array into string fields, stores the recipe
     * locally, and reloads the fragment when it is the last id.
     */
    public class GetData3 extends AsyncTask<String, Void, String> {
        String recipeid, name, imageurl, description, ingradiants, tduration, servings, calories, nutritionalfacts;

        @Override
        protected String doInBackground(String... urls) {
            String regStatus = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                BufferedInputStream is = new BufferedInputStream(con.getInputStream());
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line = null;
                StringBuffer buffer = new StringBuffer();
                while ((line = reader.readLine()) != null)
                    buffer.append(line);
                reader.close();
                regStatus = buffer.toString();

                JSONObject json = new JSONObject(regStatus);
                JSONArray data = (JSONArray) json.get("data");

                // Reset only after the body parses as an object with a data array. If reading or
                // parsing fails, the fields stay null on this fresh task, parseInt then throws,
                // and the empty catch skips both the insert and the reload.
                recipeid = "";
                name = "";
                imageurl = "";
                description = "";
                ingradiants = "";
                tduration = "";
                servings = "";
                calories = "";
                nutritionalfacts = "";

                // Each field concatenates the values of every entry, so with a single entry it
                // holds exactly that recipe's values. Each value is cast to String, so a
                // non-string JSON value throws and ends the loop early.
                for (int y = 0; y < data.length(); y++) {
                    JSONObject item = (JSONObject) data.get(y);
                    recipeid = recipeid + (String) item.get("id");
                    name = name + (String) item.get("name");
                    imageurl = imageurl + (String) item.get("imageurl");
                    description = description + (String) item.get("description");
                    ingradiants = ingradiants + (String) item.get("ingradiants");
                    tduration = tduration + (String) item.get("tduration");
                    servings = servings + (String) item.get("servings");
                    calories =  calories + (String) item.get("calories");
                    nutritionalfacts =  nutritionalfacts + (String) item.get("nutritionalfacts");
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            return regStatus;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // recipeid must parse as an int because it becomes the local row id that
                // loadingPopup reads back.
                db.addContact(new Contact(Integer.parseInt(recipeid), name, imageurl, tduration, ingradiants, description, servings, calories, nutritionalfacts));

                // Only the fetch whose id matches the last downloaded id rebuilds the screen,
                // after the earlier fetches have stored their rows.
                if(lastfav.equals(recipeid)) {
                    // Pops the current favorites entry before adding a fresh FindPeopleFragment
                    // under the same back stack name, so repeated reloads do not stack copies. The
                    // new instance reads the now-filled database.
                    getLifecycleActivity().getSupportFragmentManager().popBackStack();
                    FindPeopleFragment fragment = new FindPeopleFragment();
                    final FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                    ft.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
                }
            }
            catch (Exception e){}

        }
    }
}
