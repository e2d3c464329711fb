package com.cydelor.storyart.common.bean.ex

/**
 * A slide show as the player reads it: canvas size, lifetime (ms), frame rate, global filter file
 * and layers (type slide|video|video1|audio|dyText|image, path relative to the folder, rect x, y, w, h).
 */
class Compose {
    /**
     * These defaults stand when the file omits a key: version "1", 25 fps, no filter and no
     * layers.
     */
    var version: String = "1"
    var w = 0
    var h = 0
    var lifetime = 0
    var fps = 25
    var filter: String? = null
    var layers: MutableList<Layer> = ArrayList()

    class Layer {
        var index = 0
        var blend = 0
        var type: String? = null
        var path: String? = null
        // Four values in the order x, y, w, h.
        var rect: FloatArray? = null
    }
}
