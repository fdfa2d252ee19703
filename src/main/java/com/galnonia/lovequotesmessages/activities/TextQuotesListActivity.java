package com.galnonia.lovequotesmessages.activities;

import work.LoaderTask;

import callbacks.ClickCallback;

import P.U_2;
import P.h0_2;

import executors.BackgroundExecutor;

import tasks.FavouritesTask;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.models.Quote;

import d2.g_2;

import f.b_2;
import f.m_2;

import helpers.QuotesCallback;
import helpers.TextQuotesRunnable;
import helpers.QuoteLoader;

import adapters.QuoteAdapter;

import queries.QuoteQuery;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.AppConfig;
import utils.AppUtils;
import utils.FirestoreConstants;
import utils.PreferenceManager;

import runnables.ActionRunnable;

/**
 * Screen that lists text quotes for one category; the list itself lives in the shared static
 * MainActivity.quoteList, which this screen resets on create and clears on destroy.
 */
public class TextQuotesListActivity extends m_2
{
    public TextQuotesListActivity activityInstance = null;
    public LinearLayout snackbarAnchor = null;
    public Toolbar toolbar = null;
    public RecyclerView recyclerView = null;
    public boolean fullScreenToastShown;
    public QuoteAdapter quoteAdapter = null;
    public PreferenceManager preferences = null;
    public QuoteLoader quoteLoader = null;
    public String categoryName = "";
    public String categoryId = "";
    public LinearLayout emptyStateLayout = null;
    public final String logTag = getClass().getSimpleName();
    public Dialog loadingDialog;
    public FirebaseAnalytics analytics;
    public g_2 adManager;
    public FrameLayout adContainer;
    public static final int INITIAL_POSITION = 0;


    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView ( R.layout.activity_text_quotes_list );

        try
        {
            this.activityInstance = this;
            this.snackbarAnchor = findViewById( R.id.snackbarAnchor );
            this.loadingDialog = AppUtils.createLoadingDialog( this );
            this.analytics = FirebaseAnalytics.getInstance(this);

            try {
                adContainer = findViewById ( R.id.adContainer );
                if ( AppConfig.adsEnabled ) {
                    adManager = new g_2 ( this );
                    adContainer.post( new TextQuotesRunnable( this, 1 ) );
                }
            } catch (Exception ex) {
                AppUtils.logException( ex );
            }

            Intent intent = getIntent();
            this.categoryName = intent.getStringExtra( "MAIN_CATEGORY_NAME" );
            this.categoryId = intent.getStringExtra( "MAIN_CATEGORY_ID" );

            this.preferences = PreferenceManager.getInstance( getApplicationContext() );
            this.fullScreenToastShown = this.preferences.getBoolean( "KEY_FULL_SCREEN_MODE_TOAST" );
            this.quoteLoader = new QuoteLoader( this );
            // Reset the shared list before any loader runs so quotes from a previously opened
            // category are never shown here.
            MainActivity.quoteList = new ArrayList<>();
        }
        catch ( Exception ex ) {
            AppUtils.logException( ex );
            AppUtils.dismissDialog( loadingDialog );
        }

        try
        {
            this.toolbar = findViewById( R.id.textQuoteListToolbar );
            A( this.toolbar );
            this.emptyStateLayout = findViewById( R.id.emptyStateLayout );
            this.recyclerView = findViewById( R.id.textQuoteList );

            this.recyclerView.setHasFixedSize( true );

            // Use a vertical linear layout manager
            this.recyclerView.setLayoutManager( new LinearLayoutManager( LinearLayoutManager.VERTICAL ) );

            String toolBarTitle = this.categoryName;

            // Throws if the intent carried no MAIN_CATEGORY_NAME, since categoryName is then null;
            // the catch below shows the empty state and an error snackbar.
            if ( this.categoryName.equals( "Favourites" ) ) {
                toolBarTitle = this.getResources().getString( R.string.title_favourite_quotes );
                ( (BackgroundExecutor) quoteLoader.executor ).submit( new FavouritesTask( quoteLoader, new QuotesCallback( this, 0 ) ) );
            }
            else if ( this.categoryName.equals( "Short Quotes" ) ) {
                toolBarTitle = this.getResources().getString( R.string.title_short_quotes_list );
                ( (BackgroundExecutor) quoteLoader.executor ).submit( new QuoteQuery( "2, 3, 5, 8, 14", 200, new QuotesCallback( this, 1 ), 1 ) );
            }
            else if ( this.categoryName.equals( "Random" ) ) {
                toolBarTitle = this.getResources().getString( R.string.title_random_quotes_list );
                ( (BackgroundExecutor) quoteLoader.executor ).submit( new QuoteQuery( "2, 3, 5, 8, 14", 200, new QuotesCallback( this, 2 ), 1 ) );
            }
            else {
                ( (BackgroundExecutor) quoteLoader.executor ).submit( new LoaderTask( quoteLoader, this.categoryId, new QuotesCallback( this, 3 ), 29 ) );
            }

            this.toolbar.setNavigationOnClickListener( new b_2( 11, this ) );
            this.toolbar.setTitle( toolBarTitle );
            AppConfig.handleInterstitial( this, false );
        }
        catch ( Exception ex ) {
            // emptyStateLayout may still be null here if the failure happened before its lookup,
            // in which case this line itself throws out of onCreate.
            emptyStateLayout.setVisibility( View.VISIBLE );
            AppUtils.dismissDialog( loadingDialog );
            AppUtils.logException( ex );
            AppUtils.showSnackbar( snackbarAnchor, recyclerView, getString( R.string.msg_error ), -1 );
        }
    }

    @Override
    public final void onBackPressed() {

        try {
            // With ads enabled the screen is not finished here; closing is left to
            // handleInterstitial, so the back press also counts as a click toward the
            // interstitial.
            if ( !AppConfig.adsEnabled ) {
                this.finish();
            } else {
                AppConfig.countClick();
                AppConfig.handleInterstitial( this, true );
            }
        } catch ( Exception ex ) {
            // Finish even on failure so a broken ad path never traps the user on this screen.
            this.finish();
            AppUtils.logException( ex );
        }
    }

    @Override
    public final void onDestroy() {

        super.onDestroy();

        if ( this.adManager != null ) {
            this.adManager.a();
        }

        if ( this.quoteLoader != null ) {
            // Release the loader before dropping it so pending background work is stopped along
            // with the activity.
            this.quoteLoader.release();
            this.quoteLoader = null;
        }

        if ( MainActivity.quoteList != null ) {
            // Clear the shared static list so this screen's quotes are not kept alive after it is
            // gone.
            MainActivity.quoteList = null;
        }

        if ( this.preferences != null ) {
            // Persist the download counter that saveLayoutAsImage increments, so the count
            // survives the activity.
            this.preferences.putInt( "KEY_DOWNLOAD_COUNT" , AppConfig.downloadCount );
        }

        if ( this.quoteAdapter != null ) {
            this.quoteAdapter = null;
        }
    }

    @Override
    public final void onResume() {

        super.onResume();

        if ( this.adManager != null ) {
            this.adManager.d();
        }

        // Re-read preferences on every resume so a setting changed on another screen takes effect
        // when the user returns.
        PreferenceManager.refreshValues();
        AppConfig.useDecryption = this.preferences.getBoolean( "USE_DECRYPTION" );
    }

    /**
     * Called once quotes have arrived in MainActivity.quoteList; shows the empty state for null or
     * zero quotes, otherwise binds the adapter, and in both cases schedules a follow-up runnable.
     */
    public final void loadQuotes() {
        try
        {
            if ( MainActivity.quoteList == null || MainActivity.quoteList.size() == 0 )
            {
                // This is a different view from the emptyStateLayout field: the field is only
                // shown on a load error, while this one covers a successful load that returned no
                // quotes.
                LinearLayout emptyStateLayout = (LinearLayout) this.findViewById( R.id.noQuotesLayout );
                TextView noQuotesTitle = (TextView) this.findViewById( R.id.noQuotesTitle );
                AppCompatImageView imgEmpty = (AppCompatImageView) this.findViewById( R.id.imgEmpty );

                // Favourites keep the layout's own empty text; every other category gets the
                // generic no-quotes message.
                if ( !this.categoryName.equals( "Favourites" ) ) {
                    noQuotesTitle.setText (
                            this.getResources().getString( R.string.label_no_quotes_available )
                    );
                }

                emptyStateLayout.setVisibility( View.VISIBLE );
                // Slides the empty-state image 50 px upward over 750 ms after a 1000 ms delay,
                // slowing near the end.
                h0_2 viewPropertyAnimatorCompat = U_2.a( imgEmpty );
                viewPropertyAnimatorCompat.h( -50.0f );
                viewPropertyAnimatorCompat.f( 750L );
                viewPropertyAnimatorCompat.c( 1000L );
                viewPropertyAnimatorCompat.d( new DecelerateInterpolator( 1.20f ) );
                viewPropertyAnimatorCompat.g();
            }
            else
            {
                // Backgrounds must be assigned before the adapter is built so every row already
                // has an id when it is first bound.
                this.assignRandomBackgrounds();
                this.quoteAdapter = new QuoteAdapter ( this , MainActivity.quoteList );
                this.recyclerView.setAdapter( this.quoteAdapter );
                this.quoteAdapter.onItemClickListener = new ClickCallback( 28, this );
            }

            // Runs after AppUtils.delayMillis whether or not quotes were found.
            Handler handler = new Handler();
            Runnable r = new TextQuotesRunnable( this, 0 );
            handler.postDelayed( r , AppUtils.delayMillis );
        }
        catch ( Exception ex ) {
            AppUtils.showSnackbar( snackbarAnchor, recyclerView, getString( R.string.msg_error ), -1 );
            AppUtils.logException( ex );
            AppUtils.dismissDialog( loadingDialog );
        }
    }

    /**
     * Gives every non-null quote a random background id; null entries are skipped and keep
     * whatever id they had.
     */
    public final void assignRandomBackgrounds() {

        try
        {
            if ( MainActivity.quoteList != null )
            {
                int quotesCount = MainActivity.quoteList.size();
                for ( int i = 0; i < quotesCount; i++ )
                {
                    Quote quote;
                    if ( MainActivity.quoteList.get( i ) != null )
                    {
                        quote = (Quote) MainActivity.quoteList.get( i );
                        boolean limitedBackgrounds = FirestoreConstants.limitedBackgrounds;
                        // Fallback id used if random selection throws.
                        int backgroundId = 1;
                        try {
                            Random random = new Random();
                            // Backgrounds 2..33 normally, 1..16 when limited
                            backgroundId = !FirestoreConstants.limitedBackgrounds && !limitedBackgrounds
                                    ? random.nextInt( 32 ) + 2
                                    : random.nextInt( 16 ) + 1;
                        } catch ( Exception ex ) {
                            AppUtils.logException( ex );
                        }
                        quote.setBackgroundId( backgroundId );
                    }
                }
            }
            else {
                AppUtils.showSnackbar( snackbarAnchor, recyclerView, getString( R.string.msg_error ), -1 );
            }
        }
        catch ( Exception ex ) {
            AppUtils.logException( ex );
            AppUtils.dismissDialog( loadingDialog );
        }
    }

    /**
     * Copies the quote text as plain text, with its HTML markup removed; a position outside the
     * list throws and is only logged.
     */
    public final void copyQuoteToClipboard( int position ) {

        try
        {
            if ( MainActivity.quoteList != null )
            {
                if ( MainActivity.quoteList.get( position ) != null )
                {
                    Quote quote = (Quote) MainActivity.quoteList.get( position );
                    String quoteContent = Html.fromHtml( quote.getDescription() ).toString();
                    ( (ClipboardManager) getSystemService( "clipboard" ) ).setPrimaryClip( ClipData.newPlainText( "", quoteContent ) );
                }
            }
        } catch ( Exception ex ) {
            AppUtils.logException( ex );
            AppUtils.dismissDialog( loadingDialog );
        }
    }

    /**
     * Static so it can be called with an explicit activity; each call counts as one download,
     * counted before the save even starts, and a null layout is ignored without counting.
     */
    public static void saveLayoutAsImage( TextQuotesListActivity thisClass, final RelativeLayout layout ) {

        if ( layout != null ) {
            try {
                AppConfig.downloadCount++;
                // A new single-thread executor is created for every save, so concurrent saves each
                // get their own thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute( new ActionRunnable( thisClass , 12 , layout ) );
            } catch ( Exception ex ) {
                AppUtils.showSnackbar( thisClass.snackbarAnchor, thisClass.recyclerView, thisClass.getString( R.string.msg_error ), -1 );
                AppUtils.logException( ex );
            }
        }
    }
}
