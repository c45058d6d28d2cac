/*
 * Robolectric tests of MainActivity's home screen. Before each test, serveHome hands backend JSON
 * and YouTube JSON to the StandIn rule, builds MainActivity, and waits until the playlist row
 * shows its two videos. Each test then reads views through row and inner, and checks the behaviour
 * the screen should show: slider pages that play and rotate, rows that are filtered and sorted,
 * view-all and search screens, detail screens that start the player, and a home view that can be
 * rebuilt without stray timers or duplicates. The server's recorded requests, as "METHOD url"
 * strings, are used to tell when fetches happened.
 */
package com.drasato.mbctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.drasato.mbctv.helper.PrefManager;
import com.drasato.mbctv.player.VideoViewPlayer;
import com.drasato.mbctv.player.YouTubePlayerActivity;
import com.drasato.mbctv.stubs.StandInServer;
import com.drasato.mbctv.videos.VideoDetailActivity;
import com.drasato.mbctv.videos.VideosFragment;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

/**
 * Home's slider and rows, "view all" and the video screens, on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The rule supplies serve, which installs named JSON answers and returns the StandInServer
     * that records requests. It also supplies the static await polling helper.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Kept so tests can count or look for recorded request strings after the screen has loaded.
     */
    private StandInServer server;
    private MainActivity activity;

    @Before
    public void serveHome() throws Exception {
        // Builds one "like" activity, then twelve uploads with i running from 10 to 21. The
        // numbers give the titles "Upload 10" through "Upload 21" and a publishedAt that rises
        // with i. Upload 21 is therefore the newest upload, and the like is not an upload at all.
        StringBuilder activities = new StringBuilder("{\"channelId\": \"UCexampleChannel0000000\", \"type\": \"like\","
                + " \"videoId\": \"liked000001\", \"title\": \"Liked\", \"publishedAt\": \"2026-12-20T00:00:00Z\", \"thumbnail\": \"t\"}");
        for (int i = 10; i < 22; i++) {
            activities.append(",{\"channelId\": \"UCexampleChannel0000000\", \"type\": \"upload\", \"videoId\": \"upload000").append(i)
                    .append("\", \"title\": \"Upload ").append(i).append("\", \"publishedAt\": \"2026-12-").append(i)
                    .append("T00:00:00Z\", \"thumbnail\": \"t\"}");
        }
        // Sets up two sliders, one a short YouTube link and one a plain page, plus one playlist.
        // The playlist has three items. The second item has no thumbnail, and the tests expect
        // only the two items that do have one. Music show is newer than Cooking show.
        server = standIn.serve("backend.json", """
                {"sliders": [{"url": "https://youtu.be/liveStream1", "image": "one.png"},
                             {"url": "http://live.example/live", "image": "two.png"}],
                 "playlists": [{"title": "Shows", "playlist_id": "PLshows"}], "events": []}""",
                "youtube.json", "{\"activities\": [" + activities + """
                ], "playlistItems": [
                 {"playlistId": "PLshows", "videoId": "show0000001", "title": "Cooking show", "publishedAt": "2026-11-20T12:00:00Z", "thumbnail": "t"},
                 {"playlistId": "PLshows", "videoId": "private0001", "title": "Private video", "publishedAt": "2026-11-30T12:00:00Z"},
                 {"playlistId": "PLshows", "videoId": "show0000002", "title": "Music show", "publishedAt": "2026-11-27T12:00:00Z", "thumbnail": "t"}]}""");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until row 1 is laid out and its inner list shows two children. Both the backend
        // and the playlist fetch must have answered by then.
        StandIn.await(() -> row(1) != null && inner(1).getAdapter() != null && inner(1).getChildCount() == 2);
    }

    private View row(int position) {
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // Returns null until the RecyclerView has a layout manager, so await can poll this before
        // the list is set up.
        return rows.getLayoutManager() == null ? null : rows.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Assumes the row is laid out. row returns null otherwise, and this then throws.
     */
    private RecyclerView inner(int position) {
        return row(position).findViewById(R.id.data_item);
    }

    private static String title(RecyclerView list, int position) {
        // getChildAt takes a child index, not an adapter position. The two match only while the
        // list is not scrolled.
        return ((TextView) list.getChildAt(position).findViewById(R.id.item_name)).getText().toString();
    }

    /**
     * Expects two slider pages. It first waits until the first page's image has been requested.
     * Then it clicks every attached page and records the started class with its video id or URL.
     * The short YouTube link should open YouTubePlayerActivity with the id, and the plain page
     * should open VideoViewPlayer with the URL. The last two waits check that the pager moves
     * forward on its own and wraps back to page 0.
     */
    @Test
    public void sliderPagesAdvanceAndPlayTheirEntries() throws Exception {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        StandIn.await(() -> server.requests().contains("GET http://media.example/upload/slider/one.png"));
        Set<String> started = new HashSet<>();
        // With ViewPager's default offscreen limit of one, both pages of a two-page adapter are
        // attached, so this loop clicks each of them.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).findViewById(R.id.item).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // A YouTube target carries video_id and a stream target carries video_url, so the key
            // is chosen per intent.
            started.add(intent.getComponent().getClassName() + " " + intent.getExtras().get(
                    intent.hasExtra("video_id") ? "video_id" : "video_url"));
        }
        assertEquals(Set.of(YouTubePlayerActivity.class.getName() + " liveStream1",
                VideoViewPlayer.class.getName() + " http://live.example/live"), started);
        StandIn.await(() -> pager.getCurrentItem() == 1);
        StandIn.await(() -> pager.getCurrentItem() == 0);
    }

    @Test
    public void rowsHoldTenUploadsThenPlaylistsNewestFirstWithThumbnails() throws Exception {
        assertEquals(activity.getString(R.string.latest_videos), ((TextView) row(0).findViewById(R.id.item_name)).getText());
        // There are twelve uploads, but the latest row keeps only ten, which means the "like"
        // entry and two uploads are left out. Newest first puts Upload 21 at the top.
        assertEquals(10, inner(0).getAdapter().getItemCount());
        assertEquals("Upload 21", title(inner(0), 0));
        assertEquals("Shows", ((TextView) row(1).findViewById(R.id.item_name)).getText());
        assertEquals("Music show", title(inner(1), 0));
        assertEquals("Cooking show", title(inner(1), 1));

        // The row is bound twice before either fetch answers; it still lists each video once.
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = rows.getAdapter();
        // Expects exactly two new playlistItems requests, one for each forced bind.
        long fetches = playlistFetches() + 2;
        for (int i = 0; i < 2; i++) {
            adapter.bindViewHolder(rows.findViewHolderForAdapterPosition(1), 1);
        }
        // After both requests are seen, the sleep lets their answers arrive on network threads,
        // and idle runs the callbacks posted to the main looper. Only then is the item count
        // final.
        StandIn.await(() -> playlistFetches() == fetches);
        Thread.sleep(500);
        MainActivityTest.idle();
        assertEquals(2, inner(1).getAdapter().getItemCount());
    }

    private long playlistFetches() {
        // Every playlist fetch contains this path fragment. Activity and backend requests do not.
        return server.requests().stream().filter(r -> r.contains("/playlistItems?")).count();
    }

    private static long timerThreads() {
        // java.util.Timer names its threads "Timer-" followed by a number, so this counts the live
        // Timer threads in the process.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /**
     * Waits for the slider adapter, so the slider's Timer is running before the count is taken.
     * Detaching the home fragment destroys its view and must end that thread. Attaching it
     * rebuilds the view and reloads. View-all then has to pass exactly the twelve uploads, not
     * twenty-four, which shows the reload did not append to the old list.
     */
    @Test
    public void homeViewGoneStopsItsSliderAndMadeAgainListsEachUploadOnce() throws Exception {
        StandIn.await(() -> ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter() != null);
        // The slider's Timer thread ends with the view; the view made again loads once more.
        long timers = timerThreads();
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment home = fragments.findFragmentById(R.id.container);
        fragments.beginTransaction().detach(home).commitNow();
        StandIn.await(() -> timerThreads() < timers);
        fragments.beginTransaction().attach(home).commitNow();
        StandIn.await(() -> row(1) != null && inner(1).getAdapter() != null && inner(1).getChildCount() == 2);
        row(0).findViewById(R.id.view_all).performClick();
        String latest = shadowOf(activity).getNextStartedActivity().getStringExtra("data");
        assertEquals(12, JsonParser.parseString(latest).getAsJsonArray().size());
    }

    @Test
    public void homeLeftBeforeItsAnswersComeStaysQuiet() throws Exception {
        // Every answer fails after the screen is gone, which must throw nothing.
        standIn.serve("backend.json", "{", "youtube.json", "{");
        // The second screen is created and destroyed while this thread holds the server's monitor.
        // Anything in StandInServer that synchronizes on the server object therefore waits until
        // the screen is gone.
        synchronized (server) {
            ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
            // Two requests are expected: one from the activity built in serveHome, and one from
            // this screen.
            StandIn.await(() -> server.requests().stream().filter(r -> r.contains("/activities?")).count() == 2);
            left.pause().stop().destroy();
        }
        // The sleep and idle let the failing answers reach their callbacks after the destroy. The
        // test passes only if none of them throws.
        StandIn.await(() -> server.requests().stream().filter(r -> r.endsWith("/tv/playlist")).count() == 2);
        Thread.sleep(500);
        MainActivityTest.idle();
    }

    @Test
    public void viewAllListsTheRowSearchesAndKeepsTheLayout() {
        row(0).findViewById(R.id.view_all).performClick();
        Intent latest = shadowOf(activity).getNextStartedActivity();
        // The latest row marks its view-all intent with "latest" = true, and the playlist row
        // sends its title instead.
        assertTrue(latest.getBooleanExtra("latest", false));
        VideosFragment videos = Robolectric.buildActivity(VideosFragment.class, latest).setup().get();
        RecyclerView list = videos.findViewById(R.id.recyclerView);
        assertEquals(12, list.getAdapter().getItemCount());
        Toolbar toolbar = videos.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.latest_videos).toUpperCase(), toolbar.getTitle());
        MainActivityTest.idle();
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // The query is matched regardless of case. "UPLOAD 1" matches Upload 10 through Upload 19,
        // which gives ten of the twelve items. The empty query brings all twelve back.
        search.setQuery("UPLOAD 1", false);
        assertEquals(10, list.getAdapter().getItemCount());
        search.setQuery("", false);
        assertEquals(12, list.getAdapter().getItemCount());
        toolbar.getMenu().findItem(R.id.menu_search).expandActionView();
        // Submitting with the action view expanded has to filter the same way as typing does.
        search.setQuery("UPLOAD 1", true);
        assertEquals(10, list.getAdapter().getItemCount());
        // The view toggle stores the expand layout in PrefManager. After the list rebinds, each
        // thumbnail spans the full width.
        shadowOf(videos).clickMenuItem(R.id.menu_view);
        assertEquals(activity.getString(R.string.expand), new PrefManager(videos).getView());
        MainActivityTest.idle();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, list.getChildAt(0).findViewById(R.id.thumb).getLayoutParams().width);

        row(1).findViewById(R.id.view_all).performClick();
        Intent shows = shadowOf(activity).getNextStartedActivity();
        assertEquals("Shows", shows.getStringExtra("title"));
        RecyclerView playlist = Robolectric.buildActivity(VideosFragment.class, shows).setup().get().findViewById(R.id.recyclerView);
        // The playlist screen lists the two items that have thumbnails.
        assertEquals(2, playlist.getAdapter().getItemCount());
    }

    @Test
    public void tappedVideosOpenDetailsThatPlayThem() {
        // Each entry holds a home row, the title of its first item, and the video id that item
        // should play. Row 0's first item is the newest upload.
        String[][] rows = {{"0", "Upload 21", "upload00021"}, {"1", "Music show", "show0000002"}};
        for (String[] row : rows) {
            inner(Integer.parseInt(row[0])).getChildAt(0).performClick();
            Intent detail = shadowOf(activity).getNextStartedActivity();
            assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
            VideoDetailActivity screen = Robolectric.buildActivity(VideoDetailActivity.class, detail).setup().get();
            assertEquals(row[1], ((TextView) screen.findViewById(R.id.title)).getText().toString());
            // No click is made here, because VideoDetailActivity starts the player on its first
            // creation.
            Intent play = shadowOf(screen).getNextStartedActivity();
            assertEquals(YouTubePlayerActivity.class.getName(), play.getComponent().getClassName());
            assertEquals(row[2], play.getStringExtra("video_id"));
        }
    }

    @Test
    public void dataBindingMapperRefusesAWrongRootTag() {
        // The tag names the slider layout while fragment_news is the layout asked for. The mapper
        // has to reject this mismatch with IllegalArgumentException.
        View view = new View(activity);
        view.setTag("layout/fragment_slider_0");
        assertThrows(IllegalArgumentException.class,
                () -> new DataBinderMapperImpl().getDataBinder(null, view, R.layout.fragment_news));
    }
}
