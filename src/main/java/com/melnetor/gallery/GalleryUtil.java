/*
 * Reads images and MP4 videos from the MediaStore, groups them by local calendar day and by album
 * bucket, and shapes them into row lists for gallery adapters, with camera, ad and custom entries
 * inserted at set span positions. A lazily created singleton also holds an in-memory bitmap cache,
 * a disk bitmap cache and a fixed "today" used for day headers. Thumbnails load through
 * BitmapWorkerTask: loadBitmap cancels any older task on the same ImageView, tags the view with an
 * AsyncDrawable that points to the new task, and the task decodes off the main thread, writes the
 * result to the disk cache and fades it in. The task only shows its result while it is still the
 * one that AsyncDrawable points to.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.melnetor.gallery.data.AdsTypeInfo;
import com.melnetor.gallery.data.CameraTypeInfo;
import com.melnetor.gallery.data.DateInfo;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.data.VideoInfo;
import com.melnetor.gallery.version2.AbstractTypeItem;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.common.utils.PathUtil;
import com.cydelor.gallery.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class GalleryUtil {

	/**
	 * One day in milliseconds, 86,400,000; toDay divides local-time milliseconds by it to get a
	 * day number.
	 */
	public static final long MILLIS_IN_DAY = 1000L * 60 * 60 * 24;
	public static final int SECONDS_IN_DAY = 60 * 60 * 24;
	public static final int MAX_IMAGE_WIDTH = 1024;
	public static final int MAX_IMAGE_HEIGHT = 1024;

	/**
	 * Column order matters: getPhotos reads the cursor by position through DATA_INDEX to
	 * DISPLAY_NAME, which must stay aligned with this array.
	 */
	private static final String[] IMAGES = {
		Media.DATA, Media.DATE_ADDED, Media._ID, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DISPLAY_NAME
	};

	/**
	 * getVideos binds VIDEO_SELECTION_ARGS to this single placeholder, so the query returns only
	 * rows whose MIME type is exactly video/mp4.
	 */
	private static final String VIDEO_SELECTIONS = MediaStore.Video.VideoColumns.MIME_TYPE + "=?";
	private static final String[] VIDEO_SELECTION_ARGS = new String[]{ 
		"video/mp4"
	};
	/**
	 * getVideos looks columns up by name through VIDEOS[0] to VIDEOS[13], so inserting or
	 * reordering entries here changes which column each index reads.
	 */
	private static final String[] VIDEOS = {
		Video.VideoColumns.DATA, 
		Video.VideoColumns.DISPLAY_NAME, 
		Video.VideoColumns.TITLE, 
		Video.VideoColumns.BUCKET_ID, 
		Video.VideoColumns.BUCKET_DISPLAY_NAME, 
		Video.VideoColumns.MIME_TYPE, 
		Video.VideoColumns.DATE_ADDED, 
		Video.VideoColumns.DATE_MODIFIED, 
		Video.VideoColumns.LATITUDE, 
		Video.VideoColumns.LONGITUDE, 
		Video.VideoColumns.SIZE, 
		Video.VideoColumns.DURATION,
		Video.VideoColumns.RESOLUTION,
		Video.VideoColumns._ID
	};
	private static final String DISK_CACHE_SUBDIR = "thumbnails";
	/**
	 * Disk cache budget in bytes: 20 × 1,048,576 = 20,971,520.
	 */
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20;

	//LruCache
	static final boolean INIT_LRUCACHE = false;

	/**
	 * Holds decoded thumbnails keyed by path; size is accounted in kilobytes via sizeOf, not in
	 * entries.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	private Context mContext;
	public static GalleryUtil mGalleryUtil;
	/**
	 * Opened once in the constructor; BitmapWorkerTask reads from it and addBitmapToCache writes
	 * to it.
	 */
	public  DiskLruCache mDiskCache;

	/**
	 * Fixed when the singleton is built, so the "today" and "yesterday" labels in
	 * getDateStrFromTime stay tied to that moment for the life of the instance.
	 */
	Date currDate = new Date(System.currentTimeMillis());
	/**
	 * These strings are filled lazily on the first getDateStrFromTime call and then reused, so
	 * later locale changes do not update them.
	 */
	String currDateStr = null;
	String strCurrYear = null;
	String currMonth = null;
	String currDay = null;
	String strToday = null;
	String strYesterDay = null;
	String strLanguage = null;

	/**
	 * Lazy singleton: the context given on the first call is kept, and contexts passed on later
	 * calls are ignored.
	 */
	public static GalleryUtil getInstance(Context context) {
		if (mGalleryUtil == null) {
			mGalleryUtil = new GalleryUtil(context);
		}
		return mGalleryUtil;
	}

	private GalleryUtil(Context context) {
		mContext = context;
		// The memory cache limit is counted in kilobytes, because sizeOf returns KB. The cap is
		// 4096 KB (4 MB).
		mMemoryCache = new LruCache<String, Bitmap>(4096) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Integer division rounds down, so a bitmap smaller than 1 KB counts as 0 toward
				// the 4096 limit.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024 ;
			}
		};
		// The disk cache directory is a "thumbnails" subfolder resolved by DiskLruCache from the
		// context.
		File cacheDir = DiskLruCache.getDiskCacheDir(context, DISK_CACHE_SUBDIR);
		
		// Set up disk cache
		mDiskCache = DiskLruCache.openCache(context, cacheDir, DISK_CACHE_SIZE);
	}

	/**
	 * Removes a picture in two steps: first the MediaStore row whose DATA column equals the given
	 * path, then the file itself if it still exists on disk.
	 */
	public static void DeleteImage(String file, ContentResolver contentResolver) {
		String[] projection = new String[] { Media._ID };
		String selection = Media.DATA + " = ?";
		String[] selectionArgs = new String[] { file };
		Cursor c = contentResolver.query(Media.EXTERNAL_CONTENT_URI,
				projection, selection, selectionArgs, null);
		// Only the first matching row is deleted; if no row matches, the file is still removed
		// below.
		if (c.moveToFirst()) {
			long id = c.getLong(c.getColumnIndexOrThrow(Media._ID));
			Uri deleteUri = ContentUris.withAppendedId(
					Media.EXTERNAL_CONTENT_URI, id);
			contentResolver.delete(deleteUri, null, null);
		}
		c.close();
		
		File onSDcard = new File(file);
		if (onSDcard.exists()) {
			onSDcard.delete();
		}
	}

	/**
	 * 	将从媒体库中获得的图片列表，按照日期切分成二维数组，一天的图片放在同一组里
	 */
	public static ArrayList<ArrayList<PhotoInfo>> SplitPhotoInfoListByDate(List<PhotoInfo> photoList) {
		// Only adjacent entries are grouped, so the input must already be ordered by date; days
		// d1, d1, d2, d1 give three groups of sizes 2, 1, 1.
		ArrayList<ArrayList<PhotoInfo>> photoSrcGroupedList = new ArrayList<ArrayList<PhotoInfo>>();
		ArrayList<PhotoInfo> oneGroupOfPhotoInfo = new ArrayList<PhotoInfo>();
		// Starts at 0 so the first entry normally opens a new group; an entry whose date_added is
		// also 0 counts as the same day as 0 and no group is opened for it.
		long lastDate = 0;
		int groupID= -1;
		for (int i = 0; i < photoList.size(); i++) {
			long cureDate = photoList.get(i).date_added;
			// date_added values are in seconds, which isSameDayOfMillis converts to milliseconds
			// before comparing local days.
			if (!isSameDayOfMillis(lastDate, cureDate)) {
				groupID++;
				lastDate = cureDate;
				oneGroupOfPhotoInfo = new ArrayList<PhotoInfo>();
				photoSrcGroupedList.add(oneGroupOfPhotoInfo);
			}
			// Guards the case above: while groupID is still -1 no group exists, so the entry is
			// dropped instead of indexing position -1.
			if (groupID > -1) {
				if (photoSrcGroupedList.size() > 0)
					photoSrcGroupedList.get(groupID).add(photoList.get(i));
			}
		}
		return photoSrcGroupedList;
	}

	/**
	 * 	将GetSplitedPhotoInfo获得的Photo图片分组列表再按GridView的格式存储到另一个链表中方便adapter控制显示 
	 */
	public static ArrayList<ArrayList<PhotoInfo>> FormatePhotoInfoListFromSplitedListForAdapter(ArrayList<ArrayList<PhotoInfo>> photoSrcList, boolean bFront) 
	{
		// Each group becomes a one-item date line followed by rows of at most four photos; with
		// bFront, a camera line and an ad line follow the first date line.
		ArrayList<ArrayList<PhotoInfo>> photoListForAdapter = new ArrayList<ArrayList<PhotoInfo>>();
		// 没有普通图，直接显示相机与广告
		if (photoSrcList.size() == 0 && bFront) {
	  		// With no photo groups and bFront set, the result is just a camera line and an ad
	  		// line; with bFront unset it stays empty.
	  		ArrayList<PhotoInfo> cameraLine = new ArrayList<PhotoInfo>();
			cameraLine.add(new CameraTypeInfo());
			photoListForAdapter.add(cameraLine);

			ArrayList<PhotoInfo> adsline = new ArrayList<PhotoInfo>();
			adsline.add(new AdsTypeInfo());
			photoListForAdapter.add(adsline);
		}
		for (int i = 0; i < photoSrcList.size(); ++i) {
			ArrayList<PhotoInfo> photoInfoInOneGroup = photoSrcList.get(i);
			ArrayList<PhotoInfo> dateInfoLine = new ArrayList<PhotoInfo>();
			// Reads get(0), so every group must be non-empty, which SplitPhotoInfoListByDate
			// guarantees because each new group receives an entry right away.
			dateInfoLine.add(new DateInfo(photoInfoInOneGroup.get(0).date_added));
			photoListForAdapter.add(dateInfoLine);
			// 如果是第一个日期组，那么显示相机与广告
			if (bFront && photoListForAdapter.size() == 1) 
	        {
				// 显示相机
        		ArrayList<PhotoInfo> cameraLine = new ArrayList<PhotoInfo>();
       			cameraLine.add(new CameraTypeInfo());
       			
	    		// Moves up to two photos out of the input group and into the camera line; the
	    		// caller's list is changed, and those photos are left out of the grid rows below.
	    		for(int j=0;j<2;j++)
	    		{
	    			if(photoInfoInOneGroup.size() > 0)
	    			{
	    				PhotoInfo pi = photoInfoInOneGroup.remove(0);
	    				if(pi != null)
	    					cameraLine.add(pi);
	    			}
	    		}
	    		photoListForAdapter.add(cameraLine);

				// 显示广告
				ArrayList<PhotoInfo> adsline = new ArrayList<PhotoInfo>();
				adsline.add(new AdsTypeInfo());
				photoListForAdapter.add(adsline);
			}

			// The row count is the ceiling of size/4: a first group of 7 with bFront loses 2 to
			// the camera line, and the remaining 5 give rows of 4 and 1.
			for (int j = 0; j < photoInfoInOneGroup.size() / 4
					+ (photoInfoInOneGroup.size() % 4 > 0 ? 1 : 0); ++j) {
				ArrayList<PhotoInfo> line = new ArrayList<PhotoInfo>();
				for (int k = 0; k < 4; k++) {
					if (j * 4 + k < photoInfoInOneGroup.size()) {
						line.add(photoInfoInOneGroup.get(j * 4 + k));
					} else {
						break;
					}
				}
				photoListForAdapter.add(line);
			}
		}
		return photoListForAdapter;
	}
	
	/**
	 * Builds one flat list in which photos are interleaved with camera and type items; iAdsIndex
	 * is a running sum of span sizes, and an item is inserted when that sum equals its
	 * getPosition().
	 */
	public static ArrayList<PhotoInfo> collectPhotoInfos(Property property, Context context, List<PhotoInfo> photoList) {
		boolean enableCamera = property!=null?property.enableCamera:false;
		int iAdsIndex = 0;
		ArrayList<PhotoInfo> photoInfoList = new ArrayList<PhotoInfo>();
		// With no photos, the list is the camera entry (when enabled) followed by every type item
		// that yields a non-null PhotoInfo, whatever its position.
		if( photoList.isEmpty() ) {
			if(enableCamera) {
				CameraTypeInfo cti = new CameraTypeInfo();
				photoInfoList.add(0, cti);
				iAdsIndex += cti.getSpanSize();
			}
			if(property!=null) {
				for(AbstractTypeItem iTypeIn:property.iTypeItemList) {
					PhotoInfo item = iTypeIn.createPhotoInfo();
					if(null!=item) {
						photoInfoList.add(item);
					}
				}
			}
		} else {
			// startTime begins at 0, so the first photo normally counts as a new day and triggers
			// the position checks before it is added.
			long startTime = 0;
			for (int j = 0; j < photoList.size(); j ++) {
				PhotoInfo photoInfo = photoList.get(j);
				long cureDate = photoInfo.date_added;
                if (!isSameDayOfMillis(startTime, cureDate)) {
                    startTime = cureDate;
                	// A camera entry is only placed at a day boundary when exactly 4 span units
                	// precede it; with span-1 photos, a fifth photo that starts a new day gets a
                	// camera entry in front of it.
                	if(enableCamera && iAdsIndex==4) {	//是时候去插入一个相机占位了
        				CameraTypeInfo cti = new CameraTypeInfo();
        				photoInfoList.add(cti);
        				iAdsIndex += cti.getSpanSize();
        			}
        			if(property!=null) { //按位置插入条目
        				for(AbstractTypeItem iTypeIn:property.iTypeItemList) {
        					if( iAdsIndex == iTypeIn.getPosition() ) {
	        					PhotoInfo item = iTypeIn.createPhotoInfo();
	        					if(null!=item) {
	        						photoInfoList.add(item);
	        					}
        				    }
        				}
        			}
                }
				// Each photo advances iAdsIndex by its own span size, so the item positions are
				// measured in grid spans rather than in list indexes.
				photoInfoList.add(photoInfo);
			    iAdsIndex += photoInfo.getSpanSize();
				if(property!=null) { //按位置插入条目
					for(AbstractTypeItem iTypeIn:property.iTypeItemList) {
						if( iAdsIndex == iTypeIn.getPosition() ) {
        					PhotoInfo item = iTypeIn.createPhotoInfo();
        					if(null!=item) {
        						photoInfoList.add(item);
        					}
						}
					}
				}
			}
			//插入位置还没到的条目
			if(property!=null) {
				// After the last photo, items whose position is at or beyond the final span count
				// are appended at the end.
				for(AbstractTypeItem iTypeIn:property.iTypeItemList) {
					if( iAdsIndex <= iTypeIn.getPosition() ) {
						PhotoInfo item = iTypeIn.createPhotoInfo();
						if(null!=item) {
							photoInfoList.add(item);
						}
					}
				}
			}
		}
		
		return photoInfoList;
	}

	/**
	 * Returns false only for a non-empty line whose first entry has type 1; empty lines and all
	 * other types give true.
	 */
	public static boolean IsPhotoInfoLine(ArrayList<PhotoInfo> line) {
		return (line.size() > 0 && line.get(0).getType() == 1) ? false
				: true;
	}

	/**
	 * Returns false only for a non-empty line whose first entry has type 2; everything else,
	 * including an empty line, gives true.
	 */
	public static boolean IsVideoInfoLine(ArrayList<PhotoInfo> line) {
		return (line.size() > 0 && line.get(0).getType() == 2) ? false
				: true;
	}

	/**
	 * Returns true for an empty line or one whose first entry has type 4.
	 */
	public static boolean IsPhotoDateInfoLine(ArrayList<PhotoInfo> line) {
		return (line.size() > 0 && line.get(0).getType() != 4) ? false
				: true;
	}

	/**
	 * Null-safe: a null entry is never treated as the camera type.
	 */
	public static boolean isTypeCamera(PhotoInfo photoInfo) {
		return (null != photoInfo && 8 == photoInfo.getType());
	}

	/**
	 * The arguments are in seconds (they are scaled by 1000 before toDay); the raw difference is
	 * range-checked first, and the local day numbers decide.
	 */
	public static boolean isSameDayOfMillis(final long ms1, final long ms2) {
		final long interval = ms1 - ms2;
		return interval < MILLIS_IN_DAY && interval > -1L * MILLIS_IN_DAY
				&& toDay(ms1 * 1000) == toDay(ms2 * 1000);
	}

	/**
	 * Shifts UTC milliseconds by the default time zone offset before dividing; at UTC+8,
	 * 57,600,000 ms plus 28,800,000 ms is 86,400,000 ms, which is day 1 rather than day 0.
	 */
	private static long toDay(long millis) {
		return (millis + TimeZone.getDefault().getOffset(millis))
				/ MILLIS_IN_DAY;
	}

	/**
	 * 从asset或本地路径加载图片
	 * @return 指定大小的bitmap，避免低端手机加载出现OOM异常
	 */
	public Bitmap loadImage(String path) {
		// Tries the path as an asset first and falls back to a filesystem path; decoding is capped
		// at 1024×1024 through BitmapUtils.
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			// 尝试以Asset下获取图片
			is = mContext.getAssets().open(path);
			BitmapFactory.Options newopts = new BitmapFactory.Options();
			// 只读取图片宽高
			newopts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, newopts);
			bitmap = BitmapUtils.decodeStream(is, MAX_IMAGE_WIDTH,
					MAX_IMAGE_HEIGHT);
			is.close();
			if (bitmap != null) {
				return bitmap;
			}
		} catch (IOException e) {

		}

		// Reached when the asset cannot be opened or its decode returned null.
		try {
			// 不是asset文件，按本地路径加载
			BitmapFactory.Options newopts = new BitmapFactory.Options();
			newopts.inJustDecodeBounds = true;// 设置成了true,不占用内存，只获取bitmap宽高
			bitmap = BitmapFactory.decodeFile(path, newopts);// 此时返回的bitmap为null
			PathUtil.check(path);

			bitmap = BitmapUtils.decodeFileRotated(path, MAX_IMAGE_WIDTH,
					MAX_IMAGE_HEIGHT);
		} catch (Exception e) {

		}
		// A bounds-only decode returns null, so any exception in this block leaves the method
		// returning null.
		return bitmap;
	}
	
	/**
	 * Album entry that is parcelable, so it can be passed between components; count is stored
	 * apart from innerItem and each mutator keeps the two in step.
	 */
	public static class BucketInfo implements Parcelable{
		public int bucket_id;
		public String bucket_display_name;
		public String thumb_data; 
		public Uri thumb_uri;
		public PhotoInfo cover;
		public int count;
		public List<PhotoInfo> innerItem;
		
		public BucketInfo() {
			bucket_id = -1;
			bucket_display_name = "";
			thumb_data = "";
			count = 0;
			innerItem = new ArrayList<PhotoInfo>();
		}
		
		/**
		 * Reads fields in exactly the order writeToParcel writes them; cover is not parcelled and
		 * comes back null.
		 */
		public BucketInfo(Parcel source) {
			bucket_id = source.readInt();
			count = source.readInt();
			bucket_display_name = source.readString();
			thumb_data = source.readString();
			thumb_uri = source.readParcelable(Uri.class.getClassLoader());
			innerItem = new ArrayList<PhotoInfo>();
			source.readList(innerItem, PhotoInfo.class.getClassLoader());
		}
		
		/*
		 * 	得到数据在bucket内的位置
		 */
		public int getPosition(PhotoInfo photoInfo) {
			// Matches by the _data path rather than by equals and returns the first matching
			// index, or -1 if there is none.
			int iPos = -1;
			boolean isFind = false;
			int iIndex = 0;
			for(;iIndex < innerItem.size();iIndex++) {
				PhotoInfo item = innerItem.get(iIndex);
				if(item._data.equals(photoInfo._data)) {
					isFind = true;
					break;
				}
			}
			if(isFind) {
				iPos = iIndex;
			}
			return iPos;
		}

		/*
		 * 	根据日期由大到小插入
		 */
		public Boolean addPhotoInfo(PhotoInfo pi) {
			// Keeps innerItem newest-first: the new entry goes before the first strictly older
			// one, so for dates 30, 20, 10 a new 20 lands at index 2, after the existing 20; if no
			// entry is older it is appended, so the method returns true in every case.
			boolean bChanged = false;
			int iIndex = 0;
			for(;iIndex < innerItem.size();iIndex++) {
				PhotoInfo item = innerItem.get(iIndex);
				if(pi.date_added>item.date_added) {
					innerItem.add(iIndex, pi);
					count++;
					bChanged = true;
					break;
				}
			}
			if(!bChanged) {
				innerItem.add(pi);
				count++;
				bChanged = true;
			}
			return bChanged;
		}
		
		/*
		 * 	缺省方式添加
		 */
		public void addPhotoInfo2(PhotoInfo pi) {
			// Appends unless an equal entry is already present, and then recomputes count from the
			// list size instead of incrementing it.
			if (null == innerItem) {
				innerItem = new ArrayList<PhotoInfo>();
			}
			if ( !innerItem.contains(pi)) {
				innerItem.add(pi);
			}

			count = innerItem.size();
		}
		
		/**
		 * Removes only the first equal entry; the loop breaks right after the removal, so the
		 * iterator is not advanced past the changed list.
		 */
		public Boolean deletePhotoInfo(PhotoInfo photoInfo) {
			boolean bChanged = false;
			for(PhotoInfo item:innerItem) {
				if( item.equals(photoInfo) ) {
					innerItem.remove(item);
					count--;
					bChanged = true;
					break;
				}
			}
			return bChanged;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order is the wire format; the Parcel constructor must read the same
			// sequence.
			dest.writeInt(bucket_id);
			dest.writeInt(count);
			dest.writeString(bucket_display_name);
			dest.writeString(thumb_data);
			dest.writeParcelable(thumb_uri, 0);
			dest.writeList(innerItem);
		}

		public static final   Parcelable.Creator<BucketInfo> CREATOR
        = new Parcelable.Creator<BucketInfo>() {
			public BucketInfo createFromParcel(Parcel in) {
				return new BucketInfo(in);
			}

			public BucketInfo[] newArray(int size) {
				return new BucketInfo[size];
			}
    };

	}

	/**
	 * Lists each distinct bucket and fills it through the per-bucket query; buckets whose item
	 * list is empty are left out of the result.
	 */
	public static ArrayList<BucketInfo> initData(Context context) {
		ArrayList<BucketInfo> bucketList = new ArrayList<BucketInfo>();
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, new String[]{"distinct bucket_id","bucket_display_name"}, null, null, null);
        if(null == cur) {
        	return bucketList;
        }
        int nCount = cur.getCount();
        cur.moveToFirst();
		for (int n = 0; n < nCount; ++n) {
			BucketInfo bucketInfo = new BucketInfo();
			bucketInfo.bucket_id = cur.getInt(0);
			bucketInfo.bucket_display_name = cur.getString(1);
			bucketInfo.innerItem = initData(cr,bucketInfo.bucket_id);
			bucketInfo.count = bucketInfo.innerItem.size();
			if( bucketInfo.count>0 ) {
				bucketInfo.thumb_data = bucketInfo.innerItem.get(0)._data;
				bucketList.add(bucketInfo);
			}else {
				bucketInfo.thumb_data = null;			
			}
			cur.moveToNext();
		}
		try {
			cur.close();
		}catch(Exception e) {
			
		}
		
		return bucketList;
    }
   
	public static List<PhotoInfo> initData(ContentResolver cr,int bucket_id) {
		String[] photos = new String[] { Media.DATA, Media.DATE_ADDED, Media._ID };
		String selection = "mime_type='image/jpeg' and bucket_id=?";
		String[] selectionArgs = new String[] { String.valueOf(bucket_id) };
		List<PhotoInfo> photoList = new ArrayList<PhotoInfo>();

		try {
			cr.query(Media.EXTERNAL_CONTENT_URI, photos,
					selection, selectionArgs, Media.DATE_ADDED + " DESC");
		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}
	
	/**
	 * Cursor positions matching the IMAGES projection order used by getPhotos.
	 */
	private final static int DATA_INDEX = 0;
	private final static int DATE_INDEX = 1;
	private final static int ID_INDEX = 2;
	private final static int BUCKET_ID_INDEX = 3;
	private final static int PATH_NAME = 4;
	private final static int DISPLAY_NAME = 5;

	//不带缓存的获取图片列表
	public static List<BucketInfo> getPhotos(Context context, Map<Integer, BucketInfo> bucketMap, BucketInfo bucketAll) {
		ContentResolver cr = context.getContentResolver();
		Cursor cur = null;
		// Every image whose MIME type starts with "image/", newest first, is sorted into one
		// BucketInfo per bucket_id; an "all photos" bucket is then placed at index 0.
		List<BucketInfo> photoList = new ArrayList<BucketInfo>();

		try {
			cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGES,
					"mime_type like ?",
					new String[] { "image/%" }, MediaStore.Images.Media.DATE_ADDED + " DESC");
		} catch (SQLiteException e) {
			e.printStackTrace();
			return photoList;
		}

		if (cur == null) {
            try {
                cur.close();
            } catch (Exception e) {

            }
			return photoList;
		}
		
		// bucketAll.count comes from the cursor's row count, while each bucket's count comes from
		// its own list size.
		int photoCount = cur.getCount();
		if(null == bucketMap) {
			bucketMap = new HashMap<Integer, BucketInfo>();
		}
		cur.moveToFirst();
		if(bucketAll == null) {
			bucketAll = new BucketInfo();
		}
		// bucketAll is rebuilt on every call: its name, its custom id and a fresh innerItem
		// replace any earlier values, but a non-empty thumb_data is kept.
		bucketAll.bucket_display_name = context.getResources().getString(R.string.gallery_string_allphoto_bucketname);
		bucketAll.bucket_id = GalleryDataServer.CUSTOM_BUCKET_ID;
		bucketAll.innerItem = new ArrayList<PhotoInfo>();
		bucketAll.count = photoCount;
		int bucket_id;
		String bucket_name;
		BucketInfo bucketInfo;
		for (int p = 0; p < photoCount; p++) {
			PhotoInfo photoInfo = new PhotoInfo();
			String path = cur.getString(DATA_INDEX);
			photoInfo._data = path;
			photoInfo.date_added = cur.getLong(DATE_INDEX);
			photoInfo._id = cur.getInt(ID_INDEX);
			photoInfo.uri = ContentUris.withAppendedId(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoInfo._id);
			bucket_id = cur.getInt(BUCKET_ID_INDEX);
			photoInfo._bucket_id = bucket_id;
			bucket_name = cur.getString(PATH_NAME);
			photoInfo.mName = cur.getString(DISPLAY_NAME);
			// The first photo seen for a bucket is its newest one, given the DESC sort, so it
			// becomes that bucket's thumbnail.
			if(!bucketMap.containsKey(bucket_id)) {
				bucketInfo = new BucketInfo();
				bucketInfo.bucket_display_name = bucket_name;
				bucketInfo.bucket_id = bucket_id;
				bucketInfo.thumb_data = path;
				bucketInfo.thumb_uri = photoInfo.uri;
				bucketInfo.innerItem = new ArrayList<PhotoInfo>();
				bucketInfo.innerItem.add(photoInfo);
				bucketInfo.count = bucketInfo.innerItem.size();
				bucketMap.put(bucket_id, bucketInfo);
				photoList.add(bucketInfo);
			}else {
				// The bucket is removed and put back at the same list index, so the order reflects
				// first appearance; a bucket that came in through the caller's map but is not in
				// this list goes to index 0.
				int idx = 0;
				bucketInfo = bucketMap.remove(bucket_id);
				if(photoList.contains(bucketInfo)) {
					idx = photoList.indexOf(bucketInfo);
					photoList.remove(idx);
				}
				bucketInfo.bucket_display_name = bucket_name;
				bucketInfo.bucket_id = bucket_id;
				bucketInfo.innerItem.add(photoInfo);
				bucketInfo.count = bucketInfo.innerItem.size();
				bucketMap.put(bucket_id, bucketInfo);
				photoList.add(idx,bucketInfo);
			}
			// Set only while empty, so a fresh bucketAll takes the newest image as its cover.
			if(TextUtils.isEmpty(bucketAll.thumb_data)) {
				bucketAll.thumb_data = path;
			}
			bucketAll.innerItem.add(photoInfo);
			cur.moveToNext();
		}

		try {
			cur.close();
		} catch (Exception e) {

		}
		// 全部图片的相册放在首位
		photoList.add(0, bucketAll);
		return photoList;
	}
	
	public int getPhotoListViewDividerHeight(Activity activity) {
        DisplayMetrics display = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(display);
        int totalW = activity.getWindowManager().getDefaultDisplay().getWidth();
		// The divider height scales with screen width, for example 1080 / 44 = 24 pixels.
		return totalW/44;
	}

	//获取缓存中的图片
	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * Writes only to the disk cache; the memory cache is filled separately through
	 * addBitmapToMemoryCache.
	 */
	public void addBitmapToCache(String key, Bitmap bitmap) {
		addBitmapToDiskCache(key, bitmap);
	}

	/**
	 * Synchronized on the cache object; an existing key is never replaced, and null keys or
	 * bitmaps are ignored.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		synchronized (mMemoryCache) {
			try {
				if (getBitmapFromMemCache(key) == null && key != null && bitmap != null) {
					mMemoryCache.put(key, bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void addBitmapToDiskCache(String key, Bitmap bitmap) {
		if(mDiskCache.get(key)==null && key!=null && bitmap!=null) {
			mDiskCache.put(key, bitmap);
		}
	}

	/**
	 * Reads only the first row; the returned uri is rebuilt from the images content URI and _id,
	 * not copied from the uri argument.
	 */
	public static PhotoInfo getPhotoInfoFromUri(Uri uri, ContentResolver resolver) {
		Cursor cur = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID }, null, null,
				null);

		if (cur == null) {
			try {
				cur.close();
			} catch (Exception e) {

			}
			return null;
		}
		if (!cur.moveToFirst()) {
			cur.close();
			return null;
		}
		PhotoInfo photoInfo = new PhotoInfo();

		photoInfo._data = cur.getString(0);
		photoInfo.date_added = cur.getLong(1);
		photoInfo._id = cur.getInt(2);
		photoInfo.uri = ContentUris.withAppendedId(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoInfo._id);
		try {
			cur.close();
		} catch (Exception e) {

		}

		return photoInfo;
	}

	/**
	 * Adds every MP4 video to bucketAll and to a per-bucket entry in bucketMap; both are changed
	 * in place, so the caller must pass them in to see the result.
	 */
	public static void getVideos(ContentResolver resolver, Map<Integer, BucketInfo> bucketMap, BucketInfo bucketAll) {
		if(null == bucketAll) {
			bucketAll = new BucketInfo();
		}
		if(null == bucketMap) {
			bucketMap = new HashMap<Integer, BucketInfo>();
		}
		String path;
		String title;
		String displayName;
		String mimeType;
		String resolution;
		long dateTaken;
		long dateModified;
		long duration;
		float latitude;
		float longitude;
		long size;
		int bucketID;
		String bucketName;
		int _id;
		Uri thumUri;
		int width;
		int height;
		
		// Sorted by DATE_ADDED ascending, and addPhotoInfo2 appends, so within each bucket the
		// videos are in oldest-first order.
		Cursor c = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEOS, 
				VIDEO_SELECTIONS, VIDEO_SELECTION_ARGS, Video.VideoColumns.DATE_ADDED);
		if(null!=c && c.moveToFirst()) {
			do {
				path = c.getString(c.getColumnIndex(VIDEOS[0]));
				// Rows whose file is missing on disk, or whose path does not end in "mp4" in any
				// letter case, are skipped.
				if(path==null || !new File(path).exists()) {
					continue;
				}
				if(path!=null && !path.toLowerCase().endsWith("mp4")) {
					continue;
				}
				displayName = c.getString(c.getColumnIndex(VIDEOS[1]));
				title = c.getString(c.getColumnIndex(VIDEOS[2]));
				bucketID = c.getInt(c.getColumnIndex(VIDEOS[3]));
				bucketName = c.getString(c.getColumnIndex(VIDEOS[4]));
				mimeType = c.getString(c.getColumnIndex(VIDEOS[5]));
				dateTaken = c.getLong(c.getColumnIndex(VIDEOS[6]));
				dateModified = c.getLong(c.getColumnIndex(VIDEOS[7]));
				latitude = c.getFloat(c.getColumnIndex(VIDEOS[8]));
				longitude = c.getFloat(c.getColumnIndex(VIDEOS[9]));
				size = c.getLong(c.getColumnIndex(VIDEOS[10]));
				duration = c.getLong(c.getColumnIndex(VIDEOS[11]));
				resolution = c.getString(c.getColumnIndex(VIDEOS[12]));
				_id = c.getInt(c.getColumnIndex(VIDEOS[13]));
				thumUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, _id);
				
				VideoInfo videoInfo = new VideoInfo();
				videoInfo._data = path;
				videoInfo.mName = displayName;
				videoInfo._bucket_id = bucketID;
				videoInfo.date_added = dateTaken;
				videoInfo.setSize(size);
				videoInfo.setDuration(duration);
				videoInfo._id = _id;
				videoInfo.uri = thumUri;
				try {
					width = 0;
					height = 0;
					// Resolution is parsed as WIDTHxHEIGHT, so "1920x1080" gives 1920 and 1080; if
					// either part fails to parse, the catch skips both setters.
					if(!TextUtils.isEmpty(resolution) && resolution.contains("x")) {
						String[] px = resolution.split("x");
						width = Integer.valueOf(px[0]);
						height = Integer.valueOf(px[1]);
					}
					videoInfo.setWidth(width);
					videoInfo.setHeight(height);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// addPhotoInfo2 ignores entries already present by equals, so a repeated call does
				// not add the same video twice.
				bucketAll.addPhotoInfo2(videoInfo);
				
				BucketInfo bucket = bucketMap.get(bucketID);
				if(null!=bucket) {
					bucket.addPhotoInfo2(videoInfo);
				} else {
					bucket = new BucketInfo();
					bucket.bucket_display_name = bucketName;
					bucket.bucket_id = bucketID;
					bucket.thumb_data = path;
					bucket.thumb_uri = thumUri;
					bucket.innerItem = new ArrayList<PhotoInfo>();
					bucket.addPhotoInfo2(videoInfo);
					bucketMap.get(bucketID);
					bucketMap.put(bucketID, bucket);
				}
			} while(c.moveToNext());
			
			c.close();
		} else if(null!=c) {
			c.close();
		}
	}
	
	/**
	 * Upper-cases the first character; for null or an empty string the exception is caught and the
	 * input is returned unchanged.
	 */
	public static String captureName(String name) {   
	    try {
		    name = name.substring(0, 1).toUpperCase() + name.substring(1);
	    } catch (Exception e) {
	    }
	    return name;
	}  
	
	/**
	 * time is in milliseconds; the result is "today", "yesterday", a current-year format or an
	 * other-year format, chosen by comparing yyyy-MM-dd strings.
	 */
	public String getDateStrFromTime(long time) {

		Resources res = mContext.getResources();
		
		Locale locale = Locale.getDefault();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(res.getConfiguration().getLocales().size() != 0)
            {
                locale = res.getConfiguration().getLocales().get(0);

                if (null == locale)
                    locale = Locale.getDefault();
            }
        }
        else {
            Locale curLocale = res.getConfiguration().locale;
            if (null != curLocale)
                locale = curLocale;
        }
		
		// Today and yesterday are derived from currDate using the resource locale and computed
		// once; yesterday is currDate minus 86,400,000 ms.
		if (TextUtils.isEmpty(currDateStr)) {
			java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd",locale);
			currDateStr = sdf.format(currDate);
		}

		if(TextUtils.isEmpty(strLanguage)) {
			strLanguage = locale.getLanguage();
		}
		if (TextUtils.isEmpty(strCurrYear)) {
			strCurrYear = currDateStr.split("-")[0];
		}
		if (TextUtils.isEmpty(currMonth)) {
			currMonth = currDateStr.split("-")[1];
		}
		if (TextUtils.isEmpty(currDay)) {
			currDay = currDateStr.split("-")[2];
		}

		if (TextUtils.isEmpty(strToday)) {
			strToday = strCurrYear + "-" + currMonth + "-" + currDay;
		}
		if (TextUtils.isEmpty(strYesterDay)) {
			strYesterDay = new java.text.SimpleDateFormat("yyyy-MM-dd", locale)
					.format(new Date(currDate.getTime() - MILLIS_IN_DAY));
		}

		String strShowDate = "";
		Date cameraDate = new Date(time);
		// This pattern uses the default locale, while today and yesterday use the resource locale.
		java.text.SimpleDateFormat sdfForGetDateStrFromTacken = new java.text.SimpleDateFormat(
		"yyyy-MM-dd");
		String cameraDatewithoutTime = sdfForGetDateStrFromTacken
		.format(cameraDate);
		String format = null;
		// The checks run in order, so today and yesterday win over the year-based formats.
		if (strToday.equals(cameraDatewithoutTime)) {
		strShowDate = res.getString(R.string.gallery_today);
		} else if (strYesterDay.equals(cameraDatewithoutTime)) {
		strShowDate = mContext.getString(R.string.gallery_yesterday);
		} else if (strCurrYear.equals(cameraDatewithoutTime.split("-")[0])) { // 判断相机日期是否跟当前系统的年份相同
		format = mContext
		.getString(R.string.gallery_currYear_format_str);
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
		format,locale);
		strShowDate = sdf.format(cameraDate);
		strShowDate = captureName(strShowDate);
		// For Portuguese, the "-feira" suffix is removed from weekday names, so "Segunda-feira"
		// becomes "Segunda".
		if (strLanguage.equalsIgnoreCase("pt")) {
		strShowDate = strShowDate.replace("-feira", "");
		}
		} else {
		format = mContext
		.getString(R.string.gallery_otherYear_format_str);
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
		format,locale);
		strShowDate = sdf.format(cameraDate);
		strShowDate = captureName(strShowDate);
		if (strLanguage.equalsIgnoreCase("pt")) {
		strShowDate = strShowDate.replace("-feira", "");
		}
		}
		// If the formatted string comes back empty, the date is formatted once more with the same
		// pattern and locale.
		if(TextUtils.isEmpty(strShowDate) && null != format) {
			java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(format,locale);
			strShowDate = sdf.format(cameraDate);
		}
		
		return strShowDate;
		}
	
	//自定义的加载异步图片线程类
	public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Set only when doInBackground starts, so a task still waiting in the queue has a null uri
         * here.
         */
        private String uri;
    	/**
    	 * Weak so a pending task does not keep a discarded ImageView alive.
    	 */
    	private final WeakReference<ImageView> imageViewReference;
		
		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}
		
		/**
		 * 先从磁盘缓存中读取图片，如果没有就解码本地图片并加入缓存
		 */
		 @Override
	     protected Bitmap doInBackground(String... params) {
			 // The first parameter is treated as a file path and also serves as the disk-cache
			 // key.
			 uri = params[0];
	    	 // If the image is cancelled, then we do not need to decode it.
	         if (isCancelled()) {
	             return null;
	         }
	         Bitmap bitmap = null;
	    	 //首先从缓存中读取
	         DiskLruCache diskLruCache = mDiskCache;
	         if (diskLruCache != null) {
	             bitmap = diskLruCache.get(uri);
	         }
	    	 //如果磁盘没有缓存，那么解码本地图片
	         if(bitmap == null) {
					// On a disk cache miss the file is decoded at 120×120, and the result is
					// stored under the same path key.
					bitmap = getBmp(uri);
					if (bitmap == null) {
						bitmap = BitmapUtils.decodeFileRotated(uri, 120, 120);
					}
					
					//加到缓存
					addBitmapToCache(uri, bitmap);
				}

	         return bitmap;
	     }
		 
		 /**
		  * 如果有取消得加载图片，那么返回null，否则加载图片，并暂时加载图片，让图片显示的时候有一个渐变的效果
		  */
		 @Override
	     protected void onPostExecute(Bitmap bitmap) {
	         // A cancelled task discards its bitmap, so a late result never overwrites a newer
	         // request.
	         super.onPostExecute(bitmap);
	         //判断加载任务是否已在取消
	         if (isCancelled()) {
	             bitmap = null;
	         }

	         // Set the image in the correct ImageView
	         if (imageViewReference != null && bitmap != null) {
	        	 ImageView imageView = imageViewReference.get();
	             BitmapWorkerTask bitmapWorkerTask =
	             getBitmapWorkerTask(imageView);
	             //只有加载当前图片的异步线程，我们才会去设置图片
	             if (this == bitmapWorkerTask && imageView != null) {
	            	 // The view is updated only if its AsyncDrawable still points to this task,
	            	 // which holds only when loadBitmap got a non-recycled placeholder; the result
	            	 // fades in from transparent over 300 ms.
	            	 final TransitionDrawable td =
	                 new TransitionDrawable(new Drawable[]{
	                new ColorDrawable(0),
	                 new BitmapDrawable(bitmap)});
	                 td.setCrossFadeEnabled(true);
	                 imageView.setImageDrawable(td);
	                 td.startTransition(300);
	             }
	         }
	     }
	}
	
	//获取异步加载图片的任务
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		// Finds the task that owns an ImageView through its AsyncDrawable; any other drawable, or
		// no view, gives null.
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getTask();
			}
		}
		return null;
	}

	//取消还没有完成的加载任务
	public static boolean cancelPotentialWork(String uri, ImageView imageView) {
		// Returns false when the view is already loading the same path, so no second task starts;
		// a task for a different path, or one not yet started, is cancelled and true is returned.
		BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		
		if(bitmapWorkerTask!=null) {
			if(uri.equals(bitmapWorkerTask.uri)) {
				return false;
			}else{
				bitmapWorkerTask.cancel(true);
			}
		} 
		return true;
	}	

	//加载图片方法
	public void loadBitmap(String path, ImageView mImageView, Bitmap placeholder) {
		if (cancelPotentialWork(path, mImageView)) {
		    // Without a usable placeholder no AsyncDrawable is attached, so cancelPotentialWork
		    // cannot find this task later.
		    final BitmapWorkerTask task = new BitmapWorkerTask(mImageView);
		    if(placeholder!=null && !placeholder.isRecycled()) {
		        final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), placeholder, task);
		        mImageView.setImageDrawable(asyncDrawable);	
		    }

		    task.execute(path);
		}
	}
	
	 
	/**
	 * Decodes with rotation at a 120×120 cap; BitmapWorkerTask tries this first on a disk cache
	 * miss.
	 */
	public Bitmap getBmp(String uri){	
			return BitmapUtils.decodeFileRotated(uri,120,120);
	}
	
	//异步图片绘制类
	static class AsyncDrawable extends BitmapDrawable {
	    /**
	     * Weak so the drawable shown in a view does not keep a finished or cancelled task
	     * reachable.
	     */
	    private final WeakReference<BitmapWorkerTask> taskReference;
	    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
	    	super(res, bitmap);
	    	taskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
	    }
	    public BitmapWorkerTask getTask() {
	    	return taskReference.get();
	    }
	} 
}
