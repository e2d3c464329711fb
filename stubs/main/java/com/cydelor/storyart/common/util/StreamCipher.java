package com.cydelor.storyart.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the app's own template cipher, which is not in the tree and by the owner's rules is
 * not rewritten: it decodes nothing. decrypt always fails, so CipherAssetLoader hands back an empty
 * stream and an enciphered template yields no text and no images.
 */
public class StreamCipher {

    public void decrypt(InputStream in, OutputStream out) throws IOException {
        throw new IOException("template cipher not available");
    }
}
