/*
 * A mutable message summary. The fields are public, with a getter and setter only for remainTime.
 */
package com.oblania.speedDocUserApp.bean;

public final class MessageBean {
    public String type;
    public String targetId;
    public String title;
    public String chatTime;
    public String videoTime;
    public String videoEnd;
    public String remainTime;

    /**
     * Returns the same value as the public remainTime field; the accessors add no checks.
     */
    public String getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(String remainTime) {
        this.remainTime = remainTime;
    }

    /**
     * Leaves every field null.
     */
    public MessageBean() {
    }

    /**
     * Sets five fields; videoEnd and remainTime stay null.
     */
    public MessageBean(String type, String targetId, String title, String chatTime, String videoTime) {
        this.type = type;
        this.targetId = targetId;
        this.title = title;
        this.chatTime = chatTime;
        this.videoTime = videoTime;
    }


    /**
     * Omits videoEnd. remainTime prints as 'null' when unset.
     */
    @Override
    public String toString() {
        return "MessageBean{" +
                "type='" + type + '\'' +
                ", targetId='" + targetId + '\'' +
                ", title='" + title + '\'' +
                ", chatTime='" + chatTime + '\'' +
                ", videoTime='" + videoTime + '\'' +
                ", remainTime='" + remainTime + '\'' +
                '}';
    }


}
