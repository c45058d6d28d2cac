/*
 * Gson model of the sliders answer; the list starts empty, so a missing sliders key yields an
 * empty list.
 */
package com.drasato.mbctv.model.response;

import com.drasato.mbctv.model.LiveTv;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LiveTvResponse {

    @SerializedName("sliders")
    private List<LiveTv> liveTvList = new ArrayList<>();

    public List<LiveTv> getLiveTvList() {
        return liveTvList;
    }
}
