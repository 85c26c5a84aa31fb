/*
 * Hosts every screen in one container and chooses which to show. onCreate applies the saved theme,
 * builds the drawer and, on a fresh start, goes to the language picker or to the screen the
 * launching intent names. Drawer clicks and intents both end in show(), which replaces the
 * container's fragment and pushes it on the back stack, and onBackPressed unwinds that stack.
 * Permission and voice-search results are passed on to the fragment in the container. The search
 * box and drawer sit in static fields, so they refer to the views of the activity created last.
 */
package com.melvonex.slowcookerrecipes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.quinny898.library.persistentsearch.SearchBox;

/**
 * The app's one screen host: toolbar, drawer and search box above R.id.frame_container, where
 * every screen is shown as a fragment. The first start goes through the language picker.
 */
public class MainActivity extends AppCompatActivity {

    public static SearchBox search;
    public static Drawer result;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
        // theme_selection: 0 follows the system, 1 light, 2 dark; "theme" keeps the style id
        // for the screens that pick their dialog colours from it.
        int selection = prefs.getInt("theme_selection", 0);
        // Masks out the night bits of the current configuration. For example, selection 0 on a
        // device in night mode gives DarkTheme, while selection 1 gives AppTheme whatever the
        // device uses.
        int night = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        int theme = selection == 2 || (selection == 0 && night == Configuration.UI_MODE_NIGHT_YES)
                ? R.style.DarkTheme : R.style.AppTheme;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("theme", theme);
        // The contains() check keeps these first-start values from being reset on later starts.
        if (!prefs.contains("tutorial")) {
            // First start: the recipe tour runs once and the rate prompt counts from here.
            editor.putInt("tutorial", 1);
            editor.putInt("ratevar", 1);
        }
        // commit writes to storage before returning, unlike apply.
        editor.commit();
        // The theme must be set before super.onCreate and setContentView, or the inflated views do
        // not use it.
        setTheme(theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        search = findViewById(R.id.searchbox);
        // Items are listed in menu order but dispatched by identifier, which openDrawerItem maps
        // to screens; an identifier without a case there does nothing when clicked.
        result = new DrawerBuilder().withActivity(this).withToolbar(toolbar)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.recipes).withIdentifier(1),
                        new PrimaryDrawerItem().withName(R.string.recipe_finder).withIdentifier(2),
                        new PrimaryDrawerItem().withName(R.string.banner2).withIdentifier(11),
                        new PrimaryDrawerItem().withName(R.string.title0).withIdentifier(6),
                        new PrimaryDrawerItem().withName(R.string.favourites).withIdentifier(3),
                        new PrimaryDrawerItem().withName(R.string.shopping_list).withIdentifier(4),
                        new PrimaryDrawerItem().withName(R.string.kitchen_stories).withIdentifier(5),
                        new PrimaryDrawerItem().withName(R.string.chef_community).withIdentifier(8),
                        new PrimaryDrawerItem().withName(R.string.account).withIdentifier(9),
                        new PrimaryDrawerItem().withName(R.string.my_recipes).withIdentifier(10),
                        new PrimaryDrawerItem().withName(R.string.settings).withIdentifier(7))
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        openDrawerItem(drawerItem.getIdentifier());
                        // Returning false leaves the click unconsumed, so the drawer goes on with
                        // its own handling of it.
                        return false;
                    }
                })
                .build();
        // Skipped when the activity is recreated, since the fragment manager restores the screen
        // that was shown and a new one would be stacked over it.
        if (savedInstanceState == null) {
            // With no language saved the intent is not opened, so a notification or link that
            // starts the app shows the language picker instead.
            if (prefs.getString("lang", "").equals("")) {
                show(new Language(), "language");
            } else {
                openIntent(getIntent());
            }
        }
    }

    /** Opens the screen that the intent names: a notification's extra, a link, or home. */
    void openIntent(Intent intent) {
        String todayspecial = intent.getStringExtra("todayspecial");
        Uri link = Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getData() : null;
        // Extras are checked before the link, so an intent carrying both opens the extra's screen.
        if ("kitchenstories".equals(todayspecial)) {
            show(new VideosGridFragment(), "videosgrid");
        } else if ("todayspecial".equals(todayspecial)) {
            show(new CommunityFragment(), "todayspecial");
        } else if (intent.hasExtra("category") && intent.hasExtra("title")) {
            // A pushed notification of the subscribed topic names its recipes' category and title.
            Fragment fragment = new GridNotification();
            fragment.setArguments(intent.getExtras());
            show(fragment, "gridpage");
        } else if (link != null && link.getPathSegments().size() > 1 && link.getPathSegments().get(0).equals("recipes")) {
            // A list of recipes that a grid indexed: .../recipes/<name>
            Fragment fragment = new GridDeeplinkFragment();
            // The size check guards get(1): a path of just /recipes has one segment and falls
            // through to home. Segments past the second are ignored.
            Bundle b = new Bundle();
            b.putString("searchquery", link.getPathSegments().get(1));
            fragment.setArguments(b);
            show(fragment, "deeplinkgrid");
        } else if (link != null && link.getPathSegments().size() > 1 && link.getPathSegments().get(0).equals("recipe")) {
            // A recipe that a detail screen indexed: .../recipe/<id>
            Fragment fragment = new DetailsDeeplinkFragment();
            // For example, a link whose path is /recipe/42 has the segments recipe and 42, and
            // opens the detail screen with ids 42.
            Bundle b = new Bundle();
            b.putString("ids", link.getPathSegments().get(1));
            fragment.setArguments(b);
            show(fragment, "detailpage");
        } else {
            show(new HomeFragment(), "home");
        }
    }

    void openDrawerItem(long identifier) {
        // Identifiers come from the drawer as longs. Drawer item 6 and the todayspecial extra open
        // the same screen under the same tag.
        switch ((int) identifier) {
            case 1:
                show(new HomeFragment(), "home");
                break;
            case 2:
                show(new SmartRecipeFinder(), "recipefinder");
                break;
            case 3:
                show(new FindPeopleFragment(), "favorites");
                break;
            case 4:
                show(new ShoppinglistFragment(), "shoppinglist");
                break;
            case 5:
                show(new VideosGridFragment(), "videosgrid");
                break;
            case 6:
                show(new CommunityFragment(), "todayspecial");
                break;
            case 7:
                show(new SettingsFragment(), "settings");
                break;
            case 8:
                show(new ChefCommunityFragment(), "chefcommunity");
                break;
            case 9:
                show(new UserHomePage(), "profile");
                break;
            case 10:
                show(new MyRecipesFragment(), "myrecipes");
                break;
            case 11:
                show(new NewArrivals(), "gridpage");
                break;
        }
    }

    /** Shows a screen in the frame, as the screens themselves do, with Back returning here. */
    void show(androidx.fragment.app.Fragment fragment, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        // commitAllowingStateLoss does not throw when called after the state is saved, but such a
        // change may be lost if the activity is then restored. The tag also names the back-stack
        // entry.
        ft.replace(R.id.frame_container, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Every shown screen is on the back stack, the first one included, so a count of 1 means
        // the first screen is showing, and Back finishes rather than leaving the container empty.
        // For example, home then favourites gives 2: Back returns to home, and Back again
        // finishes.
        FragmentManager fm = getSupportFragmentManager();
        if (result != null && result.isDrawerOpen()) {
            result.closeDrawer();
        } else if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the fragment now in the container gets the result, whichever fragment made the
        // request.
        androidx.fragment.app.Fragment shown = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (shown != null)
            shown.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search box's mic starts recognition from here; the screen shown reads the result.
        androidx.fragment.app.Fragment shown = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (shown != null && requestCode == SearchBox.VOICE_RECOGNITION_CODE)
            shown.onActivityResult(requestCode, resultCode, data);
    }
}
