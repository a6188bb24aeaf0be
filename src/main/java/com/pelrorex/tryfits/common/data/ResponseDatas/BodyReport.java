package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The body assessment made from a user's profile: colours are "#RRGGBB", progress 0 to 100.
 */
public class BodyReport implements Serializable {
    @Expose
    private int score;
    @Expose
    private double weight;
    @Expose
    private double shape;
    @Expose
    private double bmi;
    @Expose
    private String exceed;
    @Expose
    private String scoreDesc;
    @Expose
    private String weightStart;
    @Expose
    private String weightEnd;
    @Expose
    private String shapeStart;
    @Expose
    private String shapeEnd;
    @Expose
    private String bmiStart;
    @Expose
    private String bmiEnd;
    @Expose
    private String weightDesc;
    @Expose
    private String shapeDesc;
    @Expose
    private String bmiDesc;
    @Expose
    private int weightProgress;
    @Expose
    private int shapeProgress;
    @Expose
    private int bmiProgress;
    @Expose
    private String comment;

    public int getScore() {
        return score;
    }

    public double getWeight() {
        return weight;
    }

    public double getShape() {
        return shape;
    }

    public double getBmi() {
        return bmi;
    }

    public String getExceed() {
        return exceed;
    }

    public String getScoreDesc() {
        return scoreDesc;
    }

    public String getWeightStart() {
        return weightStart;
    }

    public String getWeightEnd() {
        return weightEnd;
    }

    public String getShapeStart() {
        return shapeStart;
    }

    public String getShapeEnd() {
        return shapeEnd;
    }

    public String getBmiStart() {
        return bmiStart;
    }

    public String getBmiEnd() {
        return bmiEnd;
    }

    public String getWeightDesc() {
        return weightDesc;
    }

    public String getShapeDesc() {
        return shapeDesc;
    }

    public String getBmiDesc() {
        return bmiDesc;
    }

    public int getWeightProgress() {
        return weightProgress;
    }

    public int getShapeProgress() {
        return shapeProgress;
    }

    public int getBmiProgress() {
        return bmiProgress;
    }

    public String getComment() {
        return comment;
    }
}
