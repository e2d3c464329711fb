/*
 * Encodes frames into a video file and, when audio paths are set, muxes that video with the audio
 * into the final save path. startEncode clears the failure and cancel flags and, when there is
 * audio, points the encoder at a temporary mp4 while keeping the caller's save path for the muxer.
 * startTranscode then runs the muxer unless an encoder or muxer error has set hasFailed. Per-frame
 * progress is scaled by progressScale, and the mux callbacks fill the remaining share up to 1.
 * setAudioPaths must come before startEncode, and frameCount must be set before frames are
 * reported.
 */
package com.cydelor.slideplayersdk.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.codec.VideoEncoder;
import com.cydelor.codecsdk.base.codec.VideoMuxer;
import com.cydelor.codecsdk.base.factory.CodecFactory;
import com.cydelor.codecsdk.base.param.EncodeParam;
import com.cydelor.codecsdk.base.param.MediaParam;
import com.cydelor.common.utils.CommonFileUtil;
import com.cydelor.slideplayersdk.callback.ResultCallback;
import com.cydelor.slideplayersdk.file.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * description: Describe engine encoding classes
 */
public final class EncodeEngine implements VideoEncoder.EncodeCallback, VideoMuxer.MuxCallback {

    private VideoEncoder encoder;
    private EncodeListener listener;
    private ResultCallback<EncodeEngine> errorCallback;
    private Context context;
    private VideoMuxer transcoder;
    /**
     * Temporary files made by startEncode; they build up across runs until a mux or encode
     * callback calls clearTmpFiles.
     */
    private List<String> tmpFiles = new ArrayList<>();
    private String savePath;
    /**
     * Where the encoder writes when audio is to be mixed; this file becomes the muxer's input.
     */
    private String tmpEncodePath;
    private String tmpDir;
    /**
     * Set by encoder or muxer errors and cleared by startEncode; it stops startTranscode from
     * muxing.
     */
    private boolean hasFailed = false;
    /**
     * Set by cancel and cleared by startEncode; it suppresses onOutputReady.
     */
    private boolean cancelled = false;
    /**
     * Share of overall progress given to frame encoding: 1.0 without audio, or 0.98 with audio so
     * muxing reports the last 0.02.
     */
    private float progressScale;
    private List<String> audioPaths;
    /**
     * Ratio of the last frame the encoder did not report as finished; -1 means none yet, which
     * disables the adjustment in reportFrameProgress.
     */
    private float lastProgress = -1.0f;
    /**
     * Total frames expected and the divisor for frame progress; float division by zero gives
     * Infinity rather than an exception.
     */
    int frameCount;
    public interface EncodeListener {

        void onEncodeStart(final EncodeEngine engine);

        void onEncodeError(final EncodeEngine engine, final int error);

        void onOutputReady(final EncodeEngine engine, final String path);

        void onEncodeProgress(final EncodeEngine engine, final float progress);

        void onEncodeFinish(final EncodeEngine engine);
    }

    public EncodeEngine(Context context, int encodeType) {
        this.context = context;
        Handler workHandler = new Handler(Looper.getMainLooper());
        initEncoder(encodeType);
        initTranscoder();
        progressScale = 1.0f;
    }

    public void setListener(EncodeListener listener) {
        this.listener = listener;
    }

    public void setErrorCallback(ResultCallback<EncodeEngine> errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Encoder initialization
     */
    private void initEncoder(int encodeType) {
        encoder = CodecFactory.createAutoVideoEncoder(context, encodeType);
        encoder.setEncodeCallback(this);
        // Errors through this listener go to errorCallback, while errors through onEncodeError go
        // to the EncodeListener and also delete temp files.
        encoder.setErrorListener(new VideoEncoder.ErrorListener() {
			@Override
			public void onError(VideoEncoder source, int error, String extra) {
                if (errorCallback != null) {
                    errorCallback.onResult(EncodeEngine.this, error, extra);
                }
			}
		});
    }

    /**
     * Initialize the mixing device
     */
    private void initTranscoder() {
		transcoder = CodecFactory.createVideoMuxer(context, 2);
        transcoder.setMuxCallback(this);
        transcoder.setMode(1);
    }



    /**
     * Before the encoding task starts, reset the parameter correlation
     */
    boolean startEncode(EncodeParam encodeParam) {
        if (listener != null) {
            listener.onEncodeStart(this);
        }
        // Flags from a previous run are reset so an earlier failure or cancel does not block this
        // run's mux or output notice.
        hasFailed = false;
        cancelled = false;
        savePath = encodeParam.savePath;
        tmpDir = encodeParam.tmpFileDir;
        // Depends on setAudioPaths having been called already.
        if (hasAudioPaths()) {
            //With audio to mix in, the video is encoded into a temporary file first
            if (!TextUtils.isEmpty(encodeParam.tmpFileDir)) {
                // The current time in milliseconds is part of the name, so each run gets its own
                // file.
                tmpEncodePath =
                        tmpDir + "/tmp_encode_" + System.currentTimeMillis() + ".mp4";
            } else {
                tmpEncodePath = context.getFilesDir().getAbsolutePath() + "/tmp_encode_" + System.currentTimeMillis() + ".mp4";
            }
			FileUtil.createFile(tmpEncodePath);
            // Recorded so clearTmpFiles deletes the file after muxing or on error.
            tmpFiles.add(tmpEncodePath);

            // savePath was read above, so the final destination stays with the muxer while the
            // encoder's parameters carry the temp path.
            encodeParam = encodeParam.copy();
            encodeParam.savePath = tmpEncodePath;
        }
        return encoder.start(encodeParam);
	}

    void endEncode() {
        encoder.stop();
    }

    void pauseEncode() {
        encoder.pause();
    }

    void resumeEncode() {
        encoder.resume();
    }

    /**
     * Whether the audio is included
     */
    boolean hasAudioPaths() {
        return audioPaths != null && audioPaths.size() > 0;
    }

    /**
     * Mixes the encoded video with the audio paths into the save path
     */
    void startTranscode() {
        // Runs only when there is audio to mix and neither the encoder nor the muxer has failed
        // since startEncode; without audio the encoder already wrote straight to savePath.
        if (hasAudioPaths() && !hasFailed) {
            MediaParam mediaParam = new MediaParam();
			// value is the output path, key the encoded video, values the audio tracks and
			// defaultValue the app's external cache directory.
			mediaParam.value = savePath;
            mediaParam.key = tmpEncodePath;
			mediaParam.values = audioPaths;
            mediaParam.defaultValue = context.getExternalCacheDir().getAbsolutePath();
            transcoder.start(mediaParam);
        }
    }

    void release() {
        if (encoder != null) {
            encoder.release();
        }
    }

    void stopTranscode() {
        if (transcoder != null) {
            transcoder.stop();
        }
    }

    /**
     * Report the progress of coding
     */
    boolean reportFrameProgress(VideoFrame frame, int frameIndex) {
        boolean encodeFinish = encoder.encodeFrame(frame);
        float progress;
        if (!encodeFinish) {
            // For example, frame index 49 of 100 that is not finished sets lastProgress to 0.5.
            this.lastProgress = ((float)(frameIndex + 1)) / frameCount;
        }
        progress = ((float) (frameIndex + 1)) / frameCount;
        // A lower ratio than lastProgress is held just above it: with lastProgress 0.5 and frame
        // index 9 of 100, the result is 0.5 + 0.1 * 0.01 / 0.5 = 0.502.
        if (this.lastProgress > 0 && progress < this.lastProgress) {
            progress = this.lastProgress + progress * 0.01f / this.lastProgress;
        }
        if (listener != null) {
            // With audio the value is scaled by 0.98, so 0.5 becomes 0.49.
            listener.onEncodeProgress(this, progress * progressScale);
        }
        return encodeFinish;
    }

    /**
     * Number of frames encoded so far
     */
    int getEncodedFrames() {
        return encoder.getEncodeType();
    }

    void clearTmpFiles() {
        // Paths are deleted and then the list is emptied, so repeated calls from several callbacks
        // do nothing more.
        for (String path: tmpFiles) {
            CommonFileUtil.deleteFile(path);
        }
        tmpFiles.clear();
    }

    /**
     * Cancel the encoding task
     */
    void cancel() {
        cancelled = true;
        // The muxer is cancelled only when audio is set, since only then does startTranscode start
        // it; the encoder is not stopped here.
        if (hasAudioPaths() && transcoder != null) {
            transcoder.cancel();
        }
    }

    void setAudioPaths(List<String> audioPaths) {
        this.audioPaths = audioPaths;
        // Also decides, in startEncode, whether a temp file and muxing are used.
        progressScale = hasAudioPaths() ? 0.98f : 1.0f;
    }

    @Override
    public void onMuxStart(VideoMuxer transcoder) {
        // no-op;
    }

    @Override
    public void onMuxProgress(VideoMuxer transcoder, float progress) {
        // Maps mux progress into the share left after encoding: with a scale of 0.98, mux progress
        // 0.5 gives 0.98 + 0.5 * 0.02 = 0.99.
        progress = progressScale + progress * (1 - progressScale);
        if (listener != null) {
            listener.onEncodeProgress(this, progress);
        }
    }

    /**
     * Notification of coding completion
     */
    @Override
    public void onMuxFinish(VideoMuxer transcoder) {
        if (listener != null) {
            listener.onEncodeFinish(this);
        }
        clearTmpFiles();
    }

    @Override
    public void onMuxSuccess(VideoMuxer transcoder) {
        // A cancelled run still cleans up but does not announce its output path.
        if (listener != null && !cancelled) {
            listener.onOutputReady(this, savePath);
        }
        clearTmpFiles();
    }

    @Override
    public void onMuxError(VideoMuxer transcoder, int error, String extra) {
        // Marks the failure so a later startTranscode call does nothing.
        hasFailed = true;
        if (listener != null) {
            listener.onEncodeError(this, error);
        }
        clearTmpFiles();
	}

	/**
     * Encoding failure
     */
    @Override
    public void onEncodeError(VideoEncoder source, int error, String extra) {
        // Failure here keeps startTranscode from running the muxer.
        hasFailed = true;
        if (listener != null) {
            listener.onEncodeError(this, error);
        }
        clearTmpFiles();
    }
}
