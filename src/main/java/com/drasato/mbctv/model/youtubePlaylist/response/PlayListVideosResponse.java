/*
 * Gson target for a JSON object whose "items" array becomes a list of PlayListVideos.
 */
package com.drasato.mbctv.model.youtubePlaylist.response;

import com.google.gson.annotations.SerializedName;
import com.drasato.mbctv.model.youtubePlaylist.PlayListVideos;

import java.util.ArrayList;
import java.util.List;

public class PlayListVideosResponse {

    /**
     * Initialized empty so a response without an "items" key still yields an empty, non-null list.
     */
    @SerializedName("items")
    private List<PlayListVideos> playListVideosList = new ArrayList<>();

    public List<PlayListVideos> getPlayListVideosList() {
        return playListVideosList;
    }

    public void setPlayListVideosList(List<PlayListVideos> playListVideosList) {
        this.playListVideosList = playListVideosList;
    }

}
