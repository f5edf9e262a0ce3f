/*
 * Plain holder for one notification row, passed between PDPushResolverHelper and Contents. id is
 * the table's row id, set after insert or when read back, and time is in milliseconds, matching
 * the query bounds.
 */
package com.obvanix.sdk.third.push.sqlite;

/**
 * One scheduled local notification: its title, text and time (milliseconds).
 */
public class PDPushDAO {
    private long id;
    private String title;
    private String content;
    private long time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
