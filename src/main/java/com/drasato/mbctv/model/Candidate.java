/*
 * Gson model of a candidates answer; the list starts empty, so getCandidateList is not null when
 * the JSON has no candidates key.
 */
package com.drasato.mbctv.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The candidates of a voting event.
 */
public class Candidate {

    @SerializedName("candidates")
    private List<CandidateList> candidateList = new ArrayList<>();

    public List<CandidateList> getCandidateList() {
        return candidateList;
    }

    /**
     * One candidate; Gson fills its fields from the id, name and photo keys.
     */
    public static class CandidateList {
        private int id;
        private String name;
        private String photo;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
