package com.cydelor.storyart.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydelor.storyart.common.bean.CateBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** My Stories rows in table_mystory_clt, through the app's database. */
@RunWith(RobolectricTestRunner.class)
public class StoryCltDaoTest {

    private static StoryEntity story(String path, long time, int type, CateBean bean) {
        StoryEntity story = new StoryEntity();
        story.path = path;
        story.shcutImagePath = path + "/1_thumb.jpg";
        story.setCreateTime(time);
        story.setResourceType(type);
        story.setCateBean(bean);
        return story;
    }

    @Test
    public void storiesListNewestFirstAndDeleteByPath() {
        AppDataBase db = AppDataBase.Companion.getInstance(RuntimeEnvironment.getApplication());
        // The database instance is shared, so it is emptied first to make the counts cover only
        // these rows.
        db.clearAllTables();
        StoryCltDao dao = db.storyCltDao();
        CateBean mv = new CateBean();
        mv.setId(301);
        mv.setBgColor("#112233");
        mv.setDescription("{\"en\":\"Beat\"}");
        // Inserted out of createTime order, so getAll must sort newest first: 300, 200, 100.
        dao.insert(story("/s/100", 100L, 9, null), story("/s/300", 300L, 12, mv), story("/s/200", 200L, 7, null));

        List<StoryEntity> all = dao.getAll();
        assertEquals(3, all.size());
        assertEquals("/s/300", all.get(0).getPath());
        assertEquals("/s/100", all.get(2).getPath());
        assertEquals(301, all.get(0).getCateBean().getId());
        // The bgColor "#112233" is read back as "112233", without the leading "#".
        assertEquals("112233", all.get(0).getCateBean().getBgColor());
        // A null CateBean is stored and comes back as null.
        assertNull(all.get(1).getCateBean());

        // Deleting by path removes only that row; the other two remain.
        dao.deleteByPath("/s/300");
        assertNull(dao.findByPath("/s/300"));
        assertEquals(2, dao.getAll().size());
    }
}
