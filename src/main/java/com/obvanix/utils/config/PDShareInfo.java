/*
 * A plain holder of one share request, filled by setters and read by getters, with no check on the
 * codes.
 */
package com.obvanix.utils.config;

/**
 * What the game shares: platform 1 a chat, 2 moments; type 1 text, 2 photo, 3 web page, 5 music,
 * 6 video.
 */
public class PDShareInfo {
    /**
     * Starts at 0, which is neither listed platform code, and nothing here rejects other values.
     */
    private int sharePlatform;
    /**
     * Also starts at 0, and an unlisted type such as 4 passes through unchecked.
     */
    private int shareType;
    private String title;
    private String text;
    /**
     * imagePath and url are stored as given and are null until set.
     */
    private String imagePath;
    private String url;

    public int getSharePlatform() {
        return sharePlatform;
    }

    public void setSharePlatform(int sharePlatform) {
        this.sharePlatform = sharePlatform;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
