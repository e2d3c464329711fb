/*
 * Downloads one file over HTTP on a background thread and, for .7z archives, unpacks it into a
 * named directory. doInBackground passes the four execute parameters to download. download calls
 * downloadFile, which writes a temp file and then renames it, and after that it extracts and moves
 * the result. Progress reaches the listener from the worker thread during the copy. onPostExecute
 * then reports success or failure on the main thread, using the url and name that download stored.
 * Each failure point also sends an error event tagged with resourceId.
 */
package com.cydelor.storyart.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.cydelor.common.utils.SevenZUtils;
import com.cydelor.storyart.common.media.FileUtils;
import com.cydelor.storyart.common.media.IoUtils;
import com.cydelor.storyart.report.HomeErrorReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class DownloadTask extends AsyncTask<String, Void, Boolean> {
    private DownloadListener listener;
    /**
     * url and name are set by download on the worker thread and read later in onPostExecute.
     */
    private String url;
    private String name;
    private int type;
    private int resourceId;
    private int eventCategory;

    public DownloadTask(DownloadListener DownloadListener, int type, int resourceId, int eventCategory) {
        super();
        new HashMap<>();
        this.listener = DownloadListener;
        this.type = type;
        this.resourceId = resourceId;
        this.eventCategory = eventCategory;
    }

    /**
     * Prefixes the file name with temp_; for example, "/a/b/pack.7z" becomes "/a/b/temp_pack.7z".
     * A null path, or one without "/", is returned unchanged.
     */
    private String buildTempPath(String originalPath) {
        if (originalPath == null)
            return originalPath;
        int index = originalPath.lastIndexOf("/");
        if (index < 0) {
            return originalPath;
        }
        String dir = originalPath.substring(0, index);
        String fileName = originalPath.substring(index + 1);
        StringBuilder builder = new StringBuilder(dir);
        builder.append(File.separator);
        builder.append("temp_");
        builder.append(fileName);
        return builder.toString();
    }

    /**
     * Renames each subdirectory of the extraction directory to outputdir. moveResult keeps only
     * the last rename's outcome, so an error is reported when there is no subdirectory or when the
     * last rename fails.
     */
    private void moveExtractedDir(String tempOutputdir, String outputdir) {
        File[] tempChild = new File(tempOutputdir).listFiles();
        boolean moveResult = false;
        for (File file : tempChild) {
            if (file.isDirectory()) {
                File childFile = new File(file.getPath());
                moveResult = childFile.renameTo(new File(outputdir));
            }
        }
        if (!moveResult) {
            HomeErrorReporter.reportError("File_Rename_Result_Error" + resourceId);
        }
    }

    public boolean download(String url, String outputdir, String entryName, String suffix) {
        this.url = url;
        this.name = entryName;
        File outputFile = new File(outputdir);
        if (!outputFile.exists()) {
            outputFile.mkdirs();
        }

        // Example: outputdir "/t/12/", entryName "pack" and suffix ".7z" give "/t/12/pack.7z", so
        // outputdir needs a trailing separator for the file to land inside it.
        String originalPath = outputdir + entryName + suffix;

        boolean result = downloadFile(url, originalPath, true);
        if (result) {
            if (suffix.equalsIgnoreCase(".7z")) {
                File tempIn = new File(originalPath);
                if (!tempIn.exists()) {
                    HomeErrorReporter.reportError("File_Not_Exit_" + resourceId);
                } else {
                    try {
                        // Extracting into a fresh temp_<seconds> directory keeps the old pack in
                        // place until extraction succeeds; only then is that pack deleted and
                        // replaced.
                        String tempOutputdir = outputdir + "temp_" + System.currentTimeMillis() / 1000 + File.separator;
                        File tempFile = new File(tempOutputdir);
                        if (!tempFile.exists()) {
                            tempFile.mkdirs();
                        }
                        SevenZUtils.extract7z(originalPath, tempOutputdir, false);
                        FileUtils.deleteRecursively(new File(outputdir + entryName));
                        moveExtractedDir(tempOutputdir, outputdir + entryName);
                        // The archive is removed once its contents have been moved into place.
                        tempIn.delete();

                    } catch (Exception e) {
                        HomeErrorReporter.reportError("File_Unzip_Error_" + resourceId);
                        e.printStackTrace();
                        result = false;

                    }
                }
            } else {
                // A non-.7z download is reported as an error event, but result stays true, so the
                // listener still hears success.
                HomeErrorReporter.reportError("File_Type_Error_" + resourceId);
            }
        } else {
            HomeErrorReporter.reportError("File_Result_Error_" + resourceId);
        }
        // Reflects the download and, for .7z, whether extraction and move completed without
        // throwing.
        return result;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The parameter order is url, save directory, entry name and suffix, as DownloadStarter
        // passes them.
        return download(params[0], params[1], params[2], params[3]);
    }

    protected boolean downloadFile(String url, String outFilePath, boolean needProgress) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(outFilePath)) {
            HomeErrorReporter.reportError("File_Para_Error_" + resourceId);
            return false;
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL myURL = new URL(url);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myURL.openConnection());
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            // Asking for an unencoded body keeps the bytes read in step with Content-Length, which
            // the progress calculation divides by.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();

            int resCode = conn.getResponseCode();
            if (resCode != HttpURLConnection.HTTP_OK) {
                HomeErrorReporter.reportError("File_Res_Code_Error_" + resourceId);
                return false;
            }
            int fileLen = conn.getContentLength();
            is = conn.getInputStream();

            // Writing to a temp_ file first means outFilePath appears only after the whole body
            // has been copied.
            String tempFilePath = buildTempPath(outFilePath);

            fos = new FileOutputStream(new File(tempFilePath));
            byte[] data = new byte[4 * 1024];// 缓冲空间
            int len = 0;
            int sofar = 0;
            while ((len = is.read(data)) != -1) {
                fos.write(data, 0, len);
                if (needProgress) {
                    sofar += len;
                    if (listener != null) {
                        // Example: 2048 of 8192 bytes gives 25. This call runs on the worker
                        // thread, not the main thread.
                        int progress = (int) (sofar * 100f / fileLen);
                        listener.onDownloading(progress);
                    }
                }
            }
            File file = new File(tempFilePath);
            File newFile = new File(outFilePath);
            file.renameTo(newFile);
            return true;
        } catch (Exception e) {
            HomeErrorReporter.reportError("File_Res_Load_Error_" + resourceId);
            return false;
        } finally {
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean successed) {
        super.onPostExecute(successed);
        if (listener != null) {
            if (successed) {
                listener.onDownloadSucceed(url, type, resourceId, eventCategory, name);
            } else {
                listener.onDownloadFailed("failed");
            }
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }
}
