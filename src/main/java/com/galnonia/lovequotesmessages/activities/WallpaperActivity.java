/*
 * Shows a three-column grid of backgrounds and buttons for two online photo sources, each shown
 * only when its FirestoreConstants flag is set. A source button checks the network and opens
 * OnlinePhotosListActivity for a result with request code 889. When that screen returns an image
 * URL, this activity passes it back to its own caller, with WALLPAPER_POSITION set to 98, and
 * finishes. Grid taps go to a BackgroundClickCallback, and the toolbar's navigation icon uses a
 * NavigationClickListener. The loading dialog from onCreate is dismissed on the offline and error
 * paths and at the end of onActivityResult.
 */
package com.galnonia.lovequotesmessages.activities;

import callbacks.BackgroundClickCallback;

import actions.ActivityAction;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.lovequotesmessages.R;

import com.google.android.gms.ads.AdView;

import base.NavigationClickListener;
import androidx.appcompat.app.AppCompatActivity;

import helpers.WallpaperRunnable;

import adapters.WallpaperGridAdapter;

import com.galnonia.lovequotesmessages.util.AdManager;
import com.galnonia.lovequotesmessages.util.AppUtils;
import utils.FirestoreConstants;

public class WallpaperActivity extends AppCompatActivity implements View.OnClickListener
{
    public RelativeLayout snackbarAnchor = null;
    /**
     * Made visible when at least one source is enabled. With both disabled it keeps the visibility
     * set in the layout.
     */
    public RelativeLayout sourcesContainer = null;
    public MaterialButton unsplashButton;
    public MaterialButton pixabayButton;
    public RecyclerView wallpaperList = null;
    /**
     * Set in onCreate and used as the context for the vibration in onClick.
     */
    public WallpaperActivity activityInstance = null;
    public final String logTag = getClass().getSimpleName();
    /**
     * Dismissed on the offline path of openOnlinePhotos, in the catch blocks of loadWallpapers and
     * onActivityResult, and at the end of onActivityResult.
     */
    public Dialog loadingDialog;
    public FirebaseAnalytics analytics;
    public AdView adView;
    public FrameLayout adContainer;


    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper );

        try
        {
            this.activityInstance = this;
            this.loadingDialog = AppUtils.createLoadingDialog( this );
            this.analytics = FirebaseAnalytics.getInstance(this);

            // The ad setup has its own try, so an ad failure cannot skip the dialog and analytics
            // setup before it.
            try {
                adContainer = findViewById ( R.id.wallpaperAdContainer );
                if ( AdManager.bannerAdsEnabled ) {
                    adView = new AdView ( this );
                    // Posted to the container, so the ActivityAction, built with 16 and this
                    // activity, runs later on the UI thread and not during onCreate.
                    adContainer.post( new ActivityAction( 16, this ) );
                }
            } catch ( Exception ex ) {
                AppUtils.logException( ex );
            }
        }
        catch ( Exception ex ) {
            AppUtils.logException( ex );
        }

        try
        {
            Toolbar toolbar = findViewById( R.id.wallPaperToolbar );
            setSupportActionBar( toolbar );
            String toolBarTitle = this.getResources().getString( R.string.label_choose_background );
            toolbar.setTitle( toolBarTitle );
            // The navigation icon's tap goes to a NavigationClickListener built with 13 and this
            // activity.
            toolbar.setNavigationOnClickListener( new NavigationClickListener( 13, this ) );

            this.snackbarAnchor = findViewById( R.id.snackbarContainer );
            this.unsplashButton = findViewById( R.id.unsplashButton );
            this.pixabayButton = findViewById( R.id.pixabayButton );
            this.sourcesContainer = findViewById( R.id.sourcesContainer );
            // Both buttons report to onClick, which tells them apart by view id.
            this.unsplashButton.setOnClickListener( this );
            this.pixabayButton.setOnClickListener( this );
            this.loadWallpapers();

            // Each source button is hidden by its own flag, so either, both or neither can show.
            if ( !FirestoreConstants.unsplashEnabled ) {
                this.unsplashButton.setVisibility( View.GONE );
            }

            if ( !FirestoreConstants.pixabayEnabled ) {
                this.pixabayButton.setVisibility( View.GONE );
            }

            if ( FirestoreConstants.unsplashEnabled || FirestoreConstants.pixabayEnabled ) {
                this.sourcesContainer.setVisibility( View.VISIBLE );
            }

            AdManager.showInterstitialAds( this, false );
        }
        catch ( Exception ex ) {
            AppUtils.logException( ex );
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
            this.finish();
            AppUtils.logException( ex );
        }
    }

    public final void loadWallpapers() {
        try
        {
            this.wallpaperList = findViewById( R.id.wallpaper_list );
            // Three columns per row.
            this.wallpaperList.setLayoutManager( new GridLayoutManager( this, 3 ) );
            
            WallpaperGridAdapter mAdapter = new WallpaperGridAdapter ( this );
            this.wallpaperList.setAdapter( mAdapter );
            // The click callback is set as a field on the adapter, built with 23 and this
            // activity.
            mAdapter.onItemClickListener = new BackgroundClickCallback( 23, this );
        }
        catch ( Exception ex ) {
            AppUtils.logException( ex );
            AppUtils.dismissDialog( loadingDialog );
        }

        // This runs even when the grid setup above threw. The WallpaperRunnable is posted after
        // AppUtils.delayMillis.
        Handler handler = new Handler();
        Runnable myRunnable = new WallpaperRunnable( this );
        handler.postDelayed( myRunnable, AppUtils.delayMillis );
    }

    public final void openOnlinePhotos( String type )
    {
        // Without a network the photo screen is not opened. The dialog is dismissed and a short
        // snackbar is shown instead.
        boolean isInternetConnected = AppUtils.isNetworkAvailable( this );
        if ( isInternetConnected ) {
            Intent intent = new Intent( this , OnlinePhotosListActivity.class );
            intent.putExtra( "TYPE" , type );
            // Request code 889 must match the check in onActivityResult, or the returned URL is
            // ignored.
            this.startActivityForResult( intent, 889 );
        }
        else {
            AppUtils.dismissDialog( loadingDialog );
            AppUtils.showSnackbar( snackbarAnchor, wallpaperList, getString( R.string.msg_no_internet ), Snackbar.LENGTH_SHORT );
        }
    }
    
    @Override
    public void onClick( View view ) {
        // If the id matches neither button, eventName stays empty and the CHOOSE_BG event is still
        // logged with it.
        String eventName = "";

        AppUtils.vibrate( activityInstance );
        AdManager.incrementUserClicks();
        int id = view.getId();

        if ( id == R.id.unsplashButton ) {
            eventName = "unsplash";
            this.openOnlinePhotos( "unsplash" );
        }
        else if ( id == R.id.pixabayButton ) {
            eventName = "pixabay";
            this.openOnlinePhotos( "pixabay" );
        }

        AppUtils.logEvent( this.analytics, this.logTag, "CHOOSE_BG", eventName );
    }

    @Override
    public final void onActivityResult( final int requestCode, final int resultCode, Intent data ) {

        super.onActivityResult( requestCode, resultCode, data );
        
        // A URL is passed on only when data is present, the result is RESULT_OK and the request
        // code is 889. A cancelled result just reaches the dismiss at the end.
        if ( data != null ) {
            if ( resultCode == Activity.RESULT_OK ) {
                if ( requestCode == 889 ) {
                    try {
                        String imageURL = data.getStringExtra( "ONLINE_IMAGE_URL" );
                        // With no URL in the data, no result is set and this screen stays open.
                        if ( imageURL != null ) {
                            AdManager.incrementUserClicks();
                            Intent intent = new Intent();
                            // The caller gets the fixed position 98 together with the URL.
                            intent.putExtra( "WALLPAPER_POSITION", 98 );
                            intent.putExtra( "ONLINE_IMAGE_URL", imageURL );
                            setResult( Activity.RESULT_OK, intent );
                            finish();
                        }
                    }
                    catch ( Exception ex ) {
                        AppUtils.logException( ex );
                        AppUtils.dismissDialog( loadingDialog );
                    }
                }
            }
        }

        // Runs on every path through this method, including after finish has been called above.
        AppUtils.dismissDialog( loadingDialog );
    }
}
