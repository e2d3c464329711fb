/*
 * Holds the app's font catalogues and turns font names into loaded Typeface wrappers. loadFonts
 * builds one AssetTypeface per name in assetFontNames, in that order, and caches the list in a
 * static field, so positions used by indexOfFont and getFontPath both follow that array. Each font
 * is a folder named after the font, holding typeface.ttf, or typeface.otf when isOtfFontName
 * matches the name. createFont can also load fonts from the app's files directory through
 * FileTypeface, once FontDirectory has set fontDir. The alias, system-name and special-name tables
 * are static lookups that map stored names onto this catalogue.
 */
package com.cydelor.storyart.common.media;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 加载字体
 */
public class FontUtils {

    /**
     * 名称包含以下字体名的字体文件为otf格式
     */
    private static String[] defaultFontNames = {"Rembank", "Quentin", "Fragment Core",
            "Typewriter_Condensed_Demi", "Perforama", "SumkinfreetypeMRfrukta2010", "Underdog",
            "ComicNeueAngular", "Langdon", "Nickainley", "OstrichSansInline-Regular", "Sumkin typeface"};

    /**
     * Substring test: true when fontName contains any entry of specialFontNames, e.g. "Perforama
     * Bold" matches "Perforama". fontName must not be null.
     */
    public static boolean containsSpecialFontName(String fontName) {
        for (String name : specialFontNames) {
            boolean isOtfFont = fontName.contains(name);
            if (isOtfFont) {
                return true;
            }
        }
        return false;
    }

    private static String[] specialFontNames =
            {"Perforama", "SumkinfreetypeMRfrukta2010", "Bext", "Sumkin typeface"};

    /**
     * Indexed by style number in getSystemFontName, so reordering entries changes which font an
     * existing style number resolves to.
     */
    private static String[] systemFontNames =
            {"Adobe Caslon Pro", "Angeline Vintage", "Arial", "Perforama", "SumkinfreetypeMRfrukta2010", "Bext",
                    "Arial Rounded MT Bold", "BudmoJiggler-Regular", "Calisto MT", "Carten",
                    "Chau Philomene One", "Chisel Mark", "Comic Sans MS", "CygnetRound", "EccentricStd",
                    "Emilys Candy", "Freestyle Script", "Harrington", "Impact", "Lucida Console",
                    "Lucida Sans Regular", "Mangal", "MisterEarlBT-Regular", "OneStrokeScriptLET", "Oregano",
                    "Perpetua", "Perpetua-Bold", "PerpetuaTitlingMT-Light", "QuickStaffMeeting", "Segoe Print",
                    "Spirax-Regular", "Times New Roman", "TimesNewRomanPSMT", "VNI-Thufap1", "Vivaldii", "youngerthanme",
                    "570-CAI978", "788-CAI978"};

    /**
     * assets/font下的字体名称
     */
    private static String[] assetFontNames =
            {"Arial", "Caveat-Regular", "Hilton", "Stay Classy SLDT", "Freestyle Script", "Quentin", "Rembank",
                    "Kristi-Regular", "Underdog", "OpenSans-LightItalic", "Jura-Regular", "ComicNeueAngular",
                    "ATypewriterForMe", "PoiretOne-Regular", "Fragment Core", "EccentricStd", "Bext", "Perforama",
                    "SumkinfreetypeMRfrukta2010", "OldNewsPaperTypes", "RockSalt-Regular", "VNI-Thufap1", "MonAmourFrakturRegular",
                    "Veteran Typewriter", "Good Timing", "youngerthanme", "BudmoJiggler-Regular", "EdoSZ", "DENNESketchy",
                    "Himagsikan", "QuickStaffMeeting", "Langdon", "Nickainley", "Emilys Candy", "Playball-Regular",
                    "Spirax-Regular", "Harrington", "Glamor-Regular", "Vivaldii", "CygnetRound", "Segoe Print",
                    "OstrichSansInline-Regular", "788-CAI978", "Chisel Mark", "570-CAI978", "Carten",
                    "Typewriter_Condensed_Demi", "Angeline Vintage", "Impact", "OneStrokeScriptLET", "Caledo-Bold",
                    "Oregano", "Lucida Console", "AnchorSteamNF", "Comic Sans MS", "Hey August", "Return of Ganon",
                    "VCR OSD Mono", "Manaspace", "Press Start 2P", "Times New Roman", "Perpetua", "PerpetuaTitlingMT-Light",
                    "Arial Rounded MT Bold"};

    /**
     * Maps older stored font names to names used in assetFontNames; filled once in the static
     * block below.
     */
    private static ArrayMap<String, String> fontAliases;

    static {
        fontAliases = new ArrayMap<>();
        fontAliases.put("Hilton-Light", "Hilton");
        fontAliases.put("Fragment core", "Fragment Core");
        fontAliases.put("Sumkin typeface", "SumkinfreetypeMRfrukta2010");
        fontAliases.put("DENNE-Sketchy", "DENNESketchy");
        fontAliases.put("typewcond_demi", "Typewriter_Condensed_Demi");
        fontAliases.put("One Stroke Script LET", "OneStrokeScriptLET");
        fontAliases.put("MonAmourFraktur", "MonAmourFrakturRegular");
        fontAliases.put("Nickainley-Normal", "Nickainley");
    }

    /**
     * Gives the current name for an old one, e.g. "Hilton-Light" gives "Hilton". Any name not in
     * the table, current names included, gives null, so callers must keep the original name in
     * that case.
     */
    public static String getFontAlias(String oldFont) {
        return fontAliases.get(oldFont);
    }

    /**
     * A negative style, or one at or past the array length, falls back to index 0, "Adobe Caslon
     * Pro"; style 3 gives "Perforama".
     */
    public static String getSystemFontName(int style) {
        if (style >= 0 && style < systemFontNames.length) {
            return systemFontNames[style];
        }
        return systemFontNames[0];
    }

    /**
     * Filled lazily by loadFonts and never cleared, so positions in it stay stable for the life of
     * the process.
     */
    private static List<FontInfo> cachedFonts;

    /**
     * Linear, case-sensitive search by name over the cached list, which is loaded first if needed.
     * Null, empty or unknown names return 0, the first asset font, so a caller cannot tell "not
     * found" from a real match at position 0.
     */
    public static int indexOfFont(Context context, String font) {
        if (null == cachedFonts) {
            loadFonts(context.getApplicationContext());
        }

        if (null != font && !TextUtils.isEmpty(font) && null != cachedFonts) {
            final int count = cachedFonts.size();
            for (int i = 0; i < count; i++) {
                FontInfo fontInfo = cachedFonts.get(i);
                if (fontInfo.getName().equals(font)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Synchronized so that concurrent first calls build the list only once; later calls return the
     * same list instance. Entry i normally carries the name assetFontNames[i].
     */
    public static synchronized List<FontInfo> loadFonts(Context context) {
        if (null != cachedFonts) {
            return cachedFonts;
        }

        cachedFonts = new ArrayList<>();
        if (null != assetFontNames && assetFontNames.length > 0) {
            for (String fontName : assetFontNames) {
                cachedFonts.add(createFont(context, true, fontName));
            }
        }
        return cachedFonts;
    }

    /**
     * bAssetFile picks the source: assets under font/<name>, or the files directory. fontDir ends
     * with a separator, so fontDir + fontName is the font's folder, and FileTypeface then appends
     * typeface.ttf or typeface.otf.
     */
    public static FontInfo createFont(Context context, boolean bAssetFile, String fontName) {
        if (bAssetFile) {
            return new AssetTypeface(context, "font" + File.separator + fontName, fontName);
        }

        if (TextUtils.isEmpty(FontDirectory.fontDir)) {
            FontDirectory.initFontDir(context);
        }
        return new FileTypeface(context, FontDirectory.fontDir + fontName, fontName);
    }

    /**
     * Common view of a loaded font for callers: its Typeface, its display name and a fallback
     * flag.
     */
    public interface FontInfo {
        Typeface getTypeface();

        boolean isFallback();

        String getName();

        /** No font of the list is marked new. */
        default boolean isNew() {
            return false;
        }
    }

    /** A font named in Cyrillic letters is shown with a Cyrillic sample. */
    public static boolean isCyrillicFont(String fontName) {
        // Scans characters until one falls in the Unicode Cyrillic block; null or empty names
        // return false.
        for (int i = 0; fontName != null && i < fontName.length(); i++) {
            if (Character.UnicodeBlock.of(fontName.charAt(i)) == Character.UnicodeBlock.CYRILLIC) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact match against assetFontNames with no alias lookup, so "Hilton-Light" returns false.
     */
    public static boolean isAssetFont(String fontName) {
        for (String name : assetFontNames) {
            if (name.equals(fontName)) {
                return true;
            }
        }
        return false;
    }

    /** The name of the asset font at this position of the list. */
    public static String getFontPath(int position) {
        // Indexes assetFontNames directly, so a position outside 0..length-1 throws
        // ArrayIndexOutOfBoundsException.
        return assetFontNames[position];
    }

    /**
     * Font loaded from a folder in the files directory; isFallback is never set to true in this
     * class.
     */
    public static class FileTypeface implements FontInfo {
        private String fontName;
        private Typeface typeface;
        private boolean isFallback = false;

        public FileTypeface(Context ctx, String fontPath, String fontName) {
            try {
                // 部分字体为otf格式
                String ttf = "typeface.ttf", otf = "typeface.otf";
                // OTF detection is by substring of the name, so "Underdog Bold" also selects
                // typeface.otf.
                boolean isOtfFont = isOtfFontName(fontName);
                String fileName = isOtfFont ? otf : ttf;
                final String path = fontPath + File.separator + fileName;
                typeface = Typeface.createFromFile(path);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            this.fontName = fontName;
        }

        @Override
        public Typeface getTypeface() {
            return this.typeface;
        }

        @Override
        public boolean isFallback() {
            return this.isFallback;
        }

        @Override
        public boolean equals(Object obj) {
            if (TextUtils.isEmpty(fontName)) {
                return false;
            }
            // Equality compares the name with obj.toString(), so a font equals any object whose
            // toString gives the same name, a plain String included.
            return fontName.equals(obj.toString());
        }

        @Override
        public String getName() {
            return fontName;
        }

        @Override
        public String toString() {
            return fontName;
        }
    }

    /**
     * Font loaded from the app's assets.
     */
    public static class AssetTypeface implements FontInfo {
        protected String fontName;
        protected Typeface typeface;
        protected boolean isFallback = false;

        public AssetTypeface(Context ctx, String fontPath, String fontName) {
            String ttf = "typeface.ttf", otf = "typeface.otf";
            // 部分字体为otf格式
            boolean isOtfFont = isOtfFontName(fontName);
            String fileName = isOtfFont ? otf : ttf;
            try {
                final String path = fontPath + File.separator + fileName;
                typeface = Typeface.createFromAsset(ctx.getAssets(), path);
            } catch (Exception ex) {
                ex.printStackTrace();
                fontName = assetFontNames[0];
                final String path = "font" + File.separator + assetFontNames[0] + File.separator + "typeface.ttf";
                typeface = Typeface.createFromAsset(ctx.getAssets(), path);
            }
            this.fontName = fontName;
        }

        @Override
        public Typeface getTypeface() {
            return this.typeface;
        }

        @Override
        public boolean isFallback() {
            return this.isFallback;
        }

        @Override
        public boolean equals(Object obj) {
            if (TextUtils.isEmpty(fontName)) {
                return false;
            }
            // Same name-based equality as FileTypeface.
            return fontName.equals(obj.toString());
        }

        @Override
        public String getName() {
            return fontName;
        }

        @Override
        public String toString() {
            return fontName;
        }
    }

    /**
     * fontDir stays null until initFontDir runs, which createFont does on first use.
     */
    public static class FontDirectory {
        public static String fontDir;

        public static void initFontDir(Context context) {
            final String subDir = File.separator + "font" + File.separator;
            // Example: a files directory of /data/.../files gives /data/.../files/font/, with the
            // trailing separator.
            fontDir = context.getFilesDir().getAbsolutePath() + subDir;
        }
    }

    /**
     * 判断是否是OTF字体
     */
    public static boolean isOtfFontName(String name) {
        boolean isOtfFont = false;
        // Substring match, so both "Sumkin typeface" and "Typewriter_Condensed_Demi Bold" count as
        // OTF. name must not be null.
        for (String fontName : defaultFontNames) {
            if (name.contains(fontName)) {
                isOtfFont = true;
                break;
            }
        }
        return isOtfFont;
    }

    /**
     * 判断路径是否以字体列表的第一个字体名结尾
     */
    public static boolean endsWithDefaultFont(String path) {
        boolean is = false;
        if (assetFontNames.length > 0) {
            // A suffix test against the first asset font, "Arial": a path ".../font/Arial" gives
            // true, and so does any path ending in those letters, such as "MyArial".
            String fileName = assetFontNames[0];
            is = path.endsWith(fileName);
        }
        return is;
    }
}
