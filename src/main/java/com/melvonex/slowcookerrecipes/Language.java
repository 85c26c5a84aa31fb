/*
 * Fragment inside MainActivity where the user picks the app language from a radio list. On start
 * it sets the toolbar title, selects item 7 in MainActivity.result, hides MainActivity.search, and
 * starts GetData to fetch a region code in the background. It also checks the radio button that
 * matches the stored "lang" code. Pressing the button saves the chosen code, then opens the intro
 * slides or a fresh MainActivity depending on welcome_done, which IntroActivity sets.
 */
package com.melvonex.slowcookerrecipes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Language extends Fragment {

    /**
     * Kept so onDestroy can cancel the request; null until onActivityCreated starts it.
     */
    GetData getDataTask = null;
    View rootView;
    /**
     * Loaded from "pref" as "" when nothing is saved, then overwritten by the click handler.
     */
    String lang;

    public Language() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_language, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity)getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.languages));
        // MainActivity.result and MainActivity.search are read through the class, so they must
        // already be set or these calls throw NullPointerException.
        MainActivity.result.setSelection(7L, false);
        MainActivity.search.setVisibility(View.GONE);
        getDataTask = new GetData();
        // The reply is handled in GetData.onPostExecute on the main thread; the language choice
        // below never waits for it.
        getDataTask.execute("http://203.0.113.10/~example/recipes/ipcountry.php");
        Button nxt = rootView.findViewById(R.id.button1);
        SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        lang = prefs.getString("lang", "");
        // Restores the previous choice, one button per stored code; for example "pt-BR" checks
        // radio22. An empty or unknown code checks none of them here.
        if (lang.equals("en")) {
            ((RadioButton) rootView.findViewById(R.id.radio0)).setChecked(true);
        } else if (lang.equals("it")) {
            ((RadioButton) rootView.findViewById(R.id.radio3)).setChecked(true);
        } else if (lang.equals("es")) {
            ((RadioButton) rootView.findViewById(R.id.radio4)).setChecked(true);
        } else if (lang.equals("nl")) {
            ((RadioButton) rootView.findViewById(R.id.radio7)).setChecked(true);
        } else if (lang.equals("fr")) {
            ((RadioButton) rootView.findViewById(R.id.radio8)).setChecked(true);
        } else if (lang.equals("ru")) {
            ((RadioButton) rootView.findViewById(R.id.radio18)).setChecked(true);
        } else if (lang.equals("de")) {
            ((RadioButton) rootView.findViewById(R.id.radio20)).setChecked(true);
        } else if (lang.equals("pl")) {
            ((RadioButton) rootView.findViewById(R.id.radio21)).setChecked(true);
        } else if (lang.equals("pt-BR")) {
            ((RadioButton) rootView.findViewById(R.id.radio22)).setChecked(true);
        } else if (lang.equals("hi")) {
            ((RadioButton) rootView.findViewById(R.id.radio23)).setChecked(true);
        } else if (lang.equals("zh-CN")) {
            ((RadioButton) rootView.findViewById(R.id.radio24)).setChecked(true);
        } else if (lang.equals("ar")) {
            ((RadioButton) rootView.findViewById(R.id.radio25)).setChecked(true);
        }
        nxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the mapping above. If nothing is checked, getCheckedRadioButtonId
                // returns -1, no case matches, and lang keeps the value loaded earlier, which may
                // be "".
                RadioGroup rg = rootView.findViewById(R.id.radioGroup1);
                switch (rg.getCheckedRadioButtonId()) {
                    case R.id.radio0:
                        lang = "en";
                        break;
                    case R.id.radio3:
                        lang = "it";
                        break;
                    case R.id.radio4:
                        lang = "es";
                        break;
                    case R.id.radio7:
                        lang = "nl";
                        break;
                    case R.id.radio8:
                        lang = "fr";
                        break;
                    case R.id.radio18:
                        lang = "ru";
                        break;
                    case R.id.radio20:
                        lang = "de";
                        break;
                    case R.id.radio21:
                        lang = "pl";
                        break;
                    case R.id.radio22:
                        lang = "pt-BR";
                        break;
                    case R.id.radio23:
                        lang = "hi";
                        break;
                    case R.id.radio24:
                        lang = "zh-CN";
                        break;
                    case R.id.radio25:
                        lang = "ar";
                        break;
                }

                if (!lang.equals("")) {
                    if (lang.equals("pt-BR")) {

                    } else if (lang.equals("zh-CN")) {

                    } else {

                    }
                }

                SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("lang", lang);
                // commit() writes synchronously, so the new code is stored before the activity is
                // finished and replaced.
                editor.commit();

                // welcome_done stays 0 until IntroActivity writes 1 on skip, on done or when its
                // setup fails. So the first choice leads into the intro, and later changes restart
                // MainActivity directly.
                int welcome = prefs.getInt("welcome_done", 0);

                if (welcome == 0) {
                    Intent intent = new Intent(getLifecycleActivity(), IntroActivity.class);
                    startActivity(intent);
                    getLifecycleActivity().finish();
                } else {
                    Intent intent = new Intent(getLifecycleActivity(), MainActivity.class);
                    getLifecycleActivity().finish();
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no region
        // write happens once the fragment is destroyed. Any exception from cancelling is only
        // logged.
        try {
            if (getDataTask != null)
                getDataTask.cancel(true);
        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }
        ((MainActivity)getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }

    /**
     * Runs one HTTP GET on a background thread and passes the body text to onPostExecute on the
     * main thread.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            BufferedReader reader = null;
            try {
                URL url = new URL(params[0]);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                reader = new BufferedReader(new InputStreamReader(in));
                // Lines are joined with no separator, so a body "EU\n" becomes "EU". A trailing
                // newline never blocks a match in onPostExecute, but surrounding spaces would.
                StringBuffer sb = new StringBuffer("");
                String line = "";

                // Read Server Response
                while ((line = reader.readLine()) != null) {

                    // Append server response in string
                    sb.append(line);
                }
                reader.close();
                return sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ex) {

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ex) {
                    }
                }
            }

            // Reached after any exception, such as a malformed URL or a failed connection;
            // onPostExecute treats null as no answer.
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (result != null) {
                    // Only an exact match with one of these eight codes is saved as "region".
                    // Anything else, such as "XX" or lower-case "eu", leaves the stored region
                    // unchanged, and exceptions here are swallowed.
                    if (result.equals("IN") || result.equals("AF") || result.equals("AN") || result.equals("AS") || result.equals("EU") || result.equals("OC") || result.equals("NA") || result.equals("SA")) {
                        SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("region", result);
                        editor.commit();
                    }
                }
            } catch (Exception e) {
            }
        }

    }
}
