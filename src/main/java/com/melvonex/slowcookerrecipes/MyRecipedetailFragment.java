/*
 * Displays one of the user's own recipes, identified by the "ids" fragment argument, and lets the
 * user share, edit or delete it. onActivityCreated sets up ads, fonts and views, then loadingPopup
 * starts GetData, whose background step downloads the recipe JSON and writes it into this
 * fragment's string fields before onPostExecute renders them on the main thread. A successful
 * response is stored in DatabaseHandler under its request URL. On failure that stored copy is
 * parsed and shown instead, and with no copy a connection-error dialog offers a retry. GetData2
 * sends the delete request and then opens MyRecipesFragment, and onDestroy cancels both tasks.
 */
package com.melvonex.slowcookerrecipes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields pass data from the background task to the UI. GetData.doInBackground assigns the
 * recipe strings, onPostExecute reads and rewrites them into display form, and click listeners
 * created later read those final values when tapped.
 */
public class MyRecipedetailFragment extends Fragment {

    /**
     * Inflated view kept from onCreateView. Every later lookup goes through it, including those
     * inside click listeners and the font seek bar callback.
     */
    View rootView;
    /**
     * Re-fetched with getInstance in the error paths, so it is only ever the shared analytics
     * instance for the activity.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Card holding the recipe content. It is made visible as soon as any GetData result arrives
     * and hidden again when neither the network nor the cache yields data.
     */
    CardView cardholder;
    /**
     * Spinner that is hidden in GetData.onPostExecute and shown again on retry. onDestroy also
     * hides it, so it must already be assigned by then.
     */
    ProgressBar loadprogress;
    /**
     * Static, so the fonts loaded in onActivityCreated are shared by every instance of this
     * fragment. typeFace styles the section headings and itypeFace, the light face, styles the
     * body text.
     */
    private static Typeface typeFace;
    private static Typeface itypeFace;
    /**
     * Recipe fields assigned by GetData. Each starts as an empty string and has the matching value
     * of every element in the JSON "data" array appended, so with one element it is just that
     * element's value. ingradiants and description are then wrapped in "<br> " markers, which
     * later steps strip again.
     */
    String ids, name, imageurl, description, ingradiants, tduration, servings, calories, nutritionalfacts, language;
    /**
     * Results of splitting name and imageurl on "xstream". Only mimageurl[0] is read, for the
     * header image.
     */
    String[] mname, mimageurl;
    ImageView imgheader;
    ImageView shareButton;
    /**
     * Ingredient list and its adapter. Both are created only by a successful render, and onDestroy
     * detaches the adapter only when both exist.
     */
    RecyclerView inglist;
    private LinearLayoutManager inglLayout;
    RecyclerViewAdapterIngredient ingadapter;
    /**
     * Kept after cleaning. androidwearcontent1 is the ingredient text with a "<br> " prefix
     * restored, and androidwearcontent is the cleaned description before its leading marker is
     * cut.
     */
    String androidwearcontent,androidwearcontent1;

    /**
     * Recipe id read from the "ids" argument. It keys the detail URL, the cache entry, the edit
     * arguments and the delete request.
     */
    String rqstid;
    private ImageView btnwear;
    private TextView addwear;
    private TextView addshare;


    /**
     * Edit and delete buttons. Their click listeners are attached only in the branch of
     * GetData.onPostExecute that handles a network response, not when the recipe is rendered from
     * the cache.
     */
    Button editrecipe,deleterecipe;
    /**
     * Latest task references, kept so onDestroy can cancel them. A retry replaces recipeTask with
     * a new instance.
     */
    GetData recipeTask;
    GetData2 deleteTask;
    /**
     * Local store for offline copies. Responses are counted, read, deleted and added using the
     * full request URL string as the key.
     */
    DatabaseHandler db;
    /**
     * Cleaner applied to the name, the ingredients and the description before they are displayed.
     */
    Htmlencodingcleaner htmlremove;


    /**
     * Only inflates the layout. All view wiring waits for onActivityCreated, which relies on
     * rootView being set here.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_detailsmyrecipe, container, false);
        // Returned without attaching, because the framework adds it to the container itself.
        return rootView;
    }

    /**
     * Runs once the host activity exists. It logs an analytics event, adjusts MainActivity's
     * toolbar and shared controls, sets up the ad, binds the views and fonts, and then starts
     * loading the recipe. The casts assume the host is MainActivity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Firebase analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        // Analytics event "myrecipedetail" with a single constant parameter, logged each time the
        // view is set up.
        Bundle bundle = new Bundle();
        bundle.putString("special", "special");
        mFirebaseAnalytics.logEvent("myrecipedetail", bundle);


        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // MainActivity exposes result and search as static fields. This screen sets the selection
        // to 6, without the second-argument behavior, and hides search while it is shown.
        MainActivity.result.setSelection(6L, false);
        MainActivity.search.setVisibility(View.GONE);

        htmlremove = new Htmlencodingcleaner();

        //adview
        final AdView adView = (AdView) rootView.findViewById(R.id.adViewdetail);
        // The ad starts GONE, taking no layout space, and becomes visible only from onAdLoaded. A
        // failed load, or a premium user, leaves it hidden.
        adView.setVisibility(View.GONE);
        // Both flags default to 0 when absent. Ads load only when premiumuser is 0, and
        // termsaccept chooses between a plain request and one that carries the "npa" extra.
        SharedPreferences getpref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        Integer premiumuser = getpref.getInt("premiumuser", 0);
        Integer termsaccept = getpref.getInt("termsaccept", 0);
        if (premiumuser == 0) {
            // Any termsaccept other than 2, including the default of 0, gets a request with no
            // network extras.
            if (termsaccept != 2) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }else{
                // When termsaccept is 2, the request carries an extras bundle for AdMobAdapter
                // with npa set to "1". AdMob reads this as a request for non-personalized ads.
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        // These lookups depend on onCreateView having run. loadprogress and cardholder are toggled
        // by GetData, and the edit and delete buttons get their listeners there.
        imgheader = (ImageView) rootView.findViewById(R.id.imgheader);
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatedetail);
        cardholder=(CardView)rootView.findViewById(R.id.cardholder);
        // Opened with the activity context. GetData.onPostExecute uses it for the offline cache.
        db=new DatabaseHandler(getLifecycleActivity());

        shareButton = (ImageView) rootView.findViewById(R.id.sharebutton);
        btnwear = (ImageView) rootView.findViewById(R.id.btnwear);
        addwear = (TextView) rootView.findViewById(R.id.addwear);
        addshare = (TextView) rootView.findViewById(R.id.addshare);
        editrecipe = (Button) rootView.findViewById(R.id.recipeedit);
        deleterecipe = (Button) rootView.findViewById(R.id.recipedelete);

        LinearLayout linwear = (LinearLayout) rootView.findViewById(R.id.linwear);

        //Typeface
        typeFace = ResourcesCompat.getFont(getLifecycleActivity(), R.font.roboto);
        itypeFace = ResourcesCompat.getFont(getLifecycleActivity(), R.font.roboto_light);
        // Tapping the watch row builds and shows a dialog holding the dialogbox_unitchart layout.
        // No buttons are added to it.
        linwear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
                final View dialogLayout = inflater.inflate(R.layout.dialogbox_unitchart, null);
                builder.setView(dialogLayout);
                builder.show();

            }
        });

        //Get data
        rqstid = getArguments().getString("ids");

        // Starts the download. Everything else on screen is filled in when GetData finishes.
        loadingPopup();
    }

    /**
     * Builds the detail URL from a path segment in a string resource and rqstid, then runs a fresh
     * GetData. The same string is rebuilt in onPostExecute and on retry, and it must stay
     * identical because it is also the cache key.
     */
    private void loadingPopup() {

        recipeTask = new GetData();
        String url = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/" + "myrecipedetail.php?id=" + rqstid+"";
        recipeTask.execute(url);
    }


    /**
     * Downloads and parses the recipe off the main thread. doInBackground writes the fragment's
     * recipe fields directly and returns the raw response only if both the download and the parse
     * succeed. onPostExecute treats null as failure.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            // Stays null unless the whole body is read and parsed.
            String result = null;

            BufferedReader reader = null;
            try {
                URL url = new URL(params[0]);


                // Plain GET with the connection's default settings.
                // HttpURLConnection.getInputStream throws an IOException for error statuses of 400
                // and above, so those land in the IOException handler.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                reader = new BufferedReader(new InputStreamReader(bis, "UTF-8"));
                // readLine strips line terminators and they are not added back, so the body is
                // joined into one line. For JSON this is harmless, because raw newlines may appear
                // only between tokens.
                StringBuffer sb = new StringBuffer("");
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                result = sb.toString();

                // Expects an object holding a "data" array. A non-JSON body, a missing key or a
                // non-string value throws and is caught below, returning null so the cache
                // fallback runs.
                JSONObject myJSON =
                        new JSONObject(result);
                JSONArray jsonArray = myJSON.getJSONArray("data");
                // Fields are reset before the loop so that values from an earlier run, such as
                // before a retry, are not appended to.
                ids = "";
                name = "";
                imageurl = "";
                description = "";
                ingradiants = "";
                tduration = "";
                servings = "";
                calories = "";
                nutritionalfacts = "";
                language = "";
                // Every element's values are appended to the same fields. For two elements named
                // "A" and "B", name becomes "AB". An empty array leaves every field empty, so
                // language is then not "en".
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    // Each cast requires a JSON string. A numeric value is parsed as a Number, so
                    // the cast throws ClassCastException and the generic handler returns null.
                    ids += (String) c.get("id");
                    name += (String) c.get("name");
                    imageurl += (String) c.get("imageurl");
                    description += (String) c.get("description");
                    ingradiants += (String) c.get("ingradiants");
                    tduration += (String) c.get("tduration");
                    servings += (String) c.get("servings");
                    calories += (String) c.get("calories");
                    nutritionalfacts += (String) c.get("nutritionalfacts");
                    language += (String) c.get("ln");

                }

                // Wraps both texts in a leading and a trailing "<br> ", five characters each. The
                // render step cuts the first five characters and subtracts marker pieces from its
                // split counts, so it relies on these markers being present.
                ingradiants = "<br> " + ingradiants + "<br> ";

                description = "<br> " + description + "<br> ";

                // Rewrites size tokens in the image URL to request a larger picture. For example,
                // "w_266,h_182" becomes "w_615,h_460" and "width=266" becomes "width=615", and
                // URLs without these tokens pass through unchanged. The arguments are regular
                // expressions, but they contain no special characters.
                imageurl = imageurl.replaceAll("width=266", "width=615");
                imageurl = imageurl.replaceAll("height=182", "height=460");
                imageurl = imageurl.replaceAll("w_266", "w_615");
                imageurl = imageurl.replaceAll("h_182", "h_460");
            } catch (IOException e) {
                // An IOException is only printed, so result stays null. Any other exception,
                // chiefly from the JSON parsing or the casts, returns null at once. In both cases
                // the finally block still runs.
                e.printStackTrace();
            } catch (Exception e) {
                return null;
            } finally {
                // Closes the reader a second time on success, which a BufferedReader treats as a
                // no-op. If the connection failed before reader was assigned, close throws a
                // NullPointerException and this returns null, the same value a failure produces
                // anyway.
                try {
                    reader.close();
                } catch (Exception e) {
                    return null;
                }
            }

            // Non-null only after a full read and parse, in which case the fields above hold the
            // parsed recipe.
            return result;
        }


        /**
         * Runs on the main thread. A null result means the download or the parse failed: the
         * cached copy for this URL is rendered if one exists, otherwise an error dialog is shown.
         * A non-null result replaces the cached copy and renders the fields parsed in
         * doInBackground. Any exception escaping the rendering goes to the outer handler.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Progress is hidden and the content shown before it is known which branch runs. The
            // no-cache branch hides the card again.
            loadprogress.setVisibility(View.INVISIBLE);
            cardholder.setVisibility(View.VISIBLE);
            try {
                if (result == null) {
                    // This string must match the URL GetData fetched character for character, or
                    // the lookup misses the stored response.
                    int responseCount = db.getResponseCount("http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/" + "myrecipedetail.php?id=" + rqstid+"");
                    if (responseCount > 0)
                    {
                        // Re-parses the stored raw response with the same rules as doInBackground,
                        // since the failed run may have left the fields null or only partly
                        // filled.
                        String offline = db.getResponse("http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/" + "myrecipedetail.php?id=" + rqstid+"");
                        try {
                            JSONObject myJSON =
                                    new JSONObject(offline);
                            JSONArray jsonArray = myJSON.getJSONArray("data");
                            ids = "";
                            name = "";
                            imageurl = "";
                            description = "";
                            ingradiants = "";
                            tduration = "";
                            servings = "";
                            calories = "";
                            nutritionalfacts = "";
                            language = "";
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject c = jsonArray.getJSONObject(i);
                                ids += (String) c.get("id");
                                name += (String) c.get("name");
                                imageurl += (String) c.get("imageurl");
                                description += (String) c.get("description");
                                ingradiants += (String) c.get("ingradiants");
                                tduration += (String) c.get("tduration");
                                servings += (String) c.get("servings");
                                calories += (String) c.get("calories");
                                nutritionalfacts += (String) c.get("nutritionalfacts");
                                language += (String) c.get("ln");
                            }
                            ingradiants = "<br> " + ingradiants + "<br> ";

                            description = "<br> " + description + "<br> ";

                            imageurl = imageurl.replaceAll("width=266", "width=615");
                            imageurl = imageurl.replaceAll("height=182", "height=460");
                            imageurl = imageurl.replaceAll("w_266", "w_615");
                            imageurl = imageurl.replaceAll("h_182", "h_460");
                        } catch (Exception exception) {

                        }

                        // The cleaned name feeds the toolbar title, the header text, the share
                        // text and the ingredient adapter.
                        name = htmlremove.htmlcontentclearer(name);

                        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(name);
                        // split always returns at least one element. When "xstream" is absent,
                        // element 0 is the whole string, so mimageurl[0] is always defined.
                        mname = name.split("xstream");
                        mimageurl = imageurl.split("xstream");

                        // Icons and labels are set here from string resources rather than being
                        // left to the layout.
                        btnwear.setImageResource(R.drawable.ic_watch);
                        addwear.setText(getLifecycleActivity().getString(R.string.getonwatch));
                        addwear.setTypeface(itypeFace);
                        addshare.setText(getLifecycleActivity().getString(R.string.sharerecipe));
                        addshare.setTypeface(itypeFace);
                        TextView serv = (TextView) rootView.findViewById(R.id.sertext);
                        serv.setText(servings);
                        serv.setTypeface(itypeFace);
                        TextView cal = (TextView) rootView.findViewById(R.id.caltext);
                        cal.setText(calories);
                        cal.setTypeface(itypeFace);

                        TextView showservings = (TextView) rootView.findViewById(R.id.sertext2);
                        showservings.setText(getLifecycleActivity().getString(R.string.servings));
                        showservings.setTypeface(itypeFace);
                        TextView showcalories = (TextView) rootView.findViewById(R.id.caltext2);
                        showcalories.setText(getLifecycleActivity().getString(R.string.calories));
                        showcalories.setTypeface(itypeFace);

                        ImageView img1 = (ImageView) rootView.findViewById(R.id.imageView1);
                        img1.setImageResource(R.drawable.calory);

                        ImageView img2 = (ImageView) rootView.findViewById(R.id.imageView2);
                        img2.setImageResource(R.drawable.serves);
                        // Nutrition values are expected as "<br>"-separated text holding eight
                        // entries, in the same order as the dialog's labels: total fat, saturated
                        // fat, cholesterol, sodium, total carbohydrate, dietary fiber, sugars and
                        // protein.
                        final String[] nutritionalfactstr = nutritionalfacts.split("<br>");
                        LinearLayout nutfacts = (LinearLayout) rootView.findViewById(R.id.nutfacts);
                        // Each tap builds a new titleless dialog with a transparent window
                        // background, so only the custom layout's own shape shows.
                        nutfacts.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final Dialog dialog = new Dialog(getLifecycleActivity());
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.custom_alertbox);
                                TextView txt = (TextView) dialog.findViewById(R.id.nutdialoghead);
                                txt.setText(getLifecycleActivity().getString(R.string.nutrifacts));
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                // Rows are filled in order, and the first missing value throws
                                // ArrayIndexOutOfBoundsException, which the catch swallows. With
                                // five values, rows one to five are complete, row six gets its
                                // label but keeps the layout's value text, and rows seven and
                                // eight are untouched. The dialog is shown either way.
                                try {
                                    TextView nutitem1 = (TextView) dialog.findViewById(R.id.item1);
                                    nutitem1.setTypeface(itypeFace);
                                    nutitem1.setText(getLifecycleActivity().getString(R.string.totalfat));
                                    TextView tnutitem1 = (TextView) dialog.findViewById(R.id.titem1);
                                    tnutitem1.setTypeface(itypeFace);
                                    tnutitem1.setText(nutritionalfactstr[0]);

                                    TextView nutitem2 = (TextView) dialog.findViewById(R.id.item2);
                                    nutitem2.setTypeface(itypeFace);
                                    nutitem2.setText(getLifecycleActivity().getString(R.string.saturatedfat));
                                    TextView tnutitem2 = (TextView) dialog.findViewById(R.id.titem2);
                                    tnutitem2.setText(nutritionalfactstr[1]);
                                    tnutitem2.setTypeface(itypeFace);

                                    TextView nutitem3 = (TextView) dialog.findViewById(R.id.item3);
                                    nutitem3.setTypeface(itypeFace);
                                    nutitem3.setText(getLifecycleActivity().getString(R.string.cholesterol));
                                    TextView tnutitem3 = (TextView) dialog.findViewById(R.id.titem3);
                                    tnutitem3.setText(nutritionalfactstr[2]);
                                    tnutitem3.setTypeface(itypeFace);

                                    TextView nutitem4 = (TextView) dialog.findViewById(R.id.item4);
                                    nutitem4.setTypeface(itypeFace);
                                    nutitem4.setText(getLifecycleActivity().getString(R.string.sodium));
                                    TextView tnutitem4 = (TextView) dialog.findViewById(R.id.titem4);
                                    tnutitem4.setText(nutritionalfactstr[3]);
                                    tnutitem4.setTypeface(itypeFace);

                                    TextView nutitem5 = (TextView) dialog.findViewById(R.id.item5);
                                    nutitem5.setTypeface(itypeFace);
                                    nutitem5.setText(getLifecycleActivity().getString(R.string.totalcarbo));
                                    TextView tnutitem5 = (TextView) dialog.findViewById(R.id.titem5);
                                    tnutitem5.setText(nutritionalfactstr[4]);
                                    tnutitem5.setTypeface(itypeFace);

                                    TextView nutitem6 = (TextView) dialog.findViewById(R.id.item6);
                                    nutitem6.setTypeface(itypeFace);
                                    nutitem6.setText(getLifecycleActivity().getString(R.string.dietaryfiber));
                                    TextView tnutitem6 = (TextView) dialog.findViewById(R.id.titem6);
                                    tnutitem6.setText(nutritionalfactstr[5]);
                                    tnutitem6.setTypeface(itypeFace);

                                    TextView nutitem7 = (TextView) dialog.findViewById(R.id.item7);
                                    nutitem7.setTypeface(itypeFace);
                                    nutitem7.setText(getLifecycleActivity().getString(R.string.sugars));
                                    TextView tnutitem7 = (TextView) dialog.findViewById(R.id.titem7);
                                    tnutitem7.setText(nutritionalfactstr[6]);
                                    tnutitem7.setTypeface(itypeFace);

                                    TextView nutitem8 = (TextView) dialog.findViewById(R.id.item8);
                                    nutitem8.setTypeface(itypeFace);
                                    nutitem8.setText(getLifecycleActivity().getString(R.string.protein));
                                    TextView tnutitem8 = (TextView) dialog.findViewById(R.id.titem8);
                                    tnutitem8.setText(nutritionalfactstr[7]);
                                    tnutitem8.setTypeface(itypeFace);

                                } catch (Exception e) {
                                }

                                dialog.show();

                            }
                        });

                        //Ingredients
                        LinearLayout inghead = (LinearLayout) rootView.findViewById(R.id.inghead);
                        // Section headings use the regular font, while body text uses the light
                        // one.
                        TextView ingtitle = (TextView) rootView.findViewById(R.id.textView4);
                        ingtitle.setText(getLifecycleActivity().getString(R.string.ingredients));
                        ingtitle.setTypeface(typeFace);

                        TextView ingredcount = (TextView) rootView.findViewById(R.id.ingcount);
                        // Counts the pieces of the still-wrapped ingredient string. Raw text
                        // "a<br>b<br>c" is wrapped as "<br> a<br>b<br>c<br> ", which splits into
                        // "", " a", "b", "c" and " ", five pieces in all. English subtracts both
                        // marker pieces to show 3, while other languages subtract only one.
                        String[] ingarr = ingradiants.split("<br>");
                        if (language.equals("en")) {
                            ingredcount.setText((ingarr.length - 2) + "\n" + getLifecycleActivity().getString(R.string.ingcount));
                        }else{
                            ingredcount.setText((ingarr.length - 1) + "\n" + getLifecycleActivity().getString(R.string.ingcount));
                        }
                        ingredcount.setTypeface(typeFace);

                        TextView dirtitle = (TextView) rootView.findViewById(R.id.textView5);
                        dirtitle.setText(getLifecycleActivity().getString(R.string.directions));
                        dirtitle.setTypeface(typeFace);
                        //Directions
                        LinearLayout dirhead = (LinearLayout) rootView.findViewById(R.id.dirhead);
                        // Row that opens the font-size dialog for the directions text.
                        ImageView fontimg = (ImageView) rootView.findViewById(R.id.fontimg);
                        fontimg.setImageResource(R.drawable.fontchan);
                        TextView fontsizetxt = (TextView) rootView.findViewById(R.id.fsize);
                        fontsizetxt.setText(getLifecycleActivity().getString(R.string.fontsize));
                        fontsizetxt.setTypeface(typeFace);
                        LinearLayout fontlin = (LinearLayout) rootView.findViewById(R.id.fontlin);
                        // Opens a dialog anchored to the bottom at full width, without dimming
                        // what lies behind it. Its seek bar sets the directions text size.
                        fontlin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final Dialog dialog = new Dialog(getLifecycleActivity());
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.fontchange);
                                Window window = dialog.getWindow();
                                WindowManager.LayoutParams wlp = window.getAttributes();
                                wlp.gravity = Gravity.BOTTOM;
                                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                // Clears only the dim-behind bit and keeps every other window
                                // flag.
                                wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                                window.setAttributes(wlp);
                                SeekBar seekBar = dialog.findViewById(R.id.your_dialog_seekbar);
                                // setProgress(14) followed by incrementProgressBy(1) leaves the
                                // thumb at 15, and setMax(24) limits the range to 0 to 24. The
                                // listener is attached afterwards, so this starting value neither
                                // resizes the text nor fills the size label.
                                seekBar.setProgress(14);
                                seekBar.incrementProgressBy(1);
                                seekBar.setMax(24);
                                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                    int topsize;

                                    @Override
                                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                        // Each change shows the number in the label and applies it
                                        // directly as the size in sp of the directions text, so
                                        // progress 18 gives 18sp.
                                        TextView itemsize = dialog.findViewById(R.id.df);
                                        itemsize.setText(String.valueOf(progress));
                                        topsize = progress;
                                        // The qualified this reaches the fragment's rootView,
                                        // since a plain this inside the anonymous listener would
                                        // refer to the listener.
                                        TextView desctxt = (TextView) MyRecipedetailFragment.this.rootView.findViewById(R.id.textView3);
                                        desctxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, topsize);

                                    }

                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {

                                    }

                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {

                                    }
                                });
                                dialog.show();

                            }
                        });
                        // With no duration, the time view keeps whatever text the layout gives it.
                        if (!tduration.equals("")) {

                            TextView totaltime = (TextView) rootView.findViewById(R.id.textView1);
                            totaltime.setText(tduration.toUpperCase());
                            totaltime.setTypeface(itypeFace, Typeface.BOLD);
                        }

                        // English ingredients are taken as already separated by lowercase "<br>".
                        // Other languages first normalize the variant tags. Either way,
                        // substring(5) removes the leading "<br> " marker added in doInBackground.
                        if (language.equals("en")) {
                            ingradiants = ingradiants.substring(5);
                            ingradiants = htmlremove.htmlcontentclearer(ingradiants);

                            // Keeps the cleaned ingredient text with a "<br> " prefix restored,
                            // taken before the spaces after breaks are collapsed.
                            androidwearcontent1 = "<br> " + ingradiants;

                            // Collapses "<br> " to "<br>" so list items carry no leading space,
                            // turning "a<br> b" into "a<br>b".
                            ingradiants = ingradiants.replaceAll("<br> ", "<br>");


                            // If the cleaner leaves the markers in place, the text now ends in
                            // "<br>", and split drops the trailing empty piece, so
                            // "a<br>b<br>c<br>" yields three items.
                            final String[] ingys = ingradiants.split("<br>");
                            String[] ingysfor = ingradiants.split("<br>");

                            inglist = (RecyclerView) rootView.findViewById(R.id.inglist);
                            inglLayout = new LinearLayoutManager(getLifecycleActivity(), RecyclerView.VERTICAL, false);
                            inglist.setLayoutManager(inglLayout);

                            // A new adapter is created on every render. It receives the item array
                            // twice, together with ids and name.
                            ingadapter = new RecyclerViewAdapterIngredient(getLifecycleActivity(), ingys, ids, name, ingysfor);
                            inglist.setAdapter(ingadapter);

                        } else {

//                    Non English
                            ingradiants = ingradiants.replaceAll("<br >", "<br>");
                            ingradiants = ingradiants.replaceAll("<BR>", "<br>");
                            ingradiants = ingradiants.replaceAll("<BR >", "<br>");
                            ingradiants = ingradiants.substring(5);
                            ingradiants = htmlremove.htmlcontentclearer(ingradiants);

                            androidwearcontent1 = "<br> " + ingradiants;

                            // The added space means text that ends in "<br>" now ends in "<br> ",
                            // which the next collapse turns back into "<br>".
                            ingradiants = ingradiants + " ";


                            ingradiants = ingradiants.replaceAll("<br> ", "<br>");

                            final String[] ingys = ingradiants.split("<br>");
                            String[] ingysfor = ingradiants.split("<br>");


                            inglist = (RecyclerView) rootView.findViewById(R.id.inglist);
                            inglLayout = new LinearLayoutManager(getLifecycleActivity(), RecyclerView.VERTICAL, false);
                            inglist.setLayoutManager(inglLayout);

                            ingadapter = new RecyclerViewAdapterIngredient(getLifecycleActivity(), ingys, ids, name, ingysfor);
                            inglist.setAdapter(ingadapter);
                        }
                        // The cleaned description is saved before its leading marker is cut. It is
                        // then converted to plain text with blank lines between paragraphs.
                        description = htmlremove.htmlcontentclearer(description);
                        androidwearcontent=description;

                        TextView desc = (TextView) rootView.findViewById(R.id.textView3);
                        // Cuts the five-character "<br> " prefix added in doInBackground, relying
                        // on the cleaner having left it at the front.
                        description = description.substring(5);
                        // Order matters here, because "<br> " is replaced before "<br>" so that
                        // the space after a break goes with it. "Mix.r<br> Cook" becomes
                        // "Mix.\n\nCook", and "Stir<br> Serve" becomes "Stir\n\nServe" instead of
                        // keeping a leading space.
                        description = description.replaceAll("\\.r<br> ", ".\n\n");
                        description = description.replaceAll("<br> ", "\n\n");
                        description = description.replaceAll("<br>", "\n\n");
                        description = description.replaceAll("<br >", "\n\n");
                        description = description.replaceAll("<BR>", "\n\n");
                        description = description.replaceAll("<BR >", "\n\n");
                        desc.setText(description);
                        desc.setTypeface(itypeFace);

                        shareButton.setImageResource(R.drawable.sharebtn);


                        // The listener reads the fields when tapped, so it shares their final
                        // display forms. It sends "<br>"-separated ingredients turned into
                        // blank-line-separated lines, then the converted directions, then a store
                        // link built from the console string resource.
                        shareButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String ingredientslist = ingradiants.replaceAll("<br>", "\n\n");
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, name + "\n_________________________________\n\n\n" + getLifecycleActivity().getString(R.string.ingredients) + "\n_________________________________\n\n" + ingredientslist + "\n\n" + getLifecycleActivity().getString(R.string.directions) + "\n_________________________________\n\n" + description + "\n_________________________________\n\n" +getLifecycleActivity().getString(R.string.find_more)+" : https://play.google.com/store/apps/developer?id="+getLifecycleActivity().getString(R.string.console));
                                sendIntent.setType("text/plain");
                                startActivity(Intent.createChooser(sendIntent, getLifecycleActivity().getString(R.string.share_via)));
                            }
                        });

                        ImageView header=(ImageView)rootView.findViewById(R.id.imgheader);
                        // Loads the first image URL piece with a cross-fade and a center crop.
                        // DiskCacheStrategy.ALL stores both the downloaded source and the
                        // transformed result on disk.
                        Glide.with(getLifecycleActivity()).load(mimageurl[0]).transition(DrawableTransitionOptions.withCrossFade()).apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)).into(header);

                        TextView titletxt=(TextView)rootView.findViewById(R.id.textviewname);
                        titletxt.setText(name);
                        titletxt.setTypeface(itypeFace,Typeface.NORMAL);


                    }else{
                        // Neither the network nor the cache has the recipe, so the card is hidden
                        // and the event is logged as "connection_error_todayspecial".
                        cardholder.setVisibility(View.INVISIBLE);
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_todayspecial", bundle);


                        // Custom body for the error dialog. Its two tappable entries, item9 and
                        // item10, are wired after the dialog is shown.
                        LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
                        View dialogLayout = inflater.inflate(R.layout.custom_offline_alertbox, null);

                        TextView item9 = (TextView) dialogLayout.findViewById(R.id.item9);
                        TextView item10 = (TextView) dialogLayout.findViewById(R.id.item10);
                        // Not cancelable, so the user must pick a button. Retry reloads with the
                        // same URL and shows the spinner, Exit finishes the activity, and Cancel
                        // performs back navigation.
                        final AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity())
                                .setTitle(getLifecycleActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(dialogLayout)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A fresh task is needed because an AsyncTask instance can
                                        // execute only once. Calling execute again on the finished
                                        // recipeTask would throw IllegalStateException.
                                        recipeTask = new GetData();
                                        String url = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/" + "myrecipedetail.php?id=" + rqstid+"";
                                        loadprogress.setVisibility(View.VISIBLE);
                                        recipeTask.execute(url);

                                    }
                                }).setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        getLifecycleActivity().finish();
                                    }
                                }).setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        getLifecycleActivity().onBackPressed();
                                    }
                                })
                                .create();
                        conDialog.show();

                        // Pops the current back stack entry, then opens FindPeopleFragment under
                        // the "favorites" tag with slide animations. The dialog is dismissed last,
                        // and a failure there is logged rather than thrown.
                        item9.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment newFragment = new FindPeopleFragment();
                                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, newFragment, "favorites").addToBackStack("favorites").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception ex) {
                                    Log.e(ex.getClass().getName(), ex.getMessage(), ex);
                                }
                            }
                        });
                        // Same navigation pattern, leading to ShoppinglistFragment under the
                        // "shoppinglist" tag.
                        item10.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment newFragment = new ShoppinglistFragment();
                                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, newFragment, "shoppinglist").addToBackStack("shoppinglist").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception ex) {
                                    Log.e(ex.getClass().getName(), ex.getMessage(), ex);
                                }
                            }
                        });
                    }
                }
                else
                {
                    // On a network success, any stored response for this URL is deleted before the
                    // new one is added, so the next offline view reads the latest body.
                    int responseCount = db.getResponseCount("http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/" + "myrecipedetail.php?id=" + rqstid+"");
                    if (responseCount > 0) {
                        db.deleteResponse("http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/" + "myrecipedetail.php?id=" + rqstid+"");
                    }
                    // Stores the raw response text rather than the processed fields, which is why
                    // the offline branch has to repeat the parsing.
                    db.addoffline(new Contact("http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/" + "myrecipedetail.php?id=" + rqstid+"", result));
                    // Rendering from here on matches the offline branch, but uses the fields
                    // parsed in doInBackground and also wires the edit and delete buttons.
                    name = htmlremove.htmlcontentclearer(name);

                    ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(name);
                    mname = name.split("xstream");
                    mimageurl = imageurl.split("xstream");

                    btnwear.setImageResource(R.drawable.ic_watch);
                    addwear.setText(getLifecycleActivity().getString(R.string.getonwatch));
                    addwear.setTypeface(itypeFace);
                    addshare.setText(getLifecycleActivity().getString(R.string.sharerecipe));
                    addshare.setTypeface(itypeFace);
                    TextView serv = (TextView) rootView.findViewById(R.id.sertext);
                    serv.setText(servings);
                    serv.setTypeface(itypeFace);
                    TextView cal = (TextView) rootView.findViewById(R.id.caltext);
                    cal.setText(calories);
                    cal.setTypeface(itypeFace);

                    TextView showservings = (TextView) rootView.findViewById(R.id.sertext2);
                    showservings.setText(getLifecycleActivity().getString(R.string.servings));
                    showservings.setTypeface(itypeFace);
                    TextView showcalories = (TextView) rootView.findViewById(R.id.caltext2);
                    showcalories.setText(getLifecycleActivity().getString(R.string.calories));
                    showcalories.setTypeface(itypeFace);

                    ImageView img1 = (ImageView) rootView.findViewById(R.id.imageView1);
                    img1.setImageResource(R.drawable.calory);

                    ImageView img2 = (ImageView) rootView.findViewById(R.id.imageView2);
                    img2.setImageResource(R.drawable.serves);
                    // Split once per render and captured as final for the nutrition dialog
                    // listener below.
                    final String[] nutritionalfactstr = nutritionalfacts.split("<br>");

                    // Edit opens AddRecipeFragment with the recipe id under the "id" key, adding
                    // it to the back stack under the "gridpage" tag.
                    editrecipe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Fragment newFragment = new AddRecipeFragment();
                            Bundle args = new Bundle();
                            args.putString("id", rqstid);
                            newFragment.setArguments(args);
                            FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                            fragmentTransaction.replace(R.id.frame_container, newFragment, "gridpage").addToBackStack("gridpage").commit();
                        }
                    });

                    // Delete starts the request as soon as it is tapped, passing the email stored
                    // in preferences. When none is stored, the email parameter is empty.
                    deleterecipe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                            String emailid = pref.getString("email", "");

                            deleteTask = new GetData2();
                            // This URL uses https, while the detail URL uses http. Uri.encode
                            // percent-encodes the email so that reserved characters do not break
                            // the query, turning "a+b@x" into "a%2Bb%40x".
                            String url = "https://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/" + "deleterecipe.php?id=" + rqstid+"&email="+Uri.encode(emailid) +"";

                            deleteTask.execute(url);
                        }
                    });

                    // Same nutrition dialog as in the offline branch, filled from this render's
                    // nutritionalfactstr.
                    LinearLayout nutfacts = (LinearLayout) rootView.findViewById(R.id.nutfacts);
                    nutfacts.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Dialog dialog = new Dialog(getLifecycleActivity());
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.custom_alertbox);
                            TextView txt = (TextView) dialog.findViewById(R.id.nutdialoghead);
                            txt.setText(getLifecycleActivity().getString(R.string.nutrifacts));
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            try {
                                TextView nutitem1 = (TextView) dialog.findViewById(R.id.item1);
                                nutitem1.setTypeface(itypeFace);
                                nutitem1.setText(getLifecycleActivity().getString(R.string.totalfat));
                                TextView tnutitem1 = (TextView) dialog.findViewById(R.id.titem1);
                                tnutitem1.setTypeface(itypeFace);
                                tnutitem1.setText(nutritionalfactstr[0]);

                                TextView nutitem2 = (TextView) dialog.findViewById(R.id.item2);
                                nutitem2.setTypeface(itypeFace);
                                nutitem2.setText(getLifecycleActivity().getString(R.string.saturatedfat));
                                TextView tnutitem2 = (TextView) dialog.findViewById(R.id.titem2);
                                tnutitem2.setText(nutritionalfactstr[1]);
                                tnutitem2.setTypeface(itypeFace);

                                TextView nutitem3 = (TextView) dialog.findViewById(R.id.item3);
                                nutitem3.setTypeface(itypeFace);
                                nutitem3.setText(getLifecycleActivity().getString(R.string.cholesterol));
                                TextView tnutitem3 = (TextView) dialog.findViewById(R.id.titem3);
                                tnutitem3.setText(nutritionalfactstr[2]);
                                tnutitem3.setTypeface(itypeFace);

                                TextView nutitem4 = (TextView) dialog.findViewById(R.id.item4);
                                nutitem4.setTypeface(itypeFace);
                                nutitem4.setText(getLifecycleActivity().getString(R.string.sodium));
                                TextView tnutitem4 = (TextView) dialog.findViewById(R.id.titem4);
                                tnutitem4.setText(nutritionalfactstr[3]);
                                tnutitem4.setTypeface(itypeFace);

                                TextView nutitem5 = (TextView) dialog.findViewById(R.id.item5);
                                nutitem5.setTypeface(itypeFace);
                                nutitem5.setText(getLifecycleActivity().getString(R.string.totalcarbo));
                                TextView tnutitem5 = (TextView) dialog.findViewById(R.id.titem5);
                                tnutitem5.setText(nutritionalfactstr[4]);
                                tnutitem5.setTypeface(itypeFace);

                                TextView nutitem6 = (TextView) dialog.findViewById(R.id.item6);
                                nutitem6.setTypeface(itypeFace);
                                nutitem6.setText(getLifecycleActivity().getString(R.string.dietaryfiber));
                                TextView tnutitem6 = (TextView) dialog.findViewById(R.id.titem6);
                                tnutitem6.setText(nutritionalfactstr[5]);
                                tnutitem6.setTypeface(itypeFace);

                                TextView nutitem7 = (TextView) dialog.findViewById(R.id.item7);
                                nutitem7.setTypeface(itypeFace);
                                nutitem7.setText(getLifecycleActivity().getString(R.string.sugars));
                                TextView tnutitem7 = (TextView) dialog.findViewById(R.id.titem7);
                                tnutitem7.setText(nutritionalfactstr[6]);
                                tnutitem7.setTypeface(itypeFace);

                                TextView nutitem8 = (TextView) dialog.findViewById(R.id.item8);
                                nutitem8.setTypeface(itypeFace);
                                nutitem8.setText(getLifecycleActivity().getString(R.string.protein));
                                TextView tnutitem8 = (TextView) dialog.findViewById(R.id.titem8);
                                tnutitem8.setText(nutritionalfactstr[7]);
                                tnutitem8.setTypeface(itypeFace);

                            } catch (Exception e) {
                            }

                            dialog.show();

                        }
                    });

                    //Ingredients
                    LinearLayout inghead = (LinearLayout) rootView.findViewById(R.id.inghead);
                    TextView ingtitle = (TextView) rootView.findViewById(R.id.textView4);
                    ingtitle.setText(getLifecycleActivity().getString(R.string.ingredients));
                    ingtitle.setTypeface(typeFace);

                    // The count is taken on the still-wrapped string, before the markers are cut,
                    // which is why marker pieces are subtracted.
                    TextView ingredcount = (TextView) rootView.findViewById(R.id.ingcount);
                    String[] ingarr = ingradiants.split("<br>");
                    if (language.equals("en")) {
                        ingredcount.setText((ingarr.length - 2) + "\n" + getLifecycleActivity().getString(R.string.ingcount));
                    }else{
                        ingredcount.setText((ingarr.length - 1) + "\n" + getLifecycleActivity().getString(R.string.ingcount));
                    }
                    ingredcount.setTypeface(typeFace);

                    TextView dirtitle = (TextView) rootView.findViewById(R.id.textView5);
                    dirtitle.setText(getLifecycleActivity().getString(R.string.directions));
                    dirtitle.setTypeface(typeFace);
                    //Directions
                    LinearLayout dirhead = (LinearLayout) rootView.findViewById(R.id.dirhead);
                    ImageView fontimg = (ImageView) rootView.findViewById(R.id.fontimg);
                    fontimg.setImageResource(R.drawable.fontchan);
                    TextView fontsizetxt = (TextView) rootView.findViewById(R.id.fsize);
                    fontsizetxt.setText(getLifecycleActivity().getString(R.string.fontsize));
                    fontsizetxt.setTypeface(typeFace);
                    LinearLayout fontlin = (LinearLayout) rootView.findViewById(R.id.fontlin);
                    // Same bottom font-size dialog, where each seek bar change resizes the
                    // directions text.
                    fontlin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Dialog dialog = new Dialog(getLifecycleActivity());
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.fontchange);
                            Window window = dialog.getWindow();
                            WindowManager.LayoutParams wlp = window.getAttributes();
                            wlp.gravity = Gravity.BOTTOM;
                            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                            window.setAttributes(wlp);
                            SeekBar seekBar = dialog.findViewById(R.id.your_dialog_seekbar);
                            seekBar.setProgress(14);
                            seekBar.incrementProgressBy(1);
                            seekBar.setMax(24);
                            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                int topsize;

                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    TextView itemsize = dialog.findViewById(R.id.df);
                                    itemsize.setText(String.valueOf(progress));
                                    topsize = progress;
                                    TextView desctxt = (TextView) MyRecipedetailFragment.this.rootView.findViewById(R.id.textView3);
                                    desctxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, topsize);

                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {

                                }
                            });
                            dialog.show();

                        }
                    });
                    if (!tduration.equals("")) {

                        TextView totaltime = (TextView) rootView.findViewById(R.id.textView1);
                        totaltime.setText(tduration.toUpperCase());
                        totaltime.setTypeface(itypeFace, Typeface.BOLD);
                    }

                    // Same ingredient processing as in the offline branch: the leading marker is
                    // cut, the text cleaned, the breaks collapsed and split, and the result bound
                    // to a new adapter.
                    if (language.equals("en")) {
                        ingradiants = ingradiants.substring(5);
                        ingradiants = htmlremove.htmlcontentclearer(ingradiants);

                        androidwearcontent1 = "<br> " + ingradiants;

                        ingradiants = ingradiants.replaceAll("<br> ", "<br>");


                        final String[] ingys = ingradiants.split("<br>");
                        String[] ingysfor = ingradiants.split("<br>");

                        inglist = (RecyclerView) rootView.findViewById(R.id.inglist);
                        inglLayout = new LinearLayoutManager(getLifecycleActivity(), RecyclerView.VERTICAL, false);
                        inglist.setLayoutManager(inglLayout);

                        ingadapter = new RecyclerViewAdapterIngredient(getLifecycleActivity(), ingys, ids, name, ingysfor);
                        inglist.setAdapter(ingadapter);

                    } else {

//                    Non English
                        ingradiants = ingradiants.replaceAll("<br >", "<br>");
                        ingradiants = ingradiants.replaceAll("<BR>", "<br>");
                        ingradiants = ingradiants.replaceAll("<BR >", "<br>");
                        ingradiants = ingradiants.substring(5);
                        ingradiants = htmlremove.htmlcontentclearer(ingradiants);

                        androidwearcontent1 = "<br> " + ingradiants;

                        ingradiants = ingradiants + " ";


                        ingradiants = ingradiants.replaceAll("<br> ", "<br>");

                        final String[] ingys = ingradiants.split("<br>");
                        String[] ingysfor = ingradiants.split("<br>");


                        inglist = (RecyclerView) rootView.findViewById(R.id.inglist);
                        inglLayout = new LinearLayoutManager(getLifecycleActivity(), RecyclerView.VERTICAL, false);
                        inglist.setLayoutManager(inglLayout);

                        ingadapter = new RecyclerViewAdapterIngredient(getLifecycleActivity(), ingys, ids, name, ingysfor);
                        inglist.setAdapter(ingadapter);
                    }
                    // Same description conversion as in the offline branch, from cleaned text to
                    // plain paragraphs.
                    description = htmlremove.htmlcontentclearer(description);
                    androidwearcontent=description;

                    TextView desc = (TextView) rootView.findViewById(R.id.textView3);
                    description = description.substring(5);
                    description = description.replaceAll("\\.r<br> ", ".\n\n");
                    description = description.replaceAll("<br> ", "\n\n");
                    description = description.replaceAll("<br>", "\n\n");
                    description = description.replaceAll("<br >", "\n\n");
                    description = description.replaceAll("<BR>", "\n\n");
                    description = description.replaceAll("<BR >", "\n\n");
                    desc.setText(description);
                    desc.setTypeface(itypeFace);

                    shareButton.setImageResource(R.drawable.sharebtn);


                    // The share text is built at tap time from the processed name, ingredients and
                    // description.
                    shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String ingredientslist = ingradiants.replaceAll("<br>", "\n\n");
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, name + "\n_________________________________\n\n\n" + getLifecycleActivity().getString(R.string.ingredients) + "\n_________________________________\n\n" + ingredientslist + "\n\n" + getLifecycleActivity().getString(R.string.directions) + "\n_________________________________\n\n" + description + "\n_________________________________\n\n" +getLifecycleActivity().getString(R.string.find_more)+" : https://play.google.com/store/apps/developer?id="+getLifecycleActivity().getString(R.string.console));
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, getLifecycleActivity().getString(R.string.share_via)));
                        }
                    });

                    ImageView header=(ImageView)rootView.findViewById(R.id.imgheader);
                    // The header image comes from the first "xstream" piece of the rewritten URL.
                    Glide.with(getLifecycleActivity()).load(mimageurl[0]).transition(DrawableTransitionOptions.withCrossFade()).apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)).into(header);

                    TextView titletxt=(TextView)rootView.findViewById(R.id.textviewname);
                    titletxt.setText(name);
                    titletxt.setTypeface(itypeFace,Typeface.NORMAL);

                }
            } catch (Exception e) {

                // Reached by any exception during rendering. The report is sent only while the
                // fragment is attached to an activity.
                if(getLifecycleActivity()!=null)
                {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", bundle);

                    // Opens an email chooser prefilled with the exception, the line number of its
                    // top stack frame, the class name and the raw response. result is null when
                    // the render came from the cache.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    // NEW_TASK lets the mail app start in its own task.
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getLifecycleActivity().getApplicationInfo().labelRes));
                    // this is the GetData instance, so the reported class name is that of the
                    // inner task class.
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________\nException : " + e.toString() + "\nLine no : " + e.getStackTrace()[0].getLineNumber() + "\nClassname : " + this.getClass().getName().toString() + "\n\nResponse Data : " + result + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                    getLifecycleActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));

                }
            }


        }
    }

    /**
     * Cancels both tasks with interruption, so a cancelled task runs onCancelled instead of
     * onPostExecute and does not touch views after destruction. It then hides the spinner,
     * detaches the ingredient adapter and restores the toolbar title before the superclass call.
     */
    @Override
    public void onDestroy() {

        try {
            if (recipeTask != null) {
                recipeTask.cancel(true);
            }
            if (deleteTask != null) {
                deleteTask.cancel(true);
            }

        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }

        loadprogress.setVisibility(View.INVISIBLE);
        // Setting the adapter to null lets the RecyclerView drop its item views and its observer
        // registration on the adapter.
        if (inglist != null && ingadapter != null) {
            inglist.setAdapter(null);
        }

        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }

    /**
     * Returned as an array because Intent.EXTRA_EMAIL takes a String[] of recipients.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@recipes.example"};
    }


    /**
     * Sends the delete request off the main thread using the same read pattern as GetData but
     * without parsing, so any fully read body counts as success regardless of its content.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            String result = null;

            BufferedReader reader = null;
            try {
                URL url = new URL(params[0]);


                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // An HTTP error status makes getInputStream throw an IOException, which leaves
                // result null and leads to the failure toast.
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                reader = new BufferedReader(new InputStreamReader(bis, "UTF-8"));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                // The body is only checked for being non-null, never inspected.
                result = sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    reader.close();
                } catch (Exception e) {
                    return null;
                }
            }

            return result;
        }

        /**
         * A null result shows a failure toast. Otherwise a toast confirms the deletion, the two
         * most recent back stack entries are popped, and MyRecipesFragment replaces the container
         * under the "gridpage" tag.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            if (result == null) {
                Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                 Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.recipe_deleted), Toast.LENGTH_LONG).show();
                // popBackStack only queues each pop, so both pops run in order before the replace
                // transaction committed below.
                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                Fragment newFragment = new MyRecipesFragment();
                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                fragmentTransaction.replace(R.id.frame_container, newFragment, "gridpage").addToBackStack("gridpage").commit();


            }
        }
    }
}
