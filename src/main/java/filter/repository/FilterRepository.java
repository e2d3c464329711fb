package filter.repository;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.Filter;

import java.util.List;

import filter.template.FilterFactory;
import filter.template.NameTranslator;

/**
 * The filter catalogue; FilterFactory holds it.
 */
public class FilterRepository {

    /**
     * The category names are learnt before FilterFactory reads any category.
     */
    public static void init(Context context) {
        // Swapping these two lines would let FilterFactory read categories before the table has
        // been filled.
        NameTranslator.getInstance().load(context);
        FilterFactory.init(context);
    }

    /**
     * The catalogue keeps the context that the application's start gave init(Context), so nothing
     * is left to do here.
     */
    public static void init() {
    }

    public static void preload() {
        // This is called only to have FilterFactory build its list; the result is dropped.
        FilterFactory.getFilters();
    }

    public static List<Filter> getFilters() {
        return FilterFactory.getFilters();
    }
}
