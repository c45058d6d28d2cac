/*
 * Serializable pair of medium and high quality thumbnail entries with plain getters and setters;
 * either stays null until set.
 */
package com.drasato.mbctv.model.youtubePlaylist;

import java.io.Serializable;

public class ThumbnailImages implements Serializable{

    private MediumQuality medium;
    private HighQuality high;

    public MediumQuality getMedium() {
        return medium;
    }

    public void setMedium(MediumQuality medium) {
        this.medium = medium;
    }

    public HighQuality getHigh() {
        return high;
    }

    public void setHigh(HighQuality high) {
        this.high = high;
    }
}
