package com.cydelor.common.utils;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Extracts .7z archives (commons-compress with xz).
 */
public class SevenZUtils {

    /**
     * Extracts every entry of src under destDir, keeping the archive's folders. With deleteSource
     * true the archive is deleted afterwards. Entries that would land outside destDir are refused.
     */
    public static void extract7z(String src, String destDir, boolean deleteSource) throws IOException {
        File dest = new File(destDir);
        // The trailing separator stops a sibling such as "/data/out2" from passing the prefix test
        // for "/data/out". An entry naming destDir itself fails the test too.
        String destPath = dest.getCanonicalPath() + File.separator;
        try (SevenZFile archive = new SevenZFile(new File(src))) {
            SevenZArchiveEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = archive.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                // Canonical paths resolve ".." and symlinks, so "../x" is caught here. Entries
                // written before the throw stay on disk.
                if (!out.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("Entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int len;
                    // read returns -1 at the end of the current entry, which ends this loop.
                    while ((len = archive.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                    }
                }
            }
        }
        // Reached only after the archive has closed without error, so a failed extraction keeps
        // its source.
        if (deleteSource) {
            new File(src).delete();
        }
    }
}
