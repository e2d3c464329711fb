/*
 * Keeps at most one active SPController per integer pool key and creates it on the first acquire.
 * freeze moves a key's controller into a cache with state 2, and recycle removes and returns the
 * cached ones for a key. Both also drop null and destroyed (state 3) entries from the cache. Every
 * public method holds the same lock for the whole of its work on the map and cache.
 */
package com.cydelor.slideplayersdk.controller;

import com.cydelor.common.utils.DebugUtil;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.slideplayersdk.audio.SPControllerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ControllerPool extends PoolBase<SPController> {

    /**
     * Guards activeMap and cache; logStatus and trimCache run only while it is held.
     */
    private final byte[] lock = new byte[0];
    private final HashMap<Integer, SPController> activeMap;
    private final List<SPController> cache;

    public ControllerPool() {
        activeMap = new HashMap<>();
        cache = new ArrayList<>();
    }

    /**
     * The active count covers map entries in state 1; nothing is counted when logging is disabled.
     */
    private void logStatus(String where) {
        if (DebugUtil.isLogDisabled()) {
            return;
        }
        int coreCount = activeMap.size();
        int activeCount = 0;
        Iterator<Map.Entry<Integer, SPController>> kv = activeMap.entrySet().iterator();
        while (kv.hasNext()) {
            Map.Entry<Integer, SPController> one = kv.next();
            SPController v = one.getValue();
            if (v != null && v.isActive()) {
                activeCount++;
            }
        }
        LogUtils.i("SPControllerPool", "[Pool-Status][" + where + "] coreCount: "
                + coreCount + ", coreActiveCount: " + activeCount + ", cacheCount: " + cache.size());
    }

    /**
     * Rebuilds the cache in its existing order, without null or state 3 entries.
     */
    private void trimCache() {
        List<SPController> t = new ArrayList<>();
        int size = cache.size();
        for (int i = 0; i < size; i++) {
            SPController cs = cache.get(i);
            if (cs != null && cs.state != 3) {
                t.add(cs);
            }
        }
        cache.clear();
        if (t.size() > 0) {
            cache.addAll(t);
        }
    }

    /**
     * Lookup and creation share the lock, so concurrent callers with one key get the same
     * controller.
     */
    public SPController acquire(Integer poolKey) {
        SPController controller;
        synchronized (lock) {
            controller = activeMap.get(poolKey);
            if (controller == null) {
                // create
                controller = SPControllerFactory.createControllerWithMode(ControlManager.getInstance().getContext(), true);
                controller.poolKey = poolKey;
                activeMap.put(poolKey, controller);
            }
            // log
            logStatus("create");
        }
        return controller;
    }

    public void freeze(Integer poolKey) {
        synchronized (lock) {
            SPController c = activeMap.remove(poolKey);
            if (c != null) {
                c.state = 2;
                cache.add(c);
            }
            trimCache();
            logStatus("frozen");
        }
    }

    /**
     * E.g. with cache [A key 1, B key 2, C key 1 in state 3], key 1 returns [A] and leaves [B]; C
     * is dropped.
     */
    public List<SPController> recycle(Integer poolKey) {
        List<SPController> t = new ArrayList<>();
        List<SPController> c = new ArrayList<>();
        synchronized (lock) {
            int size = cache.size();
            for (int i = 0; i < size; i++) {
                SPController cs = cache.get(i);
                if (cs != null && cs.state != 3) {
                    if (cs.poolKey == poolKey) {
                        t.add(cs);
                    } else {
                        c.add(cs);
                    }
                }
            }
            cache.clear();
            if (c.size() > 0) {
                cache.addAll(c);
            }
            logStatus("recycleCaches");
        }
        return t;
    }
}
