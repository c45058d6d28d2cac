/*
 * Shows one video picked from a serialized ListPass and starts the YouTube player for it. The
 * "isLatest" extra chooses the list to read from. For the latest uploads, the id comes from
 * contentDetails. For playlist items, it comes from the snippet's resourceId. Title, relative date
 * and thumbnail are filled from whichever entry was chosen. The same play intent is then used by
 * two click listeners and by an automatic start on first creation.
 */
package com.drasato.mbctv.videos;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.drasato.mbctv.R;
import com.drasato.mbctv.helper.PrefManager;
import com.drasato.mbctv.helper.Utils;
import com.drasato.mbctv.model.ListPass;
import com.drasato.mbctv.model.youtube.YoutubeVideos;
import com.drasato.mbctv.model.youtubePlaylist.PlayListVideos;
import com.drasato.mbctv.model.youtubePlaylist.ThumbnailImages;
import com.drasato.mbctv.player.YouTubePlayerActivity;

import org.ocpsoft.prettytime.PrettyTime;

import java.util.Date;

/**
 * Shows video "position" of the list in extra "data" (the latest uploads when "isLatest", else a
 * playlist's items) and plays it.
 */
public class VideoDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so that the layout inflates with the light
        // or dark style stored in PrefManager.
        setTheme(new PrefManager(getApplicationContext()).getNightMode() ? R.style.DarkTheme : R.style.AppTheme);
        setContentView(R.layout.activity_video_detail);
        ListPass data = (ListPass) getIntent().getSerializableExtra("data");
        // Defaults to the first entry when the caller sends no position.
        int position = getIntent().getIntExtra("position", 0);
        String title, publishedAt, videoId;
        ThumbnailImages thumbnails;
        // The two lists keep their fields in different places, so each branch pulls the same four
        // values out of its own model.
        if (getIntent().getBooleanExtra("isLatest", false)) {
            YoutubeVideos video = data.getVideosList().get(position);
            title = video.getSnippet().getTitle();
            publishedAt = video.getSnippet().getPublishedAt();
            thumbnails = video.getSnippet().getThumbnails();
            videoId = video.getContentDetails().getUpload().getVideoId();
        } else {
            PlayListVideos.SnippetPlaylist video = data.getPlayListVideos().get(position).getSnippetPlaylist();
            title = video.getTitle();
            publishedAt = video.getPublishedAt();
            thumbnails = video.getThumbnails();
            videoId = video.getResourceId().getVideoId();
        }
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.date)).setText(new PrettyTime().format(new Date(Utils.timeStringtoMilis(publishedAt))));
        ImageView thumb = findViewById(R.id.thumb);
        // Guards against thumbnails or their high size being null. In either case the placeholder
        // and error drawable set below are what the image view is left with.
        Glide.with(this)
                .load(thumbnails != null && thumbnails.getHigh() != null ? thumbnails.getHigh().getImageUrl() : "")
                .apply(new RequestOptions().placeholder(R.drawable.image).error(R.drawable.image))
                .into(thumb);
        // Built once and shared, so the play button, the thumbnail and the automatic start all
        // open the same video_id.
        Intent play = new Intent(this, YouTubePlayerActivity.class).putExtra("video_id", videoId);
        findViewById(R.id.play).setOnClickListener(v -> startActivity(play));
        thumb.setOnClickListener(v -> startActivity(play));
        // savedInstanceState is null only on the first creation. This way a recreated screen, for
        // example after rotation, does not launch the player a second time. Pressing Back from the
        // player returns to the details.
        if (savedInstanceState == null) {
            startActivity(play);
        }
    }
}
