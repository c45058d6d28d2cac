/*
 * Gson model of a YouTube activities answer; items maps to a list that stays empty when the key is
 * absent.
 */
package com.drasato.mbctv.model.youtube.response;

import com.drasato.mbctv.model.youtube.YoutubeVideos;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class YoutubeVideosResponse {

    @SerializedName("items")
    private List<YoutubeVideos> videosList = new ArrayList<>();

    public List<YoutubeVideos> getVideosList() {
        return videosList;
    }
}
