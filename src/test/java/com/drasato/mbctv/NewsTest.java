/*
 * Checks the news screen end to end under Robolectric, with feeds served by the StandIn rule's
 * server. The tests cover several paths: a feed is listed, its image is fetched and the feed is
 * cached in PrefManager; an empty or failed feed shows the noNews view; going offline shows the
 * cached list or a snackbar. Further tests check that the details pager shares the page on screen,
 * and that a feed answer arriving after its screen is destroyed throws nothing. openNews() starts
 * each screen the way Home does, then waits until the progress bar is gone before the test reads
 * the views.
 */
package com.drasato.mbctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.drasato.mbctv.helper.PrefManager;
import com.drasato.mbctv.helper.Utils;
import com.drasato.mbctv.news.NewsActivity;
import com.drasato.mbctv.news.NewsDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Instant;
import java.util.Set;

/**
 * The news feed and the news details, on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * The rule makes a fresh data folder before each test and closes the server after it. The
     * server only starts on the first serve() call, so a test that never serves runs with no
     * server listening.
     */
    @Rule
    public StandIn standIn = new StandIn();

    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Wraps item JSON in the news.json shape, with the feed's host plus path as its key. Passing
     * "" gives a valid feed with an empty items array, which the second half of the first test
     * relies on.
     */
    private static String feed(String items) {
        return "{\"feeds\": {\"news.example/feed/\": {\"title\": \"News\", \"link\": \"https://news.example/\", \"items\": [" + items + "]}}}";
    }

    /**
     * The first item's description holds an img tag whose URL the first test expects the app to
     * download. Its title has an & that the served RSS escapes as &amp;, and the screen must show
     * it unescaped.
     */
    private static final String ITEMS = """
            {"title": "Roads & bridges open", "link": "https://news.example/bridge", "pubDate": "Tue, 15 Dec 2026 09:30:00 +0530",
             "description": "<p><img src=\\"http://media.example/upload/news/bridge.png\\"/>The new bridge opened.</p>"},
            {"title": "Rain expected", "link": "https://news.example/rain", "pubDate": "Mon, 14 Dec 2026 17:00:00 +0530",
             "description": "<p>Rain this week.</p>"}""";

    /**
     * Opens the news from Home's options menu, as the app does.
     */
    private View openNews() throws InterruptedException {
        // The first idle lets Home's own start-up work settle before the options menu is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.idle();
        shadowOf(main).clickMenuItem(R.id.menu_news);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The news screen is opened on its first tab.
        assertEquals(0, intent.getIntExtra("position", -1));
        View screen = Robolectric.buildActivity(NewsActivity.class, intent).setup().get().getWindow().getDecorView();
        // The progress bar goes to GONE once loading ends, whether it succeeded or failed. await
        // fails the test if this takes more than ten seconds.
        StandIn.await(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        MainActivityTest.idle();
        return screen;
    }

    private static RecyclerView list(View screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    /**
     * The view's text, or null while it is not shown (as between two snackbars).
     */
    private static String text(View view, int id) {
        TextView shown = view.findViewById(id);
        // Looked up afresh on each call, so a snackbar that was dismissed and replaced is found
        // again rather than read stale.
        return shown == null ? null : shown.getText().toString();
    }

    @Test
    public void feedIsListedCachedAndShownOffline() throws Exception {
        standIn.serve("news.json", feed(ITEMS));
        View screen = openNews();
        assertEquals(2, list(screen).getAdapter().getItemCount());
        View first = list(screen).getChildAt(0);
        assertEquals("Roads & bridges open", text(first, R.id.video_title));
        // trim() lets whitespace left over from turning the HTML description into text pass.
        assertEquals("The new bridge opened.", text(first, R.id.video_desc).trim());
        // The date is shown relative to now, for example "... ago", not as the raw pubDate.
        assertTrue(text(first, R.id.video_date).endsWith("ago"));
        assertEquals(View.GONE, screen.findViewById(R.id.noNews).getVisibility());
        // The image download happens asynchronously through the proxy, so the test polls the
        // request log rather than checking it once.
        StandIn.await(() -> standIn.server.requests().contains("GET http://media.example/upload/news/bridge.png"));
        // Cached entry 0 contains the second item's title, so the cache holds the whole feed, not
        // just the first row.
        assertTrue(new PrefManager(context).getNewsItem(0).contains("Rain expected"));

        // Second pass: the served feed is now empty, so noNews shows, yet the cache from the first
        // pass must survive the empty answer.
        standIn.serve("news.json", feed(""));
        View empty = openNews();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noNews).getVisibility());
        assertTrue(new PrefManager(context).getNewsItem(0).contains("Rain expected"));

        // With no active network the app takes the offline path, which builds the list from the
        // cache instead of requesting the feed.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View offline = Robolectric.buildActivity(NewsActivity.class).setup().get().getWindow().getDecorView();
        StandIn.await(() -> context.getString(R.string.offline_data)
                .equals(text(offline, com.google.android.material.R.id.snackbar_text)));
        // Both cached items come back, matching the two served in the first pass.
        assertEquals(2, list(offline).getAdapter().getItemCount());
    }

    @Test
    public void failedFeedShowsNoNewsAndIsQuietOnceLeft() throws Exception {
        // With no feeds at all, every feed URL gets a 404 from the server, which must end in the
        // noNews view.
        standIn.serve("news.json", "{\"feeds\": {}}");
        assertEquals(View.VISIBLE, openNews().findViewById(R.id.noNews).getVisibility());
        // The next feed fails after its screen is gone, which must throw nothing.
        long feeds = standIn.server.requests().stream().filter(r -> r.contains("/feed/")).count();
        // read() is synchronized on the server object, so holding its monitor here stalls the feed
        // answer. The request is logged before read() is called, which lets the await below see it
        // while the answer is still blocked.
        synchronized (standIn.server) {
            ActivityController<NewsActivity> left = Robolectric.buildActivity(NewsActivity.class).setup();
            StandIn.await(() -> standIn.server.requests().stream().filter(r -> r.contains("/feed/")).count() > feeds);
            // The screen is destroyed while its request is pending. Leaving the synchronized block
            // then releases the 404 to a screen that no longer exists.
            left.pause().stop().destroy();
        }
        // Gives the late failure time to arrive, then runs its posted callbacks so any exception
        // would surface inside this test.
        Thread.sleep(500);
        MainActivityTest.idle();
    }

    @Test
    public void offlineWithoutCacheSaysOffline() throws Exception {
        // No serve() call is made, so there is neither a server nor a cache: the screen has
        // nothing to fall back on.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View offline = Robolectric.buildActivity(NewsActivity.class).setup().get().getWindow().getDecorView();
        StandIn.await(() -> context.getString(R.string.offline_data)
                .equals(text(offline, com.google.android.material.R.id.snackbar_text)));
        // Besides the offline snackbar, the empty list must show noNews.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.noNews).getVisibility());
    }

    @Test
    public void detailsPageThroughItemsAndShareThePageShown() throws Exception {
        standIn.serve("news.json", feed(ITEMS));
        View screen = openNews();
        // Clicking the first row should start the details screen. Its intent is taken from the
        // news activity that the list belongs to.
        list(screen).getChildAt(0).performClick();
        Intent intent = shadowOf((android.app.Activity) list(screen).getContext()).getNextStartedActivity();
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
        ViewPager pager = details.findViewById(R.id.viewPager);
        String[] shared = new String[2];
        for (int page = 0; page < 2; page++) {
            // Switching without smooth scrolling, then idling, makes the new page current before
            // share is clicked.
            pager.setCurrentItem(page, false);
            MainActivityTest.idle();
            shadowOf(details).clickMenuItem(R.id.menu_share);
            // Share goes through a chooser, so the actual send intent is the chooser's
            // EXTRA_INTENT.
            Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            shared[page] = share.getStringExtra(Intent.EXTRA_TEXT);
        }
        // The shared text is the title, a blank line, then the link, and it follows the page on
        // screen: page 1 shares the second item.
        assertEquals("Roads & bridges open\n\nhttps://news.example/bridge", shared[0]);
        assertEquals("Rain expected\n\nhttps://news.example/rain", shared[1]);
        assertEquals("NEWS", details.getSupportActionBar().getTitle());
        View page = pager.getChildAt(0);
        // Compared as sets because the pager's child views need not be in page order.
        assertEquals(Set.of("Roads & bridges open", "Rain expected"),
                Set.of(text(page, R.id.item_title), text(pager.getChildAt(1), R.id.item_title)));
        assertFalse(text(page, R.id.item_date).isEmpty());
    }

    @Test
    public void styledFontAddsBodyTagsOnlyWhereMissing() {
        // Text with no body tag gets a style block prefixed and is wrapped in body tags.
        String styled = NewsDetailsActivity.getStyledFont("<p>x</p>");
        assertTrue(styled.endsWith("<body><p>x</p></body>"));
        String kept = NewsDetailsActivity.getStyledFont("<BODY><p>x</p></body >");
        // An existing body tag is found regardless of case, and even as "body >". The text is then
        // only preceded by the style block, not wrapped again.
        assertTrue(kept.endsWith("</style><BODY><p>x</p></body >"));
    }

    @Test
    public void newsDateReadsRfc822() {
        // 09:30 at +05:30 is 04:00 UTC, so the parsed millis must equal 2026-12-15T04:00:00Z.
        assertEquals(Instant.parse("2026-12-15T04:00:00Z").toEpochMilli(),
                Utils.newsDateinMillis("Tue, 15 Dec 2026 09:30:00 +0530"));
    }
}
