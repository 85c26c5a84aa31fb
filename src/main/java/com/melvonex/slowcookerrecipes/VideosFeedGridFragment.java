/*
 * Shows a paged grid of video stories read as JSON from a remote feed, and stores each response in
 * the local DatabaseHandler under its full request URL. On first display loadingPopup shows any
 * stored first page at once and then starts GetData to fetch it again. Scrolling near the end
 * starts GetData2 for the next page number, which also shows a stored copy before the network
 * answers. Both tasks pass raw JSON to asyncprocess, which appends items to allItems, and then
 * call resultcode for the first page (builds the adapter and scroll listener) or resultcode2 for
 * later pages (refreshes the adapter and clears the loading flag). The scroll listeners, the tasks
 * and the error dialogs all share loading and pageno, and no page is started from scrolling while
 * loading is true.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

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
 * View state, paging counters and both tasks are instance fields, so the inner task classes and
 * the listeners read and change them directly. Each callback reaches the host activity through
 * getLifecycleActivity and casts it to MainActivity where the toolbar is needed.
 */
public class VideosFeedGridFragment extends Fragment {

    RecyclerView list;
    View rootView;
    /**
     * Shared with the scroll listeners, which read the item count and the last visible position
     * from it to decide when to ask for another page.
     */
    private GridLayoutManager lLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is not attached here and is kept in rootView, because onActivityCreated, the
        // task callbacks and the snackbar all find their views through it later.
        rootView = inflater.inflate(R.layout.fragment_videorecycler, container, false);
        return rootView;
    }

    /**
     * Both counters are rewritten on every scroll event and only compared against visibleThreshold
     * there.
     */
    int totalItemCount;
    int lastVisibleItem;
    private FirebaseAnalytics mFirebaseAnalytics;
    Button btnLoadMore;
    /**
     * Fields of the last item asyncprocess parsed. resultcode and resultcode2 read only storyurl,
     * to tell whether the latest response held any item.
     */
    String auther, autherimg, storyurl, storyimgurl, storytitle, storydesc, storytype;
    /**
     * Response store keyed by request URL, used both to show a stored page before the network
     * answers and to choose how a network result is handled.
     */
    DatabaseHandler db;
    LinearLayout progressbacklin;
    /**
     * loadprogress1 marks the first-page load and is hidden by resultcode, while loadprogress and
     * its backing progressbacklin mark a later page being fetched.
     */
    ProgressBar loadprogress,loadprogress1;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        list = (RecyclerView)rootView.findViewById(R.id.list);

        // The column count comes from a per-screen-size integer resource, reduced by one but kept
        // at least one. A value of 3 gives 2 columns, and 1 or 2 both give a single column.
        int columnno=getResources().getInteger(R.integer.screen_size_finder);

        if(columnno<=2)
            columnno=1;
        else
            columnno=columnno-1;
        lLayout = new GridLayoutManager(getLifecycleActivity(), columnno);
        // The grid's own size does not depend on its items, so RecyclerView can skip a relayout of
        // itself when items change.
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        Bundle bundle3 = new Bundle();
        bundle3.putString("videospage", "videospage");
        // Logs one analytics event each time this screen's view is set up.
        mFirebaseAnalytics.logEvent("videospage", bundle3);
        db = new DatabaseHandler(getLifecycleActivity());
        progressbacklin= (LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = (ProgressBar)rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.kitchen_stories));
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Hides the search view that MainActivity holds in a static field, for as long as this
        // screen is built.
        MainActivity.search.setVisibility(View.GONE);
        typeFace = ResourcesCompat.getFont(getLifecycleActivity(), R.font.roboto_light);
        FloatingActionButton actionButton = (FloatingActionButton) rootView.findViewById(R.id.buttonFloat);
        // Opens the bookmarked-videos grid in the same container and adds it to the back stack, so
        // Back returns to this grid.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new VideosBookmarkGridFragment();

                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                        R.anim.enter_from_left, R.anim.exit_to_right);
                fragmentTransaction.replace(R.id.frame_container, fragment, "videosgrid")
                        .addToBackStack("videosgrid").commit();
            }
        });
        // The adapter is still null only when this instance has never shown a page, so the first
        // page is loaded. Otherwise only the view was rebuilt, and the items already held in
        // allItems are bound again without a request.
        if (adapter == null)
        {
            loadingPopup();
        }
        else {
            // No first-page load is pending on this path, so its spinner is hidden straight away.
            loadprogress1.setVisibility(View.GONE);
            adapter = new RecyclerViewAdapterVideo(getLifecycleActivity(), allItems);
            list.setAdapter(adapter);
            // Asks for the next page once the last visible position is within visibleThreshold of
            // the end. With 20 items and position 16 last visible, 20 <= 16 + 4 holds and a
            // request starts. With position 15, it does not.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView,
                                       int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = lLayout.getItemCount();
                    lastVisibleItem = lLayout
                            .findLastVisibleItemPosition();
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // pageno rises before the URL is built, and the first-page URL carries no
                        // page parameter. So the first scroll request asks for page=1, the next
                        // for page=2, and so on.
                        pageno++;progressbacklin.setVisibility(View.VISIBLE);
                        loadprogress.setVisibility(View.VISIBLE);
                        // An AsyncTask can run only once, so any earlier page task is cancelled
                        // and a new GetData2 is made for every request.
                        if (nextPageTask!=null)
                            nextPageTask.cancel(true);
                        nextPageTask = new GetData2();
                        SharedPreferences languagepref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                        String lang = languagepref.getString("lang", "");
                        String url = "http://203.0.113.10/~feeds/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/videofeed.php?lang=" + lang + "&page=" + String.valueOf(pageno) + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos);
                        // Set before the stored copy is shown so that further scroll events start
                        // nothing. resultcode2 clears it again when the page holds items.
                        loading = true;
                        // A stored copy of this page is appended and shown at once. The network
                        // request still runs, and GetData2.onPostExecute then replaces the stored
                        // entry without showing it a second time.
                        if (db.getResponseCount(url) > 0) {
                            String response = db.getResponse(url);
                            asyncprocess(response);
                            resultcode2();
                        }
                        nextPageTask.execute(url);
                    }
                }
            });
        }
    }

    /**
     * Expects an object with a "data" array whose elements each carry six string fields. A missing
     * key or a non-string value throws, and the exception is swallowed: items appended before the
     * failure stay in allItems and the rest of the response is dropped.
     */
    public void asyncprocess(String response) {

        try {
            JSONObject jso = new JSONObject(response);

            JSONArray jsresult = (JSONArray) jso.get("data");

            // The item fields are reset only after "data" was found. An empty array therefore
            // leaves storyurl at "", which the result methods read as no items. A response that
            // fails before this point leaves the fields at their earlier values, which are null
            // before any parse.
            storyurl ="";
            storydesc = "";
            storyimgurl = "";
            storytitle = "";
            auther = "";
            autherimg = "";
            storytype = "";
            for(int i = 0;i<jsresult.length();i++)
            {
                JSONObject object = (JSONObject) jsresult.get(i);
                storyurl = (String) object.get("storyurl");
                storyimgurl = (String) object.get("storyimgurl");
                storytitle = (String) object.get("storytitle");
                storydesc = (String) object.get("storydesc");
                auther = (String) object.get("auther");
                autherimg = (String) object.get("autherimg");
                storytype = "";
                // Items are appended, never replaced, so allItems holds every page shown so far in
                // request order. storytype is always passed as "".
                allItems.add(new ItemObjectVideo(storyurl,storyimgurl,storytitle,storydesc,auther,autherimg, storytype));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs once per first-page load, either from a stored response in loadingPopup or from a fresh
     * one in GetData when nothing was stored. For {"data":[]}, storyurl is "" and only the
     * no-match toast appears. Otherwise a new adapter over allItems is bound and the paging
     * listener is added.
     */
    public void resultcode()
    {
        try {
            loadprogress1.setVisibility(View.GONE);
            if (storyurl.equals(""))
            {
                Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.no_matching_recipe), Toast.LENGTH_LONG).show();
            }
            else
            {

                adapter = new RecyclerViewAdapterVideo(getLifecycleActivity(), allItems);
                list.setAdapter(adapter);
                // Uses the same paging rule and stored-copy handling as the listener added in
                // onActivityCreated. One listener is added per call to this method.
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView,
                                           int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = lLayout.getItemCount();
                        lastVisibleItem = lLayout
                                .findLastVisibleItemPosition();
                        if (!loading
                                && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            pageno++;progressbacklin.setVisibility(View.VISIBLE);
                            loadprogress.setVisibility(View.VISIBLE);
                            if (nextPageTask!=null)
                                nextPageTask.cancel(true);
                            nextPageTask = new GetData2();
                            SharedPreferences languagepref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                            String lang = languagepref.getString("lang", "");
                            String url = "http://203.0.113.10/~feeds/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/videofeed.php?lang=" + lang + "&page=" + String.valueOf(pageno) + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos);
                            loading = true;
                            if (db.getResponseCount(url) > 0) {
                                String response = db.getResponse(url);
                                asyncprocess(response);
                                resultcode2();
                            }
                            nextPageTask.execute(url);
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            if (getLifecycleActivity()!=null) {
                SharedPreferences languagepref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                String lang = languagepref.getString("lang", "");
                if (db.getResponseCount("http://203.0.113.10/~feeds/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/videofeed.php?lang=" + lang + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos))>0) {
                    db.deleteResponse("http://203.0.113.10/~feeds/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/videofeed.php?lang=" + lang + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos));
                }
            }
        }
    }

    /**
     * Finishes a later-page load. It hides all three progress indicators, and only when the last
     * parse found items does it refresh the adapter and clear loading.
     */
    public void resultcode2()
    {
        try {
            loadprogress1.setVisibility(View.GONE);
            progressbacklin.setVisibility(View.GONE);
            loadprogress.setVisibility(View.GONE);
            // A page that parsed to zero items leaves loading true, so scrolling asks for no
            // further page after an empty one.
            if(storyurl.length()!=0) {
                adapter.notifyDataSetChanged();
                loading = false;
            }
        }
        catch (Exception ignored)
        {
            if (getLifecycleActivity()!=null) {
                SharedPreferences languagepref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                String lang = languagepref.getString("lang", "");
                if (db.getResponseCount("http://203.0.113.10/~feeds/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/videofeed.php?lang=" + lang + "&page=" + String.valueOf(pageno) + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos))>0) {
                    db.deleteResponse("http://203.0.113.10/~feeds/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/videofeed.php?lang=" + lang + "&page=" + String.valueOf(pageno) + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos));
                }
            }
        }
    }

    /**
     * Grows by one page at a time and backs the adapter directly. onDestroy clears it.
     */
    List<Object> allItems = new ArrayList<>();

    /**
     * The last page requested. A retry in the error dialog reuses the current value; its cancel
     * steps back so the next scroll asks for the failed page again.
     */
    int pageno = 0;
    /**
     * Both tasks are kept so that onDestroy can cancel them and so that a new page request can
     * cancel the one before it.
     */
    GetData firstPageTask = null; GetData2 nextPageTask = null;
    /**
     * True while a later page is being fetched or shown. Set by each page request and the dialog's
     * Retry, and cleared by resultcode2 on a non-empty page or by the dialog's Cancel.
     */
    boolean loading = false;
    /**
     * How many positions before the end of the list the next page is requested.
     */
    int visibleThreshold = 4;

    /**
     * Builds the first-page URL from the language stored under "lang" in the "pref" preferences
     * (empty when unset). That same string is the cache key GetData uses.
     */
    private void loadingPopup() {
            firstPageTask = new GetData();
            SharedPreferences languagepref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            String lang = languagepref.getString("lang", "");
            String url = "http://203.0.113.10/~feeds/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/videofeed.php?lang=" + lang + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos);

            // Show the cached response first, then refresh from the network
            if (db.getResponseCount(url) > 0) {
                String response = db.getResponse(url);
                asyncprocess(response);
                resultcode();
            }
            // Runs even after a stored copy was shown. GetData then compares the fresh response
            // with the stored one instead of showing it again.
            firstPageTask.execute(url);
    }

    /**
     * Fetches one later page. Every cache key in its callback is built from pageno when the result
     * arrives, not from the URL it was started with.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            BufferedReader bufferedReader = null;
            try {
                URL url = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream stream = new BufferedInputStream(con.getInputStream());
                bufferedReader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer("");
                String line2;
                while ((line2 = bufferedReader.readLine()) != null) {
                    buffer.append(line2);
                }
                bufferedReader.close();
                return buffer.toString();
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            } catch (Exception ex) {
                return null;
            } finally {
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (Exception ex) {

                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A failed fetch opens the dialog only when no stored copy of the current page
                // exists, because a stored copy has already been shown by the scroll listener.
                if (result == null) {
                    loadprogress1.setVisibility(View.GONE);
                    SharedPreferences languagepref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = languagepref.getString("lang", "");
                    if (db.getResponseCount("http://203.0.113.10/~feeds/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/videofeed.php?lang=" + lang + "&page=" + String.valueOf(pageno) + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos)) == 0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_grid", bundle3);
                        LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
                        View alertView = inflater.inflate(R.layout.custom_offline_alertbox, null);
                        TextView favoritesLink = (TextView) alertView.findViewById(R.id.item9);
                        TextView shoppingListLink = (TextView) alertView.findViewById(R.id.item10);
                        // The dialog cannot be dismissed by Back or an outside touch, so it closes
                        // only through its three buttons or the two links.
                        final AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity())
                                .setTitle(getLifecycleActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(alertView)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retry asks again for the same pageno with a new task,
                                        // since a finished AsyncTask cannot run again.
                                        progressbacklin.setVisibility(View.VISIBLE);
                                        loadprogress.setVisibility(View.VISIBLE);
                                        nextPageTask = new GetData2();
                                        SharedPreferences languagepref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                        String lang = languagepref.getString("lang", "");
                                        String url = "http://203.0.113.10/~feeds/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/videofeed.php?lang=" + lang + "&page=" + String.valueOf(pageno) + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos);
                                        nextPageTask.execute(url);
                                        loading = true;
                                    }
                                })
                                .setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Exit leaves this screen through the activity's Back
                                        // handling.
                                        getLifecycleActivity().onBackPressed();
                                    }
                                })
                                .setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The next scroll asks for the failed page again.
                                        pageno--;
                                        loading = false;
                                        progressbacklin.setVisibility(View.GONE);
                                        loadprogress.setVisibility(View.GONE);
                                    }
                                })
                                .create();
                        conDialog.show();
                        // Each link pops the current back-stack entry, opens its screen in the
                        // same container on the back stack, and then dismisses the dialog.
                        favoritesLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                        R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fragment, "favorites")
                                        .addToBackStack("favorites").commit();

                                try {
                                    conDialog.dismiss();
                                } catch (Exception ex) {
                                    Log.e(ex.getClass().getName(), ex.getMessage(), ex);
                                }

                            }
                        });
                        shoppingListLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new ShoppinglistFragment();
                                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                        R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fragment, "shoppinglist")
                                        .addToBackStack("shoppinglist").commit();

                                try {
                                    conDialog.dismiss();
                                } catch (Exception ex) {
                                    Log.e(ex.getClass().getName(), ex.getMessage(), ex);
                                }
                            }
                        });
                    }
                } else {
                    // When a stored copy exists, it was shown when the page was requested, so the
                    // entry is only replaced by the new result. With none stored, the result is
                    // parsed and shown now. The new result is stored in both cases.
                    SharedPreferences languagepref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = languagepref.getString("lang", "");
                    int cachedCount = db.getResponseCount("http://203.0.113.10/~feeds/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/videofeed.php?lang=" + lang + "&page=" + String.valueOf(pageno) + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos));
                    if (cachedCount > 0) {
                        db.deleteResponse("http://203.0.113.10/~feeds/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/videofeed.php?lang=" + lang + "&page=" + String.valueOf(pageno) + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos));
                    } else if (cachedCount == 0) {
                        asyncprocess(result);
                        resultcode2();
                    }
                    db.addoffline(new Contact("http://203.0.113.10/~feeds/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/videofeed.php?lang=" + lang + "&page=" + String.valueOf(pageno) + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos), result));
                }
            } catch (Exception ex) {
                // Any failure in this callback logs an analytics event and opens a mail chooser.
                // The mail text carries the exception, the line number of its first stack frame,
                // this task's class name and the raw response.
                if (getLifecycleActivity() != null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", bundle3);
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(getLifecycleActivity().getApplicationInfo().labelRes));
                    intent.putExtra(Intent.EXTRA_TEXT,
                            "_________________\n" + "Exception : " + ex.toString() + "\n" + "Line no : " + ex.getStackTrace()[0].getLineNumber() + "\n" + "Classname : " + this.getClass().getName().toString() + "\n\n" +
                                    "Response Data : " + result
                                    + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n"
                    );

                    getLifecycleActivity().startActivity(Intent.createChooser(intent, "Drop us a mail to resolve this issue and improve the app!"));
                }
            }
        }
    }

    /**
     * Fetches the first page. It shares its reading code with GetData2 but uses the first-page
     * URL, which has no page parameter, as its cache key.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            BufferedReader bufferedReader = null;
            try {
                URL url = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream stream = new BufferedInputStream(con.getInputStream());
                bufferedReader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer("");
                String line2;
                while ((line2 = bufferedReader.readLine()) != null) {
                    buffer.append(line2);
                }
                bufferedReader.close();
                return buffer.toString();
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            } catch (Exception ex) {
                return null;
            } finally {
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (Exception ex) {

                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A failed fetch opens the dialog only when no stored first page exists. Otherwise
                // the stored page is already on screen.
                if (result == null) {
                    loadprogress1.setVisibility(View.GONE);
                    SharedPreferences languagepref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = languagepref.getString("lang", "");
                    if (db.getResponseCount("http://203.0.113.10/~feeds/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/videofeed.php?lang=" + lang + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos)) == 0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_notification", bundle3);
                        LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
                        View alertView = inflater.inflate(R.layout.custom_offline_alertbox, null);
                        TextView favoritesLink = (TextView) alertView.findViewById(R.id.item9);
                        TextView shoppingListLink = (TextView) alertView.findViewById(R.id.item10);
                        final AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity())
                                .setTitle(getLifecycleActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(alertView)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retry shows the first-page spinner again and runs a new
                                        // GetData with the same URL.
                                        firstPageTask = new GetData();
                                        SharedPreferences languagepref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                        String lang = languagepref.getString("lang", "");
                                        String url = "http://203.0.113.10/~feeds/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/videofeed.php?lang=" + lang + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos);
                                        loadprogress1.setVisibility(View.VISIBLE);
                                        firstPageTask.execute(url);
                                    }
                                })
                                .setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Exit here finishes the whole activity, while Cancel only
                                        // backs out of this screen.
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
                        favoritesLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                        R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fragment, "favorites")
                                        .addToBackStack("favorites").commit();

                                try {
                                    conDialog.dismiss();
                                } catch (Exception ex) {
                                    Log.e(ex.getClass().getName(), ex.getMessage(), ex);
                                }
                            }
                        });
                        shoppingListLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new ShoppinglistFragment();
                                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                        R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fragment, "shoppinglist")
                                        .addToBackStack("shoppinglist").commit();

                                try {
                                    conDialog.dismiss();
                                } catch (Exception ex) {
                                    Log.e(ex.getClass().getName(), ex.getMessage(), ex);
                                }
                            }
                        });
                    }
                } else {
                    SharedPreferences languagepref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = languagepref.getString("lang", "");
                    int cachedCount = db.getResponseCount("http://203.0.113.10/~feeds/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/videofeed.php?lang=" + lang + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos));
                    // With a stored first page already on screen, the fresh response is not shown.
                    // When its text differs from the stored one, an indefinite snackbar offers a
                    // refresh. Either way, the stored entry is replaced by the fresh response.
                    if (cachedCount > 0) {
                        String prevresult = db.getResponse("http://203.0.113.10/~feeds/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/videofeed.php?lang=" + lang + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos));
                        if (!prevresult.equals(result))
                        {
                            refreshsnackbar = Snackbar.make(rootView, getLifecycleActivity().getString(R.string.new_content), Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getLifecycleActivity().getString(R.string.refresh), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Refresh replaces this screen with a new instance of
                                            // the same fragment. Its adapter starts null, so it
                                            // runs loadingPopup and shows the response just
                                            // stored.
                                            getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                            Fragment fragment = new VideosFeedGridFragment();
                                            FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                                    R.anim.enter_from_left, R.anim.exit_to_right);
                                            fragmentTransaction.replace(R.id.frame_container, fragment, "videosgrid")
                                                    .addToBackStack("videosgrid").commit();
                                        }
                                    });
                            refreshsnackbar.show();
                        }
                        db.deleteResponse("http://203.0.113.10/~feeds/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/videofeed.php?lang=" + lang + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos));
                    } else if (cachedCount == 0) {
                        asyncprocess(result);
                        resultcode();
                    }
                    db.addoffline(new Contact("http://203.0.113.10/~feeds/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/videofeed.php?lang=" + lang + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos), result));
                }
            } catch (Exception ex) {
                // On failure the stored first page is deleted as well as logged, so a response
                // that breaks handling is not reused on the next visit.
                if (getLifecycleActivity() != null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", bundle3);
                    SharedPreferences languagepref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = languagepref.getString("lang", "");
                    if (db.getResponseCount("http://203.0.113.10/~feeds/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/videofeed.php?lang=" + lang + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos)) > 0) {
                        db.deleteResponse("http://203.0.113.10/~feeds/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/videofeed.php?lang=" + lang + "&appvideos=" + getLifecycleActivity().getString(R.string.appvideos));
                    }
                }
            }
        }
    }

    private static Typeface typeFace;
    /**
     * Kept so onStop can remove it, since an indefinite snackbar never hides by itself.
     */
    Snackbar refreshsnackbar;
    @Override
    public void onStop() {
        if (refreshsnackbar!=null)
            refreshsnackbar.dismiss();
        super.onStop();
    }

    /**
     * Stays null until resultcode first shows items. onActivityCreated uses it to tell a first
     * creation from a rebuilt view.
     */
    RecyclerViewAdapterVideo adapter = null;

    /**
     * Empties the shared item list and cancels both tasks with interruption. It then detaches the
     * adapter and puts back the toolbar's default title.
     */
    @Override
    public void onDestroy() {
        allItems.clear();
        try {
            if (firstPageTask != null)
                firstPageTask.cancel(true);
            if (nextPageTask!= null)
                nextPageTask.cancel(true);
        } catch (Exception ex) {
            Log.e(ex.getClass().getName(), ex.getMessage(), ex);
        }
        if (loadprogress != null)
            loadprogress.setVisibility(View.GONE);
        if (adapter != null) {
            list.setAdapter(null);
        }
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }

    /**
     * The mail intent's EXTRA_EMAIL takes an array of recipients, so the single feedback address
     * is wrapped in one.
     */
    private static String[] getFeedbackEmailAddress(){
        return new String[]{"feedback@mail.example"};
    }
}
