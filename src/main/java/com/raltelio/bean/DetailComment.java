/*
 * Wraps a deal's comment data as an int type code plus one GrouponComment holding counts and
 * scores, both reached through getters and setters.
 */
package com.raltelio.bean;

import java.io.Serializable;

public class DetailComment implements Serializable {

    private static final long serialVersionUID = 6904494821483956657L;
    
    /**
     * No meaning is attached to the type value here; it defaults to 0.
     */
    private int commentType;
    private GrouponComment grouponComment;
    
    public int getCommentType() {
        return commentType;
    }
    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }
    public GrouponComment getGrouponComment() {
        return grouponComment;
    }
    public void setGrouponComment(GrouponComment grouponComment) {
        this.grouponComment = grouponComment;
    }
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
    
    
}
