/*
 * Keeps running CancellableTasks in a concurrent map keyed by string so they can be found and
 * cancelled later. addTask overwrites any task already under the same key without cancelling it,
 * and removeTaskByValue finds a task's key by scanning the map.
 */
package com.cydelor.codecsdk.base.codec;

import android.text.TextUtils;

import com.cydelor.codecsdk.base.task.CancellableTask;
import com.cydelor.common.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class CodecTaskManager {

    private static final String TAG = "ICodecTaskManager";

    protected ConcurrentHashMap<String, CancellableTask> tasks = new ConcurrentHashMap<>();

    protected void addTask(String key, CancellableTask task) {
        LogUtils.d(TAG, "add codecTask, key: " + key);
        tasks.put(key, task);
    }

    /**
     * The task leaves the map and is flagged cancelled, so cancelAll no longer sees it.
     */
    protected void cancelTask(CancellableTask task) {
        removeTaskByValue(task);
        task.cancel();
    }

    protected CancellableTask removeTask(String key) {
        LogUtils.d(TAG, "remove codecTask, key: " + key);
        return tasks.remove(key);
    }

    protected void removeTaskByValue(CancellableTask task) {
        String key = null;
        for (Map.Entry<String, CancellableTask> entry : tasks.entrySet()) {
            // Matching is by identity, and only the first key found is removed; a task stored
            // under two keys keeps its other entry.
            if (entry.getValue() != null && entry.getValue() == task) {
                key = entry.getKey();
                break;
            }
        }
        if (!TextUtils.isEmpty(key)) {
            removeTask(key);
        }
    }
}
