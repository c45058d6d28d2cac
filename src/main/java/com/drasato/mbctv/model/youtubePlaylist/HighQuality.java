/*
 * Gson model of one thumbnail size; only its url key is read, into imageUrl.
 */
package com.drasato.mbctv.model.youtubePlaylist;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HighQuality implements Serializable {

    @SerializedName("url")
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
