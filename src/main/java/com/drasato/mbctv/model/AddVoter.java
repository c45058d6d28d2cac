/*
 * Gson-mapped reply holding an error flag, message, OTP and voter id, all read-only with no
 * setters.
 */
package com.drasato.mbctv.model;

import com.google.gson.annotations.SerializedName;

public class AddVoter {

    private boolean error;
    private String message;
    private Long otp;
    /**
     * The JSON key "voterid" fills this field.
     */
    @SerializedName("voterid")
    private int voterId;

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public Long getOtp() {
        return otp;
    }

    public int getVoterId() {
        return voterId;
    }

}
