package com.cydelor.codecsdk.base.strategy;

/**
 * Time range for start to end.
 */
public final class TimeRange {

    /**
     * Minus one marks the range as unset; see isValid.
     */
    long start = -1;
    long end = -1;

    public TimeRange() {
    }

    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /**
     * Whether the time range is valid or not: both start and end are >= 0 and start <= end.
     * @return True for valid, False otherwise.
     */
    public boolean isValid() {
        // Example: [0, 0] is valid, while [-1, -1] and [5, 3] are not.
        return start >= 0 && end >= 0 && start <= end;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void set(long start, long end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Copies the values, so later changes to the source do not change this range.
     */
    public void copyFrom(TimeRange section) {
        start = section.start;
        end = section.end;
    }

    @Override
    public String toString() {
        return "[" + start + ", " + end + "]";
    }
}
