/*
 * Plays a video found through a page link passed in the "video_url" intent extra. onCreate shows a
 * buffering dialog and sends that link through the Retrofit client. The response body is scanned
 * for URLs, and the first one that contains ".mp4", a YouTube watch path or ".m3u8" is picked.
 * YouTube links go to YouTubePlayerActivity by video id; other links are set on the shared
 * VideoView with a MediaController. The prepared listener dismisses the dialog and starts
 * playback, while the error listener, an empty pick or an exception while setting the URI shows a
 * toast and closes the activity.
 */
package com.drasato.mbctv.player;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.drasato.mbctv.R;
import com.drasato.mbctv.retrofitHelper.ApiClient;
import com.drasato.mbctv.retrofitHelper.ApiInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoViewPlayer extends AppCompatActivity {

    /**
     * Holds the raw "video_url" extra, which is null when the intent carries no such extra; it is
     * sent unchanged as the request argument.
     */
    String VideoURL   = "";
    VideoView videoview;
    /**
     * Assigned only in playVideoFunction, which runs before setVideoURI, so it is already set when
     * the prepared listener reads it.
     */
    MediaController mediacontroller;
    ProgressDialog pDialog ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.videoviewplayer);
        // Retrieve the URL from the Intent
        VideoURL = getIntent().getStringExtra("video_url");

        Log.d("video_url", ": " +VideoURL);

        // Initialize the VideoView
        videoview = findViewById(R.id.videoview);

        pDialog = new ProgressDialog(this);
        //Set the message of the dialog
        pDialog.setMessage("Buffering...");
        pDialog.show();

            // Retrofit delivers this callback on the main thread after onCreate returns, so the
            // listeners below are registered before playVideoFunction can set a URI.
            getLinkFb(VideoURL);

        videoview.requestFocus();

        videoview.setOnPreparedListener((mp) -> {
            if (pDialog != null) pDialog.dismiss();

            videoview.start();

            final String mediaController_progress = "mediacontroller_progress";
            // Looks up the framework's own id for the MediaController progress bar by name,
            // because the app cannot reference that id directly.
            int mediaController_progress_id = this.getResources().getIdentifier(mediaController_progress, "id", "android");
            SeekBar seekbar = mediacontroller.findViewById(mediaController_progress_id);
            // A SeekBar keeps a single change listener, so this replaces the controller's own one:
            // touching the bar disables it instead of seeking.
            seekbar.setOnSeekBarChangeListener(  new SeekBar.OnSeekBarChangeListener() {
                @Override public void onStartTrackingTouch(SeekBar arg0) { arg0.setEnabled(false); }
                @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
                @Override public void onStopTrackingTouch(SeekBar arg0) { arg0.setEnabled(false); }
            });

        });


        // Returning true marks the error as handled, so MediaPlayer does not go on to call a
        // completion listener.
        videoview.setOnErrorListener((mp, what, extra) -> {
            Log.d("Error", "setOnErrorListener ");

            if (pDialog != null) pDialog.dismiss();

            Toast.makeText(this, "Sorry! Please try again later!", Toast.LENGTH_SHORT).show();
            finish();
            return true;
        });


    }

    private void getLinkFb(final String videoUrl) {
        Call<ResponseBody> linkCall = ApiClient.getClient()
                .create(ApiInterface.class).getFacebookVideoLink(videoUrl);
        linkCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // On a non-success status or a failure, only the dialog is dismissed and the
                // activity stays open without playing.
                if (response.isSuccessful()) {
                    Spanned sp = null;
                    try {
                        String hdString = null;
                        if (response.body() != null) {
                            hdString = response.body().string();
                        }

                        // Returns an empty list for a null body, so the loop is skipped and sp
                        // stays null.
                        ArrayList<String> videosList = pullLinks(hdString);

                        // The choice follows position in the body, not link type: if an ".m3u8"
                        // URL comes before an ".mp4" one, the ".m3u8" URL is used.
                        for (int i = 0; i < videosList.size(); i++) {

                            if (videosList.get(i).contains(".mp4"))

                            {
                                // fromHtml unescapes entities in the URL, so "&amp;" becomes "&".
                                sp = Html.fromHtml(videosList.get(i));
                                break;

                            } else if (videosList.get(i).contains("www.youtube.com/watch")) {
                                sp = Html.fromHtml(videosList.get(i));
                                break;

                            } else if (videosList.get(i).contains(".m3u8")) {
                                sp = Html.fromHtml(videosList.get(i));
                                break;

                            }
                        }


                    } catch (IOException e) {
                        // If reading the body fails, sp stays null and playVideoFunction takes its
                        // "can't be played" branch.
                        e.printStackTrace();
                    }

                    playVideoFunction(sp);

                } else {
                    if (pDialog != null) pDialog.dismiss();

                }

            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (pDialog != null) pDialog.dismiss();

            }

        });

    }

    /**
     * TextUtils.isEmpty is true for null as well as "", so a missing pick and an empty pick both
     * end the activity with a toast.
     */
    private void playVideoFunction(Spanned videolink) {if (!TextUtils.isEmpty(videolink)) {

        if (String.valueOf(videolink).contains("www.youtube.com/watch")) {
            String YouTubeVideoId = YouTubePlayerActivity.getYouTubeVideoId(String.valueOf(videolink));
            Intent intent = new Intent(this, YouTubePlayerActivity.class);
            intent.putExtra("video_id", YouTubeVideoId);
            // NO_HISTORY keeps the YouTube screen off the back stack once the user leaves it, and
            // the finish below removes this screen too.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            finish();
        } else {

            // Only failures thrown while setting up the player land here; errors during later
            // loading reach the OnErrorListener.
            try {
                // Initialize the MediaController
                mediacontroller = new MediaController(this);

                // Set the anchor view for the MediaController
                mediacontroller.setAnchorView(videoview);

                // Parse the URL into a URI
                Uri video = Uri.parse(String.valueOf(videolink));

                // Set the MediaController to the VideoView
                videoview.setMediaController(mediacontroller);

                // Set the video URI to the VideoView
                videoview.setVideoURI(video);
            } catch (Exception e) {
                e.printStackTrace();
                if (pDialog != null) pDialog.dismiss();

                Toast.makeText(this, "Sorry this video can't be played", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }else{
        Toast.makeText(this, "Sorry this video can't be played", Toast.LENGTH_SHORT).show();
        finish();

    }
    }
    @Override
    public void onBackPressed() {
        // Dismiss the progress dialog if the user presses the back button
        if (pDialog != null) pDialog.dismiss();
        // The dialog is dismissed before finishing so it does not outlive the activity's window.
        finish();
    }


    @Override
    public void onPause() {
        Log.d("VideoView", "onPause called");
        super.onPause();
        // The null checks guard against callbacks running before onCreate has assigned the view.
        if (null != videoview)
            videoview.pause();


    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d("VideoView", "onResume called");

        if (null != videoview)
            videoview.start();

    }

        private ArrayList<String> pullLinks(String text) {
            ArrayList<String> links = new ArrayList<String>();
            if (text == null) {
                return links;
            }
            String regex = "\\(?\\b(https?://|www[.]|ftp://)[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(text);
            while (m.find()) {
                String urlStr = m.group();
                if (urlStr.startsWith("(") && urlStr.endsWith(")"))
                {
                    urlStr = urlStr.substring(1, urlStr.length() - 1);
                }

                links.add(urlStr);

            }
            return links;

        }


}
