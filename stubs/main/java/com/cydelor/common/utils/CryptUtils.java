package com.cydelor.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the app's own resource cipher, which is not in the tree and by the owner's rules is
 * not rewritten: it decodes nothing. decrypt always fails, so an enciphered resource yields no data.
 */
public class CryptUtils {

    public static void decrypt(InputStream in, OutputStream out) throws IOException {
        throw new IOException("resource cipher not available");
    }
}
