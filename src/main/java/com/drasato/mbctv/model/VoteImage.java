package com.drasato.mbctv.model;

/**
 * The backend's open voting event; its photo is empty when no event is open.
 */
public class VoteImage {

    private Event event;

    public Event getEvent() {
        return event;
    }

    public static class Event {
        private int id;
        private String photo;

        public int getId() {
            return id;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
