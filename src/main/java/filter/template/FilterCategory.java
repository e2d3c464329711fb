/*
 * Loads a filter category from a config.json read under its path, choosing a display name for the
 * device locale and building one Filter per entry of the config's "list" array. getFilters runs
 * the synchronized loadConfig on every call, but parsing happens only while filters is null.
 */
package filter.template;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.mediabridgelib.bean.Filter;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import filter.base.template.BaseTemplate;

public class FilterCategory extends BaseTemplate {

	protected ArrayList<Filter> filters = null;

	private String localizedName = null;
	private String name = null;

	public FilterCategory(Context context, String path) {
		super(context, path);
	}
	
	/**
	 * Delegates to the shared NameTranslator instance; the result becomes the prefix of every
	 * filter name built in loadConfig.
	 */
	private String translate(String msg) {
		NameTranslator mt = NameTranslator.getInstance();
		return mt.translate(msg);
	}
	
	/**
	 * Tries the most specific key first: with a fr_CA default locale it checks "name_fr_CA", then
	 * "name_fr", then "name", and returns null when none exist.
	 */
	private String pickLocalizedName(JSONObject config) throws JSONException {
		String lang = Locale.getDefault().getLanguage();
		String localizedLangCountry = "name_"+lang+"_"+(Locale.getDefault().getCountry());		
		if (config.has(localizedLangCountry)) {
			return config.getString(localizedLangCountry);
		}
		String localizedLang = "name_"+lang;
		if(config.has(localizedLang)) {
			return config.getString(localizedLang);
		} else if(config.has("name")) {
			return config.getString("name");
		}
		return null;
	}
	
	public ArrayList<Filter> getFilters() {
		loadConfig();
		return filters;
	}
	
	protected synchronized void loadConfig() {
		// An empty or unreadable config leaves filters null, so getFilters returns null and the
		// next call tries again.
		if (filters == null) {
			String configStr = loadStringFile("config.json");
			if (!TextUtils.isEmpty(configStr)) {
				filters = new ArrayList<Filter>();
				JSONObject config = null;
				JSONArray array = null;
				try {
					config = new JSONObject(configStr);
					localizedName = pickLocalizedName(config);
					// A config without "name" throws here and lands in the catch, leaving filters
					// as the empty list created above, so it is not reloaded.
					name = config.getString("name");
					array = config.getJSONArray("list");
					int numFilters = array.length();
					
					String baseNameEN = translate(localizedName);
				
					for (int i=0; i<numFilters; ++i) {
						String fn = array.getString(i);
						Filter f = new Filter(mContext, mRoot+"/"+fn);
						// Each filter name is the translated prefix joined directly to the list
						// entry, while its path is the category root plus "/" plus that entry.
						String cn = baseNameEN + fn;
						f.setName(cn, name);
						filters.add(f);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
