/*
 * Shows the detail page for one recipe, chosen by the "ids" fragment argument. It fetches the
 * recipe JSON and caches each response in the local database, keyed by its request URL. A cached
 * copy is rendered at once while a fresh copy is always downloaded; GetData.onPostExecute then
 * either renders the fresh copy or offers a refresh. asyncprocess parses a response into string
 * fields, and resultcode turns those fields into views, button handlers and app-indexing data, and
 * starts the paged strip of user photos (GetData4 for the first page, GetData5 for later pages).
 * The fragment also loads native ads, uploads user photos to Firebase Storage, and cancels its
 * AsyncTasks in onDestroy.
 */
package com.melvonex.slowcookerrecipes;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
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
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.gujun.android.taggroup.TagGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import tourguide.tourguide.ChainTourGuide;
import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.Sequence;
import tourguide.tourguide.ToolTip;

/**
 * State is shared through plain fields between the lifecycle callbacks, the inner AsyncTask
 * classes and the many click listeners, so most methods read values that an earlier step must
 * already have filled in.
 */
public class DetailsSearchFragment extends Fragment {
    ImageView servingsIcon;
    Button imagebrowse;
    CardView cardholder;
    DatabaseHandler db;
    /**
     * Both typefaces are static, so every instance shares them; onActivityCreated reloads them
     * from resources on each creation before resultcode uses them.
     */
    private static Typeface typeFace;
    private static Typeface itypeFace;
    /**
     * mTitle, mUrl and mDescription are filled near the end of resultcode and then feed
     * indexRecipe and getAction; onStop uses a non-null mUrl as the sign that the view action was
     * started.
     */
    private String mTitle;
    private String mUrl;
    private String mDescription;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ImageView btnwear;
    private String SERVER_URL = "http://recipeserver.example/userrecipeimage2.php";
    ImageView shareButton;
    private TextView addwear,reviewhead,writereview;
    private TextView addshare;
    String fileName;
    /**
     * Keeps the inflated layout in rootView, which onActivityCreated, resultcode and the listeners
     * all search with findViewById, so this must run before any of them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_details, container, false);
        return rootView;
    }
    /**
     * Registers the headline, media and call-to-action views of the first ad slot before calling
     * setNativeAd, so the ad view already knows its asset views when the ad is attached.
     */
    private void populateContentAdView(NativeAd nativeContentAd,
                                       NativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        MediaView mediaView = adView.findViewById(R.id.contentad_image);
        adView.setMediaView(mediaView);
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        nativeContentAd.getImages();
        adView.setNativeAd(nativeContentAd);
    }
    /**
     * Same binding as populateContentAdView, but with the view ids of the second ad slot, so two
     * ads can be shown on one page without sharing views.
     */
    private void populateContentAdView2(NativeAd nativeContentAd,
                                        NativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline2));
        MediaView mediaView = adView.findViewById(R.id.contentad_image2);
        adView.setMediaView(mediaView);
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action2));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        nativeContentAd.getImages();
        adView.setNativeAd(nativeContentAd);
    }
    /**
     * Fetches one further page of user photos. Rows are gathered in this task's own pageItems list
     * on the background thread and merged into allItems only in onPostExecute, so the adapter's
     * list changes on the main thread and right before notifyDataSetChanged.
     */
    public class GetData5 extends AsyncTask<String, Void, String> {
        List<Object> pageItems = new ArrayList<Object>();
        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            StringBuffer buffer;
            try {

                buffer = new StringBuffer("");
                URL url = new URL(params[0]);

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // No charset is given here, so the reader uses the platform default, which is
                // UTF-8 on Android; GetData and GetData2 name UTF-8 explicitly.
                BufferedInputStream in=new BufferedInputStream(con.getInputStream());
                reader = new BufferedReader(
                        new InputStreamReader(in));
                String read;
                // readLine drops the line breaks, so the response is every line joined with
                // nothing between them; this is fine for JSON, which does not depend on newlines.
                while ((read = reader.readLine()) != null) {
                    buffer.append(read);
                }
                reader.close();

                String response = buffer.toString();

                // The reply must be an object whose "data" array holds objects with string
                // "username" and "imageurl" keys; a missing key or a non-string value throws, and
                // the broad catch below then turns the whole page into a null result.
                JSONObject json1 = new JSONObject(response);
                JSONArray jArray = (JSONArray) json1.get("data");
                // imgname and imgphotourl are fields shared with GetData4 and are written on the
                // background thread; here they only hold the current row before it is wrapped in
                // an ItemObjectImg.
                imgname="";
                imgphotourl="";
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json = (JSONObject) jArray.get(i);

                    imgname=(String) json.get("username");
                    imgphotourl=(String) json.get("imageurl");
                    pageItems.add(new ItemObjectImg(imgname,imgphotourl));
                }
                // The raw text is returned only as a non-null success marker; onPostExecute reads
                // the parsed rows from pageItems, not from this string.
                return response;
            }catch(IOException e){
                e.printStackTrace();
            }   catch(Exception err){}finally {
                try {
                    reader.close();
                }catch (Exception e){

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // On success the new rows are appended and the adapter is told to redraw. loading
                // is reset only when the page held rows, so an empty page leaves loading true and
                // the scroll listener stops asking for more pages.
                if (result != null) {
                    allItems.addAll(pageItems);
                    adapter.notifyDataSetChanged();
                    if (!pageItems.isEmpty()) loading = false;
                } else {
                    // A failed page is rolled back so the next scroll retries it: if pageno was
                    // raised to 2 and the request failed, it returns to 1, and the next trigger
                    // raises it to 2 again.
                    pageno--;
                    loading = false;
                }}
            catch(Exception e)
            {
                // Any exception while applying the page opens an email chooser, but only while the
                // fragment is attached. The text holds the exception, the source position of its
                // first stack frame, the class name and the raw response, so the user can send
                // them as a report.
                if (getLifecycleActivity() != null) {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getLifecycleActivity().getApplicationInfo().labelRes));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________"+"\nException : "+e.toString()+"\nLine no : "+e.getStackTrace()[0].getLineNumber()+"\nClassname : "+getClass().getName().toString()+"\n\nResponse Data : "+result+"\n\n"+"Please leave this data in the email to help us improve the app issues and write below here. "+"\n_________________"+"\n\n");
                    getLifecycleActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
                }
            }
        }
    }
    /**
     * Fetches the first page of user photos (the URL has no page parameter), then creates the
     * image adapter and attaches the paging scroll listener that drives GetData5.
     */
    public class GetData4 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            StringBuffer buffer;
            try {

                buffer = new StringBuffer("");
                URL url = new URL(params[0]);

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                BufferedInputStream in=new BufferedInputStream(con.getInputStream());
                reader = new BufferedReader(
                        new InputStreamReader(in));
                String read;
                while ((read = reader.readLine()) != null) {
                    buffer.append(read);
                }
                reader.close();

                String response = buffer.toString();

                JSONObject json1 = new JSONObject(response);
                JSONArray jArray = (JSONArray) json1.get("data");
                imgname="";
                imgphotourl="";
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json = (JSONObject) jArray.get(i);

                    imgname=(String) json.get("username");
                    imgphotourl=(String) json.get("imageurl");
                    // Unlike GetData5, rows are appended straight to the shared allItems list on
                    // the background thread, before any adapter exists.
                    allItems.add(new ItemObjectImg(imgname,imgphotourl));
                }
                return response;
            }catch(IOException e){
                e.printStackTrace();
            }   catch(Exception err){}finally {
                try {
                    reader.close();
                }catch (Exception e){

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The adapter is built only when the request succeeded; after a failure adapter
                // stays null, so the next resultcode or GetData null-result path requests the
                // first page again instead of rebuilding from allItems.
                if (result != null) {

                    adapter = new RecyclerViewAdapterImage( getLifecycleActivity(),allItems);
                    list.setAdapter(adapter);
                    list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            // Paging trigger: with 10 items and the last visible index at 6, 6 +
                            // visibleThreshold (4) = 10 ≥ 10, so the next page is requested while
                            // a few items are still off screen. The loading flag blocks further
                            // requests until GetData5 clears it.
                            totalItemCount = lLayout.getItemCount();
                            lastVisibleItem = lLayout.findLastVisibleItemPosition();

                            if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                // End has been reached, load the next page
                                pageno++;
                                moreImagesTask = new GetData5();
                                // pageno starts at 0 and is raised before the URL is built, so the
                                // first request made from scrolling asks for page 1; the first
                                // page came from GetData4 without a page parameter.
                                String searchurl= "http://203.0.113.10/~recipeserver/hbrecipesvideos/showimagesbyid.php?id="+ids+"&page="+pageno;
                                moreImagesTask.execute(searchurl);
                                loading = true;
                            }
                        }


                    });

                }}
            catch(Exception e)
            {
                if (getLifecycleActivity() != null) {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getLifecycleActivity().getApplicationInfo().labelRes));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________"+"\nException : "+e.toString()+"\nLine no : "+e.getStackTrace()[0].getLineNumber()+"\nClassname : "+getClass().getName().toString()+"\n\nResponse Data : "+result+"\n\n"+"Please leave this data in the email to help us improve the app issues and write below here. "+"\n_________________"+"\n\n");
                    getLifecycleActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
                }
            }
        }
    }
    /**
     * Sends a GET request and ignores the reply. It serves the favourite add and remove calls, bug
     * reports and the upload notice; onPostExecute does nothing beyond the superclass call.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            StringBuffer buffer;
            try {

                buffer = new StringBuffer("");
                URL url = new URL(params[0]);

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                BufferedInputStream in=new BufferedInputStream(con.getInputStream());
                // The body is decoded as UTF-8 and read in full even though it is discarded, so
                // the request completes before the connection is closed.
                reader = new BufferedReader(
                        new InputStreamReader(in,"UTF-8"));
                String read;
                while ((read = reader.readLine()) != null) {
                    buffer.append(read);
                }
                reader.close();

                String response = buffer.toString();
                return response;
            }catch(IOException e){
                e.printStackTrace();
            }   catch(Exception err){}finally {
                try {
                    reader.close();
                }catch (Exception e){

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * allItems is the list that backs the photo adapter. GetData4 and GetData5 append to it, the
     * adapters are built on it, and onDestroy clears it.
     */
    List<Object> allItems = new ArrayList<Object>();
    RecyclerViewAdapterImage adapter=null;
    /**
     * Paging state: pageno is the last page requested by scrolling, loading blocks duplicate
     * requests, and visibleThreshold is how many items before the end a new page is requested.
     */
    int pageno=0;
    boolean loading = false;
    int visibleThreshold = 4;
    int lastVisibleItem, totalItemCount;
    String categories;
    /**
     * Shows the camera only when PermissionUtils.requestPermission reports that the storage and
     * camera permissions are already held. Otherwise onRequestPermissionsResult calls this method
     * again after a grant under CAMERA_PERMISSIONS_REQUEST. The photo is written to the fixed file
     * from getCameraFile, and onActivityResult reads that same file under CAMERA_IMAGE_REQUEST.
     */
    private void showCameraChooser() {
        int reqCode;
        if (PermissionUtils.requestPermission(getLifecycleActivity(), CAMERA_PERMISSIONS_REQUEST, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCameraFile()));
                reqCode = CAMERA_IMAGE_REQUEST;
                startActivityForResult(intent, reqCode);
            } else {
                File mPhotoFile = new File(getCameraFile().getPath());
                // The authority is the package name plus ".provider" and must match the one used
                // again in onActivityResult, or the two Uris would not point at the same file.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getLifecycleActivity(),
                        getLifecycleActivity().getApplicationContext().getPackageName() + ".provider",
                        mPhotoFile));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // On N and later the capture is started only if some app can handle it; if none
                // resolves, nothing happens and no result comes back.
                if (intent.resolveActivity(getLifecycleActivity().getApplicationContext().getPackageManager()) != null) {
                    // Start the image capture intent to take photo
                    startActivityForResult(intent, CAMERA_IMAGE_REQUEST);
                }}

        }
    }
    /**
     * Uses the same permission gate as the camera path, but with GALLERY_PERMISSIONS_REQUEST. The
     * picked image returns to onActivityResult under PICK_FILE_REQUEST.
     */
    private void showFileChooser() {

        if (PermissionUtils.requestPermission(getLifecycleActivity(), GALLERY_PERMISSIONS_REQUEST, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(intent, getLifecycleActivity().
                    getString(R.string.select_photo)), PICK_FILE_REQUEST);

        }
    }
    /**
     * EXTRA_EMAIL takes an array of addresses, which is why a one-element String[] is returned
     * rather than a single string.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@mail.example"};
    }
    /**
     * Builds the details URL from ids and the stored "lang" preference (empty when unset); the
     * same string is the cache key in the database. A cached response is parsed and drawn at once,
     * and the fresh download is still started so GetData can compare the two.
     */
    private void loadingPopup() {
        dataTask = new GetData();
        SharedPreferences sharedPref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        String lang=sharedPref.getString("lang", "");
        String showdeurl="http://203.0.113.10/~recipeserver/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/searchdetails2.php?id="+ ids+"&lang="+lang;
        int rec = db.getResponseCount(showdeurl);
        if (rec > 0) {
            asyncprocess(db.getResponse(showdeurl));
            resultcode();
        }
//      Loading data from url in background.
        dataTask.execute(showdeurl);}

    /**
     * Filled by asyncprocess from the JSON response and read by resultcode and the listeners it
     * installs; several of them (name, ingradiants, description) are rewritten in place while
     * resultcode formats them.
     */
    String calories, description, ids,imageurl, ingradiants, name, servings, tduration, nutritionalfacts, language,authername;
    View rootView;
    ImageView favouriteButton;
    private LinearLayoutManager lLayout;
    Htmlencodingcleaner htmlremove;
    /**
     * Permission request codes (2 and 4) are distinct from the activity result codes
     * PICK_FILE_REQUEST (1) and CAMERA_IMAGE_REQUEST (3), so the two callbacks can tell the camera
     * and gallery paths apart.
     */
    public static final int CAMERA_PERMISSIONS_REQUEST = 2;
    public static final int CAMERA_IMAGE_REQUEST = 3;
    public static final int GALLERY_PERMISSIONS_REQUEST = 4;
    /**
     * Scratch fields for the current photo row, written by GetData4 and GetData5 while they parse.
     */
    String imgname, imgphotourl;

    RecyclerView list;
    private static final int PICK_FILE_REQUEST = 1;
    private static final int GALLERY_IMAGE_REQUEST = 1;
    Uri selectedFileUri;
    ImageView caloriesIcon;
    ImageView imgheader;
    ProgressDialog dialog;
    ImageView imgauther;
    private TextView tags,authertxt;
    /**
     * Each task field holds only the latest task of its kind, because every new request reassigns
     * it; onDestroy can cancel only those latest tasks.
     */
    GetData dataTask;
    GetData2 simpleRequestTask;
    GetData4 imageListTask;
    GetData5 moreImagesTask;
    ProgressBar loadprogress;
    String androidwearcontent,androidwearcontent1;

    private LinearLayoutManager inglLayout;
    /**
     * Every camera capture uses this one file name, so each new photo overwrites the last one in
     * the public Pictures directory.
     */
    public static final String FILE_NAME = "temp.jpg";

    /**
     * The snackbars are kept in fields so onStop can dismiss them; the refresh snackbar is
     * indefinite and would otherwise stay up.
     */
    Snackbar favsnackbar, refreshsnackbar;

    public DetailsSearchFragment() {
        // Required empty public constructor
    }
    /**
     * Main setup. It needs rootView from onCreateView, an "ids" argument and a MainActivity host.
     * It finds every view, starts the ads, installs the upload, review and unit-chart handlers,
     * and ends with loadingPopup, which may call resultcode synchronously from the cache.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        list = rootView.findViewById(R.id.imagelist);
        // The horizontal layout manager is also read by the paging scroll listeners to get the
        // item count and the last visible position.
        lLayout = new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.HORIZONTAL, false);
        list.setLayoutManager(lLayout);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        Bundle params = new Bundle();
        params.putString("detail", "detail");
        mFirebaseAnalytics.logEvent("detail_page", params);
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The host is cast to MainActivity to enable the Up button, and the static search view on
        // MainActivity is hidden while details are shown.
        MainActivity.search.setVisibility(View.GONE);
        htmlremove = new Htmlencodingcleaner();

        SharedPreferences sharedPref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The premium flag defaults to 0, so ads load unless the preference was set to something
        // else.
        Integer premiumuser = sharedPref.getInt("premiumuser",0);
        final NativeAdView adView2 = rootView.findViewById(R.id.nativecontentad);
        // The ad slot stays hidden until onNativeAdLoaded shows it, so a failed load (the empty
        // onAdFailedToLoad) leaves no blank space.
        adView2.setVisibility(View.GONE);
        if(premiumuser==0){

            AdLoader.Builder builder2 = new AdLoader.Builder(getLifecycleActivity(), getLifecycleActivity().getString(R.string.native_ad_unit_content));
            builder2.forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        // OnLoadedListener implementation.
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            adView2.setVisibility(View.VISIBLE);
                            populateContentAdView(nativeAd, adView2);
                        }
                    });
            AdLoader adLoader2 = builder2.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                }
                @Override
                public void onAdClicked() {

                }
            }).build();
            // A stored "termsaccept" of 2 sends the request with the AdMob network extra npa=1,
            // which asks for non-personalized ads; any other value, including the default 0, sends
            // a plain request.
            Integer npa = sharedPref.getInt("termsaccept", 0);
            if (npa != 2) {
                adLoader2.loadAd(new AdRequest.Builder().build());
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adLoader2.loadAd(new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build());
            }
        }

        // Second ad slot, built with its own AdLoader so each slot receives a separate ad, and
        // filled through populateContentAdView2.
        final NativeAdView adView = rootView.findViewById(R.id.nativecontentad2);
        adView.setVisibility(View.GONE);
        if(premiumuser==0) {

            AdLoader.Builder builder = new AdLoader.Builder(getLifecycleActivity(), getLifecycleActivity().getString(R.string.native_ad_unit_content));
            builder.forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        // OnLoadedListener implementation.
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            adView.setVisibility(View.VISIBLE);
                            populateContentAdView2(nativeAd, adView);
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
            Integer npa = sharedPref.getInt("termsaccept", 0);
            if (npa != 2) {
                adLoader.loadAd(new AdRequest.Builder().build());
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adLoader.loadAd(new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build());
            }
        }
        tags=rootView.findViewById(R.id.tags);
        imgheader=rootView.findViewById(R.id.imgheader);
        loadprogress=rootView.findViewById(R.id.progressBarCircularIndetermininatedetail);
        cardholder=rootView.findViewById(R.id.cardholder);
        db = new DatabaseHandler(getLifecycleActivity());
        favouriteButton=rootView.findViewById(R.id.Button1);
        shareButton=rootView.findViewById(R.id.sharebutton);
        imgauther=rootView.findViewById(R.id.autherimage);
        btnwear=rootView.findViewById(R.id.btnwear);
        addwear = rootView.findViewById(R.id.addwear);
        addshare = rootView.findViewById(R.id.addshare);
        authertxt = rootView.findViewById(R.id.authernametext);
        reviewhead = rootView.findViewById(R.id.reviewhead);
        writereview = rootView.findViewById(R.id.writereview);
        imagebrowse=rootView.findViewById(R.id.uploadimage);
        LinearLayout linwear=rootView.findViewById(R.id.linwear);
        LinearLayout reviewlin=rootView.findViewById(R.id.reviewlin);
        // ids is reused in every request URL, in the cache key and in the arguments of later
        // fragments, so it is escaped once here: each space becomes %20 and each hyphen becomes
        // %27. The favourite handlers also parse it with Integer.parseInt, so that path expects
        // digits only.
        ids = getArguments().getString("ids");
        ids = ids.replace(" ", "%20");
        ids = ids.replace("-", "%27");
        typeFace = ResourcesCompat.getFont(getLifecycleActivity(), R.font.roboto);
        itypeFace = ResourcesCompat.getFont(getLifecycleActivity(), R.font.roboto_light);
        imagebrowse.setVisibility(View.VISIBLE);
        reviewhead.setVisibility(View.VISIBLE);
        reviewhead.setTypeface(itypeFace,Typeface.BOLD);
        writereview.setTypeface(itypeFace,Typeface.NORMAL);
        reviewlin.setVisibility(View.VISIBLE);
        imagebrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The stored theme style is compared with DarkTheme to pick the dark or light
                // alert style; any other value, including the AppTheme default, gets the light
                // one.
                int uiMode = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("theme", R.style.AppTheme);
                int alertstyle=R.style.MyAlertDialogThemewhite;
                if(uiMode == R.style.DarkTheme){
                    alertstyle=R.style.MyAlertDialogThemeblack;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getLifecycleActivity(), alertstyle));
                builder.setMessage(getLifecycleActivity().getString(R.string.choose));
                builder.setNeutralButton(getLifecycleActivity().getString(R.string.camera), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty stored display name is treated as signed out. The user is sent
                        // to UserHomePage with a sign-in toast instead of the camera, and the
                        // transaction is added to the back stack so Back returns here.
                        SharedPreferences sharedPref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                        String displayname = sharedPref.getString("displayname", "");
                        if(displayname.equals("")){
                            Fragment fragment = new UserHomePage();
                            FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                            fragmentTransaction.replace(R.id.frame_container, fragment, "profile");
                            fragmentTransaction.addToBackStack("profile");
                            fragmentTransaction.commit();
                            Toast.makeText(getLifecycleActivity(),getLifecycleActivity().getString(R.string.please_sign_in),Toast.LENGTH_LONG).show();
                        }else {
                            showCameraChooser();
                        }
                    }
                });
                builder.setPositiveButton(getLifecycleActivity().getString(R.string.gallery), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The gallery button applies the same sign-in check as the camera button
                        // before it opens the picker.
                        SharedPreferences sharedPref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                        String displayname = sharedPref.getString("displayname", "");
                        if(displayname.equals("")){
                            Fragment fragment = new UserHomePage();
                            FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                            fragmentTransaction.replace(R.id.frame_container, fragment, "profile");
                            fragmentTransaction.addToBackStack("profile");
                            fragmentTransaction.commit();
                            Toast.makeText(getLifecycleActivity(),getLifecycleActivity().getString(R.string.please_sign_in),Toast.LENGTH_LONG).show();
                        }else {
                            showFileChooser();
                        }
                    }
                });
                builder.show();
            }
        });

        reviewlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writing a review also needs a display name. When one exists, CommentsFragment
                // gets the recipe name and the escaped ids; name is whatever asyncprocess last
                // stored and is null before any response has been parsed.
                SharedPreferences sharedPref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                String displayname = sharedPref.getString("displayname", "");
                if(displayname.equals("")) {
                    Fragment fragment = new UserHomePage();
                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                    fragmentTransaction.replace(R.id.frame_container, fragment, "profile");
                    fragmentTransaction.addToBackStack("profile");
                    fragmentTransaction.commit();
                    Toast.makeText(getLifecycleActivity(),getLifecycleActivity().getString(R.string.sign_in_to_review),Toast.LENGTH_LONG).show();
                }else{
                    Fragment fragment = new CommentsFragment();
                    Bundle args = new Bundle();
                    args.putString("recipename", name);
                    args.putString("recipeid", ids);
                    fragment.setArguments(args);
                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                    fragmentTransaction.replace(R.id.frame_container, fragment, "reviews");
                    fragmentTransaction.addToBackStack("reviews");
                    fragmentTransaction.commit();
                }
            }
        });

        ImageView divider1=rootView.findViewById(R.id.divider1);
        ImageView divider2=rootView.findViewById(R.id.divider2);
        divider1.setVisibility(View.VISIBLE);
        divider2.setVisibility(View.VISIBLE);



        linwear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shows the unit chart layout in a plain dialog with no buttons, so it is closed
                // by tapping outside or pressing Back.
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getLifecycleActivity());
                View mView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.dialogbox_unitchart, null);
                mBuilder.setView(mView);
                mBuilder.show();
            }
        });
        // Called last because resultcode, which can run inside this call when a cached response
        // exists, uses every view found above.
        loadingPopup();
}

    /**
     * Resets each field to "" and then appends the matching value of every entry in "data", so two
     * entries named "A" and "B" give name "AB". Any parse failure is swallowed, leaving the fields
     * filled only up to the failing key. The image URL's size markers are then enlarged: width=266
     * and w_266 become 615, and height=182 and h_182 become 460.
     */
    public void asyncprocess(String response){
        try {
            JSONObject json1 = new JSONObject(response);
            JSONArray jArray = (JSONArray) json1.get("data");
            name="";imageurl="";
            description=""; ingradiants="";tduration="";servings="";calories=""; nutritionalfacts=""; language=""; categories="";authername="";
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = (JSONObject) jArray.get(i);
                name += (String) json.get("name");
                imageurl += (String) json.get("imageurl");
                description += (String) json.get("description");
                ingradiants += (String) json.get("ingradiants");
                tduration += (String) json.get("tduration");
                servings += (String) json.get("servings");
                calories += (String) json.get("calories");
                nutritionalfacts += (String) json.get("nutritionalfacts");
                language += (String) json.get("ln");
                categories += (String) json.get("categories");
                authername += (String) json.get("auther");
            }
            // replaceAll takes a regular expression, but these patterns contain no special
            // characters, so they match literally.
            imageurl=imageurl.replaceAll("width=266","width=615");
            imageurl=imageurl.replaceAll("height=182","height=460");
            imageurl=imageurl.replaceAll("w_266","w_615");
            imageurl=imageurl.replaceAll("h_182","h_460");
        }catch(Exception e){

        }

    }
    /**
     * Turns the parsed fields into the page and installs every handler that depends on them.
     * Everything runs inside one try: if any step throws, the catch deletes the cached response
     * for this URL, so a response that failed to render is not drawn from the cache again.
     */
    public void resultcode(){
        try {
            loadprogress.setVisibility(View.GONE);
            cardholder.setVisibility(View.VISIBLE);
            // A null adapter means the first photo page has not arrived yet, so GetData4 is
            // started. Otherwise a new adapter is built over the rows already in allItems, and
            // another paging listener is added with the same threshold rule as GetData4.
            if(adapter==null) {
                imageListTask = new GetData4();
                String imageListUrl= "http://203.0.113.10/~recipeserver/hbrecipesvideos/showimagesbyid.php?id="+ids;
                imageListTask.execute(imageListUrl);
            }else {
                adapter = new RecyclerViewAdapterImage( getLifecycleActivity(),allItems);
                list.setAdapter(adapter);
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        totalItemCount = lLayout.getItemCount();
                        lastVisibleItem = lLayout.findLastVisibleItemPosition();

                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            // End has been reached, load the next page
                            pageno++;
                            moreImagesTask = new GetData5();
                            String searchurl= "http://203.0.113.10/~recipeserver/hbrecipesvideos/showimagesbyid.php?id="+ids+"&page="+pageno;
                            moreImagesTask.execute(searchurl);
                            loading = true;
                        }
                    }
                });
            }
            caloriesIcon=rootView.findViewById(R.id.imageView1);
            caloriesIcon.setImageResource(R.drawable.calory);
            servingsIcon=rootView.findViewById(R.id.imageView2);
            servingsIcon.setImageResource(R.drawable.serves);
            SharedPreferences sharedPref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            // The tour runs only when the "tutorial" preference is exactly 1. It is raised to 2
            // and committed before the tour starts, so it plays once. The five steps point at the
            // favourite, watch, share, servings and calories views; the servings step has no
            // pointer, and tapping the overlay moves on.
            int tuto = sharedPref.getInt("tutorial", 0);
            if (tuto == 1) {
                int tutovar= tuto+1;
                SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                editor.putInt("tutorial", tutovar);
                editor.commit();
                ChainTourGuide tourGuide1 = ChainTourGuide.init(getLifecycleActivity())
                        .setToolTip(new ToolTip().setTitle(getLifecycleActivity().getString(R.string.favourites)).setDescription(getLifecycleActivity().getString(R.string.tuto_favorite)).setGravity(Gravity.TOP))
                        .setPointer(new Pointer())
                        .playLater(favouriteButton);
                ChainTourGuide tourGuide2 = ChainTourGuide.init(getLifecycleActivity())
                        .setToolTip(new ToolTip().setTitle(getLifecycleActivity().getString(R.string.tuto_wear)).setDescription(getLifecycleActivity().getString(R.string.tuto_send_wear)).setGravity(Gravity.TOP|Gravity.LEFT))
                        .setPointer(new Pointer())
                        .playLater(btnwear);
                ChainTourGuide tourGuide3 = ChainTourGuide.init(getLifecycleActivity())
                        .setToolTip(new ToolTip().setTitle(getLifecycleActivity().getString(R.string.tuto_share)).setDescription(getLifecycleActivity().getString(R.string.tuto_share_recipe)).setGravity(Gravity.TOP|Gravity.RIGHT))
                        .setPointer(new Pointer())
                        .playLater(shareButton);
                ChainTourGuide tourGuide4 = ChainTourGuide.init(getLifecycleActivity())
                        .setToolTip(new ToolTip().setTitle(getLifecycleActivity().getString(R.string.servings)).setDescription(getLifecycleActivity().getString(R.string.tuto_servings)).setGravity(Gravity.TOP|Gravity.RIGHT))
                        .playLater(servingsIcon);
                ChainTourGuide tourGuide5 = ChainTourGuide.init(getLifecycleActivity())
                        .setToolTip(new ToolTip().setTitle(getLifecycleActivity().getString(R.string.nutrifacts)).setDescription(getLifecycleActivity().getString(R.string.tuto_nutrition)).setGravity(Gravity.TOP|Gravity.RIGHT))
                        .setPointer(new Pointer())
                        .playLater(caloriesIcon);
                Sequence sequence = new Sequence.SequenceBuilder()
                        .add(tourGuide1, tourGuide2, tourGuide3, tourGuide4, tourGuide5)
                        .setDefaultOverlay(new Overlay())
                        .setContinueMethod(Sequence.ContinueMethod.Overlay)
                        .build();
                ChainTourGuide.init(getLifecycleActivity()).playInSequence(sequence);

            }


            // The name goes through htmlremove.htmlcontentclearer before it becomes the toolbar
            // title, the heading, the share text and the indexed title.
            name=htmlremove.htmlcontentclearer(name);//Htmlencodingcleaner again

            ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(name);
            // Both strings are split on the "xstream" separator, and the header uses the first
            // piece of the image URL; with no separator the whole string is element 0.
            mname = name.split("xstream");
            mimageurl = imageurl.split("xstream");

            // Categories arrive comma-separated, and a "#" is put before each one: "soup,beef"
            // becomes "#soup,#beef" and then the tags "#soup" and "#beef". A tapped tag is passed
            // to GridTagFragment with its "#" still in it.
            if (!categories.isEmpty()){
                categories = "#" + categories;
                categories = categories.replaceAll(",", ",#");
                tags.setVisibility(View.VISIBLE);
                tags.setTypeface(itypeFace,Typeface.BOLD);
                TagGroup mTagGroup=rootView.findViewById(R.id.tag_group);
                mTagGroup.setTags(categories.split(","));
                mTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
                    @Override
                    public void onTagClick(String tag) {
                        Fragment fragment = new GridTagFragment();
                        Bundle args = new Bundle();
                        args.putString("category", tag);
                        fragment.setArguments(args);
                        FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                        fragmentTransaction.replace(R.id.frame_container, fragment, "gridpage");
                        fragmentTransaction.addToBackStack("gridpage");
                        fragmentTransaction.commit();
                    }
                });
            }
            btnwear.setImageResource(R.drawable.ic_watch);
            addwear.setText(getLifecycleActivity().getString(R.string.getonwatch));
            addwear.setTypeface(itypeFace);
            addshare.setText(getLifecycleActivity().getString(R.string.sharerecipe));
            addshare.setTypeface(itypeFace);

            TextView servingsText= rootView.findViewById(R.id.sertext);
            servingsText.setText(servings);
            servingsText.setTypeface(itypeFace);

            TextView caloriesText= rootView.findViewById(R.id.caltext);
            caloriesText.setText(calories);
            caloriesText.setTypeface(itypeFace);

            TextView servingsLabel= rootView.findViewById(R.id.sertext2);
            servingsLabel.setText(getLifecycleActivity().getString(R.string.servings));
            servingsLabel.setTypeface(itypeFace);

            TextView caloriesLabel= rootView.findViewById(R.id.caltext2);
            caloriesLabel.setText(getLifecycleActivity().getString(R.string.calories));
            caloriesLabel.setTypeface(itypeFace);

            // Nutrition facts are split on "<br>" and shown in a fixed order of eight rows. If
            // there are fewer pieces, the index that runs past the end throws, the empty catch
            // stops filling rows, and the dialog still opens with the rows filled so far.
            final String[] nutfactstrings= nutritionalfacts.split("<br>");
            LinearLayout nutfacts=rootView.findViewById(R.id.nutfacts);
            // A calories value of "-" hides the nutrition block; INVISIBLE keeps its space in the
            // layout, unlike GONE.
            if(calories.equals("-")){
                nutfacts.setVisibility(View.INVISIBLE);
            }
            nutfacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(getLifecycleActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_alertbox);
                    TextView textView1= (TextView) dialog.findViewById(R.id.nutdialoghead);
                    textView1.setText(getLifecycleActivity().getString(R.string.nutrifacts));
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    try{
                        TextView item1= (TextView) dialog.findViewById(R.id.item1);
                        item1.setTypeface(itypeFace);
                        item1.setText(getLifecycleActivity().getString(R.string.totalfat));

                        TextView titem1= (TextView) dialog.findViewById(R.id.titem1);
                        titem1.setTypeface(itypeFace);
                        titem1.setText(nutfactstrings[0]);

                        TextView item2= (TextView) dialog.findViewById(R.id.item2);
                        item2.setTypeface(itypeFace);
                        item2.setText(getLifecycleActivity().getString(R.string.saturatedfat));

                        TextView titem2= (TextView) dialog.findViewById(R.id.titem2);
                        titem2.setText(nutfactstrings[1]);
                        titem2.setTypeface(itypeFace);

                        TextView item3= (TextView) dialog.findViewById(R.id.item3);
                        item3.setTypeface(itypeFace);
                        item3.setText(getLifecycleActivity().getString(R.string.cholesterol));

                        TextView titem3= (TextView) dialog.findViewById(R.id.titem3);
                        titem3.setText(nutfactstrings[2]);
                        titem3.setTypeface(itypeFace);

                        TextView item4= (TextView) dialog.findViewById(R.id.item4);
                        item4.setTypeface(itypeFace);
                        item4.setText(getLifecycleActivity().getString(R.string.sodium));

                        TextView titem4= (TextView) dialog.findViewById(R.id.titem4);
                        titem4.setText(nutfactstrings[3]);
                        titem4.setTypeface(itypeFace);

                        TextView item5= (TextView) dialog.findViewById(R.id.item5);
                        item5.setTypeface(itypeFace);
                        item5.setText(getLifecycleActivity().getString(R.string.totalcarbo));

                        TextView titem5= (TextView) dialog.findViewById(R.id.titem5);
                        titem5.setText(nutfactstrings[4]);
                        titem5.setTypeface(itypeFace);

                        TextView item6= (TextView) dialog.findViewById(R.id.item6);
                        item6.setTypeface(itypeFace);
                        item6.setText(getLifecycleActivity().getString(R.string.dietaryfiber));

                        TextView titem6= (TextView) dialog.findViewById(R.id.titem6);
                        titem6.setText(nutfactstrings[5]);
                        titem6.setTypeface(itypeFace);

                        TextView item7= (TextView) dialog.findViewById(R.id.item7);
                        item7.setTypeface(itypeFace);
                        item7.setText(getLifecycleActivity().getString(R.string.sugars));

                        TextView titem7= (TextView) dialog.findViewById(R.id.titem7);
                        titem7.setText(nutfactstrings[6]);
                        titem7.setTypeface(itypeFace);

                        TextView item8= (TextView) dialog.findViewById(R.id.item8);
                        item8.setTypeface(itypeFace);
                        item8.setText(getLifecycleActivity().getString(R.string.protein));

                        TextView titem8= (TextView) dialog.findViewById(R.id.titem8);
                        titem8.setText(nutfactstrings[7]);
                        titem8.setTypeface(itypeFace);
                    }

                    catch (Exception e){

                    }
                    dialog.show();
                }
            });

            LinearLayout inghead=rootView.findViewById(R.id.inghead);
            TextView ingredientsHeading= rootView.findViewById(R.id.textView4);
            ingredientsHeading.setText(getLifecycleActivity().getString(R.string.ingredients));
            ingredientsHeading.setTypeface(typeFace);

            TextView ingcount=rootView.findViewById(R.id.ingcount);
            // The count is the number of "<br>" pieces minus one, or minus two for English recipes
            // that have calories. For example "<br>a<br>b<br>c" splits into "", "a", "b", "c",
            // four pieces, and shows 3 in the general case.
            final String[] ingstring= ingradiants.split("<br>");
            if (language.equals("en")) {
                if(calories.equals("-"))
                {
                    ingcount.setText((ingstring.length - 1) + "\n" + getLifecycleActivity().getString(R.string.ingcount));
                }else{
                ingcount.setText((ingstring.length - 2) + "\n" + getLifecycleActivity().getString(R.string.ingcount));
                }
            }else{
                ingcount.setText((ingstring.length-1)+"\n"+getLifecycleActivity().getString(R.string.ingcount));
            }
            ingcount.setTypeface(typeFace);
            TextView directionsHeading= rootView.findViewById(R.id.textView5);
            directionsHeading.setText(getLifecycleActivity().getString(R.string.directions));
            directionsHeading.setTypeface(typeFace);
            LinearLayout dirhead=rootView.findViewById(R.id.dirhead);

            ImageView fontimg=rootView.findViewById(R.id.fontimg);
            fontimg.setImageResource(R.drawable.fontchan);
            TextView fsize=rootView.findViewById(R.id.fsize);
            fsize.setText(getLifecycleActivity().getString(R.string.fontsize));
            fsize.setTypeface(typeFace);
            LinearLayout fontlin=rootView.findViewById(R.id.fontlin);
            // The font dialog sits at the bottom at full width with dimming turned off, so the
            // directions text stays readable while it changes. The SeekBar runs 0 to 24 and starts
            // at 14; 14 is set before setMax while the default maximum is still 100, so it is
            // kept. Each move sets the directions text size in sp, and nothing is saved.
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
                    wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    window.setAttributes(wlp);

                    final SeekBar seekBar = dialog.findViewById(R.id.your_dialog_seekbar);
                    seekBar.setProgress(14);
                    seekBar.incrementProgressBy(1);
                    seekBar.setMax(24);
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        int topsize;
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            TextView text = dialog.findViewById(R.id.df);
                            text.setText(String.valueOf(progress));
                            TextView textView= rootView.findViewById(R.id.textView3);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);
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
            // The duration line is filled only when a duration came back; otherwise the layout's
            // own text is left unchanged.
            if (!tduration.equals("")) {
                TextView textView1 = rootView.findViewById(R.id.textView1);
                textView1.setText(tduration.toUpperCase());
                textView1.setTypeface(itypeFace,Typeface.BOLD);
            }
                // English ingredients lose their first five characters before cleaning, and the
                // other branch first turns "<br >", "<BR>" and "<BR >" into "<br>" before doing
                // the same. Both then collapse "<br> " into "<br>" and split into lines.
                // substring(5) throws on text shorter than five characters, which sends resultcode
                // to its catch and clears the cache.
                if (language.equals("en")) {
                    ingradiants = ingradiants.substring(5);
                    ingradiants=htmlremove.htmlcontentclearer(ingradiants);//Htmlencodingcleaner
                    androidwearcontent1="<br> "+ingradiants;
                    ingradiants = ingradiants.replaceAll("<br> ", "<br>");
                    String[] lines=ingradiants.split("<br>");
                    String[] instlines=ingradiants.split("<br>");
                    inglist = (RecyclerView)rootView.findViewById(R.id.inglist);
                    inglLayout = new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.VERTICAL, false);
                    inglist.setLayoutManager(inglLayout);
                    // The same split is passed twice, as lines and instlines, together with the
                    // escaped ids and the cleaned name, to the ingredient adapter.
                    ingadapter = new RecyclerViewAdapterIngredient(getLifecycleActivity(), lines, ids,name,instlines);
                    inglist.setAdapter(ingadapter);
                } else {
                    ingradiants = ingradiants.replaceAll("<br >", "<br>");
                    ingradiants = ingradiants.replaceAll("<BR>", "<br>");
                    ingradiants = ingradiants.replaceAll("<BR >", "<br>");
                    ingradiants = ingradiants.substring(5);
                    ingradiants=htmlremove.htmlcontentclearer(ingradiants);//Htmlencodingcleaner
                    androidwearcontent1="<br> "+ingradiants;
                    // A trailing space is added before the "<br> " collapse so the pattern also
                    // matches a break at the very end, then the lines are split as in the English
                    // branch.
                    ingradiants=ingradiants+" ";
                    ingradiants=ingradiants.replaceAll("<br> ", "<br>");
                    String[] lines=ingradiants.split("<br>");
                    String[] instlines=ingradiants.split("<br>");

                        inglist = (RecyclerView)rootView.findViewById(R.id.inglist);
                        inglLayout = new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.VERTICAL, false);
                        inglist.setLayoutManager(inglLayout);
                    ingadapter = new RecyclerViewAdapterIngredient(getLifecycleActivity(), lines, ids,name,instlines);
                        inglist.setAdapter(ingadapter);
                     }
            // The full cleaned description is kept in androidwearcontent before the first five
            // characters are cut and the breaks are turned into blank lines. The ".r<br> " rule
            // runs first, and "<br> " before "<br>", so the space after a break is not left at the
            // start of the next paragraph.
            description=htmlremove.htmlcontentclearer(description);//Htmlencodingcleaner
            androidwearcontent=description;
            description=description.substring(5);
            description = description.replaceAll("\\.r<br> ", ".\n\n");
            description = description.replaceAll("<br> ", "\n\n");
            description = description.replaceAll("<br>", "\n\n");
            description = description.replaceAll("<br >", "\n\n");
            description = description.replaceAll("<BR>", "\n\n");
            description = description.replaceAll("<BR >", "\n\n");
            TextView directionsText= rootView.findViewById(R.id.textView3);
            directionsText.setText(description);
            directionsText.setTypeface(typeFace);
            TextView bugtxt = rootView.findViewById(R.id.bugreport);
            bugtxt.setVisibility(View.VISIBLE);
            bugtxt.setTypeface(itypeFace);
            bugtxt.setText(getLifecycleActivity().getString(R.string.report_a_problem));
            // The report sends the checked radio button's label plus the typed text to the server,
            // URL-encoded as UTF-8; if encoding throws, the raw text is sent. The thank-you toast
            // appears at once and does not wait for the reply.
            bugtxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LayoutInflater factory = LayoutInflater.from(getLifecycleActivity());
                    final View textEntryView = factory.inflate(R.layout.dialogbox_report, null);
                    final EditText feedback = (EditText) textEntryView.findViewById(R.id.feedback);
                    final RadioGroup radiobugGroup = (RadioGroup) textEntryView.findViewById(R.id.radioGroup1);
                    final AlertDialog dialog = new AlertDialog.Builder(getLifecycleActivity())
                            .setTitle("Tell us aboout the problem")
                            .setView(textEntryView)
                            .setNegativeButton("Logon to Chef Community for Instant Support", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Fragment fragment = new UserHomePage();
                                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                    fragmentTransaction.replace(R.id.frame_container, fragment, "profile");
                                    fragmentTransaction.addToBackStack("profile");
                                    fragmentTransaction.commit();
                                }
                            })
                            .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    int selectedId = radiobugGroup.getCheckedRadioButtonId();
                                    RadioButton radioButton=(RadioButton) textEntryView.findViewById(selectedId);
                                    String feedbk=radioButton.getText()+" "+feedback.getText().toString();
                                    try{
                                        feedbk = URLEncoder.encode(feedbk, "utf-8");
                                    }catch(Exception e){
                                    }
                                    simpleRequestTask = new GetData2();
                                    String reviewurl="http://203.0.113.10/~recipeserver/hbrecipes/reportbug.php?id="+ ids+"&msg="+feedbk;
                                    simpleRequestTask.execute(reviewurl);
                                    Toast.makeText(getLifecycleActivity(), "Details reported, we will look in to the issue soon. Thank you.",
                                            Toast.LENGTH_SHORT).show();
                                }
                            })
                            .show();
                }
            });
            shareButton.setImageResource(R.drawable.sharebtn);
            // Shares plain text: the name, the ingredients with each "<br>" turned into a blank
            // line, the directions, and a store link built from the R.string.console value, each
            // part set off by ruled lines.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ing=ingradiants;
                    ing = ing.replaceAll("<br>", "\n\n");
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, name+"\n_________________________________\n\n\n"+getLifecycleActivity().getString(R.string.ingredients)+"\n_________________________________\n\n"+ing+"\n\n"+getLifecycleActivity().getString(R.string.directions)+"\n_________________________________\n\n"+description+"\n_________________________________\n\n"+getLifecycleActivity().getString(R.string.find_more)+" : https://play.google.com/store/apps/developer?id="+ getLifecycleActivity().getString(R.string.console));
                    startActivity(Intent.createChooser(share, getLifecycleActivity().getString(R.string.share_via)));
                }
            });
            // The header image is the first "xstream" piece of the enlarged image URL,
            // center-cropped and cached by Glide in both original and transformed form.
            Glide.with(getLifecycleActivity())
                    .load(mimageurl[0])
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(imgheader);

            // Tapping the header opens the same image fitted to a dialog with a transparent
            // background and 0.4 dim; the window animation is set after show() on the dialog's
            // live window attributes.
            imgheader.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    View mView = getLifecycleActivity().getLayoutInflater().inflate(R.layout.image_preview, null);
                    ImageView previewImage = (ImageView) mView.findViewById(R.id.dialog_imageview);
                    Glide.with(getLifecycleActivity())
                            .load(mimageurl[0])
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(previewImage);
                    final AlertDialog dialog = new AlertDialog.Builder(getLifecycleActivity())
                            .setView(mView)
                            .show();
                    Window window = dialog.getWindow();
                    window.setDimAmount(0.4f);
                    window.getAttributes().windowAnimations=R.style.DialogTheme;//Applying the dialog theme
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            });
            // The author icon is named after the first character of authername when it is a
            // letter, upper-cased, so "maria" gives M.png. An empty name or one that starts with a
            // digit or symbol gets the default icon. Character.isLetter also accepts letters
            // outside ASCII.
            String authorIconUrl="http://203.0.113.10/~recipeserver/images/profileicons/default.png";
            char firstLetter = authername.isEmpty() ? ' ' : authername.charAt(0);
            if (Character.isLetter(firstLetter)) {
                authorIconUrl="http://203.0.113.10/~recipeserver/images/profileicons/"+Character.toUpperCase(firstLetter)+".png";
            }
            Glide.with(getLifecycleActivity())
                    .load(authorIconUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(imgauther);
            authertxt.setText(getLifecycleActivity().getString(R.string.recipe_by)+authername);
            authertxt.setTypeface(itypeFace,Typeface.NORMAL);

            TextView texthead= rootView.findViewById(R.id.textviewname);
            texthead.setText(name);
            texthead.setTypeface(typeFace);
            // The page URL, title and description are set here, then indexRecipe and
            // FirebaseUserActions.start use them; onStop ends the same action only because mUrl is
            // no longer null.
            mUrl = "http://www.recipesite.example/recipe/"+ids;
            mTitle= name;
            mDescription=description;
            indexRecipe();
            FirebaseUserActions.getInstance().start(getAction());
            // The favourite icon reflects whether the local database already holds a record with
            // this id.
            if (db.getrecipeCount(ids)>0){
                favouriteButton.setBackgroundResource(R.drawable.favrg);
            }else{
                favouriteButton.setBackgroundResource(R.drawable.favr);
            }


            favouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    // Removing takes only the id from this recipe; the other Contact arguments are
                    // fixed placeholder strings. The server is then told to lower its count with
                    // the recipe id alone.
                    if (db.getrecipeCount(ids)>0) {
                        favouriteButton.setBackgroundResource(R.drawable.favr);
                        db.deleteContact(new Contact(Integer.parseInt(ids), "name", "image", "dur", "ing", "dir", "ser", "cal", "nut"));


                        simpleRequestTask = new GetData2();
                        String reviewurl="http://203.0.113.10/~recipeserver/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/favoriteminus.php?recipeid="+ ids;
                        simpleRequestTask.execute(reviewurl);

                    }
                    else {

                        // Adding shows a snackbar whose action opens the favourites list, then
                        // stores the whole parsed recipe locally so it can be read later.
                        favsnackbar = Snackbar.make(v, getLifecycleActivity().getString(R.string.favoriteadded), Snackbar.LENGTH_LONG)
                                .setAction(getLifecycleActivity().getString(R.string.favviewall), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Fragment fragment = new FindPeopleFragment();
                                        FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                        fragmentTransaction.replace(R.id.frame_container, fragment, "favorites");
                                        fragmentTransaction.addToBackStack("favorites");
                                        fragmentTransaction.commit();
                                    }
                                });
                        favsnackbar.show();
                        favouriteButton.setBackgroundResource(R.drawable.favrg);
                        db.addContact(new Contact(Integer.parseInt(ids), name, imageurl, tduration, ingradiants, description, servings, calories, nutritionalfacts));
                        SharedPreferences sharedPref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                        // Rating prompt counter. A stored 0, which is also the default, means
                        // never ask, so counting runs only after something else set it to a
                        // nonzero value. When nonzero, every add increments it and a multiple of 3
                        // shows the dialog first: 3 asks and stores 4, then 4→5, 5→6, and 6 asks
                        // again. "Never" and "Rate now" both store 0.
                        int ratevar = sharedPref.getInt("ratevar", 0);
                        if (ratevar!=0) {
                            if (ratevar % 3 == 0) {
                                ratevar = ratevar + 1;
                                SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                                editor.putInt("ratevar", ratevar);
                                editor.commit();
                                new AlertDialog.Builder(getLifecycleActivity())
                                        .setTitle(getLifecycleActivity().getString(R.string.love_using))
                                        .setMessage(getLifecycleActivity().getString(R.string.enjoyed_using) + getLifecycleActivity().getString(R.string.toolbarname) + getLifecycleActivity().getString(R.string.would_you_rate))
                                        .setNeutralButton(getLifecycleActivity().getString(R.string.later), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface arg0, int arg1) {

                                            }
                                        })
                                        .setNegativeButton(getLifecycleActivity().getString(R.string.never), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                                                editor.putInt("ratevar", 0);
                                                editor.commit();
                                            }
                                        })
                                        .setPositiveButton(getLifecycleActivity().getString(R.string.rate_now), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                                                editor.putInt("ratevar", 0);
                                                editor.commit();

                                                // Tries the store app's market: link first;
                                                // MyStartActivity returns false when no app handles
                                                // it, and the https store page is opened instead.
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse("market://details?id=" + getLifecycleActivity().getString(R.string.packagename)));
                                                if (!MyStartActivity(intent)) {
                                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getLifecycleActivity().getString(R.string.packagename)));
                                                    MyStartActivity(intent);
                                                }
                                            }
                                        }).show();
                            } else {
                                ratevar = ratevar + 1;
                                SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                                editor.putInt("ratevar", ratevar);
                                editor.commit();
                            }
                        }
                        // The add call sends the device's ANDROID_ID as the user id together with
                        // the recipe id, whereas the removal call above sends only the recipe id.
                        String deviceId=android.provider.Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                        simpleRequestTask = new GetData2();
                        String url="http://203.0.113.10/~recipeserver/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/favoriteadd.php?userid="+deviceId+"&recipeid="+ ids;
                        simpleRequestTask.execute(url);
                    }
                }
            });

        }
        catch(Exception e){
            // Any failure while rendering deletes the cached response under the same URL key that
            // loadingPopup built, so the next visit downloads again instead of rendering the same
            // data. Nothing runs when the fragment is detached.
            if (getLifecycleActivity() != null) {
                SharedPreferences sharedPref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                String lang=sharedPref.getString("lang", "");
                int rec = db.getResponseCount("http://203.0.113.10/~recipeserver/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/searchdetails2.php?id="+ ids+"&lang="+lang);
                if (rec > 0) {
                    db.deleteResponse("http://203.0.113.10/~recipeserver/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/searchdetails2.php?id="+ ids+"&lang="+lang);
                    //Delete cache if any response is present in initial load
                }
            }
        }
    }

    /**
     * Downloads the recipe details as UTF-8 text. onPostExecute decides between rendering,
     * offering a refresh and showing the offline dialog, and always refreshes the cache after a
     * successful download.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            StringBuffer buffer;
            try {

                buffer = new StringBuffer("");
                URL url = new URL(params[0]);

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                BufferedInputStream in=new BufferedInputStream(con.getInputStream());
                reader = new BufferedReader(
                        new InputStreamReader(in,"UTF-8"));
                String read;
                while ((read = reader.readLine()) != null) {
                    buffer.append(read);
                }
                reader.close();

                String response = buffer.toString();
                return response;
            }catch(IOException e){
                e.printStackTrace();
            }   catch(Exception err){}finally {
                try {
                    reader.close();
                }catch (Exception e){

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // A null result means the download failed. The spinner is hidden and the photo
                // strip is still started, as in resultcode. If a cached copy exists it is already
                // on screen from loadingPopup and nothing more is shown; with no cache, the card
                // is hidden and the offline dialog opens.
                if (result == null) {
                    loadprogress.setVisibility(View.GONE);
                    cardholder.setVisibility(View.VISIBLE);
                    if(adapter==null) {
                        imageListTask = new GetData4();
                        String imageListUrl= "http://203.0.113.10/~recipeserver/hbrecipesvideos/showimagesbyid.php?id="+ids;
                        imageListTask.execute(imageListUrl);
                    }else {
                        adapter = new RecyclerViewAdapterImage( getLifecycleActivity(),allItems);
                        list.setAdapter(adapter);
                        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);

                                totalItemCount = lLayout.getItemCount();
                                lastVisibleItem = lLayout.findLastVisibleItemPosition();

                                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                    // End has been reached, load the next page
                                    pageno++;
                                    moreImagesTask = new GetData5();
                                    String searchurl= "http://203.0.113.10/~recipeserver/hbrecipesvideos/showimagesbyid.php?id="+ids+"&page="+pageno;
                                    moreImagesTask.execute(searchurl);
                                    loading = true;
                                }
                            }
                        });
                    }
                    SharedPreferences sharedPref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang=sharedPref.getString("lang", "");
                    int rec = db.getResponseCount("http://203.0.113.10/~recipeserver/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/searchdetails2.php?id="+ ids+"&lang="+lang);
                    if (rec==0) {
                        cardholder.setVisibility(View.INVISIBLE);

                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                        Bundle params3 = new Bundle();
                        params3.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_detailsearch", params3);
                        LayoutInflater factory = LayoutInflater.from(getLifecycleActivity());
                        final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);
                        final TextView favouritesOption = (TextView) textEntryView.findViewById(R.id.item9);
                        final TextView shoppingListOption = (TextView) textEntryView.findViewById(R.id.item10);
                        // The dialog cannot be cancelled, so the user must pick Retry (a new
                        // GetData with the spinner shown), Exit (finish the activity), Cancel (a
                        // back press) or one of the two offline links set up below.
                        final AlertDialog conDialog= new AlertDialog.Builder(getLifecycleActivity())
                                .setTitle(getLifecycleActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(textEntryView)
                                .setPositiveButton(getLifecycleActivity().getString(R.string.retry),  new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dataTask = new GetData();
                                                SharedPreferences sharedPref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                                String lang=sharedPref.getString("lang", "");
                                                String showdeurl="http://203.0.113.10/~recipeserver/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/searchdetails2.php?id="+ ids+"&lang="+lang;
                                                loadprogress.setVisibility(View.VISIBLE);
                                                dataTask.execute(showdeurl);
                                            }
                                        }
                                )
                                .setNegativeButton(getLifecycleActivity().getString(R.string.exit),  new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                getLifecycleActivity().finish();
                                            }
                                        }
                                )
                                .setNeutralButton(getLifecycleActivity().getString(R.string.cancel),  new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                getLifecycleActivity().onBackPressed();
                                            }
                                        }
                                )
                                .create();
                        conDialog.show();
                        // The offline links pop this page off the back stack, open favourites or
                        // the shopping list in its place, and then dismiss the dialog; a dismiss
                        // failure is only logged.
                        favouritesOption.setOnClickListener(new View.OnClickListener() {
                             public void onClick(View v) {
                                 getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                 Fragment fragment = new FindPeopleFragment();
                                 FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                 fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                 fragmentTransaction.replace(R.id.frame_container, fragment, "favorites");
                                 fragmentTransaction.addToBackStack("favorites");
                                 fragmentTransaction.commit();
                                    try{
                                        conDialog.dismiss();
                                    } catch(Exception e){
                                        Log.e(e.getClass().getName(), e.getMessage(), e);
                                    }
                                }
                            }
                        );

                        shoppingListOption.setOnClickListener(new View.OnClickListener() {
                             public void onClick(View v) {
                                 getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                 Fragment fragment = new ShoppinglistFragment();
                                 FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                 fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                 fragmentTransaction.replace(R.id.frame_container, fragment, "shoppinglist");
                                 fragmentTransaction.addToBackStack("shoppinglist");
                                 fragmentTransaction.commit();
                                    try{
                                        conDialog.dismiss();
                                    } catch(Exception e){
                                        Log.e(e.getClass().getName(), e.getMessage(), e);
                                    }
                             }
                         }
                        );
                    }}
                else{
                    SharedPreferences sharedPref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang=sharedPref.getString("lang", "");
                    // A nonzero count means a cached copy was already drawn by loadingPopup. If
                    // the fresh text differs, an indefinite snackbar offers a refresh but the page
                    // keeps the old data until it is tapped. Either way the old entry is deleted,
                    // and the fresh one is stored below.
                    int tot = db.getResponseCount("http://203.0.113.10/~recipeserver/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/searchdetails2.php?id="+ ids+"&lang="+lang);
                    if (tot > 0) {
                    if(!db.getResponse("http://203.0.113.10/~recipeserver/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/searchdetails2.php?id="+ ids+"&lang="+lang).equals(result)){
                    refreshsnackbar = Snackbar.make(rootView, getLifecycleActivity().getString(R.string.new_content), Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getLifecycleActivity().getString(R.string.refresh), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                            // The refresh builds a new instance with the already
                                            // escaped ids; a second round of escaping leaves it
                                            // unchanged, because "%20" and "%27" contain no space
                                            // or hyphen.
                                            Fragment fragment = new DetailsSearchFragment();
                                            Bundle args = new Bundle();
                                            args.putString("ids", ids);
                                            fragment.setArguments(args);
                                            FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                            fragmentTransaction.replace(R.id.frame_container, fragment, "detailpage");
                                            fragmentTransaction.addToBackStack("detailpage");
                                            fragmentTransaction.commit();
                                        }
                                    });
                            refreshsnackbar.show();
                        }
                        db.deleteResponse("http://203.0.113.10/~recipeserver/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/searchdetails2.php?id="+ ids+"&lang="+lang);
                    }
                    else if(tot == 0){
                            asyncprocess(result);
                            resultcode();
                    }
                    // The fresh response is stored after either branch, so the cache always holds
                    // the latest successful download for this URL.
                    db.addoffline(new Contact("http://203.0.113.10/~recipeserver/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/searchdetails2.php?id="+ids+"&lang="+lang, result));
                }

            } catch (Exception e) {
                // Unexpected errors are logged as an analytics event and then offered to the user
                // as the same prefilled report email used by the photo tasks, only while the
                // fragment is attached.
                if (getLifecycleActivity() != null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
                    Bundle params = new Bundle();
                    params.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", params);

//Email Intent to send the crash details
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getLifecycleActivity().getApplicationInfo().labelRes));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________" + "\nException : " + e.toString() + "\nLine no : " + e.getStackTrace()[0].getLineNumber() + "\nClassname : " + getClass().getName().toString() + "\n\nResponse Data : " + result + "\n\n" + "Please leave this data in the email to help us improve the app issues and write below here. " + "\n_________________" + "\n\n");
                    getLifecycleActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
                }
            }
        }

    }
    /**
     * Returns false only when no activity can handle the intent; any other exception from
     * startActivity still propagates.
     */
    private boolean MyStartActivity(Intent aIntent) {
        try
        {
            startActivity(aIntent);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            return false;
        }
    }
    String[] mname;
    String[] mimageurl;
    RecyclerView inglist;
    RecyclerViewAdapterIngredient ingadapter;

    /**
     * Builds a view action from the current title and URL; start in resultcode and end in onStop
     * each call this, so both calls describe the same page.
     */
    public Action getAction() {
        return Actions.newView(mTitle, mUrl);
    }

    /**
     * Publishes the recipe's name, page URL and description to Firebase App Indexing, using the
     * values resultcode set just before.
     */
    private void indexRecipe() {
        Indexable recipe = new Indexable.Builder()
                .setName(mTitle)
                .setUrl(mUrl)
                .setDescription(mDescription)
                .build();

        FirebaseAppIndex.getInstance().update(recipe);
    }
    @Override
    public void onStop() {
        // The action is ended only if resultcode got far enough to set mUrl; if rendering failed
        // earlier, start was never called either.
        if (mUrl !=  null) {
            FirebaseUserActions.getInstance().end(getAction());
        }
        if(refreshsnackbar != null)
            refreshsnackbar.dismiss();
        if(favsnackbar != null)
            favsnackbar.dismiss();
        super.onStop();
    }
    @Override
    public void onDestroy() {
        // The photo list is cleared and the latest task of each kind is cancelled. After
        // cancel(true) AsyncTask calls onCancelled instead of onPostExecute, so those results no
        // longer touch the views of a destroyed fragment.
        allItems.clear();
        if(dataTask != null)
        {
            dataTask.cancel(true);
        }
        if(simpleRequestTask != null)
        {
            simpleRequestTask.cancel(true);
        }
        if(imageListTask != null)
        {
            imageListTask.cancel(true);
        }
        if(moreImagesTask != null)
        {
            moreImagesTask.cancel(true);
        }
        if(loadprogress != null)
            loadprogress.setVisibility(View.GONE);
        // Detaching the ingredient adapter lets the RecyclerView drop it; the toolbar title set
        // from the recipe name is then reset to the app name on the MainActivity host.
        if(ingadapter!=null){
            inglist.setAdapter(null);
        }
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each granted request code reopens its own chooser, so the user does not have to tap the
        // upload button again after accepting the permission prompt.
        if (PermissionUtils.permissionGranted(requestCode, CAMERA_PERMISSIONS_REQUEST, grantResults)) {
            showCameraChooser();
        }
        if (PermissionUtils.permissionGranted(requestCode, GALLERY_PERMISSIONS_REQUEST, grantResults)) {
            showFileChooser();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery upload. The picked image is decoded, re-encoded as JPEG at quality 70 and stored
        // under recipeimages/ with the user's uid plus a random UUID, so names do not collide.
        // continueWithTask rethrows an upload failure, so the complete listener sees one success
        // or failure covering both the upload and the download-URL lookup.
        if ((requestCode == PICK_FILE_REQUEST && resultCode == getLifecycleActivity().RESULT_OK)&& data!=null) {
            selectedFileUri = data.getData();
            dialog = new ProgressDialog(getLifecycleActivity());
            dialog.setMessage(getLifecycleActivity().getString(R.string.uploading));
            dialog.show();
            StorageReference storageRef = FirebaseStorage.getInstance().getReference();
            String imgname=FirebaseAuth.getInstance().getCurrentUser().getUid()+UUID.randomUUID().toString();
            final StorageReference ref = storageRef.child("recipeimages/"+ imgname + ".jpg");
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getLifecycleActivity().getContentResolver(), selectedFileUri);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                byte[] data1 = baos.toByteArray();
                UploadTask uploadTask = ref.putBytes(data1);
                Task<Uri> urlTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                        if (!task.isSuccessful()) {
                            throw task.getException();
                        }

                        // Continue with the task to get the download URL
                        return ref.getDownloadUrl();
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(@NonNull Task<Uri> task) {
                        if (task.isSuccessful()) {
                            Uri downloadUri = task.getResult();
                            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                            builder.setTitle(getLifecycleActivity().getString(R.string.image_up_success));
                            builder.setMessage(getLifecycleActivity().getString(R.string.image_reviewed));
                            builder.setPositiveButton(getLifecycleActivity().getString(R.string.okay),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }});
                            builder.show();
                            SharedPreferences sharedPref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                            String email=sharedPref.getString("email", "");
                            // Before it is sent, the display name has "&" replaced by "and",
                            // double quotes by single quotes, "@" by "at", and newlines by "<br>".
                            // appendQueryParameter then percent-encodes every value.
                            String username=sharedPref.getString("displayname", "").replaceAll("&","and").replaceAll("\"","\'").replaceAll("@","at").replaceAll("\n","<br>");
                            String photourl=sharedPref.getString("photourl","");
                            simpleRequestTask = new GetData2();
                            String reviewurl=Uri.parse("https://203.0.113.10/~recipeserver/hbrecipesvideos/userrecipeimage2.php").buildUpon()
                                    .appendQueryParameter("id",ids)
                                    .appendQueryParameter("imageurl",downloadUri.toString())
                                    .appendQueryParameter("username",username)
                                    .appendQueryParameter("usermail",email)
                                    .appendQueryParameter("userphoto",photourl)
                                    .build().toString();
                            simpleRequestTask.execute(reviewurl);
                            // The ProgressDialog field is dismissed on success, on failure and in
                            // the catch, so the uploading spinner closes on every path that
                            // reaches this listener.
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } catch (Exception e) {
                dialog.dismiss();
                Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        }
        // Camera upload. The Uri is rebuilt for the fixed temp file in the same way
        // showCameraChooser built it, plain file before N and FileProvider from N on, and then the
        // same compress, upload and notify steps as the gallery branch run.
        if (requestCode == CAMERA_IMAGE_REQUEST && resultCode == getLifecycleActivity().RESULT_OK){

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                selectedFileUri = Uri.fromFile(getCameraFile());
            } else {
                selectedFileUri = FileProvider.getUriForFile(getLifecycleActivity(),
                        getLifecycleActivity().getApplicationContext().getPackageName() + ".provider",
                        getCameraFile());
            }
            dialog = new ProgressDialog(getLifecycleActivity());
            dialog.setMessage(getLifecycleActivity().getString(R.string.uploading));
            dialog.show();
            StorageReference storageRef = FirebaseStorage.getInstance().getReference();
            String imgname=FirebaseAuth.getInstance().getCurrentUser().getUid()+UUID.randomUUID().toString();
            final StorageReference ref = storageRef.child("recipeimages/"+ imgname + ".jpg");
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getLifecycleActivity().getContentResolver(), selectedFileUri);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                byte[] data1 = baos.toByteArray();
                UploadTask uploadTask = ref.putBytes(data1);
                Task<Uri> urlTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                        if (!task.isSuccessful()) {
                            throw task.getException();
                        }

                        // Continue with the task to get the download URL
                        return ref.getDownloadUrl();
                    }
                })
                        .addOnCompleteListener(new OnCompleteListener<Uri>() {
                            @Override
                            public void onComplete(@NonNull Task<Uri> task) {
                                if (task.isSuccessful()) {
                                    Uri downloadUri = task.getResult();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                                    builder.setTitle(getLifecycleActivity().getString(R.string.image_up_success));
                                    builder.setMessage(getLifecycleActivity().getString(R.string.image_reviewed));
                                    builder.setPositiveButton(getLifecycleActivity().getString(R.string.okay),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }});
                                    builder.show();
                                    SharedPreferences sharedPref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                    String email=sharedPref.getString("email", "");
                                    String username=sharedPref.getString("displayname", "").replaceAll("&","and").replaceAll("\"","\'").replaceAll("@","at").replaceAll("\n","<br>");
                                    String photourl=sharedPref.getString("photourl","");
                                    simpleRequestTask = new GetData2();
                                    String reviewurl=Uri.parse("https://203.0.113.10/~recipeserver/hbrecipesvideos/userrecipeimage2.php").buildUpon()
                                            .appendQueryParameter("id",ids)
                                            .appendQueryParameter("imageurl",downloadUri.toString())
                                            .appendQueryParameter("username",username)
                                            .appendQueryParameter("usermail",email)
                                            .appendQueryParameter("userphoto",photourl)
                                            .build().toString();
                                    simpleRequestTask.execute(reviewurl);
                                    dialog.dismiss();
                                } else {
                                    dialog.dismiss();
                                    Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            } catch (Exception e) {
                dialog.dismiss();
                Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Capture and read-back both call this method, so they agree on one path in the public
     * Pictures directory.
     */
    public File getCameraFile() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(dir, FILE_NAME);
    }

    /**
     * Scales so the longer side equals maxDimension and the aspect ratio is kept; images already
     * within the limit keep their size. For example 2000×1000 with a limit of 1000 gives 1000×500,
     * and 1000×1500 with a limit of 640 gives 426×640, because the int cast truncates 426.67. A
     * square larger than the limit becomes maxDimension on both sides.
     */
    public Bitmap scaleBitmapDown(Bitmap bitmap, int maxDimension) {

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int resizedWidth = maxDimension;
        int resizedHeight = maxDimension;

        if (originalHeight <= maxDimension && originalWidth <= maxDimension) {
            // Already small enough, keep the original size
            resizedWidth = originalWidth;
            resizedHeight = originalHeight;
        } else if (originalHeight > originalWidth) {
            resizedHeight = maxDimension;
            resizedWidth = (int) (resizedHeight * (float) originalWidth / (float) originalHeight);
        } else if (originalWidth > originalHeight) {
            resizedWidth = maxDimension;
            resizedHeight = (int) (resizedWidth * (float) originalHeight / (float) originalWidth);
        } else if (originalHeight == originalWidth) {
            resizedHeight = maxDimension;
            resizedWidth = maxDimension;
        }
        return Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, false);
    }
}
