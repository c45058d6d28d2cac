/*
 * Gson model of an activity item. The item and each of its nested parts are Serializable, so a
 * whole item can be written with Java serialization.
 */
package com.drasato.mbctv.model.youtube;

import com.drasato.mbctv.model.youtubePlaylist.ThumbnailImages;

import java.io.Serializable;

/**
 * One item of a YouTube activities answer; only uploads carry contentDetails.upload.
 */
public class YoutubeVideos implements Serializable {

    private Snippet snippet;
    private ContentDetails contentDetails;

    public Snippet getSnippet() {
        return snippet;
    }

    public ContentDetails getContentDetails() {
        return contentDetails;
    }

    /**
     * Also the base of the playlist item snippet, which adds the video's resource id to these
     * fields.
     */
    public static class Snippet implements Serializable {
        private String title;
        private String publishedAt;
        private ThumbnailImages thumbnails;

        public String getTitle() {
            return title;
        }

        public String getPublishedAt() {
            return publishedAt;
        }

        /**
         * ThumbnailImages comes from the playlist model package and is shared with playlist items
         * through this snippet.
         */
        public ThumbnailImages getThumbnails() {
            return thumbnails;
        }
    }

    public static class ContentDetails implements Serializable {
        private Upload upload;

        public Upload getUpload() {
            return upload;
        }
    }

    public static class Upload implements Serializable {
        private String videoId;

        public String getVideoId() {
            return videoId;
        }
    }
}
