package com.drasato.mbctv.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.drasato.mbctv.R;
import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens: connectivity, messages, dialogs, animations, dates.
 */
public class Utils {

    private static final Pattern LINK = Pattern.compile("https?://[^\\s\"'<>]+");

    private static Dialog loadingDialog;
    private static AlertDialog offlineDialog;
    /**
     * The last snackbar asked for. The snackbar queue holds a waiting one only weakly, so without
     * this a message shown right after another could be collected before its turn and never show.
     */
    private static Snackbar snackbar;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showSnackView(String message, View view) {
        snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Shows the loading dialog, in place of one that is already showing.
     */
    public static void customDialog(Activity activity) {
        dismissDialog();
        loadingDialog = new Dialog(activity);
        loadingDialog.setContentView(new ProgressBar(activity));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Shows the no-connection dialog; its retry button hands itself to the callback.
     */
    public static void offlineDialog(Activity activity, ReloadCallback callback) {
        dismissOfflineDialog();
        offlineDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.network_connection)
                .setPositiveButton(R.string.retry, null)
                .setCancelable(false)
                .show();
        offlineDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(callback::onReload);
    }

    public static void dismissOfflineDialog() {
        if (offlineDialog != null && offlineDialog.isShowing()) {
            offlineDialog.dismiss();
        }
        offlineDialog = null;
    }

    public static void animateView(View view) {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    /**
     * A short bounce of a tapped button.
     */
    public static void animateButtonView(View view) {
        Animation animation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(600);
        animation.setInterpolator(new BounceInterpolator(0.2, 20));
        view.startAnimation(animation);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The YouTube Data API key, kept as a string resource.
     */
    public static String getApiKey(Context context) {
        return context.getString(R.string.youtube_api_key);
    }

    /**
     * The http(s) links of an HTML text, in text order; none for a null text.
     */
    public static String[] extractLinks(String text) {
        List<String> links = new ArrayList<>();
        if (text != null) {
            Matcher matcher = LINK.matcher(text);
            while (matcher.find()) {
                links.add(matcher.group());
            }
        }
        return links.toArray(new String[0]);
    }

    /**
     * An RSS pubDate (RFC 822) in milliseconds; 0 when it can't be read.
     */
    public static long newsDateinMillis(String pubDate) {
        try {
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(pubDate).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * A YouTube publishedAt (ISO 8601) in milliseconds; 0 when it can't be read.
     */
    public static long timeStringtoMilis(String publishedAt) {
        try {
            return Instant.parse(publishedAt).toEpochMilli();
        } catch (DateTimeParseException | NullPointerException e) {
            return 0;
        }
    }
}
