package noise.texture.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** The noise grain texture, from the assets; null when the app ships none. */
public final class NoiseTextureLoader {
    private static final String NOISE_TEXTURE = "adjusts/texture/noise.jpg";

    private NoiseTextureLoader() {
    }

    public static Bitmap load(Context context) {
        // Try-with-resources closes the stream even when decoding fails. decodeStream itself
        // returns null for data it can't decode.
        try (InputStream in = context.getAssets().open(NOISE_TEXTURE)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
