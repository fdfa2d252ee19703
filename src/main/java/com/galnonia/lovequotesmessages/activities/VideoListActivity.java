/*
 * Builds its views in onCreate, then downloads the list file and, in the download callback, either
 * shows a message or fills the list. The parsed list in videos is the state the callback and the
 * row-tap listener share: rows are indexed into it and its author field is opened as a URL. A
 * successful load also records the remote video count in the preferences.
 */
package com.galnonia.lovequotesmessages.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.adapters.OnItemClickListener;
import com.galnonia.lovequotesmessages.adapters.VideoAdapter;
import com.galnonia.lovequotesmessages.models.QuoteItem;
import com.galnonia.lovequotesmessages.util.AdManager;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.galnonia.lovequotesmessages.util.BytesCallback;
import com.galnonia.lovequotesmessages.util.PreferenceStore;
import com.galnonia.lovequotesmessages.util.VideoDownloader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Lists the videos described by the Storage file videos/videos.json: a JSON array of objects with
 * the keys title, headline, publishedAt ("dd-MM-yyyy HH:mm:ss"), duration, thumbnailPath (a
 * Storage path), author (the video URL) and link (the channel URL). A tapped row opens its video.
 */
public class VideoListActivity extends AppCompatActivity {

    /**
     * The Storage path handed to VideoDownloader.downloadRemoteVideo.
     */
    static final String VIDEOS_PATH = "videos/videos.json";

    Toolbar toolbar = null;
    RecyclerView recyclerView = null;
    TextView messageView = null;
    ProgressBar progressBar = null;
    VideoAdapter adapter = null;
    /**
     * Starts empty and is replaced only by a non-empty parsed list; row positions index into it.
     */
    ArrayList<QuoteItem> videos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        setupToolbar();
        recyclerView = findViewById(R.id.video_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        messageView = findViewById(R.id.video_list_message);
        progressBar = findViewById(R.id.video_list_progress);
        // Must come after the view lookups, because the download callback uses progressBar,
        // recyclerView and messageView.
        loadVideos();
    }

    public void setupToolbar() {
        // Any failure here shows a toast and logs it, and the screen stays open without a working
        // toolbar.
        try {
            toolbar = findViewById(R.id.video_list_toolbar);
            toolbar.setTitle(getResources().getString(R.string.app_name));
            toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text));
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    AdManager.incrementUserClicks();
                    AppUtils.vibrate(VideoListActivity.this);
                    finish();
                }
            });
        } catch (Exception e) {
            AppUtils.showToast(this, getString(R.string.error_msg), Toast.LENGTH_SHORT);
            AppUtils.logException(e);
        }
    }

    // Downloads the list file; the callback comes on the main thread, possibly after this
    // activity has been closed.
    public void loadVideos() {
        VideoDownloader.downloadRemoteVideo(VIDEOS_PATH, new BytesCallback() {
            @Override
            public void onBytesReady(byte[] bytes) {
                // Stops the callback from touching the views of an activity that is already
                // closing or destroyed.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // A null bytes value means the download failed; parseVideos gives null for a
                // malformed file.
                ArrayList<QuoteItem> result = bytes != null ? parseVideos(bytes) : null;
                if (result == null || result.isEmpty()) {
                    boolean online = AppUtils.isNetworkAvailable(VideoListActivity.this);
                    // The no-network message is chosen only when the download failed and there is
                    // no network; a file that arrived but is malformed, or an empty array "[]",
                    // shows error_msg even offline.
                    showMessage(getString(bytes == null && !online ? R.string.no_network_msg : R.string.error_msg));
                    return;
                }
                // The field is assigned before setupAdapter, which builds the adapter from it;
                // markVideosSeen runs only after a successful load.
                videos = result;
                setupAdapter();
                markVideosSeen();
            }
        });
    }

    // Returns null when the file is not a JSON array of objects.
    static ArrayList<QuoteItem> parseVideos(byte[] bytes) {
        try {
            // Decoded as UTF-8; a top level that is not an array, or any element that is not an
            // object, throws, so one bad element discards the whole list.
            JSONArray array = new JSONArray(new String(bytes, StandardCharsets.UTF_8));
            ArrayList<QuoteItem> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                QuoteItem item = new QuoteItem();
                item.setTitle(readString(object, "title"));
                item.setHeadline(readString(object, "headline"));
                item.setPublishedAt(readString(object, "publishedAt"));
                item.setDuration(readString(object, "duration"));
                item.setThumbnailPath(readString(object, "thumbnailPath"));
                item.setAuthor(readString(object, "author"));
                item.setLink(readString(object, "link"));
                list.add(item);
            }
            return list;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    // A missing key or a JSON null gives null.
    static String readString(JSONObject object, String key) {
        // optString turns non-string values into text, so "duration": 125 is read as "125".
        return object.isNull(key) ? null : object.optString(key);
    }

    public void setupAdapter() {
        adapter = new VideoAdapter(this, videos);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AdManager.incrementUserClicks();
                AppUtils.vibrate(VideoListActivity.this);
                // Positions outside the current list are ignored.
                if (position >= 0 && position < videos.size()) {
                    // The author field carries the video URL.
                    openVideo(videos.get(position).getAuthor());
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
    }

    public void openVideo(String url) {
        try {
            // If no installed app can handle the URL, startActivity throws; the catch shows a
            // toast instead of crashing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            AppUtils.showToast(this, getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }

    public void showMessage(String message) {
        // Hides the list, so a message always replaces whatever the list showed.
        recyclerView.setVisibility(View.GONE);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    // Stores the remote video count so MainActivity's "New" badge stays cleared until more
    // videos are announced.
    public void markVideosSeen() {
        try {
            long videoCount = FirebaseRemoteConfig.getInstance().getLong("VIDEO_COUNT");
            // The long from Remote Config is narrowed to an int before being stored.
            PreferenceStore.getInstance(this).putInt("KEY_VIDEO_COUNT", (int) videoCount);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
