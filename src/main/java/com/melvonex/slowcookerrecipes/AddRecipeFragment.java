/*
 * Lets a signed-in user write a new slow-cooker recipe or edit one already saved, and sends the
 * form to a server as query parameters on an HTTP request. When the fragment gets an "id"
 * argument, GetData2 first fetches that recipe on a background thread and stores each value in
 * shared String fields; its onPostExecute then copies them into the form, and the create button
 * later sends an update instead of an add. A picture can come from the camera or the gallery:
 * onActivityResult compresses it to JPEG, uploads it to Firebase Storage and keeps the download
 * link in imageurl, which the save request sends. Eight nutrition values travel as one string
 * joined by "<br>", with "-" for an empty value, moving between the dialog's fields and
 * nutritionalfacts.
 */
package com.melvonex.slowcookerrecipes;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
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
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The click listeners, both AsyncTasks and the upload callbacks all share this class's fields.
 * Only GetData2.doInBackground writes them off the main thread.
 */
public class AddRecipeFragment extends Fragment {


    /**
     * onCreateView sets this and onActivityCreated reads it for every findViewById, so view
     * lookups depend on the fragment lifecycle calling them in that order.
     */
    View rootView;
    EditText erecipename, eservings, eduration, eingredients, edirections,imgur;
    TextView trecipename, tservings, tduration, tingredients, tdirections,nametext,imgurtxt;
    ImageView recipeimg;
    /**
     * Each request code has its own value (1 to 4), so onActivityResult and
     * onRequestPermissionsResult can tell which picker or permission request a callback belongs
     * to.
     */
    private static final int GALLERY_IMAGE_REQUEST = 1;
    ImageView image;
    /**
     * Holds the image source for the latest upload: the gallery result's data URI, or a file or
     * content URI for the camera's fixed capture file.
     */
    Uri selectedFileUri;
    Button btnimg,nutrifacts;
    /**
     * dialog covers an image upload and is created again for each one. mProgressDialog covers the
     * recipe load in edit mode and is created only when arguments are present.
     */
    android.app.ProgressDialog dialog,mProgressDialog;
    public static final int CAMERA_PERMISSIONS_REQUEST = 2;
    public static final int CAMERA_IMAGE_REQUEST = 3;
    public static final int GALLERY_PERMISSIONS_REQUEST = 4;
    /**
     * Every camera capture writes to this one name in the public Pictures directory, so each new
     * photo overwrites the last one before it is read back and uploaded.
     */
    public static final String FILE_NAME = "temp.jpg";
    Button create;
    /**
     * Both tasks are kept as fields so onDestroy can cancel whichever one is still running.
     */
    GetData saveTask=null;
    GetData2 loadTask=null;
    /**
     * An empty value means add mode. In edit mode it holds the recipe id from the arguments, which
     * selects the update request in the create listener.
     */
    String rqstid = "";
    /**
     * Set by a finished upload or by GetData2, or copied from the URL text box at save time if it
     * is still empty (add mode) or still holds the no-image link (edit mode).
     */
    String imageurl = "";
    /**
     * Eight "-" parts joined by "<br>": one part per row in the nutrition dialog, in titem1 to
     * titem8 order, with "-" meaning that row is blank. This default therefore means no values
     * were entered.
     */
    String nutritionalfacts="-<br>-<br>-<br>-<br>-<br>-<br>-<br>-";
    EditText englishtags;
    EditText titem1,titem2,titem3,titem4,titem5,titem6,titem7,titem8;
    EditText tcalories;
    /**
     * GetData2.doInBackground fills these from the server reply and its onPostExecute reads them
     * to fill the form.
     */
    String ids,name,description,ingradiants,duration,servings,calories,categories,ln;
    String fileName="";
    private String SERVER_URL = "http://media-host.example/userrecipeimage2.php";

    /**
     * Only inflates the layout. View lookups and listeners are set up in onActivityCreated, once
     * rootView exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_addrecipe, container, false);
        return rootView;
         }


    /**
     * Looks up every view, builds the nutrition dialog, wires the nutrition, image and create
     * buttons, and in edit mode starts loading the existing recipe.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        //toolbar and settings Stuff
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.recipe_create));
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The shared search view in MainActivity is hidden while this form is on screen.
        MainActivity.search.setVisibility(View.GONE);

        erecipename = (EditText) rootView.findViewById(R.id.erecipename);
        eservings = (EditText) rootView.findViewById(R.id.eservings);
        eduration = (EditText) rootView.findViewById(R.id.eduration);
        eingredients = (EditText) rootView.findViewById(R.id.eingredients);
        edirections = (EditText) rootView.findViewById(R.id.edirections);
        trecipename = (TextView) rootView.findViewById(R.id.trecipename);
        tservings = (TextView) rootView.findViewById(R.id.tservings);
        tduration = (TextView) rootView.findViewById(R.id.tduration);
        tingredients = (TextView) rootView.findViewById(R.id.tingredients);
        tdirections = (TextView) rootView.findViewById(R.id.tdirections);
        nametext = (TextView) rootView.findViewById(R.id.nametext);
        image = (ImageView) rootView.findViewById(R.id.image);
        recipeimg = (ImageView) rootView.findViewById(R.id.recipeimg);
        create = (Button) rootView.findViewById(R.id.create);
        btnimg = (Button) rootView.findViewById(R.id.btnimg);
        imgur = (EditText) rootView.findViewById(R.id.eurl);
        imgurtxt = (TextView) rootView.findViewById(R.id.or);
        englishtags = (EditText) rootView.findViewById(R.id.englishtags);
        tcalories = (EditText) rootView.findViewById(R.id.calories);
        nutrifacts = (Button) rootView.findViewById(R.id.nutrifacts);



        // The dialog is built once and reused for every tap on nutrifacts, so its eight EditTexts
        // keep their text between openings and GetData2 can fill them before the dialog is first
        // shown.
        final Dialog nutdialog = new Dialog(getLifecycleActivity());
        nutdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        nutdialog.setContentView(R.layout.custom_alertbox2);

        TextView nutdialoghead = (TextView) nutdialog.findViewById(R.id.nutdialoghead);
        nutdialoghead.setText(getLifecycleActivity().getString(R.string.nutrifacts));
        nutdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // The row order here must match the part order in nutritionalfacts: part 0 is total fat,
        // part 7 is protein.
        TextView ttitem1 = (TextView) nutdialog.findViewById(R.id.item1);
        ttitem1.setText(getLifecycleActivity().getString(R.string.totalfat));
        TextView ttitem2 = (TextView) nutdialog.findViewById(R.id.item2);
        ttitem2.setText(getLifecycleActivity().getString(R.string.saturatedfat));
        TextView ttitem3 = (TextView) nutdialog.findViewById(R.id.item3);
        ttitem3.setText(getLifecycleActivity().getString(R.string.cholesterol));
        TextView ttitem4 = (TextView) nutdialog.findViewById(R.id.item4);
        ttitem4.setText(getLifecycleActivity().getString(R.string.sodium));
        TextView ttitem5 = (TextView) nutdialog.findViewById(R.id.item5);
        ttitem5.setText(getLifecycleActivity().getString(R.string.totalcarbo));
        TextView ttitem6 = (TextView) nutdialog.findViewById(R.id.item6);
        ttitem6.setText(getLifecycleActivity().getString(R.string.dietaryfiber));
        TextView ttitem7 = (TextView) nutdialog.findViewById(R.id.item7);
        ttitem7.setText(getLifecycleActivity().getString(R.string.sugars));
        TextView ttitem8 = (TextView) nutdialog.findViewById(R.id.item8);
        ttitem8.setText(getLifecycleActivity().getString(R.string.protein));

        //Nutritional Facts
        titem1 = (EditText) nutdialog.findViewById(R.id.titem1);
        titem2 = (EditText) nutdialog.findViewById(R.id.titem2);
        titem3 = (EditText) nutdialog.findViewById(R.id.titem3);
        titem4 = (EditText) nutdialog.findViewById(R.id.titem4);
        titem5 = (EditText) nutdialog.findViewById(R.id.titem5);
        titem6 = (EditText) nutdialog.findViewById(R.id.titem6);
        titem7 = (EditText) nutdialog.findViewById(R.id.titem7);
        titem8 = (EditText) nutdialog.findViewById(R.id.titem8);

        // Opens the nutrition dialog after loading its fields from nutritionalfacts. On close, the
        // fields are encoded back into that string, which the create button sends.
        nutrifacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The all-dash default clears every field. Any other string holding "<br>" is
                    // split into parts.
                    if(nutritionalfacts.equals("-<br>-<br>-<br>-<br>-<br>-<br>-<br>-")){
                        titem1.setText("");
                        titem2.setText("");
                        titem3.setText("");
                        titem4.setText("");
                        titem5.setText("");
                        titem6.setText("");
                        titem7.setText("");
                        titem8.setText("");
                    }
                    else if(nutritionalfacts.contains("<br>")) {
                        // Example: "12g<br>-<br>30mg<br>-<br>-<br>-<br>-<br>-" gives
                        // nutfacts[0]="12g" into titem1, nutfacts[1]="-" which blanks titem2, and
                        // so on. A string with fewer than eight parts throws
                        // ArrayIndexOutOfBoundsException, which the empty catch swallows before
                        // nutdialog.show(), so the dialog stays closed. A string with no "<br>" at
                        // all, such as "", matches neither branch and leaves the fields as they
                        // are.
                        String[] nutfacts=nutritionalfacts.split("<br>");
                        if (nutfacts[0].equals("-"))
                            titem1.setText("");
                        else
                            titem1.setText(nutfacts[0]);
                        if (nutfacts[1].equals("-"))
                            titem2.setText("");
                        else
                            titem2.setText(nutfacts[1]);
                        if (nutfacts[2].equals("-"))
                            titem3.setText("");
                        else
                            titem3.setText(nutfacts[2]);
                        if (nutfacts[3].equals("-"))
                            titem4.setText("");
                        else
                            titem4.setText(nutfacts[3]);
                        if (nutfacts[4].equals("-"))
                            titem5.setText("");
                        else
                            titem5.setText(nutfacts[4]);
                        if (nutfacts[5].equals("-"))
                            titem6.setText("");
                        else
                            titem6.setText(nutfacts[5]);
                        if (nutfacts[6].equals("-"))
                            titem7.setText("");
                        else
                            titem7.setText(nutfacts[6]);
                        if (nutfacts[7].equals("-"))
                            titem8.setText("");
                        else
                            titem8.setText(nutfacts[7]);
                    }
                    // The dismiss listener is set again after each show. Dialog keeps only one
                    // dismiss listener, so each new one replaces the last.
                    nutdialog.show();
                    nutdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // A blank field becomes "-" so the joined string always has eight
                            // non-empty parts. If all eight are blank, the result equals the
                            // default string, and the next opening takes the clearing branch.
                            String total = titem1.getText().toString().isEmpty() ? "-" : titem1.getText().toString();
                            String sat = titem2.getText().toString().isEmpty() ? "-" : titem2.getText().toString();
                            String chol = titem3.getText().toString().isEmpty() ? "-" : titem3.getText().toString();
                            String sodium = titem4.getText().toString().isEmpty() ? "-" : titem4.getText().toString();
                            String totalcarbohydrate = titem5.getText().toString().isEmpty() ? "-" : titem5.getText().toString();
                            String dietaryfiber = titem6.getText().toString().isEmpty() ? "-" : titem6.getText().toString();
                            String sugars = titem7.getText().toString().isEmpty() ? "-" : titem7.getText().toString();
                            String protein = titem8.getText().toString().isEmpty() ? "-" : titem8.getText().toString();
                            nutritionalfacts = total+"<br>"+sat+"<br>"+chol+"<br>"+sodium+"<br>"+totalcarbohydrate+"<br>"+dietaryfiber+"<br>"+sugars+"<br>"+protein;

                        }
                    });
                }
                catch (Exception ex){
                }
            }
        });


        // Offers camera or gallery. Typing a URL is hidden because a picked image takes its place.
        btnimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The URL box and its label are hidden as soon as the button is tapped, before the
                // user picks a source.
                imgur.setVisibility(View.GONE);
                imgurtxt.setVisibility(View.GONE);

                AlertDialog.Builder alertbox = new AlertDialog.Builder(getLifecycleActivity());
                alertbox.setMessage(getLifecycleActivity().getString(R.string.choose));
                alertbox.setNeutralButton(getLifecycleActivity().getString(R.string.camera), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty "displayname" preference counts as not signed in. The user is
                        // sent to UserHomePage, added to the back stack as "profile", and no
                        // picker is opened.
                        SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref",0);
                        if (pref.getString("displayname", "").equals("")){
                            Fragment newFragment = new UserHomePage();
                            FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                            transaction.replace(R.id.frame_container, newFragment, "profile").addToBackStack("profile").commit();
                            Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.please_sign_in), Toast.LENGTH_LONG).show();

                        }
                        else
                            showCameraChooser();

                    }
                });

                alertbox.setPositiveButton(getLifecycleActivity().getString(R.string.gallery), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same sign-in check as the camera button, then the gallery chooser.
                        SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref",0);
                        if (pref.getString("displayname", "").equals("")){
                            Fragment newFragment = new UserHomePage();
                            FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                            transaction.replace(R.id.frame_container, newFragment, "profile").addToBackStack("profile").commit();
                            Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.please_sign_in), Toast.LENGTH_LONG).show();

                        }
                        else
                            showFileChooser();
                    }
                });
                alertbox.show();

            }
        });


        // Read once here and captured as finals by the create listener. A change to these
        // preferences while this fragment is alive is not seen by later saves.
        SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref",0);
        final String email = pref.getString("email", "");
        final String displayname = pref.getString("displayname", "");
        final String photourl = pref.getString("photourl", "");

        // Shows the author's profile photo cropped to a circle, next to the "recipe by" name line.
        Glide
                .with(getLifecycleActivity())
                .load(photourl)

                .circleCrop()
                .into(image);
        nametext.setText(getLifecycleActivity().getString(R.string.recipe_by) + displayname);


        // Arguments switch the form to edit mode. rqstid gets the recipe id and the button reads
        // "update".
        if(getArguments() != null) {
            rqstid = getArguments().getString("id");
            create.setText(getLifecycleActivity().getString(R.string.recipe_update));

            // Load the existing recipe into the form
            loadTask = new GetData2();
            // The id is appended to the query as is. GetData2 fetches this URL and fills the form
            // in its onPostExecute.
            String url = "http://203.0.113.10/~appuser/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/myrecipedetail.php?id=" + rqstid;
            loadTask.execute(url);

            // The spinner is shown right after the task starts and is dismissed first thing in
            // GetData2.onPostExecute, whether the load worked or not.
            mProgressDialog = new android.app.ProgressDialog(getLifecycleActivity());
            mProgressDialog.setMessage(getLifecycleActivity().getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();

        }

        // Checks the required fields, then starts GetData with an add or update URL, depending on
        // whether rqstid is empty.
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Line breaks become "<br>" before sending. GetData2 turns "<br>" back into "\n"
                // when it loads a recipe, so line breaks survive a save and reload.
                String directions = edirections.getText().toString().replaceAll("\n","<br>");
                String ingredients = eingredients.getText().toString().replaceAll("\n","<br>");

                // Name, servings, duration, ingredients and directions are required. Tags,
                // calories, image and nutrition facts may be empty.
                if (!directions.isEmpty() && !ingredients.isEmpty() && !erecipename.getText().toString().isEmpty() && !eservings.getText().toString().isEmpty() && !eduration.getText().toString().isEmpty() && !eingredients.getText().toString().isEmpty() && !edirections.getText().toString().isEmpty()) {
                    // The app language preference is sent only with a new recipe. The update
                    // request does not include it.
                    String lang = getLifecycleActivity().getSharedPreferences("pref",0).getString("lang","");

                    if (rqstid.isEmpty()) {
                        saveTask = new GetData();
                        // An uploaded image wins. The typed URL is used only when no upload has
                        // set imageurl, and once copied it stays in imageurl for later taps.
                        if(imageurl.equals("")) {
                            imageurl = imgur.getText().toString();
                        }

                        String add_link = "https://203.0.113.10/~appuser/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/addrecipe.php";
                        // Uri.Builder percent-encodes each appended value, so text with spaces,
                        // "&" or "<br>" reaches the server as separate, intact parameters.
                        Uri builtUri = Uri.parse(add_link).buildUpon()
                                .appendQueryParameter("email", email)
                                .appendQueryParameter("displayname", displayname)
                                .appendQueryParameter("photourl", photourl)
                                .appendQueryParameter("recipename", erecipename.getText().toString())
                                .appendQueryParameter("imageurl", imageurl)
                                .appendQueryParameter("servings", eservings.getText().toString())
                                .appendQueryParameter("duration", eduration.getText().toString())
                                .appendQueryParameter("ingredients", ingredients)
                                .appendQueryParameter("directions", directions)
                                .appendQueryParameter("lang", lang)
                                .appendQueryParameter("categories", englishtags.getText().toString())
                                .appendQueryParameter("calories", tcalories.getText().toString())
                                .appendQueryParameter("nutritionalfacts", nutritionalfacts)
                                .build();

                        saveTask.execute(builtUri.toString());
                    } else {
                        // Update branch: imageurl already holds the loaded recipe's link, or a
                        // newer uploaded one.
                        saveTask = new GetData();

                        // This is the link that GetData2.onPostExecute handles by hiding recipeimg
                        // and leaving the URL box visible. Only in that case does the typed URL
                        // replace it, so a recipe saved without a picture can get one by URL.
                        if(imageurl.equals("http://media-host.example/app/noimage.jpg")) {
                            imageurl = imgur.getText().toString();
                        }

                        //Update recipe code goes here
                        String add_link = "https://203.0.113.10/~appuser/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/updaterecipe.php";
                        // Sends the id and email to identify the recipe. Unlike the add request,
                        // it leaves out displayname, photourl and lang.
                        Uri builtUri = Uri.parse(add_link).buildUpon()
                                .appendQueryParameter("email", email)
                                .appendQueryParameter("id", rqstid)
                                .appendQueryParameter("recipename", erecipename.getText().toString())
                                .appendQueryParameter("imageurl", imageurl)
                                .appendQueryParameter("servings", eservings.getText().toString())
                                .appendQueryParameter("duration", eduration.getText().toString())
                                .appendQueryParameter("ingredients", ingredients)
                                .appendQueryParameter("directions", directions)
                                .appendQueryParameter("categories", englishtags.getText().toString())
                                .appendQueryParameter("calories", tcalories.getText().toString())
                                .appendQueryParameter("nutritionalfacts", nutritionalfacts)
                                .build();

                        saveTask.execute(builtUri.toString());
                    }
                }
                else
                    Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.fill_fields), Toast.LENGTH_LONG).show();
                }
        });


    }

    /**
     * cancel(true) stops a pending load or save. A cancelled AsyncTask does not run onPostExecute,
     * so neither task touches this fragment's views after it is destroyed. The toolbar title is
     * then set back to the app name.
     */
    @Override
    public void onDestroy() {
        try {
            if (saveTask != null) {
                saveTask.cancel(true);
            }
            if (loadTask != null) {
                loadTask.cancel(true);
            }
        }
        catch (Exception ex){Log.e(ex.getClass().getName(), ex.getMessage(), ex);}
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }

    /**
     * Sends one GET request to the URL in params[0] and returns the whole reply as a string, or
     * null on any failure. onPostExecute treats any non-null reply as success, whatever it
     * contains.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;

            try {

                // readLine drops line breaks and sb.append adds no separator, so a reply of
                // several lines comes back as one joined line.
                URL url = new URL(params[0]);

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                BufferedInputStream iStream = new BufferedInputStream(httpURLConnection.getInputStream());

                reader = new BufferedReader(new InputStreamReader(iStream, "UTF-8"));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                return sb.toString();

            } catch (IOException e) {
                e.printStackTrace();

            }catch(Exception ex) {}
            finally {
                if (reader != null) {
                    try {
                        reader.close();
                    }catch(Exception ex) {}
                }
            }
            // Reached only after an exception, which both catch blocks turn into a null result.
            return null;
        }

        // Shows the result of saving the recipe and opens the user's recipe list on success
        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            // A null reply means the request or read failed, and only an error toast is shown.
            if (data == null) {

                Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.recipe_added), Toast.LENGTH_LONG).show();
                // Two pops are queued ahead of the replace, taking up to two earlier back-stack
                // entries off the stack, and popBackStack does nothing on an empty stack. The user
                // then lands on MyRecipesFragment, tagged "gridpage", instead of going back to
                // this form.
                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                Fragment newFragment = new MyRecipesFragment();
                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                transaction.replace(R.id.frame_container, newFragment, "gridpage").addToBackStack("gridpage").commit();
            }

        }

    }


    /**
     * Intent.EXTRA_EMAIL expects an array of addresses, so the single address is wrapped in a
     * one-element array.
     */
    private static String[] getFeedbackEmailAddress() {

        return new String[]{"feedback@mailbox.example"};
    }

    /**
     * Fetches one recipe as JSON of the form {"data":[{...}]}, stores its values in the shared
     * fields, and returns the raw reply, or null on failure.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;

            try {

                URL url = new URL(params[0]);

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                BufferedInputStream iStream = new BufferedInputStream(httpURLConnection.getInputStream());

                reader = new BufferedReader(new InputStreamReader(iStream, "UTF-8"));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                String data = sb.toString();

                // JSON code starts

                JSONObject jObject = new JSONObject(data);

                //Getting the data

                JSONArray json = (JSONArray) jObject.get("data");
                // Every field is reset before the loop appends to it, so a value from an earlier
                // load is not carried into this one.
                ids = "";
                name = "";
                imageurl = "";
                description = "";
                ingradiants = "";
                duration = "";
                servings ="";
                calories="";
                categories="";
                nutritionalfacts="";
                ln="";

                // Values from all array elements are concatenated. With one element, each field
                // equals that element's value. With zero elements every field stays "" and the
                // reply is still returned. A missing key or a value that is not a JSON string (for
                // example a number) throws, and the catch turns that into null.
                for (int i = 0; i < json.length(); i++) {
                    JSONObject object1 = (JSONObject) json.get(i);
                    ids += (String) object1.get("id");
                    name += (String) object1.get("name");
                    imageurl += (String) object1.get("imageurl");
                    description += (String) object1.get("description");
                    ingradiants += (String) object1.get("ingradiants");
                    duration += (String) object1.get("tduration");
                    servings += (String) object1.get("servings");
                    calories += (String) object1.get("calories");
                    categories += (String) object1.get("categories");
                    nutritionalfacts+= (String) object1.get("nutritionalfacts");
                    ln+= (String) object1.get("ln");
                }
                // Only ingredients and directions are stored with "<br>" for line breaks.
                // Converting them back to "\n" lets the multi-line EditTexts show them line by
                // line.
                ingradiants = ingradiants.replaceAll("<br>", "\n");
                description = description.replaceAll("<br>", "\n");

                // The caller only checks this for null. The parsed values reach the UI through the
                // fields.
                return data;

            } catch (IOException e) {
                e.printStackTrace();

            }catch(Exception ex) {}
            finally {
                if (reader != null) {
                    try {
                        reader.close();
                    }catch(Exception ex) {}
                }
            }
            return null;
        }

        // Fills the form with the fetched recipe
        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            // Dismissed before anything else, so the spinner closes on success, on failure and
            // before the exception handler runs.
            mProgressDialog.dismiss();
            try {
                if (data == null) {

                    Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                } else {


                    erecipename.setText(name);

                    // The no-image link hides the preview and leaves the URL box visible, so the
                    // user can type an image link. Any other link hides that box and loads the
                    // picture.
                    if (imageurl.equals("http://media-host.example/app/noimage.jpg"))
                    {
                        recipeimg.setVisibility(View.GONE);
                    }
                    else
                    {
                        imgur.setVisibility(View.GONE);
                        imgurtxt.setVisibility(View.GONE);
                        recipeimg.setVisibility(View.VISIBLE);
                        Glide
                                .with(getLifecycleActivity())
                                .load(imageurl)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .apply(new RequestOptions()
                                        .centerCrop()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL))

                                .into(recipeimg);

                    }
                    
                    eservings.setText(servings);
                    eduration.setText( duration);
                    eingredients.setText(ingradiants);
                    edirections.setText(description);
                    englishtags.setText(categories);

                    // "-" is the stored marker for no calories, shown as an empty field.
                    if(calories.equals("-"))
                        tcalories.setText("");
                    else
                        tcalories.setText(calories);

                    // Same decoding as the nutrifacts click, so the dialog opens filled with the
                    // loaded values. nutritionalfacts now holds the server's string, which the
                    // create button sends unless the dialog is edited.
                    if(nutritionalfacts.equals("-<br>-<br>-<br>-<br>-<br>-<br>-<br>-")){
                        titem1.setText("");
                        titem2.setText("");
                        titem3.setText("");
                        titem4.setText("");
                        titem5.setText("");
                        titem6.setText("");
                        titem7.setText("");
                        titem8.setText("");
                    }
                    else if(nutritionalfacts.contains("<br>")) {
                        String[] nutfacts=nutritionalfacts.split("<br>");
                        if (nutfacts[0].equals("-"))
                            titem1.setText("");
                        else
                            titem1.setText(nutfacts[0]);
                        if (nutfacts[1].equals("-"))
                            titem2.setText("");
                        else
                            titem2.setText(nutfacts[1]);
                        if (nutfacts[2].equals("-"))
                            titem3.setText("");
                        else
                            titem3.setText(nutfacts[2]);
                        if (nutfacts[3].equals("-"))
                            titem4.setText("");
                        else
                            titem4.setText(nutfacts[3]);
                        if (nutfacts[4].equals("-"))
                            titem5.setText("");
                        else
                            titem5.setText(nutfacts[4]);
                        if (nutfacts[5].equals("-"))
                            titem6.setText("");
                        else
                            titem6.setText(nutfacts[5]);
                        if (nutfacts[6].equals("-"))
                            titem7.setText("");
                        else
                            titem7.setText(nutfacts[6]);
                        if (nutfacts[7].equals("-"))
                            titem8.setText("");
                        else
                            titem8.setText(nutfacts[7]);
                    }

                }
            } catch (Exception ex) {
                // Any exception while filling the form opens an email chooser prefilled with the
                // exception, the top stack frame's line number, the class name and the app
                // version. This runs only while the fragment is still attached to an activity.
                if (getLifecycleActivity() != null) {
                    Intent msgIntent = new Intent(Intent.ACTION_SENDTO);
                    msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    msgIntent.setData(Uri.parse("mailto:"));
                    msgIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());

                    // Kept as the version text if the package lookup fails.
                    String version = "vX.XX";
                    try {
                        PackageInfo packageInfo = getLifecycleActivity().getPackageManager().getPackageInfo(getLifecycleActivity().getPackageName(), 0);
                        version = packageInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                    }

                    msgIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getLifecycleActivity().getApplicationInfo().labelRes) + " v" + version);
                    // getStackTrace()[0] is the frame where the exception was thrown, so its line
                    // number points at the failing statement.
                    msgIntent.putExtra(Intent.EXTRA_TEXT, "_________________\nException : " + ex.toString() + "\nLine no : " + ex.getStackTrace()[0].getLineNumber() + "\nClassname : " + getClass().getName().toString() + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                    getLifecycleActivity().startActivity(Intent.createChooser(msgIntent, "Drop us a mail to resolve this issue and improve the app!"));
                }
            }

        }

    }


    /**
     * Both branches run the same upload: decode the picked image, compress it, upload it to
     * Firebase Storage, then show the download link in recipeimg. They differ only in where
     * selectedFileUri comes from.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GALLERY_IMAGE_REQUEST) {
            // A cancelled pick returns a result other than RESULT_OK, or no data, and nothing
            // happens.
            if (resultCode == Activity.RESULT_OK && data != null) {
                selectedFileUri = data.getData();
                dialog = new ProgressDialog(getLifecycleActivity());
                dialog.setMessage(getLifecycleActivity().getString(R.string.uploading));
                dialog.show();
                StorageReference storage = FirebaseStorage.getInstance().getReference();
                // The object name is the Firebase user id followed by a random UUID, so each
                // upload lands at a new path under "recipeimages/" and never replaces an earlier
                // image.
                String id = FirebaseAuth.getInstance().getCurrentUser().getUid() + UUID.randomUUID().toString();
                final StorageReference ref = storage.child("recipeimages/" + id + ".jpg");
                try
                {
                    // The full-size bitmap is decoded, then compressed to JPEG at quality 70 in
                    // memory before upload.
                    Bitmap bm = MediaStore.Images.Media.getBitmap(getLifecycleActivity().getContentResolver(), selectedFileUri);
                    ByteArrayOutputStream boas = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.JPEG, 70, boas);
                    // continueWithTask chains the two steps. A failed upload is rethrown so the
                    // listener gets a failed task; otherwise the next task fetches the object's
                    // download URL.
                    ref.putBytes(boas.toByteArray()).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                        @Override
                        public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                            if(!task.isSuccessful()){
                                throw task.getException();
                            }
                            return ref.getDownloadUrl();
                        }
                    }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {
                            // On success, imageurl holds the public download link, which the
                            // create button later sends. The progress dialog is closed on both
                            // paths.
                            if(task.isSuccessful()){
                                Uri downloadUri = task.getResult();

                                imageurl = downloadUri.toString();
                                recipeimg.setVisibility(View.VISIBLE);
                                Glide
                                        .with(getLifecycleActivity())
                                        .load(imageurl)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .apply(new RequestOptions()
                                                .centerCrop()
                                                .diskCacheStrategy(DiskCacheStrategy.ALL))

                                        .into(recipeimg);
                                dialog.dismiss();
                            }
                            else{
                                dialog.dismiss();
                                Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                catch (Exception ex)
                {
                    // Covers failures before the upload starts, such as decoding the bitmap, so
                    // the dialog is not left open.
                    dialog.dismiss();
                    Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == CAMERA_IMAGE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera wrote to getCameraFile(). Before Android N a file URI is used; from N
                // on, a FileProvider content URI with the authority packageName + ".provider",
                // matching the one given to the camera in showCameraChooser.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    selectedFileUri = Uri.fromFile(getCameraFile());
                } else {
                    /* Instead of "file://" use "content://" */
                    selectedFileUri = FileProvider.getUriForFile(getLifecycleActivity(),
                            getLifecycleActivity().getApplicationContext().getPackageName() +
                                    ".provider", getCameraFile());
                }
                // From here on, the steps repeat the gallery upload, with the same naming,
                // compression and callbacks.
                dialog = new ProgressDialog(getLifecycleActivity());
                dialog.setMessage(getLifecycleActivity().getString(R.string.uploading));
                dialog.show();
                StorageReference storage = FirebaseStorage.getInstance().getReference();
                String id = FirebaseAuth.getInstance().getCurrentUser().getUid() + UUID.randomUUID().toString();
                final StorageReference ref = storage.child("recipeimages/" + id + ".jpg");
                try
                {
                    Bitmap bm = MediaStore.Images.Media.getBitmap(getLifecycleActivity().getContentResolver(), selectedFileUri);
                    ByteArrayOutputStream boas = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.JPEG, 70, boas);
                    ref.putBytes(boas.toByteArray()).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                        @Override
                        public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                            if(!task.isSuccessful()){
                                throw task.getException();
                            }
                            return ref.getDownloadUrl();
                        }
                    }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {
                            if(task.isSuccessful()){
                                Uri downloadUri = task.getResult();
                                imageurl = downloadUri.toString();
                                recipeimg.setVisibility(View.VISIBLE);
                                Glide
                                        .with(getLifecycleActivity())
                                        .load(imageurl)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .apply(new RequestOptions()
                                                .centerCrop()
                                                .diskCacheStrategy(DiskCacheStrategy.ALL))

                                        .into(recipeimg);
                                dialog.dismiss();
                            }
                            else{
                                dialog.dismiss();
                                Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                catch (Exception ex)
                {
                    dialog.dismiss();
                    Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * When PermissionUtils.permissionGranted reports the camera or gallery request code as
     * granted, the matching chooser is called again, so the user does not have to tap the button a
     * second time.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtils.permissionGranted(requestCode, CAMERA_PERMISSIONS_REQUEST, grantResults)) {
            showCameraChooser();
        }
        else if (PermissionUtils.permissionGranted(requestCode, GALLERY_PERMISSIONS_REQUEST, grantResults)) {
            showFileChooser();
        }
    }

    /**
     * One fixed path is used both to tell the camera where to save and to read the photo back in
     * onActivityResult.
     */
    public File getCameraFile() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(dir, FILE_NAME);
    }

    /**
     * Fits the bitmap inside maxDimension while keeping its shape, for example 4000x3000 with max
     * 1200 gives 1200x(int)(1200*3000/4000)=1200x900. A square larger than the max matches neither
     * inner branch and becomes maxDimension on both sides, for example 2000x2000 gives 1200x1200.
     * An image that already fits keeps its size.
     */
    public Bitmap scaleBitmapDown(Bitmap bitmap, int maxDimension) {

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int resizedWidth = maxDimension;
        int resizedHeight = maxDimension;

        if (originalHeight > maxDimension || originalWidth > maxDimension) {
            if (originalHeight > originalWidth) {
                resizedHeight = maxDimension;
                resizedWidth = (int)(resizedHeight * (float)originalWidth / (float)originalHeight);
            }
            else if (originalWidth > originalHeight) {
                resizedWidth = maxDimension;
                resizedHeight = (int)(resizedWidth * (float)originalHeight / (float)originalWidth);
            }
        } else {
            // Already small enough: keep the original size
            resizedWidth = originalWidth;
            resizedHeight = originalHeight;
        }
        // The last argument turns off filtering, so scaling uses plain sampling.
        return Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, false);
    }


    /**
     * Launches the camera to save into getCameraFile() only when PermissionUtils.requestPermission
     * returns true for storage and camera access. The result arrives in onActivityResult with
     * CAMERA_IMAGE_REQUEST.
     */
    private void showCameraChooser() {
        String[] permissions = {

                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
        if (PermissionUtils.requestPermission(getLifecycleActivity(), CAMERA_PERMISSIONS_REQUEST, permissions)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Before Android N the camera receives a plain file URI and is launched without a
            // check for a camera app.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCameraFile()));
                startActivityForResult(intent, CAMERA_IMAGE_REQUEST);
            } else {
                File file = new File(getCameraFile().getPath());
                /* Instead of "file://" use "content://" */
                Uri newFile = FileProvider.getUriForFile(getLifecycleActivity(), getLifecycleActivity().getApplicationContext().getPackageName() + ".provider", file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, newFile);
                // Lets the camera app use the content URI it was given.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // If no app can handle the capture intent, nothing is launched and the tap has no
                // visible effect.
                if (intent.resolveActivity(getLifecycleActivity().getApplicationContext().getPackageManager()) != null) {
                    startActivityForResult(intent, CAMERA_IMAGE_REQUEST);
                }
            }
        }
    }


    /**
     * Asks for the same three permissions as the camera path, then opens a chooser for any app
     * that can pick an image. The picked URI returns in onActivityResult with
     * GALLERY_IMAGE_REQUEST.
     */
    private void showFileChooser() {
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
        if (PermissionUtils.requestPermission(getLifecycleActivity(), GALLERY_PERMISSIONS_REQUEST, permissions)) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(intent, getLifecycleActivity().getString(R.string.select_photo)), GALLERY_IMAGE_REQUEST);
        }
    }
}
