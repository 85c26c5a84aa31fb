/*
 * Shows one saved recipe, read from the local database by the id passed in the fragment arguments.
 * It lets the user remove the recipe from favourites, share it as plain text, view nutrition
 * facts, change the directions font size and open a larger header image. onCreateView inflates the
 * layout into rootView. onActivityCreated then sets up analytics, the banner ad, the view fields,
 * the id and the shared typefaces, and last calls loadingPopup, which reads the Contact record and
 * fills the views. The click listeners read fields that loadingPopup stores, so they depend on it
 * having run.
 */
package com.melvonex.slowcookerrecipes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Its state is filled in two stages: view references and the id in onActivityCreated, and recipe
 * text fields in loadingPopup, whose listeners capture those fields for later clicks.
 */
public class DetailsOfflineFragment extends Fragment {
    /**
     * These are static, so every instance shares them. Each run of onActivityCreated reloads them:
     * typeFace is used for headings and itypeFace for the lighter labels and values.
     */
    private static Typeface typeFace,itypeFace;
    /**
     * Recipe id from the arguments. It is passed through Integer.parseInt both for the database
     * lookup and for deletion, so after the replacements it must still read as a decimal integer.
     */
    String ids;
    String name;
    String imageurl;
    String description;
    String ingradiants;
    private TextView addshare;
    String nutritionalfacts;
    String androidwearcontent;
    String androidwearcontent1;
    CardView cardholder;
    Htmlencodingcleaner htmlremove;
    /**
     * Text fields copied from the Contact. mname and mimageurl are the name and image URL split on
     * the literal "xstream", so "a.jpgxstreamb.jpg" gives {"a.jpg","b.jpg"} and a value without it
     * gives a one-element array.
     */
    String tduration,servings,calories,mname[],mimageurl[];

    ProgressBar loadprogress;
    DatabaseHandler db;
    RecyclerView inglist;
    RecyclerViewAdapterIngredient ingadapter;
    private LinearLayoutManager inglLayout;
    private TextView addwear;
    private ImageView btnwear;
    ImageView imgheader,shareButton,favoriteButton;

    View rootView;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        // Keeping it in rootView lets the later methods look views up after this returns.
        rootView= inflater.inflate(R.layout.fragment_detailsoffline, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Logs one "offline_detail" event each time the view is set up, with a single
        // "offline"="detail" parameter.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        Bundle params = new Bundle();
        params.putString("offline", "detail");
        mFirebaseAnalytics.logEvent("offline_detail", params);

        ((MainActivity)getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Static fields of MainActivity are used directly, so that activity must have created them
        // before this fragment runs.
        MainActivity.result.setSelection(3L, false);
        MainActivity.search.setVisibility(View.GONE);

        htmlremove=new Htmlencodingcleaner();

        final AdView adView = rootView.findViewById(R.id.adViewdetail);
        // The banner stays hidden until onAdLoaded reports a loaded ad. A failed request therefore
        // leaves no empty space in the layout.
        adView.setVisibility(View.GONE);
        SharedPreferences mSharedPreferences = getLifecycleActivity().getSharedPreferences(
                "pref", Context.MODE_PRIVATE);
        // Any nonzero "premiumuser" value skips the ad request entirely, so the banner view stays
        // GONE.
        int isp = Integer.valueOf(mSharedPreferences.getInt("premiumuser", 0));
        if(isp==0) {
            int termsaccept = Integer.valueOf(mSharedPreferences.getInt("termsaccept", 0));
            // A stored value of exactly 2 selects the request with the "npa" extra. Any other
            // value, including the default 0, builds a plain request.
            if (termsaccept != 2) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // Request non-personalized ads
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        imgheader=rootView.findViewById(R.id.imgheader);
        loadprogress=rootView.findViewById(R.id.progressBarCircularIndetermininatedetail);
        cardholder=rootView.findViewById(R.id.cardholder);

        // One handler per fragment, used for both the read in loadingPopup and the delete in the
        // favourite dialog.
        db=new DatabaseHandler(getLifecycleActivity());

        favoriteButton=rootView.findViewById(R.id.Button1);
        shareButton=rootView.findViewById(R.id.sharebutton);
        btnwear =rootView.findViewById(R.id.btnwear);
        addwear = rootView.findViewById(R.id.addwear);
        addshare=rootView.findViewById(R.id.addshare);

        LinearLayout unittab=rootView.findViewById(R.id.linwear);
        Bundle bundle = getArguments();
        // The arguments bundle must carry an "ids" string. A missing bundle or key makes the next
        // lines throw.
        ids= bundle.getString("ids");
        ids=ids.replace(" ","%20");
        ids=ids.replace("-","%27");

        typeFace= ResourcesCompat.getFont(getLifecycleActivity(), R.font.roboto);

        itypeFace= ResourcesCompat.getFont(getLifecycleActivity(), R.font.roboto_light);

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                SharedPreferences mSharedPreferences = getLifecycleActivity().getSharedPreferences(
                        "pref", Context.MODE_PRIVATE);
                int dialogTheme=0;
                // The dialog colours follow the stored "theme" style id. Only an exact match with
                // DarkTheme picks the black dialog theme; a missing value defaults to AppTheme and
                // gets the white one.
                if(mSharedPreferences.getInt("theme",R.style.AppTheme)==R.style.DarkTheme)
                    dialogTheme=R.style.MyAlertDialogThemeblack;
                else
                    dialogTheme=R.style.MyAlertDialogThemewhite;

                AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(getLifecycleActivity(), dialogTheme));
                dialog.setTitle(getLifecycleActivity().getString(R.string.remove_from_fav)).setMessage(getLifecycleActivity().getString(R.string.sure_to_remove)).setNegativeButton(getLifecycleActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getLifecycleActivity().getString(R.string.remove), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    /* DELETE THE FAVORITE DETAILS */
                        int count = db.getContactsCount();

                        if (count ==1) {
                            SharedPreferences mSharedPreferences = getLifecycleActivity().getSharedPreferences(
                                    "pref", Context.MODE_PRIVATE);
                            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                            mEditor.putInt("favoriteempty", 1);
                            // commit writes synchronously, so the "favoriteempty" flag is on disk
                            // before the row is deleted and the list is rebuilt.
                            mEditor.commit();
                        }

                        // Of the Contact built here, only the first argument comes from this
                        // recipe; it is the parsed id. The other arguments are fixed literals.
                        db.deleteContact(new Contact(Integer.parseInt(ids),"name","image","dur","ing","dir","ser","cal","nut"));

                        Snackbar.make(v,getLifecycleActivity().getString(R.string.favoriteremoved),Snackbar.LENGTH_LONG).show();

                        // Two pops leave the stack below this screen and the screen beneath it. A
                        // new favourites fragment is then pushed, so the list is rebuilt without
                        // the removed recipe.
                        getLifecycleActivity().getSupportFragmentManager().popBackStack();
                        getLifecycleActivity().getSupportFragmentManager().popBackStack();

                        Fragment fragment = new FindPeopleFragment();


                        FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                        // The first two animations run on this replace; the last two run when the
                        // entry is popped with Back.
                        ft.setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left, R.anim.enter_from_left,R.anim.exit_to_right);
                        // "favorites" serves as both the fragment tag and the back stack entry
                        // name.
                        ft.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();

                    }
                }).show();

            }
        });

        unittab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The unit chart dialog only shows the inflated layout; it has no buttons or
                // listeners.
                AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
                View dialogView = inflater.inflate(R.layout.dialogbox_unitchart, null);
                builder.setView(dialogView);

                builder.show();
            }
        });

        // This runs last because loadingPopup uses db, htmlremove, ids, both typefaces and the
        // views found above.
        loadingPopup();
    }

    private void loadingPopup(){

        loadprogress.setVisibility(View.INVISIBLE);
        // The progress bar is only hidden and the card shown here, since the data comes from the
        // local database in this same call.
        cardholder.setVisibility(View.VISIBLE);//downloaded form database

        int recipeId = Integer.parseInt(ids);
        // The returned Contact is used with no null check, so a record with this id must exist.
        Contact contact = db.getContact(recipeId);
        name = contact.getName();

        name = htmlremove.htmlcontentclearer(name);

        ((MainActivity)getLifecycleActivity()).getSupportActionBar().setTitle(name);
        imageurl = contact.getImageurl();
        description = contact.getDirections();
        ingradiants = contact.getIngrediants();
        tduration=contact.getDuration();
        servings=contact.getServings();
        calories=contact.getCalory();
        nutritionalfacts=contact.getNutfacts();
        // The split runs after the cleaner, so mname comes from the cleaned name.
        mname = name.split("xstream");
        mimageurl = imageurl.split("xstream");

        favoriteButton.setBackgroundResource(R.drawable.favrg);
        btnwear.setImageResource(R.drawable.ic_watch);

        addwear.setText(getLifecycleActivity().getString(R.string.getonwatch));
        addwear.setTypeface(itypeFace);

        addshare.setText(getLifecycleActivity().getString(R.string.sharerecipe));
        addshare.setTypeface(itypeFace);

        final TextView sertext=rootView.findViewById(R.id.sertext);
        sertext.setText(servings);
        sertext.setTypeface(itypeFace);

        final TextView caltext=rootView.findViewById(R.id.caltext);
        caltext.setText(calories);
        caltext.setTypeface(itypeFace);

        final TextView sertext1 = rootView.findViewById(R.id.sertext2);
        sertext1.setText(getLifecycleActivity().getString(R.string.servings));
        sertext1.setTypeface(itypeFace);

        final TextView caltext1 = rootView.findViewById(R.id.caltext2);
        caltext1.setText(getLifecycleActivity().getString(R.string.calories));
        caltext1.setTypeface(itypeFace);

        ImageView imgcal=rootView.findViewById(R.id.imageView1);
        imgcal.setImageResource(R.drawable.calory);

        ImageView imgservings=rootView.findViewById(R.id.imageView2);
        imgservings.setImageResource(R.drawable.serves);

        // Holds up to eight nutrition values. The dialog below reads them by position: total fat
        // first, protein last.
        final String[] nutritionalfactstr=nutritionalfacts.split("<br>");

        LinearLayout nutfacts=rootView.findViewById(R.id.nutfacts);
        // A calorie value of exactly "-" hides the nutrition row. INVISIBLE still keeps its space
        // in the layout.
        if(calories.equals("-")) nutfacts.setVisibility(View.INVISIBLE);

        nutfacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Dialog dialog = new Dialog(getLifecycleActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_alertbox);

                TextView nuthead=dialog.findViewById(R.id.nutdialoghead);
                nuthead.setText(getLifecycleActivity().getString(R.string.nutrifacts));

                // A transparent window background lets the custom_alertbox layout draw its own
                // shape without the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                // If the stored facts split into fewer than eight parts, reading a missing index
                // throws and the empty catch ends the filling early. With three parts, rows one to
                // three are filled and the fourth label is set, then index 3 fails. The dialog is
                // still shown with the rest left as in the layout.
                try {

                    TextView item1=dialog.findViewById(R.id.item1);
                    item1.setTypeface(itypeFace);
                    item1.setText(getLifecycleActivity().getString(R.string.totalfat));

                    TextView titem1=dialog.findViewById(R.id.titem1);
                    titem1.setTypeface(itypeFace);
                    titem1.setText(nutritionalfactstr[0]);

                    TextView item2=dialog.findViewById(R.id.item2);
                    item2.setTypeface(itypeFace);
                    item2.setText(getLifecycleActivity().getString(R.string.saturatedfat));

                    TextView titem2=dialog.findViewById(R.id.titem2);
                    titem2.setText(nutritionalfactstr[1]);
                    titem2.setTypeface(itypeFace);

                    TextView item3=dialog.findViewById(R.id.item3);
                    item3.setTypeface(itypeFace);
                    item3.setText(getLifecycleActivity().getString(R.string.cholesterol));

                    TextView titem3=dialog.findViewById(R.id.titem3);
                    titem3.setText(nutritionalfactstr[2]);
                    titem3.setTypeface(itypeFace);

                    TextView item4=dialog.findViewById(R.id.item4);
                    item4.setTypeface(itypeFace);
                    item4.setText(getLifecycleActivity().getString(R.string.sodium));

                    TextView titem4=dialog.findViewById(R.id.titem4);
                    titem4.setText(nutritionalfactstr[3]);
                    titem4.setTypeface(itypeFace);

                    TextView item5=dialog.findViewById(R.id.item5);
                    item5.setTypeface(itypeFace);
                    item5.setText(getLifecycleActivity().getString(R.string.totalcarbo));

                    TextView titem5=dialog.findViewById(R.id.titem5);
                    titem5.setText(nutritionalfactstr[4]);
                    titem5.setTypeface(itypeFace);

                    TextView item6=dialog.findViewById(R.id.item6);
                    item6.setTypeface(itypeFace);
                    item6.setText(getLifecycleActivity().getString(R.string.dietaryfiber));

                    TextView titem6=dialog.findViewById(R.id.titem6);
                    titem6.setText(nutritionalfactstr[5]);
                    titem6.setTypeface(itypeFace);

                    TextView item7=dialog.findViewById(R.id.item7);
                    item7.setTypeface(itypeFace);
                    item7.setText(getLifecycleActivity().getString(R.string.sugars));

                    TextView titem7=dialog.findViewById(R.id.titem7);
                    titem7.setText(nutritionalfactstr[6]);
                    titem7.setTypeface(itypeFace);

                    TextView item8=dialog.findViewById(R.id.item8);
                    item8.setTypeface(itypeFace);
                    item8.setText(getLifecycleActivity().getString(R.string.protein));

                    TextView titem8=dialog.findViewById(R.id.titem8);
                    titem8.setText(nutritionalfactstr[7]);
                    titem8.setTypeface(itypeFace);

                } catch (Exception e) {

                }
                    // show runs outside the try, so the dialog opens even when some rows could not
                    // be filled.
                    dialog.show();

                }

        });

        LinearLayout incredhead=rootView.findViewById(R.id.inghead);
        TextView ingredientsHeading=rootView.findViewById(R.id.textView4);
        ingredientsHeading.setText(getLifecycleActivity().getString(R.string.ingredients));
        ingredientsHeading.setTypeface(typeFace);

        TextView ingredientCount=rootView.findViewById(R.id.ingcount);
        // This count uses the raw ingredient text before normalisation. "a<br>b<br>c" shows 3.
        // "a<br>b<br>" also shows 2, because split drops trailing empty parts.
        String[] ingredientParts = ingradiants.split("<br>");
        ingredientCount.setText(ingredientParts.length+"\n"+getLifecycleActivity().getString(R.string.ingcount));
        ingredientCount.setTypeface(typeFace);

        TextView directionsHeading=rootView.findViewById(R.id.textView5);
        directionsHeading.setText(getLifecycleActivity().getString(R.string.directions));
        directionsHeading.setTypeface(typeFace);

        LinearLayout direcdheader=rootView.findViewById(R.id.dirhead);

        ImageView fontimg=rootView.findViewById(R.id.fontimg);
        fontimg.setImageResource(R.drawable.fontchan);

        TextView fsize=rootView.findViewById(R.id.fsize);
        fsize.setText(getLifecycleActivity().getString(R.string.fontsize));
        fsize.setTypeface(typeFace);

        LinearLayout fontlin=rootView.findViewById(R.id.fontlin);

        fontlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog=new Dialog(getLifecycleActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Built on each click, so every tap opens a fresh font dialog starting again at
                // size 14.
                dialog.setContentView(R.layout.fontchange);

                Window window = dialog.getWindow();
                WindowManager.LayoutParams windowAttributes = window.getAttributes();
                // The window is placed at the bottom at full width with dimming cleared, so the
                // directions text stays readable while its size changes.
                windowAttributes.gravity = Gravity.BOTTOM;
                windowAttributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                windowAttributes.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(windowAttributes);

                SeekBar seekBar=dialog.findViewById(R.id.your_dialog_seekbar);
                seekBar.setProgress(14);
                seekBar.incrementProgressBy(1);
                // The slider covers 0 to 24, and each step is one sp of text size.
                seekBar.setMax(24);

                // Unlike the value in the dialog, the new size is applied to the directions view
                // in the fragment, so it persists after the dialog closes until the view is
                // recreated.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    int topsize;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // Both views are looked up on every change. The dialog label shows the
                        // number, and textView3, the directions text, takes that many sp.
                        TextView ntextView=dialog.findViewById(R.id.df);
                        ntextView.setText(String.valueOf(progress));

                        TextView tv=rootView.findViewById(R.id.textView3);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);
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

        // The duration field is filled only when the stored duration is non-empty; otherwise the
        // layout's own text stays. It is upper-cased and set bold over the light typeface.
        if(!tduration.equals("")){
            TextView durationText=rootView.findViewById(R.id.textView1);
            durationText.setText(tduration.toUpperCase());
            durationText.setTypeface(itypeFace, Typeface.BOLD);
        }

        // Taken from the raw ingredients before any normalisation, with a break tag and a space
        // put in front.
        androidwearcontent1 = "<br>"+" "+ingradiants;

        // Each break variant is rewritten to "<br>" so that one split later separates every
        // ingredient. "<br> " runs first, so the space after a tag does not start the next item.
        ingradiants = ingradiants.replaceAll("<br> ", "<br>");
        ingradiants = ingradiants.replaceAll("<br>", "<br>");
        ingradiants = ingradiants.replaceAll("<br >", "<br>");
        ingradiants = ingradiants.replaceAll("<BR>", "<br>");
        ingradiants = ingradiants.replaceAll("<BR >", "<br>");

        ingradiants = htmlremove.htmlcontentclearer(ingradiants);
        // The length check guards substring(0,4). A leading "<br>" is removed because split keeps
        // leading empty strings. "<br>1 cup<br>2 eggs" thus becomes {"1 cup","2 eggs"} rather than
        // starting with an empty row.
        if(ingradiants.length()>3)
            if(ingradiants.substring(0,4).equals("<br>"))
                ingradiants=ingradiants.substring(4);

        final String[] listArray = ingradiants.split("<br>");

        // The second split gives the adapter a separate array with the same content as listArray.
        final String[] listchk = ingradiants.split("<br>");

        inglist = (RecyclerView) rootView.findViewById(R.id.inglist);

        // A vertical, non-reversed layout, so ingredients appear in stored order.
        inglLayout = new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.VERTICAL, false);
        inglist.setLayoutManager(inglLayout);

        // The adapter also receives the recipe id and the cleaned name alongside the two arrays.
        ingadapter=new RecyclerViewAdapterIngredient(getLifecycleActivity(),listArray, ids, name,listchk);
        inglist.setAdapter(ingadapter);

        TextView directionsText=rootView.findViewById(R.id.textView3);

            description = htmlremove.htmlcontentclearer(description);
            // This copy is taken after cleaning but before break tags become newlines, so it keeps
            // the tags.
            androidwearcontent = description;

            // This pattern runs first because the plain "<br> " rule would otherwise consume its
            // break. The "." is escaped, so only a period followed by "r<br> " becomes ".\n\n".
            description = description.replaceAll("\\.r<br> ", ".\n\n");
            // Every break form becomes a blank line. "Stir<br> Cook" gives "Stir\n\nCook". The
            // spaced form is replaced before the bare "<br>" so no leading space is left behind.
            description = description.replaceAll("<br> ", "\n\n");
            description = description.replaceAll("<br>", "\n\n");
            description = description.replaceAll("<br >", "\n\n");
            description = description.replaceAll("<BR>", "\n\n");
            description = description.replaceAll("<BR >", "\n\n");

            // One extra newline is added after the directions, giving the text a trailing line
            // under its last step.
            directionsText.setText(description+'\n');
            directionsText.setTypeface(typeFace);

        shareButton.setImageResource(R.drawable.sharebtn);


            shareButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // The body is built when the button is tapped, from the name, the normalised
                    // ingredients (still split by "<br>" tags), the newline-formatted directions
                    // and a store link made from the console string resource.
                    String shareBody = name
                            + "\n_________________________________\n\n" + "\n" +
                            getLifecycleActivity().getString(R.string.ingredients) + "\n_________________________________\n\n" + ingradiants
                            + "\n\n" + getLifecycleActivity().getString(R.string.directions)
                            + "\n_________________________________\n\n" + description
                            + "\n_________________________________\n\n" +
                            getLifecycleActivity().getString(R.string.find_more)
                            + " : https://play.google.com/store/apps/developer?id="
                            + getLifecycleActivity().getString(R.string.console);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    // A chooser is always shown, even when the user has set a default app for
                    // plain text.
                    startActivity(Intent.createChooser(sharingIntent,
                            getLifecycleActivity().getString(R.string.share_via)));
                }

            });

            ImageView headerimage = rootView.findViewById(R.id.imgheader);
            // Only the first "xstream" part of the image URL is loaded. It is center-cropped to
            // fill the header.
            Glide.with(getLifecycleActivity())
                    .load(mimageurl[0])
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(headerimage);

            // The preview loads the same URL with fitCenter so the whole image is visible.
            // DiskCacheStrategy.ALL keeps the source data too, so this second load may be served
            // from the disk cache.
            headerimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    View pview = getLifecycleActivity().getLayoutInflater().inflate(R.layout.image_preview, null);
                    ImageView showimage = (ImageView) pview.findViewById(R.id.dialog_imageview);

                    Glide.with(getLifecycleActivity())
                            .load(mimageurl[0])
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions()
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(showimage);

                    AlertDialog alertDialog = new AlertDialog.Builder(getLifecycleActivity()).setView(pview).show();
                    // Window settings are changed after show, once the dialog's window exists. It
                    // gets a 0.4 dim, the DialogTheme animations and a transparent background so
                    // only the image is seen.
                    alertDialog.getWindow().setDimAmount(0.4f);
                    alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                }
            });

        TextView nameText=rootView.findViewById(R.id.textviewname);
        // The title bar and this text view both use the name after cleaning.
        nameText.setText(name);
        nameText.setTypeface(typeFace);

    }

    @Override
    public void onDestroy() {
        ((MainActivity)getLifecycleActivity()).getSupportActionBar().setTitle("Favourites");
        super.onDestroy();
    }

    /**
     * Sizes the list so it needs no scrolling of its own: the padding, every row's measured height
     * and the dividers between rows. For example, 8 rows at 60px with 2px dividers and 10px total
     * padding give 10 + 8*60 + 2*7 = 504.
     */
    public void setListViewHeightBasedOnChildren (ListView listView)
    {
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there are no rows to measure, so the height is left as it is.
        if (listAdapter == null) return;
        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        // AT_MOST with the list's current width lets each row wrap its text as it would on screen.
        // The height spec of 0 is unspecified, so rows report their natural height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < listAdapter.getCount(); i++ ) {
            View row = listAdapter.getView(i, null, listView);
            if (row != null) {
                // Rows are given wrap-content layout params before measuring, so measure can run
                // even though the rows are not yet attached to a parent.
                row.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                row.measure(widthSpec, 0);
                totalHeight += row.getMeasuredHeight();
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so there is one fewer divider than there are rows.
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
        // requestLayout makes the new height take effect on the next layout pass.
        listView.requestLayout();
    }

}
