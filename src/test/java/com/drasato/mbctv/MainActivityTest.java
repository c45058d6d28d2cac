/*
 * Robolectric tests of MainActivity's shell: the online and offline start, the drawer rows, About,
 * Rate, Share, the YouTube row, night mode, the push message dialog and Back. Other test classes
 * reuse idle and tapRow. idle advances the main looper's clock so that posted and delayed work
 * runs. tapRow sends real touch events to a drawer row. The helpers shown, latestAlert, themeOf
 * and assertToolbarReadable read back the current fragment, dialog, theme and toolbar contrast.
 * Network state is changed through the shadow ConnectivityManager, and outside activity resolution
 * through checkActivities.
 */
package com.drasato.mbctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.drasato.mbctv.fb.FbFragment;
import com.drasato.mbctv.helper.PrefManager;
import com.drasato.mbctv.news.NewsActivity;
import com.drasato.mbctv.news.NewsDetailsActivity;
import com.drasato.mbctv.stubs.StandInServer;
import com.drasato.mbctv.videos.VideosFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.List;

/**
 * Start, drawer, web pages, About, Rate/Share/YouTube, night mode, push message and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The shared application context, used for preferences, strings, the package manager and the
     * connectivity shadow.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    public static void idle() {
        // Runs every main-looper task due within the next two seconds of simulated time, including
        // delayed posts such as dialogs and fragment commits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private void goOffline() {
        // Clearing the active network info makes connectivity checks report that there is no
        // network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Taps drawer row pos as a finger would, through the RecyclerView's touch handling.
     */
    static void tapRow(MainActivity activity, int pos) {
        RecyclerView drawer = activity.findViewById(R.id.drawerItems);
        View row = drawer.getLayoutManager().findViewByPosition(pos);
        // getX and getY are relative to the drawer, so this is the row's centre in the coordinates
        // the drawer's own touch dispatch expects.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, are well inside the long-press timeout.
        // The RecyclerView's touch handling therefore sees a single tap.
        drawer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The tap's effects, such as fragment transactions and launches, are posted, so the looper
        // is drained before the caller checks anything.
        idle();
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static AlertDialog latestAlert() {
        // Throws ClassCastException if the newest dialog is not an AlertDialog, for example a
        // progress dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static int themeOf(android.app.Activity activity) {
        return activity.getThemeResId();
    }

    @Test
    public void startOnlineShowsDrawerHomeAndToolbarLinks() {
        MainActivity activity = start();
        RecyclerView drawer = activity.findViewById(R.id.drawerItems);
        // The drawer has one row per entry in the drawerTitles array.
        assertEquals(activity.getResources().getStringArray(R.array.drawerTitles).length,
                drawer.getAdapter().getItemCount());
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_live).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_news).getVisibility());
        assertEquals(R.style.AppTheme, themeOf(activity));
    }

    @Test
    public void startOfflineShowsRetryDialogThatRestarts() {
        goOffline();
        MainActivity activity = start();
        // Offline, no fragment is committed, and only the retry dialog appears.
        assertNull(shown(activity));
        AlertDialog dialog = latestAlert();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.network_connection),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Retry closes the dialog, finishes this activity and starts MainActivity again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerWebRowsShowTheirPages() {
        MainActivity activity = start();
        // Each entry holds a drawer row position and the URL its WebView should load. Row 3 takes
        // its address from a string resource.
        String[][] rows = {{"1", "https://news.example/"}, {"3", context.getString(R.string.facebook_page)},
                {"4", "https://www.instagram.com/example_channel/"}, {"5", "https://twitter.com/example_channel"}};
        for (String[] row : rows) {
            tapRow(activity, Integer.parseInt(row[0]));
            Fragment fragment = shown(activity);
            assertTrue(fragment instanceof WebFragment);
            // Every web row shows a WebFragment, and only row 3 shows the FbFragment subclass.
            assertEquals(row[0].equals("3"), fragment instanceof FbFragment);
            WebView webView = fragment.requireView().findViewById(R.id.webView);
            assertEquals(row[1], shadowOf(webView).getLastLoadedUrl());
        }
        // Once a web page is showing, the news toolbar link is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.menu_news).getVisibility());
    }

    @Test
    public void drawerWebRowOfflineShowsRetryDialog() {
        MainActivity activity = start();
        // Going offline after the start means the check happens when the row is tapped. Home
        // should stay, and the retry dialog should show.
        goOffline();
        tapRow(activity, 3);
        assertTrue(shown(activity) instanceof HomeFragment);
        assertTrue(latestAlert().isShowing());
    }

    @Test
    public void aboutShowsFiveTextsWithParagraphsAndAnEmptyMenu() {
        MainActivity activity = start();
        tapRow(activity, 6);
        View about = shown(activity).requireView();
        String text = ((TextView) about.findViewById(R.id.tvContact)).getText().toString();
        // The "\n\n" checks that paragraph breaks survive into the About text.
        assertTrue(text.contains("VIEWS TONIGHT.\n\nnovachannel.example"));
        assertEquals("MISSION:", ((TextView) about.findViewById(R.id.tvContact1)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.tvContact4)).getText().toString().startsWith("At Nova Channel"));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // About shows a toolbar with no menu items.
        assertEquals(0, toolbar.getMenu().size());
    }

    @Test
    public void rateFallsBackToStorePageAndShareSendsStoreLink() {
        MainActivity activity = start();
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for intents
        // that nothing resolves. Only the store web page is registered, so the Rate row must end
        // up starting that URI.
        shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.drasato.mbctv"));
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        tapRow(activity, 7);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // Turning the check off again lets the Share chooser start without a registered handler.
        shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).checkActivities(false);
        tapRow(activity, 8);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text has to contain the https store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.drasato.mbctv"));
    }

    @Test
    public void youtubeRowOpensChannelElseSaysNoApp() {
        MainActivity activity = start();
        tapRow(activity, 9);
        // Before checkActivities is turned on, any intent counts as started, so the channel URI
        // built from R.string.channelId can be read back directly.
        assertEquals("http://www.youtube.com/channel/" + context.getString(R.string.channelId),
                shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).checkActivities(true);
        // With the check on and no handler registered, the row should show the sorry_no_app toast
        // instead of crashing.
        tapRow(activity, 9);
        assertEquals(context.getString(R.string.sorry_no_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nightRowSwitchesThemeBothWaysAndOtherScreensFollow() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The night row is the drawer's last row. Tapping it once switches to dark and tapping it
        // again switches back to light. Both times the stored preference, the theme and the
        // toolbar contrast have to agree.
        for (int theme : new int[]{R.style.DarkTheme, R.style.AppTheme}) {
            idle();
            RecyclerView drawer = controller.get().findViewById(R.id.drawerItems);
            int last = drawer.getAdapter().getItemCount() - 1;
            // Scrolling first lays out the last row, so findViewByPosition does not return null.
            drawer.scrollToPosition(last);
            idle();
            drawer.getLayoutManager().findViewByPosition(last).performClick();
            idle();
            assertEquals(theme == R.style.DarkTheme, new PrefManager(context).getNightMode());
            // controller.get() is read again on each pass, so the check applies to whatever
            // activity the controller holds after the switch.
            assertEquals(theme, themeOf(controller.get()));
            assertToolbarReadable(controller.get());
        }
        // Sets the preference directly, then builds each secondary screen. The extras are minimal:
        // an empty JSON list for "data" and "item", and a title. Each screen should follow the
        // stored theme.
        for (int theme : new int[]{R.style.DarkTheme, R.style.AppTheme}) {
            new PrefManager(context).setNightMode(theme == R.style.DarkTheme);
            for (Class<? extends android.app.Activity> screen : List.of(VideosFragment.class, NewsActivity.class, NewsDetailsActivity.class)) {
                Intent intent = new Intent(context, screen).putExtra("data", "[]").putExtra("title", "Shows").putExtra("item", "[]");
                android.app.Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
                assertEquals(theme, themeOf(activity));
                assertToolbarReadable(activity);
            }
        }
    }

    private static int colorOf(View view, int attr) {
        // The attribute is resolved through the view's own themed context. If it is unset, the
        // color comes back as 0.
        TypedArray values = view.getContext().obtainStyledAttributes(new int[]{attr});
        int color = values.getColor(0, 0);
        // TypedArray objects are pooled, so they must be recycled after reading.
        values.recycle();
        return color;
    }

    /**
     * The toolbar's texts, its tinted menu icons and its own icons stand out from its background.
     */
    private static void assertToolbarReadable(android.app.Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar background is assumed to be a ColorDrawable, and any other drawable fails
        // with ClassCastException. calculateContrast also requires this color to be fully opaque.
        int back = ((ColorDrawable) toolbar.getBackground()).getColor();
        // Walks the whole toolbar tree with a stack instead of recursion. Each TextView that has
        // text must reach a contrast of at least 4.5 against the background.
        ArrayDeque<View> views = new ArrayDeque<>(List.of(toolbar));
        while (!views.isEmpty()) {
            View view = views.pop();
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.push(((ViewGroup) view).getChildAt(i));
            }
            if (view instanceof TextView && ((TextView) view).length() > 0) {
                assertTrue(ColorUtils.calculateContrast(((TextView) view).getCurrentTextColor(), back) >= 4.5);
            }
        }
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            if (toolbar.getMenu().getItem(i).getIcon() != null) {
                // This check uses the theme's toolbarIconColor rather than each drawable's own
                // color. It runs once for every menu item that has an icon, with a lower bound of
                // 3.
                assertTrue(ColorUtils.calculateContrast(colorOf(toolbar, R.attr.toolbarIconColor), back) >= 3);
            }
        }
        // Only the drawer toggle's arrow drawable exposes a color, so other navigation icons are
        // skipped here. colorControlNormal is always checked below.
        if (toolbar.getNavigationIcon() instanceof DrawerArrowDrawable) {
            assertTrue(ColorUtils.calculateContrast(((DrawerArrowDrawable) toolbar.getNavigationIcon()).getColor(), back) >= 3);
        }
        assertTrue(ColorUtils.calculateContrast(colorOf(toolbar, androidx.appcompat.R.attr.colorControlNormal), back) >= 3);
    }

    @Test
    public void pushMessageShowsOnceWithImage() throws Exception {
        // The message is stored before MainActivity starts, so the start has to show it.
        new PrefManager(context).addPushData("Title", "Hello viewers", "http://media.example/upload/push/bridge.png");
        // The server answers from the files under stubs/sample-data, and try-with-resources stops
        // it when the block ends.
        try (StandInServer server = new StandInServer(new File("stubs/sample-data"))) {
            server.start();
            start();
            // Other dialogs may be showing too, so the first AlertDialog among all shown dialogs
            // is picked.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                    .filter(shown -> shown instanceof AlertDialog).findFirst().get();
            assertEquals("Hello viewers", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // The image is the first child of the frame placed in the dialog's custom panel.
            ViewGroup frame = (ViewGroup) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
            ImageView image = (ImageView) frame.getChildAt(0);
            StandIn.await(() -> server.requests().contains("GET http://media.example/upload/push/bridge.png"));
            // The image counts as loaded only once it has a drawable and a non-zero laid-out
            // height.
            StandIn.await(() -> image.getDrawable() != null && image.getHeight() > 0);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        idle();
        // Confirming clears the stored message, which is the second entry of getPushData.
        assertEquals("", new PrefManager(context).getPushData()[1]);
        ShadowDialog.reset();
        // After the dialogs are reset, a fresh start must show no dialog, so the message appears
        // only once.
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backClosesDrawerThenAsksBeforeLeaving() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.snackView);
        // The drawer is opened without animation so that it is fully open straight away.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        idle();
        // computeScroll drives the drawer's close animation to its end between the idle calls, so
        // isDrawerOpen reads the final state.
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        AlertDialog dialog = latestAlert();
        assertEquals("Are you sure you want to exit?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button dismisses the exit dialog and leaves the activity running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming finishes the activity and launches the home screen, which is an intent with
        // the CATEGORY_HOME category.
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
