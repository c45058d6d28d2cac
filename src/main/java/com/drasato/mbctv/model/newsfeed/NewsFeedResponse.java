/*
 * Simple XML model of an RSS feed: the rss root holds one required channel, and the channel's item
 * elements are collected straight into a list.
 */
package com.drasato.mbctv.model.newsfeed;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * An RSS 2.0 document: its channel holds the items.
 */
@Root(name = "rss", strict = false)
public class NewsFeedResponse {

    @Element(name = "channel")
    private Channel channel;

    public Channel getChannel() {
        return channel;
    }

    @Root(name = "channel", strict = false)
    public static class Channel {

        /**
         * inline means the items sit directly inside channel with no wrapper element; a channel
         * without items keeps the empty list.
         */
        @ElementList(entry = "item", inline = true, required = false)
        private List<NewsFeed> newsFeedList = new ArrayList<>();

        public List<NewsFeed> getNewsFeedList() {
            return newsFeedList;
        }
    }
}
