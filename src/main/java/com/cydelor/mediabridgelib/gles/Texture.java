package com.cydelor.mediabridgelib.gles;

/** A GL texture id with its size. */
public class Texture {
    private final int id;
    private final int width;
    private final int height;

    /**
     * Holds the values only; it neither creates nor deletes the GL texture.
     */
    public Texture(int id, int width, int height) {
        this.id = id;
        this.width = width;
        this.height = height;
    }

    public int getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
