package com.cydelor.storyart.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.common.utils.CommonFileUtil;
import com.cydelor.storyart.activity.NewStoryEditActivity;
import com.cydelor.storyart.adapter.TemplateDetailAdapter;
import com.cydelor.storyart.adapter.TemplateDetailGridAdapter;
import com.cydelor.storyart.app.vm.TemplateDetailLoadingStatusEnum;
import com.cydelor.storyart.bean.CategoryTemplate;
import com.cydelor.storyart.bean.TemplateClickData;
import com.cydelor.storyart.common.bean.CateBean;
import com.cydelor.storyart.common.bean.IntentKeys;
import com.cydelor.storyart.common.bean.ListBean;
import com.cydelor.storyart.common.media.ToastUtils;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.download.DownloadListener2;
import com.cydelor.storyart.download.DownloadManager;
import com.cydelor.storyart.event.VipPromptEvent;
import com.cydelor.storyart.m.ResourceUtils;
import com.cydelor.storyart.room.AppDataBase;
import com.cydelor.storyart.room.CltResource;
import com.cydelor.storyart.room.ItemCltDao;
import com.jeremyliao.liveeventbus.LiveEventBus;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import instagramstory.maker.unfold.R;

/**
 * The templates of a list of categories, one category at a time (tabs on top), opened at the
 * category whose id is the extra categorytemplate_defaultpos (Home's animated row and the store's
 * animated list, with AppConfig.items or dyTemplates), or at the one category of selectedTemplates
 * (Home's static covers) or items (the store's static list). Square categories list their 1:1
 * templates in the grid. A tap on a template goes to the subscribe screen while it is locked,
 * else opens the editor, downloading the template first when it is not on disk. Once it is on
 * disk, each template's Save toggle adds it to or removes it from the favourites (table_clt).
 */
public class TemplateDetailActivity extends FragmentActivity implements Handler.Callback {
    public static final String EXTRA_DEFAULT_POS = "categorytemplate_defaultpos";

    /**
     * The handler runs on the main looper, so adapter messages reach handleMessage on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    private final List<CategoryTemplate> templates = new ArrayList<>();
    private final List<TextView> tabs = new ArrayList<>();
    private TemplateDetailAdapter adapter;
    private RecyclerView recyclerView;
    private TextView loadingView;
    private ItemCltDao cltDao;
    // The list the last tap's position counts in: the 1:1 grid when true.
    private boolean squareRatio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_detail);
        cltDao = AppDataBase.Companion.getInstance(this).getItemCltDao();
        loadingView = findViewById(R.id.detail_loading);
        findViewById(R.id.detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.detail_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Rows are recycled, so each item gets its download badge and Save toggle again whenever
        // it attaches.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                bindItemState(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        // squareRatio is used only by onTemplateClick, to find a tapped position in the grid or in
        // the list.
        LiveEventBus.get("TEMPLATE_DETAIL_STATIC_RATIO", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean square) {
                squareRatio = square;
            }
        });
        LiveEventBus.get("TEMPLATE_DETAIL_ADAPTER_TO_ACTIVITY_KEY", TemplateClickData.class).observe(this, new Observer<TemplateClickData>() {
            @Override
            public void onChanged(TemplateClickData data) {
                onTemplateClick(data);
            }
        });
        LiveEventBus.get("TEMPLATE_DETAIL_LOADING_STATUS_KEY", TemplateDetailLoadingStatusEnum.class).observe(this, new Observer<TemplateDetailLoadingStatusEnum>() {
            @Override
            public void onChanged(TemplateDetailLoadingStatusEnum status) {
                setLoading(status == TemplateDetailLoadingStatusEnum.LOADING ? getString(R.string.detail_loading) : null);
            }
        });

        int selected = readTemplates();
        // An empty list closes the screen before any tab or adapter is made.
        if (templates.isEmpty()) {
            finish();
            return;
        }
        LinearLayout tabBar = findViewById(R.id.detail_tabs);
        for (int i = 0; i < templates.size(); i++) {
            // Each category keeps its tab index, which onSaveInstanceState saves as "tab".
            templates.get(i).setIndexofList(i);
            TextView tab = new TextView(this);
            tab.setText(templates.get(i).getCateBean().getDisplayDescription());
            tab.setTextColor(getResources().getColorStateList(R.color.store_tab_text));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setGravity(android.view.Gravity.CENTER);
            tab.setPadding(24, 0, 24, 0);
            final int page = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(page);
                }
            });
            tabBar.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tabs.add(tab);
        }
        // The saved tab index counts in the list readTemplates builds again, so that list must
        // come out the same on recreation.
        select(savedInstanceState == null ? selected : savedInstanceState.getInt("tab"));
    }

    /** A recreated screen reads the same lists again and opens at the tab it showed. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", adapter.getCategoryTemplate().getIndexofList());
    }

    /**
     * Copies the caller's list and returns the index of the category to open. selectedTemplates is
     * emptied when the screen closes, so that a later tap in the store's static list is not
     * shadowed by it.
     */
    private int readTemplates() {
        AppConfig config = AppConfig.getInstance();
        int id = getIntent().getIntExtra(EXTRA_DEFAULT_POS, -1);
        List<CategoryTemplate> source;
        // If an id is given, items is used when it holds that id, else dyTemplates. With no id,
        // selectedTemplates is used while it is not empty, else items.
        if (id >= 0) {
            source = indexOf(config.items, id) >= 0 ? config.items : config.dyTemplates;
        } else {
            source = config.selectedTemplates.isEmpty() ? config.items : config.selectedTemplates;
        }
        // The list is copied, so clearing selectedTemplates in onDestroy leaves this screen's tabs
        // as they are.
        templates.addAll(source);
        // An id that is absent, or -1, opens the first tab.
        return Math.max(indexOf(templates, id), 0);
    }

    private static int indexOf(List<CategoryTemplate> list, int id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCateBean().getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private void select(int index) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == index);
        }
        if (adapter != null) {
            // The old adapter releases its resources before it is replaced.
            adapter.releaseResources();
        }
        CategoryTemplate template = templates.get(index);
        if (template.getCateBean().isRatioSquare()) {
            adapter = new TemplateDetailGridAdapter(this, template, handler);
            adapter.setCategoryTemplate(template);
        } else {
            adapter = new TemplateDetailAdapter(this, template, handler, true);
        }
        // The loading panel stays until handleMessage sees this category's message.
        setLoading(getString(R.string.detail_loading));
        recyclerView.setAdapter(adapter);
    }

    /** The adapter's message (what 9476353) after a category's templates arrived. */
    @Override
    public boolean handleMessage(Message msg) {
        // The identity check means a late message from a category already left does not hide the
        // loading of the current one. true marks every message as handled.
        if (msg.what == 9476353 && adapter != null && msg.obj == adapter.getCategoryTemplate()) {
            setLoading(null);
            bindItemStates();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindItemStates();
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            adapter.releaseResources();
        }
        // selectedTemplates is cleared only on a real close. A screen recreated after a
        // configuration change reads it again.
        if (isFinishing()) {
            AppConfig.getInstance().selectedTemplates.clear();
        }
        super.onDestroy();
    }

    /** Text shows the loading panel with it, null hides the panel. */
    private void setLoading(String text) {
        loadingView.setText(text);
        loadingView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    private ListBean beanAt(CategoryTemplate template, int position, boolean square) {
        // The grid and the list count positions differently. null means the position holds no
        // template.
        return square ? template.findItemBeanByPositionFrom1_1(position) : template.findItemBeanByPosition(position);
    }

    /** A template's folder: files/template/<category id>/<file name>/, where the download puts it. */
    private static String templatePath(CategoryTemplate template, ListBean bean) {
        // For example, category 42 with file name "spring" gives the template dir followed by
        // 42/spring/.
        return ResourceUtils.getTemplateDir() + template.getCateBean().getId() + File.separator + bean.getFileName() + File.separator;
    }

    private static boolean isOnDisk(CategoryTemplate template, ListBean bean) {
        // A template is on disk only when its folder holds template.json.
        return CommonFileUtil.isFileExist(templatePath(template, bean) + "template.json");
    }

    private void bindItemStates() {
        if (recyclerView == null) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            bindItemState(recyclerView.getChildAt(i));
        }
    }

    /** The download badge of a template not on disk, and its Save toggle. */
    private void bindItemState(View item) {
        final CategoryTemplate template = adapter.getCategoryTemplate();
        // Here the adapter's type picks the lookup, while a tap uses squareRatio.
        final ListBean bean = beanAt(template, recyclerView.getChildAdapterPosition(item), adapter instanceof TemplateDetailGridAdapter);
        if (bean == null) {
            return;
        }
        item.findViewById(R.id.detail_download_flag).setVisibility(isOnDisk(template, bean) ? View.GONE : View.VISIBLE);
        final TextView collect = item.findViewById(R.id.detail_collect_flag);
        final String path = templatePath(template, bean);
        // A favourite is keyed by the template's folder path.
        boolean collected = cltDao.findByResourcePath(path) != null;
        collect.setSelected(collected);
        collect.setText(collected ? R.string.detail_collected : R.string.detail_collect);
        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favourites open the folder as it is, so a template is saved once it is on disk.
                if (!isOnDisk(template, bean)) {
                    return;
                }
                // The row is looked up again at tap time, as the table may have changed since the
                // item was bound.
                CltResource row = cltDao.findByResourcePath(path);
                if (row != null) {
                    cltDao.delete(row);
                } else {
                    cltDao.insert(favourite(template, bean, path));
                }
                // row == null means the template was just added, so the toggle shows it saved.
                collect.setSelected(row == null);
                collect.setText(row == null ? R.string.detail_collected : R.string.detail_collect);
            }
        });
    }

    private static CltResource favourite(CategoryTemplate template, ListBean bean, String path) {
        CateBean cate = template.getCateBean();
        CltResource row = new CltResource();
        row.resourcePath = path;
        row.setIconUrl(bean.getIconUrl());
        row.setResourceType(cate.getResourceType());
        row.setProductId(cate.getProductId());
        row.setId(String.valueOf(bean.getId()));
        row.setEventTemplateName(cate.getDescription());
        row.setDateTime(System.currentTimeMillis());
        row.setCat(cate);
        return row;
    }

    private void onTemplateClick(TemplateClickData data) {
        final CategoryTemplate template = data.getCategoryTemplate();
        final ListBean bean = beanAt(template, data.getPosition(), squareRatio);
        if (bean == null) {
            return;
        }
        // A purchase template for a non-VIP user raises the VIP prompt, and nothing is downloaded.
        if (template.isPurchaseTemplate() && !AppConfig.getInstance().isVip()) {
            EventBus.getDefault().post(new VipPromptEvent(IntentKeys.VALUE_SUBSCRIBE_RESOURCE));
            return;
        }
        if (isOnDisk(template, bean)) {
            openEditor(template, bean);
            return;
        }
        // The panel shows the download progress as a percentage, starting at 0.
        setLoading(getString(R.string.detail_downloading, 0));
        DownloadManager.getInstance().download(template.getCateBean().getId(), bean.getPackageUrl(), bean.getFileName(),
                data.getPosition(), new DownloadListener2() {
                    @Override
                    public void onSuccessResult(String resPath, int type, int templateId, int eventCategory, String resPackName) {
                        setLoading(null);
                        // Badges are refreshed after the download. The editor opens only while the
                        // screen is not finishing.
                        bindItemStates();
                        if (!isFinishing()) {
                            openEditor(template, bean);
                        }
                    }

                    @Override
                    public void onFailResult() {
                        setLoading(null);
                        ToastUtils.showToastResource(TemplateDetailActivity.this, R.string.network_error);
                    }

                    @Override
                    public void onProgress(int progress) {
                        setLoading(getString(R.string.detail_downloading, progress));
                    }
                });
    }

    /** The new editor, with the extras the favourites' adapters give it. */
    private void openEditor(CategoryTemplate template, ListBean bean) {
        CateBean cate = template.getCateBean();
        Intent intent = new Intent(this, NewStoryEditActivity.class);
        intent.putExtra("template", templatePath(template, bean));
        intent.putExtra("from", "from_template");
        if (!TextUtils.isEmpty(bean.getIconUrl())) {
            intent.putExtra("original_image", bean.getIconUrl());
        }
        intent.putExtra("tip_type", cate.getTipType());
        intent.putExtra("product_id", cate.getProductId());
        intent.putExtra("is_free_puzzle_template", false);
        intent.putExtra("current_template_name", cate.getDescription());
        intent.putExtra("current_template_id", String.valueOf(bean.getId()));
        intent.putExtra("is_dynamic_template", cate.getResourceType() == 9);
        startActivity(intent);
    }
}
