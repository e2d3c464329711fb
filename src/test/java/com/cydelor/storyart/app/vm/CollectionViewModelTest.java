package com.cydelor.storyart.app.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydelor.storyart.room.AppDataBase;
import com.cydelor.storyart.room.CltResource;
import com.cydelor.storyart.room.ItemCltDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Edit mode of the favourites screen over table_clt. */
@RunWith(RobolectricTestRunner.class)
public class CollectionViewModelTest {

    /**
     * A favourite of resource type 7 at the given path. Rows are found again by path.
     */
    private static CltResource favourite(String path) {
        CltResource resource = new CltResource();
        resource.resourcePath = path;
        resource.setResourceType(7);
        return resource;
    }

    @Test
    public void deselectKeepsTheRowsAndTheIndicatorDeletesOnlyTheSelection() {
        AppDataBase db = AppDataBase.Companion.getInstance(RuntimeEnvironment.getApplication());
        // The database instance is shared across tests.
        db.clearAllTables();
        ItemCltDao dao = db.getItemCltDao();
        dao.insert(favourite("/t/1/1"), favourite("/t/2/2"), favourite("/t/3/3"));
        CollectionViewModel viewModel = new CollectionViewModel(dao, null);

        viewModel.setEditable(true);
        // Selections are keyed by list position.
        viewModel.getSelectedItems().put(0, dao.findByResourcePath("/t/1/1"));
        viewModel.getSelectedCount().setValue(1);
        // Leaving edit mode clears the selection, deletes no rows and sets the tab index to 0.
        viewModel.setEditable(false);
        assertEquals(3, dao.getAll().size());
        assertEquals(0, (int) viewModel.getTabIndex().getValue());
        assertTrue(viewModel.getSelectedItems().isEmpty());

        viewModel.setEditable(true);
        viewModel.getSelectedItems().put(0, dao.findByResourcePath("/t/1/1"));
        viewModel.getSelectedItems().put(2, dao.findByResourcePath("/t/3/3"));
        // Deletes only positions 0 and 2, which leaves /t/2/2, and ends delete mode.
        viewModel.onIndicatorClick();
        assertEquals(1, dao.getAll().size());
        assertEquals("/t/2/2", dao.getAll().get(0).resourcePath);
        assertFalse(viewModel.getDeleteMode().getValue());
        assertTrue(viewModel.getSelectedItems().isEmpty());
    }
}
