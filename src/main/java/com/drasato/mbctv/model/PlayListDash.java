package com.drasato.mbctv.model;

import com.google.gson.annotations.SerializedName;

/**
 * One playlist of the backend's playlist answer: the row title and its YouTube playlist id.
 */
public class PlayListDash {

    private String title;
    @SerializedName("playlist_id")
    private String playListId;

    public String getTitle() {
        return title;
    }

    public String getPlayListId() {
        return playListId;
    }
}
