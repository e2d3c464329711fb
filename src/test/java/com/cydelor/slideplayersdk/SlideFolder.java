package com.cydelor.slideplayersdk;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Writes a small slide folder: a Lottie data.json (720x1280, 25 fps) and, for an MV, a compose.json with a text layer. */
public final class SlideFolder {
    /**
     * frames is the Lottie out-point; withCompose adds compose.json and text1.json. The folder is
     * created if missing and existing files are overwritten.
     */
    public static File make(File dir, int frames, boolean withCompose) throws IOException {
        dir.mkdirs();
        write(new File(dir, "data.json"), "{\"w\":720,\"h\":1280,\"fr\":25,\"ip\":0,\"op\":" + frames
                + ",\"assets\":[{\"id\":\"image_0\",\"w\":360,\"h\":640,\"u\":\"images/\",\"p\":\"img_0.jpg\"},{\"id\":\"comp_0\"}]}");
        if (withCompose) {
            // At 25 fps each frame lasts 40 ms: 20 frames give 800 ms.
            int lifetime = frames * 40;
            write(new File(dir, "compose.json"), "{\"version\":\"1\",\"w\":720,\"h\":1280,\"lifetime\":" + lifetime + ",\"fps\":25,"
                    + "\"layers\":[{\"index\":1,\"type\":\"slide\",\"path\":\"data.json\"},"
                    + "{\"index\":2,\"type\":\"dyText\",\"path\":\"text1.json\",\"rect\":[72,128,360,256]},"
                    + "{\"index\":3,\"type\":\"audio\",\"path\":\"music.m4a\"}]}");
            // The text ends halfway: 25 frames give 1000 / 2 = 500 ms.
            write(new File(dir, "text1.json"), "{\"text\":\"Hello\",\"fontSize\":40,\"endTime\":" + lifetime / 2 + "}");
        }
        return dir;
    }

    private static void write(File file, String text) throws IOException {
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }
}
