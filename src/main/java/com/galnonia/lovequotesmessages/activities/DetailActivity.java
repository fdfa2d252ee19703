/*
 * Shows one love quote full screen and lets the user act on it: swipe to neighbouring quotes, mark
 * it favourite, copy it, share it as text or as an image, save it as a JPEG, and change its
 * background or font. The first quote comes from Intent extras, and later quotes come from the
 * shared MainActivity.pendingList, indexed by currentPosition. The story* fields always mirror the
 * quote on screen. Each change to a quote's read or favourite flag is written both to LoveDatabase
 * and to the matching pendingList element. onCreate must run setContentView, then initData, then
 * initViews, because the views read state that initData loads. Storage permission requests return
 * through onRequestPermissionsResult, where the request code picks the action to retry.
 */
package com.galnonia.lovequotesmessages.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.adapters.SwipeTouchListener;
import com.galnonia.lovequotesmessages.database.LoveDatabase;
import com.galnonia.lovequotesmessages.models.QuoteDetails;
import com.galnonia.lovequotesmessages.util.AdManager;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.galnonia.lovequotesmessages.util.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

/**
 * Implements View.OnClickListener so that one onClick can dispatch all six bottom-bar buttons by
 * view id.
 */
public class DetailActivity extends AppCompatActivity implements View.OnClickListener {

    AppCompatImageButton fontButton;
    TextView storyContent = null;
    ProgressDialog progressDialog = null;
    /**
     * Flags and id of the quote on screen, kept as strings. Read and favourite use "1" for set and
     * "0" for not set. swipeQuote refreshes all four fields from the pendingList element it moves
     * to.
     */
    String storyId, storyDescription, storyRead, storyFavourite;
    /**
     * Position passed in the STORY_POS extra. It seeds currentPosition, so it must be an index
     * into MainActivity.pendingList for the list updates to hit the right quote.
     */
    int storyPosition;
    private LoveDatabase storyDatabase = null;
    /**
     * Last gradient number picked by applyGradientBackground, from 1 to 16. The image background
     * path does not update it.
     */
    int backgroundIndex = 1;
    RelativeLayout quoteLayout;
    AppCompatImageButton downloadButton, favouriteButton, copyButton, shareButton, paletteButton;
    private FirebaseAnalytics analytics;

    PreferenceStore preferences = null;
    /**
     * Mirrors the KEY_SWIPE_QUOTE_TOAST preference. The swipe hint shows only while it is false,
     * and the first successful swipe sets the preference.
     */
    boolean swipeToastShown = false;
    private String tag = DetailActivity.class.getSimpleName();
    /**
     * Font cycle used by changeFontStyle. Each entry is loaded from assets/fonts/, and its order
     * sets the sequence the font button steps through.
     */
    String[] fontFiles = {"bebas.otf", "alpha.ttf","anordighos.ttf","blenda.otf",
            "bungasa.ttf", "graduate.ttf", "helvetican.ttf", "herne.otf", "kavon_font.ttf",
            "magnolia.otf", "nautilus.otf", "play.ttf", "porcelain.ttf", "rochester.ttf",
            "raleway.ttf", "sacramento.ttf", "vigrand.ttf", "yesteryear.ttf"};
    /**
     * Set only by changeFontStyle. onDestroy saves it as DETAIL_FONT_STYLE only when it is
     * non-empty, so the saved font changes only if the user pressed the font button at least once.
     */
    String currentFontName = "";
    String savedFont = "";
    /**
     * fontIndex is the position in fontFiles of the font the next button press applies.
     * currentPosition is the index in MainActivity.pendingList of the quote on screen.
     */
    int fontIndex = 0, currentPosition;
    Typeface typeface = null;
    /**
     * Read from default shared preferences. When true, the palette picks a random gradient
     * drawable; when false, it picks a random bitmap.
     */
    boolean plainBackground;
    /**
     * Requested together by saveImage, shareImage and ensureWriteStoragePermission.
     * onRequestPermissionsResult checks only the first grant result, which belongs to
     * READ_EXTERNAL_STORAGE.
     */
    public String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    LinearLayout bottomButtons = null;
    private FrameLayout adContainer;
    AdView adView;

    /**
     * Copies the current storyDescription to the clipboard with an empty label. It first passes
     * the text through AppUtils.htmlBreaksToNewlines, since the description is shown with
     * Html.fromHtml.
     */
    private void copyText() {
        try {
            if (null != MainActivity.pendingList && MainActivity.pendingList.size() > 0) {
                QuoteDetails quote = (QuoteDetails) MainActivity.pendingList.get(currentPosition);
                quote.getText();
            }
            String quoteDescription = AppUtils.htmlBreaksToNewlines(storyDescription);
            ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData myClip = ClipData.newPlainText("", quoteDescription);
            myClipboard.setPrimaryClip(myClip);
            AppUtils.showToast(DetailActivity.this, getString(R.string.copy_clipbaord_toast), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            AppUtils.showToast(DetailActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }

    /**
     * Draws quoteLayout into a bitmap and writes it as a JPEG to a folder under the public
     * Pictures directory. Without both storage permissions, it asks for them with request code
     * 222, and onRequestPermissionsResult calls this method again once READ is granted.
     */
    private void saveImage() {
        try {
            if ((ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(DetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                // The bottom bar is made invisible before the layout is drawn to the bitmap. It is
                // made visible again after the file is written or when writing fails.
                hideBottomButtons();
                String folderName = getResources().getString(R.string.folder_name);
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The bitmap has the layout's current on-screen size, so the layout must already
                // be measured. A zero width or height makes createBitmap throw, and the outer
                // catch logs it.
                Bitmap bm = Bitmap.createBitmap(quoteLayout.getWidth(), quoteLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bm);
                quoteLayout.draw(canvas);
                try {
                    // The quoted '.jpg' in the pattern is literal text, so the file name is the
                    // formatted timestamp followed by .jpg.
                    File imagePath = new File(file, new SimpleDateFormat("yyyyMMdd_hhmmss'.jpg'").format(new Date()));
                    try (OutputStream imageFileOS = new FileOutputStream(imagePath)) {
                        // JPEG quality 90. try-with-resources closes the stream even if compress
                        // or flush throws.
                        bm.compress(Bitmap.CompressFormat.JPEG, 90, imageFileOS);
                        imageFileOS.flush();
                    }
                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.saved_in_gallery_toast), Toast.LENGTH_LONG);
                    showBottomButtons();
                    // Registers the new file with the media scanner so it appears in the gallery.
                    // When the scan completes, scanFile also opens the image.
                    scanFile(imagePath);
                } catch (Exception e) {
                    AppUtils.logException(e);
                    showBottomButtons();
                }
            } else {
                ActivityCompat.requestPermissions(this, storagePermissions, 222);
                AdManager.incrementUserClicks();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Picks a gradient or an image background depending on the plainBackground setting. Either
     * way, a failure falls back to the bundled bg drawable.
     */
    private void changeBackground() {
        try {
            if (plainBackground) {
                applyGradientBackground();
            } else {
                applyImageBackground();
            }
        } catch (Exception e) {
            quoteLayout.setBackgroundResource(R.drawable.bg);
            e.printStackTrace();
            AppUtils.logException(e);
        }
    }

    private void applyGradientBackground() {
        try {
            Random r = new Random();
            // nextInt(16) gives 0 to 15, so index runs from 1 to 16. For example, 6 gives 7 and
            // looks up the drawable named background_gradient7 by name at runtime.
            int index = r.nextInt(16) + 1;
            backgroundIndex = index;
            int resId = getResources().getIdentifier("background_gradient" + index, "drawable", getPackageName());
            quoteLayout.setBackgroundResource(resId);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logException(e);
        }
    }

    private void applyImageBackground() {
        try {
            Random r = new Random();
            // nextInt(55) plus 1 gives 1 to 55, so the bitmap name runs from bg1 to bg55, loaded
            // through AppUtils.loadBackgroundBitmap.
            int index = r.nextInt(55) + 1;
            Bitmap bitmap = AppUtils.loadBackgroundBitmap(this, "bg" + index);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            // setBackgroundDrawable is the older form of setBackground and takes the same
            // drawable.
            quoteLayout.setBackgroundDrawable(drawable);
        } catch (Exception e) {
            quoteLayout.setBackgroundResource(R.drawable.bg);
            e.printStackTrace();
            AppUtils.logException(e);
        }
    }

    /**
     * Renders quoteLayout to a fixed file, shared_image.jpg, and sends it through a chooser. Each
     * share overwrites that file. Without permissions, it asks with request code 111, and
     * onRequestPermissionsResult comes back here once READ is granted.
     */
    private void shareImage() {
        try {
            AppUtils.showToast(this, getString(R.string.share_waiting_msg), Toast.LENGTH_SHORT);
            if ((ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(DetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)) {

                hideBottomButtons();
                String folderName = getResources().getString(R.string.folder_name);
                // Unlike saveImage, the folder is placed directly under the external storage root,
                // not under Pictures.
                File level1Folder = Environment.getExternalStorageDirectory();
                File file = new File(level1Folder, folderName);
                if (!file.exists()) {
                    file.mkdirs();
                }
                Bitmap bm = Bitmap.createBitmap(quoteLayout.getWidth(), quoteLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bm);
                quoteLayout.draw(canvas);
                File imagePath = new File(file, "shared_image.jpg");
                try (OutputStream imageFileOS = new FileOutputStream(imagePath)) {
                    bm.compress(Bitmap.CompressFormat.JPEG, 90, imageFileOS);
                    imageFileOS.flush();
                }
                showBottomButtons();
                // The authority is the package name plus ".fileprovider". It must match a
                // FileProvider declared for this package, and that provider's paths must cover the
                // folder above, or getUriForFile throws and the catch shows the error toast.
                Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", imagePath);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Love Quotes");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // No grant-read-URI flag is added to the intent here.
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_image)));
            } else {
                ActivityCompat.requestPermissions(this, storagePermissions, 111);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            Toast.makeText(DetailActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            // Restores the bottom bar if the failure happened after hideBottomButtons.
            showBottomButtons();
        }
    }

    /**
     * Shares the quote as plain text. When pendingList has entries, the text comes from the
     * element at currentPosition (its source field) instead of storyDescription. The two are the
     * same quote because swipeQuote keeps them in step.
     */
    private void shareText() {
        try {
            AppUtils.showToast(this, getString(R.string.share_waiting_msg), Toast.LENGTH_SHORT);
            String quoteDescription;
            if (null != MainActivity.pendingList && MainActivity.pendingList.size() > 0) {
                QuoteDetails quote = (QuoteDetails) MainActivity.pendingList.get(currentPosition);
                quoteDescription = quote.getSource();
            } else {
                quoteDescription = storyDescription;
            }
            quoteDescription = AppUtils.htmlBreaksToNewlines(quoteDescription);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, quoteDescription);
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_via)));
        } catch (Exception e) {
            AppUtils.showToast(DetailActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }

    /**
     * Two-item chooser: index 0 shares text and index 1 shares an image. It is reached from the
     * share button only after checkStoragePermission returns true.
     */
    private void showShareDialog() {
        try {
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
            builderSingle.setTitle("Share as");
            String[] items = {"Text", "Image"};
            builderSingle.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            shareText();
                            break;
                        case 1:
                            shareImage();
                            break;
                    }
                }
            });
            builderSingle.create().show();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Applies fonts/fontFiles[fontIndex] to the quote text, records its name for onDestroy, and
     * advances fontIndex. For example, with 18 entries, index 17 applies yesteryear.ttf, and 18
     * exceeds 17, so the index wraps to 0.
     */
    public void changeFontStyle() {
        try {
            // fontIndex points at the next font to apply: the one after the restored font, wrapping
            // after the last file.
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[fontIndex]);
            currentFontName = fontFiles[fontIndex];
            AppUtils.log("changeFontStyle+++" + currentFontName);
            fontIndex++;
            if (fontIndex > fontFiles.length - 1) {
                fontIndex = 0;
            }
            if (null != storyContent) {
                storyContent.setTypeface(font);
            }
        } catch (Exception e) {
            // On failure, the first font name is recorded for saving, but the text keeps whatever
            // typeface it had.
            currentFontName = fontFiles[0];
            AppUtils.showToast(DetailActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }

    /**
     * Returns true when READ_EXTERNAL_STORAGE is held, on API levels below 23, and on any
     * exception. Otherwise it shows a rationale dialog or asks directly with request code 111, and
     * returns false. A later grant then leads onRequestPermissionsResult to call shareImage
     * directly, without the Text/Image dialog.
     */
    public boolean checkStoragePermission(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                        String title = "External storage";
                        showPermissionRationale(title, context, permission);
                    } else {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 111);
                    }
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return true;
    }

    /**
     * Maps the quote's character count, HTML tags included, to a text size in sp through
     * descending thresholds; longer text gets smaller type. For example, 300 characters is not
     * over 300 but is over 280, giving 22. A length of 50 or less gives 35.
     */
    public float getTextSize(String des) {
        AppUtils.log("getTextSize des: " + des.length());
        float defaultTextSize = 35;
        try {
            if (null != des && des.length() > 480) {
                defaultTextSize = 17;
            } else if (null != des && des.length() > 450) {
                defaultTextSize = 18;
            } else if (null != des && des.length() > 400) {
                defaultTextSize = 19;
            } else if (null != des && des.length() > 360) {
                defaultTextSize = 19;
            } else if (null != des && des.length() > 340) {
                defaultTextSize = 20;
            } else if (null != des && des.length() > 320) {
                defaultTextSize = 21;
            } else if (null != des && des.length() > 300) {
                defaultTextSize = 21;
            } else if (null != des && des.length() > 280) {
                defaultTextSize = 22;
            } else if (null != des && des.length() > 260) {
                defaultTextSize = 23;
            } else if (null != des && des.length() > 240) {
                defaultTextSize = 23;
            } else if (null != des && des.length() > 220) {
                defaultTextSize = 24;
            } else if (null != des && des.length() > 210) {
                defaultTextSize = 25;
            } else if (null != des && des.length() > 185) {
                defaultTextSize = 26;
            } else if (null != des && des.length() > 160) {
                defaultTextSize = 27;
            } else if ((null != des && des.length() > 140) || (null != des && des.length() > 110)) {
                defaultTextSize = 28;
            } else if (null != des && des.length() > 90) {
                defaultTextSize = 29;
            } else if (null != des && des.length() > 70) {
                defaultTextSize = 30;
            } else if (null != des && des.length() > 50) {
                defaultTextSize = 31;
            } else {
                defaultTextSize = 35;
            }
        } catch (Exception e) {
            AppUtils.showToast(DetailActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
        AppUtils.log("getTextSize : " + defaultTextSize);
        return defaultTextSize;
    }

    /**
     * The bar is only ever toggled between VISIBLE and INVISIBLE, never GONE, so it keeps its
     * space in the layout while the quote is captured.
     */
    public void hideBottomButtons() {
        try {
            if (bottomButtons.getVisibility() == View.VISIBLE) {
                bottomButtons.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Loads everything initViews depends on: the extras describing the tapped quote, the database,
     * the preference store, the saved font name and the background mode. It also creates the
     * progress dialog that initViews dismisses. It runs after setContentView because initAds looks
     * up the ad container view.
     */
    public void initData() {
        try {
            progressDialog = AppUtils.createProgressDialog(this);
            initAds();
            Intent in = getIntent();
            // The category name extra is read here but not stored.
            in.getStringExtra("STORY_CATEGORY_NAME");
            storyPosition = in.getIntExtra("STORY_POS", 0);
            storyId = in.getStringExtra("STORY_ID");
            storyDescription = in.getStringExtra("STORY_DESCRIPTION");
            storyRead = in.getStringExtra("STORY_READ");
            storyFavourite = in.getStringExtra("STORY_FAVOURITE");
            storyDatabase = new LoveDatabase(this);
            preferences = PreferenceStore.getInstance(getApplicationContext());
            swipeToastShown = preferences.getBoolean("KEY_SWIPE_QUOTE_TOAST", false);
            // The default "sans.ttf" is not in fontFiles, so initViews replaces it with the first
            // entry when no font has been saved.
            savedFont = preferences.getString("DETAIL_FONT_STYLE", "sans.ttf");
            currentPosition = storyPosition;
            analytics = FirebaseAnalytics.getInstance(this);
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            plainBackground = sharedPrefs.getBoolean(getResources().getString(R.string.key_Plain_BG), false);
        } catch (Exception e) {
            AppUtils.showToast(DetailActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * Finds the views, wires the buttons, applies the saved font and text size, marks the quote
     * read, and installs touch handling. It ends by dismissing the progress dialog made in
     * initData and scheduling a storage permission check.
     */
    public void initViews() {
        try {
            quoteLayout = (RelativeLayout) findViewById(R.id.quoteDetailRelativelayoutid);
            bottomButtons = (LinearLayout) findViewById(R.id.bottom_buttons_layout);
            changeBackground();
            favouriteButton = (AppCompatImageButton) findViewById(R.id.button_favouriteid);
            copyButton = (AppCompatImageButton) findViewById(R.id.button_copy_id);
            shareButton = (AppCompatImageButton) findViewById(R.id.button_shareid);
            paletteButton = (AppCompatImageButton) findViewById(R.id.button_palette);
            downloadButton = (AppCompatImageButton) findViewById(R.id.button_downloadid);
            fontButton = (AppCompatImageButton) findViewById(R.id.button_font_id);
            favouriteButton.setOnClickListener(this);
            copyButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            paletteButton.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
            fontButton.setOnClickListener(this);
            storyContent = (TextView) findViewById(R.id.storyContent);
            storyContent.setMovementMethod(new ScrollingMovementMethod());
            if (!Arrays.asList(fontFiles).contains(savedFont)) {
                savedFont = fontFiles[0];
            }
            // Next font after the one restored. For example, with no saved font, savedFont becomes
            // bebas.otf at index 0, so fontIndex is 1 and the first press applies alpha.ttf.
            fontIndex = (Arrays.asList(fontFiles).indexOf(savedFont) + 1) % fontFiles.length;
            typeface = Typeface.createFromAsset(getAssets(), "fonts/" + savedFont);
            if (null != typeface) {
                storyContent.setTypeface(typeface);
            }
            storyContent.setTextSize(getTextSize(storyDescription));
            AppUtils.log("description length: " + storyDescription.length());
            if (null != storyDescription) {
                storyContent.setText(Html.fromHtml(storyDescription));
            }

            // Opening an unread quote marks it read both in the database and in the pendingList
            // element at the same position, so the list reflects the change.
            if (!storyRead.equals("1")) {
                storyDatabase.updateQuoteById(storyId, "READ", "1");
                if (null != MainActivity.pendingList && MainActivity.pendingList.size() > 0) {
                    QuoteDetails quote = (QuoteDetails) MainActivity.pendingList.get(currentPosition);
                    quote.setNote("1");
                }
            }

            // Only the set state is drawn here, so the layout's default icon must be the unset
            // one.
            if (storyFavourite.equals("1")) {
                favouriteButton.setImageResource(R.drawable.favorite1);
            }

            if (!swipeToastShown) {
                // The swipe hint is shown only when there is more than one quote to swipe to.
                if (null != MainActivity.pendingList && MainActivity.pendingList.size() > 1) {
                    AppUtils.showToast(DetailActivity.this, getResources().getString(R.string.swipe_toast), Toast.LENGTH_LONG);
                }
            }

            // Swipes on the quote background move to the next or previous quote in pendingList.
            quoteLayout.setOnTouchListener(new SwipeTouchListener(DetailActivity.this) {
                @Override
                public void onSwipeRight() {
                    swipeQuote("RIGHT");
                }

                @Override
                public void onSwipeLeft() {
                    swipeQuote("LEFT");
                }

            });
            // Only one touch listener is kept per view, so this swipe listener is replaced by the
            // drag listener set just below. On the text itself, finger movement drags the text
            // view instead of swiping.
            storyContent.setOnTouchListener(new SwipeTouchListener(DetailActivity.this) {
                @Override
                public void onSwipeRight() {
                    swipeQuote("RIGHT");
                }

                @Override
                public void onSwipeLeft() {
                    swipeQuote("LEFT");
                }
            });
            storyContent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            // Centers the view on the finger's raw screen position. It returns
                            // true so the event counts as handled, and it logs an analytics event
                            // on every move.
                            v.setX(event.getRawX() - v.getWidth() / 2.0F);
                            v.setY(event.getRawY() - v.getHeight() / 2.0F);
                            AppUtils.logAnalyticsEvent(analytics, tag, "EVENT", "BOTTOM_BUTTONS", "TEXT_MOVE");

                            break;
                    }
                    return true;
                }
            });
            // Checks write permission 1.5 seconds after the screen is built, with request code 1.
            // onRequestPermissionsResult only logs that code and starts no action.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ensureWriteStoragePermission(DetailActivity.this);
                }
            }, 1500);
            progressDialog.dismiss();
        } catch (Exception e) {
            AppUtils.showToast(DetailActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * Asks the media scanner to index the saved file. In its completion callback, it opens the
     * scanned item's content URI in a viewer with ACTION_VIEW.
     */
    public final void scanFile(File imagePath) {
        try {
            String[] paths = new String[]{imagePath.getAbsolutePath()};
            MediaScannerConnection.scanFile(getApplicationContext(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Intent shareIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(shareIntent);
                }
            });
        } catch (Exception e) {
            Toast.makeText(DetailActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            AppUtils.logException(e);
        }
    }

    /**
     * Creates a banner AdView only when AdManager.bannerAdsEnabled is set. The onPause, onResume
     * and onDestroy handlers all check adView for null for this reason.
     */
    public void initAds() {
        try {
            if (AdManager.bannerAdsEnabled) {
                adContainer = (FrameLayout) findViewById(R.id.adView_detail);
                adView = new AdView(this);
                AdManager.showBannerAd(this, adContainer, adView);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Flips the favourite flag. Any value other than "0", including "1", becomes "0", and "0"
     * becomes "1". The new value is written to the database, the button icon and the current
     * pendingList element.
     */
    public void toggleFavourite() {
        try {
            String msg;
            storyFavourite = storyFavourite.equals("0") ? "1" : "0";
            storyDatabase.updateQuoteById(storyId, "FAVOURITE", storyFavourite);
            if (storyFavourite.equals("1")) {
                favouriteButton.setImageResource(R.drawable.favorite1);
                msg = getString(R.string.add_to_fav_toast);
            } else {
                favouriteButton.setImageResource(R.drawable.favorite0);
                msg = getString(R.string.remove_to_fav_toast);
            }
            if (null != MainActivity.pendingList && MainActivity.pendingList.size() > 0) {
                QuoteDetails quote = (QuoteDetails) MainActivity.pendingList.get(currentPosition);
                quote.setTag(storyFavourite);
            }
            AppUtils.showToast(DetailActivity.this, msg, Toast.LENGTH_SHORT);
        } catch (Exception e) {
            AppUtils.showToast(DetailActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }

    public void showBottomButtons() {
        try {
            if (bottomButtons.getVisibility() == View.INVISIBLE) {
                bottomButtons.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Explains the storage need in a cancelable dialog. Pressing yes requests the given permission
     * with code 111, the same code that leads back to shareImage.
     */
    public void showPermissionRationale(String title, Context context, String permission) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setTitle("Permission necessary");
            builder.setMessage("Storage permission is required in order to save quote as Image, we require Read External Storage Permission !");
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, 111);
                }
            });
            builder.create().show();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Moves to the neighbouring quote in pendingList, wrapping at both ends. LEFT goes forward and
     * any other direction goes back. For example, with 5 quotes, LEFT from 4 gives 0, and RIGHT
     * from 0 gives 4. It then reloads the story* fields and the text, marks the quote read,
     * updates the favourite icon, and animates the change.
     */
    public void swipeQuote(String direction) {
        try {
            if (null != MainActivity.pendingList && MainActivity.pendingList.size() > 0) {
                if (direction.equals("LEFT")) {
                    ++currentPosition;
                    if (currentPosition > (MainActivity.pendingList.size() - 1)) {
                        currentPosition = 0;
                    }
                } else {
                    --currentPosition;
                    if (currentPosition < 0) {
                        currentPosition = MainActivity.pendingList.size() - 1;
                    }
                }
                QuoteDetails quote = (QuoteDetails) MainActivity.pendingList.get(currentPosition);
                if (quote != null) {
                    // These fields are read directly, while shareText and initViews use the
                    // getters. Both refer to the same element.
                    storyDescription = quote.source;
                    storyRead = quote.getNote();
                    storyId = String.valueOf(quote.index);
                    storyFavourite = quote.tag;
                    storyContent.setText(Html.fromHtml(storyDescription));
                    // Text size is recalculated for the new quote's length, since quotes differ
                    // widely in size.
                    storyContent.setTextSize(getTextSize(storyDescription));
                    if (!storyRead.equals("1")) {
                        if (null != MainActivity.pendingList && MainActivity.pendingList.get(currentPosition) != null) {
                            storyDatabase.updateQuoteById(storyId, "READ", "1");
                            quote.setNote("1");
                        }
                    }
                    if (storyFavourite.equals("1")) {
                        favouriteButton.setImageResource(R.drawable.favorite1);
                    } else {
                        favouriteButton.setImageResource(R.drawable.favorite0);
                    }
                    if (!swipeToastShown) {
                        // The first swipe records that the hint is no longer needed, so later
                        // visits skip the toast. The field itself is not updated, so the
                        // preference is written again on every swipe during this visit.
                        preferences.putBoolean("KEY_SWIPE_QUOTE_TOAST", true);
                    }

                    Animation an;
                    if (direction.equals("LEFT")) {
                        an = AnimationUtils.loadAnimation(this, R.anim.anim_left_right);
                    } else {
                        an = AnimationUtils.loadAnimation(this, R.anim.anim_right_left);
                    }
                    AnimationSet as = new AnimationSet(true);
                    // The loaded animation is shortened to 300 ms and run on the text view.
                    an.setDuration(300);
                    as.addAnimation(an);
                    storyContent.startAnimation(an);
                    // Each swipe counts as a user click for AdManager and may trigger an
                    // interstitial.
                    AdManager.showInterstitialAds(this, false);
                    AdManager.incrementUserClicks();
                }
            }
        } catch (Exception e) {
            AppUtils.showToast(DetailActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }

    /**
     * Requests both storage permissions with code 1 when WRITE_EXTERNAL_STORAGE is missing.
     */
    public void ensureWriteStoragePermission(Activity callingActivity) {
        try {
            int permission = ContextCompat.checkSelfPermission(callingActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(callingActivity, storagePermissions, 1);
            } else {
                AppUtils.log("PackageManager.PERMISSION_GRANTED+++++++");
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            AppUtils.vibrate(this);
            if (AdManager.bannerAdsEnabled) {
                AdManager.incrementUserClicks();
                AdManager.showInterstitialAds(DetailActivity.this, true);
            } else {
                finish();
            }
        } catch (Exception e) {
            finish();
            AppUtils.logException(e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            String event = "";
            AdManager.incrementUserClicks();
            AppUtils.vibrate(DetailActivity.this);
            switch (view.getId()) {
                case R.id.button_favouriteid:
                    event = "FAVOURITE";
                    AppUtils.animateBounce(this, favouriteButton);
                    toggleFavourite();
                    AdManager.showInterstitialAds(DetailActivity.this, false);
                    break;
                case R.id.button_copy_id:
                    event = "COPY";
                    AppUtils.animateBounce(this, copyButton);
                    copyText();
                    AdManager.showInterstitialAds(DetailActivity.this, false);
                    break;

                case R.id.button_shareid:
                    event = "SHARE";
                    if (checkStoragePermission(DetailActivity.this)) {
                        showShareDialog();
                    }
                    break;
                case R.id.button_palette:
                    event = "BACKGROUND_CHANGE";
                    AppUtils.animateBounce(this, paletteButton);
                    changeBackground();
                    AdManager.showInterstitialAds(DetailActivity.this, false);
                    break;
                case R.id.button_downloadid:
                    event = "DOWNLOAD_QUOTE";
                    saveImage();
                    break;
                case R.id.button_font_id:
                    event = "FONT";
                    AppUtils.animateBounce(this, fontButton);
                    changeFontStyle();
                    AdManager.showInterstitialAds(DetailActivity.this, false);
                    break;
            }
            // event stays empty only for ids not in the switch, so unknown views log nothing.
            if (!event.isEmpty()) {
                AppUtils.logAnalyticsEvent(analytics, tag, "EVENT", "BOTTOM_BUTTONS", event);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.showToast(DetailActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = findViewById(android.R.id.content);
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor("#00FFFFFF"));
        }
        setContentView(R.layout.activity_detail);
        AppUtils.setStatusBarPadding(this);
        initData();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != currentFontName && currentFontName.length() > 0) {
            preferences.putString("DETAIL_FONT_STYLE", currentFontName);
        }
        if (storyDatabase != null) {
            storyDatabase.close();
            storyDatabase = null;
        }
        if (adContainer != null)
            adContainer.removeAllViews();
        if (adView != null)
            adView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null)
            adView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppUtils.log("onRequestPermissionsResult AAA:" + grantResults.length);
        AppUtils.log("onRequestPermissionsResult requestCode:" + requestCode);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 111) {
                shareImage();
            } else if (requestCode == 222) {
                saveImage();
            } else {
                AppUtils.log("onRequestPermissionsResult else +++");
            }
        } else {
            AppUtils.log("onRequestPermissionsResult permission is not granted+++");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }

}
