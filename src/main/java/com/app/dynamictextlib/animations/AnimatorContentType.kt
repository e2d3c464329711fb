package com.app.dynamictextlib.animations

/**
 * What one animator moves: each character, each word, each line, each line's background or the
 * whole text.
 */
enum class AnimatorContentType {
    /**
     * BACKGROUND animators act on each line's background rectangle, delayed per line.
     */
    ALPHABET, WORD, LINE, BACKGROUND, WHOLE_TEXT
}
