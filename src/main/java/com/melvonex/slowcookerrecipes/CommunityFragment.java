/*
 * Shows one featured recipe from a JSON endpoint, rendering a stored copy of the last response
 * first and then checking the network for a newer one. onActivityCreated binds views and requests
 * two native ads for non-premium users, then calls loadingPopup. loadingPopup renders any stored
 * response through asyncprocess then resultcode, and always starts a GetData fetch.
 * GetData.onPostExecute renders the fresh response when nothing was stored, offers a refresh
 * snackbar when it differs from the stored copy, or shows an offline dialog when the fetch fails
 * with no stored copy. asyncprocess fills the shared recipe string fields that resultcode and its
 * click listeners read, so asyncprocess must run first. A failure while rendering deletes the
 * stored response.
 */
package com.melvonex.slowcookerrecipes;

import static android.content.Context.MODE_PRIVATE;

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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Recipe data lives in plain String fields written by asyncprocess and read by resultcode and the
 * listeners it installs. Those listeners read the fields when clicked, so they see whatever the
 * most recent asyncprocess or resultcode call left there.
 */
public class CommunityFragment extends Fragment {
    View rootView;
    private FirebaseAnalytics mFirebaseAnalytics;
    private LinearLayoutManager inglLayout;
    /**
     * Static, so every instance shares the fonts last loaded in onActivityCreated; resultcode uses
     * both, so it depends on onActivityCreated having run at least once.
     */
    private static Typeface typeFace;
    private static Typeface itypeFace;
    String ids, name, imageurl, description,androidwearcontent,ingradiants,tduration,servings,calories,nutritionalfacts;
    String androidwearcontent1,ln;

    /**
     * Filled in resultcode by splitting name and imageurl on the literal "xstream"; only
     * mimageurl[0] is loaded as the header image.
     */
    String[] mname,mimageurl;
    ImageView imgheader,favoriteButton;
    ProgressBar loadprogress;
    CardView cardholder;
    DatabaseHandler db;
    Htmlencodingcleaner htmlremove;
    Snackbar refreshsnackbar,favsnackbar;
    /**
     * The current fetch. loadingPopup and the retry button each create a new GetData because an
     * AsyncTask instance can execute only once; onDestroy cancels whichever instance is stored
     * here.
     */
    GetData todaySpecialTask;
    ImageView shareButton;
    private ImageView btnwear;
    RecyclerView inglist;
    private TextView addwear,addshare;
    RecyclerViewAdapterIngredient ingadapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates and keeps the layout; all view lookups happen later in onActivityCreated
        // and resultcode, which read rootView.
        rootView = inflater.inflate(R.layout.fragment_details, container, false);
        return rootView;
    }


    /**
     * Maps the first ad container's child views to the headline, media and call-to-action assets,
     * then writes the headline and call-to-action text. The casts require those ids to be a
     * TextView and a MediaView in the layout.
     */
    private void populateContentAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set the headline and media view.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setMediaView((MediaView) adView.findViewById(R.id.contentad_image));

        // Set other ad assets.
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        nativeAd.getImages();

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }
    /**
     * Same binding as populateContentAdView, but against the ids ending in 2 inside the second
     * container, so the two ad slots are filled from two independent loads.
     */
    private void populateContentAdView2(NativeAd nativeAd, NativeAdView adView) {
        // Set the headline.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline2));

        // Set the media view and the call to action.
        adView.setMediaView((MediaView) adView.findViewById(R.id.contentad_image2));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action2));

        // Populate the ad assets.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        nativeAd.getImages();

        // This method tells the Google Mobile Ads SDK that you have finished populating your native ad view
        // with this native ad.
        adView.setNativeAd(nativeAd);
    }


    /**
     * Runs the whole setup in order: analytics, toolbar state, ads, view binding, fonts, then
     * loadingPopup, which needs the views bound here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Logs a "today_special" event every time this fragment's activity is created, including
        // after recreation.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        Bundle bundle = new Bundle();
        bundle.putString("special", "special");
        mFirebaseAnalytics.logEvent("today_special", bundle);

        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Updates the activity's shared widgets for this screen: MainActivity.result gets
        // selection 6 and the search view is hidden; nothing in this class shows it again.
        MainActivity.result.setSelection(6L,false);
        MainActivity.search.setVisibility(View.GONE);
        htmlremove = new Htmlencodingcleaner();

        final NativeAdView nativeadView=(NativeAdView)rootView.findViewById(R.id.nativecontentad);
        // Kept hidden until an ad actually loads, so a failed load or a premium user leaves no
        // empty slot.
        nativeadView.setVisibility(View.GONE);
        SharedPreferences sharedPrefs =getLifecycleActivity().getSharedPreferences("pref", MODE_PRIVATE);
        // The default of 0 means a missing "premiumuser" key still gets ads.
        Integer premiumuser=sharedPrefs.getInt("premiumuser", 0);

        if(premiumuser==0) {
            AdLoader.Builder builder = new AdLoader.Builder(getLifecycleActivity(), getLifecycleActivity().getString(R.string.native_ad_unit_content));
            builder.forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            // Made visible only inside the loaded callback, after which
                            // populateContentAdView fills it.
                            nativeadView.setVisibility(View.VISIBLE);
                            populateContentAdView(nativeAd, nativeadView);
                        }
                    });

            // Both overrides are empty, so a failed load simply leaves the container GONE.
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                }

                @Override
                public void onAdClicked() {
                }

            }).build();
            Integer termsaccept=sharedPrefs.getInt("termsaccept", 0);
            // Any value other than 2, including the default 0 when the key is absent, sends a
            // plain request; 2 adds npa=1 through the AdMob adapter extras, which asks for
            // non-personalized ads.
            if(termsaccept!= 2) {adLoader.loadAd(new AdRequest.Builder().build());}
            else
            {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adLoader.loadAd(new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build());
            }
        }

        final NativeAdView nativeadView2=(NativeAdView)rootView.findViewById(R.id.nativecontentad2);
        nativeadView2.setVisibility(View.GONE);

        // The second slot repeats the same premium and consent checks with its own loader and
        // listener, using the same ad unit string as the first.
        if(premiumuser==0) {
            AdLoader.Builder builder = new AdLoader.Builder(getLifecycleActivity(), getLifecycleActivity().getString(R.string.native_ad_unit_content));
            builder.forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            nativeadView2.setVisibility(View.VISIBLE);
                            populateContentAdView2(nativeAd, nativeadView2);
                        }
                    });

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                }

                @Override
                public void onAdClicked() {
                }

            }).build();
            Integer termsaccept=sharedPrefs.getInt("termsaccept", 0);
            if(termsaccept!= 2) {adLoader.loadAd(new AdRequest.Builder().build());}
            else
            {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adLoader.loadAd(new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build());
            }
        }


        imgheader = (ImageView) rootView.findViewById(R.id.imgheader);
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatedetail);
        cardholder=(CardView) rootView.findViewById(R.id.cardholder);
        db = new DatabaseHandler(getLifecycleActivity());
        favoriteButton = (ImageView) rootView.findViewById(R.id.Button1);
        shareButton=(ImageView) rootView.findViewById(R.id.sharebutton);
        btnwear=(ImageView) rootView.findViewById(R.id.btnwear);

        addwear=(TextView) rootView.findViewById(R.id.addwear);
        addshare=(TextView) rootView.findViewById(R.id.addshare);

        LinearLayout linwear=(LinearLayout) rootView.findViewById(R.id.linwear);

        // Regular and light fonts reused for every label that resultcode and the dialogs set.
        typeFace = ResourcesCompat.getFont(getLifecycleActivity(),R.font.roboto);
        itypeFace = ResourcesCompat.getFont(getLifecycleActivity(),R.font.roboto_light);

        // Opens the unit chart layout in a plain dialog with no buttons; it closes the usual way
        // for a cancelable dialog.
        linwear.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
                View dialogView = inflater.inflate(R.layout.dialogbox_unitchart, null);
                AlertDialog.Builder dialog = new AlertDialog.Builder(getLifecycleActivity());
                dialog.setView(dialogView);
                dialog.show();
            }
        });

        // Called last because a cached response is rendered synchronously and resultcode needs
        // every view bound above.
        loadingPopup();
    }

    /**
     * Starts a load: renders from the stored copy when one exists, then fetches regardless, so the
     * screen can fill before the network answers.
     */
    private void loadingPopup() {
        todaySpecialTask = new GetData();
        SharedPreferences sharedPrefs =getLifecycleActivity().getSharedPreferences("pref", MODE_PRIVATE);
        String strLang=sharedPrefs.getString("lang","");
        // This URL is also the cache key. It is rebuilt with the same pieces in resultcode's catch
        // and throughout GetData, and all copies must stay identical or the lookups, deletes and
        // stores will not match.
        String wholeurl="http://203.0.113.10/~appdata/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/todayspecial.php?lang="+strLang+"&appname="+getLifecycleActivity().getString(R.string.appname)+"&catname="+getLifecycleActivity().getString(R.string.catname);
        int count = db.getResponseCount(wholeurl);
        // With a stored copy, parsing and rendering happen now; GetData later decides whether the
        // fresh response differs.
        if (count > 0) {
            String fullresponse = db.getResponse(wholeurl);
            asyncprocess(fullresponse);
            resultcode();
        }
        // Always fetched, even after a cached render, so the stored copy is compared and replaced
        // in onPostExecute.
        todaySpecialTask.execute(wholeurl);
    }
    /**
     * Parses the "data" array and builds each field by concatenating that key's value over every
     * element with no separator. With one element each field is just that element's value; with
     * elements {"name":"A"} and {"name":"B"}, name becomes "AB".
     */
    public void asyncprocess(String fullresponse)
    {
        try {
            JSONObject json = new JSONObject(fullresponse);
            // A missing "data" key or a value that is not an array throws here and is swallowed by
            // the catch below.
            JSONArray jsonArray = (JSONArray) json.get("data");
            // Reset to empty first, so a second call, such as a cached render followed by a fresh
            // one, does not append to the previous recipe.
            ids = "";
            name = "";
            imageurl = "";
            description = "";
            ingradiants = "";
            tduration = "";
            servings = "";
            calories = "";
            nutritionalfacts = "";
            ln = "";
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                // Each cast requires a JSON string; a number or null throws, and the fields keep
                // whatever was built before that point.
                ids = ids + (String) jsonObject.get("id");
                name = name + (String) jsonObject.get("name");
                imageurl = imageurl + (String) jsonObject.get("imageurl");
                description = description + (String) jsonObject.get("description");
                ingradiants = ingradiants + (String) jsonObject.get("ingradiants");
                tduration = tduration + (String) jsonObject.get("tduration");
                servings = servings + (String) jsonObject.get("servings");
                calories = calories + (String) jsonObject.get("calories");
                nutritionalfacts = nutritionalfacts + (String) jsonObject.get("nutritionalfacts");
                ln = ln + (String) jsonObject.get("ln");
            }
            // Rewrites thumbnail sizes in the image address to a larger size:
            // "width=266&height=182" becomes "width=615&height=460", and "w_266,h_182" becomes
            // "w_615,h_460". These are regex replacements, but the patterns contain no special
            // characters.
            imageurl = imageurl.replaceAll("width=266", "width=615");
            imageurl = imageurl.replaceAll("height=182", "height=460");
            imageurl = imageurl.replaceAll("w_266", "w_615");
            imageurl = imageurl.replaceAll("h_182", "h_460");
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Pushes the parsed fields into the views and installs the click listeners. Everything runs in
     * one try, so any exception stops the rest of the rendering and the catch deletes the stored
     * response for this URL.
     */
    public void resultcode()
    {
        try
        {
            // Swaps the spinner for the content card before filling it, so even a partial render
            // stays visible.
            loadprogress.setVisibility(View.GONE);
            cardholder.setVisibility(View.VISIBLE);

            // The cleaned name is kept in the field, so the title, the split, the share text and
            // the favorite record all use the cleaned form.
            name=htmlremove.htmlcontentclearer(name);
            ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(name);
            mname = name.split("xstream");
            mimageurl = imageurl.split("xstream");

            btnwear.setImageResource(R.drawable.ic_watch);
            addwear.setText(getLifecycleActivity().getString(R.string.getonwatch));
            addwear.setTypeface(itypeFace);

            addshare.setText(getLifecycleActivity().getString(R.string.sharerecipe));
            addshare.setTypeface(itypeFace);

            TextView sertext = (TextView) rootView.findViewById(R.id.sertext);
            // Servings and calories are shown exactly as received.
            sertext.setText(servings);
            sertext.setTypeface(itypeFace);

            TextView caltext = (TextView) rootView.findViewById(R.id.caltext);
            caltext.setText(calories);
            caltext.setTypeface(itypeFace);

            TextView sertext2 = (TextView) rootView.findViewById(R.id.sertext2);
            sertext2.setText(getLifecycleActivity().getString(R.string.servings));
            sertext2.setTypeface(itypeFace);

            TextView caltext2 = (TextView) rootView.findViewById(R.id.caltext2);
            caltext2.setText(getLifecycleActivity().getString(R.string.calories));
            caltext2.setTypeface(itypeFace);

            ImageView imageView1 = (ImageView) rootView.findViewById(R.id.imageView1);
            imageView1.setImageResource(R.drawable.calory);

            ImageView imageView2 = (ImageView) rootView.findViewById(R.id.imageView2);
            imageView2.setImageResource(R.drawable.serves);

            // Expected order is total fat, saturated fat, cholesterol, sodium, carbohydrates,
            // fiber, sugars and protein, matching the eight rows in the dialog below.
            final String[] nutritionalfactstr = nutritionalfacts.split("<br>");
            final LinearLayout nutlayout =(LinearLayout) rootView.findViewById(R.id.nutfacts);
            // A calories value of "-" hides the nutrition panel; INVISIBLE keeps its space in the
            // layout, unlike GONE.
            if(calories.equals("-"))
            {
                nutlayout.setVisibility(View.INVISIBLE);
            }
            nutlayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    // A fresh dialog is built on every click, with no title and a transparent
                    // window so only the layout's own background shows.
                    final Dialog dialog = new Dialog(getLifecycleActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_alertbox);

                    ((TextView) dialog.findViewById(R.id.nutdialoghead)).setText(getLifecycleActivity().getString(R.string.nutrifacts));
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // If there are fewer than eight parts, the first missing index throws and is
                    // caught here. Rows before it are filled, later rows keep their layout text,
                    // and the dialog is still shown. For example, "3g<br>1g" fills total fat and
                    // saturated fat, then stops at cholesterol.
                    try
                    {
                        TextView item1=(TextView) dialog.findViewById(R.id.item1);
                        item1.setTypeface(itypeFace);
                        item1.setText(getLifecycleActivity().getString(R.string.totalfat));
                        TextView titem1=(TextView) dialog.findViewById(R.id.titem1);
                        titem1.setTypeface(itypeFace);
                        titem1.setText(nutritionalfactstr[0]);

                        TextView item2=(TextView) dialog.findViewById(R.id.item2);
                        item2.setTypeface(itypeFace);
                        item2.setText(getLifecycleActivity().getString(R.string.saturatedfat));
                        TextView titem2=(TextView) dialog.findViewById(R.id.titem2);
                        titem2.setText(nutritionalfactstr[1]);
                        titem2.setTypeface(itypeFace);

                        TextView item3=(TextView) dialog.findViewById(R.id.item3);
                        item3.setTypeface(itypeFace);
                        item3.setText(getLifecycleActivity().getString(R.string.cholesterol));
                        TextView titem3=(TextView) dialog.findViewById(R.id.titem3);
                        titem3.setText(nutritionalfactstr[2]);
                        titem3.setTypeface(itypeFace);

                        TextView item4=(TextView) dialog.findViewById(R.id.item4);
                        item4.setTypeface(itypeFace);
                        item4.setText(getLifecycleActivity().getString(R.string.sodium));
                        TextView titem4=(TextView) dialog.findViewById(R.id.titem4);
                        titem4.setText(nutritionalfactstr[3]);
                        titem4.setTypeface(itypeFace);

                        TextView item5=(TextView) dialog.findViewById(R.id.item5);
                        item5.setTypeface(itypeFace);
                        item5.setText(getLifecycleActivity().getString(R.string.totalcarbo));
                        TextView titem5=(TextView) dialog.findViewById(R.id.titem5);
                        titem5.setText(nutritionalfactstr[4]);
                        titem5.setTypeface(itypeFace);

                        TextView item6=(TextView) dialog.findViewById(R.id.item6);
                        item6.setTypeface(itypeFace);
                        item6.setText(getLifecycleActivity().getString(R.string.dietaryfiber));
                        TextView titem6=(TextView) dialog.findViewById(R.id.titem6);
                        titem6.setText(nutritionalfactstr[5]);
                        titem6.setTypeface(itypeFace);

                        TextView item7=(TextView) dialog.findViewById(R.id.item7);
                        item7.setTypeface(itypeFace);
                        item7.setText(getLifecycleActivity().getString(R.string.sugars));
                        TextView titem7=(TextView) dialog.findViewById(R.id.titem7);
                        titem7.setText(nutritionalfactstr[6]);
                        titem7.setTypeface(itypeFace);

                        TextView item8=(TextView) dialog.findViewById(R.id.item8);
                        item8.setTypeface(itypeFace);
                        item8.setText(getLifecycleActivity().getString(R.string.protein));
                        TextView titem8=(TextView) dialog.findViewById(R.id.titem8);
                        titem8.setText(nutritionalfactstr[7]);
                        titem8.setTypeface(itypeFace);

                    }
                    catch(Exception e)
                    {

                    }

                    dialog.show();
                }
            });


            LinearLayout inglay = (LinearLayout) rootView.findViewById(R.id.inghead);
            TextView ingredientsHeading = (TextView) rootView.findViewById(R.id.textView4);
            ingredientsHeading.setText(getLifecycleActivity().getString(R.string.ingredients));
            ingredientsHeading.setTypeface(typeFace);
            TextView ingcount=(TextView) rootView.findViewById(R.id.ingcount);
            // Java's split keeps a leading empty part but drops trailing ones, so
            // "<br>a<br>b<br>c" gives ["", "a", "b", "c"]: length 4, shown as 3. The English
            // branch subtracts 2 instead of 1 when calories is not "-".
            String[] ingredientParts=ingradiants.split("<br>");
            if(ln.equals("en")) {
                if (calories.equals("-"))
                    ingcount.setText((ingredientParts.length - 1) + "\n" + getLifecycleActivity().getString(R.string.ingcount));
                else
                    ingcount.setText((ingredientParts.length - 2) + "\n" + getLifecycleActivity().getString(R.string.ingcount));
            }
            else
            {
                ingcount.setText((ingredientParts.length - 1) + "\n" + getLifecycleActivity().getString(R.string.ingcount));
            }
            ingcount.setTypeface(typeFace);

            TextView directionsHeading = (TextView) rootView.findViewById(R.id.textView5);
            directionsHeading.setText(getLifecycleActivity().getString(R.string.directions));
            directionsHeading.setTypeface(typeFace);

            final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.dirhead);
            ImageView fontimg = (ImageView) rootView.findViewById(R.id.fontimg);
            fontimg.setImageResource(R.drawable.fontchan);
            TextView fsize = (TextView) rootView.findViewById(R.id.fsize);
            fsize.setText(getLifecycleActivity().getString(R.string.fontsize));
            fsize.setTypeface(typeFace);
            LinearLayout linfontchange = (LinearLayout) rootView.findViewById(R.id.fontlin);
            // Opens a bottom sheet-style dialog that resizes the directions text live.
            linfontchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        final Dialog dialog = new Dialog(getLifecycleActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.fontchange);
                        // Bottom gravity, full width, and the dim flag cleared so the text being
                        // resized stays clearly visible behind the dialog.
                        Window window = dialog.getWindow();
                        WindowManager.LayoutParams wlp = window.getAttributes();
                        wlp.gravity = Gravity.BOTTOM;
                        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                        window.setAttributes(wlp);

                        // These values are set before the listener is attached, so they neither
                        // resize the text nor update the label. After setMax the bar runs from 0
                        // to 24, and each opening starts from these values, not the size chosen
                        // last time.
                        final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.your_dialog_seekbar);
                        seekBar.setProgress(14);
                        seekBar.incrementProgressBy(1);
                        seekBar.setMax(24);
                        seekBar.setOnSeekBarChangeListener(
                                new SeekBar.OnSeekBarChangeListener() {
                                    int topsize;

                                    @Override
                                    public void onStopTrackingTouch(SeekBar barr) {
                                    }

                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {
                                    }

                                    @Override
                                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                        final TextView textToUpdate = (TextView) dialog.findViewById(R.id.df);
                                        textToUpdate.setText(String.valueOf(progress));

                                        TextView textView3 = (TextView) rootView.findViewById(R.id.textView3);
                                        textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);

                                    }
                                }
                        );
                        dialog.show();
                    }
                });


            // The duration is shown only when present, upper-cased and bold.
            if(!tduration.equals("")) {
                TextView textView1 = (TextView) rootView.findViewById(R.id.textView1);
                textView1.setText(tduration.toUpperCase());
                textView1.setTypeface(itypeFace, Typeface.BOLD);
            }

            // Both branches clean the ingredient markup, keep a copy in androidwearcontent1, split
            // it into lines and attach a new adapter to the list. They differ only in how break
            // tags are normalized.
            if(ln.equals("en")) {
                //English Code
                ingradiants = ingradiants.substring(5);
                ingradiants = htmlremove.htmlcontentclearer(ingradiants);
                // Captured after cleaning but before "<br> " is collapsed, with a "<br> " prefix.
                androidwearcontent1 = "<br> " + ingradiants;
                ingradiants = ingradiants.replaceAll("<br> ", "<br>");
                // Two separate splits, so the adapter gets two distinct arrays with equal contents
                // along with ids and the cleaned name.
                String[] splitContent = ingradiants.split("<br>");
                final String[] multiContent = ingradiants.split("<br>");
                inglist = (RecyclerView) rootView.findViewById(R.id.inglist);
                inglLayout = new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.VERTICAL, false);
                inglist.setLayoutManager(inglLayout);
                ingadapter = new RecyclerViewAdapterIngredient(getLifecycleActivity(),splitContent,ids,name,multiContent);
                inglist.setAdapter(ingadapter);
            }
            else
            {
                //Other Languages Code
                ingradiants=ingradiants.replaceAll("<br >","<br>");
                ingradiants=ingradiants.replaceAll("<BR>","<br>");
                ingradiants=ingradiants.replaceAll("<BR >","<br>");
                ingradiants = ingradiants.substring(5);
                ingradiants = htmlremove.htmlcontentclearer(ingradiants);
                androidwearcontent1 = "<br> " + ingradiants;
                // The appended space turns a trailing "<br>" into "<br> ", which the next line
                // collapses again. For example, "a<br>b" ends as ["a", "b "], while "a<br>" still
                // splits to ["a"].
                ingradiants =ingradiants+" ";
                ingradiants=ingradiants.replaceAll("<br> ","<br>");
                String[] splitContent = ingradiants.split("<br>");
                final String[] multiContent = ingradiants.split("<br>");
                inglist = (RecyclerView) rootView.findViewById(R.id.inglist);
                inglLayout = new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.VERTICAL, false);
                inglist.setLayoutManager(inglLayout);
                ingadapter = new RecyclerViewAdapterIngredient(getLifecycleActivity(),splitContent,ids,name,multiContent);
                inglist.setAdapter(ingadapter);
            }

            description = htmlremove.htmlcontentclearer(description);
            // The wear copy is the cleaned description before the first five characters are
            // dropped and breaks become blank lines.
            androidwearcontent=description;

            TextView textView3 = (TextView) rootView.findViewById(R.id.textView3);
            // substring(5) removes the leading break; the replacements below turn each br variant
            // into a blank line. ".r<br> " runs first, since the plain "<br> " rule would
            // otherwise consume its break. The "." there is escaped, matching only a period.
            description = description.substring(5);
            description = description.replaceAll("\\.r<br> ", ".\n\n");
            description = description.replaceAll("<br> ", "\n\n");
            description = description.replaceAll("<br>", "\n\n");
            description = description.replaceAll("<br >", "\n\n");
            description = description.replaceAll("<BR>", "\n\n");
            description = description.replaceAll("<BR >", "\n\n");
            textView3.setText(description);
            textView3.setTypeface(itypeFace);

            shareButton.setImageResource(R.drawable.sharebtn);
            shareButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Built when the button is clicked, from the normalized ingradiants field,
                    // with every break turned into a blank line.
                    String ingcontent = ingradiants.replaceAll("<br>", "\n\n");
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");

                    // Share text is the name, then the ingredients, then the directions, each
                    // section separated by a rule line, followed by a store link built from the
                    // console string.
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,name+"\n_________________________________\n\n\n"+getLifecycleActivity().getString(R.string.ingredients)+"\n_________________________________\n\n"+ingcontent+"\n\n"+getLifecycleActivity().getString(R.string.directions)+"\n_________________________________\n\n"+description+"\n_________________________________\n\n"+getLifecycleActivity().getString(R.string.find_more)+" : https://play.google.com/store/apps/developer?id="+getLifecycleActivity().getString(R.string.console));
                    startActivity(Intent.createChooser(sharingIntent, getLifecycleActivity().getString(R.string.share_via)));
                }
            });

            ImageView mimg=(ImageView) rootView.findViewById(R.id.imgheader);
            // mimageurl always has at least one element, because splitting a string with no
            // "xstream", even an empty one, returns a single part. The image is center-cropped and
            // Glide's disk cache is used for all variants.
            Glide.with(getLifecycleActivity()).load(mimageurl[0])
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(mimg);

            // Tapping the header opens the same image fit-centered inside a transparent, lightly
            // dimmed dialog.
            mimg.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    LayoutInflater inflater = getLifecycleActivity().getLayoutInflater();
                    View dialoglayout = inflater.inflate(R.layout.image_preview, null);
                    ImageView imageView = (ImageView) dialoglayout.findViewById((R.id.dialog_imageview));

                    Glide.with(getLifecycleActivity()).load(mimageurl[0])
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions()
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(imageView);

                    AlertDialog alertDialog = new AlertDialog.Builder(getLifecycleActivity())
                            .setView(dialoglayout).show();
                    // These window settings are applied after show(): 40% dim, the DialogTheme
                    // animations and a transparent background.
                    alertDialog.getWindow().setDimAmount(0.40f);
                    alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            });

            TextView textViewName = (TextView) rootView.findViewById(R.id.textviewname);
            textViewName.setText(name);
            textViewName.setTypeface(itypeFace, Typeface.NORMAL);

            // The heart drawable reflects whether the database already holds a recipe with this id
            // when the screen is rendered.
            int count2 = db.getrecipeCount(ids);
            if (count2 > 0) {
                favoriteButton.setBackgroundResource(R.drawable.favrg);
            } else {
                favoriteButton.setBackgroundResource(R.drawable.favr);
            }

            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again on each click, so a change made elsewhere since rendering is
                    // respected and each tap toggles the current state.
                    int count = db.getrecipeCount(ids);
                    if (count > 0) {
                        favoriteButton.setBackgroundResource(R.drawable.favr);
                        // Removal uses the parsed id; the other constructor arguments are fixed
                        // labels, not recipe data.
                        db.deleteContact(new Contact(Integer.parseInt(ids), "name", "image", "dur", "ing", "dir", "ser", "cal", "nut"));
                    } else {
                        // The snackbar's action opens the favorites list as a new back-stack entry
                        // tagged "favorites".
                        favsnackbar = Snackbar
                                .make(v, getLifecycleActivity().getString(R.string.favoriteadded), Snackbar.LENGTH_LONG)
                               .setAction(getLifecycleActivity().getString(R.string.favviewall), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FindPeopleFragment fragment = new FindPeopleFragment();
                                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                ft.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
                            }
                        });
                        favsnackbar.show();
                        favoriteButton.setBackgroundResource(R.drawable.favrg);
                        // Stores the processed fields, so the saved ingredients have their breaks
                        // collapsed and the description is already converted to blank-line text.
                        db.addContact(new Contact(Integer.parseInt(ids), name, imageurl, tduration, ingradiants, description, servings, calories, nutritionalfacts));

                        // The "ratevar" counter drives the rate prompt. At 0 prompts are off, and
                        // this code never moves it away from 0. Otherwise each new favorite adds
                        // one, and the prompt appears when the counter is a multiple of 3.
                        // Starting at 1: 1→2, 2→3, then at 3 the prompt shows and the counter
                        // becomes 4, so the next prompt is at 6.
                        int ratevar =getLifecycleActivity().getSharedPreferences("pref", MODE_PRIVATE).getInt("ratevar", 0);
                        if(ratevar!=0) {
                            if((ratevar%3)==0)
                            { int varratevar=ratevar + 1;
                                SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("pref", MODE_PRIVATE).edit();
                                editor.putInt("ratevar", varratevar);
                                editor.commit();

                                new AlertDialog.Builder(getLifecycleActivity())
                                        .setTitle(getLifecycleActivity().getString(R.string.love_using))
                                        .setMessage(getLifecycleActivity().getString(R.string.enjoyed_using) +getLifecycleActivity().getString(R.string.toolbarname)+getLifecycleActivity().getString(R.string.would_you_rate))
                                        .setNeutralButton(getLifecycleActivity().getString(R.string.later), new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { // Do nothing.
                                        }
                                        }).setNegativeButton(getLifecycleActivity().getString(R.string.never), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // "Never" and "Rate now" both set 0, which turns off all
                                        // later prompts.
                                        SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("pref", MODE_PRIVATE).edit();
                                        editor.putInt("ratevar", 0);
                                        editor.commit();
                                    }
                                }).setPositiveButton(getLifecycleActivity().getString(R.string.rate_now), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("pref", MODE_PRIVATE).edit();
                                        editor.putInt("ratevar", 0);
                                        editor.commit();
                                        // Tries the store app's market URI first; if no activity
                                        // handles it, MyStartActivity returns false and the web
                                        // page URL is opened instead.
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse("market://details?id="+getLifecycleActivity().getString(R.string.packagename)));
                                        if (!MyStartActivity(i)) {
                                            i.setData(Uri.parse("https://play.google.com/store/apps/details?id="+getLifecycleActivity().getString(R.string.packagename)));
                                            MyStartActivity(i);
                                        }
                                    }
                                }).show();
                            } else
                            {
                                int varratevar = ratevar + 1;
                                SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("pref", MODE_PRIVATE).edit();
                                editor.putInt("ratevar", varratevar);
                                editor.commit();
                            }
                        }
                    }
                }
            });
        }
        catch (Exception e) {
            // Deleting the stored response keeps a payload that cannot render from being replayed
            // on every visit. If the cached render failed, the pending GetData then finds no
            // stored copy and renders the fresh result.
            if (getLifecycleActivity() != null) {
                SharedPreferences sharedPrefs =getLifecycleActivity().getSharedPreferences("pref", MODE_PRIVATE);
                String strLang=sharedPrefs.getString("lang","");
                String wholeurl="http://203.0.113.10/~appdata/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/todayspecial.php?lang="+strLang+"&appname="+getLifecycleActivity().getString(R.string.appname)+"&catname="+getLifecycleActivity().getString(R.string.catname);
                int count = db.getResponseCount(wholeurl);
                if (count > 0) {
                    db.deleteResponse(wholeurl);
                }
            }
        }
    }
    @Override
    public void onStop() {
        // The refresh snackbar is indefinite, so it would otherwise stay up after the screen
        // stops.
        if(refreshsnackbar!=null)
            refreshsnackbar.dismiss();
        if(favsnackbar!=null)
            favsnackbar.dismiss();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a response that
        // arrives late neither renders nor touches the stored copy.
        if (todaySpecialTask != null)
            todaySpecialTask.cancel(true);
        if(loadprogress!=null)loadprogress.setVisibility(View.GONE);
        // ingadapter and inglist are assigned together in resultcode, so a non-null adapter means
        // inglist is set.
        if(ingadapter!=null){inglist.setAdapter(null);}
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.toolbarname));
        super.onDestroy();
        }
    /**
     * Returns false instead of throwing when no installed activity can handle the intent, which
     * lets the caller try a fallback.
     */
    private boolean MyStartActivity(Intent aIntent) {
        try
        {
            startActivity(aIntent);
            return true;
        }
        catch(ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns a new one-element recipient array on each call.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@contact.example"};
    }

    /**
     * Fetches the response body off the main thread and decides in onPostExecute whether to render
     * it, offer a refresh, or show the offline dialog.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            BufferedReader inn = null;
            try {
                // The response is decoded as UTF-8 regardless of any charset the server declares.
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                inn = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // readLine strips line terminators, so the lines are joined with nothing between
                // them.
                while ((line = inn.readLine()) != null) {
                    sb.append(line);
                }
                inn.close();
                result = sb.toString();
                return result;
            } catch (IOException e) {
                // Every failure path, IO or otherwise, ends in the null return below;
                // onPostExecute treats null as a failed fetch.
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                // Runs after the early close on success as well; closing a BufferedReader a second
                // time has no effect.
                try {
                    if (inn != null) {
                        inn.close();
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The three outcomes are: null with no stored copy shows the offline dialog; a result
            // with no stored copy renders it now; a result with a stored copy replaces that copy
            // and offers a refresh if it differs.
            super.onPostExecute(result);
            try {
                if (result == null)
                {
                    // Reveals the card even on failure, so content already rendered from the
                    // stored copy stays visible.
                    loadprogress.setVisibility(View.GONE);
                    cardholder.setVisibility(View.VISIBLE);
                    SharedPreferences sharedPrefs =getLifecycleActivity().getSharedPreferences("pref", MODE_PRIVATE);
                    String strLang=sharedPrefs.getString("lang","");
                    String fullurl = "http://203.0.113.10/~appdata/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/todayspecial.php?lang="+strLang+"&appname="+getLifecycleActivity().getString(R.string.appname)+"&catname="+getLifecycleActivity().getString(R.string.catname);
                    int count = db.getResponseCount(fullurl);
                    if (count == 0)
                    {
                        // With no stored copy there is nothing to show, so the empty card is
                        // hidden and the failure is logged.
                        cardholder.setVisibility(View.GONE);
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_todayspecial", bundle);

                        View dialogView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.custom_offline_alertbox, null);
                        final TextView item9=(TextView)dialogView.findViewById(R.id.item9);
                        final TextView item10=(TextView)dialogView.findViewById(R.id.item10);
                        // Not cancelable, so the user must pick retry, exit or cancel, or tap one
                        // of the two shortcuts in the custom view.
                        final AlertDialog conDialog = new AlertDialog.Builder(getLifecycleActivity())
                                .setTitle(getLifecycleActivity().getString(R.string.connection_error))
                                .setCancelable(false).setView(dialogView)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        // Replaces the finished task with a new one and shows the
                                        // spinner; the card stays hidden until a later render
                                        // succeeds.
                                        todaySpecialTask = new GetData();
                                        SharedPreferences sharedPrefs =getLifecycleActivity().getSharedPreferences("pref", MODE_PRIVATE);
                                        String strLang=sharedPrefs.getString("lang","");
                                        String wholeurl="http://203.0.113.10/~appdata/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/todayspecial.php?lang="+strLang+"&appname="+getLifecycleActivity().getString(R.string.appname)+"&catname="+getLifecycleActivity().getString(R.string.catname);
                                        loadprogress.setVisibility(View.VISIBLE);
                                        todaySpecialTask.execute(wholeurl);
                                    }
                                })
                                .setNegativeButton(getLifecycleActivity().getString(R.string.exit), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) { getLifecycleActivity().finish(); }
                                })
                                .setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener()
                                {
                                    // Cancel behaves like pressing back in the activity.
                                    public void onClick(DialogInterface dialog, int whichButton) { getLifecycleActivity().onBackPressed(); }
                                })
                                .create();
                        conDialog.show();

                        item9.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This fragment's back-stack entry is popped first, so the
                                // favorites screen replaces it rather than stacking on top; the
                                // dialog is dismissed afterwards, with any error logged.
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                FindPeopleFragment fragment = new FindPeopleFragment();
                                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                ft.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
                                try
                                {
                                    conDialog.dismiss();
                                }
                                catch(Exception e)
                                {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                        item10.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //shopping lst
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                // Same pattern as the favorites shortcut, but opens the shopping
                                // list under the "shoppinglist" tag.
                                ShoppinglistFragment fragment = new ShoppinglistFragment();
                                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                ft.replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();

                                try
                                {
                                    conDialog.dismiss();
                                }
                                catch(Exception e)
                                {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });

                    }
                } else {
                    SharedPreferences sharedPrefs =getLifecycleActivity().getSharedPreferences("pref", MODE_PRIVATE);
                    String strLang=sharedPrefs.getString("lang","");
                    int count = db.getResponseCount("http://203.0.113.10/~appdata/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/todayspecial.php?lang="+strLang+"&appname="+getLifecycleActivity().getString(R.string.appname)+"&catname="+getLifecycleActivity().getString(R.string.catname));
                    if (count > 0)
                    {
                        String fullresponse = db.getResponse("http://203.0.113.10/~appdata/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/todayspecial.php?lang="+strLang+"&appname="+getLifecycleActivity().getString(R.string.appname)+"&catname="+getLifecycleActivity().getString(R.string.catname));
                        // Identical to the stored copy, so the screen already shows the latest
                        // content and no prompt is needed.
                        if (fullresponse.equals(result)) {}
                        else{
                            // The screen keeps the old content until the user acts. Refresh pops
                            // this entry and pushes a new instance, which renders from the stored
                            // copy that this method replaces below.
                            refreshsnackbar = Snackbar
                                    .make(rootView,getLifecycleActivity().getString(R.string.new_content), Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getLifecycleActivity().getString(R.string.refresh), new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view) {
                                            getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                            CommunityFragment fragment = new CommunityFragment();
                                            FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                            ft.replace(R.id.frame_container, fragment, "todayspecial").addToBackStack("todayspecial").commit();
                                        }
                                    });
                            refreshsnackbar.show();
                        }
                        // The old copy is deleted here, and the addoffline call below stores the
                        // fresh result under the same key.
                        db.deleteResponse("http://203.0.113.10/~appdata/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/todayspecial.php?lang="+strLang+"&appname="+getLifecycleActivity().getString(R.string.appname)+"&catname="+getLifecycleActivity().getString(R.string.catname));
                    }
                    else if (count == 0){
                     // With no stored copy nothing has been rendered yet, so the fresh response is
                     // parsed and shown immediately.
                     asyncprocess(result);
                     resultcode();
                    };
                    // Reached in both branches, so the latest response becomes the stored copy
                    // used for the next cached render.
                    db.addoffline(new Contact("http://203.0.113.10/~appdata/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/todayspecial.php?lang="+strLang+"&appname="+getLifecycleActivity().getString(R.string.appname)+"&catname="+getLifecycleActivity().getString(R.string.catname), result));
                }
            } catch (Exception e) {
                // Any exception here is logged as "exception_page" and the stored response is
                // deleted, so the next visit starts from the network instead of a copy that may
                // not render.
                if (getLifecycleActivity() != null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", bundle);

                    SharedPreferences sharedPrefs =getLifecycleActivity().getSharedPreferences("pref", MODE_PRIVATE);
                    String strLang=sharedPrefs.getString("lang","");
                    int count = db.getResponseCount("http://203.0.113.10/~appdata/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/todayspecial.php?lang="+strLang+"&appname="+getLifecycleActivity().getString(R.string.appname)+"&catname="+getLifecycleActivity().getString(R.string.catname));
                    if (count > 0) {
                        db.deleteResponse("http://203.0.113.10/~appdata/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/todayspecial.php?lang="+strLang+"&appname="+getLifecycleActivity().getString(R.string.appname)+"&catname="+getLifecycleActivity().getString(R.string.catname));
                    }
                }
            }
        }
    }
}
