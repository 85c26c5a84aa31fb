/*
 * Shows a grid of ingredients, grouped under five category headers, that are fetched as JSON from
 * a remote form and let the user pick up to five to search recipes with. At startup a stored copy
 * of the response for the current language is rendered right away if one exists, and GetData
 * fetches a fresh copy in the background either way. asyncprocess fills allItems and the
 * per-category counts, then resultcode inserts the headers at positions derived from those counts
 * and builds both lists. Taps flow back from the adapters through itemsonclick and
 * itemsremoveonclick, and the floating button passes the chosen ingredients to GridFridgeFragment
 * as one pipe-joined string.
 */
package com.melvonex.slowcookerrecipes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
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

public class SmartRecipeFinder extends Fragment {
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Kept in a field so onDestroy can cancel it and the retry button can swap in a new one, since
     * an AsyncTask instance can run only once.
     */
    GetData ingredientsTask = null;
    /**
     * Number of entries parsed per category; resultcode, the span lookup and the grid adapter all
     * derive header positions from these, so they must come from the same asyncprocess run that
     * filled allItems.
     */
    int veglen, fruitlen, nonveglen, otherlen, preflen;
    RecyclerView list, chosenList;
    RecyclerViewAdapterFinder adapter;
    RecyclerViewAdapterFinderChosen chosenAdapter;
    private LinearLayoutManager chosenLayout;
    private GridLayoutManager lLayout;
    /**
     * Holds the grid contents: header Strings mixed with ItemObjectFinder entries, which is why it
     * is typed Object.
     */
    List<Object> allItems = new ArrayList<Object>();
    /**
     * Only ItemObjectFinder copies go here, at most five, because itemsonclick refuses further
     * additions once the size reaches five.
     */
    List<Object> allItemschosen = new ArrayList<Object>();
    ProgressBar loadprogress;
    LinearLayout bottomBar;
    FloatingActionButton buttonfloat;
    /**
     * Scratch fields that asyncprocess overwrites for each parsed entry; they carry no state
     * between calls.
     */
    String ing, langing, imgurl;
    View rootView;
    DatabaseHandler db;
    /**
     * Only inflates the layout; view lookups wait for onActivityCreated, which reads them through
     * rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.fragment_recipe_finder, container,
                false);

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared first because both lists are fields, so a recreated view would otherwise append
        // a second copy of every item and header.
        allItems.clear();
        allItemschosen.clear();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        Bundle bundle = new Bundle();
        bundle.putString("smart_recipe_finder", "smart_recipe_finder");
        mFirebaseAnalytics.logEvent("smart_recipe_finder", bundle);

        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.kitchen_store));
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MainActivity.search.setVisibility(View.GONE);


        db = new DatabaseHandler(getLifecycleActivity());
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        bottomBar = (LinearLayout) rootView.findViewById(R.id.linbottom);
        buttonfloat = (FloatingActionButton) rootView.findViewById(R.id.buttonFloat);


        ingredientsTask = new GetData();

        String baseUrl = "http://203.0.113.10/~sampleuser/forms/recipefinder.php?lang=";
        // The response is requested per language, and this full URL is also the key for the stored
        // copy, so every later lookup rebuilds it the same way.
        String url = baseUrl + getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("lang", "");
        int urlcount = db.getResponseCount(url);
        // Cache-first: a stored response is drawn immediately so the screen works offline, and the
        // network fetch below runs regardless so the stored copy can be refreshed.
        if (urlcount > 0) {
            String oldres = db.getResponse(url);
            asyncprocess(oldres);
            resultcode();
        }
        ingredientsTask.execute(url);
        buttonfloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds each chosen ing value followed by a pipe, so picks "a" and "b" give
                // "a|b|", trailing separator included.
                String filter = "";
                for (int i = 0; i < allItemschosen.size(); i++) {
                    filter = filter + ((ItemObjectFinder) allItemschosen.get(i)).getIng() + "|";
                }

                Fragment gridFragment = new GridFridgeFragment();
                Bundle args = new Bundle();
                args.putString("category", filter);
                gridFragment.setArguments(args);
                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                        R.anim.enter_from_left, R.anim.exit_to_right);
                transaction.replace(R.id.frame_container, gridFragment, "gridpage").addToBackStack("gridpage");
                transaction.commit();
            }

        });
    }

    /**
     * Appends one ItemObjectFinder per entry from the five arrays in a fixed order (vegetables,
     * fruits, non-veg, other, preference) and counts each array. Any missing key or wrong type
     * throws into the empty catch, leaving allItems and the counts as far as parsing got.
     */
    public void asyncprocess(String response) {
        try {

            JSONObject jsonObj = new JSONObject(response);
            // Each key must be present and hold a JSON array; the casts throw otherwise, ending
            // the parse at that point.
            JSONArray veg = (JSONArray) jsonObj.get("vegetables");
            JSONArray fruit = (JSONArray) jsonObj.get("fruits");
            JSONArray nonveg = (JSONArray) jsonObj.get("non-veg");
            JSONArray other = (JSONArray) jsonObj.get("other");
            JSONArray pref = (JSONArray) jsonObj.get("preference");

            ing = "";
            langing = "";
            imgurl = "";
            // Each count is reset just before its loop, so it matches only the entries added by
            // this call.
            veglen = 0;
            for (int i = 0; i < veg.length(); i++) {
                JSONObject mainval = (JSONObject) veg.get(i);
                ing = (String) mainval.get("ing");
                langing = (String) mainval.get("langing");
                imgurl = (String) mainval.get("imgurl");
                veglen = veglen + 1;

                allItems.add(new ItemObjectFinder(ing, langing, imgurl));
            }
            ing = "";
            langing = "";
            imgurl = "";
            fruitlen = 0;
            for (int j = 0; j < fruit.length(); j++) {
                JSONObject mainval = (JSONObject) fruit.get(j);
                ing = (String) mainval.get("ing");
                langing = (String) mainval.get("langing");
                imgurl = (String) mainval.get("imgurl");
                fruitlen = fruitlen + 1;

                allItems.add(new ItemObjectFinder(ing, langing, imgurl));
            }
            ing = "";
            langing = "";
            imgurl = "";
            nonveglen = 0;
            for (int k = 0; k < nonveg.length(); k++) {
                JSONObject mainval = (JSONObject) nonveg.get(k);
                ing = (String) mainval.get("ing");
                langing = (String) mainval.get("langing");
                imgurl = (String) mainval.get("imgurl");
                nonveglen = nonveglen + 1;

                allItems.add(new ItemObjectFinder(ing, langing, imgurl));
            }
            ing = "";
            langing = "";
            imgurl = "";
            otherlen = 0;
            for (int l = 0; l < other.length(); l++) {
                JSONObject mainval = (JSONObject) other.get(l);
                ing = (String) mainval.get("ing");
                langing = (String) mainval.get("langing");
                imgurl = (String) mainval.get("imgurl");
                otherlen = otherlen + 1;

                allItems.add(new ItemObjectFinder(ing, langing, imgurl));
            }
            ing = "";
            langing = "";
            imgurl = "";
            preflen = 0;
            for (int m = 0; m < pref.length(); m++) {
                JSONObject mainval = (JSONObject) pref.get(m);
                ing = (String) mainval.get("ing");
                langing = (String) mainval.get("langing");
                imgurl = (String) mainval.get("imgurl");
                preflen = preflen + 1;

                allItems.add(new ItemObjectFinder(ing, langing, imgurl));
            }


        } catch (Exception e) {


        }


    }

    /**
     * Must run after asyncprocess, since it reads the counts and allItems it leaves behind; it
     * inserts the headers and then attaches both adapters.
     */
    public void resultcode() {
        try {
            loadprogress.setVisibility(View.GONE);

            // Each header goes at the count of items before it plus the headers already inserted.
            // With counts 3, 2, 1, 0 and 4 preference items, the inserts land at 0, 4, 7, 9 and
            // 10, and the preference items then sit at 11 to 14.
            allItems.add(0, "Vegetables");
            allItems.add(veglen + 1, "Fruits");
            allItems.add(veglen + fruitlen + 2, "Non-veg");
            allItems.add(veglen + fruitlen + nonveglen + 3, "Other");
            // Insertions run front to back so earlier headers have already shifted the later items
            // when each position is computed.
            allItems.add(veglen + fruitlen + nonveglen + otherlen + 4, "preference");


            // A bigger screen_size_finder resource value gives more columns: 1 or 2 gives 4, 3 or
            // 4 gives 6, anything larger gives 8.
            int screenSize = getResources().getInteger(R.integer.screen_size_finder);
            int spanCount;
            if (screenSize <= 2) {
                spanCount = 4;
            } else if (screenSize <= 4) {
                spanCount = 6;

            } else {
                spanCount = 8;
            }

            lLayout = new GridLayoutManager(getLifecycleActivity(), spanCount);
            lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // These positions must stay identical to the insert positions above; a header
                    // given span 1 would share its row with ingredients.
                    if (position == 0 || position == (veglen + 1) || position == (veglen + fruitlen + 2) || position == (veglen + fruitlen + nonveglen + 3) || position == (veglen + fruitlen + nonveglen + otherlen + 4)) {
                        return spanCount;
                    } else {
                        return 1;
                    }
                }
            });

            list = (RecyclerView) rootView.findViewById(R.id.list);
            list.setHasFixedSize(true);
            list.setLayoutManager(lLayout);
            // The adapter gets the same counts so it can tell header rows from ingredient rows,
            // and it gets this fragment so its taps can call itemsonclick.
            adapter = new RecyclerViewAdapterFinder(getLifecycleActivity(), allItems, veglen, fruitlen, nonveglen, otherlen, preflen, this);

            list.setAdapter(adapter);

            chosenLayout = new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.HORIZONTAL, false);
            chosenList = (RecyclerView) rootView.findViewById(R.id.list1);
            chosenList.setLayoutManager(chosenLayout);
            chosenAdapter = new RecyclerViewAdapterFinderChosen(getLifecycleActivity(), allItemschosen, this);

            chosenList.setAdapter(chosenAdapter);
        } catch (Exception e) {

            // If rendering the stored or fetched response fails, its stored copy is deleted so the
            // next visit does not render it from the cache again.
            if (getLifecycleActivity() != null) {
                String lang = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("lang", "");
                String baseUrl = "http://203.0.113.10/~sampleuser/forms/recipefinder.php?lang=";
                String url = baseUrl + lang;
                int urlcount = db.getResponseCount(url);
                if (urlcount > 0) {
                    db.deleteResponse(baseUrl + lang);
                }

            }

        }
    }

    /**
     * Adds a copy of the tapped grid item to the chosen strip unless five are already chosen or
     * one with the same ing value is there; either refusal shows a toast. The bottom bar and
     * button are shown first, even when the add is refused.
     */
    public void itemsonclick(int position) {
        bottomBar.setVisibility(View.VISIBLE);
        buttonfloat.show();
        boolean alreadyadded = false;
        // The position comes from the grid adapter and must point at an ingredient; a header
        // position would fail this cast, since headers are Strings.
        ItemObjectFinder item = ((ItemObjectFinder) allItems.get(position));

        if (allItemschosen.size() < 5) {
            for (int i = 0; i < allItemschosen.size(); i++) {
                // Duplicates are detected by ing alone, so two entries with equal ing but
                // different langing or imgurl count as the same pick.
                if (((ItemObjectFinder) allItemschosen.get(i)).getIng().equals(item.getIng())) {
                    alreadyadded = true;
                    Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.already_added), Toast.LENGTH_LONG).show();
                    break;
                }
            }


        } else {
            alreadyadded = true;
            Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.cannot_add_more), Toast.LENGTH_LONG).show();
        }

        if (!alreadyadded) {
            allItemschosen.add(new ItemObjectFinder(item.getIng(), item.getLanging(), item.getImgurl()));
            chosenAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Position indexes allItemschosen as laid out by the chosen-strip adapter; once the last pick
     * is removed, the bottom bar and search button are hidden again.
     */
    public void itemsremoveonclick(int position) {
        allItemschosen.remove(position);
        chosenAdapter.notifyDataSetChanged();
        if (allItemschosen.isEmpty()) {
            bottomBar.setVisibility(View.GONE);
            buttonfloat.hide();
        }
    }

    /**
     * Returned as an array because EXTRA_EMAIL expects a String array of recipients.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@mail.example"};
    }


    public class GetData extends AsyncTask<String, Void, String> {

        /**
         * Reads the whole body line by line into one string with the line breaks dropped, which
         * JSON parsing does not need. An IOException yields null, and onPostExecute takes null to
         * mean the device is offline.
         */
        protected String doInBackground(String... urls) {
            try {
                BufferedReader reader = null;
                HttpURLConnection urlConnection = null;

                try {
                    urlConnection = (HttpURLConnection) new URL(urls[0]).openConnection();
                    BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuffer stringBuffer = new StringBuffer("");
                    String line = "";

                    while ((line = reader.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    reader.close();
                    return stringBuffer.toString();
                } catch (IOException e) {

                    e.printStackTrace();
                } finally {
                    try {
                        // Closing again here covers the path where reading threw before the close
                        // in the try block.
                        if (reader != null) reader.close();
                    } catch (Exception e) {


                    }
                    if (urlConnection != null) urlConnection.disconnect();
                }

                return null;
            } catch (Exception e) {


            }
            return null;
        }

        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            try {
                // On failure the connection dialog appears only when nothing is stored; if a
                // stored copy exists it was already drawn in onActivityCreated, so the user keeps
                // that view.
                if (result == null) {
                    loadprogress.setVisibility(View.GONE);
                    String lang = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("lang", "");
                    String baseUrl = "http://203.0.113.10/~sampleuser/forms/recipefinder.php?lang=";
                    String url = baseUrl+ lang;
                    int urlcount = db.getResponseCount(url);
                    if (urlcount == 0) {
                        LayoutInflater li = LayoutInflater.from(getLifecycleActivity());
                        View promptsView = li.inflate(R.layout.custom_offline_alertbox, null);
                        TextView favoritesLink = (TextView) promptsView.findViewById(R.id.item9);
                        TextView shoppingListLink = (TextView) promptsView.findViewById(R.id.item10);

                        // Not cancelable, so the user has to pick retry, exit, cancel or one of
                        // the two offline links.
                        AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity())
                                .setTitle(getLifecycleActivity().getString(R.string.connection_error))

                                .setCancelable(false)
                                .setView(promptsView)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retry creates a new GetData because an AsyncTask can be
                                        // executed only once, and it shows the spinner again until
                                        // the result arrives.
                                        loadprogress.setVisibility(View.VISIBLE);
                                        ingredientsTask = new GetData();
                                        String baseUrl = "http://203.0.113.10/~sampleuser/forms/recipefinder.php?lang=";
                                        String url = baseUrl + getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("lang", "");
                                        ingredientsTask.execute(url);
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
                                })
                                .create();

                        conDialog.show();
                        // The links open screens that work without the network; the back stack is
                        // popped first so this fragment is replaced rather than stacked under the
                        // new one.
                        favoritesLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                        R.anim.enter_from_left, R.anim.exit_to_right);
                                transaction.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites");
                                transaction.commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                        shoppingListLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new ShoppinglistFragment();
                                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                        R.anim.enter_from_left, R.anim.exit_to_right);
                                transaction.replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist");
                                transaction.commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                    }

                } else {
                    // On success with a stored copy, the stored row is deleted and re-added below
                    // with the new body, so the fresh data appears on the next visit while the
                    // screen keeps showing the stored version now.
                    String lang = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("lang", "");
                    String baseUrl = "http://203.0.113.10/~sampleuser/forms/recipefinder.php?lang=";
                    String url = baseUrl + lang;
                    int urlcount = db.getResponseCount(url);
                    if (urlcount > 0) {
                        db.deleteResponse(url);
                    } else if (urlcount == 0) {

                        // With no stored copy nothing has been drawn yet, so only this branch
                        // parses and renders the fetched body.
                        asyncprocess(result);
                        resultcode();

                    }
                    // Runs in both branches, leaving exactly one stored row per URL after the
                    // delete above.
                    db.addoffline(new Contact(url, result));
                }
            } catch (Exception e) {

                // Any failure while handling the result is logged as an analytics event, and the
                // user is offered an email holding the exception, its top stack frame line, the
                // class name and the raw response.
                if (getLifecycleActivity() != null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", bundle);

                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    // Needed because the chooser may be started from a context outside the current
                    // task.
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sendIntent.setData(Uri.parse("mailto:"));
                    // Placeholder kept in the subject if the package lookup below throws.
                    String version = "vX.XX";
                    try {
                        version = getLifecycleActivity().getPackageManager().getPackageInfo(getLifecycleActivity().getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException exe) {
                    }
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getLifecycleActivity().getApplicationInfo().labelRes) + " v" + version);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "_________________\n"
                            + "Exception : " + e.toString() + "\n" + "Line no : " + e.getStackTrace()[0].getLineNumber() + "\n"
                            + "Classname : " + getClass().getName().toString() + "\n\n"
                            + "Response Data : " + result + "\n\n" + "Please leave this data in the email to help us improve the app issues and write below here. \n"
                            + "_________________\n\n");

                    getLifecycleActivity().startActivity(Intent.createChooser(sendIntent, "Drop us a mail to resolve this issue and improve the app!"));


                }
            }

        }
    }

    @Override
    public void onDestroy() {
        // Cancelling with interrupt means AsyncTask skips onPostExecute, so no UI work runs on
        // this destroyed fragment.
        allItems.clear();
        allItemschosen.clear();
        if (ingredientsTask != null) {
            ingredientsTask.cancel(true);
        }
        if (loadprogress != null) {
            loadprogress.setVisibility(View.GONE);
        }
        // Each adapter is detached only if resultcode created it, since list and chosenList are
        // looked up there and stay null otherwise.
        if (adapter != null) {
            list.setAdapter(null);
        }
        if (chosenAdapter != null) {
            chosenList.setAdapter(null);
        }
        super.onDestroy();
    }
}
