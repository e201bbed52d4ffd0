/*
 * Keeps a static map from locale to DictionaryInfo for word-dictionary files kept in a "Dict"
 * folder under the app's files directory. initialize creates the folder and copies the bundled en
 * and ku word lists there if they are absent. It then clears the map and asynchronously fetches a
 * JSON list of dictionaries. A good reply fills the map from that list; a network failure or
 * unparseable reply fills it with the two bundled files instead. The map is filled on OkHttp's
 * callback thread, so a reader right after initialize may see it empty.
 */
package app.layouts;

import android.content.Context;

import com.ixlavio.kurdkey.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;

public class DictionaryManager {
    /**
     * Shared by every caller and returned as-is by getDictionaries. It is emptied at the start of
     * each initialize and refilled only when the HTTP callback runs.
     */
    private static final HashMap<String, DictionaryInfo> dictionaries = new HashMap<>();
    /**
     * Stays null until initialize runs; hasDictionary returns false before then.
     */
    private static File dictDir;
    private static OkHttpClient httpClient = new OkHttpClient();

    public static HashMap<String, DictionaryInfo> getDictionaries() {
        return dictionaries;
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or -1. Both streams are closed in the
     * finally block even when a read or write throws.
     */
    private static void copyRawResource(Context context, int id, String newFile) throws IOException {
        InputStream src = context.getResources().openRawResource(id);
        FileOutputStream dst = new FileOutputStream(newFile);
        byte[] buffer = new byte[1024];

        try {
            int i;
            while ((i = src.read(buffer)) > 0) {
                dst.write(buffer, 0, i);
            }
        } finally {
            src.close();
            dst.close();
        }

    }

    /**
     * The trailing separator stops a sibling folder such as "Dict2" from passing as a prefix.
     * Canonical paths resolve "..", so a locale of "../x" gives a path outside the folder and
     * returns false.
     */
    private static boolean isInDictDir(File file) throws IOException {
        String base = dictDir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Only checks that the named file exists. For example, locale "en" looks for
     * Dict/en_words.dict.
     */
    public static boolean hasDictionary(final String locale) {
        return dictDir != null
                && new File(dictDir.getAbsolutePath() + File.separator + locale + "_words.dict").exists();
    }

    private static void enqueueGet(String url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        httpClient.newCall(request).enqueue(callback);
    }

    public static void initialize(final Context context) {
        // The folder is fixed by the first call; later calls keep it even with another context.
        if (dictDir == null)
            dictDir = new File(context.getFilesDir().getAbsolutePath() + File.separator + "Dict");
        if (!dictDir.isDirectory())
            dictDir.mkdirs();

        // Cleared before the fetch so locales dropped from the remote list do not linger.
        dictionaries.clear();
        try {
            File f = new File(dictDir.getAbsolutePath() + File.separator + "en_words.dict");
            Logger.debug(DictionaryManager.class.getName(), f.getAbsolutePath());

            // An existing file is never overwritten, so a file already present keeps its content.
            if (!f.exists())
                copyRawResource(context, R.raw.en_words, f.getAbsolutePath());

            f = new File(dictDir.getAbsolutePath() + File.separator + "ku_words.dict");
            Logger.debug(DictionaryManager.class.getName(), f.getAbsolutePath());

            if (!f.exists())
                copyRawResource(context, R.raw.ku_words, f.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The request is enqueued and this method returns at once; exactly one of the two
        // callbacks fills the map later.
        enqueueGet("https://downloads.example/Apps/Android/Keyboard/Dict/Dictionaries.json", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Fall back to the dictionaries bundled with the app
                try {
                    File f = new File(dictDir.getAbsolutePath() + File.separator + "en_words.dict");

                    if (!f.exists())
                        copyRawResource(context, R.raw.en_words, f.getAbsolutePath());
                    // Version 1 with a null URL marks the entry as the bundled copy.
                    dictionaries.put("en", new DictionaryInfo(1, null, f));

                    f = new File(dictDir.getAbsolutePath() + File.separator + "ku_words.dict");
                    if (!f.exists())
                        copyRawResource(context, R.raw.ku_words, f.getAbsolutePath());
                    dictionaries.put("ku", new DictionaryInfo(1, null, f));
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // An error answer reads as no list, which falls back to the bundled dictionaries below.
                    String json = response.isSuccessful() ? response.body().string() : "";
                    // For an error reply the empty string makes JSONArray throw a JSONException,
                    // which is handled below.
                    JSONArray dicts = new JSONArray(json);

                    for (int i = 0; i < dicts.length(); i++) {
                        JSONObject item = (JSONObject) dicts.get(i);
                        // The file name comes from the item's "Locale": "ku" gives
                        // Dict/ku_words.dict.
                        File file = new File(dictDir.getAbsolutePath() + File.separator + item.getString("Locale") + "_words.dict");
                        // Items whose locale would place the file outside the dictionary folder
                        // are skipped.
                        if (!isInDictDir(file))
                            continue;
                        DictionaryInfo dictionaryInfo = new DictionaryInfo(
                                item.getInt("VersionCode"),
                                item.getString("Url"),
                                file
                        );
                        Logger.debug(DictionaryManager.class.getName(), file.getAbsolutePath());
                        // A locale listed twice keeps the later item.
                        dictionaries.put(item.getString("Locale"), dictionaryInfo);
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // onFailure is called directly so bad JSON falls back like a network error.
                    // Entries already put stay, and en and ku are overwritten with the bundled
                    // ones.
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    /**
     * Describes one dictionary: its version, its download URL (null for a bundled copy) and its
     * target file.
     */
    public static class DictionaryInfo {
        private File file;
        private String url;
        private int versionCode;

        public DictionaryInfo(int versionCode, String url, File file) {
            this.file = file;
            this.url = url;
            this.versionCode = versionCode;
        }

        public File getFile() {
            return file;
        }

        public String getUrl() {
            return url;
        }

        public int getVersionCode() {
            return versionCode;
        }

        /**
         * True for any existing file, including a bundled copy that was never downloaded.
         */
        public boolean isDownloaded() {
            return file != null && file.exists();
        }
    }

}
