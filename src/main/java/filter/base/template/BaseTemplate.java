package filter.base.template;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A template is a folder of the app's assets (mRoot); its files are read by their names in that
 * folder.
 */
public class BaseTemplate {

    protected Context mContext;
    public String mRoot;

    public BaseTemplate(Context context, String path) {
        mContext = context;
        mRoot = path;
    }

    public String getPath() {
        return mRoot;
    }

    /**
     * Returns null when the file can't be opened.
     */
    protected InputStream openFileInputStream(String fullPath) {
        // A missing asset comes back as null and not as an exception, so every caller must check
        // for null.
        try {
            return mContext.getAssets().open(fullPath);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The whole file as UTF-8 text, or null when it is missing or can't be read.
     */
    public String loadStringFile(String nameInRoot) {
        // The name is joined to mRoot with a single "/", so mRoot is given without a trailing one.
        InputStream is = openFileInputStream(mRoot + "/" + nameInRoot);
        if (is == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // The stream is read to -1, its end, 1 KB at a time, and the whole file is held in
            // memory.
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, including after a failed read. A failure to
            // close is only logged.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
