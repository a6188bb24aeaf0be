package com.pelrorex.tryfits.common.data.eventData;

/**
 * Posted when an article was saved as a draft, posted, edited or deleted (a code each).
 */
public class ArticleUpdateData {
    private int type;

    public ArticleUpdateData(int type) {
        this.type = type;
    }
}
