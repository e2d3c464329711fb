/*
 * Makes every stream it opens pass in full through a StreamCipher's decrypt step into memory
 * before it is handed back. Because the inherited loadBitmap and readText both call openStream,
 * they receive the decrypted bytes unchanged.
 */
package com.cydelor.storyart.core.loader;

import android.content.Context;

import com.cydelor.storyart.common.util.StreamCipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CipherAssetLoader extends BaseAssetLoader {
    private StreamCipher cipher = null;

    public CipherAssetLoader(Context context, String basePath) {
        super(context, basePath);
        this.cipher = new StreamCipher();
    }

    @Override
    protected InputStream openStream(String path) {
        // The whole input is buffered in memory. If decrypt throws, whatever it wrote before
        // failing is still returned as a stream rather than null.
        InputStream raw = super.openStream(path);
        if(raw == null) {
            com.cydelor.storyart.common.media.IoUtils.closeQuietly(raw);
            return null;
        } else {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try {
                this.cipher.decrypt(raw, output);
            } catch (IOException e) {
                e.printStackTrace();
            }
            com.cydelor.storyart.common.media.IoUtils.closeQuietly(output);
            com.cydelor.storyart.common.media.IoUtils.closeQuietly(raw);

            return new ByteArrayInputStream(output.toByteArray());
        }
    }
}
