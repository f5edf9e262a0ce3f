/*
 * Static wrappers around one VoiceEngine held in sEngine. PGVInit creates the engine from the
 * application context. Every other call checks it first through ready(), which logs and answers
 * false while there is no engine. A recording goes from PGVStartRecording to PGVStopRecording,
 * which reads the engine's file, posts the bytes to the voice upload URL and reports through
 * uploaded(). Playback fetches a URL with Volley, writes the bytes to a cache file and plays that
 * path.
 */
package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.app.Activity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.utils.network.AsyncHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import voice.VoiceEngine;

/**
 * The game's voice chat: each PGV call drives the voice engine made at init (game start). Before
 * init there is no engine and the calls do nothing. A stopped recording is uploaded to the voice
 * server, and the game gets its URL and id (callBackVoiceUpload), which play it on any device.
 */
public class VoiceServicePlugin {
    /**
     * Shared by all calls and threads. Nothing in this class sets it back to null, so once made it
     * serves every later call.
     */
    private static VoiceEngine sEngine;

    /**
     * Makes an engine only when none exists, so a repeated init keeps the first engine. The
     * application context keeps the engine from holding on to the activity.
     */
    public static void PGVInit(Activity activity, int debugMode) {
        if (sEngine == null) {
            sEngine = new VoiceEngine(activity.getApplicationContext());
        }
    }

    /**
     * Writes a log line on every call made before init, then tells the caller to skip its work.
     */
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
        // A national room carries the caller's privilege. The team room below always joins with
        // privilege 0.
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

    /** Uploads the recording; the game gets success with the file's URL and id, or failure. */
    public static void PGVStopRecording(Activity activity) {
        // Stays null in three cases: no engine, no file from stopRecording, or a failed read. All
        // three end in the failure callback below.
        byte[] recorded = null;
        try {
            // The engine call sits inside the try, so an exception from stopRecording is logged
            // instead of reaching the game.
            File kept = ready() ? sEngine.stopRecording() : null;
            if (kept != null) recorded = Files.readAllBytes(kept.toPath());
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        // Reports failure straight away, without sending any request, so the game still hears how
        // the stop ended.
        if (recorded == null) {
            PlatformLog.d("no voice recording to upload");
            uploaded(null);
            return;
        }
        // Sends the raw file bytes as the request body. The reply is parsed in the first lambda,
        // and a transport error goes to the second.
        AsyncHttpUtils.post(activity, UrlParser.getInstance().getVoiceUploadUrl(), "application/octet-stream", recorded, reply -> {
            JSONObject answer = null;
            try {
                // A reply that is not JSON is logged and leaves answer null, which counts as
                // failure.
                answer = new JSONObject(reply);
            } catch (JSONException e) {
                PlatformLog.e(e);
            }
            // Counts as success only when status is 1 and data is an object.
            // {"status":1,"data":{"url":"u","file_id":"f"}} gives SUCCESS with "u" and "f".
            // {"status":0}, or status 1 without data, gives FAILED.
            uploaded(answer != null && answer.optInt("status") == 1 ? answer.optJSONObject("data") : null);
        }, error -> {
            PlatformLog.e("voice upload failed: " + error);
            uploaded(null);
        });
    }

    /** Tells the game the uploaded file (the server's data: url, file_id), or failure for null. */
    private static void uploaded(JSONObject data) {
        if (data == null) {
            PlatformCallbackHandle.callBackVoiceUpload(Result.FAILED, "", "");
        } else {
            // optString turns a missing key into "", so a success can carry an empty url or id.
            PlatformCallbackHandle.callBackVoiceUpload(Result.SUCCESS, data.optString("url"), data.optString("file_id"));
        }
    }

    public static void PGVCancelRecording(Activity activity) {
        if (ready()) sEngine.cancelRecording();
    }

    /** Fetches a recording from the voice server into the cache, named by its id, and plays it. */
    public static void PGVPlayServerRecordedFile(final Activity activity, String fileUrl, final String fileId) {
        // Before init this returns after ready()'s log and sends no callback.
        if (!ready()) return;
        // A custom Volley request that keeps the body as raw bytes instead of decoding it to text.
        AsyncHttpUtils.add(activity, new Request<byte[]>(Request.Method.GET, fileUrl,
                error -> PlatformLog.e("voice file " + fileId + " not fetched: " + error)) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // HttpHeaderParser turns the response headers into a cache entry, so Volley may
                // serve a repeat fetch of the same URL from its cache.
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] data) {
                // The file name depends only on fileId, so fetching the same id again overwrites
                // the earlier copy.
                File copy = new File(activity.getCacheDir(), "pgv_" + fileId);
                try (FileOutputStream out = new FileOutputStream(copy)) {
                    out.write(data);
                } catch (Exception e) {
                    PlatformLog.e(e);
                    // If writing fails, the method gives up without trying to play the partial
                    // file.
                    return;
                }
                // play reports a path it could not play by returning false, and only that case is
                // logged.
                if (!sEngine.play(copy.getPath())) PlatformLog.e("no recorded file " + fileId);
            }
        });
    }

    public static void PGVStopPlayRecordedFile(Activity activity) {
        if (ready()) sEngine.stopPlaying();
    }
}
