package com.cydelor.storyart.common.media;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers: asset copies, recursive deletes, text reads and suffix searches.
 */
public class FileUtils {

    /**
     * Copies the asset folder (or single asset) assetPath to destPath, keeping its tree. A missing
     * asset copies nothing.
     */
    public static void copyAssets(Context context, String assetPath, String destPath) {
        AssetManager assets = context.getAssets();
        try {
            // An asset file lists no children, so an empty or null result means this path is
            // copied as one file.
            String[] children = assets.list(assetPath);
            if (children != null && children.length > 0) {
                new File(destPath).mkdirs();
                for (String child : children) {
                    // Asset paths always use "/", while the destination uses the platform
                    // separator.
                    copyAssets(context, assetPath + "/" + child, destPath + File.separator + child);
                }
                return;
            }
            File dest = new File(destPath);
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            try (InputStream in = assets.open(assetPath); OutputStream out = new FileOutputStream(dest)) {
                copy(in, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles is null for a plain file, so a file goes straight to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // The children's results are ignored. The return value is that of deleting file
                // itself, which fails while any child remains.
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(File file) {
        return deleteRecursively(file);
    }

    /** Reads a whole text file; the context is not needed and may be null. Null when unreadable. */
    public static String readFile(Context context, String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The whole content is collected first and then decoded, so no UTF-8 character is
            // split between buffers.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** Every file under dir, in subfolders too, whose name ends with suffix; never null. */
    public static File[] listFilesBySuffix(File dir, String suffix) {
        List<File> found = new ArrayList<>();
        collect(dir, suffix, found);
        return found.toArray(new File[0]);
    }

    private static void collect(File dir, String suffix, List<File> found) {
        // A null dir, a plain file or an unlistable folder adds nothing.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, suffix, found);
            } else if (child.getName().endsWith(suffix)) {
                found.add(child);
            }
        }
    }

    public static boolean isPathExisting(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        // True when the folder already exists or was just created. A plain file at the path gives
        // false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** A package folder counts as downloaded once it holds a file. */
    public static boolean isDownloaded(String path) {
        // list is null for a missing path or a plain file, so both count as not downloaded, as
        // does an empty folder.
        String[] names = path == null ? null : new File(path).list();
        return names != null && names.length > 0;
    }

    /**
     * Copies a saved story (image or video) into the gallery folder outputDir (DCIM/<album>/) under
     * its own name and asks the media scanner to list it. Null when the copy fails.
     */
    public static Uri saveMediaToGallery(Context context, String path, String outputDir, String album) {
        // A file of the same name already in outputDir is overwritten.
        File dest = new File(outputDir, new File(path).getName());
        if (!copyFile(path, dest.getAbsolutePath())) {
            return null;
        }
        Uri uri = Uri.fromFile(dest);
        // The scanner is told about the copy, not the source, so the gallery lists the new file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        return uri;
    }

    /** Copies one file, creating the target's folder; false when it can't be read or written. */
    public static boolean copyFile(String src, String dst) {
        File dest = new File(dst);
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Moves a file, by rename where it can, else by copy and delete. */
    public static boolean moveFile(File src, File dst) {
        // renameTo can fail, for example between storage volumes, hence the copy fallback.
        if (src.renameTo(dst)) {
            return true;
        }
        // src is deleted only after a complete copy, so a failed copy leaves it in place.
        return copyFile(src.getPath(), dst.getPath()) && src.delete();
    }
    /** A file by its absolute path, any other path as an app asset; null when neither opens. */
    public static InputStream openInputStream(Context context, String path) {
        return openStream(context, path, true);
    }

    /**
     * Opens a file by its absolute path; any other path, when orAsset is set, as an app asset.
     * Null when neither can be opened.
     */
    public static InputStream openStream(Context context, String path, boolean orAsset) {
        if (path == null) {
            return null;
        }
        // Only a path starting with the separator counts as a file. "x/y.png" is looked up as an
        // asset.
        if (path.startsWith(File.separator)) {
            try {
                return new FileInputStream(path);
            } catch (IOException e) {
                return null;
            }
        }
        // A null context skips the asset lookup and gives null.
        if (orAsset && context != null) {
            try {
                return context.getAssets().open(path);
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }
}
