/*
 * Shows one recipe whose id arrives in the fragment arguments under "ids", loaded as JSON from a
 * recipe endpoint keyed by that id and the saved language. loadingPopup builds the request URL,
 * which is also the key for a local response cache in DatabaseHandler. If a cached copy exists it
 * is rendered at once, then GetData fetches the URL in the background. asyncprocess always runs
 * before resultcode: it fills the shared String fields that resultcode reads to build every view
 * and listener. GetData's onPostExecute either offers offline choices, renders and stores the
 * first response, or replaces the cached copy.
 */
package com.melvonex.slowcookerrecipes;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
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
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;

/**
 * Lifecycle order matters here: onCreateView inflates rootView, onActivityCreated binds views and
 * starts loading, and onStop and onDestroy dismiss the snackbar, cancel the background task and
 * restore the toolbar title. Every text field below is written by asyncprocess and read by
 * resultcode and by the click listeners it installs.
 */
public class DetailsDeeplinkFragment extends Fragment {

    // Firebase Analytics
    private FirebaseAnalytics mFirebaseAnalytics;

    RecyclerViewAdapterIngredient ingadapter;
    private TextView addwear, addshare;
    ImageView shareButton,favoriteButton;
    private ImageView btnwear;
    ImageView imgheader;
    DatabaseHandler db;
    ProgressBar loadprogress;
    /**
     * ids is the key passed in through the arguments and is used for the URL and the adapter,
     * while id is the value parsed from the response and is used as the favorites key. The
     * response-derived strings are concatenated across all rows of the JSON array.
     */
    String ids, id, name, imageurl, description, servings, calories, ingradiants, tduration, nutritionalfacts, language;
    String androidwearcontent, androidwearcontent1;
    private LinearLayoutManager inglLayout;
    RecyclerView inglist;
    View rootView;
    /**
     * These are static, so every instance of this fragment shares them; onActivityCreated reloads
     * both each time it runs.
     */
    private static Typeface typeFace, itypeFace;
    CardView cardholder;
    Snackbar favsnackbar;
    /**
     * Holds the most recent GetData run. A retry replaces it, so onDestroy can cancel only the
     * latest one.
     */
    GetData recipeTask;
    Htmlencodingcleaner htmlremove;
    /**
     * Built by splitting name and imageurl on the literal "xstream"; the header image and the
     * preview dialog both load element 0 of mimageurl.
     */
    String[] mname;
    String[] mimageurl;



    public DetailsDeeplinkFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        // rootView is kept so later methods can look up views after this call returns.
        rootView = inflater.inflate(R.layout.fragment_details, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        // Each time the details are set up, one analytics event is logged with a fixed parameter
        // value.
        Bundle bundle = new Bundle();
        bundle.putString("deeplink","deeplink");
        mFirebaseAnalytics.logEvent("deeplink_detail",bundle);

        // Assumes the host is a MainActivity that has a support action bar; any other host fails
        // this cast.
        final ActionBar ab = ((MainActivity) getLifecycleActivity()).getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        // search is a static view on MainActivity. It is hidden while this screen is showing.
        MainActivity.search.setVisibility(View.GONE);

        htmlremove = new Htmlencodingcleaner();

        //  Advertisement
        final AdView adView = rootView.findViewById(R.id.adViewdetail);
        // The banner stays hidden until onAdLoaded makes it visible, so a failed or slow load
        // leaves no empty gap.
        adView.setVisibility(View.GONE);
        SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MODE_PRIVATE);
        // Both flags default to 0 when missing. Ads load only when premiumuser is 0, and only a
        // termsaccept value of exactly 2 switches to the non-personalized request.
        Integer prem = pref.getInt("premiumuser",0);
        Integer terms = pref.getInt("termsaccept",0);
        if(prem == 0) {
            if(terms != 2) {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }else{
                // Request non-personalized ads
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                AdRequest request = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                adView.loadAd(request);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        imgheader = rootView.findViewById(R.id.imgheader);
        loadprogress = rootView.findViewById(R.id.progressBarCircularIndetermininatedetail);
        cardholder = rootView.findViewById(R.id.cardholder);

        db = new DatabaseHandler(getLifecycleActivity());

        favoriteButton = rootView.findViewById(R.id.Button1);

        shareButton = rootView.findViewById(R.id.sharebutton);
        btnwear = rootView.findViewById(R.id.btnwear);
        addwear = rootView.findViewById(R.id.addwear);
        addshare =  rootView.findViewById(R.id.addshare);
        LinearLayout linwear = rootView.findViewById(R.id.linwear);



        // Precondition: the fragment must be created with an arguments bundle; without one,
        // getArguments returns null and the next line throws.
        Bundle extras = this.getArguments();
        ids = extras.getString("ids");

        typeFace = ResourcesCompat.getFont(getLifecycleActivity(), R.font.roboto);
        itypeFace = ResourcesCompat.getFont(getLifecycleActivity(), R.font.roboto_light);

        // The unit chart dialog is inflated fresh on each tap and shown without any buttons, so it
        // closes by tapping outside or pressing back.
        linwear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getLifecycleActivity());
                View mView = layoutInflaterAndroid.inflate(R.layout.dialogbox_unitchart, null);
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getLifecycleActivity());
                alertDialogBuilderUserInput.setView(mView);

                alertDialogBuilderUserInput.show();
            }
        });

        // Must run last, because a cached response makes resultcode run synchronously, and
        // resultcode needs the views and typefaces set above.
        loadingPopup();
    }



    private void loadingPopup() {
        // A new GetData is created each time because an AsyncTask instance can be executed only
        // once.
        recipeTask = new GetData();
        SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MODE_PRIVATE);
        String lang = pref.getString("lang", "");
        // This exact string is the cache key. The same URL is rebuilt in resultcode's error path
        // and in onPostExecute, and any change must be made in all of them or the cache lookups
        // stop matching. The lang value defaults to an empty string, and ids is URL-encoded.
        String url = "http://203.0.113.7/~recipes/"+getLifecycleActivity().getString(R.string.hbrecipes)+"/commoncodes/deeplink.php?id=" + Uri.encode(ids) + "&lang="+lang;

        // Show the cached response first, then refresh it from the network
        if(db.getResponseCount(url)>0) {
            // The cached JSON is parsed and rendered on the calling thread, so the screen fills
            // before the network answers.
            String data = db.getResponse(url);
            asyncprocess(data);
            resultcode();
        }
        // The network fetch runs whether or not a cached copy was shown; onPostExecute decides
        // what to do with the result.
        recipeTask.execute(url);
    }

    /**
     * Parses the JSON text into the shared fields. A parse error or a field that is not a string
     * is caught and dropped silently, so the fields keep whatever was assembled before the
     * failure.
     */
    public void asyncprocess(String s) {
        try {

            JSONObject json = new JSONObject(s);
            // The top-level object must hold an array under "data"; a missing key or another type
            // throws and ends parsing.
            JSONArray ja = (JSONArray) json.get("data");
            JSONObject jStar;
            // Every field is reset first, so values from an earlier call, such as the cached copy,
            // are not mixed into the concatenation below.
            id = "";
            name = "";
            imageurl = "";
            description = "";
            ingradiants = "";
            tduration = "";
            servings = "";
            calories = "";
            nutritionalfacts = "";
            language = "";

            // With one row each field is just that row's value. With two rows the values are
            // joined with no separator, for example ids "12" and "34" give id "1234".
            for (int i = 0; i < ja.length(); i++) {
                jStar = (JSONObject) ja.get(i);
                id = id + (String) jStar.get("id");
                name = name + (String) jStar.get("name");
                imageurl = imageurl + (String) jStar.get("imageurl");
                description = description + (String) jStar.get("description");
                ingradiants = ingradiants + (String) jStar.get("ingradiants");
                tduration = tduration + (String) jStar.get("tduration");
                servings = servings + (String) jStar.get("servings");
                calories = calories + (String) jStar.get("calories");
                nutritionalfacts = nutritionalfacts + (String) jStar.get("nutritionalfacts");
                language = language + (String) jStar.get("ln");
            }
            // Request the larger image size
            imageurl = imageurl.replaceAll("width=266","width=615");
            imageurl = imageurl.replaceAll("height=182","height=460");
            imageurl = imageurl.replaceAll("w_266","w_615");
            imageurl = imageurl.replaceAll("h_182","h_460");


        } catch (Exception c) {
        }
    }

    /**
     * Builds the whole screen from the fields that asyncprocess filled and installs the click
     * listeners. Any exception thrown while building falls into the catch at the end, which
     * removes the cached response for this URL.
     */
    public void resultcode() {
        try {

            // The progress spinner is hidden and the card shown before any parsing below, so a
            // later failure still leaves the card visible.
            loadprogress.setVisibility(View.GONE);
            cardholder.setVisibility(View.VISIBLE);

            // Cleaned before it is used for the title, the split, the share text and the stored
            // favorite.
            name = htmlremove.htmlcontentclearer(name);
            ActionBar ab2 = ((MainActivity) getLifecycleActivity()).getSupportActionBar();
            ab2.setTitle(name);

            // If the separator is absent, each array holds the whole string as its single element.
            mname = name.split("xstream");
            mimageurl = imageurl.split("xstream");

            btnwear.setImageResource(R.drawable.ic_watch);
            addwear.setText(getLifecycleActivity().getString(R.string.getonwatch));
            addwear.setTypeface(itypeFace);

            addshare.setText(getLifecycleActivity().getString(R.string.sharerecipe));
            addshare.setTypeface(itypeFace);

            TextView sertext = rootView.findViewById(R.id.sertext);
            sertext.setText(servings);
            sertext.setTypeface(itypeFace);

            TextView caltext = rootView.findViewById(R.id.caltext);
            caltext.setText(calories);
            caltext.setTypeface(itypeFace);

            TextView sertext2 = rootView.findViewById(R.id.sertext2);
            sertext2.setText(getLifecycleActivity().getString(R.string.servings));
            sertext2.setTypeface(itypeFace);

            TextView caltext2 =  rootView.findViewById(R.id.caltext2);
            caltext2.setText(getLifecycleActivity().getString(R.string.calories));
            caltext2.setTypeface(itypeFace);

        ImageView imageView1 = rootView.findViewById(R.id.imageView1);
        imageView1.setImageResource(R.drawable.calory);

        ImageView imageView2 =  rootView.findViewById(R.id.imageView2);
        imageView2.setImageResource(R.drawable.serves);

        // Splits on the lowercase "<br>" only. The dialog expects eight values, in the order of
        // the eight labels set below.
        final String[] nutritionFacts = nutritionalfacts.split("<br>");
        final LinearLayout nutritionLayout = rootView.findViewById(R.id.nutfacts);
        // A calories value of exactly "-" hides the nutrition row, so the dialog cannot be opened
        // for that recipe.
        if (calories.equals("-")) {
            nutritionLayout.setVisibility(View.GONE);
        }
        nutritionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap. The facts array captured here is the one from
                // the render that installed this listener.
                final Dialog dialog = new Dialog(getLifecycleActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(R.layout.custom_alertbox);
                TextView titleView = dialog.findViewById(R.id.nutdialoghead);
                titleView.setText(getLifecycleActivity().getString(R.string.nutrifacts));
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // If the response has fewer than eight facts, the first missing index throws. That
                // row and every row after it keep their layout defaults, but the dialog is still
                // shown.
                try {
                    TextView nd1 = dialog.findViewById(R.id.item1);
                    nd1.setTypeface(itypeFace);
                    nd1.setText(getLifecycleActivity().getString(R.string.totalfat));

                    TextView tnd1 = dialog.findViewById(R.id.titem1);
                    tnd1.setTypeface(itypeFace);
                    tnd1.setText(nutritionFacts[0]);


                    TextView nd2 = dialog.findViewById(R.id.item2);
                    nd2.setTypeface(itypeFace);
                    nd2.setText(getLifecycleActivity().getString(R.string.saturatedfat));

                    TextView tnd2 = dialog.findViewById(R.id.titem2);
                    tnd2.setText(nutritionFacts[1]);
                    tnd2.setTypeface(itypeFace);

                    TextView nd3 = dialog.findViewById(R.id.item3);
                    nd3.setTypeface(itypeFace);
                    nd3.setText(getLifecycleActivity().getString(R.string.cholesterol));

                    TextView tnd3 = dialog.findViewById(R.id.titem3);
                    tnd3.setText(nutritionFacts[2]);
                    tnd3.setTypeface(itypeFace);

                    TextView nd4 = dialog.findViewById(R.id.item4);
                    nd4.setTypeface(itypeFace);
                    nd4.setText(getLifecycleActivity().getString(R.string.sodium));

                    TextView tnd4 = dialog.findViewById(R.id.titem4);
                    tnd4.setText(nutritionFacts[3]);
                    tnd4.setTypeface(itypeFace);

                    TextView nd5 = dialog.findViewById(R.id.item5);
                    nd5.setTypeface(itypeFace);
                    nd5.setText(getLifecycleActivity().getString(R.string.totalcarbo));

                    TextView tnd5 = dialog.findViewById(R.id.titem5);
                    tnd5.setText(nutritionFacts[4]);
                    tnd5.setTypeface(itypeFace);

                    TextView nd6 = dialog.findViewById(R.id.item6);
                    nd6.setTypeface(itypeFace);
                    nd6.setText(getLifecycleActivity().getString(R.string.dietaryfiber));

                    TextView tnd6 = dialog.findViewById(R.id.titem6);
                    tnd6.setText(nutritionFacts[5]);
                    tnd6.setTypeface(itypeFace);

                    TextView nd7 = dialog.findViewById(R.id.item7);
                    nd7.setTypeface(itypeFace);
                    nd7.setText(getLifecycleActivity().getString(R.string.sugars));

                    TextView tnd7 = dialog.findViewById(R.id.titem7);
                    tnd7.setText(nutritionFacts[6]);
                    tnd7.setTypeface(itypeFace);

                    TextView nd8 = dialog.findViewById(R.id.item8);
                    nd8.setTypeface(itypeFace);
                    nd8.setText(getLifecycleActivity().getString(R.string.protein));

                    TextView tnd8 = dialog.findViewById(R.id.titem8);
                    tnd8.setText(nutritionFacts[7]);
                    tnd8.setTypeface(itypeFace);
                } catch (Exception ignored) {

                }
                dialog.show();

            }
        });


            final LinearLayout layout = rootView.findViewById(R.id.inghead);

        TextView ingredientsHeading = rootView.findViewById(R.id.textView4);
        ingredientsHeading.setText(getLifecycleActivity().getString(R.string.ingredients));
        ingredientsHeading.setTypeface(typeFace);

        TextView ingcount =  rootView.findViewById(R.id.ingcount);
        // Counted on the raw string, before the leading characters are cut and before the case and
        // spacing variants are normalized below. Java's split drops trailing empty strings.
        String[] ingredientParts = ingradiants.split("<br>");
        if (language.equals("en")) {
            // Example: "<br>a<br>b<br>" splits into "", "a", "b", a length of 3, so the
            // non-English branch shows 2 and the English branch shows 1.
            ingcount.setText((ingredientParts.length-2)+"\n"+getLifecycleActivity().getString(R.string.ingcount));
        } else {
            ingcount.setText(ingredientParts.length-1+"\n"+getLifecycleActivity().getString(R.string.ingcount));
        }
        ingcount.setTypeface(typeFace);


        TextView directionsHeading = rootView.findViewById(R.id.textView5);
        directionsHeading.setText(getLifecycleActivity().getString(R.string.directions));
        directionsHeading.setTypeface(typeFace);

        final LinearLayout dirhead = rootView.findViewById(R.id.dirhead);

        ImageView fontimg = rootView.findViewById(R.id.fontimg);
        fontimg.setImageResource(R.drawable.fontchan);

        TextView fsize = rootView.findViewById(R.id.fsize);
        fsize.setText(getLifecycleActivity().getString(R.string.fontsize));
        fsize.setTypeface(typeFace);

        LinearLayout fontlin = rootView.findViewById(R.id.fontlin);

        fontlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getLifecycleActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(R.layout.fontchange);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                wlp.gravity = Gravity.BOTTOM;
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                // Clearing this flag stops the screen behind the bottom sheet from dimming, so the
                // text keeps visible while it resizes.
                wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(wlp);

                SeekBar seekBar = dialog
                        .findViewById(R.id.your_dialog_seekbar);
                // Progress is set before the max, which is still the default 100 at that point, so
                // 14 is within range. The max then becomes 24, giving sizes from 0 to 24.
                seekBar.setProgress(14);
                seekBar.incrementProgressBy(1);
                seekBar.setMax(24);
                seekBar
                        .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                            int topsize;

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onProgressChanged(SeekBar seekBar,
                                                          int progress, boolean fromUser) {
                                //progress is the value in seekbar

                                TextView fsidetext2 = dialog.findViewById(R.id.df);
                                // Each change updates the dialog's number label and, on the next
                                // line, the directions text at the same value in sp. The size is
                                // not saved, and the slider reopens at 14.
                                fsidetext2.setText(String.valueOf(progress));

                                TextView textView = rootView.findViewById(R.id.textView3);
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);
                            }

                        });

                dialog.show();
            }
        });



        // The duration view is filled only when the response gave a non-empty duration; otherwise
        // it keeps its layout text.
        if (!tduration.equals("")) {
            TextView time = rootView.findViewById(R.id.textView1);
            String tdupper = tduration.toUpperCase();
            time.setText(tdupper);
            time.setTypeface(itypeFace, Typeface.BOLD);

        }

        if (language.equals("en")) {
            // Drops the first five characters. A string shorter than five throws, which goes to
            // the catch at the end of this method.
            ingradiants = ingradiants.substring(5);

               ingradiants = htmlremove.htmlcontentclearer(ingradiants);

            // Keeps the cleaned list with a "<br> " prefix added back, before the spacing
            // normalization on the next line.
            androidwearcontent1 = "<br> " + ingradiants;

            // This makes "a<br> b" into "a<br>b", so items split below do not start with a space.
            ingradiants = ingradiants.replaceAll("<br> ", "<br>");


            // Both arrays come from the same split and hold equal contents, but they are separate
            // arrays passed to the adapter.
            String[] items = ingradiants.split("<br>");
            String[] itemswithoutdiv = ingradiants.split("<br>");




            inglist = rootView.findViewById(R.id.inglist);

            inglLayout = new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.VERTICAL, false);

            inglist.setLayoutManager(inglLayout);
            // The adapter receives the argument key ids and the cleaned name together with the
            // ingredient rows.
            ingadapter = new RecyclerViewAdapterIngredient(getLifecycleActivity(), items, ids, name, itemswithoutdiv);
            inglist.setAdapter(ingadapter);



        } else {

            // Separator variants are normalized to lowercase "<br>" before cutting, so the split
            // below treats "<BR >" and "<br>" alike.
            ingradiants = ingradiants.replaceAll("<br >", "<br>");
            ingradiants = ingradiants.replaceAll("<BR>", "<br>");
            ingradiants = ingradiants.replaceAll("<BR >", "<br>");
            ingradiants = ingradiants.substring(5);

                ingradiants = htmlremove.htmlcontentclearer(ingradiants);

            androidwearcontent1 = "<br> " + ingradiants;
            // The added trailing space means a final "<br>" becomes "<br> " and is normalized
            // back, for example "x<br>y<br>" becomes "x<br>y<br> " and then "x<br>y<br>", which
            // splits into "x" and "y".
            ingradiants = ingradiants + " ";
            ingradiants = ingradiants.replaceAll("<br> ", "<br>");


            String[] items = ingradiants.split("<br>");
            String[] itemswithoutdiv = ingradiants.split("<br>");



            inglist = rootView.findViewById(R.id.inglist);

            inglLayout = new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.VERTICAL, false);

            inglist.setLayoutManager(inglLayout);
            ingadapter = new RecyclerViewAdapterIngredient(getLifecycleActivity(), items, ids, name, itemswithoutdiv);
            inglist.setAdapter(ingadapter);



        }


            // androidwearcontent keeps the cleaned text before the five leading characters are
            // removed on the following lines.
            description = htmlremove.htmlcontentclearer(description);
            androidwearcontent = description;

            TextView content = rootView.findViewById(R.id.textView3);
            description = description.substring(5);
            // The pattern "\\." is a literal dot, so ".r<br> " becomes a period and a blank line.
            // The spaced form is replaced before plain "<br>", so "a<br> b" becomes "a\n\nb" with
            // no leading space left behind.
            description = description.replaceAll("\\.r<br> ", ".\n\n");
            description = description.replaceAll("<br> ", "\n\n");
            description = description.replaceAll("<br>", "\n\n");
            description = description.replaceAll("<br >", "\n\n");
            description = description.replaceAll("<BR>", "\n\n");
            description = description.replaceAll("<BR >", "\n\n");
            content.setText(description);
            content.setTypeface(typeFace);


            shareButton.setImageResource(R.drawable.sharebtn);

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share text is built at tap time from the current fields, so it reflects
                    // the latest render. The ingredients get blank lines between them, and the
                    // description already has its breaks converted.
                    String ing = ingradiants.replaceAll("<br>", "\n\n");
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT,
                            name
                                    + "\n_________________________________\n\n"
                                    + "\n"
                                    + getLifecycleActivity().getString(R.string.ingredients)
                                    + "\n_________________________________\n\n"
                                    + ing
                                    + "\n\n"
                                    + getLifecycleActivity().getString(R.string.directions)
                                    + "\n_________________________________\n\n"
                                    + description
                                    + "\n_________________________________\n\n"
                                    + getLifecycleActivity().getString(R.string.find_more) + " : " + "https://play.google.com/store/apps/developer?id="
                                    + getLifecycleActivity().getString(R.string.console));
                    // The system chooser is used, so the user picks the target app each time
                    // instead of a default handler.
                    startActivity(Intent.createChooser(sharingIntent, getLifecycleActivity().getString(R.string.share_via)));
                }
            });

                ImageView imgheader = rootView.findViewById(R.id.imgheader);
                // Glide loads the first image URL center-cropped into the header.
                // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk,
                // so the preview below can reuse them.
                Glide.with(getLifecycleActivity())
                        .load(mimageurl[0])
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions()
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(imgheader);

            // The preview inflates a new view on each tap and loads the same first URL with
            // fitCenter, so the whole image is visible.
            imgheader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View dialogview = getLifecycleActivity().getLayoutInflater().inflate(R.layout.image_preview, null);
                    ImageView dialogImageView = dialogview.findViewById(R.id.dialog_imageview);
                    Glide.with(getLifecycleActivity())
                            .load(mimageurl[0])
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions()
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(dialogImageView);
                    AlertDialog alertDialog = new AlertDialog.Builder(getLifecycleActivity()).setView(dialogview).show();
                    // The window settings are applied after show(), when getWindow() already
                    // refers to the live dialog.
                    alertDialog.getWindow().setDimAmount(0.4f);
                    alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            });

            TextView nameText = rootView.findViewById(R.id.textviewname);
            nameText.setText(name);
            nameText.setTypeface(typeFace);

                // The initial heart state reflects whether this response's id is already stored as
                // a favorite.
                if (db.getrecipeCount(id) > 0) {

                    favoriteButton.setBackgroundResource(R.drawable.favrg);
                } else {

                    favoriteButton.setBackgroundResource(R.drawable.favr);
                }

            //favorite button on click
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The stored state is checked again on each tap, so the button toggles
                    // correctly even after a change made elsewhere.
                    int checkDataCount = db.getrecipeCount(id);
                    if (checkDataCount > 0) {
                        favoriteButton.setBackgroundResource(R.drawable.favr);
                        // Deletion builds a Contact from the parsed id with fixed placeholder
                        // strings. Integer.parseInt throws on an id that is not numeric.
                        db.deleteContact(new Contact(Integer.parseInt(id), "name", "image", "dur", "ing", "dir", "ser", "cal", "nut"));

                    } else {

                        // The snackbar is kept in a field so onStop can dismiss it. Its action
                        // opens the favorites list.
                        favsnackbar = Snackbar.make(v, getLifecycleActivity().getString(R.string.favoriteadded), Snackbar.LENGTH_LONG).setAction(getLifecycleActivity().getString(R.string.favviewall), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Fragment fragment1 = new FindPeopleFragment();

                                // Insert the fragment by replacing any existing fragment
                                FragmentManager fragmentManager1 = getLifecycleActivity().getSupportFragmentManager();
                                FragmentTransaction transaction1 = fragmentManager1.beginTransaction();

                                transaction1.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                        R.anim.enter_from_left, R.anim.exit_to_right);

                                // The transaction is added to the back stack, so back returns to
                                // this recipe.
                                transaction1.replace(R.id.frame_container, fragment1, "favorites").addToBackStack("favorites").commit();
                            }
                        });

                        favsnackbar.show();
                        favoriteButton.setBackgroundResource(R.drawable.favrg);
                        // The record is stored with the enlarged image URL and the processed
                        // ingredients and description as they stand after rendering.
                        db.addContact(new Contact(Integer.parseInt(id), name, imageurl, tduration, ingradiants, description, servings, calories, nutritionalfacts));

                        // Ask for a rating on every third favorite, unless the user declined
                        SharedPreferences pref1 = getLifecycleActivity().getSharedPreferences("pref", MODE_PRIVATE);
                        // Trace: ratevar 0 means nothing happens and the value stays 0. At 3 it
                        // becomes 4 and the dialog shows. At 4 and 5 it only increments, and at 6
                        // the dialog shows again.
                        int ratevar = pref1.getInt("ratevar", 0);
                        if (ratevar != 0) {
                            if (ratevar % 3 == 0) {
                                int rate = ratevar + 1;
                                SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("pref", MODE_PRIVATE).edit();
                                editor.putInt("ratevar", rate);
                                editor.commit();
                                new AlertDialog.Builder(getLifecycleActivity())
                                        .setTitle(getLifecycleActivity().getString(R.string.love_using))
                                        .setMessage(getLifecycleActivity().getString(R.string.enjoyed_using) + getLifecycleActivity().getString(R.string.toolbarname) + getLifecycleActivity().getString(R.string.would_you_rate))
                                        .setNeutralButton(getLifecycleActivity().getString(R.string.later), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                return;
                                            }
                                        })
                                        .setNegativeButton(getLifecycleActivity().getString(R.string.never), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("pref", MODE_PRIVATE).edit();
                                                // Setting 0 stops all future prompts, because the
                                                // ratevar != 0 check above skips the whole block
                                                // when the value is 0.
                                                editor.putInt("ratevar", 0);
                                                editor.commit();
                                                return;
                                            }
                                        })

                                        .setPositiveButton(getLifecycleActivity().getString(R.string.rate_now), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("pref", MODE_PRIVATE).edit();
                                                editor.putInt("ratevar", 0);
                                                editor.commit();
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                // The store app's market scheme is tried first. If
                                                // no activity handles it, MyStartActivity returns
                                                // false and the same page is opened as a web
                                                // address.
                                                intent.setData(Uri.parse("market://details?id=" + getLifecycleActivity().getString(R.string.packagename)));
                                                if (!MyStartActivity(intent)) {
                                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getLifecycleActivity().getString(R.string.packagename)));
                                                    MyStartActivity(intent);
                                                }
                                                return;
                                            }
                                        })
                                        .show();
                            } else {
                                int rate = ratevar + 1;
                                SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("pref", MODE_PRIVATE).edit();
                                editor.putInt("ratevar", rate);
                                editor.commit();
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            // The host activity may already be gone when this runs, so it is checked before the
            // cache key is rebuilt. Removing the entry makes the next visit wait for the network.
            if(getLifecycleActivity()!= null) {
                // Drop the cached response that could not be shown
                SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MODE_PRIVATE);
                String lang = pref.getString("lang", "");
                String url = "http://203.0.113.7/~recipes/" + getLifecycleActivity().getString(R.string.hbrecipes) + "/commoncodes/deeplink.php?id=" + Uri.encode(ids) + "&lang=" + lang;
                int checkDataCount = db.getResponseCount(url);
                if (checkDataCount > 0) {
                    db.deleteResponse(url);
                }
            }
        }
    }



    public class GetData extends AsyncTask<String, Void, String> {

        /**
         * Reads the whole body as UTF-8 text. Any failure, including an HTTP error status that
         * makes getInputStream throw, returns null, which onPostExecute treats as being offline.
         */
        protected String doInBackground(String... stringUrl) {

            BufferedReader reader = null;
            try {
                StringBuilder builder = new StringBuilder();

                URL url = new URL(stringUrl[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String inputString;
                // readLine strips line terminators, so the lines are joined without newlines. This
                // does not affect JSON parsing.
                while ((inputString = reader.readLine()) != null) {
                    builder.append(inputString);
                }
                reader.close();
                String response = builder.toString();


                return response;

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ignored) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after the fetch; it is not called if the task was cancelled in
         * onDestroy. A null response means the fetch failed, and any other value is the new body.
         */
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                if (response == null) {

                    // If a cached copy exists, it has already been rendered, so only the spinner
                    // is cleared and that content stays on screen.
                    loadprogress.setVisibility(View.GONE);
                    cardholder.setVisibility(View.VISIBLE);
                    SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MODE_PRIVATE);
                    String lang = pref.getString("lang", "");
                    String url = "http://203.0.113.7/~recipes/"+getLifecycleActivity().getString(R.string.hbrecipes)+"/commoncodes/deeplink.php?id=" + Uri.encode(ids) + "&lang="+lang;
                    int checkDataCount = db.getResponseCount(url);
                    // Offline with nothing cached: offer retry or the offline screens
                    if (checkDataCount == 0) {
                        // The card is hidden so no half-filled layout shows behind the error
                        // dialog.
                        cardholder.setVisibility(View.GONE);
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_detailsdeeplink", bundle);
                        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getLifecycleActivity());
                        View mView = layoutInflaterAndroid.inflate(R.layout.custom_offline_alertbox, null);
                        TextView item9 = mView.findViewById(R.id.item9);
                        TextView item10 = mView.findViewById(R.id.item10);
                        AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity())
                                .setTitle(getLifecycleActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(mView)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dd, int m) {
                                        // Retry needs a new task instance and rebuilds the URL
                                        // from the current language preference. The spinner is
                                        // shown again until this run reaches onPostExecute.
                                        recipeTask = new GetData();
                                        SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MODE_PRIVATE);
                                        String lang = pref.getString("lang", "");
                                        String url = "http://203.0.113.7/~recipes/" + getLifecycleActivity().getString(R.string.hbrecipes) + "/commoncodes/deeplink.php?id=" + Uri.encode(ids) + "&lang=" + lang;
                                        loadprogress.setVisibility(View.VISIBLE);
                                        recipeTask.execute(url);
                                    }
                                })

                                .setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dd, int m) {
                                        // Exit closes the whole host activity, while Cancel on the
                                        // neutral button behaves like a back press.
                                        getLifecycleActivity().finish();
                                    }
                                })
                                .setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dd, int m) {
                                        getLifecycleActivity().onBackPressed();
                                    }
                                })
                                .create();
                        conDialog.show();
                        item9.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                // Each option pops this screen off the back stack and then opens
                                // its target list in the same container.
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment1 = new FindPeopleFragment();

                                // Insert the fragment by replacing any existing fragment
                                FragmentManager fragmentManager1 = getLifecycleActivity().getSupportFragmentManager();
                                FragmentTransaction transaction1 = fragmentManager1.beginTransaction();

                                transaction1.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                        R.anim.enter_from_left, R.anim.exit_to_right);

                                transaction1.replace(R.id.frame_container, fragment1, "favorites").addToBackStack("favorites").commit();
                                try {
                                    // The dialog cannot be cancelled, so it must be dismissed
                                    // here; any error is logged instead of thrown.
                                    conDialog.dismiss();
                                }
                                catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });

                        item10.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment1 = new ShoppinglistFragment();

                                // Insert the fragment by replacing any existing fragment
                                FragmentManager fragmentManager1 = getLifecycleActivity().getSupportFragmentManager();
                                FragmentTransaction transaction1 = fragmentManager1.beginTransaction();

                                transaction1.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                        R.anim.enter_from_left, R.anim.exit_to_right);

                                transaction1.replace(R.id.frame_container, fragment1, "shoppinglist").addToBackStack("shoppinglist").commit();
                                try {
                                    conDialog.dismiss();
                                }
                                catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                    }
                } else {
                    SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", MODE_PRIVATE);
                    String lang = pref.getString("lang", "");
                    // If a copy was cached, it was already rendered, so this response only
                    // replaces the stored copy and appears on the next visit. Only when nothing
                    // was cached is it rendered now.
                    int checkDataCount = db.getResponseCount("http://203.0.113.7/~recipes/"+getLifecycleActivity().getString(R.string.hbrecipes)+"/commoncodes/deeplink.php?id=" + Uri.encode(ids) + "&lang="+lang);
                    if (checkDataCount > 0) {
                        db.deleteResponse("http://203.0.113.7/~recipes/"+getLifecycleActivity().getString(R.string.hbrecipes)+"/commoncodes/deeplink.php?id=" + Uri.encode(ids) + "&lang="+lang);
                    } else if (checkDataCount == 0){
                        asyncprocess(response);
                        resultcode();
                    }
                    // The response is stored in both cases, so the cache always holds the latest
                    // successful body.
                    db.addoffline(new Contact("http://203.0.113.7/~recipes/"+getLifecycleActivity().getString(R.string.hbrecipes)+"/commoncodes/deeplink.php?id=" + Uri.encode(ids) + "&lang="+lang,response));
                }
            } catch (Exception e) {
                // When parsing or rendering fails here, an analytics event is logged and an email
                // chooser opens with the exception, the top stack frame's line number, the class
                // name and the raw response.
                if(getLifecycleActivity()!= null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", bundle);
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getLifecycleActivity().getApplicationInfo().labelRes));

                    emailIntent.putExtra(Intent.EXTRA_TEXT,
                            "_________________" +
                                    "\n" + "Exception : " + e.toString() +
                                    "\n" + "Line no : " + e.getStackTrace()[0].getLineNumber() +
                                    "\n" + "Classname : " + getClass().getName().toString() +
                                    "\n" + "\n" + "Response Data : " + response +
                                    "\n" + "\n" + "Please leave this data in the email to help us improve the app issues" +
                                    " and write below here. \n_________________\n\n");


                    getLifecycleActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
                }
            }

        }
    }

    /**
     * EXTRA_EMAIL expects an array of addresses, so the single address is wrapped in a one-element
     * array.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@appmail.example"};
    }

    @Override
    public void onDestroy() {
        // Cancelling with interrupt true stops a running fetch where the I/O allows it, and makes
        // sure onPostExecute will not touch views that have been torn down.
        if (recipeTask != null) recipeTask.cancel(true);
        if (loadprogress != null) loadprogress.setVisibility(View.GONE);

        if (ingadapter != null) {
            // Detaching the adapter releases it from the list before the fragment goes away.
            inglist.setAdapter(null);
        }

        // The recipe name set as the toolbar title is replaced with the app name, so the next
        // screen does not show it.
        ActionBar ab2 = ((MainActivity) getLifecycleActivity()).getSupportActionBar();
        ab2.setTitle(getLifecycleActivity().getString(R.string.toolbarname));

        super.onDestroy();
    }


    /**
     * Returns false only when no activity can handle the intent; other exceptions from
     * startActivity still propagate.
     */
    private boolean MyStartActivity(Intent i) {
        try {
            startActivity(i);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }


    @Override
    public void onStop() {
        // The long snackbar is dismissed when the fragment stops, so its action cannot start a
        // transaction on a stopped fragment.
        if (favsnackbar != null) favsnackbar.dismiss();
        super.onStop();


    }




}
