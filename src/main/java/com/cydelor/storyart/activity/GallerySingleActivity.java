package com.cydelor.storyart.activity;

import android.app.Activity;

import java.io.File;

/**
 * Holds the file a camera shot or video recording goes to while the camera runs; the gallery
 * reads it back when the result (request 563) comes. Nothing starts this screen itself.
 */
public class GallerySingleActivity extends Activity {
    /**
     * These are static fields, so the files are lost if the process is killed while the camera
     * runs.
     */
    public static File pickedImageFile;
    public static File pickedVideoFile;
}
