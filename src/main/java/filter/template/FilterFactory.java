/*
 * Keeps a static registry of filter categories and their filters, and persists category and filter
 * paths in a private SharedPreferences file named "FilterFactory" as a count key plus indexed keys
 * (key, key0, key1, ...). init must run first with a Context, because without one createCategories
 * and readCategoryList return null and nothing is saved. getFilters relies on getCategories, which
 * prefers the saved category list, falls back to createCategories and saves the result. init also
 * migrates entries saved under the older "category_list" key, reordering the default, bling and
 * particle groups, then saves everything and removes the old keys.
 */
package filter.template;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cydelor.mediabridgelib.bean.Filter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FilterFactory {
	
	/**
	 * isBuiltinCategory compares these case-sensitively against a filter's English category name.
	 */
	public static final String[] categoryNames = { "Chic", "Modern", "Texture", "Retro", "Sketch", "Art", "Vintage", "Cartoon", "Urban" };
	
	/**
	 * Replaced by each getCategories call and by init; getFilters iterates whatever list it holds
	 * to build the flat filter list.
	 */
	private static List<FilterCategory> categories;
	private static List<Filter> filters;
	private static List<Filter> favoriteFilters;
	public static Filter originFilter;

	private static SharedPreferences preferences;
	private static Context context;

	/**
	 * Rebuilt on every createCategories call.
	 */
	private static FilterCategory[] allCategories;

	private static FilterCategory defaultCategory;
	private static FilterCategory flowerCategory;
	private static FilterCategory multiExposureCategory;
	private static FilterCategory particleCategory;
	private static FilterCategory pinkyCategory;
	private static FilterCategory girlfriendCategory;
	private static FilterCategory lightCategory;
	private static FilterCategory illumineCategory;
	private static FilterCategory fleckCategory;
	private static FilterCategory originCategory;
	private static FilterCategory fadeCategory;
	private static FilterCategory sunCategory;
	private static FilterCategory artCategory;
	private static FilterCategory timeCategory;
	private static FilterCategory leicaCategory;
	private static FilterCategory colorCategory;
	private static FilterCategory oldCategory;
	private static FilterCategory simpleCategory;
	private static FilterCategory pixelCategory;
	private static FilterCategory oldDreamCategory;
	private static FilterCategory rainbowCategory;
	private static FilterCategory smileCategory;
	private static FilterCategory lomoCategory;
	private static FilterCategory sexCategory;

	/**
	 * During migration, mergeFilters puts filters with these paths, in this order, at the front of
	 * the bling group.
	 */
	private static String[] blingPaths = new String[] {
			"filters/bling/Origin",
			"filters/bling/Multi",
			"filters/bling/Gold",
	};

	private static String[] particlePaths = new String[] {
			"filters/particle/star",
			"filters/particle/snow",
			"filters/particle/flower",
			"filters/particle/music",
			"filters/particle/Ariel",
			"filters/particle/Elsa",
			"filters/particle/Aurora",
			"filters/particle/Belle"
	};

	/**
	 * During migration, filters with these paths lead the default group in this order, ahead of
	 * the remaining old defaults.
	 */
	private static String [] defaultPaths = new String[] {
			"filters/default/Girly",
			"filters/default/new001",
			"filters/default/miracle",
			"filters/default/new002",
			"filters/default/Glimmer",
			"filters/default/new2",
			"filters/default/purity",
			"filters/default/violet"
	};


	/**
	 * Each key is the prefix for one stored list: the key itself holds the count and key+i holds
	 * the i-th path.
	 */
	private static final String FAVORITE_LIST = "favorite_filter_list";
	private static final String FILTER_LIST = "filter_list_20201110";
	private static final String CATEGORY_LIST = "category_list_20201110";
	private static final String TAG = "FilterFactory";

	/**
	 * Named categories are created once and reused across calls, but the first nine array entries
	 * are new instances on every call. The array order becomes the saved category order and the
	 * order in which getFilters flattens filters.
	 */
	public static FilterCategory[] createCategories() {
		if (context == null) {
			return null;
		}
	    if (originCategory == null)
	    	originCategory = new FilterCategory(context, "filters/origin");

		if (defaultCategory == null)
			defaultCategory = new FilterCategory(context, "filters/default");

		if (flowerCategory == null)
			flowerCategory = new FilterCategory(context, "filters/flower");

		if (sexCategory == null)
			sexCategory = new FilterCategory(context, "filters/sex");

		if (smileCategory == null)
			smileCategory = new FilterCategory(context, "filters/smile");

		if (sunCategory == null)
			sunCategory = new FilterCategory(context, "filters/sun");

		if (particleCategory == null)
			particleCategory = new FilterCategory(context, "filters/particle");
		if (multiExposureCategory == null)
			multiExposureCategory = new FilterCategory(context, "filters/multi_expo");
		if (pinkyCategory == null)
			pinkyCategory = new FilterCategory(context, "filters/Pinky");
		if (lightCategory == null)
			lightCategory = new FilterCategory(context, "filters/Light");
		if (illumineCategory == null)
			illumineCategory = new FilterCategory(context, "filters/Illumine");
		if (fleckCategory == null)
			fleckCategory = new FilterCategory(context, "filters/Fleck");
		if (fadeCategory == null)
			fadeCategory = new FilterCategory(context, "filters/Fade");
		if (artCategory == null)
			artCategory = new FilterCategory(context, "filters/art");
		if (timeCategory == null)
			timeCategory = new FilterCategory(context, "filters/time");

		if (leicaCategory == null)
			leicaCategory = new FilterCategory(context, "filters/leica");

		if (colorCategory == null)
			colorCategory = new FilterCategory(context, "filters/color");

		if (oldCategory == null)
			oldCategory = new FilterCategory(context, "filters/old");

		if (lomoCategory == null)
			lomoCategory = new FilterCategory(context, "filters/lomo");

		if(girlfriendCategory == null)
			girlfriendCategory = new FilterCategory(context,"filters/girlfriend");

		if (simpleCategory == null)
			simpleCategory = new FilterCategory(context, "filters/simple");

		if (pixelCategory == null)
			pixelCategory = new FilterCategory(context, "filters/pixel");


		if (oldDreamCategory == null)
			oldDreamCategory = new FilterCategory(context, "filters/OldDream");

		if (rainbowCategory == null)
			rainbowCategory = new FilterCategory(context, "filters/rainbow");

		allCategories = new FilterCategory[] {
				new FilterCategory(context, "filters/Chic"),
				new FilterCategory(context, "filters/Modern"),
				new FilterCategory(context, "filters/Texture"),
				new FilterCategory(context, "filters/Art"),
				new FilterCategory(context, "filters/Cartoon"),
				new FilterCategory(context, "filters/Retro"),
				new FilterCategory(context, "filters/Sketch"),
				new FilterCategory(context, "filters/Urban"),
				new FilterCategory(context, "filters/Vintage"),
				originCategory,
				oldCategory,
				defaultCategory,
				rainbowCategory,
				oldDreamCategory,
				lomoCategory,
				simpleCategory,
				timeCategory,
				fadeCategory,
				flowerCategory,
				sexCategory,
				smileCategory,
				girlfriendCategory,
				colorCategory,
				pixelCategory,
				leicaCategory,
				lightCategory,
				illumineCategory,
				particleCategory,
				multiExposureCategory,
				fleckCategory,
				pinkyCategory,
				sunCategory
		};

		return allCategories ;
	}

	/**
	 * Reloads the saved list on every call, so categories is always replaced. When filters already
	 * holds entries, each filter's parent folder that matches no category path (ignoring case) is
	 * added as a new category at the front and saved at once. For example, "filters/extra/a" adds
	 * "filters/extra".
	 */
	public static List<FilterCategory> getCategories() {
		categories = loadCategories();
		if (categories == null) {
			categories = new ArrayList<>();
			FilterCategory[] cs = createCategories();
			if ((cs != null) && (categories != null)) {
				for (int i = 0; i < cs.length; i++) {
					if (cs[i] != null) {
						categories.add(cs[i]);
					}
				}
				saveCategories(context, categories, CATEGORY_LIST);
			}
		}
			
		// getFilters sets filters to an empty list before calling here, so during that build this
		// loop has nothing to add.
		if (filters == null) {
			return categories;
		}

		// add a category for every filter whose folder is not yet listed
		for(int i = 0; i< filters.size(); i++) {
			String path = filters.get(i).getPath();
			// Each filter path must contain File.separator; otherwise lastIndexOf gives -1 and
			// substring(0, -1) throws.
			String category = path.substring(0, path.lastIndexOf(File.separator));
			boolean eq = false;
			for (int j = 0; j < categories.size(); j++) {
				if (category.equalsIgnoreCase(categories.get(j).getPath())) {
					eq = true;
					break;
				}
			}
			if (!eq) {
				categories.add(0,new FilterCategory(context, category));
				saveCategories(context, categories,CATEGORY_LIST);
			}
		}
		return categories;
	}

	private static List<FilterCategory> loadCategories() {
		return readCategoryList(CATEGORY_LIST);
	}
	
	/**
	 * Returns null when there is no context or the stored count is 0 or missing, which callers
	 * treat as "nothing saved". Otherwise it rebuilds one category per index from the stored
	 * paths, reading key "category_list3" for the fourth entry of the old list.
	 */
	private static List<FilterCategory> readCategoryList(String sourceList) {
		if (context == null) {
			return null;
		}
		
		if (preferences == null) {
			preferences = context.getSharedPreferences("FilterFactory", Context.MODE_PRIVATE);
		}
		int categoryCount = preferences.getInt(sourceList, 0);
		Log.v(TAG, "getCategoryList:" + categoryCount);
		if (categoryCount == 0) {
			return null;
		}
		
		List<FilterCategory> categories = new ArrayList<FilterCategory>();
		for (int i = 0; i < categoryCount; i++) {
			String categoryPath = preferences.getString(sourceList+i, "");
			if (categoryPath != "") {
				categories.add(new FilterCategory(context, categoryPath));
			}
		}
		return categories;
	
	}

	public static List<Filter> getFilters() {
		// Builds only when the list is null or empty; once it holds entries, later calls return
		// the same list without rereading categories.
		if (filters == null || (filters != null && filters.size() == 0)) {
		    filters = new ArrayList<Filter>();
		    getCategories();
		    
			// Covers the case where nothing was saved and createCategories failed, leaving
			// categories empty; if context is still null the loop below has nothing to add.
			if (categories == null || (categories != null && categories.size() == 0)) {
				if (categories == null) {
					categories = new ArrayList<>();
				}
				FilterCategory[] cs = createCategories();
				if (cs != null) {
					for (int i = 0; i < cs.length; i++) {
						if (cs[i] != null) {
							categories.add(cs[i]);
						}
					}
					saveCategories(context, categories,CATEGORY_LIST);
				}
			}

			// Filters are appended in category order; a category whose config failed to load
			// returns null and contributes nothing.
			for (FilterCategory category : categories) {
				if (category.getFilters() != null) {
					filters.addAll(category.getFilters());
				}
			}
		}

		return filters;	
	}

	/**
	 * Created lazily once, at path "filters/origin/origin", using whatever context is set at that
	 * time.
	 */
	public static Filter getOriginFilter() {
		if (originFilter == null) {
			originFilter = new Filter(context, "filters/origin" + File.separator + "origin");
		}
		return originFilter;
	}

	public static void init(Context context) {
		FilterFactory.context = context;

		// migrate the old "category_list" entries, if any
		List<FilterCategory> categories_old = readCategoryList("category_list");
		// categories is set even when the old list is null or empty; the next getCategories call
		// replaces it anyway.
		FilterFactory.categories = categories_old;
		if ( categories_old == null || categories_old.size() == 0 ) {
			return;
		}
		
		filters = new ArrayList<>();

		List<Filter> defaultFilters = null;
		List<Filter> blingFilters = null;
		List<Filter> particleFiltesr = null;
		// The bling test is a separate if, so the default category also falls through to the last
		// branch and its filters enter the flat list. Only bling and particle filters are held
		// aside for later placement.
		for ( FilterCategory category : categories_old )
		{
			if ( category.getPath().equals("filters/default") )
			{
				defaultFilters = category.getFilters();
			}
			if ( category.getPath().equals("filters/bling") )
			{
				blingFilters = category.getFilters();
			}
			else if (category.getPath().equals("filters/particle"))
			{
				particleFiltesr = category.getFilters();
			}
			else if (category.getFilters() != null) {
			    filters.addAll(category.getFilters());
			}
		}

		// Records where the first default filter sits, removes the whole group, rebuilds it with
		// the defaultPaths filters first and the remaining old defaults after them, then reinserts
		// it at that position. If the group started at index 5, the reordered group starts at 5
		// again.
		if ( defaultFilters != null && defaultFilters.size() > 0 ) {
			int index = filters.indexOf(defaultFilters.get(0));
			filters.removeAll(defaultFilters);
			List<Filter> temp = new ArrayList<Filter>(defaultFilters.size());
			for ( String path : defaultPaths ) {
				Filter filter = new Filter(context, path);
				temp.add(filter);
				// Removes an old entry equal to the freshly built one, so the same path is not
				// listed twice after the addAll below.
				defaultFilters.remove(filter);
			}
			defaultFilters.addAll(0, temp);
			filters.addAll(index, defaultFilters);
		}
		// Bling and then particle filters go right after the "purity" filter. If purity is at 7,
		// three blings take 8 to 10 and the particles start at 11. Without purity, neither group
		// is inserted.
		int index = filters.indexOf(new Filter(context,"filters/default/purity"));
		if ( index != -1 ) {
			index = index + 1;

			List<Filter> blings = mergeFilters(blingPaths, blingFilters);
			if ( blings != null && blings.size() > 0 ) {
				filters.addAll(index, blings);
				index = index + blings.size();
			}

			List<Filter> particles = mergeFilters(particlePaths, particleFiltesr);
			if ( particles != null && particles.size() > 0 ) {
				filters.addAll(index, particles);
			}
		}

		saveAll();
		// Clears the old keys only after saveAll has written the list under the new key.
		removeCategories(categories, "category_list");

	}

	public static boolean isBuiltinFilter(Filter f) {
		if (f == null) return false;
		String catName = f.getCategoryName(Locale.ENGLISH);
		return isBuiltinCategory(catName);
	}
	
	public static boolean isBuiltinCategory(String catName) {
		for (String n:categoryNames) {			
			if (n.equals(catName)) return true;
		}
		return false;
	}

	/**
	 * Returns null when any input is missing and returns an empty old list unchanged, so callers
	 * insert nothing in either case. Otherwise it changes oldList in place by moving filters for
	 * the given paths, in path order, to its front after removing equal old entries.
	 */
	private static List<Filter> mergeFilters(String[] paths, List<Filter> oldList) {

		if (paths == null || oldList == null || context == null) {
			return null;
		}

		if (oldList != null && oldList.isEmpty()) {
			return oldList;
		}

		List<Filter> temp = new ArrayList<Filter>(paths.length);
		for (String path : paths) {
			temp.add(new Filter(context,path));
		}

		for ( Filter filter : temp ) {
			oldList.remove(filter);
		}
		oldList.addAll(0,temp);

		return oldList;
	}

	/**
	 * Each save skips null or empty lists, so nothing is written for favorites while
	 * favoriteFilters is null.
	 */
	public static void saveAll()
	{
		saveFilters(context, filters,FILTER_LIST);
		saveFilters(context, favoriteFilters,FAVORITE_LIST);
		saveCategories(context, categories,CATEGORY_LIST);

	}

	/**
	 * Writes the count and every path in one editor, and apply() stores them asynchronously. A
	 * null entry leaves its index unwritten. When the list shrinks, keys past the new count are
	 * left in place, but readCategoryList only reads up to the count.
	 */
	private static void saveCategories(Context context, List<FilterCategory> categories, String destFile) {

		if (categories == null) {
			return;
		}
		
		Log.d("FilterFactory", "saveCategoryToFile: listSize=" + categories.size()
				+ " ,destFile=" + destFile);

		if (categories.size() == 0) {
			return;
		}

		if (preferences == null) {
			if (FilterFactory.context == null) return;
			preferences = FilterFactory.context.getSharedPreferences("FilterFactory", Context.MODE_PRIVATE);
		}

		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(destFile, categories.size());
		for (int i = 0; i < categories.size(); i++) {
			FilterCategory category = categories.get(i);
			if (category != null) {
				String path = category.getPath();
				editor.putString(destFile + i, path);
			}
		}
		editor.apply();
	}

	/**
	 * Uses the list's size as the number of indexed keys to delete, along with the count key
	 * itself.
	 */
	private static void removeCategories(List<FilterCategory> list, String destFile)
	{
		if (list == null) {
			return;
		}
		
		Log.d("FilterFactory", "removeCategoryFromFile: listSize=" + list.size()
				+ " ,destFile=" + destFile);

		if (list.size() == 0) {
			return;
		}

		if (preferences == null) {
			if (context == null) return;
			preferences = context.getSharedPreferences("FilterFactory", Context.MODE_PRIVATE);
		}

		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(destFile);
		for (int i = 0; i < list.size(); i++) {
			editor.remove(destFile+i);
		}
		editor.apply();
	}

	private static void saveFilters (Context context, List<Filter> filters,String destFile) {

		if (filters == null) {
			return;
		}
		
		Log.d("FilterFactory", "saveFiltersToFile: listSize=" + filters.size()
				+ " ,destFile=" + destFile);

		if (filters == null) {
			return;
		}

		if (filters.size() == 0) {
			return;
		}

		if (preferences == null) {
			if (FilterFactory.context == null) return;
			preferences = FilterFactory.context.getSharedPreferences("FilterFactory", Context.MODE_PRIVATE);
		}

		// Unlike saveCategories, the count and each path are applied as separate edits.
		preferences.edit().putInt(destFile, filters.size()).apply();
		for (int i = 0; i < filters.size(); i++) {
			String path = filters.get(i).getPath();
			preferences.edit().putString(destFile + i, path).apply();
		}
	}

}
