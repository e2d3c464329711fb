/*
 * Downloads a resource file in the background, unpacks it when it is a .7z archive, and reports
 * the outcome to a listener on the main thread. doInBackground expects four strings: URL, output
 * directory, file name and extension. The bytes stream into a temp_-prefixed sibling that is
 * renamed to the final path once the copy ends. Each failure point records an analytics event
 * tagged with the resource id. mUrl is set during the background work and read in onPostExecute.
 */
package com.cydelor.storyart.resource;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.cydelor.common.utils.SevenZUtils;
import com.cydelor.storyart.stat.EventReporter;
import com.cydelor.storyart.util.CloseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TemplateDownloadResourceTask extends AsyncTask<String, Void, Boolean> {

    /**
     * The listener and the three ints are only handed back to the listener on success.
     */
    private ResourceDownloadListener mDownloadListener;
    private int mPosition;
    private int mResourceID, mResourceType;
    private String mUrl;

    public TemplateDownloadResourceTask(ResourceDownloadListener downloadListener, int position, int id, int type) {
        mDownloadListener = downloadListener;
        mPosition = position;
        mResourceID = id;
        mResourceType = type;
    }

    /**
     * For "a/b/c.7z" this gives "a/b/temp_c.7z"; null or a path with no slash comes back
     * unchanged.
     */
    private String getTempPath(String path) {
        if (path == null) {
            return path;
        }

        int index = path.lastIndexOf("/");
        if (index < 0) {
            return path;
        }
        String fileName0 = path.substring(0, index);
        String fileName1 = path.substring(index + 1);
        return fileName0 + File.separator + "temp_" + fileName1;
    }

    /**
     * Renames each subdirectory of path to path plus targetName. flag holds only the result of the
     * last rename, and the error event fires when no directory exists or that rename failed.
     */
    private void renameDirectoryName(String path, String targetName) {
        File file = new File(path);
        File[] fileList = file.listFiles();
        boolean flag = false;
        for (File aFile : fileList) {
            if (aFile.isDirectory()) {
                File file2 = new File(aFile.getPath());
                flag = file2.renameTo(new File(path + targetName));
                Log.d("TemplateRename", "success = " + flag);
            }
        }
        if (!flag) {
            EventReporter.onEvent("File_Rename_Result_Error" + mResourceID);
        }
    }

    public boolean downloadFileFromNet(String url, String outDir, String fileName, String fileType) {
        mUrl = url;
        File dir = new File(outDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Joined without separators, so outDir must end with one, e.g. "/d/t/" + "abc" + ".7z".
        String filePath = outDir + fileName + fileType;

        boolean result = downloadFileFromNet(url, filePath, true);
        if (result) {
            // Only .7z files are extracted; other types stay on disk and log a type event while
            // result remains true.
            if (fileType.equalsIgnoreCase(".7z")) {
                File file = new File(filePath);

                if (file.exists()) {
                    //解压
                    try {
                        SevenZUtils.extract7z(filePath, outDir, false);
                        // Renaming happens only when outDir contains the file name, e.g. outDir
                        // "/d/abc/" with name "abc".
                        if (outDir.contains(fileName)) {
                            renameDirectoryName(outDir, fileName);
                        } else {
                            EventReporter.onEvent("File_Rename_Error_" + mResourceID);
                        }
                        // The archive is deleted after a successful extraction.
                        file.delete();
                    } catch (Exception e) {
                        result = false;
                        EventReporter.onEvent("File_Unzip_Error_" + mResourceID);
                        e.printStackTrace();
                    }
                } else {
                    EventReporter.onEvent("File_Not_Exit_" + mResourceID);
                    Log.d("TemplateDownload", "file not exist");
                }
            } else {
                EventReporter.onEvent("File_Type_Error_" + mResourceID);
            }
        } else {
            EventReporter.onEvent("File_Result_Error_" + mResourceID);
        }
        return result;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // Parameter order: URL, output directory, file name, extension.
        return downloadFileFromNet(params[0], params[1], params[2], params[3]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        //下载结束后回调下载监听
        if (mDownloadListener != null) {
            // result is the download outcome, and false when extraction throws; rename failures
            // still count as success.
            if (result) {
                mDownloadListener.onDownloadSucceed(mUrl, mPosition, mResourceID, mResourceType);
            } else {
                mDownloadListener.onDownloadFailed("failed");
            }
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Returns false on an empty argument, a non-200 response or any exception, each with its own
     * event.
     */
    protected boolean downloadFileFromNet(String url, String filePath, boolean isDownlaodAndReplace) {
        boolean isSuccess = false;
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream fos = null;
        String tempPath;

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            EventReporter.onEvent("File_Para_Error_" + mResourceID);
            return isSuccess;
        }

        try {
            URL httpurl = new URL(url);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(httpurl.openConnection());
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            // Asking for identity encoding keeps the saved bytes identical to the served file.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();

            int resCode = conn.getResponseCode();
            if (resCode != HttpURLConnection.HTTP_OK) {
                EventReporter.onEvent("File_Res_Code_Error_" + mResourceID);
                return isSuccess;
            }

            conn.getContentLength();
            in = conn.getInputStream();
            tempPath = getTempPath(filePath);
            // Writing to the temp name keeps a partial download off the final path until the copy
            // completes.
            fos = new FileOutputStream(new File(tempPath));
            byte[] data = new byte[4096];
            int length;

            while ((length = in.read(data)) != -1) {
                fos.write(data, 0, length);
            }
            File file = new File(tempPath);
            file.renameTo(new File(filePath));

            isSuccess = true;
        } catch (Exception e) {
            EventReporter.onEvent("File_Res_Load_Error_" + mResourceID);
        } finally {
            // Runs on every exit, including the early return on a bad response code.
            CloseUtils.closeQuietly(fos);
            CloseUtils.closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }

        return isSuccess;
    }
}
