/*
 * Gson target for a JSON object whose "playlists" array becomes a list of PlayListDash.
 */
package com.drasato.mbctv.model.response;

import com.google.gson.annotations.SerializedName;
import com.drasato.mbctv.model.PlayListDash;

import java.util.ArrayList;
import java.util.List;

public class PlayListDashResponse {

    /**
     * Starts as an empty list, so it stays non-null when the JSON has no "playlists" key.
     */
    @SerializedName("playlists")
    private List<PlayListDash> playListDashList = new ArrayList<>();

    public List<PlayListDash> getPlayListDashList() {
        return playListDashList;
    }

    public void setPlayListDashList(List<PlayListDash> playListDashList) {
        this.playListDashList = playListDashList;
    }

}
