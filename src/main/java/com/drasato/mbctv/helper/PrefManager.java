package com.drasato.mbctv.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and caches. No getter returns null.
 */
public class PrefManager {

    private static final String NIGHT_MODE = "night_mode";
    private static final String EVENT_ID = "event_id";
    private static final String PUSH_TITLE = "push_title";
    private static final String PUSH_TEXT = "push_text";
    private static final String PUSH_IMAGE = "push_image";
    private static final String NEWS_ITEM = "news_item_";
    private static final String VIEW = "view";

    private final SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences("mbctv", Context.MODE_PRIVATE);
    }

    public boolean getNightMode() {
        return pref.getBoolean(NIGHT_MODE, false);
    }

    public void setNightMode(boolean nightMode) {
        pref.edit().putBoolean(NIGHT_MODE, nightMode).apply();
    }

    /**
     * The id of the last event voted in from this phone.
     */
    public String getEventId() {
        return pref.getString(EVENT_ID, "");
    }

    public void addEventId(String eventId) {
        pref.edit().putString(EVENT_ID, eventId).apply();
    }

    /**
     * The waiting push message: title, text and image link; empty strings when there is none.
     */
    public String[] getPushData() {
        return new String[]{pref.getString(PUSH_TITLE, ""), pref.getString(PUSH_TEXT, ""),
                pref.getString(PUSH_IMAGE, "")};
    }

    public void addPushData(String title, String text, String image) {
        pref.edit().putString(PUSH_TITLE, title).putString(PUSH_TEXT, text)
                .putString(PUSH_IMAGE, image).apply();
    }

    /**
     * The cached news list (JSON) of feed number position.
     */
    public String getNewsItem(int position) {
        return pref.getString(NEWS_ITEM + position, "");
    }

    public void setNewsItem(int position, String json) {
        pref.edit().putString(NEWS_ITEM + position, json).apply();
    }

    /**
     * The video list layout: "normal" or "expand".
     */
    public String getView() {
        return pref.getString(VIEW, "normal");
    }

    public void setView(String view) {
        pref.edit().putString(VIEW, view).apply();
    }
}
