/*
 * Lists the text quotes of one category, or the favourites, and acts on a tapped quote. onCreate
 * reads the category name and id from the intent, decodes the stored key before it opens
 * LoveDatabase, empties the shared MainActivity.pendingList and starts one query. The callback
 * stores the result in pendingList and calls loadQuotes, which either shows the empty state or
 * binds a QuoteAdapter that routes row taps back to onItemDataClick. From there a quote goes to
 * DetailActivity, the share chooser or the clipboard, or has its favourite flag flipped. onDestroy
 * closes the loader.
 */
package com.galnonia.lovequotesmessages.activities;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.adapters.OnItemDataClickListener;
import com.galnonia.lovequotesmessages.adapters.QuoteAdapter;
import com.galnonia.lovequotesmessages.database.LoveDatabase;
import com.galnonia.lovequotesmessages.database.callback.MainThreadCallback;
import com.galnonia.lovequotesmessages.models.QuoteDetails;
import com.galnonia.lovequotesmessages.util.AdManager;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.galnonia.lovequotesmessages.util.PreferenceStore;

import java.util.ArrayList;

/**
 * Screen that lists text quotes for one category, or the favourites; the list itself lives in the
 * shared static MainActivity.pendingList, which DetailActivity swipes through.
 */
public class TextQuotesListActivity extends AppCompatActivity implements OnItemDataClickListener
{
    public TextQuotesListActivity activityInstance = null;
    public LinearLayout snackbarAnchor = null;
    public Toolbar toolbar = null;
    public RecyclerView recyclerView = null;
    /**
     * Read from the KEY_FULL_SCREEN_MODE_TOAST preference, and false when that key was never
     * stored.
     */
    public boolean fullScreenToastShown;
    public QuoteAdapter quoteAdapter = null;
    public PreferenceStore preferences = null;
    /**
     * Created in onCreate only after preferences.decodeKey has run. The bookmark branch of
     * onItemDataClick writes through it, and onDestroy closes it and sets it to null.
     */
    public LoveDatabase quoteLoader = null;
    /**
     * The value "FAVOURITE_QUOTES" picks the favourites query and title instead of a category. Any
     * other value is shown as the title, and categoryId selects the quotes.
     */
    public String categoryName = "";
    public String categoryId = "";
    public LinearLayout emptyStateLayout = null;
    public final String logTag = getClass().getSimpleName();
    /**
     * Dismissed 500 ms after loadQuotes runs, and at once by the catch blocks of onCreate,
     * loadQuotes and copyQuoteToClipboard.
     */
    public ProgressDialog loadingDialog;
    public FirebaseAnalytics analytics;
    public AdView adView;
    public FrameLayout adContainer;
    public static final int INITIAL_POSITION = 0;


    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView ( R.layout.activity_text_quotes_list );

        // onCreate uses two separate try blocks, so a failure during this setup is only logged,
        // and the toolbar and list are still set up below.
        try
        {
            this.activityInstance = this;
            this.snackbarAnchor = findViewById( R.id.snackbarAnchor );
            this.loadingDialog = AppUtils.createProgressDialog( this );
            this.analytics = FirebaseAnalytics.getInstance(this);

            // An ad failure is caught here, so it cannot stop the intent, preference and loader
            // setup that follows.
            try {
                adContainer = findViewById ( R.id.adContainer );
                if ( AdManager.bannerAdsEnabled ) {
                    adView = new AdView ( this );
                    // Posted to the container, so the banner call runs later on the UI thread and
                    // not during onCreate.
                    adContainer.post( () -> AdManager.showBannerAd( this, adContainer, adView ) );
                }
            } catch (Exception ex) {
                AppUtils.logException( ex );
            }

            Intent intent = getIntent();
            // getStringExtra returns null when the caller did not put this extra.
            this.categoryName = intent.getStringExtra( "MAIN_CATEGORY_NAME" );
            this.categoryId = intent.getStringExtra( "MAIN_CATEGORY_ID" );

            this.preferences = PreferenceStore.getInstance( getApplicationContext() );
            this.fullScreenToastShown = this.preferences.getBoolean( "KEY_FULL_SCREEN_MODE_TOAST", false );
            // The stored quotes are encrypted; the key must be decoded before the loader runs.
            this.preferences.decodeKey( getApplicationContext() );
            this.quoteLoader = new LoveDatabase( this );
            // The shared list is replaced with an empty one before the query starts, so it holds
            // no quotes from an earlier screen while this one loads.
            MainActivity.pendingList = new ArrayList<>();
        }
        catch ( Exception ex ) {
            AppUtils.logException( ex );
            AppUtils.dismissDialog( loadingDialog );
        }

        try
        {
            this.toolbar = findViewById( R.id.textQuoteListToolbar );
            setSupportActionBar( this.toolbar );
            this.emptyStateLayout = findViewById( R.id.emptyStateLayout );
            this.recyclerView = findViewById( R.id.textQuoteList );

            // The list's own size does not depend on its content, so adapter changes need no full
            // re-layout.
            this.recyclerView.setHasFixedSize( true );

            // Use a vertical linear layout manager
            this.recyclerView.setLayoutManager( new LinearLayoutManager( this ) );

            String toolBarTitle = this.categoryName;

            // When the result arrives, it replaces the shared list and then loadQuotes runs.
            // loadQuotes reads pendingList directly, so this order matters.
            MainThreadCallback<ArrayList<QuoteDetails>> quotesCallback = new MainThreadCallback<ArrayList<QuoteDetails>>() {
                @Override
                protected void onResult( ArrayList<QuoteDetails> result ) {
                    MainActivity.pendingList = result;
                    loadQuotes();
                }
            };
            // Favourites take their title from a string resource and call getFavouriteQuotesList.
            // Every other category keeps its name as the title and is queried by categoryId.
            if ( this.categoryName.equals( "FAVOURITE_QUOTES" ) ) {
                toolBarTitle = this.getResources().getString( R.string.title_favourite_quotes );
                quoteLoader.getFavouriteQuotesList( quotesCallback );
            }
            else {
                quoteLoader.getAllCategoryQuotesByType( this.categoryId, quotesCallback );
            }

            this.toolbar.setNavigationOnClickListener( v -> onBackPressed() );
            // Through the activity title: the support action bar would put the activity's label
            // back on the toolbar after onCreate.
            setTitle( toolBarTitle );
            AdManager.showInterstitialAds( this, false );
        }
        catch ( Exception ex ) {
            // On a setup failure the empty-state layout is made visible and the user sees a short
            // error snackbar.
            emptyStateLayout.setVisibility( View.VISIBLE );
            AppUtils.dismissDialog( loadingDialog );
            AppUtils.logException( ex );
            AppUtils.showSnackbar( snackbarAnchor, recyclerView, getString( R.string.msg_error ), Snackbar.LENGTH_SHORT );
        }
    }

    @Override
    public final void onBackPressed() {

        try {
            // With banner ads off, back finishes at once. Otherwise it counts a click and calls
            // showInterstitialAds with true, and this method does not call finish itself on that
            // path.
            if ( !AdManager.bannerAdsEnabled ) {
                this.finish();
            } else {
                AdManager.incrementUserClicks();
                AdManager.showInterstitialAds( this, true );
            }
        } catch ( Exception ex ) {
            // If the ad path throws, the screen still closes.
            this.finish();
            AppUtils.logException( ex );
        }
    }

    @Override
    public final void onDestroy() {

        super.onDestroy();

        if ( this.adView != null ) {
            this.adView.destroy();
        }

        // Setting the loader to null after close means nothing later in this class reuses the
        // closed loader.
        if ( this.quoteLoader != null ) {
            this.quoteLoader.close();
            this.quoteLoader = null;
        }

        if ( this.quoteAdapter != null ) {
            this.quoteAdapter = null;
        }
    }

    @Override
    public final void onResume() {

        super.onResume();

        // A banner exists only when ads were enabled in onCreate, hence the null check.
        if ( this.adView != null ) {
            this.adView.resume();
        }
    }

    /**
     * Called once quotes have arrived in MainActivity.pendingList; shows the empty state for null or
     * zero quotes, otherwise binds the adapter, and in both cases schedules a follow-up runnable.
     */
    public final void loadQuotes() {
        try
        {
            // A null result and an empty list both lead to the empty state.
            if ( MainActivity.pendingList == null || MainActivity.pendingList.size() == 0 )
            {
                LinearLayout noQuotesLayout = this.findViewById( R.id.noQuotesLayout );
                TextView noQuotesTitle = this.findViewById( R.id.noQuotesTitle );
                AppCompatImageView imgEmpty = this.findViewById( R.id.imgEmpty );

                // For favourites the title keeps the text set in the layout. For a category it is
                // replaced with the no-quotes label.
                if ( !this.categoryName.equals( "FAVOURITE_QUOTES" ) ) {
                    noQuotesTitle.setText (
                            this.getResources().getString( R.string.label_no_quotes_available )
                    );
                }

                noQuotesLayout.setVisibility( View.VISIBLE );
                // The empty image waits 1000 ms and then rises 50 px over 750 ms, slowing toward
                // the end (decelerate factor 1.2).
                ViewPropertyAnimatorCompat animator = ViewCompat.animate( imgEmpty );
                animator.translationY( -50.0f );
                animator.setDuration( 750L );
                animator.setStartDelay( 1000L );
                animator.setInterpolator( new DecelerateInterpolator( 1.20f ) );
                animator.start();
            }
            else
            {
                // The adapter gets its own ArrayList<Object> copy of the list. The QuoteDetails
                // objects in it are the same ones held in pendingList, so a tag change made
                // through a row is seen in both.
                this.quoteAdapter = new QuoteAdapter ( this , new ArrayList<Object>( MainActivity.pendingList ) );
                this.recyclerView.setAdapter( this.quoteAdapter );
                // Taps reach onItemDataClick only after this listener is set.
                this.quoteAdapter.setOnItemDataClickListener( this );
            }

            // Runs after 500 ms whether or not quotes were found.
            Handler handler = new Handler();
            handler.postDelayed( () -> AppUtils.dismissDialog( loadingDialog ) , 500 );
        }
        catch ( Exception ex ) {
            AppUtils.showSnackbar( snackbarAnchor, recyclerView, getString( R.string.msg_error ), Snackbar.LENGTH_SHORT );
            AppUtils.logException( ex );
            AppUtils.dismissDialog( loadingDialog );
        }
    }

    /**
     * Copies the quote text as plain text, with its HTML markup removed.
     */
    public final void copyQuoteToClipboard( QuoteDetails quote ) {

        try
        {
            if ( quote != null )
            {
                // Html.fromHtml drops the markup, so "<b>Love</b>" is copied as "Love".
                String quoteContent = Html.fromHtml( quote.getSource() ).toString();
                ( (ClipboardManager) getSystemService( Context.CLIPBOARD_SERVICE ) ).setPrimaryClip( ClipData.newPlainText( "", quoteContent ) );
                AppUtils.showToast( this, getString( R.string.copy_clipbaord_toast ), Toast.LENGTH_SHORT );
            }
        } catch ( Exception ex ) {
            AppUtils.logException( ex );
            AppUtils.dismissDialog( loadingDialog );
        }
    }

    /**
     * A row's quote opens in DetailActivity; its share, copy and bookmark buttons act on that
     * quote. data is the quote itself: the adapter's positions count its ad rows too.
     */
    @Override
    public void onItemDataClick( View view, int position, Object data ) {
        try {
            // Every tap vibrates and counts a user click before the branch on the view id.
            AppUtils.vibrate( this );
            AdManager.incrementUserClicks();
            // If the data is not a QuoteDetails, the cast throws and the catch below only logs it.
            QuoteDetails quote = (QuoteDetails) data;
            int id = view.getId();
            if ( id == R.id.detail_quote_container_id ) {
                Intent intent = new Intent( this, DetailActivity.class );
                // STORY_POS is the quote's index in pendingList, not the adapter position. indexOf
                // gives -1 if the quote is not in the list.
                intent.putExtra( "STORY_POS", MainActivity.pendingList.indexOf( quote ) );
                intent.putExtra( "STORY_ID", String.valueOf( quote.getIndex() ) );
                intent.putExtra( "STORY_DESCRIPTION", quote.getSource() );
                intent.putExtra( "STORY_READ", quote.getNote() );
                intent.putExtra( "STORY_FAVOURITE", quote.getTag() );
                startActivity( intent );
            } else if ( id == R.id.share_layout ) {
                Intent sharingIntent = new Intent( Intent.ACTION_SEND );
                sharingIntent.setType( "text/plain" );
                // The shared text goes through AppUtils.htmlBreaksToNewlines, while copying uses
                // Html.fromHtml instead.
                sharingIntent.putExtra( Intent.EXTRA_TEXT, AppUtils.htmlBreaksToNewlines( quote.getSource() ) );
                startActivity( Intent.createChooser( sharingIntent, getString( R.string.share_via ) ) );
            } else if ( id == R.id.copy_layout ) {
                copyQuoteToClipboard( quote );
            } else if ( id == R.id.bookmark_layout ) {
                // A tag of "1" becomes "0". Any other tag, null included, becomes "1", since
                // "1".equals is safe on null.
                String favourite = "1".equals( quote.getTag() ) ? "0" : "1";
                // The database is written first, then the in-memory tag, then the row is redrawn.
                // position is the adapter position the click reported, so it suits
                // notifyItemChanged directly.
                quoteLoader.updateQuoteById( String.valueOf( quote.getIndex() ), "FAVOURITE", favourite );
                quote.setTag( favourite );
                quoteAdapter.notifyItemChanged( position );
                // The toast follows the new value: "1" means the quote was added to favourites.
                AppUtils.showToast( this, getString( favourite.equals( "1" ) ? R.string.add_to_fav_toast : R.string.remove_to_fav_toast ), Toast.LENGTH_SHORT );
            }
        } catch ( Exception ex ) {
            // Failures here are only logged, and the user gets no message.
            AppUtils.logException( ex );
        }
    }
}
