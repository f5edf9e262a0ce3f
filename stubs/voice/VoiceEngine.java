package voice;

import android.content.Context;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Stand-in for the voice chat engine behind VoiceServicePlugin: a voice service, a microphone and
 * a speaker this machine lacks. It keeps the state the calls change (mode, room and its kind,
 * privilege, mic, speaker, recording, playing, paused) and records to a file: 8 kHz 8-bit PCM of
 * silence as long as the recording ran, since no microphone hears anything here.
 */
public class VoiceEngine {
    public static final String NATIONAL = "national";
    public static final String TEAM = "team";
    private static VoiceEngine current;

    private final File dir;
    public int mode;
    public String room;
    public String roomKind;
    public int privilege;
    public boolean mic;
    public boolean speaker;
    public boolean paused;
    public File recording;
    public String playing;
    public int loops;
    private long recordingSince;

    public VoiceEngine(Context context) {
        dir = context.getCacheDir();
        current = this;
    }

    /** What a test does: the engine the program made last. */
    public static VoiceEngine current() {
        return current;
    }

    /** Runs the engine's pending work, as the game's loop asks it to. */
    public void poll() {
        loops++;
    }

    public void joinRoom(String room, String kind, int privilege) {
        this.room = room;
        this.roomKind = kind;
        this.privilege = privilege;
    }

    /** Leaves the room, if it is the one the player is in; mic and speaker go off with it. */
    public void quitRoom(String room) {
        if (room != null && room.equals(this.room)) {
            this.room = null;
            roomKind = null;
            mic = false;
            speaker = false;
        }
    }

    public void startRecording() {
        recording = new File(dir, "pgv_" + System.nanoTime() + ".pcm");
        recordingSince = SystemClock.elapsedRealtime();
    }

    /** Ends the recording and keeps its file, which it returns (null when none ran). */
    public File stopRecording() throws IOException {
        File kept = recording;
        if (kept != null) {
            byte[] silence = new byte[(int) Math.max(1, (SystemClock.elapsedRealtime() - recordingSince) * 8)];
            Arrays.fill(silence, (byte) 0x80);
            try (FileOutputStream out = new FileOutputStream(kept)) {
                out.write(silence);
            }
        }
        recording = null;
        return kept;
    }

    public void cancelRecording() {
        recording = null;
    }

    /** Plays a recorded file (its path as its id); false when there is no such file. */
    public boolean play(String fileId) {
        if (fileId == null || !new File(fileId).isFile()) {
            return false;
        }
        playing = fileId;
        return true;
    }

    public void stopPlaying() {
        playing = null;
    }
}
