package com.cydelor.codecsdk.base.strategy;

import com.cydelor.common.utils.LogUtils;

/**
 * Video PTS 管理器.
 */
public final class VideoPtsManager {

    // PTS数据
    private VideoPtsInfo ptsInfo = new VideoPtsInfo();

    // 限制时长
    private long limitPts;

    // 限制范围(以毫秒为单位)
    private volatile TimeRange limitSection = new TimeRange();

    /**
     * Only the lower bound of the limit is applied; values above its end pass through unchanged.
     */
    private long clampToLimit(long pts) {
        long clampedPts = pts;
        if (limitSection.isValid() && clampedPts < limitSection.getStart()) {
            clampedPts = limitSection.getStart();
        }
        return clampedPts;
    }

    /**
     * Assumes values are ascending. Outside the array the result collapses to the nearest end
     * value; inside it is the pair around the target.
     */
    private TimeRange findSection(long[] values, long targetPts) {
        TimeRange section = new TimeRange();
        if (values == null || values.length <= 0) {
            return section;
        }

        int len = values.length;
        if (targetPts < values[0]) {
            section.end = section.start = values[0];
            return section;
        } else if (targetPts >= values[len - 1]) {
            section.end = section.start = values[len - 1];
            return section;
        }

        int endIndex = -1;
        for (int i = 1; i < len; i++) {
            // Example: values {0, 100, 200} and target 150 give end index 2 and the section [100,
            // 200]. A target that equals a later element gives [previous, that element].
            if (targetPts <= values[i]) {
                endIndex = i;
                break;
            }
        }

        // Cannot be reached once the bounds checks above pass; the guard still keeps endIndex - 1
        // from going negative.
        if (endIndex <= 0) {
            return section;
        }

        section.start = values[endIndex - 1];
        section.end = values[endIndex];
        return section;
    }

    /**
     * Find key frame interval sections with target position.
     * MUST be from low to high.
     * @return Section found; an invalid section if none is found.
     */
    public TimeRange findKeyPtsSection(long targetPts) {
        long[] keyPts = ptsInfo.getKeyPts();
        TimeRange section = findSection(keyPts, targetPts);

        if (section.isValid()) {
            long lastValue = keyPts[keyPts.length - 1];
            // Past the last key frame, the section is stretched to limitPts, so a target there
            // still gets a section that ends at the limit.
            if (section.start == section.end && section.start == lastValue) {
                section.end = limitPts;
            }
        }

        LogUtils.verbose("VideoPtsManager", "find keyPtsSection: " + section.toString());
        return section;
    }

    /**
     * Find the frame pts nearest to the target position.
     * @param targetPts The desired position to be seeked
     * @return Nearest frame pts, clamped to the limit section.
     */
    public long findNearestPts(long targetPts) {
        long[] ptsValues = ptsInfo.getPts();
        // With one pts or none there is nothing to choose between, so only the limit is applied.
        if (ptsValues == null || ptsValues.length <= 1) {
            LogUtils.verbose("VideoPtsManager", "mLimitPtsSection: " + limitSection.toString());
            return clampToLimit(targetPts);
        }

        TimeRange section = findSection(ptsValues, targetPts);
        if (!section.isValid()) {
            return targetPts;
        }

        long destPts;
        long prevPts = section.start;
        long nextPts = section.end;
        long prevDis = targetPts - prevPts;
        long nextDis = nextPts - targetPts;
        // Ties go to the earlier frame. Example: 100 and 200 with target 150 gives 100.
        if (nextDis < prevDis) {
            destPts = section.end;
        } else {
            destPts = section.start;
        }

        destPts = clampToLimit(destPts);
        LogUtils.verbose("VideoPtsManager", "find nearest pts: " + destPts + ", ori: " + targetPts);
        return destPts;
    }

    /**
     * Get reference to PTS information of the data source.
     * @see #setPtsInfo(VideoPtsInfo)
     */
    public VideoPtsInfo getPtsInfo() {
        return ptsInfo;
    }

    /**
     * Check whether PTS information is set or not.
     * @return Yes, PTS info is set. False otherwise.
     */
    public boolean hasPtsInfo() {
        // Same check as isPtsValid; both report whether notifyFinish has run on the current info.
        return ptsInfo.isValid();
    }

    public boolean isPtsValid() {
        return ptsInfo.isValid();
    }

    /**
     * Set the limit pts of media, unit: millisecond.
     * @param limitPts PTS to be set.
     */
    public void setLimitPts(long limitPts) {
        this.limitPts = limitPts;
    }

    /**
     * Set the desired range in millisecond.
     * @param value The desired range to be set.
     */
    public void setLimitSection(TimeRange value) {
        // The reference is kept, not copied, so later changes by the caller affect the clamping.
        this.limitSection = value;
    }

    /**
     * Set Pts information of the media source.
     * @param info PTS information to be set.
     */
    public void setPtsInfo(VideoPtsInfo info) {
        this.ptsInfo = info;
    }
}
