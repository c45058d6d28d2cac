/*
 * Serializable bundle of two lists, one of YoutubeVideos and one of PlayListVideos, so both can be
 * carried together wherever Java serialization is used.
 */
package com.drasato.mbctv.model;

import com.drasato.mbctv.model.youtube.YoutubeVideos;
import com.drasato.mbctv.model.youtubePlaylist.PlayListVideos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListPass implements Serializable {

    /**
     * Both lists start empty rather than null; each setter replaces the list reference, and each
     * getter returns that same list.
     */
    private List<YoutubeVideos> videosList = new ArrayList<>();
    private List<PlayListVideos> playListVideos = new ArrayList<>();

    public List<YoutubeVideos> getVideosList() {
        return videosList;
    }

    public void setVideosList(List<YoutubeVideos> videosList) {
        this.videosList = videosList;
    }

    public List<PlayListVideos> getPlayListVideos() {
        return playListVideos;
    }

    public void setPlayListVideos(List<PlayListVideos> playListVideos) {
        this.playListVideos = playListVideos;
    }
}
