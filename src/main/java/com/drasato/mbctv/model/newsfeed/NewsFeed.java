/*
 * Each field is optional, so an item that lacks one leaves that field null; strict false lets
 * Simple XML skip the item's other elements.
 */
package com.drasato.mbctv.model.newsfeed;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One RSS item, read by Simple XML and kept as JSON by Gson.
 */
@Root(name = "item", strict = false)
public class NewsFeed {

    @Element(name = "title", required = false)
    private String title;

    @Element(name = "link", required = false)
    private String link;

    @Element(name = "pubDate", required = false)
    private String pubDate;

    /**
     * Holds the item's HTML description; data = true makes Simple XML write it as a CDATA section.
     */
    @Element(name = "description", required = false, data = true)
    private String fullDescription;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getFullDescription() {
        return fullDescription;
    }
}
