/*
 * Builds the first-run onboarding slideshow on the AppIntro library and records when it has been
 * completed. onCreate reads the system night-mode flag into themeflag and uses it to choose a dark
 * or a light palette, then adds the same five slides and styles the bar and the skip, done,
 * indicator and arrow controls to match. Skipping and finishing both write welcome_done = 1 to the
 * private "pref" store, then hand over to MainActivity. The Language fragment reads that same key
 * to decide whether to open this activity.
 */
package com.melvonex.slowcookerrecipes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class IntroActivity extends AppIntro {

    /**
     * Palette selector, set once in onCreate before any slide is built: 1 when the system reports
     * night mode, and 0 for day or undefined night mode.
     */
    int themeflag = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Here we define our slides and add them using the addSlide method
        String langpref = "";
        try {
            SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
            langpref = prefs.getString("lang", "");

            if (!langpref.equals("")){
                if(langpref.equals("pt-BR")){

                }else if (langpref.equals("zh-CN")){

                }else{

                }
            }

            // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits, dropping the
            // device-type bits stored in the same int. A phone in dark mode yields
            // UI_MODE_NIGHT_YES and gets the dark palette.
            switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_NO:
                    themeflag = 0;
                    break;
                case Configuration.UI_MODE_NIGHT_YES:
                    themeflag = 1;
                    break;
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    themeflag = 0;
                    break;
            }

            // Both branches add the slides in the same order, with images welcome, search, cart,
            // heart and store. Each slide takes a title and description string, a bold and a light
            // Roboto font name, the image, then background, title and description colors.
            if (themeflag == 1){
                addSlide(AppIntroFragment.newInstance(getString(R.string.onboard0), "Roboto-Bold.ttf", getString(R.string.onboard0des), "Roboto-Light.ttf", R.drawable.welcome,
                        Color.parseColor("#1C1C1E"), Color.parseColor("#EDEDED"), Color.parseColor("#c7c7c7")));
                addSlide(AppIntroFragment.newInstance(getString(R.string.onboard1), "Roboto-Bold.ttf", getString(R.string.onboard1des), "Roboto-Light.ttf", R.drawable.search,
                        Color.parseColor("#1C1C1E"), Color.parseColor("#EDEDED"), Color.parseColor("#c7c7c7")));
                addSlide(AppIntroFragment.newInstance(getString(R.string.onboard2), "Roboto-Bold.ttf", getString(R.string.onboard2des), "Roboto-Light.ttf", R.drawable.cart,
                        Color.parseColor("#1C1C1E"), Color.parseColor("#EDEDED"), Color.parseColor("#c7c7c7")));
                addSlide(AppIntroFragment.newInstance(getString(R.string.onboard3), "Roboto-Bold.ttf", getString(R.string.onboard3des), "Roboto-Light.ttf", R.drawable.heart,
                        Color.parseColor("#1C1C1E"), Color.parseColor("#EDEDED"), Color.parseColor("#c7c7c7")));
                addSlide(AppIntroFragment.newInstance(getString(R.string.onboard4), "Roboto-Bold.ttf", getString(R.string.onboard4des), "Roboto-Light.ttf", R.drawable.store,
                        Color.parseColor("#1C1C1E"), Color.parseColor("#EDEDED"), Color.parseColor("#c7c7c7")));

                // Override bar/separator color.
                setBarColor(Color.parseColor("#1C1C1E"));
                // In the dark palette the separator, labels, selected indicator and next arrow
                // share one light grey. Unselected indicator dots use a darker grey so the current
                // slide stands out.
                setSeparatorColor(Color.parseColor("#EDEDED"));
                setColorSkipButton(Color.parseColor("#EDEDED"));
                setColorDoneText(Color.parseColor("#EDEDED"));
                setIndicatorColor(Color.parseColor("#EDEDED"), Color.parseColor("#909090"));
                setNextArrowColor(Color.parseColor("#EDEDED"));
            }else{
                // The light description color has eight hex digits, which Color.parseColor reads
                // alpha first, so that text is drawn partly transparent on the white background.
                addSlide(AppIntroFragment.newInstance(getString(R.string.onboard0), "Roboto-Bold.ttf", getString(R.string.onboard0des), "Roboto-Light.ttf", R.drawable.welcome,
                        Color.parseColor("#ffffff"), Color.parseColor("#455A64"), Color.parseColor("#b43e3e3e")));
                addSlide(AppIntroFragment.newInstance(getString(R.string.onboard1), "Roboto-Bold.ttf", getString(R.string.onboard1des), "Roboto-Light.ttf", R.drawable.search,
                        Color.parseColor("#ffffff"), Color.parseColor("#455A64"), Color.parseColor("#b43e3e3e")));
                addSlide(AppIntroFragment.newInstance(getString(R.string.onboard2), "Roboto-Bold.ttf", getString(R.string.onboard2des), "Roboto-Light.ttf", R.drawable.cart,
                        Color.parseColor("#ffffff"), Color.parseColor("#455A64"), Color.parseColor("#b43e3e3e")));
                addSlide(AppIntroFragment.newInstance(getString(R.string.onboard3), "Roboto-Bold.ttf", getString(R.string.onboard3des), "Roboto-Light.ttf", R.drawable.heart,
                        Color.parseColor("#ffffff"), Color.parseColor("#455A64"), Color.parseColor("#b43e3e3e")));
                addSlide(AppIntroFragment.newInstance(getString(R.string.onboard4), "Roboto-Bold.ttf", getString(R.string.onboard4des), "Roboto-Light.ttf", R.drawable.store,
                        Color.parseColor("#ffffff"), Color.parseColor("#455A64"), Color.parseColor("#b43e3e3e")));

                // Override bar/separator color.
                setBarColor(Color.parseColor("#ffffff"));
                // In light mode the controls take the material_drawer_primary color resource, not
                // literal hex values. The indicator uses it for both selected and unselected dots.
                setSeparatorColor(getResources().getColor(R.color.material_drawer_primary));
                setColorSkipButton(getResources().getColor(R.color.material_drawer_primary));
                setColorDoneText(getResources().getColor(R.color.material_drawer_primary));
                setIndicatorColor(getResources().getColor(R.color.material_drawer_primary), getResources().getColor(R.color.material_drawer_primary));
                setNextArrowColor(getResources().getColor(R.color.material_drawer_primary));
            }

            // These settings apply to both palettes. They show the skip button with a localized
            // label, set the label for the last slide's button, and keep the next/done button
            // visible so onSkipPressed and onDonePressed can be reached.
            showSkipButton(true);
            setSkipText(getString(R.string.skip));
            setDoneText(getString(R.string.done));
            setProgressButtonEnabled(true);
        }catch (Exception e){
            // Any exception while building the slides lands here and marks the intro as done.
            // Language opens IntroActivity only while welcome_done is 0, so it will route to
            // MainActivity from then on. This activity itself is not finished here.
            SharedPreferences pref_general = getSharedPreferences("pref", MODE_PRIVATE);
            SharedPreferences.Editor edit = pref_general.edit();
            edit.putInt("welcome_done", 1);
            edit.commit();
        }
    }

    /**
     * Persists welcome_done = 1, opens MainActivity, then finishes so Back does not return to the
     * slides. commit() writes synchronously, so the flag is stored before the next screen starts.
     */
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        SharedPreferences pref_general = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor edit = pref_general.edit();
        edit.putInt("welcome_done", 1);
        edit.commit();
        Intent intent = new Intent(IntroActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Same sequence as onSkipPressed; a change to the completion step belongs in both methods so
     * skipping and finishing stay equivalent.
     */
    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        SharedPreferences pref_general = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor edit = pref_general.edit();
        edit.putInt("welcome_done", 1);
        edit.commit();
        Intent intent = new Intent(IntroActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
