package com.drasato.mbctv.model.youtubePlaylist;

import com.drasato.mbctv.model.youtube.YoutubeVideos;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One item of a YouTube playlistItems answer.
 */
public class PlayListVideos implements Serializable {

    @SerializedName("snippet")
    private SnippetPlaylist snippetPlaylist;

    public SnippetPlaylist getSnippetPlaylist() {
        return snippetPlaylist;
    }

    /**
     * A playlist item's snippet: the video's title, date and thumbnails, and the video it names.
     */
    public static class SnippetPlaylist extends YoutubeVideos.Snippet {
        private ResourceId resourceId;

        public ResourceId getResourceId() {
            return resourceId;
        }
    }

    public static class ResourceId implements Serializable {
        private String videoId;

        public String getVideoId() {
            return videoId;
        }
    }
}
