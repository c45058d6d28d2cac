/*
 * Robolectric tests of how live streams are chosen and played. sliders builds backend JSON whose
 * slider URLs decide what "live" plays. started waits for the next launched activity and reduces
 * it to its short class name plus video id or URL. text searches a view tree for a TextView by id.
 * The tests cover Live from the drawer and toolbar, Home's menu item, VideoViewPlayer choosing a
 * link from a served page list, and YouTubePlayerActivity with its id parsing.
 */
package com.drasato.mbctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.drasato.mbctv.player.VideoViewPlayer;
import com.drasato.mbctv.player.YouTubePlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Live (drawer, toolbar and Home's menu), VideoViewPlayer and YouTubePlayerActivity, on the
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Builds backend JSON with no playlists or events and one slider per URL, all sharing one
     * image. With zero URLs it gives an empty sliders array.
     */
    private static String sliders(String... urls) {
        StringBuilder json = new StringBuilder("{\"playlists\": [], \"events\": [], \"sliders\": [");
        for (int i = 0; i < urls.length; i++) {
            // Writes the comma only before the second and later entries, so the array stays valid
            // JSON.
            json.append(i == 0 ? "" : ",").append("{\"url\": \"").append(urls[i]).append("\", \"image\": \"s.png\"}");
        }
        return json.append("]}").toString();
    }

    private static String started(Activity activity) throws InterruptedException {
        // Launches can happen after a network answer, so this polls instead of reading the started
        // activity straight away.
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getShortClassName is relative to the package, so results look like
        // ".player.VideoViewPlayer" followed by the id or URL.
        return intent.getComponent().getShortClassName() + " "
                + (intent.hasExtra("video_id") ? intent.getStringExtra("video_id") : intent.getStringExtra("video_url"));
    }

    /**
     * Searches depth-first and returns the first matching TextView. If nothing matches, it returns
     * null, which lets await keep polling.
     */
    private static String text(View view, int id) {
        if (view.getId() == id && view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String found = text(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void liveFromDrawerAndToolbarPlaysTheFirstEntry() throws Exception {
        // Only the first slider counts. Here it is a YouTube watch link, so Live should open
        // YouTubePlayerActivity with its id.
        standIn.serve("backend.json", sliders("https://www.youtube.com/watch?v=liveStream1", "http://live.example/other"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.menu_live).performClick();
        assertEquals(".player.YouTubePlayerActivity liveStream1", started(activity));
        // Serving a new backend before tapping drawer row 0 shows that Live fetches the sliders
        // again rather than reusing the first answer.
        standIn.serve("backend.json", sliders("http://live.example/live"));
        MainActivityTest.tapRow(activity, 0);
        assertEquals(".player.VideoViewPlayer http://live.example/live", started(activity));
    }

    @Test
    public void liveWithoutAnAnswerShowsError() throws Exception {
        // No backend.json is served, so the sliders request gets no usable answer.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.menu_live).performClick();
        // The snackbar text only exists once the failure has been handled, so the decor view is
        // searched repeatedly until it shows error_occurred.
        StandIn.await(() -> activity.getString(R.string.error_occurred)
                .equals(text(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text)));
    }

    @Test
    public void homeMenuLivePlaysFromTheSliderElseSaysNoLive() throws Exception {
        standIn.serve("backend.json", sliders("http://live.example/live"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home's menu item uses the sliders Home has already loaded, so the test waits for the
        // slider adapter first.
        StandIn.await(() -> ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter() != null);
        shadowOf(activity).clickMenuItem(R.id.menu_live);
        assertEquals(".player.VideoViewPlayer http://live.example/live", started(activity));

        // With an empty slider list, the same menu item should give the no_live_data toast instead
        // of starting anything.
        standIn.serve("backend.json", sliders());
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await(() -> ((ViewPager) empty.findViewById(R.id.viewPager)).getAdapter() != null);
        shadowOf(empty).clickMenuItem(R.id.menu_live);
        assertEquals(empty.getString(R.string.no_live_data), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each call builds a new VideoViewPlayer for a page under the same host. The page name picks
     * an entry in the served pages.json.
     */
    private VideoViewPlayer play(String page) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), VideoViewPlayer.class)
                .putExtra("video_url", "http://live.example/" + page);
        return Robolectric.buildActivity(VideoViewPlayer.class, intent).setup().get();
    }

    @Test
    public void videoViewPlayerPlaysTheFirstStreamLinkOfThePage() throws Exception {
        // Maps each page to the links found on it. One page has an about link, an HLS playlist and
        // an mp4. One has only a YouTube watch link. One has only the about link. The "missing"
        // page is left out of the map.
        standIn.serve("pages.json", """
                {"pages": {"live.example/live": ["http://live.example/about", "http://cdn.example/hls/live.m3u8?token=a&b=1",
                                                 "http://cdn.example/clip.mp4"],
                           "live.example/tube": ["https://www.youtube.com/watch?v=tubeVideo01"],
                           "live.example/none": ["http://live.example/about"]}}""");
        VideoViewPlayer player = play("live");
        VideoView video = player.findViewById(R.id.videoview);
        StandIn.await(() -> shadowOf(video).getVideoURIString() != null);
        // The about link is skipped, and the m3u8 link is chosen ahead of the later mp4, with its
        // whole query string kept.
        assertEquals("http://cdn.example/hls/live.m3u8?token=a&b=1", shadowOf(video).getVideoURIString());

        VideoViewPlayer tube = play("tube");
        // When the page holds a YouTube link, the player hands it to YouTubePlayerActivity and
        // finishes itself.
        assertEquals(".player.YouTubePlayerActivity tubeVideo01", started(tube));
        assertTrue(tube.isFinishing());

        // When the page has no playable link, the player shows a toast and finishes.
        VideoViewPlayer none = play("none");
        StandIn.await(none::isFinishing);
        assertEquals("Sorry this video can't be played", ShadowToast.getTextOfLatestToast());

        // When the page has no answer, only the loading dialog is closed. The activity stays open.
        VideoViewPlayer missing = play("missing");
        StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(missing.isFinishing());
    }

    @Test
    public void youTubePlayerPlaysTheVideoAndReadsIdsFromYouTubeLinks() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), YouTubePlayerActivity.class)
                .putExtra("video_id", "abcdefghijk");
        YouTubePlayerActivity player = Robolectric.buildActivity(YouTubePlayerActivity.class, intent).setup().get();
        WebView web = player.findViewById(R.id.webView);
        // The player loads YouTube's embed address for the given id.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.youtube.com/embed/abcdefghijk"));

        // The id comes out of watch, youtu.be and embed links, and extra parameters such as &t are
        // ignored. Non-YouTube URLs and channel URLs give an empty string.
        assertEquals("abcdefghijk", YouTubePlayerActivity.getYouTubeVideoId("https://www.youtube.com/watch?v=abcdefghijk&t=5"));
        assertEquals("abcdefghijk", YouTubePlayerActivity.getYouTubeVideoId("https://youtu.be/abcdefghijk"));
        assertEquals("abcdefghijk", YouTubePlayerActivity.getYouTubeVideoId("http://www.youtube.com/embed/abcdefghijk"));
        assertEquals("", YouTubePlayerActivity.getYouTubeVideoId("http://live.example/live.m3u8"));
        assertEquals("", YouTubePlayerActivity.getYouTubeVideoId("https://www.youtube.com/channel/UCexample"));
    }
}
