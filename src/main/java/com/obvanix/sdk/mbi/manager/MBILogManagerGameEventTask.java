/*
 * Runs one game event on MBILogManager's scheduler thread. It builds the payload, uploads it
 * through MBILogManager, then writes it as a line to gameevent.log. If printLogLine reports
 * failure, it rebuilds the payload and writes once more. Any exception goes to the shared
 * MBILogManager logger.
 */
package com.obvanix.sdk.mbi.manager;

import android.content.Context;

import com.obvanix.sdk.mbi.util.LogUtils;

final class MBILogManagerGameEventTask implements Runnable {
    final Context context;
    final String eventID;
    final String mremark;

    MBILogManagerGameEventTask(Context context, String eventID, String mremark) {
        this.context = context;
        this.eventID = eventID;
        this.mremark = mremark;
    }

    @Override
    public void run() {
        try {
            // 发送http请求
            String content = LogUtils.getGameEventContent(context, "", eventID, mremark);
            MBILogManager.sendHttpGameEvent(context, eventID, content);

            // 写入本地gameevent日志文件
            boolean written = LogUtils.printLogLine(context, content, "gameevent.log");
            // The retry rebuilds the content instead of reusing it, and the second write's result
            // is ignored, so there are at most two write attempts.
            if (!written) {
                //写入失败时重试一次
                content = LogUtils.getGameEventContent(context, "", eventID, mremark);
                LogUtils.printLogLine(context, content, "gameevent.log");
            }

        } catch (Exception e) {
            // An exception while building or sending the payload skips the file write for this
            // event.
            MBILogManager.log.e(e);
        }


    }
}
