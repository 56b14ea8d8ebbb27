/*
 * Holds comment statistics for a deal: a comment count, a shop comment count, an overall score and
 * per-aspect scores, exposed through getters and setters.
 */
package com.raltelio.bean;

import java.io.Serializable;

public class GrouponComment implements Serializable {

    private static final long serialVersionUID = 3801843751907482132L;
    /**
     * Counts default to 0, so an unset count and a genuine zero look the same.
     */
    private int commentCount;
    /**
     * Overall score and match score are floats, while service, environment, taste, delivery and
     * schedule scores are ints, so a value like 4.5 survives only in the float fields.
     */
    private float score;
    private int shopCommentCount;
    /**
     * Casting a fractional value into these int scores truncates toward zero, e.g. 4.7 becomes 4.
     */
    private int scoreService;
    private int scoreEnvironment;
    private int scoreTaste;
    private float scoreMatch;
    private int scoreDelivery;
    private int scoreSchedule;
    
    public int getCommentCount() {
        return commentCount;
    }
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
    public float getScore() {
        return score;
    }
    public void setScore(float score) {
        this.score = score;
    }
    public int getShopCommentCount() {
        return shopCommentCount;
    }
    public void setShopCommentCount(int shopCommentCount) {
        this.shopCommentCount = shopCommentCount;
    }
    public int getScoreService() {
        return scoreService;
    }
    public void setScoreService(int scoreService) {
        this.scoreService = scoreService;
    }
    public int getScoreEnvironment() {
        return scoreEnvironment;
    }
    public void setScoreEnvironment(int scoreEnvironment) {
        this.scoreEnvironment = scoreEnvironment;
    }
    public int getScoreTaste() {
        return scoreTaste;
    }
    public void setScoreTaste(int scoreTaste) {
        this.scoreTaste = scoreTaste;
    }
    public float getScoreMatch() {
        return scoreMatch;
    }
    public void setScoreMatch(float scoreMatch) {
        this.scoreMatch = scoreMatch;
    }
    public int getScoreDelivery() {
        return scoreDelivery;
    }
    public void setScoreDelivery(int scoreDelivery) {
        this.scoreDelivery = scoreDelivery;
    }
    public int getScoreSchedule() {
        return scoreSchedule;
    }
    public void setScoreSchedule(int scoreSchedule) {
        this.scoreSchedule = scoreSchedule;
    }
    /**
     * Static accessor for the serialization version constant.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
    
  
}
