/*
 * Builds the settings screen: once the host activity exists, it logs an analytics event, looks up
 * the rows in the inflated layout, shows the stored notification and theme state, and wires each
 * row to a click handler. Every persisted choice lives in the private "pref" preferences file,
 * under the keys notification, theme_selection, termsaccept, region and premiumuser, and each
 * label is derived from those values. A handler either toggles a value and updates its label,
 * restarts MainActivity, pushes another fragment onto the back stack, or launches an outside
 * activity. For non-premium users a native ad is loaded last, and it carries the non-personalized
 * flag only when the terms were declined.
 */
package com.melvonex.slowcookerrecipes;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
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
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Calendar;

public class SettingsFragment extends Fragment {
    /**
     * Static, so it is shared by all instances; it is reloaded in each onActivityCreated and also
     * read later by the terms dialog handler.
     */
    private static Typeface typeFace;
    /**
     * Set in onCreateView and used by every lookup in onActivityCreated, which relies on the
     * fragment lifecycle calling onCreateView first.
     */
    View rootView;
    TextView notification, terms, clear, opensource, notificationstatus, language, themes, themestatus, shareapp, moreapps;
    LinearLayout notilin, themelin;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the container adds the view itself, while passing
        // container still lets the root's layout parameters resolve against it.
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        typeFace = ResourcesCompat.getFont(getLifecycleActivity(), R.font.roboto);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        // The bundle carries one fixed parameter, so each opening of this screen is logged as a
        // single settings event.
        Bundle bundle = new Bundle();
        bundle.putString("settings", "settings");
        mFirebaseAnalytics.logEvent("settings", bundle);
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle("Settings");
        // The shared static search view stays hidden while this screen is shown.
        MainActivity.search.setVisibility(View.GONE);
        clear = (TextView) rootView.findViewById(R.id.clearimgcache);
        notification = (TextView) rootView.findViewById(R.id.notification);
        notificationstatus = (TextView) rootView.findViewById(R.id.notificationstatus);
        notilin = (LinearLayout) rootView.findViewById(R.id.notilin);
        themelin = (LinearLayout) rootView.findViewById(R.id.themelin);
        language = (TextView) rootView.findViewById(R.id.languages);
        themes = (TextView) rootView.findViewById(R.id.themes);
        themestatus = (TextView) rootView.findViewById(R.id.themestatus);
        moreapps = (TextView) rootView.findViewById(R.id.moreapps);
        shareapp = (TextView) rootView.findViewById(R.id.shareapp);
        terms = (TextView) rootView.findViewById(R.id.terms);
        opensource = (TextView) rootView.findViewById(R.id.opensource);
        themes.setTypeface(typeFace);
        notificationstatus.setTypeface(typeFace);
        themestatus.setTypeface(typeFace);
        moreapps.setTypeface(typeFace);
        shareapp.setTypeface(typeFace);
        terms.setTypeface(typeFace);
        opensource.setTypeface(typeFace);
        notification.setText(getLifecycleActivity().getString(R.string.notification));
        terms.setText(getLifecycleActivity().getString(R.string.privacy) + " & " + getLifecycleActivity().getString(R.string.terms));
        // Mode 0 is Context.MODE_PRIVATE, and every read and write in this class uses the same
        // file name, so they all see one store.
        SharedPreferences offlinedb = getLifecycleActivity().getSharedPreferences("pref", 0);
        // The default 0 makes a fresh install read as OFF, and only the exact value 1 shows ON.
        int notificationSetting = offlinedb.getInt("notification", 0);
        if (notificationSetting == 1) {
            notificationstatus.setText("ON");
        } else {
            notificationstatus.setText("OFF");
        }
        clear.setTypeface(typeFace);
        notification.setTypeface(typeFace);
        notificationstatus.setTypeface(typeFace);
        language.setTypeface(typeFace);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Glide's disk cache must be cleared off the main thread, so the clear runs on a
                // new thread, and the snackbar shows right away without waiting for it to finish.
                new Thread(new Runnable() {
                    @Override public void run() {
                        Glide.get(getLifecycleActivity()).clearDiskCache();
                    }
                }).start();
                Snackbar.make(rootView, getLifecycleActivity().getString(R.string.image_cache_cleared), Snackbar.LENGTH_LONG).show();
            }
        });
        SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", 0);
        // 0 is system default, 1 is light and 2 is dark; any other stored value matches no branch
        // and leaves whatever text the layout gave the label.
        int def_theme = pref.getInt("theme_selection", 0);
        if (def_theme == 0) {
            themestatus.setText("System default");
        } else if (def_theme == 1) {
            themestatus.setText("Light");
        } else if (def_theme == 2) {
            themestatus.setText("Dark");
        }

        themelin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh chooser view and dialog are built on every tap, so the three option
                // listeners close over the dialog that is actually showing, and cancelling it
                // changes nothing.
                View themeChooser = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.theme_chooser, null);
                TextView theme0 = (TextView) themeChooser.findViewById(R.id.theme0);
                TextView theme1 = (TextView) themeChooser.findViewById(R.id.theme1);
                TextView theme2 = (TextView) themeChooser.findViewById(R.id.theme2);
                AlertDialog themeDialog = new AlertDialog.Builder(getLifecycleActivity()).setCancelable(true).setView(themeChooser).create();
                themeDialog.show();
                theme0.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        themeDialog.cancel();
                        final SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", 0);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("theme_selection", 0);
                        // commit finishes the write synchronously, so the new value is stored
                        // before the activity is finished and restarted.
                        editor.commit();
                        Toast.makeText(getLifecycleActivity(), getString(R.string.theme_applied), Toast.LENGTH_SHORT).show();
                        // Finishing the current activity and starting a new MainActivity rebuilds
                        // the screen, which is how the stored choice is put into effect.
                        Intent restart = new Intent(getLifecycleActivity(), MainActivity.class);
                        getLifecycleActivity().finish();
                        startActivity(restart);
                    }
                });
                // Same steps as the first option, except that it stores 1.
                theme1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        themeDialog.cancel();
                        final SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", 0);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("theme_selection", 1);
                        editor.commit();
                        Toast.makeText(getLifecycleActivity(), getString(R.string.theme_applied), Toast.LENGTH_SHORT).show();
                        Intent restart = new Intent(getLifecycleActivity(), MainActivity.class);
                        getLifecycleActivity().finish();
                        startActivity(restart);
                    }
                });
                // Same steps again, storing 2.
                theme2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        themeDialog.cancel();
                        final SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", 0);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("theme_selection", 2);
                        editor.commit();
                        Toast.makeText(getLifecycleActivity(), getString(R.string.theme_applied), Toast.LENGTH_SHORT).show();
                        Intent restart = new Intent(getLifecycleActivity(), MainActivity.class);
                        getLifecycleActivity().finish();
                        startActivity(restart);
                    }
                });
            }
        });


        notilin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", 0);
                // The stored flag decides the direction of the toggle, not the label text: a
                // stored 1 switches everything off and writes 0, and anything else switches on and
                // writes 1.
                int notificationSetting = prefs.getInt("notification", 0);
                if (notificationSetting == 1) {
                    // Unsubscribing from the topic named by the appname string stops topic pushes,
                    // and the local daily alarm is cancelled separately below.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.appname));
                    SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("pref", 0).edit();
                    editor.putInt("notification", 0);
                    editor.commit();
                    notificationstatus.setText("OFF");
                    // Any failure while cancelling is swallowed, and the preference and label have
                    // already been set to OFF before this block runs.
                    try {
                        AlarmManager alarm = (AlarmManager) getLifecycleActivity().getSystemService(Context.ALARM_SERVICE);
                        Intent myIntent = new Intent(getLifecycleActivity(), AlarmReceiver.class);
                        // Request code 100 and the same AlarmReceiver target as the scheduling
                        // branch make this PendingIntent match the scheduled one, which is what
                        // lets cancel find it, because flags take no part in that match.
                        PendingIntent pi = PendingIntent.getBroadcast(getLifecycleActivity(), 100,
                                myIntent, 0);
                        alarm.cancel(pi);
                    } catch (Exception e) {
                    }
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.appname));
                    SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("pref", 0).edit();
                    editor.putInt("notification", 1);
                    editor.commit();
                    notificationstatus.setText("ON");
                    try {
                        Intent alarmIntent = new Intent(getLifecycleActivity(), AlarmReceiver.class);
                        // This PendingIntent matches any earlier one, so AlarmManager replaces an
                        // earlier alarm instead of adding a second when the setting is turned on
                        // again.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(getLifecycleActivity(), 100, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager manager = (AlarmManager) getLifecycleActivity().getSystemService(Context.ALARM_SERVICE);

                        // Daily reminder around 8:15
                        Calendar calendar = Calendar.getInstance();

                        // Only the hour and minute change, so the date stays today and the seconds
                        // and milliseconds keep their current values; for example, a tap at
                        // 07:00:27 gives a first trigger at 08:15:27 today, and after that it
                        // repeats about once a day, inexactly, so the system may batch it.
                        calendar.set(Calendar.HOUR_OF_DAY, 8);
                        calendar.set(Calendar.MINUTE, 15);

                        manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                                (AlarmManager.INTERVAL_DAY), pendingIntent);
                    } catch (Exception e) {
                    }
                }
            }
        });

        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new fragment replaces this one in frame_container and the transaction goes
                // onto the back stack under language, so Back pops it and returns here; the four
                // animations are enter, exit, pop enter and pop exit.
                Language language = new Language();
                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                transaction.replace(R.id.frame_container, language, "language").addToBackStack("language").commit();
            }
        });

        moreapps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browse = new Intent(Intent.ACTION_VIEW);
                // The market scheme is handled by a store app if one is installed, and the console
                // string is the publisher value in both the store query and the web fallback.
                browse.setData(Uri.parse("market://search?q=pub:" + getString(R.string.console)));
                // tryStartActivity returns false only when no activity can handle the intent. In
                // that case the web fallback is tried once, and its result is ignored.
                if (!tryStartActivity(browse)) {
                    browse.setData(Uri.parse("https://play.google.com/store/apps/developer?id=" + getString(R.string.console)));
                    tryStartActivity(browse);
                }
            }
        });

        shareapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // createChooser shows the picker even when a default share target is set; the text
                // is the caption followed by the store listing link built from the packagename
                // string.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, getLifecycleActivity().getString(R.string.share_app_caption) + " " + "https://play.google.com/store/apps/details?id=" + getString(R.string.packagename));
                startActivity(Intent.createChooser(share, getLifecycleActivity().getString(R.string.share_via)));
            }
        });

        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog termsDialog = new Dialog(getLifecycleActivity());
                termsDialog.setCancelable(true);
                // requestWindowFeature has to run before setContentView, because a window feature
                // cannot be requested once content has been added; the transparent background
                // leaves only the layout's own drawing visible.
                termsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                termsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                termsDialog.setContentView(R.layout.dialogbox_policy_and_terms);
                termsDialog.show();
                // These views exist only after setContentView, and show has already run, so the
                // texts are set on a dialog that is already visible.
                TextView heading = (TextView) termsDialog.findViewById(R.id.textbox1);
                heading.setTypeface(typeFace, Typeface.BOLD);
                heading.setText(getString(R.string.consent_heading));
                TextView body = (TextView) termsDialog.findViewById(R.id.textbox2);
                body.setTypeface(typeFace);
                // Html.fromHtml turns the anchor tags into link spans, and the movement method on
                // the next line is what makes those spans respond to taps.
                body.setText(Html.fromHtml(getString(R.string.consent_dialog) + "Refer : <a href=\"https://www.youtube.com/t/terms\">YouTube's Terms of Service</a> and <a href=\"http://www.google.com/policies/privacy\">Google Privacy Policy</a> for more details."));
                body.setMovementMethod(LinkMovementMethod.getInstance());
                Button agree = (Button) termsDialog.findViewById(R.id.dialogb1);
                TextView termsLink = (TextView) termsDialog.findViewById(R.id.dialogb2);
                TextView privacyLink = (TextView) termsDialog.findViewById(R.id.dialogb3);
                Button disagree = (Button) termsDialog.findViewById(R.id.dialogb4);
                disagree.setText(getString(R.string.disagree));
                agree.setText(getString(R.string.agree));
                termsLink.setText(getString(R.string.terms));
                privacyLink.setText(getString(R.string.privacy));

                termsLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any failure to open the page, such as no browser being present, is
                        // swallowed, and the dialog stays open.
                        try {
                            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://appsite.example/terms.php"));
                            startActivity(web);
                        } catch (Exception e) {
                        }
                    }
                });
                privacyLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://appsite.example/privacy.php"));
                            startActivity(web);
                        } catch (Exception e) {
                        }
                    }
                });
                agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 1 marks acceptance; the ad code below reads termsaccept only when this
                        // screen is created, so a change made here affects ad requests from the
                        // next opening on.
                        SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("pref", 0).edit();
                        editor.putInt("termsaccept", 1);
                        editor.commit();
                        termsDialog.dismiss();
                    }
                });
                disagree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", 0);
                        String region = pref.getString("region", "");
                        // Only users whose stored region is EU get the declined value 2;
                        // everywhere else termsaccept is left as it was, and a missing region
                        // reads as empty, which also skips the write.
                        if (region.equals("EU")) {
                            SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("pref", 0).edit();
                            editor.putInt("termsaccept", 2);
                            editor.commit();
                        }
                        termsDialog.dismiss();
                    }
                });
            }
        });

        opensource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same back-stack navigation as the language row, with the fragment tagged and
                // stacked as privacy.
                OpenSourceLicenses openSourceLicenses = new OpenSourceLicenses();
                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                transaction.replace(R.id.frame_container, openSourceLicenses, "privacy").addToBackStack("privacy").commit();
            }
        });

        // premiumuser 0, which is also the default, is the only value that loads an ad.
        Integer premiumuser = offlinedb.getInt("premiumuser", 0);
        final NativeAdView nativeadView2 = rootView.findViewById(R.id.nativecontentad2);
        // INVISIBLE rather than GONE keeps the ad's space in the layout; the view becomes visible
        // only when an ad arrives, so a failed load leaves the space empty.
        nativeadView2.setVisibility(View.INVISIBLE);
        if (premiumuser == 0) {
            AdLoader.Builder builder = new AdLoader.Builder(getLifecycleActivity(), getLifecycleActivity().getString(R.string.native_ad_unit_content));
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    nativeadView2.setVisibility(View.VISIBLE);
                    populateContentAdView2(nativeAd, nativeadView2);

                }

            });
            // Both callbacks are empty: a failed load only leaves the view invisible, and clicks
            // need no handling here.
            AdLoader adLoader = builder.withAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                }

                @Override
                public void onAdClicked() {
                }
            }).build();
            Integer termsaccept = offlinedb.getInt("termsaccept", 0);
            // Any value except 2, including 0 for never answered and 1 for accepted, sends a
            // default request.
            if (termsaccept != 2) {
                adLoader.loadAd(new AdRequest.Builder().build());

            } else {
                // Terms declined: request non-personalized ads
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                adLoader.loadAd(new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build());
            }
        }
    }


    private void populateContentAdView2(NativeAd nativeAd,
                                        NativeAdView adView) {
        // The headline, media and call-to-action views are registered before setNativeAd so the
        // SDK knows them; the two casts below require those ids to be TextViews in the layout, and
        // setNativeAd, called last, supplies the media view's content.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline2));
        adView.setMediaView((MediaView) adView.findViewById(R.id.contentad_image2));

        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action2));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        nativeAd.getImages();
        adView.setNativeAd(nativeAd);
    }

    /**
     * Only ActivityNotFoundException is turned into false, so any other exception from
     * startActivity still reaches the caller.
     */
    private boolean tryStartActivity(Intent aIntent) {
        try {
            startActivity(aIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Restores the toolbar title that onActivityCreated replaced with Settings, casting the host
     * to MainActivity the same way and doing so before super.onDestroy.
     */
    @Override
    public void onDestroy()
    {
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.toolbarname));
        super.onDestroy();

    }

}
