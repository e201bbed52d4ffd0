/*
 * Picks the package that supplies the keyboard's theme, loads that package's Resources and a
 * Context that includes its code, and resolves named resources against it. If the package is
 * missing, signed differently from the app, or has unusable resources, it falls back to the app's
 * own package. The chosen package name is kept encrypted in the default shared preferences.
 * setThemePackage stores a new name and clears the caches, and reload then rebuilds the resources
 * and context. Styleable data comes by reflection from a ResInfo class loaded from the theme's
 * APK, and is cached until the next load or package change.
 */
package app.theme

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.drawable.DrawableCompat
import com.ixlavio.kurdkey.KurdKeyApplication
import crypto.CryptoUtils
import dalvik.system.PathClassLoader
import java.lang.reflect.InvocationTargetException
import java.util.HashMap

class ThemeManager {
    private val appPackage = "com.ixlavio.kurdkey"
    private var prefs: SharedPreferences? = null
    private var packageManager: PackageManager? = null
    private var resInfoClass: Class<*>? = null
    /**
     * An empty map means the styleable data has not been loaded yet, so getStyleableMap tries
     * again on its next call.
     */
    private var styleableMap = HashMap<String, Int>()
    private var styleableIds: IntArray? = null
    private var stringArrays: Array<String>? = null
    var themeLabel = "Default"
        private set
    /**
     * Set to appPackage when the built-in theme is active, which is the only case where
     * isDefaultTheme is true.
     */
    private var themePackage: String? = null
    var themeResources: Resources? = null
        private set
    private var themeContext: Context? = null

    init {
        loadTheme()
    }

    private fun loadTheme() {
        prefs = PreferenceManager.getDefaultSharedPreferences(KurdKeyApplication.getInstance())
        themePackage = readThemePackage()
        Log.d("Theme_2", themePackage!!)

        packageManager = KurdKeyApplication.getInstance().packageManager
        // These caches are cleared so that reflection results from the previous theme are not
        // reused with the new package.
        styleableIds = null
        styleableMap = HashMap()
        resInfoClass = null

        try {
            // A theme's code runs in this process: a package not signed as this app is taken as missing.
            if (!isDefaultTheme && packageManager!!.checkSignatures(appPackage, themePackage!!) != PackageManager.SIGNATURE_MATCH)
                throw PackageManager.NameNotFoundException(themePackage)
            // CONTEXT_INCLUDE_CODE gives this context a class loader for the theme's classes,
            // which loadResInfoClass relies on.
            themeContext = KurdKeyApplication.getInstance()
                    .createPackageContext(
                            themePackage,
                            Context.CONTEXT_IGNORE_SECURITY or Context.CONTEXT_INCLUDE_CODE
                    )

            themeContext = PackageContextWrapper(themeContext!!)
            themeLabel = themeContext!!
                    .packageManager
                    .getApplicationLabel(themeContext!!.applicationInfo).toString()
            try {
                themeResources = packageManager!!.getResourcesForApplication(themePackage!!)
                val resId = themeResources!!.getIdentifier("AppTheme", "style", themeContext!!.packageName)
                themeContext!!.setTheme(resId)
            } catch (e: Exception) {
                // theme package unusable, fall back to the built-in theme (the catch below)
                setThemePackage(appPackage)
                throw PackageManager.NameNotFoundException(themePackage)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            // In this fallback the app's own context and resources are used. Resetting
            // themePackage makes isDefaultTheme true, so later lookups go through
            // appContext.resources.
            themeContext = KurdKeyApplication.getInstance()
            themeResources = themeContext!!.resources
            themeLabel = themeContext!!
                    .packageManager
                    .getApplicationLabel(themeContext!!.applicationInfo).toString()
            themePackage = appPackage
            return
        }
    }

    /**
     * The result is cached only on success, so a missing class or package gives null and the load
     * is tried again on the next call. Class.forName with initialize set to true runs the class's
     * static initializers.
     */
    private fun loadResInfoClass(): Class<*>? {
        if (resInfoClass != null) return resInfoClass
        try {
            // The theme's APK path (sourceDir) feeds a PathClassLoader whose parent is the theme
            // context's loader.
            val appInfo = appContext.packageManager.getApplicationInfo(
                    getThemeContext()!!.packageName, 0
            )
            val loader: ClassLoader = PathClassLoader(
                    appInfo.sourceDir,
                    getThemeContext()!!.classLoader
            )
            resInfoClass = Class.forName(getThemeContext()!!.packageName + ".ResInfo", true, loader)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
        return resInfoClass
    }

    val appContext: Context
        get() = KurdKeyApplication.getInstance()

    /**
     * getIdentifier returns 0 when the name is absent from the package, and the caller gets that
     * 0.
     */
    fun getBoolId(resourceName: String): Int {
        val res = if (isDefaultTheme) appContext.resources else themeResources
        return res!!.getIdentifier(resourceName, "bool", themePackage)
    }

    /**
     * themeResources is always used. After the fallback it is the app's own resources. From API 23
     * the theme context's theme is passed so that themed color state lists resolve.
     */
    fun getColor(resourceName: String): Int {
        val id = themeResources!!.getIdentifier(resourceName, "color", themePackage)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            themeResources!!.getColor(id, getThemeContext()!!.theme)
        } else themeResources!!.getColor(id)
    }

    /**
     * The id is resolved in one Resources object and loaded from themeResources. A missing name
     * gives id 0, which throws NotFoundException and makes this return null.
     */
    fun getDrawable(resourceName: String): Drawable? {
        val res = if (isDefaultTheme) appContext.resources else themeResources
        val id = res!!.getIdentifier(resourceName, "drawable", themePackage)
        try {
            return themeResources!!.getDrawable(id, themeContext!!.theme)
        } catch (e: Resources.NotFoundException) {
            // drawable not present in the theme
        }
        return null
    }

    fun getIntegerId(resourceName: String): Int {
        val res = if (isDefaultTheme) appContext.resources else themeResources
        return res!!.getIdentifier(resourceName, "integer", themePackage)
    }

    /**
     * The XML comes from the theme's resources and the inflater from the theme context, so the
     * inflated views take the theme's style.
     */
    fun inflateLayout(layout_name: String, root: ViewGroup, attachToRoot: Boolean): View {
        val xml = themeResources!!.getLayout(getLayoutId(layout_name))
        return LayoutInflater.from(getThemeContext()).inflate(xml, root, attachToRoot)
    }

    fun getLayoutId(layout_name: String): Int {
        val res = if (isDefaultTheme) appContext.resources else themeResources
        return res!!.getIdentifier(layout_name, "layout", themePackage)
    }

    fun getStringArray(array_name: String): Array<String> {
        if (stringArrays != null) return stringArrays!!
        val id = themeResources!!.getIdentifier(array_name, "array", themePackage)
        stringArrays = themeResources!!.getStringArray(id)
        return stringArrays!!
    }

    fun getViewId(resourceName: String): Int {
        val res = if (isDefaultTheme) appContext.resources else themeResources
        return res!!.getIdentifier(resourceName, "id", themePackage)
    }

    /**
     * This covers the case where themePackage has not been read yet. A missing name gives id 0,
     * and getString then throws NotFoundException.
     */
    fun getString(resourceName: String): String {
        if (themePackage == null) themePackage = readThemePackage()
        val id = themeResources!!.getIdentifier(resourceName, "string", themePackage)
        return themeResources!!.getString(id)
    }

    fun getStyleId(style_name: String): Int {
        val res = if (isDefaultTheme) appContext.resources else themeResources
        return res!!.getIdentifier(style_name, "style", themePackage)
    }

    fun getStyleableMap(styleable_name: String): HashMap<String, Int> {
        // The built-in theme has no ResInfo class: its keys are read by fixed index.
        if (styleableMap.size > 0 || isDefaultTheme) return styleableMap
        try {
            // A null class leaves the map empty, so a later call can try again.
            val resInfoClass = loadResInfoClass() ?: return styleableMap
            val resInfo = resInfoClass.newInstance()
            // The theme's ResInfo is expected to declare this no-argument method returning a
            // String-to-Int HashMap. The cast below is unchecked.
            val m = resInfo.javaClass.getDeclaredMethod("getKurdKeyboardKeyStyleable")
            styleableMap = m.invoke(resInfo) as HashMap<String, Int>
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        }
        return styleableMap
    }

    fun getStyleableArray(styleable_name: String): IntArray? {
        if (styleableIds != null) return styleableIds
        // The array is cached only when it is non-null, so a failed read is tried again next time.
        styleableIds = resField(styleable_name)
        return styleableIds
    }

    /**
     * The public static field whose name matches is read with f[null]. Any Throwable, including a
     * null ResInfo class, gives null. Because the cast to T is unchecked, a wrong type only fails
     * where the caller uses the value.
     */
    fun <T> resField(name: String): T? {
        try {
            val resInfoClass = loadResInfoClass()
            val fields = resInfoClass!!.fields
            for (f in fields) {
                if (f.name == name) return f[null] as T
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    // Constructing a new manager reloads the theme; this instance's context is returned as it is.
    fun getThemeContext(): Context? {
        if (themeContext == null) ThemeManager()
        return themeContext
    }

    fun requireThemeContext(): Context = getThemeContext()!!

    /**
     * The built-in theme is detected only by comparing the package name.
     */
    val isDefaultTheme: Boolean
        get() = themePackage == appPackage

    fun reload() {
        loadTheme()
    }

    /**
     * Only the caches, the stored preference and themePackage change here, while themeResources
     * and themeContext keep the old package until reload is called. In the meantime, getIdentifier
     * calls pass the new package name to the old resources.
     */
    fun setThemePackage(packageName: String) {
        styleableIds = null
        styleableMap = HashMap()
        resInfoClass = null
        var readableAppPackage = packageName
        // The key must be derived exactly as in readThemePackage, or the stored name cannot be
        // decrypted.
        val skd = CryptoUtils.getKeySeed(KurdKeyApplication.getInstance())
        val key = CryptoUtils.generateKey(skd.toString())
        readableAppPackage = CryptoUtils.encrypt(readableAppPackage, key)
        val editor = prefs!!.edit()
        editor.remove("theme_package_name")
        editor.apply()
        editor.commit()
        editor.putString("theme_package_name", readableAppPackage)
        editor.apply()
        editor.commit()
        themePackage = packageName
    }

    /**
     * A stored value equal to appPackage is returned as it is, and so is the default when nothing
     * is stored. Any other value is decrypted with the key derived from the app's seed.
     */
    fun readThemePackage(): String? {
        var themePackageName = prefs!!.getString("theme_package_name", appPackage)
        if (themePackageName != appPackage) {
            val skd = CryptoUtils.getKeySeed(KurdKeyApplication.getInstance())
            themePackageName = CryptoUtils.decrypt(themePackageName, CryptoUtils.generateKey(skd.toString()))
        }
        return themePackageName
    }

    fun getXmlId(xml_name: String): Int {
        val res = if (isDefaultTheme) appContext.resources else themeResources
        return res!!.getIdentifier(xml_name, "xml", themePackage)
    }

    /**
     * DrawableCompat.wrap gives a drawable that accepts a tint. The SRC_ATOP color filter and the
     * tint both apply the same color.
     */
    fun tintDrawable(d: Drawable, color: Int): Drawable {
        val drawable = DrawableCompat.wrap(d)
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        DrawableCompat.setTint(drawable, color)
        return drawable
    }

    // Reports itself as the application context so lookups stay within the theme package.
    inner class PackageContextWrapper(packageContext: Context) : ContextWrapper(packageContext) {
        /**
         * Returning the wrapper instead of the real application context keeps code that asks for
         * the application context on the theme package's resources and class loader.
         */
        override fun getApplicationContext(): Context {
            return this
        }
    }
}
