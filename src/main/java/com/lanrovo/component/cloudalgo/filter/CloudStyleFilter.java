/*
 * Applies a cloud style to a batch of bitmaps and falls back to the inputs wherever that fails.
 * Each input is validated and compressed to a JPEG file, which is cached by the MD5 of the bitmap
 * so identical images are not written again. The files are uploaded in parallel, and the returned
 * URLs are sent with the style parameters through a single CloudFilterAlgo task. The styled images
 * are then downloaded in parallel and decoded to their input sizes. A null at any stage makes
 * processWithFallback return the input array, and a single missing image is replaced by the input
 * at the same position.
 */
package com.lanrovo.component.cloudalgo.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanrovo.compoent.cloudalgo.common.BaseCloudAlgoTask;
import com.lanrovo.compoent.cloudalgo.common.BitmapUtils;
import com.lanrovo.compoent.cloudalgo.common.CloudAlgoCache;
import com.lanrovo.compoent.cloudalgo.common.CloudAlgoConfig;
import com.lanrovo.compoent.cloudalgo.common.ScreenUtils;
import com.cydelor.storagesdk.StorageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudStyleFilter {
    /**
     * Holds the input array of the latest call. A later call replaces it.
     */
    private static Bitmap[] originalBitmaps;

    /**
     * 提交图片到云算法增加滤镜效果
     *
     * @param context     上下文
     * @param bitmaps     要增加滤镜效果的图片
     * @param styleParams 算法参数
     */
    public static Bitmap[] applyCloudStyle(Context context, Bitmap[] bitmaps, String styleParams) {
        // Records the input array of the latest call.
        originalBitmaps = bitmaps;
        long allTime = System.currentTimeMillis();
        // When the cloud path fails, the result is the caller's own input array, not a copy.
        Bitmap[] result = processWithFallback(context, bitmaps, styleParams);
        long allEndTime = System.currentTimeMillis();

        return result;
    }

    /**
     * 请求云端算法
     *
     * @param styleParams 算法参数
     * @return 如果为null表示失败
     */
    private static Bitmap[] requestCloudStyle(Context context, Bitmap[] bitmaps, String styleParams) {
        // Sizes are recorded per input so that each downloaded image can be decoded back to the
        // size of the input at the same index.
        int[] widths = new int[bitmaps.length];
        int[] heights = new int[bitmaps.length];
        if (context == null) {
            Log.e("CloudFilter", "context is null");
            return null;
        }
        // A new task is made for each batch, so its params, timestamp and sign belong to this
        // request only.
        CloudFilterAlgo task = new CloudFilterAlgo(context);
        task.init();

        //2.上传图片并获取返回的图片url
        long upStartTime = System.currentTimeMillis();
        //3.上传到云端的图片路径
        String[] cacheFiles = new String[bitmaps.length];

        // A null or zero-sized bitmap anywhere aborts the whole batch with null, so the caller
        // gets every input back unchanged.
        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap bitmap = bitmaps[i];

            if (bitmap == null) {
                Log.e("CloudFilter", "input bitmap is null");
                return null;
            } else {
                Log.e("CloudFilter", "getGenerationId:" + bitmap.getGenerationId());
            }

            if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
                Log.e("CloudFilter", "input bitmap is bad.");
                return null;
            }

            widths[i] = bitmap.getWidth();
            heights[i] = bitmap.getHeight();

            //缓存已上传的图片，相同图片不重复上传
            String md5 = BitmapUtils.getBitmapMd5(bitmap);
            // The key is the MD5 of the bitmap, and an empty path or a file that no longer exists
            // counts as a miss. Either case leads to compressing and writing a new file.
            String cacheFilePath = CloudAlgoCache.getInstance().getStoredString(context, md5);
            Log.d("CloudFilter", "cached filePath = " + cacheFilePath);
            if (cacheFilePath.isEmpty() || !new File(cacheFilePath).exists()) {
                //1.压缩图片
                byte[] inputStream = compressBitmapForUpload(context, bitmap);
                //1.1.检查压缩是否成功
                if (inputStream == null) {
                    // A failed compression aborts the batch instead of skipping one image, which
                    // keeps the URL list aligned with the input indexes.
                    return null;
                }

                //将图片写入文件到沙盒,cloud为缓存文件夹，不存在则建立它
                File cacheFile = new File(context.getFilesDir().getAbsolutePath() + "/cloud/");
                if (!cacheFile.exists()) {
                    //不存在
                    cacheFile.mkdirs();
                }
                // The name joins the batch start time and the generation id, for example
                // temp_1700000000000_42.jpg for a batch started at that millisecond.
                cacheFilePath = context.getFilesDir().getAbsolutePath() + "/cloud/temp_" + upStartTime + "_" + bitmap.getGenerationId() + ".jpg";
                Log.d("CloudFilter", "new filePath = " + cacheFilePath);
                task.saveImageToFile(inputStream, cacheFilePath);
                // Maps the MD5 to the new file, so a later call with the same pixels reuses the
                // file and skips compression.
                CloudAlgoCache.getInstance().putStoredString(context, md5, cacheFilePath);
            }
            cacheFiles[i] = cacheFilePath;
        }

        Log.d("CloudFilter", "总耗时=" + (System.currentTimeMillis() - upStartTime));
        // Returns one URL per path in input order. After an exception it returns only the URLs
        // collected so far, and the size check below then rejects the batch.
        List<String> list = uploadImages(task, cacheFiles, context);

        List<String> uploadInfos = new ArrayList<>(list);
        BaseCloudAlgoTask.StyleResult result = null;
        //3.1.检查上传网络接口是否成功
        JSONArray array = new JSONArray();
        // With no URLs at all, the result stays null and downloadStyledBitmaps returns null, so
        // the inputs are returned.
        if (!uploadInfos.isEmpty()) {
            // A lone empty URL, or fewer URLs than inputs, counts as failure here.
            if (uploadInfos.size() < bitmaps.length || (uploadInfos.size() == 1 && TextUtils.isEmpty(uploadInfos.get(0)))) {
                return null;
            }
            // Each entry pairs an input index with its upload URL, for example
            // {"index":0,"imgUrl":"..."}, so the server can tell which image is which.
            for (int i = 0; i < bitmaps.length; i++) {
                JSONObject pingInfo = new JSONObject();
                try {
                    pingInfo.put("index", i);
                    pingInfo.put("imgUrl", uploadInfos.get(i));
                    array.put(pingInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The shape is {"style": styleParams, "requestUrls": [...]}, and createCall wraps this
            // object once more under "styleParams".
            JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("style", styleParams);
                requestBody.put("requestUrls", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Must come before executeRequest, because createCall reads this entry when it builds
            // the call.
            task.putParam("art-filter", "styleParams", requestBody);
            // Runs after the params are set and just before the request, whose call sends the
            // task's timestamp and sign fields as headers.
            task.updateTimestampAndSign();

            //4.请求云算法接口
            upStartTime = System.currentTimeMillis();
            result = (BaseCloudAlgoTask.StyleResult) task.executeRequest();
        }

        Log.d("CloudFilter", "请求艺术滤镜接口总耗时=" + (System.currentTimeMillis() - upStartTime));

        Log.d("CloudFilter", "network filter success");
        //5.从结果中得到图片
        return downloadStyledBitmaps(context, result, widths, heights);
    }

    /**
     * 压缩图片，用于上传服务器
     */
    private static byte[] compressBitmapForUpload(Context context, Bitmap bitmap) {
        // Returns JPEG bytes, or null when the bitmap is null or has no positive size.
        byte[] bytes = null;
        if (bitmap == null) {
            return null;
        }

        //1.压缩图片
        int quality = 100;
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        float scaleWidth = width;
        float scaleHeight = height;

        // A landscape image is resized when its width exceeds twice the screen width or its height
        // exceeds the screen width, and a portrait image is handled the same way with the axes
        // swapped. The ratio limit works out to 2. With a screen width of 1080, a 4000x3000 image
        // (ratio 1.33) becomes 1440x1080, and a 6000x2000 image (ratio 3) becomes 2160x720. A
        // resize lowers the quality from 100 to 90.
        if (height > 0 && width > 0) {
            float screenWidth = ScreenUtils.getScreenWidth(context);
            float imgWidthCompareMax = 2 * screenWidth;
            float imgMinCompareMax = screenWidth;
            float imgRatioCompateMax = (float) (imgWidthCompareMax * 1.0 / imgMinCompareMax);
            if (width > height) {
                if (width > imgWidthCompareMax || height > screenWidth) {
                    Log.d("CloudFilter", "compress image");
                    //width
                    quality = 90;
                    float imgRatio = width * 1.0F / height;
                    if (imgRatio > imgRatioCompateMax) {
                        width = (int) imgWidthCompareMax;
                        //高度同比例缩放
                        scaleHeight = (int) (imgWidthCompareMax * 1.0F / imgRatio);
                    } else {
                        //length
                        width = (int) (screenWidth * imgRatio);
                        scaleHeight = (int) screenWidth;
                    }
                    height = (int) scaleHeight;
                }
            } else {
                if (height > imgWidthCompareMax || width > screenWidth) {
                    Log.d("CloudFilter", "compress image");
                    //height
                    quality = 90;
                    float imgRatio = height * 1.0F / width;
                    //竖图片根据比例算出缩放值
                    if (imgRatio > imgRatioCompateMax) {
                        height = (int) imgWidthCompareMax;
                        //height缩放参数
                        scaleWidth = (int) (imgWidthCompareMax * 1.0F / imgRatio);
                    } else {
                        //length
                        height = (int) (screenWidth * imgRatio);
                        scaleWidth = (int) screenWidth;
                    }
                    width = (int) scaleWidth;
                }
            }
            // Also runs when no resize was needed, in which case width and height are the
            // originals.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            final int MAX_COMPRESS_SIZE = 1024 * 1024;
            // Images still over 1 MiB after scaling are also saved at quality 90, even when no
            // resize happened.
            if (BitmapUtils.getBitmapByteCount(scaledBitmap) > MAX_COMPRESS_SIZE) {
                Log.d("CloudFilter", "compress image");
                quality = 90;
            }
            if (scaledBitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                //压缩图片，并写入字节数组
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                bytes = baos.toByteArray();
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //缩放生成了新图时回收它
                if (scaledBitmap != bitmap) {
                    scaledBitmap.recycle();
                }
            }
        }
        return bytes;
    }

    /**
     * 下载指定Url列表之中的图片，并设定好尺寸
     */
    private static Bitmap[] downloadStyledBitmaps(Context context, BaseCloudAlgoTask.StyleResult styleResult, int[] widths, int[] heights) {
        // A null result or URL list returns null, and processWithFallback then returns every
        // input.
        if (null == styleResult || null == styleResult.styleResultUrls) {
            return null;
        }
        long endTime = System.currentTimeMillis();
        //创建线程池，现在用的是缓存的线程池
        ExecutorService threadPool = Executors.newCachedThreadPool();
        //获取返回的图片的个数
        int count = styleResult.styleResultUrls.size();
        // The output length follows the number of returned URLs, not the number of inputs.
        Bitmap[] bitmaps = new Bitmap[count];
        try {
            //创建任务完成的服务
            CompletionService completionService = new ExecutorCompletionService(threadPool);
            //将每个图片的url转换成String，包装成一个线程任务，添加到任务完成集中，当任务完成后就会自动将任务结果放到任务完成集中
            List<Future<Bitmap>> featureList = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                final int index = i;
                Future<Bitmap> feature = completionService.submit(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() throws Exception {
                        //2.2.获取返回的结果
                        //获取得到需要的风格图片url
                        JsonObject coreObj = new Gson().toJsonTree(styleResult.styleResultUrls.get(index)).getAsJsonObject();
                        JsonObject responseUrlObj = coreObj.getAsJsonObject("responseUrls");
                        String styleUrl = responseUrlObj.get("styleUrl").getAsString();
                        // http URLs are switched to https only when the SDK level is above 21 and
                        // the config enables https.
                        if (styleUrl != null && styleUrl.contains("http://") && Build.VERSION.SDK_INT > 21 && CloudAlgoConfig.getInstance().isHttps()) {
                            // 开启https时把http地址换成https
                            styleUrl = styleUrl.replace("http://", "https://");
                        }
                        // Every download URL gets the package name as cp and platform=1 as a
                        // query.
                        styleUrl += "?cp=" + context.getPackageName() + "&platform=1";
                        Log.d("CloudFilter", "styleUrl : " + styleUrl);
                        //3.2.请求网络下载Bitmap
                        byte[] result = BitmapUtils.downloadBitmapBytes(styleUrl);
                        Log.d("CloudFilter", "end download image " + index);
                        //如果网络请求失败了，则使用原图
                        if (result != null) {
                            Log.d("CloudFilter", "end decode image " + index);
                            return com.cydelor.common.utils.bitmap.BitmapUtils.decodeByteArray(result, widths[index], heights[index]);
                        }
                        // A failed download yields null, and the caller substitutes the input at
                        // the same position.
                        return null;
                    }
                });
                featureList.add(feature);
            }
            // Futures are read in submission order, not completion order, so bitmaps[i] always
            // matches URL i. If any get throws, the later slots stay null and are filled from the
            // inputs by processWithFallback.
            for (int i = 0; i < featureList.size(); i++) {
                Log.d("CloudFilter", "====================");
                //获取任务的返回结果
                Bitmap result = featureList.get(i).get();
                //打印日志
                Log.d("CloudFilter", "任务result=" + result + "获取到结果!");
                bitmaps[i] = result;
            }
            Log.d("CloudFilter", "list=" + count);
            Log.d("CloudFilter", "getBitmapFromResult总耗时=" + (System.currentTimeMillis() - endTime));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //关闭线程池
            threadPool.shutdown();
        }
        return bitmaps;
    }

    private static Bitmap[] processWithFallback(Context context, Bitmap[] bitmaps, String styleParams) {
        //初始化存储
        StorageManager.initialize(context);
        StorageManager.getStorage("cloud_algo").setFileName("app_data");

        Bitmap[] result = requestCloudStyle(context, bitmaps, styleParams);
        if (result == null) {
            result = bitmaps;
        } else {
            // Null slots are filled from the input at the same index, so [a, null, c] becomes [a,
            // input1, c]. Only the indexes shared by both arrays are visited.
            for (int i = 0; i < result.length && i < bitmaps.length; i++) {
                if (result[i] == null) {
                    result[i] = bitmaps[i];
                }
            }
        }
        return result;
    }

    /**
     * Uploads each path in bitmaps on its own pool thread, all through the one shared task, and
     * collects the returned URLs.
     */
    private static ArrayList<String> uploadImages(CloudFilterAlgo task, String[] bitmaps, Context context) {
        long endTime = System.currentTimeMillis();
        //创建线程池，现在用的是缓存的线程池
        ExecutorService threadPool = Executors.newCachedThreadPool();
        ArrayList<String> list = new ArrayList<>();
        try {
            //创建任务完成的服务
            CompletionService completionService = new ExecutorCompletionService(threadPool);
            //将每个图片路径包装成一个线程任务，添加到任务完成集中，当任务完成后就会自动将任务结果放到任务完成集中
            List<Future<String>> featureList = new ArrayList<>();
            for (int i = 0; i < bitmaps.length; i++) {
                final int index = i;

                Future<String> feature = completionService.submit(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        String uploadInfo = task.uploadImage(context, bitmaps[index]);
                        return uploadInfo;
                    }
                });

                featureList.add(feature);
            }

            // Each get blocks until that upload finishes, which keeps the list in input order. An
            // exception ends collection early and returns a shorter list.
            for (Future<String> feature : featureList) {
                Log.d("CloudFilter", "====================");
                //获取任务的返回结果
                String result = feature.get();
                //打印日志
                Log.d("CloudFilter", "任务result=" + result + "获取到结果!");
                list.add(result);
            }
            Log.d("CloudFilter", "list=" + list);
            Log.d("CloudFilter", "asyncUploadImage总耗时=" + (System.currentTimeMillis() - endTime));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //关闭线程池
            threadPool.shutdown();
        }
        return list;
    }

}
