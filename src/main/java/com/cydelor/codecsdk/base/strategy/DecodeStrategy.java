/*
 * Decides for a desired display time whether decoding should stay idle, seek or wait, by comparing
 * that time with the range already buffered and with the key-frame interval around it. Callers
 * supply the buffered range through setBufferedPts and the target through setTargetPts, which asks
 * the VideoPtsManager for the key-frame section holding the target; chooseStrategy reads both
 * pieces of state. The level sets the two tolerances used in that comparison.
 */
package com.cydelor.codecsdk.base.strategy;

import com.cydelor.common.utils.LogUtils;

/**
 * Decode strategy.
 */
public final class DecodeStrategy {

    /**
     * Only levels 1 and 2 change the tolerances; any other level keeps the values the previous
     * level set.
     */
    private int level = 1;

    /**
     * Stays -1000 until setTargetPts runs, and getKeyPtsStart falls back to it while no key-frame
     * section is known.
     */
    private volatile long lastTargetPts = -1000;
    private final TimeRange keyPtsSection = new TimeRange();
    private volatile TimeRange bufferedPts = new TimeRange(0, 0);
    private int seekMargin = 30;
    private int bufferWindow = 100;

    // 数据
    private final VideoPtsManager ptsManager;

    private DecodeStrategy(VideoPtsManager mgr) {
        this.ptsManager = mgr;
        // Level is 1 at this point, so the field defaults 30 and 100 are replaced by 40 and 40
        // before any use.
        applyLevel();
    }

    public static DecodeStrategy create(VideoPtsManager mgr) {
        return new DecodeStrategy(mgr);
    }

    private void applyLevel() {
        if (level == 1) {
            this.bufferWindow = 40;
            this.seekMargin = 40;
        } else if (level == 2) {
            this.bufferWindow = 1;
            this.seekMargin = 5;
        }
    }

    public long getKeyPtsStart() {
        // 如果没有数据，则返回初始
        long start = keyPtsSection.getStart();
        // A start below 0 means no section was found, e.g. before any setTargetPts call or with no
        // key frames.
        if (start < 0) {
            start = lastTargetPts;
        }
        return start;
    }

    public int getBufferWindow() {
        return bufferWindow;
    }

    public long getLastTargetPts() {
        return lastTargetPts;
    }

    public int getLevel() {
        return level;
    }

    public void setBufferedPts(TimeRange pts) {
        bufferedPts = pts;
    }

    public void setLevel(int level) {
        this.level = level;
        applyLevel();
    }

    /**
     * Choose a best strategy state with current buffered pts and targetPts.
     * @param targetPts Desired position in milliseconds to be displayed.
     * @return Best strategy state.
     */
    public int chooseStrategy(long targetPts) {
        if (!bufferedPts.isValid()) {
            LogUtils.info("DecodeStrategy", "buffered pts is inValid: " + bufferedPts.toString()); //$NON-NLS-1$ //$NON-NLS-2$
            return DecodeState.WAIT;
        }

        int strategy = DecodeState.NONE;
        // Needs both loaded pts info and a valid section from the last setTargetPts call.
        boolean hasKeyPts = ptsManager.hasPtsInfo() && keyPtsSection.isValid();
        long ptsStart = bufferedPts.getStart();
        long ptsEnd = bufferedPts.getEnd();
        // Example at level 1 with buffered [1000, 2000]: a target of 960 or less seeks back, 2041
        // or more is ahead, and 961 to 2040 stays idle.
        if (targetPts <= ptsStart - seekMargin) {
            strategy = DecodeState.SEEK;
        } else if (targetPts > ptsEnd + bufferWindow) {
            // Ahead of the buffer, seek only when the key frame before the target lies past the
            // buffered end, e.g. key section [3000, 3500] with end 2000; otherwise waiting lets
            // the buffer catch up.
            if (!hasKeyPts) {
                strategy = DecodeState.WAIT;
            } else {
                if (ptsEnd < keyPtsSection.getStart()) {
                    strategy = DecodeState.SEEK;
                } else {
                    strategy = DecodeState.WAIT;
                }
            }
        } else {
            strategy = DecodeState.IDLE;
        }

        LogUtils.verbose("DecodeStrategy", "-----------------------------------------"); //$NON-NLS-1$
        LogUtils.verbose("DecodeStrategy", "---- buffered pts: " + bufferedPts.toString()); //$NON-NLS-1$
        LogUtils.verbose("DecodeStrategy", "---- target time: " + targetPts); //$NON-NLS-1$
        LogUtils.verbose("DecodeStrategy", "---- keyPts: " + keyPtsSection.toString()); //$NON-NLS-1$
        LogUtils.verbose("DecodeStrategy", "---- strategy: " + DecodeState.nameOf(strategy)); //$NON-NLS-1$
        LogUtils.verbose("DecodeStrategy", "-----------------------------------------"); //$NON-NLS-1$
        return strategy;
    }

    /**
     * Set target position in milliseconds to be displayed.
     * @param targetPts Desired position in milliseconds to be displayed.
     */
    public void setTargetPts(long targetPts) {
        lastTargetPts = targetPts;

        TimeRange section = ptsManager.findKeyPtsSection(targetPts);
        // Copying keeps this final field as the one object read by chooseStrategy; with no key
        // frames the invalid section is copied, so a far-ahead target waits.
        keyPtsSection.copyFrom(section);
    }

    /**
     * Strategy states returned by {@link DecodeStrategy#chooseStrategy(long)}.
     */
    public static class DecodeState {
        public static int NONE = 0;
        public static int IDLE = 1;
        public static int SEEK = 2;
        public static int WAIT = 3;

        /**
         * Indexed by the state values above, so the order must match them; other values print as
         * UnKnown.
         */
        private static final String[] stateNames = {
                "None", "Idle", "Seek", "Wait"
        };

        private static String nameOf(int state) {
            if (state >= 0 && state < stateNames.length) {
                return stateNames[state];
            } else {
                return "UnKnown";
            }
        }
    }
}
