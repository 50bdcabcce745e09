/*
 * Plays a video file on a GLSurfaceView by driving a native player through the long handle kept in
 * nativeHandle. setDataSource creates that handle. Control calls such as start, pause, seek, loop
 * and release are queued with queueEvent, so they run on the GL thread between frames in the order
 * they were made. Each frame, onDrawFrame asks the native side to draw and then throttles the
 * loop. PCM bytes passed to onPCMDataAvailable are played through an AudioTrack that is created on
 * first use and guarded by this object's monitor, which stopAudioTrack shares; video info,
 * progress, completion and YUV data go to optional listeners.
 */
package com.cydelor.bzmedia.widget;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.cydelor.bzmedia.glutils.BZOpenGlUtils;
import com.cydelor.bzmedia.utils.BZLogUtil;

import javax.microedition.khronos.opengles.GL10;

public class BZVideoView extends BZBaseGLSurfaceView{
    private static final String TAG = "bz_BZVideoView";

    private String videoPath;
    private long videoDuration;
    private int videoRotate;
    private float videoFps = 30;
    /**
     * Zero means no player exists. setDataSource sets it and the queued release step clears it;
     * every native call receives it.
     */
    protected long nativeHandle = 0;
    private AudioTrack audioTrack;
    /**
     * Holds the elapsedRealtime of the last limitFrameRate call. Its starting value of 0 makes the
     * first elapsed time huge, so the first frame never sleeps.
     */
    private long frameStartTimeMs;
    private int audioBufSize;
    private float volume = 1.0f;
    private OnCompletionListener onCompletionListener;
    private OnProgressChangedListener onProgressChangedListener;
    private OnDecodeDateAvailableListener onDecodeDateAvailableListener;
    /**
     * Volatile because release writes it on the caller's thread while onPCMDataAvailable reads it
     * on whichever thread delivers audio; once set, no new AudioTrack is built.
     */
    private volatile boolean isRelease;


    public BZVideoView(Context context) {
        this(context, null);
    }

    public BZVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        if (BZOpenGlUtils.detectOpenGLES30()) {
            setEGLContextClientVersion(3);
        } else {
            setEGLContextClientVersion(2);
            BZLogUtil.d(TAG, "OpenGL ES 3.0 not supported on device");
        }

        // Asks for 8-bit red, green, blue and alpha, with no depth or stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setRenderer(this);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    /**
     * Sleeps for whatever is left of the frame budget, measured from the end of the previous call.
     * For example, 33 fps gives 1000/33 = 30 ms by integer division, so a frame that took 12 ms
     * sleeps 18 ms. framesPerSecond must be above zero, because integer division by zero throws.
     */
    protected void limitFrameRate(int framesPerSecond) {
        long expectedTimeMs = 1000 / framesPerSecond;
        long elapsedTimeMs = SystemClock.elapsedRealtime() - frameStartTimeMs;
        long sleepTimeMs = expectedTimeMs - elapsedTimeMs;
        if (sleepTimeMs > 0) {
            SystemClock.sleep(sleepTimeMs);
        }
        // The timestamp is taken after the sleep, so the next budget also counts time spent
        // outside onDrawFrame.
        frameStartTimeMs = SystemClock.elapsedRealtime();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        videoPlayerOnDrawFrame(nativeHandle, 0);
        if(onDrawFrameListener != null){
            onDrawFrameListener.onDrawFrame(0);
        }
        // Caps drawing at about one frame per 30 ms, whatever videoFps reports.
        limitFrameRate(33);
    }

    public int setDataSource(String videoPath) {
        this.videoPath = videoPath;
        // The handle is kept only in nativeHandle, and the method returns 0 whatever the native
        // init gives back.
        nativeHandle = videoPlayerInit(videoPath, false);
        return 0;
    }

    /**
     * Runs on the caller's thread, unlike the queued control methods.
     */
    public long videoPlayerOnDrawFrame(int setYuvDataCB) {
        return videoPlayerOnDrawFrame(nativeHandle, setYuvDataCB);
    }

    public long videoPlayerGetCurrentAudioPts() {
        return videoPlayerGetCurrentAudioPts(nativeHandle);
    }

    public String getVideoPath() {
        return videoPath;
    }

    private native long videoPlayerOnDrawFrame(long handle, int setYuvDataCB);
    public native long videoPlayerGetCurrentAudioPts(long handle);

    protected native int videoPlayerViewPort(long handle, int x, int y, int width, int height);

    private native void videoPlayerOnPause(long handle);

    private native int videoPlayerRelease(long handle);

    private native void videoPlayerPause(long handle, boolean pause);

    private native void videoPlayerSeek(long handle, long videoPts, long audioPts);

    private native void videoPlayerSetPlayLoop(long handle, boolean isPlayLoop);

    private native void setAllFrameIsKey(long handle, boolean isAllFrameKey);

    //开始seek
    private native void videoPlayerStartSeek(long handle);
    //停止seek
    private native void videoPlayerStopSeek(long handle);

    public native long videoPlayerInit(final String videoPath, boolean isPreview);

    /**
     * Queued runnables read nativeHandle when they run, not when they are queued, so they use
     * whichever handle exists at that moment, or 0 after release.
     */
    public void setAllFrameIsKeyFrame(final boolean isAllFrameKey){
        queueEvent(new Runnable() {
            @Override
            public void run() {
                setAllFrameIsKey(nativeHandle, isAllFrameKey);
            }
        });
    }

    public void setPlayLoop(final boolean isPlayLoop){
        queueEvent(new Runnable() {
            @Override
            public void run() {
                videoPlayerSetPlayLoop(nativeHandle, isPlayLoop);
            }
        });
    }

    //开始播放视频
    public void start(){
        // Continuous rendering is restored so that frames are drawn again. pause switches to
        // RENDERMODE_WHEN_DIRTY, so the GL thread only draws after requestRender.
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                videoPlayerPause(nativeHandle, false);
            }
        });
    }

    //暂停视频
    public void pause() {
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                videoPlayerPause(nativeHandle, true);
            }
        });
    }

    public void release() {
        isRelease = true;
        // The native release is queued onto the GL thread like every other player call, so it
        // runs after the frame or event that is using the handle. The handle is cleared before
        // the native release, so events queued after this see 0 instead of the released handle.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                long handle = nativeHandle;
                nativeHandle = 0;
                videoPlayerRelease(handle);
            }
        });
        // Runs at once on the caller's thread, not queued. Because isRelease is already set,
        // onPCMDataAvailable cannot create a new track after this.
        stopAudioTrack();
    }

    @Override
    public void onPause() {
        // The native pause is queued before super.onPause() pauses the GL thread.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                videoPlayerOnPause(nativeHandle);
            }
        });
        super.onPause();
    }

    protected void onYUVDataAvailable(byte[] yuvData, int width, int height) {
        // A null buffer or a non-positive size is logged and dropped without reaching the
        // listener.
        if (yuvData == null || width <=0 || height <= 0) {
            BZLogUtil.e(TAG, "yuvData --width=" + width + "--height=" + height);
            return;
        }
        BZLogUtil.d(TAG, "onYUVDataAvailable");
        if (onDecodeDateAvailableListener != null) {
            onDecodeDateAvailableListener.onYUVDataAvailable(yuvData, width, height);
        }
    }

    protected void onVideoPlayCompletion(int isCompletionSuccess) {
        if(onCompletionListener != null) {
            // Any positive native value counts as success.
            onCompletionListener.onCompletion(isCompletionSuccess > 0);
        }
    }

    protected void onProgressChanged(float progress) {
        if(onProgressChangedListener != null) {
            onProgressChangedListener.onProgressChanged(progress);
        }
    }

    protected void onVideoInfoAvailable(int width, int height, int rotate, long duration, float videoFps) {
        this.videoWidth = width;
        this.videoHeight = height;
        this.videoRotate = rotate;
        this.videoDuration = duration;
        this.videoFps = videoFps;
        // A 90 or 270 rotation swaps the stored size to match the displayed orientation; for
        // example, 1920x1080 with rotate 90 becomes 1080 wide and 1920 high.
        if (videoRotate == 90 || videoRotate == 270) {
            videoWidth = height;
            videoHeight = width;
        }
        // The viewport is recomputed on the GL thread from the new size.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                calcViewport();
            }
        });
        BZLogUtil.d(TAG, "onVideoInfoAvailable videoWidth=" + width + "--videoHeight=" + height + "--videoRotate=" + videoRotate + "--videoFps=" + videoFps);
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public float getVideoFps() {
        return videoFps;
    }

    protected void onPCMDataAvailable(byte[] pcmData, int length) {
        if(onDecodeDateAvailableListener != null){
            // The listener may return a different array, and that array is the one written to the
            // track.
            pcmData = onDecodeDateAvailableListener.onPCMDataAvailable(pcmData);
        }
        synchronized (this) {
            // The track is built on the first audio chunk. The release check sits inside the same
            // lock as stopAudioTrack, so the two cannot interleave.
            if(audioTrack == null && !isRelease) {
                try {
                    // 44100 Hz, mono, 16-bit PCM
                    audioBufSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, audioBufSize, AudioTrack.MODE_STREAM);
                    // Applies the stored volume, so a setVolume call made before the first audio
                    // still takes effect.
                    audioTrack.setStereoVolume(volume, volume);
                    audioTrack.play();
                } catch (Exception e) {
                    BZLogUtil.e(TAG, e);
                }
            }
            // If creation threw, the track is still null and the chunk is dropped.
            if (audioTrack != null) {
                audioTrack.write(pcmData, 0, length);
            }
        }
    }

    private void stopAudioTrack() {
        synchronized (this) {
            // Pending data is flushed, then the track is stopped and released; errors are logged,
            // and the field is nulled in every case.
            if (audioTrack != null) {
                try {
                    audioTrack.flush();
                    audioTrack.pause();
                    audioTrack.stop();
                    audioTrack.release();
                } catch (Throwable e) {
                    BZLogUtil.e(TAG, e);
                }
            }
            audioTrack = null;
        }
    }

    public void setVolume(float volume) {
        // The value is stored so that a track created later starts at this volume.
        this.volume = volume;
        if (audioTrack != null) {
            try {
                audioTrack.setStereoVolume(this.volume, this.volume);
            } catch(Throwable e) {
                BZLogUtil.e(TAG, e);
            }
        }
    }

    public void setOnDecodeDateAvailableListener(OnDecodeDateAvailableListener listener){
        this.onDecodeDateAvailableListener = listener;
    }

    public void seek(float progress) {
        // Converts a fraction into a video pts in the same units as videoDuration; for example,
        // 0.25 of 60000 gives 15000. -1 is passed as the audio pts.
        seek((long)(videoDuration * progress), -1);
    }

    public void seek(final long videoPts, final long audioPts) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                videoPlayerSeek(nativeHandle, videoPts, audioPts);
            }
        });
    }

    @Override
    protected boolean calcViewport(){
        // Only when the base class reports success is the new rectangle pushed to the native
        // player on the GL thread and a redraw requested; the method returns true either way.
        if(super.calcViewport()){
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    videoPlayerViewPort(nativeHandle, mDrawViewport.x, mDrawViewport.y, mDrawViewport.width, mDrawViewport.height);
                }
            });
            requestRender();
        }
        return true;
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.onProgressChangedListener = onProgressChangedListener;
    }

    //开始seek
    public void startSeek(){
        queueEvent(new Runnable() {
            @Override
            public void run() {
                videoPlayerStartSeek(nativeHandle);
            }
        });
    }

    //停止seek
    public void stopSeek(){
        queueEvent(new Runnable() {
            @Override
            public void run() {
                videoPlayerStopSeek(nativeHandle);
            }
        });
    }

    /**
     * onPCMDataAvailable returns the buffer that will actually be played.
     */
    public interface OnDecodeDateAvailableListener {
        byte[] onPCMDataAvailable(byte[] pcmData);

        void onYUVDataAvailable(byte[] yuvData, int width, int height);
    }

    public interface OnCompletionListener {
        void onCompletion(boolean isCompletionSuccess);
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(float progress);
    }
}
