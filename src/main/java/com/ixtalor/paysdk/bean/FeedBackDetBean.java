/*
 * Serializable record of one feedback entry: the user's message and the reply, each with its
 * creation time, all kept as strings and reachable both as public fields and through getters and
 * setters.
 */
package com.ixtalor.paysdk.bean;

import java.io.Serializable;

public class FeedBackDetBean implements Serializable {

    public String message;
    public String createtime;
    public String replymessage;
    public String replycreatetime;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getReplymessage() {
        return replymessage;
    }

    public void setReplymessage(String replymessage) {
        this.replymessage = replymessage;
    }

    public String getReplycreatetime() {
        return replycreatetime;
    }

    public void setReplycreatetime(String replycreatetime) {
        this.replycreatetime = replycreatetime;
    }

    /**
     * Meant for logging; an unset field prints as the text null inside its quotes, e.g.
     * replymessage='null'.
     */
    @Override
    public String toString() {
        return "FeedBackDetBean{" +
                "message='" + message + '\'' +
                ", createtime='" + createtime + '\'' +
                ", replymessage='" + replymessage + '\'' +
                ", replycreatetime='" + replycreatetime + '\'' +
                '}';
    }
}
