/*
 * Loads the list of selectable fonts from a JSON file, builds Typeface objects from bundled assets
 * or downloaded files, and persists the chosen font, style and source in the "font"
 * SharedPreferences. loadFonts feeds the picker; selectFont and saveSelectedFont write the choice,
 * drop the cached Typeface and notify registered listeners, and getTypeface rebuilds the typeface
 * from the stored values on the next access. A separate stored pack number sets the name of the
 * next downloadable font pack.
 */
package app.font;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FontManager {
    public interface TypefaceListener {
        void onTypefaceChanged(Typeface typeface);
    }

    /**
     * path is a file name relative to the assets fonts folder or the fonts directory, and fontType
     * ("assets" or "download") picks which one loadTypeface uses.
     */
    public class FontEntry {
        private String path;
        private String fontType;
        private String desc;
        private String fontName;

        FontEntry(String path, String desc, String fontType, String fontName) {
            this.path = path;
            this.fontType = fontType;
            this.desc = desc;
            this.fontName = fontName;
        }

        public String getDesc() {
            return desc;
        }

        public String getFile() {
            return path;
        }

        public String getName() {
            return fontName;
        }

        public String getFontType() {
            return fontType;
        }
    }

    private final String baseUrl = "https://fonts.example/Apps/Android/Keyboard/Fonts/";
    private ArrayList<TypefaceListener> listeners = new ArrayList<>();

    /**
     * Built lazily by getTypeface and set to null by saveSelectedFont, so a new selection is
     * rebuilt on the next access.
     */
    private Typeface typefaceCache;
    private SharedPreferences prefs;

    private final String selectedFontKey = "SelectedFont";
    private final String styleKey = "FontStyle";
    private final String typeKey = "FontType";

    private final String assetsType = "assets";

    private final int defaultPackNumber = 0;

    private final String downloadPackKey = "DownloadPack";

    /**
     * Filled on the first getSelectedFontName call and overwritten by saveSelectedFont; the
     * preferences are read only once.
     */
    private String selectedFontName;

    private final String defaultFontFile = "Rabar_015.ttf";

    private String packPrefix = "Pack";

    private Context context;

    private String fontsDir;

    public FontManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("font", Context.MODE_PRIVATE);
        // Downloaded fonts, a downloaded Fonts.json and pack zips all go under this path, which
        // ends with a slash.
        this.fontsDir = this.context.getFilesDir().getAbsolutePath() + "/fonts/";
    }

    // Reads the downloaded font list, falling back to the bundled one
    private String readFontsJson() {
        final String json;
        try {
            InputStream is;
            // A downloaded Fonts.json takes priority over the one bundled in assets.
            File fontsFile = new File(getFontsDir() + "/Fonts.json");
            if(fontsFile.exists()) {
                is = new FileInputStream(fontsFile);
            } else {
                is = context.getAssets().open("fonts/Fonts.json");
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
            StringBuilder stringBuilder = new StringBuilder();

            String line;
            while( (line = bufferedReader.readLine()) != null ){
                // Lines are joined without separators, which JSON tolerates since newlines outside
                // strings are only whitespace.
                stringBuilder.append(line);
            }

            is.close();

            json = stringBuilder.toString();
        } catch (IOException ex) {
            ex.printStackTrace();
            // An empty result makes the JSONObject constructor in loadFonts throw, so loadFonts
            // then returns an empty list.
            return "";
        }
        return json;
    }

    public void addTypefaceListener(TypefaceListener l) {
        // Duplicates are ignored, so each listener is called once per saved selection.
        if (!listeners.contains(l))
            listeners.add(l);
    }

    public ArrayList<FontEntry> loadFonts() {
        ArrayList<FontEntry> fontList = new ArrayList<>();
        String jsonInput = readFontsJson();
        try {
            JSONObject jsonObject = new JSONObject(jsonInput);
            JSONArray array = jsonObject.getJSONArray("Fonts");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonFont = (JSONObject) array.get(i);
                fontList.add(new FontEntry(jsonFont.getString("FontFile"), jsonFont.getString("Desc"), jsonFont.getString("FontType"), jsonFont.getString("FontName")));
            }

            // The "more" entry goes after the real fonts, and FontListAdapter relies on it being
            // last; a JSONException skips it and returns only the entries parsed so far.
            fontList.add(new FontEntry("", "Download More...", "more", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fontList;
    }

    public String getDownloadPackPath() {
        // Names the pack after the stored one: a stored 2 gives fontsDir plus Pack3.zip, the same
        // file name getDownloadUrl requests.
        return fontsDir + packPrefix + (getDownloadPackNumber() + 1) + ".zip";
    }

    public File getFontFile(String fileName) {
        File fontsDir = new File(getFontsDir());
        // Creates the directory on demand so a downloaded font can be written straight to the
        // returned file.
        if(!fontsDir.exists())
            fontsDir.mkdirs();
        return new File(fontsDir, fileName);
    }

    public String getFontsDir() {
        return fontsDir;
    }

    public String getDownloadUrl() {
        return baseUrl + packPrefix + (getDownloadPackNumber() + 1) + ".zip";
    }

    public Typeface loadTypeface(FontEntry entry) {
        Typeface typeface = Typeface.DEFAULT;
        switch (entry.fontType) {
            case assetsType:
                typeface = Typeface.createFromAsset(context.getAssets(),
                        "fonts/" + entry.path);
                break;

            case "download":
                // createFromFile fails if the file is missing; only getTypeface checks for
                // this.
                typeface = Typeface.createFromFile(getFontFile(entry.path));
                break;

            // Any other type, such as the "more" entry, yields Typeface.DEFAULT.
            default:
                break;
        }
        return typeface;
    }

    public int getDownloadPackNumber() {
        if(prefs == null)
            return defaultPackNumber;
        // Defaults to 0 when nothing is stored, so the first download is Pack1.
        return prefs.getInt(downloadPackKey, defaultPackNumber);
    }

    public Typeface getTypeface() {
        if (typefaceCache == null) {
            if (prefs != null) {
                // With nothing stored, the result is the bundled default font from assets in
                // normal style.
                String fontFile = prefs.getString(selectedFontKey, defaultFontFile);
                int fontStyle = prefs.getInt(styleKey, Typeface.NORMAL);
                String fontType = prefs.getString(typeKey, assetsType);
                typefaceCache = Typeface.DEFAULT;
                switch (fontType) {
                    case assetsType:
                        typefaceCache = Typeface.create(Typeface.createFromAsset(
                                context.getAssets(), "fonts/" + fontFile),
                                fontStyle);
                        break;

                    case "download":
                        // A download-type choice whose file is gone falls back to an asset of the
                        // same name.
                        typefaceCache = Typeface.create(getFontFile(fontFile).exists() ? Typeface.createFromFile(getFontFile(fontFile)) : Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFile), fontStyle);
                        break;

                    default:
                        break;
                }
            }
        }
        if(prefs == null) {
            typefaceCache = Typeface.DEFAULT;
        }
        return typefaceCache;
    }

    public FontEntry getSelectedFontEntry() {
        FontEntry entry = null;
        if(prefs != null) {
            String fontFile = prefs.getString(selectedFontKey, defaultFontFile);
            String fontType = prefs.getString(typeKey, assetsType);
            // Description and name stay empty; only file and type are needed to save the entry
            // again.
            entry = new FontEntry(fontFile, "", fontType, "");
        }

        return entry;
    }

    public String getSelectedFontName() {
        if(selectedFontName != null) return selectedFontName;
        selectedFontName = defaultFontFile;
        if(prefs != null) {
            selectedFontName = prefs.getString(selectedFontKey, defaultFontFile);
        }
        return selectedFontName;
    }

    public void setDownloadPackNumber(int downloadPackNumber) {
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(downloadPackKey, downloadPackNumber);
            editor.apply();
        }
    }

    public void selectFont(FontEntry font, int fontStyle) {
        saveSelectedFont(font.getFile(), fontStyle, font.getFontType());
    }

    public void saveSelectedFont(String fontName, int fontStyle, String fontType) {
        selectedFontName = fontName;
        // Clearing the cache here lets getTypeface below build the newly chosen font.
        typefaceCache = null;
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(selectedFontKey, fontName);
            editor.putInt(styleKey, fontStyle);
            editor.putString(typeKey, fontType);
            editor.apply();
            for (TypefaceListener l : listeners)
                l.onTypefaceChanged(getTypeface());
        }
    }

}
