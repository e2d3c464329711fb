package com.app.dynamictextlib.animations;

/**
 * How an animated text repeats; value is the form stored in template JSON ("loop_mode").
 */
public enum LOOPMODE {
    ONCE("1"),
    INFINITE("2"),
    /**
     * ALWAYSTAY texts never reach the out stage; they keep repeating the continuous stage.
     */
    ALWAYSTAY("3");

    private final String value;

    LOOPMODE(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
