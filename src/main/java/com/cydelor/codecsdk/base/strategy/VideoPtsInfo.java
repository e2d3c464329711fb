package com.cydelor.codecsdk.base.strategy;

import com.cydelor.common.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The video pts info object.
 */
public final class VideoPtsInfo implements Serializable {

    private static final String TAG = "VideoPtsInfo";

    // 所有的关键帧pts值
    private long[] keyPts = new long[0];

    // 所有的pts值
    private long[] pts = new long[0];

    private long[] dts;

    // pts 到 dts 的映射关系
    private final Map<Long, Long> pts2Dts = new HashMap<Long, Long>();

    // 临时保存的pts值
    private final ArrayList<Long> tmpPtsList = new ArrayList<Long>(1);

    // 临时保存的关键帧pts值
    private final ArrayList<Long> tmpKeyPtsList = new ArrayList<Long>(1);

    // Flag: pts and dts are valid or not
    private boolean isValid = false;

    /**
     * Fractional pts and dts are truncated toward zero; dts is only logged and never stored.
     */
    private void addPtsDts(float pts, float dts, boolean isKeyFrame) {
        // 保存
        tmpPtsList.add((long) pts);

        // 如果是关键帧，保存改pts值
        if (isKeyFrame) {
            tmpKeyPtsList.add((long) pts);
        }
        LogUtils.verbose(TAG, "pts: " + pts + ", dts: " + dts + ", isKey: " + isKeyFrame); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * 当所有的数据已经全部读取完成后，统计相关的数据信息.
     */
    private void notifyFinish() {
        // 统计所有的关键帧pts值
        int length = tmpKeyPtsList.size();
        // Copies the collected values into primitive arrays; with nothing collected both stay
        // empty, not null.
        keyPts = new long[length];
        for (int i = 0; i < length; i++) {
            keyPts[i] = tmpKeyPtsList.get(i);
        }

        // 统计所有的pts值
        length = tmpPtsList.size();
        pts = new long[length];
        for (int i = 0; i < length; i++) {
            pts[i] = tmpPtsList.get(i);
        }

        // 排序
        Arrays.sort(pts);
        Arrays.sort(keyPts);

        // 删除临时数据
        tmpKeyPtsList.clear();
        tmpPtsList.clear();
        LogUtils.verbose(TAG, "keyPts count: " + keyPts.length + ", pts count: " + pts.length); //$NON-NLS-1$ //$NON-NLS-2$

        // 通信通知
        isValid = true;
    }

    /**
     * Get key frame pts values of current media.
     * @return All keyframe's pts or an empty array if not set
     */
    public long[] getKeyPts() {
        // Returns the live array, not a copy, so a caller that changes it changes this object.
        return keyPts;
    }

    /**
     * Get all frame pts values of current media.
     * @return All frame's pts or an empty array if not set
     */
    public long[] getPts() {
        return pts;
    }

    /**
     * Check whether the Pts info is valid or not.
     * @return Yes, valid.
     */
    public boolean isValid() {
        return this.isValid;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("VideoPtsInfo{"); //$NON-NLS-1$
        builder.append("\nkeyPts=").append(Arrays.toString(keyPts)); //$NON-NLS-1$
        builder.append(", \npts=").append(Arrays.toString(pts)); //$NON-NLS-1$
        builder.append('}');
        return builder.toString();
    }
}
