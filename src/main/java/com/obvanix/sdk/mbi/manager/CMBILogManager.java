package com.obvanix.sdk.mbi.manager;

import android.content.Context;

import com.obvanix.sdk.mbi.util.LogUtils;

/**
 * The SDK's own numbered events, sent as event lines like the game's.
 */
public class CMBILogManager {

    /**
     * The line is built at the call, so its time field is the moment the event is sent.
     */
    public static void printEventLog(Context context, String source, String eventID, String remark) {
        MBILogManager.sendHttpGameEvent(context, eventID, LogUtils.getGameEventContent(context, source, eventID, remark));
    }
}
