package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import voice.VoiceEngine;

/**
 * The game's voice chat: each PGV call drives the voice engine made at init (game start). Before
 * init there is no engine and the calls do nothing. A recording is kept as a file, whose path is
 * the id that plays it.
 */
public class VoiceServicePlugin {
    private static VoiceEngine sEngine;

    public static void PGVInit(Activity activity, int debugMode) {
        if (sEngine == null) {
            sEngine = new VoiceEngine(activity.getApplicationContext());
        }
    }

    private static boolean ready() {
        if (sEngine == null) {
            PlatformLog.d("voice is not initialised");
        }
        return sEngine != null;
    }

    public static void onResume(Activity activity) {
        if (ready()) sEngine.paused = false;
    }

    public static void onPause(Activity activity) {
        if (ready()) sEngine.paused = true;
    }

    public static void PGVLoop(Activity activity) {
        if (ready()) sEngine.poll();
    }

    public static void PGVSetMode(Activity activity, int mode) {
        if (ready()) sEngine.mode = mode;
    }

    public static void PGVJoinNationalRoom(Activity activity, String roomId, int privilege) {
        if (ready()) sEngine.joinRoom(roomId, VoiceEngine.NATIONAL, privilege);
    }

    public static void PGVJoinTeamRoom(Activity activity, String roomId) {
        if (ready()) sEngine.joinRoom(roomId, VoiceEngine.TEAM, 0);
    }

    public static void PGVQuitRoom(Activity activity, String roomId) {
        if (ready()) sEngine.quitRoom(roomId);
    }

    public static void PGVOpenMic(Activity activity) {
        if (ready()) sEngine.mic = true;
    }

    public static void PGVCloseMic(Activity activity) {
        if (ready()) sEngine.mic = false;
    }

    public static void PGVOpenSpeaker(Activity activity) {
        if (ready()) sEngine.speaker = true;
    }

    public static void PGVCloseSpeaker(Activity activity) {
        if (ready()) sEngine.speaker = false;
    }

    public static void PGVStartRecording(Activity activity) {
        if (ready()) sEngine.startRecording();
    }

    public static void PGVStopRecording(Activity activity) {
        try {
            if (ready()) PlatformLog.d("voice recorded to " + sEngine.stopRecording());
        } catch (Exception e) {
            PlatformLog.e(e);
        }
    }

    public static void PGVCancelRecording(Activity activity) {
        if (ready()) sEngine.cancelRecording();
    }

    public static void PGVPlayServerRecordedFile(Activity activity, String fileUrl, String fileId) {
        if (ready() && !sEngine.play(fileId)) PlatformLog.e("no recorded file " + fileId);
    }

    public static void PGVStopPlayRecordedFile(Activity activity) {
        if (ready()) sEngine.stopPlaying();
    }
}
