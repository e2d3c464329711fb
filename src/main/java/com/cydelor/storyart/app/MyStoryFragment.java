/*
 * Lists the user's saved stories from the Room DAO in three pager tabs and runs their multi-select
 * deletion. loadStories fills stories, once migrating old thumbnail folders into the database, and
 * distributeStories splits it into MV (type 12), animated and static lists, each with a map from
 * tab position to index in stories. The tab fragments report selections through selectionListener;
 * updateSelection merges them into selectedItems, keyed by those indexes, and relabels the delete
 * button. After the ConfirmDialog confirms, onConfirm removes each selected story's database row
 * and files. tabFragments must hold MV, animated and static at positions 0, 1 and 2, as every cast
 * assumes.
 */
package com.cydelor.storyart.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonSyntaxException;
import com.cydelor.bzmedia.utils.BZFileUtils;
import com.cydelor.common.utils.CommonFileUtil;
import com.cydelor.common.utils.GsonUtil;
import com.cydelor.mvengine.bean.AnimationInfo;
import com.cydelor.storyart.app.mystory.AnimatedTabFragment;
import com.cydelor.storyart.app.mystory.MvTabFragment;
import com.cydelor.storyart.app.mystory.StaticTabFragment;
import com.cydelor.storyart.bean.MusicItem;
import com.cydelor.storyart.bean.StaticElement;
import com.cydelor.storyart.bean.StaticModelConfig;
import com.cydelor.storyart.bean.TemplateConfigBean;
import com.cydelor.storyart.common.stat.EventTracker;
import com.cydelor.storyart.common.media.FileUtils;
import com.cydelor.storyart.common.prefs.PrefsUtil;
import com.cydelor.storyart.common.view.ConfirmDialog;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.room.StoryCltDao;
import com.cydelor.storyart.room.StoryEntity;
import com.cydelor.storyart.room.AppDataBase;
import com.cydelor.storyart.m.TemplateConfigParser;

import instagramstory.maker.unfold.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Serves as click handler for the preview image and delete button, and as the listener of the
 * delete ConfirmDialog.
 */
public class MyStoryFragment extends Fragment implements View.OnClickListener,     ConfirmDialog.ConfirmDialogListener {
    private ImageView previewImage;
    private RelativeLayout deleteContainer;
    private TextView deleteButton;
    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private RadioButton mvTab;
    private RadioButton animatedTab;
    private RadioButton staticTab;
    private PagerAdapter pagerAdapter;
    /**
     * Story list in DAO order; loadStories replaces it with a new list, and the indexes in
     * selectedItems and in every tab's index map point into it.
     */
    private List<StoryEntity> stories = new ArrayList<>();
    private StoryCltDao storyDao = null;
    /**
     * Selected stories keyed by index into stories; entries from all three tabs live here
     * together, and onConfirm deletes every key present.
     */
    private HashMap<Integer, Boolean> selectedItems = new HashMap<>();
    /**
     * Background music names last reported by a tab; each report replaces the whole list, not just
     * that tab's part.
     */
    private List<String> backgroundMusics = new ArrayList();
    private String deleteTitle = null;
    private String storyTitle = null;
    private String storiesTitle = null;
    private List<Fragment> tabFragments = new ArrayList<>();
    private boolean editMode = false;
    /**
     * One listener shared by all three tab fragments, handed to them in createTabFragments.
     */
    private StorySelectionListener selectionListener = new StorySelectionListener() {

        @Override
        public void onExitEdit() {
            getMainActivity().exitMyStoryEdit();
        }

        @Override
        public void onSelectionChanged(HashMap<Integer, Boolean> value, List<String> backgroundMusics, int templateType) {
            HashMap<Integer, Integer> indexMap;
            if (templateType == 12) {
                MvTabFragment mvTabFragment = (MvTabFragment) tabFragments.get(0);
                indexMap = mvTabFragment.getSelectedItemMap();
            } else if (templateType == 9) {
                AnimatedTabFragment animatedTabFragment = (AnimatedTabFragment) tabFragments.get(1);
                indexMap = animatedTabFragment.getSelectedItemMap();
            } else {
                StaticTabFragment staticTabFragment = (StaticTabFragment) tabFragments.get(2);
                indexMap = staticTabFragment.getSelectedItemMap();
            }
            if (indexMap != null) {
                Set<Map.Entry<Integer, Integer>> mySet = indexMap.entrySet();
                Iterator<Map.Entry<Integer, Integer>> iterator = mySet.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, Integer> entryData = iterator.next();
                    // Map values are indexes into stories, the same kind of key selectedItems
                    // uses.
                    if (null != selectedItems.get(entryData.getValue())) {
                        selectedItems.remove(entryData.getValue());
                    }
                }
            }
            updateSelection(value, backgroundMusics);
        }
    };

    /**
     * Keeps the radio buttons in step with swipes; positions 0 to 2 follow the tab order and other
     * positions are ignored.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    mvTab.setChecked(true);
                    break;
                case 1:
                    animatedTab.setChecked(true);
                    break;
                case 2:
                    staticTab.setChecked(true);
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }


    @Override
    public void onConfirm() {
        List<Integer> _indexes = new ArrayList<>();
        for (Map.Entry<Integer, Boolean> entry : selectedItems.entrySet()) {
            _indexes.add(entry.getKey());
        }
        Collections.sort(_indexes);
        for (int idx = _indexes.size() - 1; idx >= 0; idx--) {
            int index = _indexes.get(idx);
            // Indexes come from selectedItems, so stories must still be the list the tab index
            // maps were built from; stories itself is not changed here.
            StoryEntity story = stories.get(index);
            if (storyDao != null) {
                storyDao.deleteByPath(story.getPath());
            }
            if (story.getType() != 12) {
                File dir = new File(story.getPath());
                if (dir.isDirectory()) {
                    String config = dir + File.separator + "template_config.json";
                    String json = FileUtils.readFile(getContext(), config);
                    // Last path segment of the story folder, e.g. ".../my_story/newtemp_123" gives
                    // "newtemp_123"; the prefix decides which config format is parsed.
                    String _name = dir.getPath().substring(story.getPath().lastIndexOf("/") + 1);
                    if (_name.startsWith("newtemp_")) {
                        // Folders named newtemp_ hold a StaticModelConfig; a null parse result
                        // skips the element cleanup, but the folder is still deleted below.
                        StaticModelConfig smc = GsonUtil.fromJson(json, StaticModelConfig.class);
                        if (smc != null) {
                            List<StaticElement> elements = smc.getElements();
                            for (StaticElement element : elements) {
                                if (element != null) {
                                    // The target image is deleted only when its path differs from
                                    // the source image, so a target that is the source file itself
                                    // is kept.
                                    if (!TextUtils.isEmpty(element.getLocalImageSrcPath())
                                            && !element.getLocalImageSrcPath().equals(element.getLocalImageTargetPath())) {
                                        BZFileUtils.deleteFile(element.getLocalImageTargetPath());
                                    }
                                    BZFileUtils.deleteFile(element.getLocalVideoTargetPath());
                                }
                            }
                        }
                    } else {
                        // Other folders hold a TemplateConfigBean whose cells each name a clip, a
                        // transition video, a thumbnail and an image to delete.
                        TemplateConfigBean templateConfig = TemplateConfigParser.parseTemplateConfig(json);
                        List<TemplateConfigBean.CellBean> cells = templateConfig.getCells();
                        for (TemplateConfigBean.CellBean cell : cells) {
                            BZFileUtils.deleteFile(cell.getVideoClipPath());
                            BZFileUtils.deleteFile(cell.getTransVideoPath());
                            BZFileUtils.deleteFile(cell.getVideoThumbnailPath());
                            BZFileUtils.deleteFile(cell.getImage());
                        }
                    }
                }
                // Deletes the story folder after its listed media, whether or not the isDirectory
                // check passed.
                FileUtils.deleteFile(dir);
            } else {
                try {
                    // For MV stories the stored path is the animation JSON file itself, not a
                    // folder.
                    String json = FileUtils.readFile(getContext(), story.getPath());
                    AnimationInfo animationInfo = GsonUtil.fromJson(
                            json, AnimationInfo.class);
                    if (animationInfo != null) {
                        List<com.cydelor.mvengine.bean.StaticElement> staticElements = animationInfo.getElements();
                        if (staticElements != null) {
                            for (com.cydelor.mvengine.bean.StaticElement staticElement : staticElements) {
                                if (staticElement.valideEffectImage()) {
                                    File effectImage = new File(staticElement.getLocalImageEffectPath());
                                    FileUtils.deleteFile(effectImage);
                                }
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                File effectFile = new File(story.getPath());
                // The MV story's folder is the JSON file's parent, so the whole folder goes.
                FileUtils.deleteFile(effectFile.getParentFile());
            }
        }
        if (backgroundMusics.size() > 0) {
            // Delete the background music files, skipping "music*" entries and "None"
            for (int i = 0; i < backgroundMusics.size(); i++) {
                String file = backgroundMusics.get(i);
                if (!TextUtils.isEmpty(file) && !file.startsWith("music") && !MusicItem.MUSIC_NONE.equals(file)) {
                    CommonFileUtil.deleteFile(file);
                }
            }
        }
        getMainActivity().onMyStoriesDeleted();
    }

    @Override
    public void onCancel() {
    }


    /**
     * Builds the three tabs in the fixed order MV, animated, static; every cast by position in
     * this class depends on it.
     */
    private void createTabFragments() {
        MvTabFragment mvTabFragment = new MvTabFragment(stories, selectionListener);
        tabFragments.add(mvTabFragment);
        AnimatedTabFragment animatedTabFragment = new AnimatedTabFragment(stories, selectionListener);
        tabFragments.add(animatedTabFragment);
        StaticTabFragment  staticTabFragment = new StaticTabFragment(stories, selectionListener);
        tabFragments.add(staticTabFragment);
    }

    /**
     * Creates the tabs only if no earlier call did, so the same fragment instances stay in use
     * when the view is recreated.
     */
    private void initTabs(View view) {
        if (tabFragments.isEmpty()) {
            createTabFragments();
        }
        viewPager = (ViewPager) view.findViewById(R.id.history_resource_viewpage);
        // The adapter serves the stored fragments by position through the child fragment manager,
        // so the page count equals tabFragments.size().
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabFragments.get(position);
            }

            @Override
            public int getCount() {
                return tabFragments.size();
            }
        };

        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the tab count keeps all three pages retained instead of recreating
        // those off screen.
        viewPager.setOffscreenPageLimit(tabFragments.size());
        viewPager.setOnPageChangeListener(new PageChangeListener());

        mvTab = (RadioButton) view.findViewById(R.id.radio_tab_mv);
        animatedTab = (RadioButton) view.findViewById(R.id.radio_tab_animated);
        staticTab = (RadioButton) view.findViewById(R.id.radio_tab_static);

        tabGroup = (RadioGroup) view.findViewById(R.id.radio_tab_rg);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_tab_mv:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.radio_tab_animated:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.radio_tab_static:
                        viewPager.setCurrentItem(2);
                        break;
                }
            }
        });
    }

    /**
     * Wires the preview image and delete button to onClick; it must run before updateSelection or
     * exitEditMode, which use deleteButton.
     */
    private void bindViews(View view) {
        previewImage = (ImageView) view.findViewById(R.id.my_story_preview);
        deleteContainer = (RelativeLayout) view.findViewById(R.id.delete_view);
        deleteButton = (TextView) view.findViewById(R.id.delete_btn);
        previewImage.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Splits stories into the three tab lists and pushes them with editMode. Type 12 stories go to
     * MV with empty music; for the others template_config.json decides: is_dynamic_template true
     * sends a story to animated, otherwise static, with its backgroundMusic or "". Each index map
     * links tab position to index in stories, e.g. types [12, static, 12] give MV {0→0, 1→2} and
     * static {0→1}.
     */
    private void distributeStories(boolean isEditMode) {
        editMode = isEditMode;
        if (tabFragments.isEmpty()) {
            createTabFragments();
        }
        List<StoryEntity> mvList = new ArrayList<>();
        List<String> mvBackgroundMusics = new ArrayList<>();
        HashMap<Integer, Integer> mvIndexMap = new HashMap();

        List<StoryEntity> animatedList = new ArrayList<>();
        List<String> animatedBackgroundMusics = new ArrayList<>();
        HashMap<Integer, Integer> animatedIndexMap = new HashMap();

        List<StoryEntity> staticTemplateList = new ArrayList<>();
        List<String> staticTemplateBackgroundMusics = new ArrayList<>();
        HashMap<Integer, Integer> staticTemplateIndexMap = new HashMap();

        for (int index = 0; index < stories.size(); index++) {
            StoryEntity story = stories.get(index);
            String config = story.getPath() + File.separator + "template_config.json";
            // The config is read for MV stories too, but only the other branch uses it.
            String jsonString = FileUtils.readFile(getContext(), config);
            Log.d("MyStoryFragment", "jsonString : " + jsonString);
            String backgroundMusic = "";

            // Type 12 stories go to the MV tab
            if (story.getType() == 12) {
                mvList.add(story);
                mvBackgroundMusics.add("");
                mvIndexMap.put(mvList.size() - 1, index);
            } else {
                boolean isDynamic = false;
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (jsonObject.has("is_dynamic_template")) {
                        isDynamic = jsonObject.getBoolean("is_dynamic_template");
                    }
                    if (jsonObject.has("backgroundMusic")) {
                        backgroundMusic = jsonObject.getString("backgroundMusic");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isDynamic) {
                    animatedList.add(story);
                    animatedBackgroundMusics.add(backgroundMusic);
                    animatedIndexMap.put(animatedList.size() - 1, index);
                } else {
                    staticTemplateList.add(story);
                    staticTemplateBackgroundMusics.add(backgroundMusic);
                    staticTemplateIndexMap.put(staticTemplateList.size() - 1, index);
                }
            }
        }

        MvTabFragment mvTabFragment = (MvTabFragment) tabFragments.get(0);
        mvTabFragment.updateData(editMode, mvList, mvBackgroundMusics, mvIndexMap);

        AnimatedTabFragment animatedTabFragment = (AnimatedTabFragment) tabFragments.get(1);
        animatedTabFragment.updateData(editMode, animatedList, animatedBackgroundMusics, animatedIndexMap);

        StaticTabFragment staticTabFragment = (StaticTabFragment) tabFragments.get(2);
        staticTabFragment.updateData(editMode, staticTemplateList, staticTemplateBackgroundMusics, staticTemplateIndexMap);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Does nothing when there are no stories. Otherwise shows the delete bar, hides the static
     * tab's free puzzle entry, reloads the tabs in edit mode and disables the main tabs.
     */
    public void enterEditMode() {
        if (stories == null || stories.isEmpty()) {
            return;
        }
        if (deleteContainer != null) {
            deleteContainer.setVisibility(View.VISIBLE);
        }
        if (!tabFragments.isEmpty()) {
            StaticTabFragment staticTabFragment = (StaticTabFragment) tabFragments.get(2);
            staticTabFragment.setFreePuzzleVisible(false);
        }
        distributeStories(true);

        getMainActivity().setMainTabEnabled(false);
    }

    /**
     * Reverses enterEditMode: hides the delete bar, restores the free puzzle entry, clears all
     * selections and resets the delete button, then reloads stories from the database and
     * redistributes them with edit mode off. deleteButton is used without a check, so the view
     * must have been created.
     */
    public void exitEditMode(Context context)   {
        if (deleteContainer != null) {
            deleteContainer.setVisibility(View.INVISIBLE);
        }
        if (!tabFragments.isEmpty()) {
            StaticTabFragment staticTabFragment = (StaticTabFragment) tabFragments.get(2);
            staticTabFragment.setFreePuzzleVisible(true);
        }
        if (null != selectedItems) {
            selectedItems.clear();
            deleteButton.setText(R.string.my_story_delete_default_string);
            deleteButton.setBackgroundResource(R.drawable.btn_my_story_delete_gray);
        }
        refreshStories(context);
        getMainActivity().setMainTabEnabled(true);

        // Records in preferences that the delete page is no longer shown.
        PrefsUtil.putValue(getContext(), "is_at_my_story_delete_page", Boolean.FALSE);
    }

    public List<StoryEntity> getStories() {
        return stories;
    }

    /**
     * The host activity must be a MainActivity, or this cast throws ClassCastException.
     */
    private MainActivity getMainActivity() {
        return ((MainActivity) getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_btn:
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getResources().
                            getString(R.string.str_dialog_confirm_to_delete), 0xf7, 0x7f);
                    confirmDialog.show(getActivity().getSupportFragmentManager(), "delete");
                    confirmDialog.setListener(this);
                    EventTracker.onEvent(getContext(), "myStory_detele_click");
                }
                break;
            case R.id.my_story_preview:
                Intent intent = new Intent(getActivity(), PreviewActivity.class);
                intent.putExtra("is_from_my_story", true);
                ArrayList<File> files = new ArrayList<File>();
                for (int index = 0; index < stories.size(); index++) {
                    StoryEntity story = stories.get(index);
                    if (story.getType() != 12) {
                        File dir = new File(story.getPath());
                        files.add(dir);
                    }
                }
                intent.putExtra("file_data", files);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deleteTitle = getActivity().getResources().getString(R.string.my_story_delete_string);
        storyTitle = getActivity().getResources().getString(R.string.my_story_story_string);
        storiesTitle = getActivity().getResources().getString(R.string.my_story_stories_string);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_story, container, false);
        bindViews(rootView);
        previewImage.setVisibility(View.GONE);

        if (!(stories.isEmpty())) {
            getMainActivity().setEditEntryAlpha(1.0F);
        } else {
            getMainActivity().setEditEntryAlpha(0.3F);
        }

        initTabs(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.onEvent(getContext(), "myStory_onresume");
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<Integer, Boolean> getSelectedItems() {
        return selectedItems;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Stores the flag and, once tabs exist, passes it and the same selected map to all three;
     * before createTabFragments only the flag changes.
     */
    public void setEditMode(boolean flag, HashMap<Integer, Boolean> selected) {
        editMode = flag;
        if (tabFragments.size() == 0) {
            return;
        }
        MvTabFragment mvTabFragment = (MvTabFragment) tabFragments.get(0);
        mvTabFragment.setDeleteMode(editMode, selected);

        AnimatedTabFragment animatedTabFragment = (AnimatedTabFragment) tabFragments.get(1);
        animatedTabFragment.setDeleteMode(editMode, selected);

        StaticTabFragment staticTabFragment = (StaticTabFragment) tabFragments.get(2);
        staticTabFragment.setDeleteMode(editMode, selected);
    }

    /**
     * Loads every story from the DAO, creating the DAO on first use from the application context.
     * Once, guarded by the sp_key_trans_story2db flag in AppConfig, it takes the files
     * FileUtils.listFilesBySuffix returns for "_thumb.jpg" in the story directory, inserts one
     * StoryEntity per parent folder, sets the flag and reads the list again. The flag is set only
     * after all inserts, so an exception on the way leaves it unset and the migration runs again
     * on the next call.
     */
    public void loadStories(Context context) {
        if (storyDao == null) {
            storyDao = AppDataBase.Companion.getInstance(context.getApplicationContext()).storyCltDao();
        }
        stories = storyDao.getAll();
        AppConfig config = AppConfig.getInstance();
        String key = "sp_key_trans_story2db";

        if (!config.getBoolean(key, false)) {
            File story = new File(MyStoryPaths.getStoryDirectory());
            String preName = "_thumb.jpg";
            File[] files = FileUtils.listFilesBySuffix(story, preName);
            // Orders folder names by their number, largest first, after stripping a newtemp_
            // prefix: "newtemp_20" sorts before "15". Names with equal numbers, such as
            // "newtemp_5" and "5", compare as equal, so the TreeMap keeps one key and the later
            // put replaces its file. A name that is not a number after stripping throws
            // NumberFormatException.
            Map<String, File> fileHashMap = new TreeMap<>(new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    long pre = 0L;
                    long next = 0L;
                    String pre_str = o1;
                    String next_str = o2;
                    String preStartWith = "newtemp_";

                    if (o1.startsWith(preStartWith)) {
                        pre_str = o1.substring(preStartWith.length());
                    }
                    if (o2.startsWith(preStartWith)) {
                        next_str = o2.substring(preStartWith.length());
                    }
                    pre = Long.parseLong(pre_str);
                    next = Long.parseLong(next_str);

                    return Long.compare(next, pre);
                }
            });

            // Files are visited from last to first, so among equal keys the file with the lower
            // array index is put last and wins.
            for (int i = files.length - 1; i >= 0; i--) {
                if (files[i] != null) {
                    String parent = files[i].getParent();
                    // Key is the folder name, the text after the last "/" of the parent path.
                    fileHashMap.put(parent.substring(parent.lastIndexOf("/") + 1), files[i]);
                }
            }

            Set<String> keySets = fileHashMap.keySet();
            for (String name: keySets) {
                File file = fileHashMap.get(name);
                if (file == null || file.getParent() == null) {
                    continue;
                }
                String parentName = file.getParentFile().getName();
                boolean isNewTemplate = parentName.startsWith("newtemp_");
                StoryEntity storyEntity = new StoryEntity();
                storyEntity.path = file.getParent();
                storyEntity.shcutImagePath = file.getAbsolutePath();
                // Creation time is the folder's number, and folders without the newtemp_ prefix
                // are marked as old templates.
                storyEntity.setCreateTime(Long.parseLong(isNewTemplate?
                        parentName.substring("newtemp_".length())
                        : parentName));
                storyEntity.setOldTemplate(!isNewTemplate);
                storyDao.insert(storyEntity);
            }
            fileHashMap.clear();
            config.putBoolean(key, true);
            stories = storyDao.getAll();
        }
    }

    /**
     * Merges the reported entries into selectedItems, overwriting any with the same index, and
     * replaces backgroundMusics with list. The button turns black when any entry exists and gray
     * when none; its text is deleteTitle, the entry count and the singular or plural label, e.g. 2
     * entries give "deleteTitle 2 storiesTitle". The count includes entries whose value is false.
     */
    public void updateSelection(HashMap<Integer, Boolean> value, List<String> list) {
        for (Map.Entry<Integer, Boolean> entry : value.entrySet()) {
            selectedItems.put(entry.getKey(), entry.getValue());
        }
        backgroundMusics.clear();
        backgroundMusics.addAll(list);
        if (selectedItems.size() > 0) {
            deleteButton.setBackgroundResource(R.drawable.btn_my_story_delete_black);
        } else {
            deleteButton.setBackgroundResource(R.drawable.btn_my_story_delete_gray);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(deleteTitle).append(" ").append(selectedItems.size() + " ").append(selectedItems.size() > 1 ? storiesTitle : storyTitle);
        deleteButton.setText(sb.toString());
    }

    /**
     * Reloads from the database, sets the edit entry alpha only once the view exists (previewImage
     * set), then redistributes with edit mode off, which also leaves editMode false.
     */
    public void refreshStories(Context context) {
        loadStories(context);
        if (!(stories.isEmpty()) && previewImage != null) {
            getMainActivity().setEditEntryAlpha(1.0F);
        } else {
            if (stories.isEmpty() && previewImage != null) {
                getMainActivity().setEditEntryAlpha(0.3F);
            }
        }
        distributeStories(false);
    }

    /**
     * Implemented by selectionListener; templateType 12 means the MV tab, 9 the animated tab and
     * anything else the static tab.
     */
    public interface StorySelectionListener {
        void onSelectionChanged(HashMap<Integer, Boolean> value, List<String> backgroundMusics, int templateType);
        void onExitEdit();
    }

}
