/*
 * Shows the comments posted for one recipe and lets the user add one. onActivityCreated reads the
 * recipe id and name from the arguments, wires the send button and starts a GetData task that
 * fetches the comment list. The send button starts another GetData that carries the new message
 * and the user's saved profile as query parameters. GetData downloads a JSON reply off the main
 * thread and packs each entry's message, photo and name into three separator-joined strings held
 * in fragment fields. onPostExecute then splits those strings into arrays for the grid adapter,
 * and onDestroy cancels whichever task messagesTask holds.
 */
package com.melvonex.slowcookerrecipes;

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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsFragment extends Fragment {
    /**
     * The task most recently started; each new request cancels or replaces it, so onDestroy has
     * one task to cancel.
     */
    GetData messagesTask = null;
    View rootView;
    GridView list;
    Button post;

    String recipeid;
    String recipename;
    /**
     * name, photourl and msg are filled by GetData.doInBackground with one value per comment, each
     * followed by the literal separator "xstream", and are split back into mname, mphotourl and
     * mmsg in onPostExecute.
     */
    String name;
    String photourl;
    String msg;
    String[] mphotourl;
    String[] mname;
    String[] mmsg;
    /**
     * Empty-state texts; they stay visible until a reply holds at least one comment.
     */
    TextView emptyTitle, emptyHint;
    EditText sendmsg;
    LazyImageCommunity adapter;

    private static Typeface typeFace;

    public CommentsFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reviews, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.reviews));
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Hides the search view that MainActivity holds in a static field while comments are
        // shown.
        MainActivity.search.setVisibility(View.GONE);

        typeFace = ResourcesCompat.getFont(getLifecycleActivity(), R.font.roboto_light);

        // The arguments must carry recipeid and recipename; a fragment created without arguments
        // throws here.
        recipeid = getArguments().getString("recipeid");
        recipename = getArguments().getString("recipename");
        emptyTitle = (TextView) rootView.findViewById(R.id.tv1);
        emptyHint = (TextView) rootView.findViewById(R.id.tv2);
        emptyTitle.setTypeface(typeFace, Typeface.BOLD);
        emptyHint.setTypeface(typeFace);
        sendmsg = (EditText) rootView.findViewById(R.id.msg);
        post = (Button) rootView.findViewById(R.id.send);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = sendmsg.getText().toString();
                // Only an exactly empty string is rejected, so a message made only of spaces is
                // still sent.
                if (message.equals(""))
                    Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.type_something), Toast.LENGTH_SHORT).show();
                else {
                    // Cancels an unfinished load or post so that only the newest reply rebuilds
                    // the grid.
                    if (messagesTask != null) messagesTask.cancel(true);
                    // Rewrites characters before sending, e.g. Tom & "Jo" @home becomes Tom and
                    // 'Jo' athome; none of these patterns is a regex metacharacter, so replaceAll
                    // matches them literally.
                    message = message.replaceAll("&", "and");
                    message = message.replaceAll("\"", "\'");
                    message = message.replaceAll("@", "at");
                    message = message.replaceAll("\n", "<br>");

                    // Profile values stored under "pref"; a missing key is sent as an empty
                    // string.
                    SharedPreferences settings = getLifecycleActivity().getSharedPreferences("pref", 0);
                    String email = settings.getString("email", "");
                    String name = settings.getString("displayname", "");
                    String photourl = settings.getString("photourl", "");
                    String lang = settings.getString("lang", "");

                    messagesTask = new GetData();
                    String url = "https://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/communitypost.php";
                    // Uri.Builder percent-encodes each value, so spaces and the <br> markup reach
                    // the server as typed.
                    Uri uri = Uri.parse(url).buildUpon()
                            .appendQueryParameter("name", name)
                            .appendQueryParameter("photourl", photourl)
                            .appendQueryParameter("email", email)
                            .appendQueryParameter("appname", getLifecycleActivity().getString(R.string.appname))
                            .appendQueryParameter("msg", message)
                            .appendQueryParameter("recipeid", recipeid)
                            .appendQueryParameter("recipename", recipename)
                            .appendQueryParameter("lang", lang).build();
                    url = uri.toString();
                    // The post reply is parsed the same way as a load reply, so when it carries a
                    // data array the grid is redrawn from it.
                    messagesTask.execute(url);
                    // Cleared as soon as the request starts, before any reply arrives.
                    sendmsg.setText("");
                }
            }
        });

        // Initial load of the comments for recipeid.
        messagesTask = new GetData();
        String url = "http://203.0.113.10/~appuser/" + getLifecycleActivity().getString(R.string.hbrecipes2) + "/commoncodes/community.php?recipeid=" + recipeid;
        messagesTask.execute(url);
    }

    @Override
    public void onDestroy() {
        try {
            if (messagesTask != null) messagesTask.cancel(true);
        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }
        // list is assigned only in the same step that creates adapter, so a non-null adapter means
        // list is set.
        if (adapter != null)
            list.setAdapter(null);

        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }

    /**
     * Intent.EXTRA_EMAIL expects a String array, hence the one-element array.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{
                "feedback@recipes.example"};
    }

    /**
     * Fetches one URL and returns the raw body, or null on any failure; both the initial load and
     * a post go through it.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String resp = "";
            BufferedReader rd = null;
            BufferedInputStream in = null;
            HttpURLConnection connection = null;
            try {
                // This is getting the url from the string we passed in
                URL url = new URL(params[0]);
                // Create the urlConnection
                connection = (HttpURLConnection) url.openConnection();
                in = new BufferedInputStream(connection.getInputStream());
                // Use the content stream to create a BufferedReader.
                rd = new BufferedReader(new InputStreamReader(in));
                String line = "";
                // Read line by line and append the string with line
                // This will store the complete data in String buffer
                StringBuffer buff = new StringBuffer("");
                // Lines are joined without newlines, which the JSON parse below does not need.
                while ((line = rd.readLine()) != null) {
                    buff.append(line);
                }
                rd.close();
                // Get the data into the resp which is send for the response of the function
                resp = buff.toString();
                // The reply must be an object whose "data" is an array of objects with string msg,
                // source and qsource; any other shape throws, is caught silently below and yields
                // null.
                JSONObject json = new JSONObject(resp);
                JSONArray data = (JSONArray) json.get("data");
                msg = "";
                name = "";
                photourl = "";
                // Walks the array from its end, so data [A, B, C] yields
                // "CxstreamBxstreamAxstream"; an empty array leaves all three strings empty.
                for (int i = data.length() - 1; i >= 0; i--) {
                    JSONObject item = (JSONObject) data.get(i); //getting in reverse order
                    msg += (String) item.get("msg") + "xstream";
                    photourl += (String) item.get("source") + "xstream";
                    name += (String) item.get("qsource") + "xstream";
                }
                return resp;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                if (rd != null) {
                    try {
                        rd.close();
                    } catch (Exception e) {
                    }
                }
            }
            // Reached after any exception, which onPostExecute reports as a toast.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // null means the request or the parsing failed.
                if (s == null)
                    Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                else {
                    // An empty msg means the reply held no comments, so the grid and the empty
                    // texts are left as they are.
                    if (!msg.isEmpty()) {
                        // split drops the trailing empty piece, so "CxstreamBxstreamAxstream"
                        // becomes [C, B, A], one array slot per comment.
                        mmsg = msg.split("xstream");
                        mphotourl = photourl.split("xstream");
                        mname = name.split("xstream");
                        list = (GridView) rootView.findViewById(R.id.list);
                        adapter = new LazyImageCommunity(getLifecycleActivity(), mmsg, mname, mphotourl);
                        list.setAdapter(adapter);
                        // Scrolls to the last row, which holds the first entry of the reply's
                        // array.
                        list.setSelection(list.getCount() - 1);
                        emptyTitle.setVisibility(View.INVISIBLE);
                        emptyHint.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception e) {
                // Any exception while showing the reply opens a mail chooser prefilled with the
                // exception, the top stack frame's line, this class's name and the raw reply; this
                // is skipped once the fragment is detached.
                if (getLifecycleActivity() != null) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(getLifecycleActivity().getApplicationInfo().labelRes));
                    intent.putExtra(Intent.EXTRA_TEXT, "_________________\n" + "Exception : " + e.toString() + "\n" + "Line no : " + e.getStackTrace()[0].getLineNumber() + "\n" + "Classname : " + getClass().getName().toString() + "\n\n" + "Response Data : " + s + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                    getLifecycleActivity().startActivity(Intent.createChooser(intent, "Drop us a mail to resolve this issue and improve the app!"));
                }
            }
        }
    }
}
