/*
 * Holds one question as Gson reads it: its id, title and description, its answer and favourite
 * counts, whether it is favourited, and a myAnswerId string.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * A question with its counts.
 */
public class QuestionDetail {
    @Expose
    private int answersCount;
    @Expose
    private int favoritesCount;
    @Expose
    private boolean favorited;
    /**
     * Stays null when the response leaves it out, as does every String field here.
     */
    @Expose
    private String myAnswerId;
    @Expose
    private String id;
    @Expose
    private String title;
    @Expose
    private String description;

    public int getAnswersCount() {
        return answersCount;
    }

    public int getFavoritesCount() {
        return favoritesCount;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public String getMyAnswerId() {
        return myAnswerId;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
