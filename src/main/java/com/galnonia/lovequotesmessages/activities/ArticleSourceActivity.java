/*
 * Shows one web page inside the app, using the URL and toolbar title passed in the starting
 * Intent. The page loads in a WebView with JavaScript turned on. An icon can open the same URL
 * elsewhere, and it is shown only when the caller asks for it. An interstitial ad may be shown
 * when the screen opens. A loading dialog is created first so that the error path can close it.
 */
package com.galnonia.lovequotesmessages.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.galnonia.lovequotesmessages.R;

import androidx.appcompat.app.AppCompatActivity;
import base.NavigationClickListener;

import web.WebClient;

import handlers.SourceClickListener;

import com.galnonia.lovequotesmessages.util.AdManager;
import com.galnonia.lovequotesmessages.util.AppUtils;

public class ArticleSourceActivity extends AppCompatActivity {

    public ArticleSourceActivity activity = null;

    public Dialog loadingDialog = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_source);
        // Created before the try block so that the catch below always has a dialog to dismiss.
        loadingDialog = AppUtils.createLoadingDialog(this);
        try {
            activity = this;
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new NavigationClickListener(6, this));
            Intent intent = getIntent();
            String sourceURL = intent.getStringExtra("SOURCE_URL");
            String sourceTitle = intent.getStringExtra("SOURCE_TITLE");
            // Defaults to false, so the browser icon stays hidden unless the caller sets
            // SHOW_SOURCE to true.
            boolean showSource = intent.getBooleanExtra("SHOW_SOURCE", false);

            toolbar.setTitle(sourceTitle);
            WebView webView = findViewById(R.id.source_webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebClient(2, this));
            webView.loadUrl(sourceURL);

            AppCompatImageView openInBrowseIcon = findViewById(R.id.source_browser);

            openInBrowseIcon.setOnClickListener(new SourceClickListener(this, 2, sourceURL));

            // GONE rather than INVISIBLE, so the hidden icon takes up no toolbar space.
            openInBrowseIcon.setVisibility(showSource ? View.VISIBLE : View.GONE);

            AdManager.showInterstitialAds(this, false);

        } catch (Exception e) {

            AppUtils.logException(e);
            // On success WebClient dismisses the dialog when the page has loaded.
            AppUtils.dismissDialog(loadingDialog);
        }

    }

}
