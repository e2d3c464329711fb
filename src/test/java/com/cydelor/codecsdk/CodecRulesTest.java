package com.cydelor.codecsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;

import com.cydelor.codecsdk.base.core.AudioTranscoder;
import com.cydelor.codecsdk.base.error.ErrorMessages;
import com.cydelor.codecsdk.base.param.ClipParam;
import com.cydelor.codecsdk.base.strategy.DecodeStrategy;
import com.cydelor.codecsdk.base.strategy.TimeRange;
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;
import com.cydelor.codecsdk.base.strategy.VideoPtsManager;
import com.cydelor.codecsdk.mediacodec.CodecFactoryMC;
import com.cydelor.codecsdk.mediacodec.buffer.BufferDequeuer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CodecRulesTest {

    /** Frames every 40 ms from 0 to 360, key frames at 0 and 200, as the native reader fills it. */
    private static VideoPtsManager ptsManager() throws Exception {
        VideoPtsInfo info = new VideoPtsInfo();
        // addPtsDts and notifyFinish are called by reflection, the way the native reader fills the
        // info.
        Method add = VideoPtsInfo.class.getDeclaredMethod("addPtsDts", float.class, float.class, boolean.class);
        add.setAccessible(true);
        // Filled from 360 down to 0, ten frames; pts % 200 == 0 marks only 0 and 200 as key
        // frames.
        for (int pts = 360; pts >= 0; pts -= 40) {
            add.invoke(info, (float) pts, (float) pts, pts % 200 == 0);
        }
        Method finish = VideoPtsInfo.class.getDeclaredMethod("notifyFinish");
        finish.setAccessible(true);
        finish.invoke(info);
        VideoPtsManager manager = new VideoPtsManager();
        manager.setPtsInfo(info);
        // 400 is where the last key section ends, as checked for the target 250.
        manager.setLimitPts(400);
        return manager;
    }

    @Test
    public void ptsLookupFindsNearestFrameAndKeyFrameSection() throws Exception {
        VideoPtsManager manager = ptsManager();
        // 55 is 15 ms from 40 and 25 ms from 80, so it maps to 40; 65 maps to 80; 999 is held to
        // the last frame, 360.
        assertEquals(40, manager.findNearestPts(55));
        assertEquals(80, manager.findNearestPts(65));
        assertEquals(360, manager.findNearestPts(999));
        TimeRange section = manager.findKeyPtsSection(120);
        assertEquals(0, section.getStart());
        assertEquals(200, section.getEnd());
        // A target on the first key frame gets the section that starts there.
        assertEquals(200, manager.findKeyPtsSection(0).getEnd());
        // Past the last key frame the section runs to the limit.
        assertEquals(400, manager.findKeyPtsSection(250).getEnd());
        // Without pts info the target passes through, raised to the limit section's start.
        VideoPtsManager empty = new VideoPtsManager();
        // With no pts info, 30 is raised to the section start 100, but 350, past the end 300, is
        // returned unchanged.
        empty.setLimitSection(new TimeRange(100, 300));
        assertEquals(100, empty.findNearestPts(30));
        assertEquals(350, empty.findNearestPts(350));
        // A start after its end is invalid.
        assertFalse(new TimeRange(5, 3).isValid());
    }

    @Test
    public void decodeStrategySeeksWaitsOrTakesFromTheBuffer() throws Exception {
        DecodeStrategy strategy = DecodeStrategy.create(ptsManager());
        // An empty buffered range means nothing is decoded yet, so the choice is WAIT.
        strategy.setBufferedPts(new TimeRange());
        assertEquals(DecodeStrategy.DecodeState.WAIT, strategy.chooseStrategy(100));
        strategy.setBufferedPts(new TimeRange(100, 160));
        // Margin and window are 40 ms at level 1.
        assertEquals(DecodeStrategy.DecodeState.SEEK, strategy.chooseStrategy(60));
        assertEquals(DecodeStrategy.DecodeState.IDLE, strategy.chooseStrategy(61));
        assertEquals(DecodeStrategy.DecodeState.IDLE, strategy.chooseStrategy(200));
        // Far ahead: seek when the buffer has not reached the target's key frame, else wait.
        strategy.setTargetPts(300);
        assertEquals(200, strategy.getKeyPtsStart());
        // The buffer ends at 160, before 200, so it cannot reach the target: SEEK. Once it holds
        // 200–240 the answer is WAIT.
        assertEquals(DecodeStrategy.DecodeState.SEEK, strategy.chooseStrategy(300));
        strategy.setBufferedPts(new TimeRange(200, 240));
        assertEquals(DecodeStrategy.DecodeState.WAIT, strategy.chooseStrategy(300));
    }

    @Test
    public void bufferQueueTakesTheEarliestFrameWithinTolerance() {
        BufferDequeuer queue = new BufferDequeuer();
        for (long pts : new long[]{100, 140, 180}) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // The presentation time is in µs, pts * 1000; the buffer index is the pts itself.
            info.set(0, 10, pts * 1000, 0);
            queue.queueOutputBuffer(null, (int) pts, info);
        }
        assertEquals(100, queue.getPtsRange().getStart());
        assertEquals(180, queue.getPtsRange().getEnd());
        // With tolerance 10 nothing is near enough to 160; with -20, 140 is taken out and 180
        // stays the range end.
        assertNull(queue.take(160, 10));
        assertEquals(140, queue.take(160, -20).getPts());
        assertEquals(180, queue.getPtsRange().getEnd());
        MediaCodec.BufferInfo end = new MediaCodec.BufferInfo();
        end.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        queue.queueOutputBuffer(null, 9, end);
        assertEquals(2, queue.size());
        assertTrue(queue.isEos());
    }

    @Test
    public void transcoderRejectsBadParamsWithTheirMessages() {
        final List<String> events = new ArrayList<>();
        AudioTranscoder transcoder = CodecFactoryMC.createAudioTranscoder(RuntimeEnvironment.getApplication());
        // Synchronous, so every callback has fired by the time transcode returns and events can be
        // read at once.
        transcoder.setSynchronous(true);
        AudioTranscoder.Callback callback = new AudioTranscoder.Callback() {
            public void onStart(AudioTranscoder t) { events.add("start"); }
            public void onProgress(AudioTranscoder t, float p) { }
            public void onError(AudioTranscoder t, int code, String msg) { events.add(code + " " + msg); }
            public void onCancel(AudioTranscoder t) { }
            public void onFinish(AudioTranscoder t) { events.add("finish"); }
        };
        ClipParam param = new ClipParam();
        param.srcPath = "/sdcard/a.m4a";
        param.dstPath = "/sdcard/a.aac";
        // The first job is refused with -1 after start; the second has start equal to end at 500
        // and is refused with code 11.
        transcoder.transcode(param, callback);
        param.dstPath = RuntimeEnvironment.getApplication().getFilesDir() + "/clip.mp4";
        param.startTimeMs = 500;
        param.endTimeMs = 500;
        transcoder.transcode(param, callback);
        assertEquals("start", events.get(0));
        assertTrue(events.get(1).startsWith("-1 "));
        assertEquals("start", events.get(2));
        assertEquals("11 " + ErrorMessages.getMessage(11), events.get(3));
        // Each refused job gives start and one error, never finish.
        assertEquals(4, events.size());
        // Code 106 has an empty message.
        assertEquals("", ErrorMessages.getMessage(106));
    }
}
