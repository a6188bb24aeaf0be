package com.lormevio.sports.fitness.adapter;

/**
 * One row of a mixed list: what it shows and which view type shows it.
 */
public class FeedItem {

    public Object data;
    public int type;

    public FeedItem(Object data, int type) {
        this.data = data;
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
