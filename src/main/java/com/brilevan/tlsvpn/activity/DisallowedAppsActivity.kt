/*
 * Lists the apps the user may choose to exclude. It shows a loading label and spinner, then hands
 * this activity to an InstalledAppsLoader run on a background thread. loadInstalledApps fills
 * three parallel lists, so the same index refers to one app in each. loadDisallowedList reads the
 * saved selection back from preferences as JSON. The Up button closes the screen.
 */
package com.brilevan.tlsvpn.activity

import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import app.ui.callbacks.AppNameComparator
import app.ui.callbacks.InstalledAppsLoader
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brilevan.tlsvpn.R
import java.util.ArrayList
import java.util.Collections

class DisallowedAppsActivity : AppCompatActivity() {
    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * loadInstalledApps fills this list with the same index as appNames and appIcons. While it is
     * null, the safe calls there drop every entry, so it must be given a list before that method
     * runs.
     */
    @JvmField
    var packageNames:ArrayList<String>? = null
    @JvmField
    var appNames:ArrayList<String>? = null
    @JvmField
    var appIcons:ArrayList<Drawable>? = null
    lateinit var excludedPackages:Array<String>
    @JvmField
    var progressBar:ProgressBar? = null
    @JvmField
    var loadingText:TextView? = null
    @JvmField
    var listView:ListView? = null
    lateinit var prefs:SharedPreferences


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disallowed_apps)
        title = "Disallowed Apps"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Get the element id of the Progress Bar Text
        loadingText = findViewById(R.id.loadingText)

        // Get the element id of the Progress Bar
        progressBar = findViewById(R.id.progressBar)

        // Get the element id of the ListView
        listView = findViewById(R.id.listView)

        // Get the default shared preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        // Set Progress Bar Text Visible
        loadingText?.visibility = View.VISIBLE

        // Set Progress Bar Visible
        progressBar?.visibility = View.VISIBLE

        // Create a thread and listener and start it
        val appsLoader = Thread(InstalledAppsLoader(this))
        appsLoader.start()
    }

    override fun onOptionsItemSelected(item:MenuItem):Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @Suppress("UNCHECKED_CAST")
    fun loadDisallowedList():ArrayList<String> {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        val gson = Gson()

        return gson.fromJson(
            sharedPref.getString("DISALLOWED_LIST",null)!!,
            object : TypeToken<ArrayList<String?>?>(){}.type
        )
    }

    // Load the installed Apps
    fun loadInstalledApps() {
        val packages = packageManager.getInstalledPackages(PackageManager.GET_META_DATA)
        val comparator = AppNameComparator(packageManager)

        // With zero or one package there is nothing to order, so the AppNameComparator sort is
        // skipped.
        if (packages.size > 1)
            Collections.sort(packages,comparator)

        for (info in packages) {
            // Keeps only packages that have a launcher entry, and leaves out this app itself.
            if (packageManager.getLaunchIntentForPackage(info.packageName) != null && info.packageName != this.packageName) {
                // The !! throws if a listed package has no applicationInfo, which would end the
                // loading thread.
                appIcons?.add(info.applicationInfo!!.loadIcon(packageManager))
                appNames?.add(info.applicationInfo!!.loadLabel(packageManager).toString())
                packageNames?.add(info.packageName)
            }
        }
    }
}
