package com.melnetor.gallery;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.messageevent.DeleteImageEvent;
import com.melnetor.gallery.version2.AbstractTypeItem;
import com.melnetor.gallery.version2.LayoutAdapterEx;
import com.melnetor.gallery.viewholder.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the gallery jobs rest on: day groups, where extra grid items go, delete selection. */
@RunWith(RobolectricTestRunner.class)
public class GalleryRulesTest {
    /**
     * Captured at construction and restored after each test, because the default zone is shared by
     * the whole JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static PhotoInfo photo(String path, long dateAdded) {
        PhotoInfo info = new PhotoInfo();
        info._data = path;
        info.date_added = dateAdded;
        return info;
    }

    private static String types(List<PhotoInfo> items) {
        StringBuilder sb = new StringBuilder();
        for (PhotoInfo item : items) {
            // Type 1 prints as its path and any other type as "t" plus the number, e.g. "t8" or
            // "t32".
            sb.append(item.getType() == 1 ? item._data : "t" + item.getType()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void photosGroupByLocalDay() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        // In GMT+8 this is a local midnight. a (23:00) and b (00:01) fall on the same day; c
        // (23:59) and d (04:00) fall on the day before, which comes second.
        long midnight = 10 * GalleryUtil.SECONDS_IN_DAY - 8 * 3600;
        List<PhotoInfo> photos = Arrays.asList(photo("a", midnight + 23 * 3600), photo("b", midnight + 60),
                photo("c", midnight - 60), photo("d", midnight - 20 * 3600));
        List<ArrayList<PhotoInfo>> groups = GalleryUtil.SplitPhotoInfoListByDate(photos);
        assertEquals(2, groups.size());
        assertEquals(2, groups.get(0).size());
        assertEquals("c d", types(groups.get(1)));
    }

    @Test
    public void cameraAndTypeItemsTakeTheirCells() {
        Property property = new Property();
        property.enableCamera = true;
        property.iTypeItemList.add(new AbstractTypeItem() {
            public int getPosition() {
                return 2;
            }

            public int getViewType() {
                return 0x20;
            }

            public PhotoInfo createPhotoInfo() {
                return new PhotoInfo() {
                    public int getType() {
                        return 0x20;
                    }
                };
            }

            public BaseViewHolder createViewHolder(Activity activity, ViewGroup parent, int viewType) {
                return null;
            }
        });
        // Photos p0..p3 share one day, and p4 is two days earlier.
        long day = 20 * GalleryUtil.SECONDS_IN_DAY;
        List<PhotoInfo> photos = Arrays.asList(photo("p0", day + 40), photo("p1", day + 30), photo("p2", day + 20),
                photo("p3", day + 10), photo("p4", day - 2 * GalleryUtil.SECONDS_IN_DAY));
        // The type item takes position 2 of the first day. The camera tile (type 8) goes after
        // that day's photos, before p4.
        assertEquals("p0 p1 t32 p2 p3 t8 p4", types(GalleryUtil.collectPhotoInfos(property, null, photos)));
        // With no photos both items still appear, the camera tile first.
        assertEquals("t8 t32", types(GalleryUtil.collectPhotoInfos(property, null, new ArrayList<PhotoInfo>())));
    }

    public static class Deletes {
        String[] paths;

        @Subscribe
        public void on(DeleteImageEvent event) {
            paths = event.getDelStringArray();
        }
    }

    @Test
    public void selectionDeletesOnlyChosenPhotos() throws Exception {
        GalleryHost.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 4));
        GalleryUtil.BucketInfo bucket = new GalleryUtil.BucketInfo();
        // Added newest first: x, y, z by date_added.
        bucket.addPhotoInfo2(photo("x", 3));
        bucket.addPhotoInfo2(photo("y", 2));
        bucket.addPhotoInfo2(photo("z", 1));
        LayoutAdapterEx adapter = new LayoutAdapterEx(Style.SINGLE, activity, bucket, grid, new Property());
        Deletes deletes = new Deletes();
        EventBus.getDefault().register(deletes);

        assertTrue(adapter.changeMode(Style.DEL));
        // Switching to the mode already in force returns false.
        assertFalse(adapter.changeMode(Style.DEL));
        // These are new PhotoInfo objects that share only the path with the bucket's items, so the
        // result rests on matching by path.
        adapter.addIntoEditList(photo("y", 0));
        adapter.addIntoEditList(photo("z", 0));
        adapter.removeFromEditList(photo("z", 0));
        adapter.clickDeleteBtn();

        // z was ticked and then unticked, so only y is posted.
        assertArrayEquals(new String[]{"y"}, deletes.paths);
        // After the delete, y is gone from the bucket, the adapter is back in SINGLE and the edit
        // list is empty.
        assertEquals("x z", types(bucket.innerItem));
        assertEquals(Style.SINGLE, adapter.getStyle());
        assertTrue(adapter.getEditList().isEmpty());
    }
}
