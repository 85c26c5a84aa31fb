/*
 * Plays one bookmarkable video. onCreate reads the video link and its title, description, channel
 * name and images from the launching Intent. It takes the text after the last '=' as the video id,
 * fills the header views, and wires the subscribe, bookmark and share buttons. The same id is the
 * key for bookmark lookups and is the video cued once the player fragment reports a successful
 * initialization. After its recovery dialog, the base activity calls getYouTubePlayerProvider to
 * initialize the player again.
 */
package com.melvonex.slowcookerrecipes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

public class VideoOriginalsFragment extends YouTubeFailureRecoveryActivity {
    private static Typeface typeFace;
    DatabaseHandler db;
    String storyurl, storydesc, auther, storytitle;
    ImageView storybookmark;
    /**
     * Bookmark state for the current video, where above zero means saved. It is read from the
     * database once on create, then flipped between 0 and 1 by the bookmark button so later taps
     * need no further query.
     */
    int count=0;
    String storyimgurl,autherimg,youtubeurl;
    YouTubePlayerFragment youTubePlayerFragment;
    View parentLayout;
    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences myPrefs = getSharedPreferences("pref", 0);
        // Any stored value other than the dark theme, including the default, falls back to
        // AppTheme. The theme is applied before setContentView so the inflated views use it.
        int theme = myPrefs.getInt("theme", R.style.AppTheme);

        if (theme != R.style.DarkTheme) setTheme(R.style.AppTheme);
        else setTheme(R.style.DarkTheme);

        setContentView(R.layout.fragment_originals_video);
        parentLayout = findViewById(android.R.id.content);

        typeFace=ResourcesCompat.getFont(this, R.font.roboto);
        // Logs a playvideo event on every run of onCreate, including when the activity is
        // recreated.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("playvideo", "playvideo");
        mFirebaseAnalytics.logEvent("playvideo", bundle);

        db = new DatabaseHandler(this);
        Intent intent = getIntent();
        // youtubeurl is dereferenced straight away, so the launching Intent must carry a storyurl
        // extra or onCreate throws a NullPointerException.
        youtubeurl = intent.getStringExtra("storyurl");
        // the video id is whatever follows the last '='
        int idStart =youtubeurl.lastIndexOf("=")+1;

        // For example, a link ending in watch?v=abc123 gives the id abc123. A link with no '='
        // makes lastIndexOf return -1, so idStart is 0 and the whole string becomes the id.
        storyurl=youtubeurl.substring(idStart);
        storyimgurl = intent.getStringExtra("storyimgurl");
        auther = intent.getStringExtra("auther");
        autherimg = intent.getStringExtra("autherimg");
        storytitle = intent.getStringExtra("storytitle");
        storydesc = intent.getStringExtra("storydesc");

        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The channel avatar loads through Glide with a cross-fade and a centre crop, and both the
        // source and the resized image are cached on disk.
        Glide.with(this).load(autherimg).transition(DrawableTransitionOptions.withCrossFade()).apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)).into(((ImageView)findViewById(R.id.channelimg)));
        TextView channelView = (TextView) findViewById(R.id.channelname);
        channelView.setText(Html.fromHtml(auther));
        channelView.setTypeface(typeFace);

        TextView titleView= (TextView) findViewById(R.id.storytitle);
        titleView.setText(Html.fromHtml(storytitle));
        titleView.setTypeface(typeFace);

        TextView descView= (TextView) findViewById(R.id.storydesc);
        // Html.fromHtml renders any markup in these texts. The description always gets an ellipsis
        // appended, whatever its length.
        descView.setText(Html.fromHtml(storydesc+"..."));
        descView.setTypeface(typeFace);

        ((ImageView)findViewById(R.id.subscribe)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tries the YouTube app first by pinning its package. If startActivity throws, for
                // instance because that app is not installed, the same channel link is opened
                // again without a package so any handler can take it.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://www.youtube.com/channel/UCexamplechannel000000000"));
                    i.setPackage("com.google.android.youtube");
                    startActivity(i);
                } catch (Exception e) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UCexamplechannel000000000"));
                    startActivity(i);
                }
            }
        });

        storybookmark=((ImageView)findViewById(R.id.storybookmark));
        // Bookmarks are looked up by the extracted video id, not by the full link.
        count=db.getbookmarkCount(storyurl);
        if (count>0)storybookmark.setImageResource(R.drawable.faverg);
        else storybookmark.setImageResource(R.drawable.ic_bookmark_border_black_24dp);

        storybookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Deletes or adds a row built from the Intent data, then swaps the icon and count
                // so the next tap does the opposite.
                if (count>0) {
                    db.deletebookmark(new Contact(storyurl, storyimgurl, auther, autherimg, storytitle, storydesc));
                    Snackbar snackbar = Snackbar.make(parentLayout, getString(R.string.removed_bookmark), Snackbar.LENGTH_LONG);
                    snackbar.show();
                    storybookmark.setImageResource(R.drawable.ic_bookmark_border_black_24dp);
                    count=0;
                }
                else{
                    db.addstories(new Contact(storyurl, storyimgurl, auther, autherimg, storytitle, storydesc));
                    Snackbar snackbar = Snackbar.make(parentLayout, getString(R.string.video_bookmarked), Snackbar.LENGTH_LONG);
                    snackbar.show();
                    storybookmark.setImageResource(R.drawable.faverg);
                    count=1;
                }
            }
        });

        ((ImageView)findViewById(R.id.storyshare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A bare id gets the watch-URL prefix. The field itself is rewritten, so later
                // taps find youtube.com in it and do not add the prefix twice.
                if(!youtubeurl.contains("youtube.com")){
                    youtubeurl="https://www.youtube.com/watch?v="+youtubeurl;
                }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.video_share)+youtubeurl);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
            }
        });

        // The layout must contain this fragment. initialize reports back to this activity through
        // onInitializationSuccess or onInitializationFailure.
        youTubePlayerFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_fragment);
        youTubePlayerFragment.initialize(getString(R.string.youtube_key), this);


    }
    /**
     * The empty body replaces the base class handler, so this screen shows neither the recovery
     * dialog nor the toast when initialization fails.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
    }
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // On a fresh start the id is cued, which loads the video without playing it. A restored
        // player keeps the state it already had.
        if (!wasRestored) {
            player.cueVideo(storyurl);
        }
    }
    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        // Looks up the same fragment as onCreate, so the base class can run initialize again after
        // its recovery dialog returns.
        return (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_fragment);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home arrow enabled on the toolbar closes this screen rather than navigating to a
        // parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
