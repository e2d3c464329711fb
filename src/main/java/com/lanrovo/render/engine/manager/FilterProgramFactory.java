/*
 * Picks which FilterProgram subclass renders a given Filter. It matches the filter's English name,
 * or the last segment of its path, against fixed name lists and falls back to the plain
 * FilterProgram when nothing matches.
 */
package com.lanrovo.render.engine.manager;

import render.effect.filter.program.BlingFilterProgram;
import render.effect.filter.program.VideoMagicFilterProgram;

import com.lanrovo.render.engine.drawing.FilterProgram;
import com.lanrovo.render.engine.drawing.MultiExposureFilterProgram;
import com.lanrovo.render.engine.drawing.RotateFilterProgram;
import com.cydelor.mediabridgelib.bean.Filter;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class FilterProgramFactory {

    private static final String TAG = "FilterProgramFactory";

    //需要旋转的filter
    private static final List<String> rotateFilterList = Arrays.asList(
            new String[]{
                    "Sunny", "Magic", "Believe"
            }
    );

    private static final List<String> multExpoFilterList = Arrays.asList(
            new String[]{
                    "Utopia", "Eden", "Stray", "Graffiti", "Starry", "Dew", "Neon"
            }
    );

    public static final List<String> blingFilterList = Arrays.asList(
            new String[]{
                    "Twinkle", "Glitter", "Sparkle"
            }
    );

    //按文件名匹配的filter
    public static final List<String> videoMagicFilterList = Arrays.asList(
            new String[]{
                    "Ghost", "Dither", "Black", "Seventy", "Illusion", "Xsig"
            }
    );

    /**
     * Checks run in a fixed order, so a name found in more than one list takes the first match:
     * rotate, then file name, then multi-exposure, then bling.
     */
    public static FilterProgram createFilterProgram(Filter filter) {

        String englishName = filter.getEnglishName();

        if (rotateFilterList.contains(englishName)) {
            return new RotateFilterProgram(filter);
        }

        String path = filter.getPath();
        // Takes the text after the last separator, so "/data/filters/Ghost" gives "Ghost". With no
        // separator, lastIndexOf gives -1, the start becomes 0 and the whole path is used. A null
        // path throws NullPointerException here.
        String fileName = path.
                substring(path.lastIndexOf(File.separator) + 1, path.length());
        if (videoMagicFilterList.contains(fileName)) {
            return new VideoMagicFilterProgram(filter);
        }

        if (multExpoFilterList.contains(englishName)) {
            return new MultiExposureFilterProgram(filter);
        }

        if (blingFilterList.contains(englishName)) {
            return new BlingFilterProgram(filter);
        }

        return new FilterProgram(filter);
    }
}
