/*
 * Shows a community message board loaded from a remote server and lets the user post to it. On
 * activity creation, a GetData task fetches the list URL. A post sends the message as query
 * parameters through a new GetData task, and its response is parsed the same way to refresh the
 * list. The background step parses the "data" array into three "xstream"-joined strings held in
 * fragment fields. onPostExecute splits these into parallel arrays for LazyImageCommunity. Only
 * the latest task is kept in messagesTask; a new post cancels the previous one, and onDestroy
 * cancels the last.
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
import androidx.fragment.app.Fragment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChefCommunityFragment extends Fragment {

    /**
     * Static, so all instances share it. It is reloaded on every onActivityCreated.
     */
    private static Typeface typeFace;
    GridView list;
    LazyImageCommunity adapter;
    Button post;
    EditText sendmsg;
    String msg;
    /**
     * mmsg, mname and mphotourl are parallel arrays: one index describes one entry.
     */
    String[] mmsg;
    String photourl;
    String[] mphotourl;
    String name;
    String[] mname;
    GetData messagesTask = null;
    View rootView;
    TextView introTitle;
    TextView introText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_community, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.chef_community));
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Hides the activity's static search view while this screen is shown.
        MainActivity.search.setVisibility(View.GONE);
        typeFace = ResourcesCompat.getFont(getActivity(), R.font.roboto_light);
        introTitle = rootView.findViewById(R.id.tv1);
        introText = rootView.findViewById(R.id.tv2);
        introTitle.setTypeface(typeFace, Typeface.BOLD);
        introText.setTypeface(typeFace);

        sendmsg = rootView.findViewById(R.id.msg);
        post = rootView.findViewById(R.id.send);
        post.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String message = sendmsg.getText().toString();
                // Only a completely empty field is rejected. Whitespace-only text is still posted.
                if (message.equals("")) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.type_something), Toast.LENGTH_SHORT).show();
                } else {
                    if (messagesTask != null) {
                        messagesTask.cancel(true);
                    }
                    // The patterns contain no regex metacharacters, so they act as literal
                    // replacements. For example, "Tom & Jo" + newline + "hi" becomes "Tom and
                    // Jo<br>hi".
                    message = message.replaceAll("&", "and");
                    message = message.replaceAll("\"", "'");
                    message = message.replaceAll("@", "at");
                    message = message.replaceAll("\n", "<br>");
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                    String email = prefs.getString("email", "");
                    String displayName = prefs.getString("displayname", "");
                    String userPhotoUrl = prefs.getString("photourl", "");
                    String lang = prefs.getString("lang", "");
                    // An AsyncTask instance can execute only once, so every post needs a fresh
                    // task.
                    messagesTask = new GetData();
                    String postUrl = "https://203.0.113.10/~recipeserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/communitypost.php";
                    // appendQueryParameter percent-encodes each value. Preferences that were never
                    // stored are sent as empty parameters.
                    final Uri.Builder builder = Uri.parse(postUrl).buildUpon().appendQueryParameter("name", displayName).appendQueryParameter("photourl", userPhotoUrl).appendQueryParameter("email", email).appendQueryParameter("appname", getActivity().getString(R.string.appname)).appendQueryParameter("msg", message).appendQueryParameter("lang", lang);
                    final String myUrl = builder.build().toString();
                    messagesTask.execute(myUrl);
                    // The field is cleared as soon as the request starts, whether or not the post
                    // later succeeds.
                    sendmsg.setText("");
                }
            }
        });
        // Initial board load. The lang value is inserted into the URL as is, so an empty value
        // gives "lang=".
        messagesTask = new GetData();
        SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
        final String lang = prefs.getString("lang", "");
        final String url = "http://203.0.113.10/~recipeserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/community.php?lang=" + lang + "";
        messagesTask.execute(url);
    }

    @Override
    public void onDestroy() {
        try {
            if (messagesTask != null) {
                messagesTask.cancel(true);
            }
        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }
        // Detaches the adapter from the grid before the fragment goes away.
        if (adapter != null) {
            list.setAdapter(null);
        }
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }

    /**
     * Runs for both loading and posting. Any response containing a "data" array refills msg,
     * photourl and name.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                // doInBackground returns null on every failure, including a response without a
                // "data" array.
                if (response == null) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                } else {
                    // split drops trailing empty strings, so "axstreambxstream" gives ["a", "b"].
                    // An empty data array leaves "", which splits to one empty entry.
                    mmsg = msg.split("xstream");
                    mphotourl = photourl.split("xstream");
                    mname = name.split("xstream");
                    list = rootView.findViewById(R.id.list);
                    adapter = new LazyImageCommunity(getActivity(), mmsg, mname, mphotourl);
                    list.setAdapter(adapter);
                    // Scrolls to the final row, the end of the order built in doInBackground.
                    list.setSelection(list.getCount() - 1);
                    introTitle.setVisibility(View.INVISIBLE);
                    introText.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                // The fragment may already be detached when the task finishes, in which case
                // nothing is shown.
                if (getActivity() != null) {
                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // ACTION_SENDTO with a bare "mailto:" limits the chooser to email apps.
                    i.setData(Uri.parse("mailto:"));
                    i.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                    // The body carries the exception, the line of its first stack frame, this
                    // class name and the raw response.
                    i.putExtra(Intent.EXTRA_TEXT, "_________________" + "\n" + "Exception : " + e.toString() + "\n" + "Line no : " + e.getStackTrace()[0].getLineNumber() + "\n" + "Classname : " + (this.getClass().getName().toString()) + "\n\n" + "Response Data : " + response + "" + "\n\n" + "Please leave this data in the email to help us improve the app issues and write below here. \n" + "_________________" + "\n\n");
                    getActivity().startActivity(Intent.createChooser(i, "Drop us a mail to resolve this issue and improve the app!"));
                }
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            BufferedReader reader = null;
            String response = null;
            try {
                // Only the first URL passed to execute is used.
                URL url = new URL(urls[0]);
                HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(httpCon.getInputStream());
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer result = new StringBuffer("");
                String line = "";
                while ((line = reader.readLine()) != null) {
                    // readLine strips line breaks, so the lines are joined with no separator.
                    result.append(line);
                }

                reader.close();

                response = result.toString();
                JSONObject json = new JSONObject(response);
                JSONArray data = json.getJSONArray("data");
                // Resetting the fields stops a second load from appending to the first.
                msg = "";
                name = "";
                photourl = "";
                // entries are joined newest-last
                for (int z = data.length() - 1; z >= 0; z--) {
                    // Walks the array backwards: data [A, B, C] produces
                    // "CxstreamBxstreamAxstream".
                    JSONObject jsonObject = data.getJSONObject(z);
                    // The casts throw if a field is not a string. The broad catch then turns that
                    // into a null result.
                    msg = msg + (String) jsonObject.get("msg") + "xstream";
                    photourl = photourl + (String) jsonObject.get("source") + "xstream";
                    name = name + (String) jsonObject.get("qsource") + "xstream";
                }
                try {
                    reader.close();
                } catch (Exception e) {
                }
                // Returns the raw text. onPostExecute only checks it for null and reads the parsed
                // fields.
                return response;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                // reader is still null if the connection failed. The resulting exception is
                // swallowed here.
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }

            return null;
        }
    }

    /**
     * EXTRA_EMAIL expects a String array, so the single address is wrapped in one.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@example.com"};
    }
}
