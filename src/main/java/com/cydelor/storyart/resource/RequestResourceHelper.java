package com.cydelor.storyart.resource;

import android.content.Context;
import android.text.TextUtils;

import androidx.arch.core.executor.ArchTaskExecutor;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.storyart.bean.CategoryTemplate;
import com.cydelor.storyart.bean.ResourceData;
import com.cydelor.storyart.bean.TemplateBean;
import com.cydelor.storyart.common.bean.CateBean;
import com.cydelor.storyart.common.bean.ListBean;
import com.cydelor.storyart.download.DownloadManager;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the home catalogue from the resource server, keeps the last one for
 * getCachedHomeCateBeans and hands it to the screens through the LiveEventBus key
 * HOME_RESOURCE_INFO_ATTACHED_KEY. With preDownload, the animated templates' packages are
 * downloaded ahead unless cancelPreDownload comes first; downloads already started finish.
 * loadSingleTemplateResource fetches one category's templates for the detail screen; after
 * destroy, replies are dropped.
 */
public class RequestResourceHelper {
    public static final String HOME_RESOURCE_INFO_ATTACHED_KEY = "HOME_RESOURCE_INFO_ATTACHED_KEY";
    private static final String TAG = "RequestResourceHelper";
    /**
     * The list is replaced wholesale, never changed here. Volatile makes a new list visible to
     * other threads.
     */
    private static volatile List<CateBean> homeCateBeans = new ArrayList<>();

    private final Context context;
    private volatile boolean preDownloadCanceled;
    private volatile boolean destroyed;

    public RequestResourceHelper(Context context) {
        // The application context, so a helper that outlives an Activity does not hold on to it.
        this.context = context.getApplicationContext();
    }

    /** Fetches the catalogue on a worker thread; a failed request posts nothing. */
    public void loadHomeResource(boolean preDownload) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty reply makes Gson return null, which is handled as a missing list
                    // below.
                    TemplateBean bean = new Gson().fromJson(Service.get(Service.HOME_RESOURCE_PATH), TemplateBean.class);
                    List<CateBean> list = bean == null ? null : bean.getResourceList();
                    // A reply without a list keeps the previous cache and posts nothing.
                    if (list == null) {
                        LogUtils.e(TAG, "home resource reply has no list");
                        return;
                    }
                    // The cache is set before the post, so receivers calling
                    // getCachedHomeCateBeans see the new list.
                    homeCateBeans = list;
                    LiveEventBus.get(HOME_RESOURCE_INFO_ATTACHED_KEY, ResourceData.class).post(new ResourceData(list));
                    if (preDownload) {
                        preDownload(list);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "home resource request failed: " + e.getMessage());
                }
            }
        }).start();
    }

    /** Downloads run from the main thread, where DownloadManager reports. */
    private void preDownload(final List<CateBean> list) {
        ArchTaskExecutor.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (CateBean bean : list) {
                    // Checked before each entry; downloads already started are not stopped.
                    if (preDownloadCanceled) {
                        return;
                    }
                    if (bean.getResourceType() == 9 && !TextUtils.isEmpty(bean.getPackageUrl())) {
                        // The id doubles as the save name.
                        DownloadManager.getInstance().download(bean.getId(), bean.getPackageUrl(), "" + bean.getId(), 0, null);
                    }
                }
            }
        });
    }

    /** Fetches the category's template list on a worker thread; a failed request delivers nothing. */
    public void loadSingleTemplateResource(final CategoryTemplate template) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The list is read from d.list of the reply; a missing key throws and is only
                    // logged.
                    String reply = Service.get(Service.TEMPLATE_DETAIL_PATH + template.getCateBean().getId());
                    ListBean[] list = new Gson().fromJson(JsonParser.parseString(reply).getAsJsonObject()
                            .getAsJsonObject("d").get("list"), ListBean[].class);
                    // Checked only before delivery, so the request itself still runs after
                    // destroy.
                    if (!destroyed) {
                        // Copied into an ArrayList, because Arrays.asList is fixed-size.
                        template.setDetailResources(new ArrayList<>(Arrays.asList(list)));
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "template detail request failed: " + e.getMessage());
                }
            }
        }).start();
    }

    public void destroy() {
        // Destroy is one-way: nothing resets the flag.
        destroyed = true;
    }

    public void cancelPreDownload() {
        // Cancelling is one-way, so a later loadHomeResource(true) on this helper downloads
        // nothing ahead.
        preDownloadCanceled = true;
    }

    /** The last catalogue's entries of one resource type, by id, in catalogue order. */
    public Map<Integer, CateBean> getCachedHomeCateBeans(int type) {
        // LinkedHashMap keeps catalogue order. With a duplicate id, the later entry's value
        // replaces the earlier one but keeps the first position.
        Map<Integer, CateBean> beans = new LinkedHashMap<>();
        // The list is read once. A load that finishes mid-loop swaps the field, but this loop
        // still walks the old list.
        for (CateBean bean : homeCateBeans) {
            if (bean.getResourceType() == type) {
                beans.put(bean.getId(), bean);
            }
        }
        return beans;
    }
}
