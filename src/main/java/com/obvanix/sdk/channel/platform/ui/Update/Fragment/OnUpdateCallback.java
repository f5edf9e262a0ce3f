package com.obvanix.sdk.channel.platform.ui.Update.Fragment;

/**
 * Told whether the version check ran (a newer version offered or none) or failed.
 */
public interface OnUpdateCallback {
    /**
     * Called both when no newer version exists and while an update offer is on screen.
     */
    void onSuccess();

    void onFailed();
}
