/*
 * Holds one shared constant, a default layout count of four.
 */
package com.cydelor.storyart;

public class StoryArtConstants
{
    public final static int DEFAULT_LAYOUT_COUNT = 4;
    public StoryArtConstants()
    {
    }
}
