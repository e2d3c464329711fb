/*
 * Collects a snapshot of device details when constructed, and holds the user's email, description
 * and image paths that the feedback screen sets just before posting. The constructor reads most
 * facts synchronously: Build fields, /proc files, external storage stats, the default locale and
 * AppConfig. The GPU name arrives later, on the GL thread, once the GLSurfaceView found in the
 * activity's layout creates its surface. buildSummary joins the hardware facts into one string.
 */
package com.cydelor.storyart.setting.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;

import com.cydelor.storyart.config.AppConfig;

import instagramstory.maker.unfold.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FeedbackDeviceInfo {
    /**
     * Static and written on the GL thread, so it stays null until a surface exists and then
     * carries over to later instances.
     */
    private static String gpuInfo;
    private String description;
    private String email;
    private List<String> images;

    public final String brand = Build.BRAND;
    public final String model = Build.MODEL;
    public final String osVersion = Build.VERSION.RELEASE;
    public final String screenSize;
    public final String cpuName;
    public final String memInfo;
    public final String availableStorage;
    public final String totalStorage;
    public final String language;
    public final String channel;
    public final String packageName;
    private GLSurfaceView glView;

    /**
     * The activity's content view must already be set, since initGpuInfo looks up the GL view in
     * it. The two log calls only record version details and nothing is stored from them.
     */
    public FeedbackDeviceInfo(Activity activity) throws Exception {
        screenSize = readScreenSize(activity);
        cpuName = readCpuName();
        initGpuInfo(activity);
        memInfo = readMemInfo();
        availableStorage = getAvailableStorage(activity.getApplicationContext());
        totalStorage = getTotalStorage(activity.getApplicationContext());
        language = Locale.getDefault().getLanguage();
        channel = AppConfig.getInstance().getCountryCode();

        packageName = activity.getPackageName();

        Log.i("FeedbackInfo","getAppVersion:"+getAppVersion(activity.getApplicationContext()));
        Log.i("FeedbackInfo","getUpdateFromVersion:"+getUpdateVersion(activity.getApplicationContext()));

    }


    /**
     * 获取应用程序版本名称信息
     *
     * @return 当前应用的版本名称
     */
    public static String getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }

    /**
     * Returns only the first line of /proc/cpuinfo, or null if reading fails.
     */
    private String readCpuName() {
        String mCpuName = null;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            mCpuName = br.readLine();
            br.close();
        }catch(IOException e) {
        }
        Log.i("FeedbackInfo","mCpuName:"+mCpuName);
        return mCpuName;
    }

    private String readScreenSize(Activity activity){
        // Formats the size as width*height, for example "1080*1920".
        String mScreenSize = ""+activity.getWindowManager().getDefaultDisplay().getWidth() + "*" + activity.getWindowManager().getDefaultDisplay().getHeight();
        Log.i("FeedbackInfo", "获得手机屏幕宽高："+mScreenSize);
        return mScreenSize;

    }

    private void initGpuInfo(Activity activity) {
        glView = (GLSurfaceView) activity.findViewById(R.id.gl_view);
        // An otherwise empty renderer whose only job is to read GL_RENDERER once the surface is
        // created.
        GLSurfaceView.Renderer renderer = new GLSurfaceView.Renderer() {
            public void onDrawFrame(GL10 gl) {
            }

            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            // Called when the surface is created
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                Log.i("FeedbackInfo", "GpuInfo:" + gl.glGetString(GL10.GL_RENDERER));
                gpuInfo = gl.glGetString(GL10.GL_RENDERER);
            }
        };
        glView.setRenderer(renderer);

    }
    /**
     * Joins the first two lines of /proc/meminfo with a space; if reading fails, both are null and
     * the result is the literal "null null".
     */
    private String readMemInfo() {
        String memInfoFirst = null;
        String memInfoTotal = null;
        String memInfo = null;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            memInfoFirst = br.readLine();
            memInfoTotal = br.readLine();
            br.close();
        } catch (IOException e) {
        }
        Log.i("FeedbackInfo", memInfoFirst + " " +memInfoTotal);
        memInfo = memInfoFirst + " " +memInfoTotal;
        return memInfo;
    }


    /**
     * 获取ROM可用大小
     */
    private String getAvailableStorage(Context context) {
        // Returns null when external storage is not mounted. Otherwise it multiplies available
        // blocks by block size as a long and formats the result: 1,000,000 blocks of 4096 bytes
        // gives 4,096,000,000, which would overflow int.
        String state = Environment.getExternalStorageState();
        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {//如果可用
        //获取外部存储的根目录
            String basePath = Environment.getExternalStorageDirectory().toString();
        //获取StatFs
            StatFs statFs = new StatFs(basePath);
            //重新设置路径
            statFs.restat(basePath);
        //计算资源块（获取block资源）超过18api
            long result = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
            String availableStorage = Formatter.formatFileSize(context,result);
            return availableStorage;
        }else{
            return null;
        }
    }


    /**
     * 获取ROM总大小
     */
    private String getTotalStorage(Context context) {
        // Same steps as getAvailableStorage but with the total block count, giving the whole
        // volume size; null when not mounted.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {//如果可用
        //获取外部存储的根目录
            String basePath = Environment.getExternalStorageDirectory().toString();
        //获取StatFs
            StatFs statFs = new StatFs(basePath);
            //重新设置路径
            statFs.restat(basePath);
        //计算资源块（获取block资源）超过18api
            long result = (long) statFs.getBlockCount() * statFs.getBlockSize();
            String totalStorage = Formatter.formatFileSize(context, result);
        return totalStorage;
        }else{
            return null;
        }
    }

    /**
     * Get user description on this feedback
     *
     * @return content
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get user email on this feedback
     *
     * @return email
     */
    public String getEmail() {
        return email;
    }
    /**
     * Get image path(s) on this feedback
     *
     * @return image path
     */
    public List<String> getImages() {
        return images;
    }

    public String buildSummary() {
        // Concatenates without separators, so a null field appears as "null"; gpuInfo is still
        // null if no surface has been created yet.
        return screenSize + cpuName + gpuInfo + memInfo + totalStorage + availableStorage;
    }
    public String getUpdateVersion(Context context){
        // Returns the "updateVersion" entry of the "FeedbackInfo" preferences, or null when it has
        // never been written.
        SharedPreferences prefs = context.getSharedPreferences("FeedbackInfo", Context.MODE_PRIVATE);
        String updateVersion  = prefs.getString("updateVersion",null);
        return updateVersion;
    }
    /**
     * Forwarded from the activity's onPause and onResume, as GLSurfaceView requires.
     */
    void pauseGl() {
        if (glView != null) { glView.onPause(); }
    }
    void resumeGl() {
        if (glView != null) { glView.onResume(); }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Set by the activity at submit time with paths from the image manager; the list reference is
     * stored as given.
     */
    void setImages(List<String> images) {
        this.images = images;
    }
}
