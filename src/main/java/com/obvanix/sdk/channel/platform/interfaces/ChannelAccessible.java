package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;

/**
 * A channel, loaded by name (com.obvanix.sdk.platform.impl.ChannelAccessImpl): it gets every game
 * job and lifecycle call that a third-party plugin gets and does the job its own way, and answers
 * two questions. Optional jobs (quick login, bind guest, share, QR login, gift-card pay, ...) are
 * methods of the class that GameAccessImpl looks up by name.
 */
public interface ChannelAccessible extends ThirdPluginlAccessible {
    /**
     * Whether this channel offers the job numbered api. Each channel answers for itself, with no
     * shared default here.
     */
    boolean apiAvailable(int api);

    /** Shows the channel's purchase history; false when the channel has none. */
    boolean payHistory(Activity activity);
}
