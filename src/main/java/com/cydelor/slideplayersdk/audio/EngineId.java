/*
 * Immutable key pairing a layer id with an engine type. equals and hashCode use both fields, but
 * compareTo orders by layerId alone, so two ids on the same layer with different types are unequal
 * yet compare as 0.
 */
package com.cydelor.slideplayersdk.audio;

import java.util.Arrays;

/**
 * layer + engine ，unique define a engine
 */
final class EngineId implements Comparable {

    final int layerId;
    final int engineType;

    public EngineId(int layerId, int engineType) {
        this.layerId = layerId;
        this.engineType = engineType;
    }

    public int getEngineType() {
        return engineType;
    }

    public int getLayerId() {
        return layerId;
    }

    @Override
    public int compareTo(Object another) {
        EngineId other = (EngineId) another;
        // Difference of layer ids; layer 3 against layer 5 gives -2, and engineType is ignored.
        return layerId - other.layerId;
    }

    @Override
    public final boolean equals(Object engineId) {
        if (engineId == null) {
            return false;
        }

        Class<?> engineIdCls = engineId.getClass();
        // Requires the exact class, so an object of any other type returns false.
        if (EngineId.class != engineIdCls) {
            return false;
        }

        EngineId id = (EngineId) engineId;
        return layerId == id.layerId
                && engineType == id.engineType;
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares, so equal ids hash alike.
        return Arrays.hashCode(new int[] {layerId, engineType});
    }

    @Override
    public String toString() {
        return "EngineId{" +
                "layerId=" + layerId +
                ", engineType=" + engineType +
                '}';
    }
}
