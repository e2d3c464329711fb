package filter.template;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import filter.base.template.BaseTemplate;

/**
 * Maps a localized category name to the English one. The table comes from the category configs
 * filters/<Cat>/config.json: each "name_<lang>[_<COUNTRY>]" value maps to the config's "name".
 */
public class NameTranslator {

    private static NameTranslator instance;

    private final Map<String, String> names = new HashMap<>();

    public static synchronized NameTranslator getInstance() {
        // Creation is lazy and synchronized on the class, so there is only one table.
        if (instance == null) {
            instance = new NameTranslator();
        }
        return instance;
    }

    /**
     * Load adds to what is already loaded and never removes anything. An unreadable or absent
     * "filters" folder leaves the table as it was.
     */
    public synchronized void load(Context context) {
        String[] folders;
        try {
            folders = context.getAssets().list("filters");
        } catch (IOException e) {
            return;
        }
        if (folders == null) {
            return;
        }
        for (String folder : folders) {
            String configStr = new BaseTemplate(context, "filters/" + folder).loadStringFile("config.json");
            // A folder without a readable config.json is skipped. Bad JSON is logged and that
            // folder is skipped too.
            if (configStr == null) {
                continue;
            }
            try {
                JSONObject config = new JSONObject(configStr);
                String name = config.optString("name", null);
                Iterator<String> keys = config.keys();
                // A config without "name" adds no entries.
                while (name != null && keys.hasNext()) {
                    String key = keys.next();
                    if (key.startsWith("name_")) {
                        // If two configs share a localized name, the one read later wins, in the
                        // order the asset list gives.
                        names.put(config.getString(key), name);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the input when it has no entry.
     */
    public synchronized String translate(String msg) {
        // Lookups are exact and case-sensitive. A null msg returns null.
        String english = names.get(msg);
        return english == null ? msg : english;
    }
}
