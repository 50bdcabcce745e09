/*
 * Wraps a MediaRecorder that writes AMR-NB from the microphone into files under the cache folder's
 * voice directory. start opens the recorder and notes the start time, getTime measures from that
 * time, and stop or cancel release the recorder. mRecorder being non-null is what marks a
 * recording in progress. The directory depends on UserManager having been initialised with a
 * context.
 */
package com.cydelor.challenge.push.im.record;

import android.media.MediaRecorder;
import android.os.SystemClock;

import com.cydelor.challenge.ChallengeSdk;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.common.utils.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice message from the microphone into a file of the module's cache folder.
 */
public class RecordManager {
    /**
     * The longest recording, in seconds.
     */
    public static final int MAX_TIME = 30;
    /**
     * The errors of a recording: no audio was written, the microphone did not start, or it was
     * shorter than a second.
     */
    public static final int ERROR_NO_AUDIO = 0;
    public static final int ERROR_START = 1;
    public static final int ERROR_TOO_SHORT = 3;

    private MediaRecorder mRecorder;
    private File mFile;
    private long mStartTime;

    private static File getDir() {
        // getContext is null until UserManager.init has run, and this line needs it.
        return new File(UserManager.getInstance().getContext().getCacheDir(), ChallengeSdk.CACHE_DIR + "/voice");
    }

    /**
     * The file a sent voice message is kept in.
     */
    public static String getFileFullName(ChatMessageModel model) {
        // The name is built from sender, receiver and send time, e.g. "a_b_1000.amr". It cannot
        // collide with recording files, which start with "voice_".
        return new File(getDir(), model.fromUid + "_" + model.toUid + "_" + model.sendTime + ".amr").getPath();
    }

    /**
     * Starts recording into a new file named after tag; false when the microphone can't start.
     */
    public boolean start(String tag) {
        MediaRecorder recorder = new MediaRecorder();
        try {
            // createTempFile fails when the directory is missing, so it is made first. mkdirs does
            // nothing if it already exists.
            getDir().mkdirs();
            // createTempFile adds a unique middle part, so two takes with the same tag get
            // different files.
            mFile = File.createTempFile("voice_" + tag + "_", ".amr", getDir());
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(mFile.getPath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            LogUtils.e("RecordManager", e.toString());
            recorder.release();
            if (mFile != null) {
                mFile.delete();
            }
            return false;
        }
        // The recorder is kept only after start succeeded, so isRecording stays false when start
        // fails.
        mRecorder = recorder;
        // uptimeMillis does not advance in deep sleep, so getTime measures time while the device
        // is awake.
        mStartTime = SystemClock.uptimeMillis();
        return true;
    }

    public boolean isRecording() {
        return mRecorder != null;
    }

    /**
     * Whole seconds recorded so far.
     */
    public int getTime() {
        // Integer division truncates, so 1999 ms reads as 1 second.
        return (int) ((SystemClock.uptimeMillis() - mStartTime) / 1000);
    }

    /**
     * Ends the recording and returns its file.
     */
    public String stop() {
        try {
            // Must only be called while recording, since mRecorder is used without a null check.
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stopped before any audio came: the file stays empty
            LogUtils.e("RecordManager", e.toString());
        }
        mRecorder.release();
        mRecorder = null;
        return mFile.getPath();
    }

    public void cancel() {
        // This stops the recording and then removes the file it wrote.
        new File(stop()).delete();
    }
}
