package com.drasato.mbctv.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the backend's sliderlist: the stream or video link and its slider image.
 */
public class LiveTv {

    private String url;
    @SerializedName("image")
    private String imageUrl;

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
