/*
 * Gson-mapped holder for one string read from the JSON key "api_key".
 */
package com.drasato.mbctv.model;

import com.google.gson.annotations.SerializedName;

public class ApiKey {

    @SerializedName("api_key")
    private String apiKey;

    public String getApiKey() {
        return apiKey;
    }

}
