package com.drasato.mbctv.model.youtubePlaylist;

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

    public static class SnippetPlaylist implements Serializable {
        private String title;
        private String publishedAt;
        private ThumbnailImages thumbnails;
        private ResourceId resourceId;

        public String getTitle() {
            return title;
        }

        public String getPublishedAt() {
            return publishedAt;
        }

        public ThumbnailImages getThumbnails() {
            return thumbnails;
        }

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
