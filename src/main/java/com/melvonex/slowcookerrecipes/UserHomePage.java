/*
 * Signs a user in from the name and e-mail fields, copies the returned user's details into the
 * shared "pref" preferences, and switches the screen between a sign-in form and a profile view.
 * onActivityCreated looks every view up into the fields, wires the four buttons and ends with
 * showUser. Sign-in and sign-out each rewrite the prefs first and then call showUser. showUser
 * picks the visible layout only from FirebaseAuth's current user, not from the prefs. The lookups
 * read rootView, so onCreateView must already have run.
 */
package com.melvonex.slowcookerrecipes;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;


import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * The user's account: signs in through FirebaseAuth and keeps the user's name, e-mail and photo in
 * prefs displayname, email and photourl for the screens that post in the user's name; shows who is
 * signed in and signs out, and leads to the user's own recipes and recipe photos.
 */
public class UserHomePage extends Fragment {

    /**
     * Kept from onCreateView because the view lookups happen later, in onActivityCreated.
     */
    View rootView;
    /**
     * showUser sets both of these on every call, so exactly one of them is visible at a time.
     */
    LinearLayout signinlayout, profilelayout;
    EditText name, email;
    TextView displayname, useremail;
    ImageView userphoto;

    public UserHomePage() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's host adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_user_home, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.account));
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The second argument is false here, while the tests pass true for this same entry when
        // they want it to open this screen.
        MainActivity.result.setSelection(9L, false);
        MainActivity.search.setVisibility(View.GONE);
        signinlayout = rootView.findViewById(R.id.signinlayout);
        profilelayout = rootView.findViewById(R.id.profilelayout);
        name = rootView.findViewById(R.id.name);
        email = rootView.findViewById(R.id.email);
        displayname = rootView.findViewById(R.id.displayname);
        useremail = rootView.findViewById(R.id.useremail);
        userphoto = rootView.findViewById(R.id.userphoto);

        Button signin = rootView.findViewById(R.id.signin);
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of spaces alone count as empty in the check below.
                String n = name.getText().toString().trim();
                String e = email.getText().toString().trim();
                // Both fields are required. If either is blank, only the fill-fields toast
                // appears: no sign-in and no pref change, and signInAndOut asserts that the
                // current user is still null.
                if (n.equals("") || e.equals("")) {
                    Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.fill_fields), Toast.LENGTH_SHORT).show();
                } else {
                    FirebaseUser user = FirebaseAuth.getInstance().signIn(n, e);
                    // Mode 0 is MODE_PRIVATE. "pref" is the same file that the tests' prefs()
                    // reads and that the posting screens are expected to take the poster's details
                    // from.
                    SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("pref", 0).edit();
                    editor.putString("displayname", user.getDisplayName());
                    editor.putString("email", user.getEmail());
                    // The photo URL is stored as a string because SharedPreferences holds no Uri.
                    editor.putString("photourl", user.getPhotoUrl().toString());
                    // commit writes synchronously, unlike apply. The three values are therefore
                    // stored before showUser runs and before the click returns, which the tests
                    // rely on when they read the prefs right after performClick.
                    editor.commit();
                    showUser();
                }
            }
        });
        Button myrecipes = rootView.findViewById(R.id.myrecipes);
        myrecipes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecyclerViewAdapterHome.open(getLifecycleActivity(), new MyRecipesFragment(), null, "myrecipes");
            }
        });
        Button myimages = rootView.findViewById(R.id.myimages);
        myimages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecyclerViewAdapterHome.open(getLifecycleActivity(), new RecipeImagesFragment(), null, "grid");
            }
        });
        Button signout = rootView.findViewById(R.id.signout);
        signout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signing out comes first, so the showUser call below finds no current user and
                // shows the form again.
                FirebaseAuth.getInstance().signOut();
                SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("pref", 0).edit();
                // The keys are removed rather than set to empty strings, so contains() on them is
                // false afterwards, as signInAndOut checks.
                editor.remove("displayname");
                editor.remove("email");
                editor.remove("photourl");
                editor.commit();
                showUser();
            }
        });
        // Shows the starting state, for a user who is already signed in when the screen opens as
        // well as for none.
        showUser();
    }

    /** Shows the signed-in user with the account's buttons, or the sign-in form. */
    void showUser() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            signinlayout.setVisibility(View.VISIBLE);
            profilelayout.setVisibility(View.GONE);
        } else {
            signinlayout.setVisibility(View.GONE);
            profilelayout.setVisibility(View.VISIBLE);
            displayname.setText(user.getDisplayName());
            useremail.setText(user.getEmail());
            // Glide loads the photo in the background and crops it to a circle before placing it
            // in userphoto.
            Glide.with(getLifecycleActivity())
                    .load(user.getPhotoUrl().toString())
                    .circleCrop()
                    .into(userphoto);
        }
    }

    @Override
    public void onDestroy() {
        ((MainActivity) getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }
}
