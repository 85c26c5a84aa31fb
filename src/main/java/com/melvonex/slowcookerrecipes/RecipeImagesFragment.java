/*
 * Shows the user's uploaded recipe images in a paged grid, loaded as JSON from a remote endpoint
 * keyed by the email saved in the "pref" shared preferences. onActivityCreated starts GetData for
 * the first page unless an adapter already exists. On success GetData attaches the adapter over
 * allItems and a scroll listener that starts GetData2 for each later page. The loading flag and
 * pageno keep one page request in flight at a time. itemsonclick runs GetData3 to delete one image
 * and then swaps in a fresh instance of this fragment, so the grid reloads from the first page;
 * load failures show a retry dialog or open an email chooser with the error details.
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class RecipeImagesFragment extends Fragment {
    View rootView;
    RecyclerView list;
    /**
     * Scratch values written by the background parse loops. After a parse, id holds the last
     * entry's id, or "" when the data array was empty, and both onPostExecute methods test it to
     * tell an empty result from a filled one.
     */
    String id, recipeid, imageurl, imagestatus;
    LinearLayout progressbacklin;
    ProgressBar loadprogress, loadprogress1;
    TextView emptyTitle, emptyHint;
    /**
     * Static, so it is shared by every instance; onActivityCreated reloads it each time.
     */
    private static Typeface typeFace;
    /**
     * Task references are kept only so onDestroy can cancel whichever requests are still running.
     */
    GetData getDataTask = null;
    GetData2 getDataPageTask = null;
    GetData3 deleteTask = null;
    /**
     * Backing list handed to the adapter. GetData fills it from its background thread before any
     * adapter exists; GetData2 appends to it only on the UI thread, followed by
     * notifyDataSetChanged.
     */
    List<Object> allItems = new ArrayList<Object>();
    RecyclerViewAdapterImages adapter = null;
    private GridLayoutManager lLayout;
    /**
     * totalItemCount and lastVisibleItem are refreshed on every scroll event. pageno counts pages
     * requested after the first, starting at 0, so the first scroll-triggered request sends
     * page=1.
     */
    int totalItemCount, lastVisibleItem,pageno=0;
    /**
     * True while a page request is running; the scroll listener starts no new request until
     * GetData2 clears it.
     */
    boolean loading=false;
    /**
     * How close to the end the last visible item must be before the next page is requested. For
     * example, with 20 items and last visible position 16, 20 <= 16 + 4 holds and a request
     * starts.
     */
    int visibleThreshold=4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recipeimages, container,
                false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The column count comes from the integer resource screen_size_finder, so it can differ by
        // screen configuration.
        lLayout = new GridLayoutManager(getLifecycleActivity(), getResources().getInteger(R.integer.screen_size_finder));
        // Every position spans one column, so each image takes exactly one grid cell.
        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        list = rootView.findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(
                getLifecycleActivity().getString(R.string.myrecipeimages));
        ((MainActivity) getLifecycleActivity()).getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);
        // Hides the search view that MainActivity exposes through a static field, since this
        // screen has no search.
        MainActivity.search.setVisibility(View.GONE);
        progressbacklin = rootView.findViewById(R.id.progressbacklin);
        loadprogress = rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        // The progress views and empty-state texts start hidden; the load results decide which
        // ones appear.
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);
        typeFace = ResourcesCompat.getFont(getLifecycleActivity(), R.font.roboto_light);
        emptyTitle = rootView.findViewById(R.id.tv1);
        emptyHint = rootView.findViewById(R.id.tv2);
        emptyTitle.setTypeface(typeFace, Typeface.BOLD);
        emptyHint.setTypeface(typeFace);
        emptyTitle.setVisibility(View.GONE);
        emptyHint.setVisibility(View.GONE);
        // A non-null adapter means this instance has already loaded data. In that case the list is
        // rebuilt from allItems with no new request; otherwise the first page is fetched.
        if(adapter==null){
            getDataTask = new GetData();
            SharedPreferences pref = this.getLifecycleActivity().getSharedPreferences("pref", MainActivity.MODE_PRIVATE);
            // The stored email is URL-encoded so characters such as @ or + survive as a query
            // value. The default is "" when no email is stored.
            String emailid = Uri.encode(pref.getString("email", ""));
            String url = "https://203.0.113.10/~appuser/recipesvideos/recipeimages.php?usermail=" + emailid;
            getDataTask.execute(url);

        }
        else{
            // Nothing is being fetched on this path, so the search-style spinner is hidden at
            // once.
            loadprogress1.setVisibility(View.INVISIBLE);
            adapter = new RecyclerViewAdapterImages(getLifecycleActivity(),allItems,RecipeImagesFragment.this);
            list.setAdapter(adapter);

            // Same paging listener as the one GetData.onPostExecute installs; it uses the same
            // pageno, loading and allItems state.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = lLayout.getItemCount();
                    lastVisibleItem = lLayout.findLastVisibleItemPosition();
                    // The check runs on every scroll callback, so the loading guard is what stops
                    // a burst of scroll events from starting several page requests.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        //bottom
                        pageno=pageno+1;
                        // Shows the bottom progress strip while the next page loads;
                        // GetData2.onPostExecute hides it on both success and failure.
                        progressbacklin.setVisibility(View.VISIBLE);
                        loadprogress.setVisibility(View.VISIBLE);
                        getDataPageTask = new GetData2();
                        SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MainActivity.MODE_PRIVATE);
                        String emailid = Uri.encode(pref.getString("email", ""));
                        String url = "https://203.0.113.10/~appuser/recipesvideos/recipeimages.php?usermail=" + emailid + "&page=" + pageno;
                        getDataPageTask.execute(url);

                        // Set after execute and cleared by GetData2.onPostExecute. It stays set
                        // when the returned page is empty, which ends paging.
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // cancel(true) interrupts the running request, and AsyncTask skips onPostExecute for a
        // cancelled task, so no callback touches the views after this.
        try {
            if (getDataTask != null)
                getDataTask.cancel(true);
            if (getDataPageTask != null)
                getDataPageTask.cancel(true);
            if (deleteTask != null)
                deleteTask.cancel(true);
        } catch (Exception ex) {
            Log.e(ex.getClass().getName(), ex.getMessage(), ex);
        }
        if(loadprogress!=null)loadprogress.setVisibility(View.INVISIBLE);
        // The adapter is detached only if one was created; if no data loaded, the list never had
        // one.
        if(adapter!=null)list.setAdapter(null);
        // Clearing allItems means a rebuilt instance starts from an empty list.
        allItems.clear();
        super.onDestroy();
    }

    /**
     * Fetches the first page, fills allItems in the background, and on the UI thread chooses
     * between the offline dialog, the empty state and the populated grid.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... uri) {
            String responseText = null;
            BufferedInputStream in;
            BufferedReader streamReader = null;
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(
                        uri[0]).openConnection();
                in = new BufferedInputStream(urlConnection.getInputStream());
                streamReader = new BufferedReader(
                        new InputStreamReader(in));
                String inputStr;
                // Lines are joined with no separator, which is enough for JSON parsing because
                // line breaks there are only whitespace.
                StringBuffer strbuf = new StringBuffer("");
                while ((inputStr = streamReader.readLine()) != null) {
                    strbuf = strbuf.append(inputStr);
                }
                streamReader.close();
                responseText = strbuf.toString();

                JSONObject jObject = new JSONObject(
                        responseText);
                // The body must be an object whose "data" field is an array of objects with string
                // id, recipeid, imageurl and imagestatus. Any other shape throws, the exception is
                // swallowed, and the method returns null.
                JSONArray jArray = (JSONArray) jObject.get("data");

                // Resetting these before the loop is what leaves id as "" when the array is empty,
                // which onPostExecute reads as "no images".
                id = "";
                recipeid = "";
                imageurl = "";
                imagestatus = "";
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jarrayText = (JSONObject) jArray.get(i);
                    id = (String) jarrayText.get("id");
                    recipeid = (String) jarrayText.get("recipeid");
                    imageurl = (String) jarrayText.get("imageurl");
                    imagestatus = (String) jarrayText.get("imagestatus");
                    allItems.add(new ItemObjectImage(id, recipeid, imageurl, imagestatus));

                }

                // The raw text is returned only when the whole parse succeeds. Every failure falls
                // through to null, which onPostExecute treats as a connection error.
                return responseText;

            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
            } finally {
                // This close also covers the paths where reading or parsing throws. On the normal
                // path the reader has already been closed once.
                if (streamReader != null) {
                    try {
                        streamReader.close();
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            loadprogress1.setVisibility(View.INVISIBLE);
            try {
                // A null response opens a non-cancelable dialog. Retry repeats the first-page
                // request, exit finishes the activity, and cancel acts as a back press.
                if (response == null) {
                    LayoutInflater factory = LayoutInflater
                            .from(getLifecycleActivity());
                    final View centerview = factory.inflate(
                            R.layout.custom_offline_alertbox, null);
                    // These two views in the offline layout lead to other screens; each handler
                    // pops the current back-stack entry before replacing, so this screen is
                    // swapped out rather than stacked under the new one.
                    final TextView item9 = centerview.findViewById(R.id.item9);
                    final TextView item10 = centerview
                            .findViewById(R.id.item10);
                    final AlertDialog conDialog = new AlertDialog.Builder(
                            getLifecycleActivity())
                            .setTitle(
                                    getLifecycleActivity().getString(
                                            R.string.connection_error))
                            .setCancelable(false)
                            .setView(centerview)
                            .setPositiveButton(
                                    getLifecycleActivity().getString(
                                            R.string.retry),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            // A new GetData is needed because an AsyncTask
                                            // instance can only be executed once.
                                            getDataTask = new GetData();
                                            SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MainActivity.MODE_PRIVATE);
                                            String emailid = Uri.encode(pref.getString("email", ""));
                                            String url = "https://203.0.113.10/~appuser/recipesvideos/recipeimages.php?usermail=" + emailid;
                                            getDataTask.execute(url);
                                        }
                                    })
                            .setNegativeButton(
                                    getLifecycleActivity().getString(
                                            R.string.exit),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            getLifecycleActivity().finish();
                                        }
                                    })
                            .setNeutralButton(
                                    getLifecycleActivity().getString(
                                            R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            getLifecycleActivity().onBackPressed();
                                        }
                                    }).create();
                    conDialog.show();
                    item9.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            getLifecycleActivity().getSupportFragmentManager().popBackStack();
                            FindPeopleFragment newFragment = new FindPeopleFragment();
                            FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.enter_from_right,
                                    R.anim.exit_to_left, R.anim.enter_from_left,
                                    R.anim.exit_to_right);
                            transaction.replace(R.id.frame_container, newFragment,
                                    "favorites")
                                    .addToBackStack("favorites").commit();
                            try {
                                conDialog.dismiss();
                            } catch (Exception ex) {
                                Log.e(ex.getClass().getName(), ex.getMessage(), ex);
                            }

                        }

                    });

                    item10.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            getLifecycleActivity().getSupportFragmentManager().popBackStack();
                            ShoppinglistFragment newFragment = new ShoppinglistFragment();
                            FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.enter_from_right,
                                    R.anim.exit_to_left, R.anim.enter_from_left,
                                    R.anim.exit_to_right);
                            transaction.replace(R.id.frame_container, newFragment,
                                    "shoppinglist")
                                    .addToBackStack("shoppinglist").commit();
                            try {
                                conDialog.dismiss();
                            } catch (Exception ex) {
                                Log.e(ex.getClass().getName(), ex.getMessage(), ex);
                            }

                        }

                    });

                } else if (id.equals("")) {
                    // An empty data array shows the empty-state texts. No adapter or scroll
                    // listener is created, so no further pages are requested.
                    emptyTitle.setVisibility(View.VISIBLE);
                    emptyHint.setVisibility(View.VISIBLE);

                } else {
                    emptyTitle.setVisibility(View.GONE);
                    emptyHint.setVisibility(View.GONE);
                    // On first load, the adapter is created only here.
                    adapter =new RecyclerViewAdapterImages(getLifecycleActivity(),allItems,RecipeImagesFragment.this);
                    list.setAdapter(adapter);
                    list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            totalItemCount = lLayout.getItemCount();
                            lastVisibleItem = lLayout.findLastVisibleItemPosition();
                            // Same trigger rule as the listener in onActivityCreated. With 10
                            // items and last visible position 6, 10 <= 6 + 4 holds and page
                            // pageno+1 is requested.
                            if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                //bottom
                                pageno=pageno+1;
                                progressbacklin.setVisibility(View.VISIBLE);
                                loadprogress.setVisibility(View.VISIBLE);
                                getDataPageTask = new GetData2();
                                SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MainActivity.MODE_PRIVATE);
                                String emailid = Uri.encode(pref.getString("email", ""));
                                String url = "https://203.0.113.10/~appuser/recipesvideos/recipeimages.php?usermail=" + emailid + "&page=" + pageno;
                                getDataPageTask.execute(url);

                                loading = true;
                            }
                        }
                    });
                }

            } catch (Exception ex) {

                // Any exception while handling the result opens an email chooser. The body holds
                // the exception, the line number of its top stack frame, the class name and the
                // raw response. It is skipped when the fragment is no longer attached to an
                // activity.
                if (getLifecycleActivity() != null) {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL,
                            RecipeImagesFragment.getFeedbackEmailAddress());
                    emailIntent.putExtra(
                            Intent.EXTRA_SUBJECT,
                            getString(getLifecycleActivity()
                                    .getApplicationInfo().labelRes));

                    emailIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            "_________________\nException : "
                                    + ex.toString()
                                    + "\nLine no : "
                                    + ex.getStackTrace()[0].getLineNumber()
                                    + "\nClassname : "
                                    + this.getClass().getName()
                                    .toString() + "\n\nResponse Data : "
                                    + response
                                    + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                    getLifecycleActivity().startActivity(
                            Intent.createChooser(
                                    emailIntent,
                                    "Drop us a mail to resolve this issue and improve the app!"));
                }

            }

        }

    }

    /**
     * Fetches one later page into its own list and merges it into allItems only on the UI thread,
     * then updates pageno and loading for the scroll listener.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {
        /**
         * Each GetData2 is a new instance, so this list holds only the page that instance fetched.
         */
        List<Object> pageItems = new ArrayList<Object>();

        @Override
        protected String doInBackground(String... uri) {
            String responseText = null;
            BufferedInputStream in;
            BufferedReader streamReader = null;
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(
                        uri[0]).openConnection();
                in = new BufferedInputStream(urlConnection.getInputStream());
                streamReader = new BufferedReader(
                        new InputStreamReader(in));
                String inputStr;
                StringBuffer strbuf = new StringBuffer("");
                while ((inputStr = streamReader.readLine()) != null) {
                    strbuf = strbuf.append(inputStr);
                }
                streamReader.close();
                responseText = strbuf.toString();

                JSONObject jObject = new JSONObject(
                        responseText);
                JSONArray jArray = (JSONArray) jObject.get("data");

                id = "";
                recipeid = "";
                imageurl = "";
                imagestatus = "";
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jarrayText = (JSONObject) jArray.get(i);
                    id = (String) jarrayText.get("id");
                    recipeid = (String) jarrayText.get("recipeid");
                    imageurl = (String) jarrayText.get("imageurl");
                    imagestatus = (String) jarrayText.get("imagestatus");
                    // Items go into pageItems rather than allItems, so the adapter's list is never
                    // changed from the background thread.
                    pageItems.add(new ItemObjectImage(id, recipeid, imageurl, imagestatus));

                }

                return responseText;

            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
            } finally {
                if (streamReader != null) {
                    try {
                        streamReader.close();
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            loadprogress1.setVisibility(View.INVISIBLE);

            try {
                if (response != null) {

                    progressbacklin.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);
                    // A non-empty page is appended and loading is cleared so scrolling can ask for
                    // more. An empty page leaves loading true, so this instance makes no further
                    // page requests.
                    if(id.length()!=0){
                        allItems.addAll(pageItems);
                        adapter.notifyDataSetChanged();
                        loading=false;
                    }
                } else {
                    progressbacklin.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);
                    // On failure pageno is rolled back, so the next trigger asks for the same page
                    // again. For example, a failed page 3 sets pageno back to 2, and the next
                    // scroll requests page 3 again.
                    pageno=pageno-1;
                    loading=false;
                }

            } catch (Exception ex) {

                if (getLifecycleActivity() != null) {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL,
                            RecipeImagesFragment.getFeedbackEmailAddress());
                    emailIntent.putExtra(
                            Intent.EXTRA_SUBJECT,
                            getString(getLifecycleActivity()
                                    .getApplicationInfo().labelRes));

                    emailIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            "_________________\nException : "
                                    + ex.toString()
                                    + "\nLine no : "
                                    + ex.getStackTrace()[0].getLineNumber()
                                    + "\nClassname : "
                                    + this.getClass().getName()
                                    .toString() + "\n\nResponse Data : "
                                    + response
                                    + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                    getLifecycleActivity().startActivity(
                            Intent.createChooser(
                                    emailIntent,
                                    "Drop us a mail to resolve this issue and improve the app!"));
                }

            }

        }

    }

    /**
     * Sends a delete request for the given image id under the stored email. The grid changes only
     * after GetData3 gets a response.
     */
    public void itemsonclick(String id) {
        deleteTask = new GetData3();

        SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MainActivity.MODE_PRIVATE);
        String emailid = Uri.encode(pref.getString("email", ""));
        String url = "https://203.0.113.10/~appuser/recipesvideos/imagedelete.php?usermail="
                        + emailid + "&id=" + id;
        deleteTask.execute(url);


    }

    /**
     * Runs the delete request. Only the fact that a body was read is checked; its content is not
     * inspected.
     */
    public class GetData3 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... uri) {
            String responseText = null;
            BufferedInputStream in;
            BufferedReader streamReader = null;
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(
                        uri[0]).openConnection();
                in = new BufferedInputStream(urlConnection.getInputStream());
                // This reader decodes the response as UTF-8, while the other two tasks use the
                // platform's default charset.
                streamReader = new BufferedReader(
                        new InputStreamReader(in, "UTF-8"));
                String inputStr;
                StringBuffer strbuf = new StringBuffer("");
                while ((inputStr = streamReader.readLine()) != null) {
                    strbuf = strbuf.append(inputStr);
                }
                streamReader.close();
                responseText = strbuf.toString();

                return responseText;

            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
            } finally {
                if (streamReader != null) {
                    try {
                        streamReader.close();
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Any non-null response counts as a successful delete. A null response changes nothing
            // on screen.
            if(response!=null){
                // The current back-stack entry is popped and a fresh instance is pushed under
                // "grid". The new instance has no adapter, so it reloads from the first page, and
                // the back-stack depth stays the same.
                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                RecipeImagesFragment newFragment = new RecipeImagesFragment();
                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                        R.anim.enter_from_left, R.anim.exit_to_right);
                transaction.replace(R.id.frame_container, newFragment, "grid")
                        .addToBackStack("grid").commit();
            }
        }

    }

    /**
     * Supplies the recipient list used by both error-report email intents.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@example.com"};
    }
}
