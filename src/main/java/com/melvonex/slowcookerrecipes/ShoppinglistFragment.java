/*
 * Shows the shopping list as one RecyclerView in which each recipe stored by the database handler
 * appears with its ingredient strings. When the activity is created, the fragment logs an
 * analytics event and adjusts the host MainActivity's action bar, navigation selection and search
 * view. If the "premiumuser" preference is 0, it also requests a native ad, which is shown only
 * once one loads. A floating button opens a themed dialog that stores a typed ingredient under
 * recipe id "1" and reloads the list. Because loadshoppinglist only appends to allItems, both of
 * its callers clear that list first, and onDestroy clears it and restores the toolbar title.
 */
package com.melvonex.slowcookerrecipes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class ShoppinglistFragment extends Fragment {

    View rootView;
    RecyclerView shopinglist;
    private LinearLayoutManager layoutManager;
    /**
     * Rows handed to the adapter; loadshoppinglist never removes entries, so a reload without
     * clearing this first would show every recipe twice.
     */
    List<Object> allItems = new ArrayList<>();
    private RecyclerViewAdapterShoppingList mAdapter;
    DatabaseHandler db;
    /**
     * Static, so it is shared by all instances and replaced on each onActivityCreated.
     */
    private static Typeface typeFace;
    TextView emptyTitle, emptyHint;
    private FirebaseAnalytics mFirebaseAnalytics;

    public ShoppinglistFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shoppinglist, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears rows left from an earlier load when the view is created again, so the first load
        // starts from an empty list.
        allItems.clear();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        Bundle params = new Bundle();
        params.putString("shoppinglist", "shoppinglist");
        mFirebaseAnalytics.logEvent("shoppinglist", params);
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.shopping_list));
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        (((MainActivity) getLifecycleActivity())).result.setSelection(4L, false);
        (((MainActivity) getLifecycleActivity())).search.setVisibility(View.GONE);

        SharedPreferences sharedpreferences =getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // A missing "premiumuser" key reads as 0, which counts as a non-premium user and gets the
        // ad request.
        Integer premiumuser = (sharedpreferences.getInt("premiumuser", 0));
        final NativeAdView nativeadView2 = rootView.findViewById(R.id.nativecontentad2);
        // The ad container stays hidden until onNativeAdLoaded runs, so a failed or skipped load
        // leaves no empty space.
        nativeadView2.setVisibility(View.GONE);
        if(premiumuser==0) {
            AdLoader.Builder builder = new AdLoader.Builder(getLifecycleActivity(), getLifecycleActivity().getString(R.string.native_ad_unit_content));
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    nativeadView2.setVisibility(View.VISIBLE);
                    populateContentAdView2(nativeAd, nativeadView2);
                }
            });
            AdLoader adLoader = builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClicked() {
                }
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                }
            }).build();
            // Only a stored "termsaccept" of 2 sends the AdMob "npa" extra set to "1" for
            // non-personalized ads; any other value, including the default 0, sends a plain
            // request.
            Integer er = (sharedpreferences.getInt("termsaccept", 0));
            if (!er.equals(2)) {
                adLoader.loadAd(new AdRequest.Builder().build());
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
            }
        }

        db = new DatabaseHandler(getLifecycleActivity());
        typeFace = ResourcesCompat.getFont(getLifecycleActivity(), R.font.roboto_light);
        emptyTitle = rootView.findViewById(R.id.tv1);
        emptyHint = rootView.findViewById(R.id.tv2);
        emptyTitle.setTypeface(typeFace, Typeface.BOLD);
        emptyHint.setTypeface(typeFace);

        FloatingActionButton fab = rootView.findViewById(R.id.buttonFloat);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder deleteDialog;
                LayoutInflater li = LayoutInflater.from(getLifecycleActivity());
                View promptsView = li.inflate(R.layout.dialogbox_ingredient, null);
                final EditText ingrediant = promptsView.findViewById(R.id.ingrediant);

                SharedPreferences sharedPreferences =getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                // The stored theme defaults to AppTheme; only DarkTheme selects the black dialog
                // style, and every other value falls back to white.
                int dialogBoxTheme = sharedPreferences.getInt("theme", R.style.AppTheme);
                int alertDialogTheme;
                if (dialogBoxTheme == R.style.DarkTheme) {
                    alertDialogTheme = R.style.MyAlertDialogThemeblack;
                } else {
                    alertDialogTheme = R.style.MyAlertDialogThemewhite;
                }

                ContextThemeWrapper ctw = new ContextThemeWrapper(getLifecycleActivity(), alertDialogTheme);
                deleteDialog = new AlertDialog.Builder(ctw);

                deleteDialog.setTitle(getLifecycleActivity().getString(R.string.add_ing));
                deleteDialog.setView(promptsView);
                // This is the dialog's only button; it is labelled "add" but sits in the negative
                // slot.
                deleteDialog.setNegativeButton(getLifecycleActivity().getString(R.string.add), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String ingredient = ingrediant.getText().toString();
                        // Empty input closes the dialog with no change, while input made only of
                        // spaces is not equal to "" and is stored.
                        if (!ingredient.equals("")) {
                                    // Manually added ingredients all go under recipe id "1" with
                                    // the personal shopping list title, which groups them as one
                                    // entry on the list.
                                    db.addIng(new Contact("1", getLifecycleActivity().getString(R.string.personal_shopping_list), ingredient));
                                    // Clearing before loadshoppinglist prevents the existing
                                    // recipes from being appended a second time.
                                    allItems.clear();
                                    Snackbar.make(rootView, getLifecycleActivity().getString(R.string.added_to_shopping), Snackbar.LENGTH_SHORT).show();
                                    loadshoppinglist();

                        }
                    }
                });
                deleteDialog.show();
            }
        });

        loadshoppinglist();
    }

    public void loadshoppinglist(){
        // Runs one query for the recipes, then one getAllIngs query per recipe inside the loop.
        List<Contact> recipes = db.getAllrecipes();
        shopinglist = rootView.findViewById(R.id.list);
        // The view lookup and a new vertical layout manager are repeated on every reload, not only
        // the first.
        layoutManager = new LinearLayoutManager(getLifecycleActivity(),LinearLayoutManager.VERTICAL,false);
        shopinglist.setLayoutManager(layoutManager);
        // Recipe names are joined only to test for emptiness; for example, "Stew" and "Chili" give
        // "StewChili", which hides the hint. If every name were empty, the hint would show even
        // with rows present.
        String allNames = "";
        for (Contact cn : recipes) {
            allNames=allNames+cn.getName2();
            List<Contact> contacts = db.getAllIngs(cn.getID2());
            ArrayList<String> ingredients = new ArrayList<>();
            for (Contact cni : contacts) {
                ingredients.add(cni.getIng2());
            }
            allItems.add(new ItemObjectShoppingList(cn.getName2(),cn.getID2(),ingredients));
        }
        // A new adapter is built over the same allItems list on every reload instead of notifying
        // the previous one.
        mAdapter = new RecyclerViewAdapterShoppingList(getLifecycleActivity(), allItems);
        shopinglist.setAdapter(mAdapter);
        // emptyTitle and emptyHint are shown only when nothing is stored, for example after every recipe has
        // been removed.
        if (allNames.equals("")) {
            emptyTitle.setVisibility(View.VISIBLE);
            emptyHint.setVisibility(View.VISIBLE);
        }else{
            emptyTitle.setVisibility(View.GONE);
            emptyHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        allItems.clear();
        // mAdapter is set only inside loadshoppinglist, which also assigns shopinglist, so the
        // check keeps shopinglist from being used while still null.
        if (mAdapter != null) {
            shopinglist.setAdapter(null);
        }
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }

    /**
     * Binds the three asset views with the "2" ids in the ad layout (headline, media and call to
     * action) to the loaded ad.
     */
    private void populateContentAdView2(NativeAd nativeAd, NativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline2));

        adView.setMediaView((MediaView) adView.findViewById(R.id.contentad_image2));

        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action2));

        // Some assets are guaranteed to be in every NativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        nativeAd.getImages();

        // Called after the asset views are registered, so that the ad is attached to the views
        // already set above.
        adView.setNativeAd(nativeAd);
    }
}
